package com.tellania.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerRecord;
import com.tellania.games.GameInfo;
import com.tellania.games.GameInst;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

// ----------------------------------------------------------------------
// This class captures the user interface, manages the user input, and
// coordinates related operations with the data for the final results
// of a game round.
// ----------------------------------------------------------------------
public class GameResultsActivity extends Activity
{
	/**
	 * Used as a request code. onActivityResult takes no action for it.
	 */
	private static final int RESULT_DOWNLOAD_COMPLETE = Activity.RESULT_FIRST_USER + 0;
	// Declare the constants used in the construction of the application menu.
	static final private int MENU_SCORES = Menu.FIRST;

	// Declare references to an TellaNia scoring object that will represent
	// the data being processed by this panel.
	private IgolfScoring _igolfScoring = null;
	// Declare a member variable that stores the 'Go Back To' hole options.
	private int _goBackToHole = 0;
	// Declare a member variable that identifies whether this round has been completed.
	private boolean _roundComplete = false;

	private View _view = null;

	// ----------------------------------------------------------------------
	// This method gets called to initially instantiate the application
	// screen and perform operations that only occur once.
	// ----------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Access the current round and create the scoring object used
		// by this panel.
		IgolfGlobals.getCurrentRound();
		_igolfScoring = new IgolfScoring();

        // requestWindowFeature must precede setContentView, and setFeatureInt must follow it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Set the view to use for this class and load its data from
		// the XML resource loaded from disk.
		setContentView(R.layout.game_results);
		// onRefresh looks up all tagged result views under this table. Those views must sit inside
		// game_results_table.
		_view = findViewById(R.id.game_results_table);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.game_results_title);

		// Hide the scorecard advertisement from this page.
		TextView tv = (TextView)findViewById(R.id.scorecard_ad_line);
		if (tv != null)
		{
			tv.setText("");
		}

		Intent intent = getIntent();
		// Defaults to hole 0 when the extra is missing. The value is handed back to
		// PlayerScoresActivity on Back.
		_goBackToHole = intent.getIntExtra("currentHole", 0);
		_roundComplete = intent.getBooleanExtra("roundComplete", false);

		// All five rows open the same GameScoresActivity with no extras. The row tapped selects
		// nothing.
		TableRow player1 = (TableRow)findViewById(R.id.Player1Row);
		if (player1 != null)
		{
			player1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(GameResultsActivity.this, GameScoresActivity.class);
					startActivity(intent);
				}
			});
		}
		TableRow player2 = (TableRow)findViewById(R.id.Player2Row);
		if (player2 != null)
		{
			player2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(GameResultsActivity.this, GameScoresActivity.class);
					startActivity(intent);
				}
			});
		}
		TableRow player3 = (TableRow)findViewById(R.id.Player3Row);
		if (player3 != null)
		{
			player3.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(GameResultsActivity.this, GameScoresActivity.class);
					startActivity(intent);
				}
			});
		}
		TableRow player4 = (TableRow)findViewById(R.id.Player4Row);
		if (player4 != null)
		{
			player4.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(GameResultsActivity.this, GameScoresActivity.class);
					startActivity(intent);
				}
			});
		}
		TableRow player5 = (TableRow)findViewById(R.id.Player5Row);
		if (player5 != null)
		{
			player5.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(GameResultsActivity.this, GameScoresActivity.class);
					startActivity(intent);
				}
			});
		}

		// Add a handler that finishes this screen when the user selects the
		// 'Next' button.
		Button nextBtn = (Button)findViewById(R.id.next);
		if (nextBtn != null)
		{
			nextBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// When the round is complete, clear the current round so that it is not resumed.
					if (_roundComplete)
					{
						// Clearing the round and course and writing resume id 0, then saving,
						// keeps a finished round from being resumed.
						IgolfGlobals.setCurrentRound(null);
						IgolfGlobals.setCurrentCourse(null);
						IgolfGlobals.getDatabase().properties.setResumeRoundId(0);
						IgolfGlobals.getDatabase().saveProperties();
					}
					finish();
				}
			});
		}

		// Add a handler that returns to the player scores screen for the
		// saved hole when the user selects the 'Back' button.
		Button prevBtn = (Button)findViewById(R.id.back);
		if (prevBtn != null)
		{
			prevBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Display the user interface within the panel for the
					// current hole.  This is equivalent to finishing the panel
					// and restarting it with the specified hole displayed.
					Intent intent = new Intent(getApplicationContext(), PlayerScoresActivity.class);
					intent.putExtra("currentHole", _goBackToHole);
					intent.putExtra("roundComplete", _roundComplete);
					startActivity(intent);
					// Finishing after starting the scores screen removes this screen from the back
					// stack.
					GameResultsActivity.this.finish();
				}
			});
		}

		// Update the user interface based on the provided data.
		onRefresh();
	}

	// ----------------------------------------------------------------------
	// This method gets called when a user selects the settings menu.
	// ----------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_SCORES, 0, R.string.menu_item_scores);
		return true;
	}

	// ----------------------------------------------------------------------
	// This method gets called when a user selects a menu item.
	// ----------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		// Only MENU_SCORES is handled. Other items return false.
		switch (item.getItemId())
		{
			case MENU_SCORES:
			{
				Intent intent = new Intent(this, GameScoresActivity.class);
				startActivity(intent);
				result = true;
				break;
			}
		}
		return result;
	}

	// ----------------------------------------------------------------------
	// This method gets called when the pop-up activity includes returned data.
	// ----------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case RESULT_DOWNLOAD_COMPLETE:
			{
				break;
			}
		}
	}

	// ----------------------------------------------------------------------
	// This method fills the results table with each player's name, game
	// status and winnings, and hides the rows of unused player slots.
	// ----------------------------------------------------------------------
	private void onRefresh()
	{
    	_igolfScoring.testRoundOptions(2);

		int playerCount = IgolfGlobals.getCurrentNumPlayers();
		for (int index = 0; index < 5; index++)
		{
			String playerTag = "player" + (index + 1);
			String resultTag = "result" + (index + 1);
			String amountTag = "amount" + (index + 1);
			String playerRowTag = "Player" + (index + 1) + "Row";
			
			// Rows past the player count are hidden. onRefresh is called only from onCreate, so
			// they are never shown again.
			if (index < playerCount)
			{
				TextView playerName = (TextView)_view.findViewWithTag(playerTag);
				if (playerName != null)
				{
					PlayerRecord playerRec = IgolfGlobals.getCurrentPlayerRecord(index);
					playerName.setText(playerRec.getScorecardName());
				}

				// The index only decides whether results are shown. A player in no game keeps the
				// layout's default texts.
				int gameIndex = firstGameIndex(index);
				if (gameIndex >= 0)
				{
					StringBuffer sb = new StringBuffer();
					long amount = GameInfo.calcWinnings(_igolfScoring, index, -1, sb);
	
					// Set the status of the game.
					String statusText;
					// The sign of the amount picks the status: 0 even, negative lost, positive
					// won. The amount text itself comes from sb.
					if (amount == 0)
					{
						statusText = L10n.getString(L10n.gameEven);
					}
					else if (amount < 0)
					{
						statusText = L10n.getString(L10n.gameLost);
					}
					else
					{
						statusText = L10n.getString(L10n.gameWon);
					}
					TextView tv1 = (TextView)_view.findViewWithTag(resultTag);
					if (tv1 != null)
					{
						tv1.setText(statusText);
					}

					// Update the winnings for this game.
					TextView tv2 = (TextView)_view.findViewWithTag(amountTag);
					if (tv2 != null)
					{
						tv2.setText(sb.toString());
					}
				}
			}
			else
			{
				TableRow row = (TableRow)_view.findViewWithTag(playerRowTag);
				if (row != null)
				{
					row.setVisibility(View.GONE);
				}
			}
		}
	}

	// ----------------------------------------------------------------------
	// This method returns the index of the first game being played by
	// the provided player.
	// ----------------------------------------------------------------------
	private int firstGameIndex(int playerIndex)
	{
		// Stays -1 when there are no games or no game includes the player.
		int gameIndex = -1;

		int gameCount = _igolfScoring.getGameCount();
		for (int index = 0; index < gameCount; index++)
		{
			GameInst gameInst = _igolfScoring.getGameInst(index);
			// Null game slots are skipped.
			if ((gameInst != null) && gameInst.isPlaying(playerIndex))
			{
				gameIndex = index;
				break;
			}
		}

		return gameIndex;
	}

	public final Runnable onSearchComplete = new Runnable()
	{
		public void run()
		{
		}
	};

	public final Runnable onRoundStartData = new Runnable()
	{
		public void run()
		{
		}
	};
	
	// ----------------------------------------------------------------------
	// This method displays the game points for the indicated hole index and player.
	// ----------------------------------------------------------------------
	public void displayHoleGamePoints(int playerIndex)
	{
		// Get the hole index of the last hole that was played in the first nine.
		IgolfScoring igs = new IgolfScoring();
		// The hole before the starting hole, wrapping within 18: a start of 0 gives 17, a start of
		// 5 gives 4.
		int holeIndex = (igs.getStartedFrom() + 17) % 18;
	}

	// ----------------------------------------------------------------------
	// This method displays the game totals for the indicated player.
	// ----------------------------------------------------------------------
	public void displayGameScores(int playerIndex)
	{
		// Get the hole index of the last hole that was played in the first nine.
		int playedFrom = _igolfScoring.getStartedFrom();
		// Same wrap as (start + 17) % 18: a start of 0 gives 17.
		int holeIndex = (playedFrom + 18 - 1) % 18;
	}
}
