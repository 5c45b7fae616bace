/*
 * Android list screen where the user picks up to five players for the round held in IgolfGlobals,
 * sets each player's tees, and sees each player's handicap for the round. onCreate copies the
 * round's PlayerScores slots into _playerScores and builds _playersList from the active slots, so
 * list position i always matches slot i. Menus, taps and the contact picker open player dialogs,
 * whose Runnable callbacks add, edit or remove players and then refresh the adapter. saveRound
 * writes the slots back to the round, recomputing handicaps with calcRoundHandicap and shifting
 * side-game handicaps to match. The Next button saves and then moves on to the hole screen or the
 * side-games screen.
 */
package com.tellania.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ListView;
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

public class AddPlayersActivity extends ListActivity {



	private static final String LOGID = "com.intellgolf.AddPlayersActivity";

	private AddPlayersAdapter _adapter;
	private ArrayList<PlayerRecord> _playersList = null;
	private RoundRecord _roundRecord;
	/**
	 * Five slots kept parallel to _playersList: slot i holds the scores, tees and handicap of list
	 * entry i; slots past the list size hold empty scores.
	 */
	private PlayerScores _playerScores[] = new PlayerScores[5];
	private int _currentSelectedIndex = 0;
	/**
	 * True when the "goToHole" extra is set. The Next button then reads "Done" and only saves and
	 * closes, and the Back button is hidden.
	 */
	boolean _goBackToHoleActivity = false;
	/**
	 * 1 means players added from now on track putts. onCreate replaces the intent value with the
	 * second slot's flag when that slot is active.
	 */
	int _trackPuttsOption = 0;
    private static final int MENU_ITEM_CREATE_PLAYER = Menu.FIRST;
    private static final int MENU_ITEM_ADD_PLAYER = Menu.FIRST + 1;
    private static final int MENU_ITEM_ADD_PLAYER_FROM_CONTACTS = Menu.FIRST + 2;
    /**
     * The view and delete ids are shared by the options menu and the context menu. Both menus
     * route them to onView and onDelete.
     */
    private static final int MENU_ITEM_VIEW = Menu.FIRST + 3;
    private static final int MENU_ITEM_DELETE = Menu.FIRST + 4;


    /**
     * Kept in a field so the callback Runnables can read the dialog's result after it closes.
     */
    PlayerEditDialog _newPlayerDlg;
    SelectPlayerDialog _existingPlayerDlg;
    int _numPlayers;
    /**
     * Set by calcRoundHandicap when the chosen tee has a slope of zero.
     */
    boolean _showSlopeWarning;
    
	public void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );

		Intent intent = getIntent();
		_goBackToHoleActivity = intent.getBooleanExtra("goToHole",false);
		_currentHole = intent.getIntExtra("currentHole",1);
		_trackPuttsOption = intent.getIntExtra("trackPuttsOption",0);
	
		// CustomTitle
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_players_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.add_players_title);
        TextView tv = (TextView)findViewById(R.id.add_players_ad_line);
        if(tv != null)
        	tv.setText("");
		
		_playersList = new ArrayList<PlayerRecord>();
 
		_roundRecord = IgolfGlobals.getCurrentRound();
		PlayerScores ps;
		if(_roundRecord != null) {
			// Slot 0 is filled with player id 1 when it is empty, so a round always starts with at
			// least that player.
			ps = _roundRecord.playerScores[0];
			PlayerRecord player = IgolfGlobals.getDatabase().players.getPlayerById(1); // Go to first player
			if(ps.getPlayerId() == 0) { // If empty, set to first player
				int defaultTeeIndex = IgolfGlobals.getCurrentDefaultTeeIndex();
				if(defaultTeeIndex < 0)
					defaultTeeIndex = 0; // Last resort
				ps.setPlayerId(1); 
				ps.setTees((byte)defaultTeeIndex);
				// The byte cast keeps only the low eight bits, so a handicap outside -128..127
				// would wrap.
				ps.setHandicap((byte)calcRoundHandicap(player, defaultTeeIndex));
				ps.setTrackPutts(true); // Default to true
				IgolfGlobals.setCurrentPlayerRecord(0, player);
			}
		}
		_numPlayers = 0;
		// Copies references, not copies: while no deletion has happened, _playerScores[i] and the
		// round's slot i are the same object.
		for(int i=0; _roundRecord != null && i<5; i++) {
			ps = _roundRecord.playerScores[i];
			_playerScores[i] = ps;

			boolean playerIsActive = false;
			int playerId = (int) ps.getPlayerId();
			if(playerId != 0)
				playerIsActive = true;
			if(playerIsActive) {
				// Slot 1 is the second player. Its putt flag becomes the default for players added
				// later.
				if(i==1) {
					_trackPuttsOption = ps.getTrackPutts() ? 1 : 0;
				}
				_numPlayers++;
				// Only active slots are listed. This depends on active slots being packed from
				// slot 0, which insertPlayerInRound and the delete shift both keep.
				PlayerRecord tmpPlayer = IgolfGlobals.getDatabase().players.getPlayerById(playerId);
				_playersList.add(tmpPlayer);
			}
		}
		
        Button nextButton = (Button) findViewById(R.id.add_players_next);
        if(_goBackToHoleActivity) {
        	nextButton.setText("Done");
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    		    // Saving first makes the round and the global player records current before the
    		    // next screen reads them.
    		    saveRound();
    		    
    		    boolean sideGamesActivationRequired = false;
    		    boolean isNewRound = true;
            	// Example: three players on a fresh setup gives side games required and newRound
            	// true, so SideGamesActivity opens. With one player, or any count when returning
            	// to the hole, no side-games screen opens.
            	switch(_playersList.size()) {
            	case 0:
            		break;
            	case 1:
            		if(_goBackToHoleActivity)
            			isNewRound = false;
            		break;
            	case 2:
            	case 3:
            	case 4:
            	case 5:
            		if(_goBackToHoleActivity)
            			isNewRound = false;
            		else
            			sideGamesActivationRequired = true;
            		break;
            	}
      
            	
            	if(!sideGamesActivationRequired) {
            		// When returning to the hole screen, nothing new is started; finishing this
            		// activity reveals the screen below.
            		if(!_goBackToHoleActivity) {
            			Intent i = new Intent(AddPlayersActivity.this, HoleActivityNew.class);
            	    	i.putExtra("newRound",isNewRound);
                    	i.putExtra("currentHole", _currentHole);
            	    	startActivity(i);
            		}
            	}
            	else {
            		
            		Intent i = new Intent(AddPlayersActivity.this, SideGamesActivity.class);
            		
            		i.putExtra("newRound",isNewRound);
                	i.putExtra("currentHole", _currentHole);
                	startActivity(i);
            	}
            	// Every path ends here, so the caller always sees RESULT_OK.
            	setResult(RESULT_OK);
            	finish();
            }
        });
        Button backButton = (Button) findViewById(R.id.add_players_back);
        if(_goBackToHoleActivity) {
        	backButton.setVisibility(View.GONE);
        }
        else {
        	backButton.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		// Do nothing
             	}
        	});
        }
        
        // The adapter starts empty; onRefresh at the end of onCreate fills it from _playersList.
        _adapter = new AddPlayersAdapter(this, R.layout.add_players_row, _playersList);
        setListAdapter(_adapter);

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        registerForContextMenu(lv);
        
        final ListView list = getListView();

        if (list != null) {
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick ( AdapterView <?>         av,
                                                 View                    view,
                                                 int                     pos,
                                                 long                    id )
                {
                    _currentSelectedIndex = pos;
                    // Returning false leaves the long press unconsumed, so the list still opens
                    // the context menu registered above.
                    return false;
                }
            } );
        }


        onRefresh();

	}

	
	@Override
	public void onResume () {
		super.onResume();
		
	}

	public void onPause () {
		super.onPause();
	}
	
	public void onDestroy () {
		super.onDestroy();
	}

	
	@Override
	public void onUserInteraction() {
		// Intentionally empty
	}
	

	
	protected void onListItemClick ( ListView l, View v, int position, long id )
    {
        super.onListItemClick ( l, v, position, id );
        // A tap opens the edit dialog for the tapped player.
        PlayerRecord selected = (PlayerRecord)( ( l.getItemAtPosition ( position ) ) );
        onView(selected);


    }

	@Override
    public void onCreateContextMenu ( ContextMenu menu, View v, ContextMenu.ContextMenuInfo mi )
    {
        super.onCreateContextMenu ( menu, v, mi );

        menu.setHeaderTitle ( R.string.menu_context_title_players );
        menu.add ( 0, MENU_ITEM_VIEW, 0, R.string.menu_item_view );
        menu.add ( 0, MENU_ITEM_DELETE, 0, R.string.menu_item_delete );
     }

	@Override
    public boolean onCreateOptionsMenu ( Menu menu )
    {
        super.onCreateOptionsMenu ( menu );

        menu.add ( 0, MENU_ITEM_ADD_PLAYER, 0, R.string.menu_item_add_player );
        menu.add ( 0, MENU_ITEM_ADD_PLAYER_FROM_CONTACTS, 0, R.string.menu_item_add_player_from_contacts );
        menu.add ( 0, MENU_ITEM_CREATE_PLAYER, 0, R.string.menu_item_create_player );
        menu.add ( 0, MENU_ITEM_VIEW, 0, R.string.menu_item_view );
        menu.add ( 0, MENU_ITEM_DELETE, 0, R.string.menu_item_delete );
     
        return true;
    }

	public final Runnable onExistingPlayerSelected = new Runnable() {
		public void run() {
			// A null selection is ignored and the round is left unchanged.
			PlayerRecord player = _existingPlayerDlg.getSelectedPlayer();
			if(player != null) {
				insertPlayerInRound(player);
			}
		}
	};

	
	public final Runnable onPlayerCreated = new Runnable() {
		public void run() {
			if(_newPlayerDlg.getResult() == PlayerEditDialog.SUCCESS) {
				PlayerRecord tmpPlayer = new PlayerRecord();
				// The new record starts with database id 0 before saveRecord stores it.
				tmpPlayer.setDbId(0);
				tmpPlayer.setScorecardName(_newPlayerDlg.getScorecardName());
				tmpPlayer.setPlayerName(_newPlayerDlg.getFullName());
				tmpPlayer.setHandicapType(_newPlayerDlg.getHandicapType());
				tmpPlayer.setPlayerEmail(_newPlayerDlg.getEmailAddress());
				String tmpHandicapValueString = _newPlayerDlg.getHandicapValueString();
				// The handicap text is parsed using the chosen handicap type and the dialog's
				// handicap index.
				tmpPlayer.setHandicapValue(_newPlayerDlg.getHdcpValueFromString(tmpHandicapValueString,
						                   tmpPlayer.getHandicapType(),
						                   _newPlayerDlg.getHandicapIndex()));
				tmpPlayer.setPlayerSex(_newPlayerDlg.getSex());
				IgolfGlobals.getDatabase().players.saveRecord(tmpPlayer);
				insertPlayerInRound(tmpPlayer);
				// Saving here puts the new player's slot into the round and the global records
				// right away.
				saveRound();
			}
		}
	};
	
	public final Runnable onPlayerEdited = new Runnable() {
		public void run() {
			if(_newPlayerDlg.getResult() == PlayerEditDialog.SUCCESS) {
				PlayerRecord tmpPlayer = _newPlayerDlg.getPlayerRecord();
				if(tmpPlayer != null) {
					IgolfGlobals.getDatabase().players.saveRecord(tmpPlayer);
					
					// The edited record is found by indexOf, which uses PlayerRecord.equals, and
					// is put back at the same list position so its slot still matches.
					int indexOfPlayer = _playersList.indexOf(tmpPlayer);
					
					_playersList.set(indexOfPlayer, tmpPlayer);
					tmpPlayer.setScorecardName(_newPlayerDlg.getScorecardName());
					tmpPlayer.setPlayerName(_newPlayerDlg.getFullName());
					tmpPlayer.setPlayerEmail(_newPlayerDlg.getEmailAddress());
					tmpPlayer.setHandicapType(_newPlayerDlg.getHandicapType());
					String tmpHandicapValueString;
					tmpHandicapValueString = _newPlayerDlg.getHandicapValueString();
					tmpPlayer.setHandicapValue(_newPlayerDlg.getHdcpValueFromString(tmpHandicapValueString,
									tmpPlayer.getHandicapType(),
									_newPlayerDlg.getHandicapIndex()));
					tmpPlayer.setPlayerSex(_newPlayerDlg.getSex());
					IgolfGlobals.getDatabase().players.saveRecord(tmpPlayer);
					// Refresh redraws the handicap column, and saveRound recomputes the stored
					// round handicap from the new handicap values.
					onRefresh();
					saveRound();
				}
			}
		}
	};

	public final Runnable onViewPlayerSelected = new Runnable() {
		public void run() {
			PlayerRecord player = _existingPlayerDlg.getSelectedPlayer();
			if(player != null) {
				_newPlayerDlg = new PlayerEditDialog();
				// The chosen player is opened in the edit dialog, and saving it runs
				// onPlayerEdited.
				_newPlayerDlg.editPlayer(player, AddPlayersActivity.this, onPlayerEdited);
		 	}
		}
	};

	public final Runnable onDeletePlayerSelected = new Runnable() {
		public void run() {
			PlayerRecord player = _existingPlayerDlg.getSelectedPlayer();
			if(player != null) {
				confirmPlayerDelete(player);
		 	}
		}
	};

	
	public void addExistingPlayerToRound() {
		_existingPlayerDlg = new SelectPlayerDialog();
		_existingPlayerDlg.selectPlayer(_playersList, false, this, onExistingPlayerSelected);    	
	}

	/**
	 * Appends the player at the next free slot, whose index is the current list size, so slots
	 * stay packed. Example: with two players the new one goes into slot 2. A sixth player is
	 * refused with a toast.
	 */
	void insertPlayerInRound(PlayerRecord player) {
       	
		if(_playersList.size() < 5) {
			int newPlayerIdx = _playersList.size();
	    	RoundRecord roundRecord = IgolfGlobals.getCurrentRound();
			// This writes into the round's slot object directly, not through _playerScores.
			PlayerScores ps = roundRecord.playerScores[newPlayerIdx];
			
			int defaultTeeIndex = IgolfGlobals.getCurrentDefaultTeeIndex();
			if(defaultTeeIndex < 0)
				defaultTeeIndex = 0;

			ps.setPlayerId(player.getPlayerId());
			ps.setTees((byte)defaultTeeIndex);
			ps.setHandicap((byte)calcRoundHandicap(player,defaultTeeIndex));
			ps.setTrackPutts(_trackPuttsOption == 1);
			IgolfGlobals.setCurrentPlayerRecord(newPlayerIdx, player);
			if(_playersList == null)
				_playersList = new ArrayList<PlayerRecord>();
			_playersList.add(player);
			onRefresh();
		}
		else {
			Toast.makeText(AddPlayersActivity.this, L10n.getString(L10n.maxPlayersReached), Toast.LENGTH_SHORT).show();
		}

	}
	
	public boolean onOptionsItemSelected (MenuItem item) {
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
	    case MENU_ITEM_CREATE_PLAYER: {
	    	_newPlayerDlg = new PlayerEditDialog();
	    	_newPlayerDlg.editPlayer("","",0,0,0,false,this,onPlayerCreated);
	    	return true;
	    }
	    case MENU_ITEM_ADD_PLAYER:
	    {
	    	addExistingPlayerToRound();
	    	return true;
	    }
	    case MENU_ITEM_ADD_PLAYER_FROM_CONTACTS:
	    {
	    	// The picked contact comes back through onActivityResult with
	    	// ContactUtils.RESULT_SELECT_CONTACT.
	    	ContactUtils.selectContact(AddPlayersActivity.this);
	    	return true;
	    }
	    case MENU_ITEM_VIEW: {
	    	// Passing null makes onView choose which player to show.
	    	onView(null);
	        return true;
	   }
	    case MENU_ITEM_DELETE: {
	    	onDelete(null);
	    	return true;
	    }
			
		}
		return false;
	}

	public boolean onContextItemSelected (MenuItem item) {
		super.onContextItemSelected(item);

        boolean handled = false;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The player comes from the long-pressed list position that the context menu info carries.
        PlayerRecord player = (PlayerRecord)(getListView().getItemAtPosition(info.position) );
		
	    switch (item.getItemId()) {

	    case MENU_ITEM_VIEW: {

	            handled = true;
	            onView(player);
	            break;
	        }
	    case MENU_ITEM_DELETE: {
	        handled = true;
	        onDelete(player);
	        break;
	    }
	    }
	    return handled;
	}
	
	private void onView(PlayerRecord player) {
		

		// Without a given player: a single player opens straight in the editor; otherwise the user
		// chooses from a list first.
		if(player == null) {
			if ( _playersList.size() == 1 ) {
	        	_newPlayerDlg = new PlayerEditDialog();
				_newPlayerDlg.editPlayer(_playersList.get(0), this, onPlayerEdited);
			}
			else {
				_existingPlayerDlg = new SelectPlayerDialog();
				_existingPlayerDlg.selectPlayer(_playersList, true, this, onViewPlayerSelected);
			}
		}
		else {
        	_newPlayerDlg = new PlayerEditDialog();
			_newPlayerDlg.editPlayer(player, this, onPlayerEdited);
		}
	}
	

	private void onDelete(PlayerRecord player) {
		if(player == null) {
			// A single player is treated as nothing to delete.
			if ( _playersList.size() == 1 ) {
				Toast.makeText(AddPlayersActivity.this, "No players to delete", Toast.LENGTH_SHORT).show();
			}
			else {
				_existingPlayerDlg = new SelectPlayerDialog();
				_existingPlayerDlg.selectPlayer(_playersList, true, this, onDeletePlayerSelected);
			}
		}
		else {
			try {
				confirmPlayerDelete(player);
			} catch (Exception e) {
				Log.e(LOGID, "deleteItem: " + e.getMessage());
			}
		}
	}

	/**
	 * Shows one of three dialogs: refusal when a side game is affected, refusal for player id 1,
	 * or a confirmation that removes the player.
	 */
	private void confirmPlayerDelete(final PlayerRecord player) {

		boolean playerIsInSideGame = false;
		final int currentPlayerIdx = _playersList.indexOf(player);
		
		// Deleting shifts every later player down one index, and side games refer to players by
		// index. So this checks this player and every one after it. Example: deleting index 1 of
		// four checks indices 1, 2 and 3.
		for(int i=currentPlayerIdx; i<_playersList.size(); i++) {
			if(playerIsInSideGame(i))
				playerIsInSideGame = true;
		}
		
		AlertDialog.Builder dlg;

		if(playerIsInSideGame) {
			dlg = new AlertDialog.Builder(this);
			String title = getText(R.string.delete_unsupported_title).toString();
			dlg.setTitle(title);
			dlg.setMessage(L10n.getString(L10n.cantRemovePlayer));
			dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}
		else {
			if(player.getPlayerId() == 1) {
				dlg = new AlertDialog.Builder(this);
				String title = getText(R.string.delete_unsupported_title).toString();
				dlg.setTitle(title);
				dlg.setMessage(R.string.delete_unsupported_message);
				dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			}
			else {
				dlg = new AlertDialog.Builder(this);
				String title = getText(R.string.delete_menu).toString();
				dlg.setTitle(title);
				dlg.setMessage(R.string.delete_player_confirm);
				dlg.setCancelable(true);
				dlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final int lastPlayerIdx = _playersList.size()-1;
						for(int i=0; i< _playersList.size(); i++) {
							// The condition reduces to i >= currentPlayerIdx and i <
							// lastPlayerIdx. Example: four players, deleting index 1, copies slot
							// 2 into 1 and slot 3 into 2, then resets slot 3.
							if(i >= currentPlayerIdx && (i+1)<(lastPlayerIdx+1)) {
								_playerScores[i] = _playerScores[i+1];
							}
						}
						_playerScores[lastPlayerIdx] = new PlayerScores();
						// The round itself changes only when saveRound runs, for example from the
						// Next button.
						_playersList.remove(player);

						onRefresh();
					}

				});	 
				dlg.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			}
			
		}
		dlg.show();
		
	}
	
	private void onRefresh() {
    	_adapter.setData(_playersList);
	}
	


	/**
	 * Draws one row per player, with the scorecard name, the round handicap and a tee spinner that
	 * writes the chosen tee into _playerScores.
	 */
	private class AddPlayersAdapter extends ArrayAdapter<PlayerRecord> {

	        /**
	         * Rows are read from this list, not from the ArrayAdapter's own copy, which is filled
	         * only to set the item count.
	         */
	        private ArrayList<PlayerRecord> _items;
	        private LayoutInflater _inflater = (LayoutInflater)AddPlayersActivity.this.getSystemService(
	               Context.LAYOUT_INFLATER_SERVICE);

	        public AddPlayersAdapter(Context context, int textViewResourceId, ArrayList<PlayerRecord> items) {
	                super(context, textViewResourceId);
	                this._items = items;
	        }
	        
	        /**
	         * Clears and re-adds every item, so the count matches the list after adds and deletes.
	         */
	        public void setData ( ArrayList<PlayerRecord> items ) {
	        	try {
	        		_items = items;
	        		this.clear();
	        		for ( int i=0; i < _items.size(); i++ ) {
	        			add ( _items.get(i) );
	        		}
	        		this.notifyDataSetChanged();
	        	}
	        	catch(Exception e) {
	        		Log.e(LOGID, "AddPlayersAdapter::setData exception " + e.getMessage());
	        	}
	        }

	        @Override
	        public View getView(final int position, View v, ViewGroup parent) {
	                View row;
					// A recycled row view is reused; otherwise a new row is inflated.
					if ( v != null )
					    row = v;
					else
					    row = _inflater.inflate(R.layout.add_players_row, null);
					try {
							final PlayerRecord item = _items.get(position);
							
							if ( item != null ) {
							
								TextView name = (TextView) row.findViewById(R.id.player_name);
								if(name != null) {
									name.setText(item.getScorecardName());
								}
								TextView handicap = (TextView) row.findViewById(R.id.player_hdcp);
								if(handicap != null) {
									String handicapText = null;
						        	// The handicap is recomputed from the slot's current tees
						        	// rather than read from the stored value, which saveRound
						        	// updates later.
						        	PlayerScores ps = _playerScores[position];
						        	Integer roundHdcp = calcRoundHandicap(item,ps.getTees());
									

						        	// Zero shows as blank. A negative value shows with a plus sign
						        	// and positive values show plainly. Example: -3 shows as "+3"
						        	// and 12 as "12".
						        	if(!roundHdcp.equals(0)) {
						        		if(roundHdcp.compareTo(0) < 0) {
						        			Integer negativeHdcp = -roundHdcp;
						        			handicapText = "+" + negativeHdcp;
						        		}
						        		else {
						        			handicapText = roundHdcp.toString();	
						        		}
						        	}
									handicap.setText(handicapText);
								}
								CourseRecord courseRecord = IgolfGlobals.getCurrentCourse();
					        	ArrayList<String> tees = new ArrayList<String>();
					        	Spinner teesSpinner = (Spinner) row.findViewById(R.id.player_tees);
					        	// Only tees with non-empty names are listed, each with its tee index.
					        	final ArrayList<Integer> teeIndices = new ArrayList<Integer>();
					        	for(int i=0; i< 5; i++) {
					        		if(courseRecord.getTeeName(i).length() > 0) {
					        			tees.add(new String(courseRecord.getTeeName(i)));
					        			// teeIndices maps spinner position to tee index. Example:
					        			// if only tees 0 and 2 are named, positions 0 and 1 map to
					        			// tees 0 and 2.
					        			teeIndices.add(i);
					        		}
					        	}
					        	// The listener is set before the adapter and selection, so the
					        	// initial selection also writes its tee back to the slot.
					        	teesSpinner.setOnItemSelectedListener(
					        			new AdapterView.OnItemSelectedListener() {
					        				public void onItemSelected(AdapterView<?> parentView,
					        						View selectedItemView, int teeSelection, long id) {
					                    		_playerScores[position].setTees(teeIndices.get(teeSelection).byteValue());
                    			
					        				}


                    
					                    	public void onNothingSelected(AdapterView<?> parentView) {
					                    		// Do nothing
					                    	}
					                    }
					        );
									ArrayAdapter<?> arrayAdapter = new ArrayAdapter(AddPlayersActivity.this,
							    			android.R.layout.simple_dropdown_item_1line, tees);
									teesSpinner.setAdapter(arrayAdapter);
									// indexOf turns the stored tee index back into a spinner
									// position; a stored tee with no name gives -1.
									teesSpinner.setSelection(teeIndices.indexOf((int)_playerScores[position].getTees()),true);
							}
					}
					catch ( Exception e ) {
						Log.e(LOGID, "AddPlayersAdapter:getView exception " + e.getMessage());
					}

	                return row;
	        }
	 
	}
	
	
	@Override
    public void onActivityResult ( int     requestCode,
                                   int     resultCode,
                                   Intent  data )
    {
        super.onActivityResult ( requestCode, resultCode, data );
        
    	if(requestCode == ContactUtils.RESULT_SELECT_CONTACT) {
            if ( resultCode == RESULT_OK ) {
            	Uri contactUri = data.getData();
            	ArrayList<ContactAddress> cAddr = ContactUtils.getContactAddresses(this, contactUri);
            	// Only the first address of the picked contact is used to look up its display
            	// name.
            	String playerName = ContactUtils.getDisplayName(this, cAddr.get(0).getAddress());
            	
				// The first word of the display name becomes the scorecard name and the whole name
				// becomes the full name. Example: "First Last" gives scorecard name "First".
				String[] splitPlayerName = playerName.split(" ");
            	_newPlayerDlg = new PlayerEditDialog();
            	_newPlayerDlg.editPlayer(splitPlayerName[0],playerName,0,0,0,false,this,onPlayerCreated);
     		}

    	}
    }
	
	/**
	 * Copies slot i of _playerScores into the round for each listed player, fixes its player id,
	 * and recomputes its handicap from its tees. The slots after the list are copied too and their
	 * global player records cleared.
	 */
	public void saveRound() {
		RoundRecord rr = IgolfGlobals.getCurrentRound();
		int i=0;
		for(i=0; i<_playersList.size(); i++) {
			PlayerScores ps = _playerScores[i];
			rr.playerScores[i] = ps;
			ps.setPlayerId(_playersList.get(i).getPlayerId());
			int previousHdcpValue = ps.getHandicap();
			int adjustedHdcpValue = calcRoundHandicap(_playersList.get(i),ps.getTees());
			// Side-game handicaps are shifted by the change, so they follow the new round
			// handicap.
			if(adjustedHdcpValue != previousHdcpValue) {
				if(playerIsInSideGame(i)) {
					// We have to adjust the side game player handicaps before
					// we adjust the player handicap in the current round..
					adjustGameHandicaps(i, previousHdcpValue, adjustedHdcpValue);
				}
			}	
			
			ps.setHandicap((byte)adjustedHdcpValue);
			// The global record is reloaded from the database by id, so later screens see saved
			// edits.
			PlayerRecord rec = IgolfGlobals.getDatabase().players.getPlayerById((int)(_playersList.get(i).getPlayerId()));
			IgolfGlobals.setCurrentPlayerRecord(i, rec);
		}
		for(; i<5; i++) {
			rr.playerScores[i] = _playerScores[i];
			IgolfGlobals.setCurrentPlayerRecord(i, null);
		}
		// The global player count always equals the list size after this.
		IgolfGlobals.setCurrentNumPlayers(_playersList.size());
	}
	
	private boolean playerIsInSideGame(int playerIndex) {
		boolean rc = false;
		RoundRecord rr = IgolfGlobals.getCurrentRound();
		GameRecord gr;
		if(rr.gameCount == 0)
			return false;
		
		// The index is checked against each game's players; the first match ends the search.
		for ( int r=0; r<rr.gameCount; r++ ) {
			gr = rr.games[r];
			if(gr.isPlaying(playerIndex)) {
				rc = true;
				break;
			}
		}
		return rc;
	}
	
	/**
	 * Read from the "currentHole" extra and passed on to the next screen.
	 */
	private int _currentHole;
	private String _currentHoleString;
	
	/**
	 * Returns the handicap for this round as a whole number from the player's handicap type and
	 * value and the tee at teeIndex. Type 0 returns the value unchanged, types 1 and 3 scale it by
	 * the tee's slope, and type 2 subtracts the par. Any other type gives 0.
	 */
	public int calcRoundHandicap(PlayerRecord player, int teeIndex) {
		int playerHandicapType = player.getHandicapType();
		int playerHandicapValue = player.getHandicapValue();
		int courseSlope = 0;

		int coursePar = IgolfGlobals.getCurrentCoursePar(teeIndex);
		int roundHandicapValue = 0;
		int playerSex;
		switch(playerHandicapType) {
		case 0:
			roundHandicapValue = playerHandicapValue;
			break;
		case 1:
		case 3:
			CourseRecord course = IgolfGlobals.getCurrentCourse();
			playerSex = player.getPlayerSex();

			courseSlope = course.teeRecords[teeIndex].getSlope(playerSex);
			if(courseSlope == 0) {
				_showSlopeWarning = true;
				roundHandicapValue = 0;
			}
			else {
				// The value here is at ten times the scale of the result. Example: value 154,
				// slope 125: 19250 / 113 = 170, plus 5 is 175, divided by 10 gives 17.
				roundHandicapValue = (playerHandicapValue * courseSlope) / 113; // Prevents loss of precision
				if(playerHandicapType == 3) {
					int tmpRating = course.teeRecords[teeIndex].getRating(playerSex);
					if((tmpRating > 0) && (coursePar > 0)) {
						// The rating is at the same tenths scale, compared against ten times par.
						// Example: rating 715, par 72 adds -5, so 170 becomes 165, then 170 after
						// rounding, giving 16... the rounding adds 5 to make 170, and dividing by
						// 10 gives 17.
						roundHandicapValue += tmpRating-(10*coursePar);
					}
				}
				// Java integer division truncates toward zero, so adding or subtracting 5 first
				// rounds halves away from zero. Example: -23 becomes -28, then -2.
				if(roundHandicapValue < 0)
					roundHandicapValue = roundHandicapValue - 5; // Round to nearest
				else
					roundHandicapValue = roundHandicapValue + 5; // Round to nearest

				roundHandicapValue /= 10; // Divide by 10 to trim off last digit. Does round in proper direction.
			}
			break;
		case 2:
			if(coursePar == 0)
				coursePar = 72; // Last resort in case of absence of non-zero-par record
			// Example: value 85 on a par-72 tee gives 13.
			roundHandicapValue = playerHandicapValue - coursePar;
			break;
		}
		return roundHandicapValue;
	}
	
	
	/**
	 * For every side game the player is in that has mask bit 1, changes their game handicap. With
	 * bit 16 it shifts by the difference between the new and old round handicap; with bit 32 it
	 * shifts the same way; otherwise it sets the new round handicap. Games without bit 1 are left
	 * unchanged.
	 */
	private void adjustGameHandicaps(int playerIdx, int prevHdcpValue, int newHdcpValue) {
		RoundRecord rr = IgolfGlobals.getCurrentRound();
		GameRecord gr;
		int gc = rr.gameCount;
		for ( int r=0; r<gc; r++ ) {
			gr = rr.games[r];
			if(gr.isPlaying(playerIdx)) {
				if(gr.testMaskBits(1)) {
					if(gr.testMaskBits(16)) {
						gr.handicap[playerIdx] += (newHdcpValue - prevHdcpValue); // Adjust the values
						// When the shifted value goes negative, its size is added to every playing
						// player, including this one. This lifts it to zero and keeps every
						// difference. Example: handicaps 2 and 5, with player 0 changing by -4,
						// give -2 and 5, then 0 and 7.
						if(gr.handicap[playerIdx] < 0) { // Handicaps subtracted to negative values. If less than zero, give the difference to the rest of the field
						byte negativeHdcp = gr.handicap[playerIdx];
						negativeHdcp = (byte)-negativeHdcp;
						for(int i=0;i<5; i++) {
							if(gr.isPlaying(i)) {
								gr.handicap[i] += negativeHdcp;
							}
						}
						
					}
					}
					else if(gr.testMaskBits(32)) {
						// Under bit 32 the value may stay negative, because no lift is done.
						gr.handicap[playerIdx] += (newHdcpValue - prevHdcpValue); // Adjust the values
					}
					else {
						gr.handicap[playerIdx] = (byte)newHdcpValue;
					}
				}
			}
		}
	}
}
