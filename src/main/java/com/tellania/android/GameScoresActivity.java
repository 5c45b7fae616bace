/*
 * Shows the per-hole standings and the settled totals for one side game of the current round.
 * onCreate reads the game and hole from the launching intent, runs the tie-break step, then draws
 * the card with onRefresh. onRefresh fills a front-nine and a back-nine block of up to five player
 * rows, handing each row's nine cells to populateRow, and then fills one summary row per player.
 * The options menu lets the user pick another game, which redraws the same views with the new
 * index. The Done button returns the shown game index to the caller.
 */
package com.tellania.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.IgolfScoring;
import com.tellania.games.GameInfo;
import com.tellania.games.GameInst;
import com.tellania.games.GamePoints;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

public class GameScoresActivity extends Activity {
	
	private IgolfScoring _igscore; // The main class to accumulate and report scores		

	/**
	 * Menu id for the game picker; the item is only added when the scoring holds more than one
	 * game.
	 */
	private static final int MENU_SELECT_GAME = Menu.FIRST;
	private SelectSideGameDialog _sideGameSelectDlg;
	
	private int _gameIndex = 0; // The currently selected game to display
	private int _holeIndex = 0; // Index of last hole compluted
	/**
	 * The hole passed in by the caller; _holeIndex is derived from it as a zero-based index.
	 */
	private int _goBackToHole = 0;

	/**
	 * Bit flags for a hole cell, OR-ed together in onRefresh and tested one by one in populateRow.
	 */
	public static final int ATTR_BOLD = 1;
	public static final int ATTR_RED = 2;
	public static final int ATTR_BLUE = 4;
	
	private static final int RESULT_DOWNLOAD_COMPLETE = 1;
	
	private View _view = null;		
	private ColorStateList _amountTextColors = null; // Layout colours of the summary amount cells
	private ColorStateList _holeTextColors = null; // Layout colours of the hole cells
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IgolfGlobals.getCurrentRound();

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      
		setContentView(R.layout.game_scores);		
		_view = findViewById(R.id.game_layout_root);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.game_scores_title);		
		// The ad line is blanked when the layout has one.
		TextView tv = (TextView)findViewById(R.id.scorecard_ad_line);
		if (tv != null) {
			tv.setText("");
		}
		
		Intent intent = getIntent();
		_gameIndex = intent.getIntExtra("gameIndex", 0);
		_goBackToHole = intent.getIntExtra("currentHole", 0);
		// The caller's hole number is one-based, so currentHole 18 gives _holeIndex 17, the hole
		// the tie-break check and the summary totals are taken at.
		_holeIndex = _goBackToHole - 1;
		
		_igscore = new IgolfScoring();
		// Runs before the first onRefresh, so whatever it does to the game instance is in place
		// when the card is first drawn.
		setupTieBreaker(_gameIndex);
		
		Button btnDone = (Button)findViewById(R.id.game_scores_done);
		// Returns the game that is on screen when the user leaves, so the caller can keep showing
		// it.
		btnDone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("gameIndex", _gameIndex);
				setResult(Activity.RESULT_OK, intent);				
				finish();
			}
		});
		
		onRefresh(_gameIndex);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// A fresh scoring object is used just to count the games and decide whether the picker is
		// worth offering.
		IgolfScoring igscore = new IgolfScoring();
		if (igscore.getGameCount() > 1) {
	        menu.add(Menu.NONE, MENU_SELECT_GAME, 0, R.string.menu_item_select_game);
		}
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
   		switch (item.getItemId()) {
   		case MENU_SELECT_GAME:
			_sideGameSelectDlg = new SelectSideGameDialog();
			_sideGameSelectDlg.selectSideGame(true, this, onSideGameSelected);
			return true;
    	default:
   		}
        return false;
    }
        
    @Override
    public void onActivityResult (int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);    	
    }
	
	public final Runnable onSideGameSelected = new Runnable() { public void run() {
		SideGame side = _sideGameSelectDlg.getSelectedSideGame();
		// With no game picked the current index is kept, yet the card is still redrawn.
		if (side != null) {
			_gameIndex = _sideGameSelectDlg.getSelectedSideGameIndex();
		}			
		_sideGameSelectDlg = null;  // Done with dialog
		onRefresh(_gameIndex);
	}};

	public final Runnable onSearchComplete = new Runnable() { public void run() {
	}};
	
	public final Runnable onRoundStartData = new Runnable() { public void run() {
	}};
	
	private void onRefresh(int gameIndex) {
		IgolfGlobals.getCurrentRound();
		GameInfo ginfo = GameInfo.getInstance(_igscore, gameIndex);
		GameInst gameInst = _igscore.getGameInst(gameIndex);
		
		// Without both the game rules and the game instance there is nothing to draw, and the
		// views keep their previous content.
		if (ginfo == null || gameInst == null) {
			return;
		}
		
		TextView gtv = (TextView)findViewById(R.id.game_text);
		if (gtv != null) {
			String gameStr = _igscore.getGameNameAndWager(gameIndex);
			gtv.setText(gameStr);
		}
		
		// One pair of nine-slot arrays serves every player and both nines; each slot is reset
		// before use so a value from the previous row cannot leak in.
		int attrs[] = new int[9];
		String points[] = new String[9];
		int firstHole;

		// Runs twice, with firstHole 0 for holes 0 to 8 and firstHole 9 for holes 9 to 17.
		for (firstHole = 0; firstHole <= 9; firstHole += 9) {
			/* front9 or back9 */
			String nine;
			if (firstHole == 0) {
				nine = "front9";
			} else {
				nine = "back9";
			}

			if (gameInst != null) {
				String even;
				// Totaled games show a level hole as "0", other games as "=".
				if (ginfo.totaled) {
					even = "0";
				} else {
					even = "=";
				}	
				// Up to 5 player rows
				for (int playerIndex = 0; playerIndex < 5; playerIndex++) {
					if (gameInst.isPlaying(playerIndex)) {
						String name = IgolfGlobals.getCurrentPlayerRecord(playerIndex).getScorecardName();
						for (int index = 0; index < 9; index++) {
							int hole = index + firstHole;
							attrs[index] = 0;
							points[index] = null;
							// A cell gets a value only when the hole counts for this game and the
							// player has strokes entered; otherwise it stays blank.
							if (gameInst.isGameHole(hole) && _igscore.getStrokes(playerIndex, hole) > 0) {
								GamePoints standings = ginfo.holeStandings(playerIndex, hole);
								// A negative standing is shown without its sign and coloured red
								// instead.
								if (standings.n < 0) {
									standings.n = -standings.n;
									attrs[index] |= ATTR_RED;
								}                			  
								points[index] = standings.format(false, even);

								if (ginfo.holeWon(playerIndex, hole) > 0) {
									attrs[index] |= ATTR_BOLD;
								}
							}
						}
						// For example, the second player on the back nine uses the tag
						// "back9Player2Row".
						String rowTag = nine + "Player" + (playerIndex + 1) + "Row";
						TableRow tr = (TableRow)_view.findViewWithTag(rowTag);
						if (tr != null) {
							tr.setVisibility(View.VISIBLE);
						}
						populateRow(firstHole, nine, playerIndex, name, points, attrs);
					} else {
						// Hide this player row for this nine
						String rowTag = nine + "Player" + (playerIndex + 1) + "Row";
						TableRow tr = (TableRow)_view.findViewWithTag(rowTag);
						if (tr != null) {
							tr.setVisibility(View.GONE);
						}			        	  
					}
				}
			} 
		}

		/* === SUMMARY === */
		for (int playerIndex = 0; playerIndex < 5; playerIndex++) {			
			if (gameInst != null && gameInst.isPlaying(playerIndex)) {
				String rowTag = "player" + (playerIndex+1) + "SummaryRow";
				TableRow tr = (TableRow)_view.findViewWithTag(rowTag);
				if (tr != null) {					
					tr.setVisibility(View.VISIBLE);
				}

				String nameTag = "player" + (playerIndex+1) + "SummaryName";
				String pointsTag = "player" + (playerIndex+1) + "SummaryPoints";
				String amountTag = "player" + (playerIndex+1) + "SummaryAmount";

				TextView tv = (TextView)_view.findViewWithTag(nameTag);
				if (tv != null) {
					tv.setText(IgolfGlobals.getCurrentPlayerRecord(playerIndex).getScorecardName());
				}

				// The points and winnings are taken at _holeIndex, so they reflect the round up to
				// the hole the caller passed in.
				String totalPoints = ginfo.holePoints(playerIndex, _holeIndex).format(true, L10n.getString(L10n.gameEven));
				TextView pointsTV = (TextView)_view.findViewWithTag(pointsTag);
				if (pointsTV != null) {					
					pointsTV.setText(totalPoints);
				}
				int amount = ginfo.winnings(playerIndex, _holeIndex);
				StringBuffer sb = new StringBuffer();        	      			  
				// A negative amount is wrapped in brackets around the formatted value and, below,
				// drawn in red.
				if (amount < 0) {
					sb.append("(");
				}        	      			  
				sb.append(GameInfo.formatWinnings(amount));        	      			  
				if (amount < 0) {
					sb.append(")");
				}        	      			  

				TextView amountTV = (TextView)_view.findViewWithTag(amountTag);
				if (amountTV != null) {					
					// The layout's own colours are captured once and restored before each update,
					// since the same views are reused when another game is picked; without this, a
					// cell once turned red would stay red.
					if (_amountTextColors == null) {
						_amountTextColors = amountTV.getTextColors();
					}
					amountTV.setTextColor(_amountTextColors);
					amountTV.setText(sb.toString());					
					if (amount < 0) {
						Resources res = getResources();
						amountTV.setTextColor(res.getColor( R.color.scorecard_red ));
					}					
				}
			} else {
				// Hide this player row
				String rowTag = "player" + (playerIndex+1) + "SummaryRow";
				TableRow tr = (TableRow)_view.findViewWithTag(rowTag);
				if (tr != null) {
					tr.setVisibility(View.GONE);
				}
			}
		}		
	}

	/**
	 * Writes one player's name and nine hole cells; side is the first hole of the nine (0 or 9)
	 * and picks both the tag range and, through sideName, the name tag.
	 */
	private void populateRow(int side, String sideName, int playerNumber, String playerName, String[] points, int[] attrs) {
		// Hole tags are numbered 1 to 9 on the front and 10 to 18 on the back: with side 9, player
		// index 1 and slot 0 the tag is "player2Hole10".
		int ctrlIndexBase = 1;
		if (side != 0) {
			ctrlIndexBase = 10;
		}		
		Resources res = getResources();

		// Populate player name
		String playerTag = sideName + "nameOfPlayer" + (playerNumber+1);
		TextView tv = (TextView)_view.findViewWithTag(playerTag);
		if (tv != null) {
			tv.setText(playerName);
		}

		for (int hole = 0; hole < 9; hole++) {
			String holeTag = "player" + (playerNumber+1) + "Hole" + (hole + ctrlIndexBase);
			TextView holeTV = (TextView)_view.findViewWithTag(holeTag);
			if (holeTV != null) {				
				holeTV.setText(points[hole]);
				if (_holeTextColors == null) {
					_holeTextColors = holeTV.getTextColors();
				}
				// Colour and weight are reset first, then each flag applied, so a cell drops its
				// old styling when its flags change.
				holeTV.setTextColor(_holeTextColors);
				holeTV.setTypeface( Typeface.DEFAULT, Typeface.NORMAL );
				if ((attrs[hole] & ATTR_RED) != 0) {					
					holeTV.setTextColor(res.getColor( R.color.scorecard_red ));
				}			  
				// Blue is applied after red, so a cell with both flags ends up blue.
				if ((attrs[hole] & ATTR_BLUE) != 0) {					
					holeTV.setTextColor(res.getColor( R.color.scorecard_blue ));
				}			  					
				if ((attrs[hole] & ATTR_BOLD) != 0) {					
					holeTV.setTypeface( Typeface.DEFAULT, Typeface.BOLD );
				}				
			}
		}
	}
   
	/**
	 * Acts only when the game uses a tiebreaker, _holeIndex is the last hole and the game is tied
	 * there; it then calls won18th for each player taking part.
	 */
	private void setupTieBreaker(int gameIndex) {
		GameInfo ginfo = GameInfo.getInstance(_igscore, gameIndex);
		if (ginfo == null) {
			return;
		}
		
		boolean tiebreaker = ginfo.tiebreaker;
		if (tiebreaker) {
			tiebreaker = _igscore.isLastHole(_holeIndex);
      		if (tiebreaker) {
      			tiebreaker = ginfo.gameTied(_holeIndex);
      		}
		}
		
		if (tiebreaker) {
		    int numPlayers = IgolfGlobals.getCurrentNumPlayers();
			GameInst gameInst = _igscore.getGameInst(gameIndex);
      		// Loops over the round's player count rather than the five row slots, skipping those
      		// not in this game.
      		for (int i = 0; i < numPlayers; i++) {
      			if (gameInst.isPlaying(i)) {
      				IgolfGlobals.getCurrentPlayerRecord(i).getScorecardName();
      				gameInst.won18th(i);
      			}
      		}
    	}
	}
}
