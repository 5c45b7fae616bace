package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GameRecord;
import com.tellania.data.PlayerRecord;
import com.tellania.data.PlayerScores;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddPlayersActivityNew extends Activity {
	private static final String LOGID = "com.intellgolf.AddPlayersActivity";
	
	private static final int MENU_ITEM_CREATE_PLAYER = 1;
	private static final int MENU_ITEM_ADD_PLAYER = 2;
	private static final int MENU_ITEM_ADD_PLAYER_FROM_CONTACTS = 3;
	private static final int MENU_ITEM_VIEW = 4;
	private static final int MENU_ITEM_DELETE = 5;
	
	private ArrayList<PlayerRecord> _playersList = null;
	
	
	private PlayerScores[] _playerScores = new PlayerScores[5];
	private RoundRecord _roundRecord;
	private int _currentSelectedIndex = 0;
	
	int _numPlayers;

	SelectPlayerDialog _existingPlayerDlg;
	PlayerEditDialog _newPlayerDlg;
	boolean _goBackToHoleActivity = false;
	boolean _showSlopeWarning;
	private int _currentHole;
	private String _currentHoleString;
	int _trackPuttsOption = 0;
	boolean _firstTimeUse = false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		_goBackToHoleActivity = intent.getBooleanExtra("goToHole", false);
		_currentHole 		  = intent.getIntExtra("currentHole", 1);
		_trackPuttsOption	  = intent.getIntExtra("trackPuttsOption", 0);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.add_players_screen_new);
        
        Window window = getWindow();
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.add_players_title);
        
        _firstTimeUse = intent.getBooleanExtra("FIRSTTIMEUSE", false);
        
        TextView tv = (TextView)findViewById(R.id.add_players_ad_line);
        if(tv != null){
        	tv.setText("");
        }

        _playersList = new ArrayList<PlayerRecord>();
        
        _roundRecord = IgolfGlobals.getCurrentRound();
        if(_roundRecord != null) {
        	// Slot 0 empty (player id 0) means a fresh round, so player id 1 is placed there with
        	// the default tees.
        	PlayerScores playerInRound = _roundRecord.playerScores[0];
        	PlayerRecord playerRecord = IgolfGlobals.getDatabase().players.getPlayerById(1);
        	if( playerInRound.getPlayerId() == 0l){
	        	// insert default player in position one
	        	int currentTees = IgolfGlobals.getCurrentDefaultTeeIndex();
	        	// A negative default tee index is clamped to 0 so the byte tee value and the tee
	        	// lookup stay in range.
	        	if(currentTees < 0){
	        		currentTees = 0;
	        	}
	        	playerInRound.setPlayerId(1l);
	        	playerInRound.setTees((byte)currentTees);
	        	playerInRound.setHandicap((byte)calcRoundHandicap(playerRecord, currentTees));
	        	playerInRound.setTrackPutts(true);
	        	
	        	// now update the other global data to show it's now here
	        	IgolfGlobals.setCurrentPlayerRecord(0, playerRecord);

		        //
		        // For a first time user, besides player "me" (id 1) the other players
		        // from the database are offered for the round, sorted by scorecard name.
		        //
		        if(_firstTimeUse){
		        	ArrayList<PlayerRecord> playerList = IgolfGlobals.getDatabase().players.getPlayerList();
		        	PlayerRecordComparableByScorecardName cmpPlayersSC = new PlayerRecordComparableByScorecardName();
		        	Collections.sort(playerList,cmpPlayersSC);
		        	// we want to remove ourself from the playerlist
		        	    for( int curIndex=0; curIndex < playerList.size(); curIndex++){
		        	    	if(1l == playerList.get(curIndex).getPlayerId()){
		        	    		// remove us from the list
		        	    		playerRecord = playerList.get(curIndex);
		        	    		playerList.remove(curIndex);
		        	    		break;
		        	    	}
		        	    }
		        	    // insert the rest of the playerlist in the round
		        	    insertPlayersRaw(playerList);  	    	
		        }
        	}
	        
	        
	        //
			// collect player data
			//
        	_numPlayers = 0;
	        // Slots with player id 0 are empty and are skipped. _playerScores holds the same
	        // objects as the round, occupied or not.
	        for (int i = 0; i < 5; i++) {  	
	            PlayerScores playerScores = _roundRecord.playerScores[i];
	            _playerScores[i] = playerScores;
	        	int playerId = (int)playerScores.getPlayerId();
	        	if(playerId != 0){
	        		// we have data for this player
	        		_numPlayers++;
	        		PlayerRecord playerRecord1 = IgolfGlobals.getDatabase().players.getPlayerById(playerId);
	        		_playersList.add(playerRecord1);
	            	IgolfGlobals.setCurrentNumPlayers(_playersList.size());
	        	}
	        }
	        
	       
	        //
	        // Done button
	        //
	        Button btn = (Button) findViewById(R.id.add_players_next);
	        if(_goBackToHoleActivity){
	        	btn.setText("Done");
	        }
	        btn.setOnClickListener(new Button.OnClickListener() {
            	public void onClick(View v) {

            		saveRound();
            		boolean goToHole =false;
            		boolean newRound = true;
            		// One player goes on to AdActivity and two to five players go on to
            		// SideGamesActivity. When returning to the hole screen, the activity only
            		// finishes.
            		switch(_playersList.size()){
            		case 1:
            			goToHole = (_goBackToHoleActivity) ? false : false;
            			newRound = (_goBackToHoleActivity) ? false : true;
            			break;
            		case 2:
            		case 3:
            		case 4:
            		case 5:
            			goToHole = (_goBackToHoleActivity) ? false : true;
            			newRound =  (_goBackToHoleActivity) ? false : true;
            			break;
            		}

            		// now goto the next Activity now
            		// 
            		if(!goToHole){
	            		if( _goBackToHoleActivity ){
				    		// DO NOTHING, JUST FINISH
				    	} else {
		            		Intent intent = new Intent(AddPlayersActivityNew.this, AdActivity.class);
		            		intent.putExtra("newRound", newRound);
		            		intent.putExtra("currentHole", _currentHole);
		            		startActivity(intent);
				    	}
            		} else {
		        		Intent intent = new Intent(AddPlayersActivityNew.this, SideGamesActivity.class);
		        		intent.putExtra("newRound", newRound);
		        		intent.putExtra("currentHole", _currentHole);
		        		intent.putExtra("FIRSTTIMEUSE", _firstTimeUse);
		        		startActivity(intent);
            		}
                	// The round is already saved at this point, so finishing here keeps the
                	// changes.
                	setResult(RESULT_OK);
                	finish();
                }
            });
	        //
	        // Back button
	        if(_goBackToHoleActivity){
	        	Button backBtn = (Button) findViewById(R.id.add_players_back);
	        	backBtn.setVisibility(View.GONE);
	        } else {
	        	Button backBtn = (Button) findViewById(R.id.add_players_back);
	        	backBtn.setOnClickListener(new Button.OnClickListener() {
	        		public void onClick(View v) {
	        		}
	        	});
	        }
	        //
	        
	        ImageButton ib = (ImageButton) findViewById(R.id.add_player); 
	        if(ib != null){
	        	ib.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
	        			addExistingPlayerToRound();
	        		}
	        	});
	        }
	        //
	        
        	onRefresh();
        } else {
        	Log.d(LOGID,"no valid round found");
        	finish();
        }
	}
	@Override
	public void onResume(){
    	super.onResume();
    }
	@Override
    public void onPause() {
    	super.onPause();
    }
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onUserInteraction(){
	}
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	//
		menu.add(0, MENU_ITEM_ADD_PLAYER, 0, R.string.menu_item_add_player );
		menu.add(0, MENU_ITEM_ADD_PLAYER_FROM_CONTACTS, 0, R.string.menu_item_add_player_from_contacts );
		menu.add(0, MENU_ITEM_CREATE_PLAYER, 0, R.string.menu_item_create_player );
		
		menu.add(0, MENU_ITEM_VIEW, 0, R.string.menu_item_view );
		menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_item_delete );

		
    	return true;
    }
	
	/**
	 * Runs when the selection dialog closes. Nothing is inserted if no player was chosen.
	 */
	public final Runnable onExistingPlayerSelected = new Runnable(){
		@Override
		public void run() {
			PlayerRecord playerRecord = _existingPlayerDlg.getSelectedPlayer();

			if(playerRecord != null){
				insertPlayerInRound(playerRecord);
			}
		}
	};
	public void addExistingPlayerToRound(){
		_existingPlayerDlg = new SelectPlayerDialog();
		_existingPlayerDlg.selectPlayer(_playersList, false, this,onExistingPlayerSelected);
	}
	/**
	 * Fills slots from 1 upward because slot 0 already holds player id 1. NumberToAdd caps how
	 * many are taken from the front of the list, so with a value of 1 only the first sorted player
	 * is added.
	 */
	void insertPlayersRaw(ArrayList<PlayerRecord> playerList){
		
		// to save getting space on the screen, we bring over only the first player of the list.
		int NumberToAdd = 1;
		boolean defaultTrackPutts = (_trackPuttsOption == StartRoundDialog.TRACK_PUTTS_ALL);
		
		int newPlayerIndex = 1;
		for( int curIndex=0; curIndex < playerList.size(); curIndex++){
			if( curIndex < NumberToAdd){ // maximum number of players to insert...
				PlayerRecord playerRecord = playerList.get(curIndex);

		        RoundRecord currentRound = IgolfGlobals.getCurrentRound();
		        PlayerScores playerInRound = currentRound.playerScores[newPlayerIndex];
		 	   	// insert new player in the next position
		 	   	int currentTees = IgolfGlobals.getCurrentDefaultTeeIndex();
		 	   	if(currentTees < 0){
		 	   		currentTees = 0;
		 	   	}
		 	   	playerInRound.setPlayerId(playerRecord.getPlayerId());
		 	   	playerInRound.setTees((byte)currentTees);
		 	   	playerInRound.setHandicap((byte)calcRoundHandicap(playerRecord, currentTees));
		 	   	playerInRound.setTrackPutts(defaultTrackPutts);
		 	   	
		 	   	// now update the other global data to show it's now here
		 	   	IgolfGlobals.setCurrentPlayerRecord(newPlayerIndex, playerRecord);
		 	   	newPlayerIndex++;
				}
		}

	}
	
	/*
	 * Main method to insert a Player record in the local round where _playersList, and local screen reflects 
	 * changes as well as current globals
	 */
	void insertPlayerInRound(PlayerRecord candidatePlayerRecord) {
		// The next free slot equals the current list size. Only slots 0 and 1 are accepted, and a
		// third player is refused with a toast.
		int newPlayerIndex = _playersList.size();
		boolean defaultTrackPutts = (_trackPuttsOption == StartRoundDialog.TRACK_PUTTS_ALL); // "all players" from the start dialog

		if(newPlayerIndex < 2){
	        RoundRecord currentRound = IgolfGlobals.getCurrentRound();
	        // The round's slot takes the object that saveRound stores, which a delete may have
	        // replaced, so the row shows what is saved.
	        PlayerScores playerInRound = _playerScores[newPlayerIndex];
	        currentRound.playerScores[newPlayerIndex] = playerInRound;
	 	   	// insert new player in the next free position
	 	   	int currentTees = IgolfGlobals.getCurrentDefaultTeeIndex();
	 	   	if(currentTees < 0){
	 	   		currentTees = 0;
	 	   	}
	 	   	playerInRound.setPlayerId(candidatePlayerRecord.getPlayerId());
	 	   	playerInRound.setTees((byte)currentTees);
	 	   	playerInRound.setHandicap((byte)calcRoundHandicap(candidatePlayerRecord, currentTees));
	 	   	// A player placed in the first slot always tracks putts; the others follow the option.
	 	   	playerInRound.setTrackPutts(_playersList.size() == 0 ? true : defaultTrackPutts);
	 	   	
	 	   	// now update the other global data to show it's now here
	 	   	IgolfGlobals.setCurrentPlayerRecord(newPlayerIndex, candidatePlayerRecord);
	 	   
	 	   	//
	 	   	// now update local data to show it's now here
	 	   	//
		        // now add the player to our local list
	        	//
	        	if(_playersList == null){
	        		_playersList = new ArrayList<PlayerRecord>();
	        	}
	            _playersList.add(candidatePlayerRecord);
	            //
	            // now update member and info global about the current number of players
	            //
	            IgolfGlobals.setCurrentNumPlayers(_playersList.size());

	            // finally refresh the display
	            onRefresh();
		} else {
    		Toast.makeText(AddPlayersActivityNew.this,  L10n.getString(L10n.maxPlayersReached) , Toast.LENGTH_SHORT).show();
		}
    	}
	public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_ITEM_ADD_PLAYER_FROM_CONTACTS:
		{

			boolean allowCreate = true;
	    	ArrayList<PlayerRecord> playersList = IgolfGlobals.getDatabase().players.getPlayerList(); 
	    	// The limit counts every player in the database, not just those in this round. At 5
	    	// stored players no new one can be created.
	    	allowCreate = (playersList.size() < 5);
			if(allowCreate){
		      	ContactUtils.selectContact( this);
			} else {

				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				String title = getText(R.string.free_limited_title).toString();
				dlg.setTitle(title);
				dlg.setMessage(R.string.free_limited_players_msg);
				dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dlg.show();
			}
			break;
		}
		case MENU_ITEM_CREATE_PLAYER:
			createPlayer();
			break;
		case MENU_ITEM_ADD_PLAYER:
			// select existing player
			addExistingPlayerToRound();
			break;
		case MENU_ITEM_DELETE:
			onDelete(null);
			break;
		case MENU_ITEM_VIEW:
			onView(null);
			break;
		default:
			return false;
		}
		return true;
	}
	private void onView(PlayerRecord p){
		if(p == null){
			// With a single player the edit dialog opens directly. Otherwise the player is chosen
			// first.
			if(_playersList.size() == 1){
				_newPlayerDlg = new PlayerEditDialog();
				_newPlayerDlg.editPlayer(_playersList.get(0),this,onPlayerEdited);
			} else {
				_existingPlayerDlg = new SelectPlayerDialog();
				_existingPlayerDlg.selectPlayer(_playersList, true, this,onViewPlayerSelected);
			}
		} else {
			_newPlayerDlg = new PlayerEditDialog();
			_newPlayerDlg.editPlayer(p,this,onPlayerEdited);
		}
	}
	public final Runnable onViewPlayerSelected = new Runnable(){
		@Override
		public void run() {
			PlayerRecord player = _existingPlayerDlg.getSelectedPlayer();

			if(player != null){
				_newPlayerDlg = new PlayerEditDialog();
				_newPlayerDlg.editPlayer(player,AddPlayersActivityNew.this,onPlayerEdited);
			}
		}
	};
	private void onDelete(PlayerRecord p){
		if(p == null){
			// A lone player is never offered for deletion.
			if(_playersList.size() == 1){
				Toast.makeText(this, "No players to delete", Toast.LENGTH_SHORT).show();
			} else {
				_existingPlayerDlg = new SelectPlayerDialog();
				_existingPlayerDlg.selectPlayer(_playersList, true, this,onDeletePlayerSelected);
			}
		} else {
			// delete
			try{
				confirmPlayerDelete(p);
			} catch (Exception e){
				Log.e(LOGID, "deleteItem: "+e.getMessage());
			}
		}
	}
	public final Runnable onDeletePlayerSelected = new Runnable(){
		@Override
		public void run() {
			PlayerRecord player = _existingPlayerDlg.getSelectedPlayer();

			if(player != null){
				confirmPlayerDelete(player);
			}
		}
	};
	
	
	private void confirmPlayerDelete(final PlayerRecord player){
	// delete
    	boolean cannotRemove= false;
    	// Deleting moves every later player down one slot. Side games refer to slots by index, so
    	// a game membership at this slot or any later one blocks the delete.
    	final int currentPlayerIdx = _playersList.indexOf(player);
		for(int loopIdx = currentPlayerIdx; loopIdx<_playersList.size();loopIdx++){
			if(playerIsInSideGame(loopIdx)){
				cannotRemove =true;
			}
		}
    	AlertDialog.Builder dlg;
    	if(cannotRemove){
    		dlg = new AlertDialog.Builder(AddPlayersActivityNew.this);
    		String title = getText(R.string.delete_unsupported_title).toString();
			dlg.setTitle(title);
			// this user is in the middle of one or more game(s)
			dlg.setMessage(L10n.getString(L10n.cantRemovePlayer));
			dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
    	} else if (player.getPlayerId() == 1l) {
        	// can't delete "me"
    		dlg =  new AlertDialog.Builder(AddPlayersActivityNew.this);
    		String title = getText(R.string.delete_unsupported_title).toString();
			dlg.setTitle(title);
			dlg.setMessage(R.string.delete_unsupported_message);
			dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
    	} else {
	    	// ask if they really want to delete the record
    		dlg = new AlertDialog.Builder(AddPlayersActivityNew.this);
    		String text = getText(R.string.delete_menu).toString();
			dlg.setTitle(text);
			dlg.setMessage(R.string.delete_player_confirm);
			dlg.setCancelable(true);
			dlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					//
					//DELETE RECORD
			    	//
	        		int numberOfPlayers = _playersList.size();
	        		// Shifts the scores of later slots down by one to close the gap, then gives
	        		// the last occupied slot fresh scores. The round itself changes only when
	        		// saveRound runs.
	        		for(int index=0;index <numberOfPlayers; index++){
	        			if(index >= currentPlayerIdx && (index + 1 < numberOfPlayers)){
		        			_playerScores[index] = _playerScores[index+1];
		        		}
	        		}
	        		_playerScores[numberOfPlayers-1] = new PlayerScores();
					_playersList.remove(player);
					IgolfGlobals.setCurrentNumPlayers(_playersList.size());
					onRefresh();
				}
			});
			dlg.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
    	}
		dlg.show();

	}
	/*
	 * Main method to Refresh our on screen display of player data
	 */
	private void onRefresh(){
    	//
    	// first disable the rows that won't show any data now
    	//
		int numPlayers = _playersList.size();
    	// Rows are redrawn only when the local list and the global player count agree. Row 1 is
    	// never hidden, and rows 2 to 5 are hidden first so that only occupied rows show.
    	if (numPlayers == IgolfGlobals.getCurrentNumPlayers()){
    		enablePlayerRow(2, false);
    		enablePlayerRow(3, false);
    		enablePlayerRow(4, false);
    		enablePlayerRow(5, false);

    		int numShown =IgolfGlobals.getCurrentNumPlayers();
    		for(int i=0;i<numShown;i++){
        		// first enable the row
        		enablePlayerRow(i+1,true);
        		refreshPlayerRow(i,_playersList.get(i) );
        	}
    	}
        Toast.makeText(AddPlayersActivityNew.this,  "Tap on the players button (upper right) to add more players" , Toast.LENGTH_SHORT).show();
        
    }
	
	
	
	
	private void createPlayer(){
		boolean allowCreate = true;
    	ArrayList<PlayerRecord> playersList = IgolfGlobals.getDatabase().players.getPlayerList(); 
    	// Same limit as adding from contacts: creation is refused once the database holds 5
    	// players.
    	allowCreate = (playersList.size() < 5);
		if(allowCreate){
    		// create new player code here 
		    _newPlayerDlg = new PlayerEditDialog();
		    _newPlayerDlg.editPlayer("","",0,0,0,false,AddPlayersActivityNew.this,onPlayerCreated);
		} else {

			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			String title = getText(R.string.free_limited_title).toString();
			dlg.setTitle(title);
			dlg.setMessage(R.string.free_limited_players_msg);
			dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dlg.show();
		}
	}
	
	
	
	
	/*
	 * Main method to populate a player name/handicap row on screen.
	 * Using convention here to have widget naming model tags using 
	 * values like 
	 * 		player1_name
	 * 		player2_track_putts
	 */
	private void refreshPlayerRow(int player_num, PlayerRecord player){
		final View addPlayersLayout = findViewById(R.id.add_players_layout);
		
		int i = player_num+1;
		String playerStr = new StringBuilder("player").append(i).toString();
		
		final String name_txt=			new StringBuilder(playerStr).append("_name").toString();
		final String hdcp_txt=			new StringBuilder(playerStr).append("_hdcp").toString();
		final String track_putts_txt=	new StringBuilder(playerStr).append("_track_putts").toString();
		final String tees_txt =			new StringBuilder(playerStr).append("_tees").toString();

		TextView nameTV =	(TextView)addPlayersLayout.findViewWithTag(name_txt);
		TextView hdcpTV = 	(TextView)addPlayersLayout.findViewWithTag(hdcp_txt);

		CheckBox trackPuttsCB = (CheckBox)addPlayersLayout.findViewWithTag(track_putts_txt);	
		// Only player id 1 may change putt tracking. The box for every other player is disabled.
		if(player.getPlayerId() != 1l){
			// if this is not us, putt tracking can't be changed
    		trackPuttsCB.setEnabled(false);
    	}
		Spinner teesSP = (Spinner)addPlayersLayout.findViewWithTag(tees_txt);	
	
		try {
			if(player != null){
				final PlayerScores playerScores = _playerScores[player_num];

				if(nameTV != null){
					nameTV.setText(player.getScorecardName());
				}
				if(hdcpTV != null){
					String hdcpTxt=null;
					int calcHandicapType = player.getHandicapType();
					int teeIndex = playerScores.getTees();
					Integer hdcp=new Integer(calcRoundHandicap(player, teeIndex));

					// A zero handicap leaves the text empty. A negative handicap shows as a plus
					// value, for example -3 is shown as "+3".
					if(!hdcp.equals(0)){
						// non-zero handicap (0 means scratch)
						if (hdcp.compareTo(0) < 0){
							// negative handicap
							hdcp = -hdcp;
							hdcpTxt = new StringBuilder("+").append(hdcp).toString();
						} else {
							// normal handicap (non-negative)
							hdcpTxt=hdcp.toString();
						}
					}
					
					hdcpTV.setText(hdcpTxt);
				}
				//
				if(trackPuttsCB != null){
					boolean trackPutts = playerScores.getTrackPutts();
					trackPuttsCB.setChecked(trackPutts);
					trackPuttsCB.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
	        			playerScores.setTrackPutts(!playerScores.getTrackPutts());
	        		}
	        	});
				}
				//
				//
				if(teesSP != null){
		            CourseRecord currentCourse =  IgolfGlobals.getCurrentCourse();
		            ArrayList<String> items = new ArrayList<String>();
		            // the tee index of each spinner position
		            final ArrayList<Integer> teeIndices = new ArrayList<Integer>();
		            for (int teeIndex=0; teeIndex<5; teeIndex++){
		            	// Tees with an empty name are left out of the spinner.
		            	if(currentCourse.getTeeName(teeIndex).length() > 0){
		            		items.add(new String(currentCourse.getTeeName(teeIndex)));
		            		teeIndices.add(teeIndex);
		            	}
		            }
		            teesSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
							// The spinner position is stored as the tee index that it lists.
							_playerScores[player_num].setTees(teeIndices.get(position).byteValue());
						}
						public void onNothingSelected(AdapterView<?> parentView) {
						}
					});
		            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, items);
		            teesSP.setAdapter(arrayAdapter);
		            teesSP.setSelection(teeIndices.indexOf((int)_playerScores[player_num].getTees()),true);
				}
			}
		} catch (Exception e){
			Log.e("com.intellgolf.AddPlayersActivity", "refreshPlayerRow exception "+e.getMessage());
		}
	}
	
	
	/*
	 * Main method to enable/disable / hide player records that are non-relevant (hidden)
	 */
    public void enablePlayerRow(int playerRow, boolean state){
    	// Row tags are "player<n>Row" with n from 1 to 5. A missing view is ignored.
    	StringBuilder tv = new StringBuilder("player");
    	tv.append(playerRow);
    	tv.append("Row");

    	View addPlayersView = findViewById(R.id.add_players_layout);
    	if(addPlayersView != null){
    		View view = addPlayersView.findViewWithTag(tv.toString());
    		if(view != null){
    			view.setVisibility(state ? View.VISIBLE : View.GONE);
    		}
    	}
    }
    public final Runnable onPlayerCreated = new Runnable(){
		public void run() {
			// A dialog result of 0 means the user confirmed. Anything else discards the entry.
			if(_newPlayerDlg.getResult() == PlayerEditDialog.SUCCESS){
				// create a record 
		    	PlayerRecord newPlayer = new PlayerRecord();
		        // Db id 0 marks a record that is not yet stored.
		        newPlayer.setDbId(0);
		    	newPlayer.setScorecardName(_newPlayerDlg.getScorecardName());
		        newPlayer.setPlayerName(_newPlayerDlg.getFullName());
	        	newPlayer.setPlayerEmail(_newPlayerDlg.getEmailAddress());
	        	newPlayer.setHandicapType(_newPlayerDlg.getHandicapType());
	        	
	        	// set the handicap value
	        	// find handicap value from string
		        String tmpHandicap = _newPlayerDlg.getHandicapValueString();

		        int hdcp = _newPlayerDlg.getHdcpValueFromString(tmpHandicap, newPlayer.getHandicapType(), _newPlayerDlg.getHandicapIndex());
		        newPlayer.setHandicapValue(hdcp);
		        newPlayer.setPlayerSex(_newPlayerDlg.getSex());
		            
		            // The player is stored in the database even when the round already has two
		            // players and the insert below is refused.
		            IgolfGlobals.getDatabase().players.saveRecord(newPlayer);

		            // now add the player to our local list
		        	insertPlayerInRound( newPlayer );
		            saveRound();
			}
		}
    };
    public final Runnable onPlayerEdited = new Runnable(){
		public void run() {
			if(_newPlayerDlg.getResult() == PlayerEditDialog.SUCCESS){
				//

				PlayerRecord player = _newPlayerDlg.getPlayerRecord();
				
				if(player != null){

					// first save on database
					//
					IgolfGlobals.getDatabase().players.saveRecord(player);
					
					
					// now save locally in our list
					int index = _playersList.indexOf(player);
					_playersList.set(index, player); // may not be nec, but good practice
				
					
					
					player.setScorecardName(_newPlayerDlg.getScorecardName());
			        player.setPlayerName(_newPlayerDlg.getFullName());
		        	player.setPlayerEmail(_newPlayerDlg.getEmailAddress());
		        	player.setHandicapType(_newPlayerDlg.getHandicapType());
		        	
		        	// set the handicap value
		        	// find handicap value from string
		            String tmpHandicap = _newPlayerDlg.getHandicapValueString();
		            int hdcp = _newPlayerDlg.getHdcpValueFromString(tmpHandicap, player.getHandicapType(), _newPlayerDlg.getHandicapIndex());
		            player.setHandicapValue(hdcp);
		            player.setPlayerSex(_newPlayerDlg.getSex());
		            
		            
		            IgolfGlobals.getDatabase().players.saveRecord(player);
		            // finally refresh the display
		            onRefresh();
		        	saveRound();

				}
			}
		}
    };
    
	
	//
	// Main method to get results from start intent which could have been launched to pick a phone contact
	//
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 is handled as a contact pick. Only the first address of the picked
		// contact is used.
		if(requestCode == ContactUtils.RESULT_SELECT_CONTACT
			&& resultCode == RESULT_OK){
			// now get contact
			ContactAddress contactAddress = ContactUtils.getContactAddresses( this, data.getData()).get(0);
			String emailAddress = contactAddress.getAddress();
			String fullName = ContactUtils.getDisplayName( this, emailAddress);

			String ownerEmailAddress =""; 
            // The device owner's email is looked up only while the database has no players.
            if(IgolfGlobals.getDatabase().players.getActualNumberOfPlayers()  == 0){
            	UserEmailFetcher emailFetch = new UserEmailFetcher();
        		ownerEmailAddress = emailFetch.getEmail(this);
        	} 

            // The first name is the text before the first space. A name without spaces is used
            // whole.
            String[] fnsplit = fullName.split(" ");
            String   firstName = fnsplit[0];
            
            // Let the user complete the new player's data
            _newPlayerDlg = new PlayerEditDialog();
            _newPlayerDlg.editPlayer(firstName, fullName, ownerEmailAddress,  0,0,0,false, this, onPlayerCreated);
		}
	}
    //
    // 
    //
    public void saveRound(){
	    //
	    // so before moving to next step, we save our player data to global record (or database)
	    //
    	RoundRecord roundRecord = IgolfGlobals.getCurrentRound();
    	int i;
    	
   	    for (i = 0; i < _playersList.size(); i++) {
    	   	// copy existiong data to player
    	   	// saving Handicap, Tee Marks and all Game data
    	   	PlayerScores ps = _playerScores[i];
    	   	// The round keeps a reference to this same object, so later edits to ps show in the
    	   	// round.
    	   	roundRecord.playerScores[i] = ps;
    	   	
    	   	// set playerId
    	   	ps.setPlayerId(_playersList.get(i).getPlayerId());
    	   	
    	   	//
    	   	// first save handicap
    	   	int oldHdcp = ps.getHandicap();
    	   	int newHdcp = calcRoundHandicap( _playersList.get(i), ps.getTees() );
    	   	
    	   	if(newHdcp != oldHdcp){
	    	   	if(playerIsInSideGame(i)){
	    	   		adjustGameHandicaps(i, oldHdcp, newHdcp);
	    	   	}
    	   	}
    	  	
    	   	// now set handicap value
    	   	ps.setHandicap((byte) newHdcp);

    	   	//
    	   	// now update the other global data to show it's now here
    	   	// (so it can be found further down in program)
    	   	PlayerRecord tmpPlayer = IgolfGlobals.getDatabase().players.getPlayerById( (int)_playersList.get(i).getPlayerId() );
    	   	IgolfGlobals.setCurrentPlayerRecord(i, tmpPlayer);
    	}
    	
    	
    	for(;i< 5; i++){
    		roundRecord.playerScores[i] = _playerScores[i];
    		IgolfGlobals.setCurrentPlayerRecord(i, null);
    	}
    	
    	//
    	// now update member and info global about the current number of players
    	//
    	IgolfGlobals.setCurrentNumPlayers(_playersList.size());
    }
    /**
     * Side games record players by slot index, not by player id, so this answers for whoever holds
     * that slot now.
     */
    private boolean playerIsInSideGame(int playerIndex){
    	RoundRecord roundRecord = IgolfGlobals.getCurrentRound();

    	if(roundRecord.gameCount != 0){
    		for(int i = 0; i < roundRecord.gameCount; i++){
    			// if player is in the game, return true
    			if(roundRecord.games[i].isPlaying(playerIndex)){
    				return true;
    			}
    		}
    		return false;
    	}
    	return false;
    }
    
    public class PlayerRecordComparableByScorecardName implements Comparator<PlayerRecord> {
	    
        /**
         * Any exception, such as a missing scorecard name, makes the two records compare equal
         * rather than stopping the sort.
         */
        public int compare(PlayerRecord leftE, PlayerRecord rightE) {
	
        	int compareValue = 0;
        	try{
	            String l = leftE.getScorecardName();
	            String r = rightE.getScorecardName();
	            compareValue = (l.compareToIgnoreCase(r));   
        	} catch (Exception e){
        		Log.d("PlayerRecordCompareableByScorecardName","exception in compare"+e.getMessage());
        	}
            return compareValue;
        }
    }	
    	
    /**
     * Returns the playing handicap for one tee. Type 0 uses the stored value as is. Type 2 is the
     * stored value minus par, for example 90 - 72 = 18. Types 1 and 3 scale the stored value by
     * slope / 113 and round to whole strokes. Any other type, or a zero slope, gives 0.
     */
    public int calcRoundHandicap(PlayerRecord pRec, int selectedTee){
    	int playerHandicapType;
    	int playerHandicapValue;

		playerHandicapType = pRec.getHandicapType();
		playerHandicapValue = pRec.getHandicapValue();

		int par = IgolfGlobals.getCurrentCoursePar(selectedTee);
		int calculatedHandicap = 0;
    	
        switch(playerHandicapType){
    	case 0:
    		// handicap value is used as it is
    		calculatedHandicap = playerHandicapValue;
    		break;
    	case 2:
    		// handicap value relative to par
    		if(par == 0){ par = 72;};
    		calculatedHandicap = playerHandicapValue - par;
    		break;
    	case 1:
    	case 3:
    		// use the tee information to create a NET-HDPC from the Index
    		calculatedHandicap = 0; 
    		CourseRecord currentCourse = IgolfGlobals.getCurrentCourse();
    		int sex = pRec.getPlayerSex();
    		// calculate slope
    		int slope = currentCourse.teeRecords[selectedTee].getSlope(sex);
    		// Without a slope no conversion is possible, so the handicap stays 0 and the warning
    		// flag is raised for later display.
    		if(slope == 0){
    			_showSlopeWarning = true;
    		} else {
	    		// slope / 113 * index
	    		calculatedHandicap = (slope * playerHandicapValue) / 113;
	    		// now add Course Rating - par
	    		if(playerHandicapType == 3){
		    		int rating = currentCourse.teeRecords[selectedTee].getRating(sex);
		    		if(rating > 0 &&  par > 0){
		    			// Rating is in tenths too, so par is scaled by 10 to match. Example:
		    			// rating 715 and par 72 add 715 - 720 = -5, turning 143 into 138.
		    			calculatedHandicap = calculatedHandicap +(rating-(par * 10));
		    		}
	    		}
				// values are in tenths; round to the nearest whole stroke
				if(calculatedHandicap < 0){
					calculatedHandicap = calculatedHandicap - 5;
				} else {
					calculatedHandicap = calculatedHandicap + 5;
				}
	    		calculatedHandicap = calculatedHandicap / 10;
    		}
    		break;
    	}
    	return calculatedHandicap;
    }

    /*
     * Called when a player's round handicap changed; carries the change over
     * into the handicaps of the side games the player is playing in.
     */
    private void adjustGameHandicaps(int playerIndex, int oldHdcp, int newHdcp){
    	int i;
    	
    	RoundRecord roundRecord = IgolfGlobals.getCurrentRound();
    	int gameCount = roundRecord.gameCount;
    	
    	for(i=0;i < gameCount; i++){
    		GameRecord gameRecord = roundRecord.games[i];
    		//
    		// Reference implementation of the Adjustment Logic
    		//
    		if(gameRecord.isPlaying(playerIndex) && gameRecord.testMaskBits(1)){
    			// parse flag bits to make decisions
    			if(gameRecord.testMaskBits(16)){
    				// adjust by the difference
    				byte hdcpValue = (byte) (gameRecord.handicap[playerIndex] + (newHdcp - oldHdcp));
    				gameRecord.handicap[playerIndex] = hdcpValue;
	    			
	    			// The adjusted value may not stay negative. Every playing slot, this one
	    			// included, is raised by the same amount, so this one ends at 0 and the gaps
	    			// between players are kept. Example: game handicaps 3 and 5 with a drop of 5
	    			// give -2 and 5, which become 0 and 7.
	    			if(hdcpValue < 0){
	    				// need to replicate
	    				int shift = -hdcpValue;
	    				// go through all players
	    				for(int j = 0; j < 5; j++){
	    					if(gameRecord.isPlaying(j)){
	    						// shift every playing player's handicap so none stays negative
	    						gameRecord.handicap[j] += shift;
	    					} 
	    				}
	    			}
    			} else if(gameRecord.testMaskBits(32)){
					// now adjust
					gameRecord.handicap[playerIndex] += (newHdcp - oldHdcp);
    			}else{
    				gameRecord.handicap[playerIndex] = (byte)newHdcp;	
    			}
    		}
    	}
    }
}
