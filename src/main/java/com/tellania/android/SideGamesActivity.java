/*
 * Lists the side games attached to the current golf round and lets the user add, edit and delete
 * them. onCreate loads the games from an IgolfScoring instance into _sideGamesList, which backs a
 * SideGamesAdapter. The add button, the options menu, row taps and the context menu open a
 * selection dialog and then a SideGameDialog, whose Runnable callbacks (onSideGameSelected, then
 * onSideGameSetup) hand control back here. saveGameAndRound copies the dialog's choices into the
 * GameRecord as player slots, handicaps, mask bits, options and wager, appends new games to the
 * current RoundRecord and saves the round. deleteGame uses a list position as an index into the
 * round's games, so the list and that array must hold the same games in the same order.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.GameRecord;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerScores;
import com.tellania.data.RoundRecord;
import com.tellania.games.GameInfo;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.util.ArrayList;

public class SideGamesActivity extends ListActivity 
{
    /**
     * Log tag for the errors caught in onDelete and in the adapter.
     */
    private static final String LOGID = "com.intellgolf.SideGamesScreen";
    /**
     * Item ids shared by the options menu (add) and the context menu (edit, delete), dispatched in
     * onOptionsItemSelected and onContextItemSelected.
     */
    private static final int MENU_ITEM_ADD_GAME = 1;
    private static final int MENU_ITEM_DELETE   = 2;
    private static final int MENU_ITEM_VIEW     = 3;
    
    /**
     * Games of the current round in display order; saveGameAndRound appends or replaces entries,
     * deleteGame removes them, and onRefresh then pushes the list into the adapter.
     */
    private ArrayList<GameRecord> _sideGamesList = null;
    private SideGamesAdapter _adapter;
    private int _currentHole;
    private String _currentHoleString;
    /**
     * Set when the add action runs and set back to null by onSideGameSelected and onView, so the
     * next add usually builds a fresh dialog.
     */
    private SelectSideGameDialog _selectSideGameDlg;
    /**
     * The dialog of the game being set up; saveGameAndRound and setHandicaps read every choice
     * back from it, so it must still be the dialog whose callback is running.
     */
    private SideGameDialog       _sideGameSetupDlg;
    /**
     * From the "newRound" extra and passed on to AdActivity by the Next button.
     */
    boolean _newRound = true;
    /**
     * From the "goToHole" extra; when true, Next reads Done, Back is hidden and Next only finishes
     * with RESULT_OK instead of opening AdActivity.
     */
    boolean _goBackToHoleActivity = false;
    int _currentSelectedGame = 0;

    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras fall back to false, hole 1 and false.
        _newRound = intent.getBooleanExtra("newRound", false);
        _currentHole = intent.getIntExtra("currentHole", 1);
        _goBackToHoleActivity = intent.getBooleanExtra("goToHole", false);
        
        // Android requires requestWindowFeature before setContentView, and the custom title layout
        // can only be set with setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.sidegames_screen);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sidegames_title);
        // Blanks the ad line when the layout has one.
        TextView tv = (TextView)findViewById(R.id.add_sidegames_ad_line);
        if (tv != null){
            tv.setText(""); 
        }
        _sideGamesList = loadSideGames();
        // The adapter keeps the same list object that onRefresh later passes back to it.
        _adapter = new SideGamesAdapter(SideGamesActivity.this, R.layout.sidegames_row, _sideGamesList);
        setListAdapter(_adapter);
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        // Long-pressing a row opens the edit and delete menu built in onCreateContextMenu.
        registerForContextMenu( lv );

        Button btnNext = (Button)findViewById(R.id.sidegames_next);
        if( _goBackToHoleActivity ){
            btnNext.setText("Done");
        }
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without goToHole the flow moves on to AdActivity with the round flags; in both
                // cases this screen closes with RESULT_OK.
                if( !_goBackToHoleActivity ){
                    Intent intent = new Intent(SideGamesActivity.this, AdActivity.class);
                    intent.putExtra("newRound", _newRound );
                    intent.putExtra("currentHole", _currentHole );
                    startActivity(intent);
                }
                setResult( RESULT_OK );
                finish();
            }
        });
        
        Button btnBack = (Button)findViewById(R.id.sidegames_back);
        if( _goBackToHoleActivity ){
            btnBack.setVisibility(View.GONE);
        }else{
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }
        
        ImageButton addSideGame = (ImageButton)findViewById(R.id.btn_add_sidegame);
        if( addSideGame != null ){
            addSideGame.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    // Reuses a dialog only if an earlier one was not cleared by a callback.
                    if (_selectSideGameDlg == null){
                        _selectSideGameDlg = new SelectSideGameDialog();
                    }
                    _selectSideGameDlg.selectSideGame(SideGamesActivity.this, onSideGameSelected );
                }
            });
        }
        // Fills the adapter; its constructor gives ArrayAdapter no items, so the list shows
        // nothing until setData runs.
        onRefresh();
    }
    @Override
    public void onResume() 
    {
        super.onResume();
        // Shown each time the activity resumes, including on return from other screens.
        Toast.makeText(this, "Tap on button in upper right corner to add a side game...", Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
    }
    
    public void onDestroy()
    {
         super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // A tap opens the game for editing, the same action as the context menu's edit item.
        GameRecord game = (GameRecord)getListView().getItemAtPosition(position);
        onView( game );
    }

    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);

        menu.add(0, MENU_ITEM_ADD_GAME, 0, R.string.menu_item_add_game);

        return true;
    }

    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo mi )
    {
        super.onCreateContextMenu(menu, v, mi);
        menu.setHeaderTitle(R.string.menu_context_sidegame_title );
        menu.add(0, MENU_ITEM_VIEW, 0, R.string.menu_item_edit );
        menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_item_delete);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
       super.onContextItemSelected(item);
       // The long-pressed row's position picks the game; delete also passes this position, which
       // deleteGame uses as the game's index in the round.
       AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
       GameRecord game = (GameRecord)getListView().getItemAtPosition(mi.position);
       switch( item.getItemId() )
       {
          case MENU_ITEM_VIEW:
          {
             onView( game );
             return true;
          }
          case MENU_ITEM_DELETE:
          {
             onDelete( game, mi.position );
             return true;
          }
       }
       return false;
    }
    /**
     * Opens the setup dialog variant for the game: Nassau by the GameInfo name, then team games by
     * the GameInfo flag, then Wolf by the record's own name, otherwise the generic one; the first
     * match wins. Unlike onSideGameSelected it passes the existing record and true, and
     * onSideGameSetup later reads isEditExisting back from the dialog.
     */
    private void onView( GameRecord game )
    {
        // Open the setup dialog to edit the existing game
        if( game != null )
        {
            GameInfo gameInfo = GameInfo.getInstance(game.id);
            _sideGameSetupDlg = new SideGameDialog();
            if( gameInfo.name.startsWith("Nassau") ){
                _sideGameSetupDlg.setupGameNassau(game.getId(), game, true,
                        SideGamesActivity.this, onSideGameSetup);
            }
            else if( gameInfo.team ){
                _sideGameSetupDlg.setupTeamGame(game.getId(), game, true,
                        SideGamesActivity.this, onSideGameSetup);
            }
            else if (game.getName().startsWith( "Wolf" )){
                _sideGameSetupDlg.setupGameWolf(game.getId(), game, true,
                        SideGamesActivity.this, onSideGameSetup);
                
            }else{
                _sideGameSetupDlg.setupGame(game.getId(), game, true,
                        SideGamesActivity.this, onSideGameSetup);
                
            }
        }

        // Drops any selection dialog so a later add builds a new one.
        _selectSideGameDlg = null;
    }
    // Tells the user why a game with the wrong number of players was not saved.
    private void showWrongPlayers( String message )
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.sidegame_dialog_title);
        dlg.setMessage(message);
        dlg.setPositiveButton(R.string.button_ok, null);
        dlg.show();
    }

    /**
     * Asks for confirmation; only OK removes the game and refreshes the list, while Cancel or the
     * back key (setCancelable true) leaves both the list and the round unchanged.
     */
    private void onDelete( final GameRecord game, final int position )
    {
        if( game != null )
        {
            try
            {
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);

                String text = getText(R.string.delete_menu).toString();
                dlg.setTitle( text ); 
                dlg.setMessage(R.string.delete_game_confirm);
                dlg.setCancelable(true);
                dlg.setPositiveButton(R.string.button_ok, 
                    new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int id) 
                        {
                            deleteGame(game, position);
                            onRefresh();
                        }
                    });
                dlg.setNegativeButton(R.string.button_cancel, 
                    new DialogInterface.OnClickListener() 
                    {
                        public void onClick( DialogInterface dialog, int id) 
                        {
                            dialog.cancel();
                        }
                    });
                dlg.show();
            }
            catch( Exception e )
            {
                // A failure while building the dialog is only logged, and nothing is deleted.
                Log.e(LOGID,"deleteItem: "+e.getMessage()); 
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        super.onOptionsItemSelected(item);
        boolean bResult = false;

        switch( item.getItemId() )
        {
           case MENU_ITEM_ADD_GAME:
              // Unlike the add button, the menu always builds a new selection dialog.
              _selectSideGameDlg = new SelectSideGameDialog();
              _selectSideGameDlg.selectSideGame(this, onSideGameSelected );
              bResult = true;
        }
        // Only the add item counts as handled; other ids return false.
        return bResult;
    }
    private void onRefresh()
    {
        // Rebuilds the adapter's rows from the list; called after every save and delete.
        _adapter.setData( _sideGamesList );
    }
    public void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
        super.onActivityResult(reqCode, resultCode, data);
    }
    private ArrayList<GameRecord> loadSideGames() 
    {
        ArrayList<GameRecord> games = new ArrayList<GameRecord>();
        
        IgolfScoring scoring = new IgolfScoring();
        for (int index=0; index < scoring.getGameCount(); index++) 
        {
            // IgolfScoring() reads the current round, so this lists the games already set up in it.
            games.add((GameRecord)scoring.getGameInst(index));
        }
        return games;
    }
    
    /**
     * Copies the setup dialog's choices into theGame and stores it in the current round. The steps
     * run in a fixed order: player slots and counts, a player-count check that can abort,
     * handicaps, option bits, wager, then for a new game its hole range and its append to
     * round.games, and last the database save and the list update. When editing a game whose
     * GameInfo does not allow changing players, only the handicaps are refreshed.
     */
    private void saveGameAndRound( GameRecord theGame, boolean editExisting )
    {
        GameInfo gameInfo = GameInfo.getInstance(theGame.id);
        RoundRecord theRound = IgolfGlobals.getCurrentRound();
        // The dialog's team flag picks which player loop runs, while the count check below uses
        // gameInfo.team.
        boolean teamGame = _sideGameSetupDlg.isTeamGame();
        
        int numTeamA = 0;
        int numTeamB = 0;
        // Players are reassigned for every new game, and for edits only when GameInfo allows
        // changing players.
        if( !editExisting || gameInfo.changePlayers )
        {
            if( teamGame )
            {
                for( int index=0; index < IgolfGlobals.getCurrentNumPlayers(); index++ )
                {
                    // Each slot is first reset to 0; dialog player numbers are 1-based, so slot
                    // index maps to player index+1.
                    theGame.setPlayer( index, (byte)0 );
                    if( _sideGameSetupDlg.isPlayerSelected(1, index+1 ) )
                    {
                        theGame.setPlayer( index, (byte)1 );
                        theGame.handicap[index] = _sideGameSetupDlg.getPlayerHandicap(index+1);
                        numTeamA++;
                    }
                    // A player picked on both teams ends up as 2, since this check runs second,
                    // but is counted on both sides.
                    if( gameInfo.team && _sideGameSetupDlg.isPlayerSelected(2, index+1 ) )
                    {
                        theGame.setPlayer( index, (byte)2 );
                        theGame.handicap[index] = _sideGameSetupDlg.getPlayerHandicap(index+1);
                        numTeamB++;
                    }
                    // for this game setup the round to track putts
                    if( 36 == theGame.getId() && theGame.isPlaying( index ) )
                    {	
	                    PlayerScores scores = theRound.playerScores[index];
	                    scores.setTrackPutts(true);
                    }
                }
            }
            else
            {
                for( int index=0; index < IgolfGlobals.getCurrentNumPlayers(); index++ )
                {
                    theGame.setPlayer( index, (byte)0 );
                    if( _sideGameSetupDlg.isPlayerSelected(index+1 ) )
                    {
                        theGame.setPlayer( index, (byte)1 );
                        theGame.handicap[index] = _sideGameSetupDlg.getPlayerHandicap(index+1);
                        numTeamA++;
                    }
                    // for this game setup the round to track putts
                    if( 33 == theGame.getId() && theGame.isPlaying( index ) )
                    {	
	                    PlayerScores scores = theRound.playerScores[index];
	                    scores.setTrackPutts(true);
                    }
                }
            }

            // Return if the wrong number of players is selected.
            if( gameInfo.team )
            {
                // Team games need exactly two per side, so 2 against 1 fails. The return comes
                // after the slot writes above and skips the save, so neither the round nor the
                // list changes.
                if( numTeamA != 2 || numTeamB != 2 )
                {
                    showWrongPlayers( L10n.getString(L10n.alertneed2partners) );
                    return;
                }
            }
            else
            {
                boolean error = false;
                // numPlayers 0 accepts any count of two or more; any other value must match
                // exactly. For example, numPlayers 3 with two picked fails and the alert asks for
                // 3, while numPlayers 0 with one picked asks for 2.
                if( gameInfo.numPlayers == 0 )
                {
                    if( numTeamA < 2 )
                    {
                        error = true;
                    }
                }
                else if( gameInfo.numPlayers != numTeamA )
                {
                    error = true;
                }
                if( error )
                {
                    showWrongPlayers( L10n.format(L10n.alertneedplayers,
                            gameInfo.numPlayers == 0 ? 2 : gameInfo.numPlayers) );
                    return;
                }
            }
        }
        else
        {
            // players can't change, only update the handicaps
            for( int index=0; index < IgolfGlobals.getCurrentNumPlayers(); index++ )
            {
                // Dialog handicaps, which setHandicaps below may overwrite.
                theGame.handicap[index] = _sideGameSetupDlg.getPlayerHandicap(index+1);
            }
        }
        
        // For handicap types 0 to 2, setHandicaps recomputes every playing slot, so the dialog
        // handicaps written above remain only under type 3.
        setHandicaps( theRound.playerScores, theGame );

        if( gameInfo.presses )
        {
            // The three presses bits are cleared, then set from the presses type: 1 gives 2, 2
            // gives 2|64 = 66, 3 gives 2|128 = 130, 4 gives 2|64|128 = 194, and 0 leaves all three
            // clear.
            theGame.clearMaskBits( 2 | 64 | 128 );

            int value = _sideGameSetupDlg.getPressesType();
            if (value > 0 )
            {
                theGame.setMaskBits( 2 );
                if( value == 2 || value == 4)
                {
                    theGame.setMaskBits( 64 );
                }
                if( value >= 3 )
                {
                    theGame.setMaskBits( 128 );
                }
            }
        }

        if( gameInfo.carryovers )
        {
            theGame.clearMaskBits( 8 );
            if( _sideGameSetupDlg.isCarryoversSelected() ){
                theGame.setMaskBits( 8 );
            }
        }
        // Games 15 and 29 also store the carryovers checkbox, in bit 2048, whatever their GameInfo
        // carryovers flag says.
        if( 15 == gameInfo.id ||  29 == gameInfo.id )
        {
            theGame.clearMaskBits( 2048 );
            if( _sideGameSetupDlg.isCarryoversSelected() ){
                theGame.setMaskBits( 2048 );
            }
        }

        if( gameInfo.parToWin )
        {
            theGame.clearMaskBits( 256 );
            if( _sideGameSetupDlg.isParToWinSelected() ){
                theGame.setMaskBits( 256 );
            }
        }
        if( 22 == gameInfo.id || 23 == gameInfo.id )
        {
            // options[0] becomes 1 when the lone wolf must win and 0 otherwise.
            theGame.options[0] = 0;
            if( _sideGameSetupDlg.isLoneWolfMustWinSelected() )
            {
                theGame.options[0] = 1;
            }
            // wolves are only assigned when a new game is created
            if( !editExisting ){
                int wolf = _sideGameSetupDlg.getPlayerForLoneWolf();
                // A scoring object over the current round and course is built for the wolf
                // assignment, together with the player chosen as lone wolf.
                IgolfScoring igolfScoring = new IgolfScoring( IgolfGlobals.getCurrentRound(),
                        IgolfGlobals.getCurrentCourse());
                GameInfo.assignWolfs( igolfScoring, theGame, wolf );
            }
        }
        if( 24 == gameInfo.id )
        {
            theGame.setCustomName( _sideGameSetupDlg.getCustomName() );
            // Custom option 1 sets bit 256, option 2 sets bit 512, and any other value leaves both
            // clear.
            theGame.clearMaskBits( 256 | 512 );
            switch( _sideGameSetupDlg.getCustomOption() )
            {
                case 1:
                    theGame.setMaskBits( 256 );
                    break;
                case 2:
                    theGame.setMaskBits( 512 );
                    break;
            }
        }
        if( 25 == gameInfo.id )
        {
            // The Vegas option replaces options[0] as a short.
            theGame.options[0] = (short)_sideGameSetupDlg.getVegasOption();
        }
        String wagerStr = _sideGameSetupDlg.getWager();
        
        // The same wager string is parsed twice, with 1 requesting the dollar part and 0 the cent
        // part; cents is narrowed to a byte when stored.
        short dollars =
        	(short)FormatStrings.convertCurrencyStringToDollarsOrCents(wagerStr, 1 );
        short cents = 
        	(short)FormatStrings.convertCurrencyStringToDollarsOrCents(wagerStr, 0 );
        
        theGame.setDollars( dollars );
        theGame.setCents( (byte)cents );

        if(gameInfo.name.startsWith("Nassau"))
        {
            if( _sideGameSetupDlg.isFrontBackWagerEnabled() )
            {
                // Bit 0 of options[0] flags separate front and back nine wagers, stored as dollars
                // and cents in data[0..1] and data[2..3]; the other bits of options[0] are kept.
                theGame.options[0] |= 1;
                wagerStr = _sideGameSetupDlg.getWagerFront9();
                dollars = (short)FormatStrings.convertCurrencyStringToDollarsOrCents(wagerStr, 1 );
                cents = (short)FormatStrings.convertCurrencyStringToDollarsOrCents(wagerStr, 0 );
                theGame.data[0] = dollars;
                theGame.data[1] = cents;
                wagerStr = _sideGameSetupDlg.getWagerBack9();
                dollars = (short)FormatStrings.convertCurrencyStringToDollarsOrCents(wagerStr, 1 );
                cents = (short)FormatStrings.convertCurrencyStringToDollarsOrCents(wagerStr, 0 );
                theGame.data[2] = dollars;
                theGame.data[3] = cents;
            }
            else
                theGame.options[0] &= ~1;
        }

        if( !editExisting )
        {
            // A new game covers 18 holes from the hole the round started on, with zero-based holes
            // wrapping at 18: start 0 gives end 17, and start 9 gives (9+17)%18 = 8.
            byte firstHole = theRound.getStartedFrom();
            theGame.setStart( firstHole );
            theGame.setEnd((byte)((firstHole+17)%18));
            
            // Add the side game to the round and save it.
            int oldCount = theRound.getGameCount();
            int newCount = oldCount + 1;
            GameRecord[] oldGames = theRound.games;
            // The array is replaced by one a slot longer, with the old games copied first so their
            // indexes stay the same; a null oldGames means the round had no games yet.
            theRound.games = new GameRecord[newCount];
            if( oldGames != null ){
                System.arraycopy( oldGames, 0, theRound.games, 0, oldCount );
            }
            theRound.setGameCount( (byte)newCount );
            theRound.games[oldCount] = theGame;
        }
        // Save the round to the database.
        IgolfGlobals.getDatabase().rounds.saveRecord(theRound);
        
        // replace the existing game with this one, or list the new one as the round's last game
        int listIndex = _sideGamesList.indexOf(theGame);
        if( listIndex == -1 ) _sideGamesList.add( theGame );
        else _sideGamesList.set( listIndex, theGame );
    }
    
    /**
     * Sets the handicap-mode bits and fills theGame.handicap for playing slots 0 to 4 from the
     * round's player handicaps. Bit 1 is on for every type except 0, bit 16 marks type 1 and bit
     * 32 marks type 3, and type 3 leaves the handicap array as it was. players needs an entry for
     * each playing slot below 5.
     */
    private void setHandicaps( PlayerScores[] players, GameRecord theGame )
    {
        // 1000 lies above any byte handicap and falls back to 0 when no slot is playing.
        int lowHdcp = 1000;
        
        int hdcpMethod = _sideGameSetupDlg.getHandicapType();
        theGame.setMaskBits( 1 );
        theGame.clearMaskBits( 16 | 32 );
        
        switch( hdcpMethod )
        {
        case 0: // off
        	theGame.clearMaskBits( 1 );
        	break;
        case 1: // low handicap
        	theGame.setMaskBits( 16 );
        	break;
        case 2: // full
        	break;
        case 3:
        	theGame.setMaskBits( 32 );
        	break;
        }
        if( hdcpMethod == 1 ) // low handicap
        {
            // Type 1 first finds the lowest handicap among the playing slots; handicaps 12, 8 and
            // 15 give 8.
            for( int index = 0; index < 5; ++index )
            {
                if( theGame.isPlaying(index))
                {
                    byte hdcp = players[index].getHandicap();
                    if( hdcp < lowHdcp )
                    {
                        lowHdcp = hdcp;
                    }
                }
            }
        }
        if( lowHdcp == 1000 )
        {
            lowHdcp = 0;
        }
        for( int index = 0; index < 5; ++index )
        {
            if( theGame.isPlaying(index))
            {
                switch( hdcpMethod )
                {
                    case 0: // off
                        theGame.handicap[index] = 0;
                        break;
                    case 1: // low handicap
                        // Each player gets strokes relative to the lowest, so 12, 8 and 15 become
                        // 4, 0 and 7, cast back to byte.
                        theGame.handicap[index] = (byte)(players[index].getHandicap() - lowHdcp);
                        break;
                    case 2: // full
                        theGame.handicap[index] = players[index].getHandicap();
                        break;
                }
           }
        }
    }
    /**
     * Removes game from the list by equality and from round.games at position. Later games shift
     * down one place: with count 4 and position 1, indexes 2 and 3 move to 1 and 2 (preserve 2)
     * and the count becomes 3. The array keeps its length, only the count shrinks, and the round
     * is saved only when it had games.
     */
    private void deleteGame( GameRecord game, int position)
    {
        int delIndex = position;
        int preserve;
        _sideGamesList.remove(game);

        RoundRecord theRound = IgolfGlobals.getCurrentRound();
        int gameCount = theRound.getGameCount();
        if( delIndex != -1 && gameCount > 0 )
        {
           // Deleting the last game needs no shift.
           if( delIndex < gameCount - 1 )
           {
              GameRecord[] theGames = theRound.games;
              preserve = (gameCount - delIndex) - 1;
              System.arraycopy( theGames, delIndex + 1, theGames, delIndex, preserve );
           }
           theRound.setGameCount( (byte)(gameCount - 1) );
           IgolfGlobals.getDatabase().rounds.saveRecord( theRound );
        }
    }
    /**
     * Runs when the setup dialog closes; only a SUCCESS result saves the game and refreshes the
     * list. It reads the game and the edit flag from _sideGameSetupDlg, so that field must not be
     * replaced while the dialog is open.
     */
    public final Runnable onSideGameSetup = new Runnable() 
    {
        @Override
        public void run()
        {
            if( _sideGameSetupDlg.getResult() == SideGameDialog.SUCCESS )
            {
                boolean editExisting = _sideGameSetupDlg.isEditExisting();
                GameRecord game = _sideGameSetupDlg.getGame();
                saveGameAndRound( game, editExisting );
                onRefresh();
            }
        }
    };
    /**
     * Runs after the selection dialog. For a picked game it opens a new setup dialog, choosing the
     * variant in the same order as onView but with no existing record, and chains to
     * onSideGameSetup. The selection dialog is dropped whether or not a game was picked.
     */
    public final Runnable onSideGameSelected = new Runnable() 
    {
        @Override
        public void run()
        {
            SideGame game = _selectSideGameDlg.getSelectedSideGame();
            if( game != null )
            {
                _sideGameSetupDlg = new SideGameDialog();
                if( game.getName().startsWith("Nassau") ){
                    _sideGameSetupDlg.setupGameNassau(game.getId(), 
                            SideGamesActivity.this, onSideGameSetup);
                }
                else if( game.isTeamGame() ){
                    _sideGameSetupDlg.setupTeamGame(game.getId(), 
                            SideGamesActivity.this, onSideGameSetup);
                }
                else if (game.getName().startsWith( "Wolf" )){
                    _sideGameSetupDlg.setupGameWolf(game.getId(), 
                            SideGamesActivity.this, onSideGameSetup);
                }else{
                    _sideGameSetupDlg.setupGame(   game.getId(), 
                            SideGamesActivity.this, onSideGameSetup);
                }
            }
            _selectSideGameDlg = null;
        }
    };

    /**
     * Returns true at the first listed game whose name starts with Wolf; an empty list gives
     * false.
     */
    private boolean isWolfGameActive()
    {
        boolean isActive = false;
        GameRecord game;
        for (int index = 0; index < _sideGamesList.size(); index++)
        {
            game = _sideGamesList.get(index);
            if (game.getName().startsWith( "Wolf" ))
            {
                isActive = true;
                break;
            }
        }
        return isActive;
    }
    
    /**
     * True if any listed game has a custom name set.
     */
    private boolean isCustomGameActive()
    {
        boolean isActive = false;
        GameRecord game;
        for (int index = 0; index < _sideGamesList.size(); index++)
        {
            game = _sideGamesList.get(index);
            if( game.getCustomName() != null )
            {
                isActive = true;
                break;
            }
        }
        return isActive;
    }
    
    /**
     * Shows each GameRecord as a row with its name and wager. getView reads rows from its own
     * _items reference, while ArrayAdapter's internal list, filled by setData, supplies the row
     * count.
     */
    private class SideGamesAdapter extends ArrayAdapter<GameRecord> 
    {
        private ArrayList<GameRecord> _items;
        private LayoutInflater _inflater;
        
           public SideGamesAdapter( Context context, int textViewResourceId, 
               ArrayList<GameRecord> items) 
           {
               // No items go to super, so the adapter stays empty until setData; getSystemService
               // here is the enclosing activity's method.
               super(context, textViewResourceId);
               _inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
               _items = items;
           }
           public void setData( ArrayList<GameRecord> items )
           {
            try 
            {
                _items = items;
                // clear empties ArrayAdapter's own list and not _items, so passing the same list
                // object back still re-adds all its games.
                clear();
                for( int n=0; n < _items.size(); n++ )
                {
                    add( items.get(n) );
                }
                notifyDataSetChanged();
            } 
            catch (Exception e) 
            {
                Log.e(LOGID,"AddSideGamesAdapter::setData exception "+ e.getMessage());
            }
           }

           @Override
           public View getView(int position, View convertView, ViewGroup parent) 
           {
               View v = convertView;
               // Recycled rows are reused; otherwise a row is inflated without a parent.
               if (v == null) 
               {
                   // new view
                   v = _inflater.inflate(R.layout.sidegames_row, null);
               }

            try 
            {
                RoundRecord theRound = IgolfGlobals.getCurrentRound();
                GameRecord sideGame = _items.get(position);
                GameInfo gameInfo = GameInfo.getInstance(sideGame.getId() );
                boolean isTeam = gameInfo.team;
                if (sideGame != null) 
                {
                    TextView text = (TextView) v.findViewById(R.id.sidegame_name);
                    if (text != null) 
                    {
                        String tmpStr = gameInfo.name;
                        
                        // A game that does not start on the round's first hole is labelled as a
                        // press with 1-based holes, so start 9 and end 17 show Press: 10-18.
                        if( sideGame.getStart() != theRound.getStartedFrom() )
                        {
                            tmpStr = "   Press: "+(sideGame.getStart()+1)+"-"+(sideGame.getEnd()+1);
                        }
                        if( isTeam )
                        {
                            tmpStr += " - team";
                        }
                        text.setText(tmpStr);
                    }
                    
                    TextView wagerView = (TextView) v.findViewById(R.id.wager);
                    if (wagerView != null) 
                    {
                        String wagerStr = GameInfo.formatWager(sideGame.getDollars(), sideGame.getCents() );
                        wagerView.setText( wagerStr );
                    }
                    
                }
                
            } 
            catch (Exception e) 
            {
                // Any error while filling the row is logged, and the view is returned as it
                // stands.
                Log.e(LOGID,"SideGamesAdapter:getView exception "+ e.getMessage());
            }
            return v;
        }
    }
}
