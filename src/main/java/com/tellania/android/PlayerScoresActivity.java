/*
 * Shows the current round's totals for up to five players and then sends the user on to another
 * screen. onCreate wires each player row to open ScorecardActivity for that player, sets up the
 * Next and Back buttons, and calls onRefresh to fill the table from IgolfScoring and IgolfGlobals.
 * Next chooses between AdActivity, GameResultsActivity or ending the round, based on whether games
 * exist, whether the round is complete and whether a sync has ever succeeded. Back returns to
 * HoleActivityNew at the hole passed in the starting intent.
 */
package com.tellania.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerRecord;
import com.tellania.gui.IgolfGlobals;

import java.util.ArrayList;

public class PlayerScoresActivity extends Activity
{
	/**
	 * Hole to resume on Back, from the "currentHole" extra; 0 when absent, which onBackPressed
	 * treats as no hole to return to.
	 */
	private int _goBackToHole = 0;
	private boolean _roundComplete = false;
	
	private View _view = null;
	
	private static final int MENU_POST = Menu.FIRST;
	private static final int MENU_ROUND_TIMER = Menu.FIRST + 1;
	/**
	 * Request code for the round timer screen; onActivityResult only calls the superclass, so
	 * nothing further is done with the result.
	 */
	private static final int RESULT_ROUND_TIMER_UPDATED = Activity.RESULT_FIRST_USER + 12;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	// The custom title feature has to be requested before setContentView; the title layout is
    	// applied right after it.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.player_scores);
        // The tag lookups in onRefresh search within this table view.
        _view = findViewById(R.id.player_scores_table);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.player_scores_title);
        
        IgolfGlobals.getCurrentRound();
        
        TextView adTitle = (TextView)findViewById(R.id.scorecard_ad_line);
		if ( adTitle != null )
			adTitle.setText("");
        
        Intent myIntent = getIntent();
        _goBackToHole = myIntent.getIntExtra("currentHole", 0);
    	_roundComplete = myIntent.getBooleanExtra("roundComplete", false);

    	TableRow row = (TableRow) findViewById(R.id.Player1Row);
    	if ( row != null )
    	{
    		// The index comes from the clicked row's tag: with tags of the form onRefresh looks
    		// up, such as "Player3Row", the character after the six-letter prefix is "3", giving
    		// index 2. Only single-digit numbers fit, which covers the five rows.
    		row.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View view)
    			{
    				Intent i = new Intent(PlayerScoresActivity.this, ScorecardActivity.class);
    				String tag = (String)view.getTag();
    				String num = tag.substring(6,7);
    				int intex = Integer.parseInt(num) - 1;
    				i.putExtra("playerIndex", intex);
    				PlayerScoresActivity.this.startActivity(i);
    			}
    		});
    	}
    	// Rows 2 to 5 repeat the same handler; each takes its index from its own tag, not from the
    	// block that attached it.
    	row = (TableRow) findViewById(R.id.Player2Row);
    	if ( row != null )
    	{
    		row.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View view)
    			{
    				Intent i = new Intent(PlayerScoresActivity.this, ScorecardActivity.class);
    				String tag = (String)view.getTag();
    				String num = tag.substring(6,7);
    				int intex = Integer.parseInt(num) - 1;
    				i.putExtra("playerIndex", intex);
    				PlayerScoresActivity.this.startActivity(i);
    			}
    		});
    	}
    	row = (TableRow) findViewById(R.id.Player3Row);
    	if ( row != null )
    	{
    		row.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View view)
    			{
    				Intent i = new Intent(PlayerScoresActivity.this, ScorecardActivity.class);
    				String tag = (String)view.getTag();
    				String num = tag.substring(6,7);
    				int intex = Integer.parseInt(num) - 1;
    				i.putExtra("playerIndex", intex);
    				PlayerScoresActivity.this.startActivity(i);
    			}
    		});
    	}
    	row = (TableRow) findViewById(R.id.Player4Row);
    	if ( row != null )
    	{
    		row.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View view)
    			{
    				Intent i = new Intent(PlayerScoresActivity.this, ScorecardActivity.class);
    				String tag = (String)view.getTag();
    				String num = tag.substring(6,7);
    				int intex = Integer.parseInt(num) - 1;
    				i.putExtra("playerIndex", intex);
    				PlayerScoresActivity.this.startActivity(i);
    			}
    		});
    	}
    	row = (TableRow) findViewById(R.id.Player5Row);
    	if ( row != null )
    	{
    		row.setOnClickListener(new View.OnClickListener()
    		{
    			@Override
    			public void onClick(View view)
    			{
    				Intent i = new Intent(PlayerScoresActivity.this, ScorecardActivity.class);
    				String tag = (String)view.getTag();
    				String num = tag.substring(6,7);
    				int intex = Integer.parseInt(num) - 1;
    				i.putExtra("playerIndex", intex);
    				PlayerScoresActivity.this.startActivity(i);
    			}
    		});
    	}
        Button nextBtn = (Button) findViewById(R.id.score_next);
        if ( nextBtn != null )
        {
	        nextBtn.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View arg0) 
				{
					Intent i;
					if( IgolfGlobals.getCurrentRound() != null )
					{
					  if( IgolfGlobals.getCurrentRound().getGameCount() == 0 )
					  {
						// With no games, an incomplete round just closes this screen without
						// starting another.
						if ( _roundComplete )
						{
							// A never-synced complete round shows the ad screen with the hole and
							// completion state passed on; otherwise the round is ended here.
							if ( !IgolfGlobals.getDatabase().properties.haveSuccessfulSync() )
							{
							      // get here if there are no games played this round
								i = new Intent(getApplicationContext(), AdActivity.class);
								i.putExtra("roundComplete", _roundComplete);
								i.putExtra("currentHole", _goBackToHole);
								i.putExtra("showDesktopAd", true);
								startActivity(i);	
							}
							else
							{
								// Clears the current round and course and zeroes the resume id,
								// then saves the properties so this round is not offered for
								// resuming.
								IgolfGlobals.setCurrentRound(null);
							    IgolfGlobals.setCurrentCourse(null);
							    IgolfGlobals.getDatabase().properties.setResumeRoundId(0);		
							    IgolfGlobals.getDatabase().saveProperties();	
							}
						}
					  }
					  else
					  {
						//let's see if we've sync'd ever.  If not, show the ad page
						if(!IgolfGlobals.getDatabase().properties.haveSuccessfulSync())
						{
							i = new Intent(getApplicationContext(), AdActivity.class);
							i.putExtra("roundComplete", _roundComplete);
							i.putExtra("currentHole", _goBackToHole);
							i.putExtra("showDesktopAd", true);
							startActivity(i);
						}
						else
						{
							// Once a sync has succeeded, rounds with games go straight to the
							// results screen without the ad flag.
							i = new Intent(getApplicationContext(), GameResultsActivity.class);
							i.putExtra("roundComplete", _roundComplete);
							i.putExtra("currentHole", _goBackToHole);
							startActivity(i);	
						}
					  }
					}
					else
					{
						String errStr = "Problem in Player Scores - current round not available";
						Toast.makeText(PlayerScoresActivity.this, errStr, Toast.LENGTH_SHORT).show();
						Log.e("com.tellania.PlayerScoresActivity", errStr);
					}
	    			// Reached on every branch, including the null-round error path and the
	    			// no-games incomplete round.
	    			PlayerScoresActivity.this.finish();
	    			return;
				}	
	        });
        }
        
        Button backBtn = (Button) findViewById(R.id.score_back);
        if( backBtn != null )
        {
	        backBtn.setOnClickListener(new View.OnClickListener() 
	        {
				@Override
				public void onClick(View arg0) 
				{
					onBack();
				}	
	        });
        }
	
        onRefresh();
    }
	
	@Override
	public void onBackPressed()
	{
		// With no hole to return to, the default behaviour just finishes this activity.
		if ( _goBackToHole != 0 )
			onBack();
		else
			super.onBackPressed();
	}
	public void onBack()
	{
		// newRound false has the hole screen carry on with the existing round at _goBackToHole;
		// finish removes this screen from the back stack.
		Intent i = new Intent(getApplicationContext(), HoleActivityNew.class);
		i.putExtra("newRound", false);
		i.putExtra("currentHole", _goBackToHole);
		startActivity(i);
		finish();			
   		return;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, MENU_POST, 0, R.string.menu_item_post_round);
        menu.add(0, MENU_ROUND_TIMER, 0, R.string.menu_item_round_timer);
        return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
    	boolean handled = true;
    	// Unknown items report false so the default menu handling can run.
    	switch(item.getItemId()) 
    	{
    		case MENU_POST:
    	    	onPost();
    	    	break;
    	    case MENU_ROUND_TIMER:
    	    	onRoundTimer();
    	    	break;
	    	default:
	    		handled = false;
	    		break;
    	}
    	return handled;
    }
    
    @Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) 
	{
		super.onActivityResult(reqCode, resultCode, data);
    }	    
    
	private void onPost()
	{
		// Collects each current player's record in order, from 0 up to getCurrentNumPlayers, and
		// hands the list to PostDialog with no completion callback.
		ArrayList<PlayerRecord> playersList = new ArrayList<PlayerRecord>();
		for (int ii = 0; ii < IgolfGlobals.getCurrentNumPlayers(); ii++)
			playersList.add(IgolfGlobals.getCurrentPlayerRecord(ii));
		
		PostDialog postDlg = new PostDialog();
		postDlg.showPost(playersList, this, null);		
	}	    
    
	public void onRoundTimer()
	{
		Intent i = new Intent(this, RoundTimerActivity.class);
		startActivityForResult(i, RESULT_ROUND_TIMER_UPDATED);
	}	    
    
	/**
	 * Fills each of the five slots through tags such as "total3": name, total, net or points, and
	 * putts. Slots beyond the current player count have their rows hidden, and views that are not
	 * found are skipped.
	 */
	private void onRefresh()
    {	
    	IgolfScoring igolfScoring = new IgolfScoring();

		// round option 2 selects Stableford scoring
		boolean stableford = igolfScoring.testRoundOptions(2);
		// In Stableford mode the net column header reads "Points" and each net cell shows points
		// instead.
		if ( stableford )
		{
			TextView net = (TextView) _view.findViewById(R.id.net);
            if (net != null)
            	net.setText("Points");
		}
		
		int numPlayers = IgolfGlobals.getCurrentNumPlayers();
    	for (int ii = 0; ii<5; ii++)
    	{
        	String playerTag = "player" + (ii + 1);
        	String totalTag = "total" + (ii + 1);
        	String netTag = "net" + (ii + 1);
        	String puttsTag = "putts" + (ii + 1);
        	String playerRowTag = "Player" + (ii + 1) + "Row";

    		if ( ii < numPlayers )
    		{
            	TextView player = (TextView) _view.findViewWithTag(playerTag);
            	if (player != null)
            		player.setText(IgolfGlobals.getCurrentPlayerRecord(ii).getScorecardName());
            	
            	String total = igolfScoring.getTotalScoreStr(ii);
            	TextView totalTV = (TextView) _view.findViewWithTag(totalTag);
                if (totalTV != null)
                	totalTV.setText(total);
          
                String net;
                if ( stableford )
                {
        			// Points are counted through the hole before the starting hole, wrapping at
        			// 18: a start of 0 gives 17, and a start of 9 gives (9 + 17) % 18 = 8.
        			int lastHole = (IgolfGlobals.getCurrentRound().getStartedFrom() + (18-1)) % 18;
        			net = igolfScoring.stablefordScoreStr(ii,lastHole);
                }
                else
                {
        			net = igolfScoring.getNetScoreStr(ii);
                }
            	TextView netThru = (TextView) _view.findViewWithTag(netTag);
                if (netThru != null)
                	netThru.setText(net);
                
            	String putts;
            	// Putts are shown only for players who track them; the others get an empty cell.
            	if ( igolfScoring.getTrackPutts(ii) )
            		putts = igolfScoring.getPuttsStr(ii);
            	else
            		putts = "";
            	TextView puttsTV = (TextView) _view.findViewWithTag(puttsTag);
                if (puttsTV != null)
                	puttsTV.setText(putts);
    		}
    		else
    		{
            	// Rows for unused slots are set to GONE so they take no space.
            	TableRow row = (TableRow) _view.findViewWithTag(playerRowTag);
            	if ( row != null )
            		row.setVisibility(View.GONE);
    		}
    	}
    }
}
