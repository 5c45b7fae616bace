/*
 * Shows the stored golf players in a list and lets the user view, edit, delete, sort and add them,
 * either typed in or picked from contacts. Records come from the shared database into
 * _playersList, which onRefresh sorts, puts the owner (player id 1) first, and copies into
 * PlayersAdapter for display. Edits and new players come back through the onPlayerEdited and
 * onPlayerCreated runnables, which read the dialog held in _newPlayerDlg, save to the database,
 * then call onRefresh. When the database has no players, onResume starts a first-time flow that
 * pre-fills the owner's details and limits the list to two players. Outside that flow the limit is
 * five.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.PlayerRecord;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlayersActivity extends ListActivity
  {
  private static final String LOGID = "com.intellgolf.PlayersScreen";
	/**
	 * In-memory copy of the database player list; it is sorted in place and is the list that list
	 * positions, deletes and edits refer to.
	 */
	private ArrayList<PlayerRecord> _playersList = null;
  private static final int  MENU_ITEM_VIEW = 3;
  private static final int  MENU_ITEM_DELETE = 4;
  private static final int  MENU_ITEM_CLUBS = 5;
  /**
   * Position of the last long-pressed row, set before the context menu opens and read only by the
   * clubs menu item.
   */
  private int               _currentSelectedIndex = 0;
	private PlayersAdapter		_adapter;
	private static final int  MENU_ITEM_ADD_PLAYER_FROM_CONTACT = 1;
  private static final int  MENU_ITEM_CREATE_PLAYER = 2;
  private static final int  RESULT_CLUBS_SELECTED = 867;
  private static final int  MENU_ITEM_SORT_BY = 6;
  private static final int  SORTED_BY_PLAYER_NAME = 1;
  private static final int  SORTED_BY_SCORECARD_NAME = 2;
  private static final int  SORTED_BY_MOST_RECENT = 3;
  /**
   * Toggled between player-name and scorecard-name order by the sort option; onRefresh reads it to
   * pick the comparator.
   */
  private int               _sortedBy = SORTED_BY_PLAYER_NAME;
  /**
   * Set in onResume when the database holds no players; it tightens the player limit to two and
   * enables the start-round buttons after creation.
   */
  private boolean           _firstTimeUse = false;
  private String            _currentHoleString;
  private int               _currentPlayer;
  /**
   * Dialog currently open for create or edit; the callbacks read their results from this field, so
   * it must be assigned before editPlayer is called.
   */
  PlayerEditDialog          _newPlayerDlg;
  /**
   * True only during the onRefresh call made from onCreate, so that first refresh shows the
   * add-players hint instead of the sort message.
   */
  private boolean           _initializing = true;
  /**
   * Owner details pre-filled into the next create dialog; onPlayerCreated resets all three to
   * empty so later new players start blank.
   */
  private String            _ownerEmailAddress = "";
  private String            _ownerScoreCardName = "";
  private String            _ownerFullName = "";

  @Override
	public void onCreate(Bundle savedInstanceState)
    {
	  super.onCreate(savedInstanceState);
    getIntent();
    
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.player_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.player_title);

    TextView tv = (TextView) findViewById(R.id.player_sponsor);
    if(tv != null)
      tv.setText("");
		_playersList = IgolfGlobals.getDatabase().players.getPlayerList();
		// The adapter starts with no rows of its own; the onRefresh call at the end of onCreate is
		// what fills it through setData.
		_adapter = new PlayersAdapter(this, R.layout.player_row, _playersList);
		setListAdapter(_adapter); 

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		registerForContextMenu(lv);
		
		ListView   list = getListView();
		if(list != null)
		  {
      list.setOnItemLongClickListener(new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
          {
          // Record the pressed position and return false so the long press is not consumed and the
          // registered context menu still opens.
          _currentSelectedIndex = arg2;
          return false;
          }
      });
		  }

    ImageButton ib = (ImageButton) findViewById(R.id.add_player);
    if(ib != null)
      {
      ib.setOnClickListener(new OnClickListener() {
        public void onClick(View v) 
          {
          createPlayer();
          }
        });
      }

    // Sorts the list, moves the owner to the top and loads the adapter; _initializing is still
    // true here, so the hint toast is shown.
    onRefresh();
    _initializing = false;
    }
	
	@Override
  public void onResume()
    {
    super.onResume();
    // First time use check
    int playerCount = IgolfGlobals.getDatabase().players.getActualNumberOfPlayers();
    // No stored players means first-time use: gather the device owner's email and name so the
    // first player can be pre-filled as the owner.
    if(playerCount == 0)
      {
      _firstTimeUse = true;

      UserEmailFetcher emailFetch = new UserEmailFetcher();
      _ownerEmailAddress = emailFetch.getEmail(this);
      
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
        String[] columnNames = { ContactsContract.Profile.DISPLAY_NAME };
        // The profile display name can only be read through the Contacts profile, which needs API
        // level 14 or later.
        Cursor c = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, columnNames, null, null, null);
        
        // Move to first row
        int count = c.getCount();
        c.moveToFirst();
        int position = c.getPosition();
        
        // A name is used only when the profile has exactly one row and the cursor is on it;
        // otherwise the name stays empty and the fallback below is tried.
        if(count == 1 && position == 0)
          {
          String name = c.getString(0);
          if(name != null)
            _ownerFullName = name;
          }
         
        c.close();
        }
      if("".equals(_ownerFullName))
        {
        // fall back to the owner info lookup
        OwnerInfo ownerInfo = new OwnerInfo(this);
        if(ownerInfo.name != null)
          {
          _ownerFullName = ownerInfo.name;
          }
        }
      
      // The scorecard name is the first space-separated word of the full name, e.g. "Alex Smith"
      // gives "Alex"; an empty name gives an empty scorecard name.
      _ownerFullName = _ownerFullName.trim();
      _ownerScoreCardName = _ownerFullName.split(" ")[0];
      
      AlertDialog.Builder dlg = new AlertDialog.Builder(this);
      CharSequence c = getText(R.string.add_owner_player);
      String title = c.toString();
      dlg.setTitle(title);
      dlg.setMessage(R.string.add_owner_description);
      dlg.setNegativeButton(R.string.button_ok,
          new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
              // Opens the create dialog straight away, pre-filled with the owner details collected
              // above.
              createPlayer();
          }
      });
      dlg.show();
      }
    }
  
	@Override
  public void onPause()
    {
    super.onPause();
    }

  @Override
  public void onDestroy()
    {
    super.onDestroy();

    }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
  super.onListItemClick(l, v, position, id);
  // A plain tap opens the player in the edit dialog, the same as the View context item.
  PlayerRecord player = (PlayerRecord) l.getItemAtPosition(position);
  onView(player);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenuInfo menuInfo)
  {
  super.onCreateContextMenu(menu, v, menuInfo);
  menu.setHeaderTitle(R.string.menu_context_title_players);
  menu.add(0, MENU_ITEM_VIEW, 0, R.string.menu_item_view);
  menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_item_delete);
  MenuItem mi = menu.add(0, MENU_ITEM_CLUBS, 0, R.string.menu_item_clubs);
  // The clubs item is added disabled, so the menu shows it but it cannot be chosen.
  mi.setEnabled(false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
  super.onCreateOptionsMenu(menu);
  menu.add(0, MENU_ITEM_ADD_PLAYER_FROM_CONTACT, 0, R.string.menu_item_add_player_from_contacts);

  menu.add(0, MENU_ITEM_CREATE_PLAYER, 0, R.string.menu_item_create_player);

  menu.add(0, MENU_ITEM_SORT_BY, 0, "Sort style");
  
  return true;
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
  super.onContextItemSelected(item);
  AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();

  // View and Delete use the position from the menu info, while the clubs case uses the index saved
  // by the long-click listener; both come from the same long press.
  PlayerRecord player = (PlayerRecord)getListView().getItemAtPosition(info.position);
  
  switch (item.getItemId())
    {
    case MENU_ITEM_VIEW: 
      onView(player);
      break;
    case MENU_ITEM_DELETE: 
      onDelete(player);
      break;
    case MENU_ITEM_CLUBS:
      Intent	i = new Intent(this, PlayerClubsActivity.class);
      i.putExtra("playerId", _playersList.get(_currentSelectedIndex).getPlayerId());
      i.putExtra("playerName", _playersList.get(_currentSelectedIndex).getScorecardName());
      i.putExtra("playerClubs", _playersList.get(_currentSelectedIndex).getClubs());
      i.putExtra("position", _currentSelectedIndex);
      // The position is passed along and returned in the result, so onActivityResult can find
      // which list entry to update.
      startActivityForResult(i, RESULT_CLUBS_SELECTED);
      break;
    default: 
      return false;
    }
  return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
  boolean result = true;
  
  super.onOptionsItemSelected(item);
  switch (item.getItemId())
    {
    case MENU_ITEM_ADD_PLAYER_FROM_CONTACT: 
      boolean allowPlayerAction = true;
      // Same limit as createPlayer: five or more players blocks adding, and during first-time use
      // exactly two players blocks it too, with a different message.
      if(_playersList.size() >= 5)
        allowPlayerAction = false;
      if(_firstTimeUse == true && _playersList.size() == 2)
        allowPlayerAction = false;

      if(allowPlayerAction == true)
        ContactUtils.selectContact(this);
      else
        {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        CharSequence c = getText(R.string.free_limited_title);
        String title = c.toString();
        dlg.setTitle(title);
        if(_firstTimeUse == true && _playersList.size() == 2)
          dlg.setMessage(R.string.free_limited_players_first_time_msg);
        else
          dlg.setMessage(R.string.free_limited_players_msg);
        dlg.setNegativeButton(R.string.button_ok,
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dlg.show();
        }
      break;
      
    case MENU_ITEM_CREATE_PLAYER:
      createPlayer();
      break;
      
    case MENU_ITEM_SORT_BY:
      // Only two orders are cycled, so each press switches between full-name and scorecard-name
      // sorting and re-sorts at once.
      if(_sortedBy == SORTED_BY_PLAYER_NAME)
        _sortedBy = SORTED_BY_SCORECARD_NAME;
      else
        _sortedBy = SORTED_BY_PLAYER_NAME;
      onRefresh();
      break;
    default: 
      result = false;
    }
  return result;
  }

  private void createPlayer()
    {
    // Adding is refused at five or more players, or at exactly two during first-time use; e.g.
    // first-time with two players shows the first-time message, otherwise five players shows the
    // general limit message.
    boolean allowPlayerAction = true;
    if(_playersList.size() >= 5)
      allowPlayerAction = false;
    if(_firstTimeUse == true && _playersList.size() == 2)
      allowPlayerAction = false;

    if(allowPlayerAction == true)
      {
      _newPlayerDlg = new PlayerEditDialog();
      // Fields come from the owner values, which are empty unless onResume filled them; handicap
      // type, value and sex start at zero and the dialog is editable.
      _newPlayerDlg.editPlayer(_ownerScoreCardName, // scorecard_name
                               _ownerFullName, // fullname
                               _ownerEmailAddress, // emailaddress
                               0, // handicaptype 
                               0, // handicapvalue
                               0, // playersex
                               false, // viewOnly
                               this, // parent activity
                               onPlayerCreated); // callback
     }
    else
      {
      AlertDialog.Builder dlg = new AlertDialog.Builder(this);
      CharSequence c = getText(R.string.free_limited_title);
      String title = c.toString();
      dlg.setTitle(title);
      if(_firstTimeUse == true && _playersList.size() == 2)
        dlg.setMessage(R.string.free_limited_players_first_time_msg);
      else
        dlg.setMessage(R.string.free_limited_players_msg);
      dlg.setNegativeButton(R.string.button_ok,
          new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
          }
      });
      dlg.show();
      }
    }

  private void onView(PlayerRecord player)
    {
    _newPlayerDlg = new PlayerEditDialog();
    // The dialog edits this record and calls onPlayerEdited when closed.
    _newPlayerDlg.editPlayer(player, this, onPlayerEdited);
    }

  private void onDelete(PlayerRecord player)
    {
    try
      {
      if(player != null)
        {
        AlertDialog.Builder dlg;
        // Player id 1 is the owner, which cannot be deleted; an information dialog is shown
        // instead of a confirmation.
        if(player.getPlayerId() == 1)
          {
          // Cant delete player 1 - the host player
          dlg = new AlertDialog.Builder(this);
          CharSequence c = getText(R.string.delete_unsupported_title);
          String title = c.toString();
          dlg.setTitle(title);
          dlg.setMessage(R.string.delete_unsupported_message);
          dlg.setNegativeButton(R.string.button_ok,
              new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
              }
          });
          }
        else
          {
          dlg = new AlertDialog.Builder(this);
          CharSequence c = getText(R.string.delete_menu);
          String text1 = c.toString();
          dlg.setTitle(text1);
          dlg.setMessage(R.string.delete_player_confirm);
          dlg.setCancelable(true);
          dlg.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  // The record is deleted only after the user confirms, then the list is re-sorted
                  // and reloaded into the adapter.
                  deletePlayer(player);
                  onRefresh();
                }
          });
          dlg.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
              }
          });
          }
        dlg.show();
        }
      }
    catch (Exception e)
      {
      Log.e(LOGID, "deleteItem: " + e.getMessage());
      }
    }

  private void onRefresh()
    {
    try
      {
      // Sorting is skipped on an empty list, but the owner move and adapter reload below still
      // run.
      if(_playersList.size() >= 1)
        {
        if(_sortedBy == SORTED_BY_PLAYER_NAME)
          {
          if(true == _initializing)
            Toast.makeText(PlayersActivity.this, "Tap on button in upper right corner to add players...", Toast.LENGTH_LONG).show();
          else
            Toast.makeText(PlayersActivity.this, "Sorted by player full name...", Toast.LENGTH_SHORT).show();

          PlayerRecordComparableByName cmpPlayers = new  PlayerRecordComparableByName();
          // The sort rearranges _playersList itself, so later position lookups follow the new
          // order.
          Collections.sort(_playersList, cmpPlayers);
          }
        else
          {
          Toast.makeText(PlayersActivity.this, "Sorted by player scorecard name...", Toast.LENGTH_SHORT).show();

          PlayerRecordComparableByScorecardName cmpPlayersSC = new  PlayerRecordComparableByScorecardName();
          Collections.sort(_playersList, cmpPlayersSC);
          }
        }  
      }
    catch(Exception e)
      {
      // A failed sort is logged and shown as a toast, and the list keeps whatever order it had.
      Log.d("PlayersActivity", "exception sorting players" + e.getMessage());
      Toast.makeText(PlayersActivity.this, "Error sorting player list", Toast.LENGTH_SHORT).show();
      }
    
    // Move the owner (player 1) to the top of the list
    PlayerRecord  ownerPlayer = null;
    // Finds the record with player id 1 and takes it out, e.g. [Ann(3), Bob(1), Cy(2)] becomes
    // [Ann, Cy] with Bob held aside.
    for(int curIndex = 0;curIndex < _playersList.size();curIndex++)
        {
        if(1 == _playersList.get(curIndex).getPlayerId())
          {
          ownerPlayer = _playersList.get(curIndex);;
          _playersList.remove(curIndex);
          }
        }
     if(null != ownerPlayer)
       {
       // Reinsert the owner at index 0, giving [Bob, Ann, Cy]; when no player has id 1 the order
       // is left as sorted.
       _playersList.add(0, ownerPlayer);
       }
    
    // Pushes the updated list into the adapter so the rows match the new order.
    _adapter.setData(_playersList);
    }

  /**
   * Row adapter that keeps its own reference to the player list for getView and mirrors it into
   * the ArrayAdapter storage so the row count matches.
   */
  private class PlayersAdapter extends ArrayAdapter<PlayerRecord>
    {

    private ArrayList<PlayerRecord> _items;
    private LayoutInflater _inflater = (LayoutInflater) getSystemService(
        Activity.LAYOUT_INFLATER_SERVICE);

    public PlayersAdapter(Context context, int textViewResourceId, ArrayList<PlayerRecord> items)
      {
      super(context, textViewResourceId);
      this._items = items;
      }

    /**
     * Replaces the backing list, then clears and re-adds every record so getCount equals the list
     * size before redrawing; any exception is only logged.
     */
    public void setData(ArrayList<PlayerRecord> items)
      {
      try
        {
        this._items = items;
        clear();
        PlayerRecord player;
        for (int n=0; n<_items.size(); n++)
          {
          player = _items.get(n);
          add(player);
          }
        notifyDataSetChanged();
        }
      catch (Exception e)
        {
        Log.e(LOGID, "PlayerAdapter::setData exception " + e.getMessage());
        }
      }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
      {
      int hdcpTypeVal = 0;
      View v;
      // Reuse a recycled row view when one is given, and inflate player_row only when there is
      // none.
      if (convertView != null)
        {
        v = convertView;
        }
      else
        {
        v = _inflater.inflate(R.layout.player_row, null);
        }

      try
        {
        PlayerRecord player = _items.get(position);
        if (player != null)
          {
          TextView text = (TextView) v.findViewById(R.id.player_full_name);
          if (text != null)
            {
            text.setText(player.getPlayerName());
            }
          TextView  scorecardText = (TextView) v.findViewById(R.id.player_scorecard_name);
          if(text != null)
            {
            String scoreCardName = player.getScorecardName();
            // The owner row, player id 1, gets " (Owner)" added after its scorecard name.
            if(player.getPlayerId() == 1)
              scoreCardName = scoreCardName + " (Owner)"; 
            scorecardText.setText(scoreCardName);
            }
          TextView hdcpType = (TextView) v.findViewById(R.id.player_handicap_type);
          if(hdcpType != null)
            {
            String  hdcpTypeStr = new String();
            hdcpTypeVal = player.getHandicapType();
            // Handicap type codes 0 to 3 map to localized labels; any other code shows an empty
            // label and is also kept for the value formatting below.
            switch(hdcpTypeVal)
              {
              case 0:
                hdcpTypeStr = L10n.getString(L10n.handicap);
                break;
              case 1:
                hdcpTypeStr = L10n.getString(L10n.usgaHandicapIndex);
                break;
              case 2:
                hdcpTypeStr = L10n.getString(L10n.averageScore);
                break;
              case 3:
                hdcpTypeStr = L10n.getString(L10n.egaIndex);
                break;
              default:
                hdcpTypeStr = "";
                break;
              }
            hdcpType.setText(hdcpTypeStr);
            }
          text = (TextView) v.findViewById(R.id.player_handicap);
          if (text != null)
            {
            String handicapText = null;
            Integer handicap = player.getHandicapValue();
            // A zero handicap leaves handicapText null, so the handicap field is shown blank.
            if (!handicap.equals(0))
              {
              if (handicap.compareTo(0) < 0)
                {
                // Negative values are negated, formatted as positive and prefixed with a minus
                // sign.
                Integer tmpHandicap = -handicap;
                // Types 1 and 3 are stored as fixed-point values and formatted with fixedToString;
                // the others are plain integers.
                if(hdcpTypeVal == 1 || hdcpTypeVal == 3)
                  handicapText = "-" + FormatStrings.fixedToString(tmpHandicap, 4);
                else
                  handicapText = "-" + FormatStrings.intToString(tmpHandicap, 4);
                }
              else
                {
                if(hdcpTypeVal == 1 || hdcpTypeVal == 3)
                  handicapText = FormatStrings.fixedToString(handicap, 4);
                else
                  handicapText = handicap.toString();
                }
              }
            text.setText(handicapText);
            }
          }
        }
      catch (Exception e)
        {
        Log.e(LOGID, "HoleAdapter:getView exception " + e.getMessage());
        }
      return v;
      }
    }

  /**
   * Runs when the edit dialog closes: on success it copies the dialog fields into the record,
   * saves it and refreshes the list.
   */
  public final Runnable onPlayerEdited = new Runnable()
    {
    public void run()
      {
      if(_newPlayerDlg.getResult() == PlayerEditDialog.SUCCESS)
        {
        PlayerRecord  player = _newPlayerDlg.getPlayerRecord();
        if(player != null)
          {
          IgolfGlobals.getDatabase().players.saveRecord(player);

          // indexOf finds the entry by equality, and set puts the same record back at that index
          // before its fields are updated.
          int         index = _playersList.indexOf(player);
          _playersList.set(index, player);
          
          player.setScorecardName(_newPlayerDlg.getScorecardName());
          player.setPlayerName(_newPlayerDlg.getFullName());
          player.setPlayerEmail(_newPlayerDlg.getEmailAddress());
          player.setHandicapType(_newPlayerDlg.getHandicapType());

          String tmpHandicap = _newPlayerDlg.getHandicapValueString();
          // The typed handicap text is turned into a stored value using the chosen handicap type
          // and the dialog's handicap index.
          player.setHandicapValue(_newPlayerDlg.getHdcpValueFromString(tmpHandicap, player.getHandicapType(), _newPlayerDlg.getHandicapIndex()));
          player.setPlayerSex(_newPlayerDlg.getSex());

          IgolfGlobals.getDatabase().players.saveRecord(player);

          onRefresh();
          }
        }
      }
    };

  /**
   * Runs when the create dialog closes: on success it builds a new record from the dialog, saves
   * it, adds it to the list, refreshes, and moves first-time use on.
   */
  public final Runnable onPlayerCreated = new Runnable()
    {
    public void run()
      {
      if(_newPlayerDlg.getResult() == PlayerEditDialog.SUCCESS)
        {
        PlayerRecord player = new PlayerRecord();
        // A database id of 0 is set before the first save of this new record.
        player.setDbId(0);
        
        player.setScorecardName(_newPlayerDlg.getScorecardName());
        player.setPlayerName(_newPlayerDlg.getFullName());
        player.setPlayerEmail(_newPlayerDlg.getEmailAddress());
        player.setHandicapType(_newPlayerDlg.getHandicapType());
        
        String tmpHandicap = _newPlayerDlg.getHandicapValueString();
        player.setHandicapValue(_newPlayerDlg.getHdcpValueFromString(tmpHandicap, player.getHandicapType(), _newPlayerDlg.getHandicapIndex()));
        player.setPlayerSex(_newPlayerDlg.getSex());

        IgolfGlobals.getDatabase().players.saveRecord(player);
        
        _ownerEmailAddress = "";
        _ownerFullName = "";
        _ownerScoreCardName = "";
        
        // Add to memory list...
        if(null == _playersList)
          _playersList = new ArrayList<PlayerRecord>();
        _playersList.add(player);
        
        onRefresh();
        
        // During first-time use, offer a second add-player button only while there is one player,
        // and show the start-round button.
        if(_firstTimeUse == true && _playersList.size() >= 1)
          {
          Button t = (Button)findViewById(R.id.ft_add_player);
          if(t != null)
            {
            if(_playersList.size() < 2)
              {
              t.setVisibility(View.VISIBLE);
              t.setOnClickListener(new OnClickListener() {
                  public void onClick(View view) 
                    {
                    createPlayer();
                    }
                    });
              }
            else
              t.setVisibility(View.GONE);
            }
          t = (Button)findViewById(R.id.start_round);
          if(t != null)
            {
            t.setVisibility(View.VISIBLE);
            t.setOnClickListener(new OnClickListener() {
              public void onClick(View view) 
                {
                Intent i = new Intent(PlayersActivity.this, StartRoundActivity.class);
                i.putExtra("FIRSTTIMEUSE", true);
                startActivity(i);
                // Starting a round closes this screen, so the first-time flow ends here.
                finish();
                }
                });
            }
          }
        }
      }
    };

  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
    super.onActivityResult(reqCode, resultCode, data);
    // Result of the contact picker started by ContactUtils.selectContact from the options menu.
    if( reqCode == ContactUtils.RESULT_SELECT_CONTACT ) 
      {
      if( resultCode == Activity.RESULT_OK ) 
        {
        ArrayList<ContactAddress> addrList = ContactUtils.getContactAddresses(this, data.getData());
        if(addrList.size() > 0)
          {
          // The display name is looked up from the first contact address; its first
          // space-separated word becomes the scorecard name and the whole name the full name.
          String playerName = ContactUtils.getDisplayName(this, addrList.get(0).getAddress());
          String[] parts = playerName.split(" ");
          
          _newPlayerDlg = new PlayerEditDialog();
          // The owner email is passed as the email, and it is empty unless first-time use has
          // filled it.
          _newPlayerDlg.editPlayer(parts[0], playerName, _ownerEmailAddress, 0, 0, 0, false, this, onPlayerCreated);
          }
        else
          {
          // we have an error...
          AlertDialog.Builder dlg = new AlertDialog.Builder(this);
          CharSequence c = "Contact error";
          String title = c.toString();
          dlg.setTitle(title);
          c = "Unable to add player from contact. Please use the create player option."; 
          String text1 = c.toString();
          dlg.setMessage(text1); 
          dlg.setNegativeButton(R.string.button_ok,
              new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
              }
          });
          dlg.show();
          }
        }
      } 
    else if(reqCode == RESULT_CLUBS_SELECTED)
      {
      if(resultCode == RESULT_OK)
        {
        // Missing extras read as -1: no position means nothing is changed, and no club value keeps
        // the player's existing clubs.
        int selectedClubs = data.getIntExtra("playerClubs", -1);
        int selectedListPosition = data.getIntExtra("position", -1);
        if(selectedListPosition != -1)
          {
          PlayerRecord player = _playersList.get(selectedListPosition);
          if(selectedClubs != -1)
            player.setClubs(selectedClubs);
          _playersList.set(selectedListPosition, player);
          // The record is saved whether or not the clubs value changed.
          IgolfGlobals.getDatabase().players.saveRecord(player);
          }
        }
      }
    }

  private void deletePlayer(PlayerRecord player)
    {
    // Deletes the database row by database id, then removes the record from the in-memory list by
    // equality; the caller refreshes the view.
    IgolfGlobals.getDatabase().players.deleteRecord(player.getDbId());
    _playersList.remove(player);
    }

  /**
   * Orders players by full name ignoring case; a null record or name makes the call throw, which
   * is caught so the pair counts as equal.
   */
  public class PlayerRecordComparableByName implements Comparator<PlayerRecord>
    {
    @Override
    public int compare(PlayerRecord lhs, PlayerRecord rhs)
      {
      int     result = 0;

      try
        {
        String  lhsName = lhs.getPlayerName();
        String  rhsName = rhs.getPlayerName();
        
        result = lhsName.compareToIgnoreCase(rhsName);
        }
      catch(Exception e)
        {
        Log.d("PlayerRecordCompareableByName", "exception in compare" + e.getMessage());
        }
      
      return result;
      }
    }

  /**
   * Orders players by scorecard name ignoring case, with the same rule that any exception makes
   * the pair count as equal.
   */
  public class PlayerRecordComparableByScorecardName implements Comparator<PlayerRecord>
    {
    @Override
    public int compare(PlayerRecord lhs, PlayerRecord rhs)
      {
      int     result = 0;

      try
        {
        String  lhsName = lhs.getScorecardName();
        String  rhsName = rhs.getScorecardName();
        
        result = lhsName.compareToIgnoreCase(rhsName);
        }
      catch(Exception e)
        {
        Log.d("PlayerRecordCompareableByScorecardName", "exception in compare" + e.getMessage());
        }
      
      return result;
      }
    }
}
