/*
 * Lists the saved golf rounds and lets the user open, view scores for, post or delete one, or
 * start a new round. onCreate loads the rounds with RoundUtil into _roundsList, and RoundsAdapter
 * draws that same list. Both the add button and the options menu open StartRoundActivity only
 * while fewer than five rounds exist. Opening a round goes through loadRound, which copies the
 * round, its course, GPS data and players into IgolfGlobals before starting the next screen;
 * setCurrentRound fills the same globals without navigating. Deleting removes the record from the
 * database and from _roundsList, then onRefresh rebuilds the adapter from that list.
 */
package com.tellania.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerRecord;
import com.tellania.data.RoundRecord;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RoundsActivity extends ListActivity {
	
	/**
	 * Tag passed to Log.e by the exception handlers in this activity and its adapter.
	 */
	private static final String LOGID = "com.intellgolf.RoundsActivity";

	/**
	 * Menu ids are offsets from Menu.NONE so each is distinct; the options and context menu
	 * handlers switch on them.
	 */
	private static final int MENU_ITEM_NEW_ROUND = Menu.NONE + 1;
	private static final int MENU_ITEM_RESUME_ROUND = Menu.NONE + 2;
	private static final int MENU_ITEM_POST_ROUND = Menu.NONE + 3;
	private static final int MENU_ITEM_ROUND_SCORE = Menu.NONE + 4;
	private static final int MENU_ITEM_DELETE = Menu.NONE + 5;
	private static final int MENU_ITEM_VIEW = Menu.NONE + 6;
	private static final int MENU_ITEM_MAIN = Menu.NONE + 7;
	
    private RoundsAdapter _adapter;
    /**
     * The adapter keeps this same reference, so removing a round here and then calling onRefresh
     * is enough to drop its row.
     */
    private ArrayList<RoundRecord> _roundsList = null;
	private int _currentSelectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// A window feature must be requested before setContentView, or Android throws; the custom
    	// title layout can only be applied after the content view is set.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.rounds_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.rounds_title);

        TextView tv = (TextView) findViewById(R.id.rounds_ad_line); 
        if (tv != null) 
        	tv.setText("");
	
		/**
		 * Populate the rounds list
		 */
		RoundUtil roundUtil = new RoundUtil();
		_roundsList = roundUtil.loadRoundList();
		
		// The ArrayAdapter superclass is built without items, so the list shows nothing until
		// onRefresh at the end of onCreate copies the rounds in.
		_adapter = new RoundsAdapter(this, R.layout.rounds_row, _roundsList);
	    setListAdapter(_adapter);

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        
		// Registering the ListView makes a long press on a row open onCreateContextMenu.
		registerForContextMenu(lv);
		
		/**
		 * New round button listener
		 */
		ImageButton addRoundButton =  (ImageButton) findViewById(R.id.add_round);
		if (addRoundButton != null) {		
			addRoundButton.setOnClickListener( new View.OnClickListener( ) 
			{
				public void onClick( View view ) 
				{
					// the free version allows at most 5 rounds
					boolean allowNewRound = true;
					// Example: with 5 saved rounds, size() >= 5 is true and the limit dialog
					// appears; with 4 rounds the start screen opens.
					if (_roundsList.size() >= 5) 
						allowNewRound = false;
					if (allowNewRound) {
						Intent intent = new Intent(RoundsActivity.this, StartRoundActivity.class);
				       	startActivity(intent);
						// Finishing removes this list from the back stack, so it is rebuilt and
						// reloaded the next time it is started.
						finish();
					} else 
						displayFeatureLimited();
				}
			});
		}
		
		// Other screens set exitPending to unwind the app; clearing it here keeps onResume from
		// closing this list right after it opens.
		IgolfGlobals.exitPending = false;
		
        onRefresh();		
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	// When an exit is pending, this screen closes on resume instead of redrawing, which
    	// continues the unwind.
    	if (IgolfGlobals.exitPending)
        	this.finish();
    	else {
    		onRefresh();
    		// The hint toast appears on every resume that does not exit.
    		Toast.makeText(this, "Tap on button in upper right corner to start a new round...", Toast.LENGTH_LONG).show();
    	}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

   @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {

    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	  
	    // The item at the clicked position is the RoundRecord the adapter holds for that row.
	    RoundRecord round = (RoundRecord)getListView().getItemAtPosition(position);
	    
	    loadRound(round);
	}
	
   @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
    	menu.setHeaderTitle(R.string.menu_context_title_rounds);
    	menu.add(0, MENU_ITEM_VIEW, 0, R.string.menu_item_view );
       	menu.add(0, MENU_ITEM_RESUME_ROUND, 0, R.string.menu_item_resume_round );
       	menu.add(0, MENU_ITEM_POST_ROUND, 0, R.string.menu_item_post_round );
       	menu.add(0, MENU_ITEM_ROUND_SCORE, 0, R.string.menu_item_round_scores );
       	menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_item_delete_round);

    }

    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
       	menu.add(0, MENU_ITEM_NEW_ROUND, 0, R.string.menu_item_new_round );

        return true;
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	super.onContextItemSelected(item);
    	
  	  // The cast holds because the menu was registered on a ListView, which supplies
  	  // AdapterContextMenuInfo; info.position picks the long-pressed row.
  	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
  	  
  	  RoundRecord round = (RoundRecord)getListView().getItemAtPosition(info.position);
  	  
      switch (item.getItemId()) {
		   case MENU_ITEM_DELETE:
			   onDelete(round);
			   break;
		   case MENU_ITEM_RESUME_ROUND:
			   loadRound(round);
			   break;
		   case MENU_ITEM_POST_ROUND:
			   onPost(round);
			   break;
		   case MENU_ITEM_ROUND_SCORE:
		   {
			   // Loads the globals without navigating, then opens the scores screen directly. A
			   // nonzero end time marks the round as finished. The hole index is zero-based, so
			   // index 8 is passed as hole 9.
			   setCurrentRound(round);
			   boolean roundComplete = false;
	             if (round.getEndTime() != 0)
	            	 roundComplete = true;
	               Intent intent = new Intent(getApplicationContext(), PlayerScoresActivity.class);
	               intent.putExtra("currentHole", HoleActivityNew.getCurrentHoleIndex(round) + 1);
	               intent.putExtra("roundComplete", roundComplete);
	               startActivity(intent);
		   }
			   break;
		   case MENU_ITEM_VIEW:
			   onView(round);
			   break;
          default:
              // Returning false for unknown ids lets the system handle them.
              return false;
      }
      return true;
    }


   @Override
	public boolean onOptionsItemSelected(MenuItem item) {	    
		super.onOptionsItemSelected(item);
		
       // Only the new-round item reports the event as handled; any other item returns false.
       boolean handled = false;

       switch (item.getItemId()) {      	   
			case MENU_ITEM_NEW_ROUND:
			{	
				// the free version allows at most 5 rounds
				boolean allowNewRound = true;					
				if (_roundsList.size() >= 5) 
					allowNewRound = false;
				
				if (allowNewRound) {
					Intent intent = new Intent(this, StartRoundActivity.class);
		        	startActivity(intent);
					finish();
				} else
					displayFeatureLimited();
					
				handled = true;
			}
				break;
       }
       return handled;
	}

    
   private void onView(RoundRecord round) {
	   
	   // Viewing follows the same path as resuming a round.
	   loadRound(round);
   }
   
   
   private void onPost(RoundRecord round) {
	  
	   setCurrentRound(round);
	   	  
	   ArrayList<PlayerRecord> playersList = new ArrayList<PlayerRecord>();
	   // Reads the first getCurrentNumPlayers slots that setCurrentRound just filled.
	   for (int index=0; index<IgolfGlobals.getCurrentNumPlayers(); index++)
		 	playersList.add(IgolfGlobals.getCurrentPlayerRecord(index));
	   
	   PostDialog postDlg = new PostDialog();
	   
	   postDlg.showPost(playersList, this, null);
   }

   /**
    * loadRecord fills the round from the database before playerScores is read. The default tee
    * comes from player slot 0. The loop covers five fixed slots, and a player id above zero means
    * the slot is used. Example: ids {3,0,7,0,0} set slots 0 and 2, set the others to null, and
    * count 2 players.
    */
   public void setCurrentRound(RoundRecord roundRecord) {
			   
		IgolfGlobals.getDatabase().rounds.loadRecord(roundRecord);
		IgolfGlobals.setCurrentRound(roundRecord);
		
	   IgolfGlobals.setCurrentDefaultTeeIndex(roundRecord.playerScores[0].getTees());
		
	   CourseRecord courseRecord = IgolfGlobals.getDatabase().courses.getCourseById(roundRecord.getCourseId());
	   
	   IgolfGlobals.setCurrentCourse(courseRecord);
	   
	   CourseUtil.loadCurrentCourseGps();

	   int numPlayers = 0;
	   for (int playerIndex=0; playerIndex<5; playerIndex++) {
		   if (roundRecord.playerScores[playerIndex].getPlayerId() > 0) {
		    	PlayerRecord playerRecord = IgolfGlobals.getDatabase().players.getPlayerById((int)roundRecord.playerScores[playerIndex].getPlayerId());
		    	IgolfGlobals.setCurrentPlayerRecord(playerIndex, playerRecord);
		    	numPlayers = numPlayers + 1;
		    } else
		    	IgolfGlobals.setCurrentPlayerRecord(playerIndex, null);
	   }
	   
	   IgolfGlobals.setCurrentNumPlayers(numPlayers);
   }
   
   /**
    * Repeats the global loading steps of setCurrentRound, then picks the next screen based on
    * whether the round has finished.
    */
   public void loadRound(RoundRecord roundRecord) {
	   
		IgolfGlobals.getDatabase().rounds.loadRecord(roundRecord);
		IgolfGlobals.setCurrentRound(roundRecord);
		
	   IgolfGlobals.setCurrentDefaultTeeIndex(roundRecord.playerScores[0].getTees());
		
	   CourseRecord courseRecord = IgolfGlobals.getDatabase().courses.getCourseById(roundRecord.getCourseId());
	   
	   IgolfGlobals.setCurrentCourse(courseRecord);
	   
	   CourseUtil.loadCurrentCourseGps();

	   int numPlayers = 0;
	   for (int playerIndex=0; playerIndex<5; playerIndex++) {
		   if (roundRecord.playerScores[playerIndex].getPlayerId() > 0) {
		    	PlayerRecord playerRecord = IgolfGlobals.getDatabase().players.getPlayerById((int)roundRecord.playerScores[playerIndex].getPlayerId());
		    	IgolfGlobals.setCurrentPlayerRecord(playerIndex, playerRecord);
		    	numPlayers = numPlayers + 1;
		    } else
		    	IgolfGlobals.setCurrentPlayerRecord(playerIndex, null);
	   }
	   
	   IgolfGlobals.setCurrentNumPlayers(numPlayers);

		// Reads the round back from the globals, which were set a few lines above.
		int holeIndex = HoleActivityNew.getCurrentHoleIndex(IgolfGlobals.getCurrentRound());
		
		// A nonzero end time sends a finished round to its scores; otherwise the hole screen opens
		// with newRound false so play resumes at the stored hole.
		if (roundRecord.getEndTime() != 0) {
            Intent intent = new Intent(getApplicationContext(), PlayerScoresActivity.class);
            intent.putExtra("currentHole", holeIndex + 1);
            intent.putExtra("roundComplete", true);
            startActivity(intent);
		} else {
			Intent intent = new Intent(this, HoleActivityNew.class);		
			intent.putExtra("newRound", false);
			intent.putExtra("currentHole", holeIndex + 1);
			startActivity(intent);
		}
   }

		
    /**
     * The round is final so the OK listener can capture it. A null round shows no dialog, and any
     * failure while building the dialog is only logged.
     */
    private void onDelete(final RoundRecord round) {

		if (round != null) {
			try {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				
				String text = getText(R.string.delete_menu).toString();
				dlg.setTitle(text);
								
				dlg.setMessage(R.string.delete_round_confirm);			
								
				dlg.setCancelable(true);
				
				dlg.setPositiveButton(R.string.button_ok, 
						new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                
				            	// Refreshing after the delete makes the row disappear while the
				            	// dialog closes.
				            	deleteRound(round);
				        		onRefresh();				        		
				            }
				        });
				
				dlg.setNegativeButton(R.string.button_cancel, 
						new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				            }
				        });
				
				dlg.show();
				
				
			} catch (Exception e) {
				Log.e(LOGID, "deleteItem: " + e.getMessage());		
			}
		}   

    }
    
    private void onRefresh() {
		
		// Passes the same list the adapter already holds, so the rows match _roundsList after any
		// removal.
		_adapter.setData(_roundsList);
	}
    
   @Override
   public void onActivityResult(int reqCode, int resultCode, Intent data)
   {
      super.onActivityResult(reqCode, resultCode, data);
   }

    
    private void deleteRound(RoundRecord round) {

		// The current-round and resume-round references are cleared only when a current round
		// exists and its database id matches; the cleared resume id is saved to the properties
		// right away.
		if (IgolfGlobals.getCurrentRound() != null) {
			if (round.getDbId() == IgolfGlobals.getCurrentRound().getDbId())
				IgolfGlobals.setCurrentRound(null);		
			if (round.getDbId() == IgolfGlobals.getDatabase().properties.getResumeRoundId()) {
				IgolfGlobals.getDatabase().properties.setResumeRoundId(0);
				IgolfGlobals.getDatabase().saveProperties();
			}
		}
			
		// The database record goes first, then the in-memory entry, so the next onRefresh no
		// longer shows it.
		IgolfGlobals.getDatabase().rounds.deleteRecord(round.getDbId());
		
        _roundsList.remove(round);
    }       
    
    
	/**
	 * Informs the user that the round limit has been reached; the OK button only closes the
	 * dialog.
	 */
	private void displayFeatureLimited() {
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		
		String title = getText(R.string.free_limited_title).toString();
		dlg.setTitle(title);

		dlg.setMessage(R.string.free_limited_rounds_msg);
		
		dlg.setNegativeButton(R.string.button_ok, 
				new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        });
		
		dlg.show();
	}

    /**
     * ArrayAdapter's internal list supplies the row count, while getView reads rows from _items;
     * setData keeps the two equal.
     */
    private class RoundsAdapter extends ArrayAdapter<RoundRecord> {
 	
  	    private ArrayList<RoundRecord> _items;
  	    private SimpleDateFormat _dateFormat;
  	    private LayoutInflater _inflater;
 	
 	    public RoundsAdapter(Context context, int textViewResourceId, ArrayList<RoundRecord> items) {
 	        super(context, textViewResourceId);
 	 	    // Uses the outer activity's getSystemService to get the inflater.
 	 	    _inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	            _items = items;
 	     }

 	    public void setData(ArrayList<RoundRecord> items) {

 	    	try {
 	    		
 	    		_items = items;

 	    		// Clears and re-adds every item, then notifies the ListView to redraw; an empty
 	    		// list leaves no rows.
 	    		clear();

 	    		for (int n = 0; n < _items.size(); n++)
 	    			add(_items.get(n));
 	    		notifyDataSetChanged();
 	    	
 	       	} catch (Exception e) {
	    		Log.e(LOGID, "RoundssAdapter::setData exception " + e.getMessage());
	    	}
 	     }

 	    @Override
 	     public View getView(int position, View convertView, ViewGroup parent) {
 	 	
 	    	View v = convertView;
 	 	
	 	    // Inflates a new row only when the ListView has no recycled view to reuse.
	 	    if (v == null) 
	 	   		 v = _inflater.inflate(R.layout.rounds_row, null);

 	    	try {
 	    		RoundRecord roundRecord = _items.get(position);
 	    		if (roundRecord != null) {
					
	 	    		TextView scoreTV = (TextView) v.findViewById(R.id.round_score);
	 	    		if (scoreTV != null) {
	 	    			// The score shown is for player slot 0; a total of zero shows blank text
	 	    			// instead of a number.
	 	    			IgolfScoring igScoring = new IgolfScoring(roundRecord, IgolfGlobals.getDatabase().courses.getCourseById(roundRecord.getCourseId()));	 	    		
	 	    			int score = igScoring.getTotalScore(0);
	 	    			String scoreStr = "";
	 	    			if (score != 0)
	 	    				scoreStr = igScoring.getTotalScoreStr(0);
	 	    			scoreTV.setText(scoreStr);		 	    			
	 	    		}
	 	
	 	    		TextView nameTV = (TextView) v.findViewById(R.id.course_name);
	 	    		if (nameTV != null)
	 	    			nameTV.setText(roundRecord.getCourseName());
	 	    		
	 	    		TextView locationTV = (TextView) v.findViewById(R.id.course_location);
	 	    		if (locationTV != null)
	 	    			locationTV.setText(roundRecord.getCourseCity() + ", " + roundRecord.getCourseState());
	 	 	
	 	    		TextView dateTV = (TextView) v.findViewById(R.id.round_date);
	 	    		if (dateTV != null)
	 	    			dateTV.setText(FormatStrings.formatDate(roundRecord.getStartTime()));
					
	                   ImageView image = (ImageView) v.findViewById(R.id.course_gps);
	                   if (image != null) {
	                	   // A nonzero course GPS id shows the satellite icon. Both branches set
	                	   // visibility because recycled rows keep the last setting, and INVISIBLE
	                	   // keeps the row layout the same width.
	                	   if (0 != roundRecord.getCourseGPSId()) {
	                		   image.setImageResource(R.drawable.satellite_reverse);
	                		   image.setVisibility(View.VISIBLE);
	                	   } else
	                		   image.setVisibility(View.INVISIBLE);
	                   }
	            }
 	    	} catch (Exception e) {
	    		// On an exception the row is still returned, possibly showing only some of its
	    		// fields.
	    		Log.e(LOGID, "RoundsAdapter:getView exception " + e.getMessage());
	    	}
 	    	return v;
 	 	}
 	   }

}
