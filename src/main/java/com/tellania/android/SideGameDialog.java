/*
 * Builds and shows a modal Android AlertDialog in which the user sets up a new side game for the
 * current round, or edits an existing one: the wager, which players take part (singly or split
 * into two teams), the handicap mode, presses or a game-specific option, and a few check-box
 * options. Four entry points (setupGame, setupTeamGame, setupGameNassau, setupGameWolf) each
 * inflate their own layout and prefill the controls, from a GameRecord when editing and from the
 * current round otherwise. The OK, Cancel and back-key paths copy widget state into fields, clear
 * _running and post the caller's Runnable on a Handler. The caller then reads the outcome through
 * the getters, starting with getResult and isDialogCancelled.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.GameRecord;
import com.tellania.data.PlayerRecord;
import com.tellania.data.PlayerScores;
import com.tellania.data.RoundRecord;
import com.tellania.games.GameInfo;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.util.ArrayList;

/**
 * Holds both the live widgets of the last dialog built and the plain values copied out of them
 * when OK is pressed. The getters return those copies, so until a Runnable has been posted after
 * OK they hold defaults or values left over from an earlier use of the same instance.
 */
public class SideGameDialog 
{
	/**
	 * Starts at UNKNOWN and becomes SUCCESS only in an OK handler; every cancel path sets it back
	 * to UNKNOWN.
	 */
	private int _result = UNKNOWN;
	/**
	 * Raw text from the wager field, not parsed here; Nassau resets it to "" at setup, while the
	 * other dialogs leave it untouched until OK.
	 */
	private String _wager;
	/**
	 * Front and back nine wagers are filled only by the Nassau dialog, and only when separate
	 * wagers are turned on.
	 */
	private String _wagerFront9;
	private String _wagerBack9;
	/**
	 * Per-player participation flags for the individual dialogs (plain and Wolf), numbered 1 to 5
	 * to match isPlayerSelected; they are written only when OK is pressed.
	 */
	private boolean _player1Selected = false;
	private boolean _player2Selected = false;
	private boolean _player3Selected = false;
	private boolean _player4Selected = false;
	private boolean _player5Selected = false;
	/**
	 * Team membership flags written by the team and Nassau OK handlers. A player can be on team 1,
	 * on team 2 or on neither; the team check-box listeners uncheck the other column's box
	 * whenever one is clicked.
	 */
	private boolean _player1OnTeam1 = false;
	private boolean _player2OnTeam1 = false;
	private boolean _player3OnTeam1 = false;
	private boolean _player4OnTeam1 = false;
	private boolean _player5OnTeam1 = false;
	private boolean _player1OnTeam2 = false;
	private boolean _player2OnTeam2 = false;
	private boolean _player3OnTeam2 = false;
	private boolean _player4OnTeam2 = false;
	private boolean _player5OnTeam2 = false;
	/**
	 * Taken from IgolfGlobals by each setup method; decides how many player rows are revealed and,
	 * in Wolf, which checked boxes count toward the required number of players.
	 */
	private int _currentNumPlayers;
	public static final int BIRDIES_TYPE_NO_INCENTIVE = 0;
	public static final int BIRDIES_TYPE_REVERSES_POINTS = 1;
	public static final int BIRDIES_TYPE_DOUBLES_POINTS = 2;
	/**
	 * CUSTOM_TYPE values are positions in the custom options list that replaces the presses
	 * spinner's adapter for the custom game.
	 */
	public static final int CUSTOM_TYPE_POINTS_PER_HOLE = 0;
	public static final int CUSTOM_TYPE_TOTAL_WINS = 1;
	public static final int CUSTOM_TYPE_TOTAL_WINS_DIFFERENCE = 2;
	/**
	 * HANDICAP_TYPE values are used directly as positions in the handicap spinner; onItemSelected
	 * compares the raw position with HANDICAP_TYPE_HDCP_VALUES, so the spinner's entries have to
	 * stay in this order.
	 */
	public static final int HANDICAP_TYPE_NO_HANDICAP  = 0;
	public static final int HANDICAP_TYPE_HDCP_DIFFERENCE   = 1;
	public static final int HANDICAP_TYPE_FULL = 2;
	public static final int HANDICAP_TYPE_HDCP_VALUES = 3;
	/**
	 * Overwritten on OK with the handicap spinner's position, even when that spinner is hidden,
	 * because findViewById still finds a GONE view.
	 */
	private int _handicapType = 0;
	/**
	 * PRESSES_TYPE values are positions in the presses spinner; when editing, each setup maps the
	 * record's mask bits onto one of them.
	 */
	public static final int PRESSES_TYPE_NO_PRESSES = 0;
	public static final int PRESSES_TYPE_2_DOWN_CALLED = 1;
	public static final int PRESSES_TYPE_1_DOWN_CALLED = 2;	
	public static final int PRESSES_TYPE_2_DOWN_AUTO = 3;
	public static final int PRESSES_TYPE_1_DOWN_AUTO = 4;	
	/**
	 * Holds the presses spinner's position after OK; for the Vegas and custom games the same
	 * spinner carries their own option list, so this field then holds that position too.
	 */
	private int _pressesType = 0;
	private boolean _carryoversSelected = false;
	private boolean _parToWinSelected = false;
	/**
	 * True for setupTeamGame and for every Nassau game except id 5; it also selects which warning
	 * text verifyCount shows.
	 */
	private boolean _teamGame = false;
	/**
	 * Current round from IgolfGlobals; its playerScores supply the default handicaps for a new
	 * game.
	 */
	private RoundRecord _theRound;
	private int _gameSelected = -1;
	/**
	 * The record passed in, or a fresh one for new games; setup writes the game id and round
	 * handicaps into it when not editing, and getGame returns it.
	 */
	private GameRecord _theGame;
	/**
	 * True from the start of a setup call until one outcome (OK, Cancel or back) is handled; the
	 * cancel listener uses it to tell whether a button already reported the outcome.
	 */
	private boolean _running = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * posted Runnable runs on that thread after the click handler returns, not inside it.
	 */
	private final Handler _handler = new Handler();
	/**
	 * Selects between prefilling from the passed record and using defaults; several setup branches
	 * also lock the player boxes when it is set.
	 */
	private boolean _editExisting;
	/**
	 * Set to true by both the Cancel button and the back-key path and read through
	 * isDialogCancelled.
	 */
	private boolean _cancel = false;
	
	/**
	 * Set by setupGameNassau so that isPlayerSelected(int) reads the team-1 column, which is where
	 * the Nassau dialog records individual players.
	 */
	private boolean _gameIsNassau = false;
	
	private boolean _gameIsVegas = false;
	/**
	 * Stays -1 unless setupTeamGame sees game id 25; it is then set from options[0] when editing,
	 * or to 0, and replaced by the spinner position on OK.
	 */
	private int _vegasOptionType = -1;
	
	private boolean _gameIsCustom = false;
	/**
	 * Stays -1 unless setupGame sees game id 24; it then starts as a CUSTOM_TYPE value and is
	 * replaced on OK by the spinner position.
	 */
	private int _customOptionType = -1;
	private String _customName = "";
	private TextView _customNameTV = null;
	/**
	 * Custom-name widgets are looked up in every setupGame call but shown only for game id 24; in
	 * other games they are set to GONE.
	 */
	private EditText _customNameET = null;
	
	//*************************************
	//**    For WOLF
	private boolean _gameIsWolf3 = false;
	/**
	 * Exactly one of the two Wolf flags is set by setupGameWolf (id 22 or 23); CustomListener uses
	 * them to decide how many players must be checked.
	 */
	private boolean _gameIsWolf4 = false;
	/**
	 * Position chosen in the first-wolf spinner, which is also a player index (0 to 4). It stays
	 * -1 when editing, because the spinner is then hidden and gets no listener.
	 */
	private int _currentPlayerIndex = -1;
	/**
	 * Prefilled from options[0] being non-zero when editing; re-read on OK from the par-to-win
	 * check box, which the Wolf dialog relabels.
	 */
	private boolean _loneWolfMustWin = false;
	//*************************************
	
	//*************************************
	//** public members for all games   **
	//*************************************
	public int getResult() { return _result;}
	/**
	 * Inverted flag: true only after a Nassau setup or toggle has turned on separate front and
	 * back wagers, which is when getWagerFront9 and getWagerBack9 come from the dialog.
	 */
	public boolean isFrontBackWagerEnabled() { return !_hideFrontBackWager; }
	public String getWager() { return _wager;}
	public String getWagerFront9() { return _wagerFront9; }
	public String getWagerBack9() { return _wagerBack9; }
	public boolean isTeamGame() { return _teamGame; }
	/**
	 * Only stores the value; each setup method takes its game id as a parameter.
	 */
	public void setGame( int game ) { _gameSelected = game; }
	public GameRecord getGame() { return _theGame; }
	/**
	 * For Nassau this delegates to the team-1 column. Example: an individual Nassau with players 1
	 * and 3 ticked gives isPlayerSelected(3) = _player3OnTeam1 = true. Other games switch on the
	 * number, and any number outside 1 to 5 returns false.
	 */
	public boolean isPlayerSelected( int playerNumber ) 
	{
		boolean result = false;
		
		if ( _gameIsNassau )
			result = isPlayerSelected(1, playerNumber ); // player on team 1
		else
		{
			switch( playerNumber )
			{
				case 1:
					result = _player1Selected ? true : false;
					break;
				case 2:
					result = _player2Selected ? true : false;
					break;
				case 3:
					result = _player3Selected ? true : false;
					break;
				case 4:
					result = _player4Selected ? true : false;
					break;
				case 5:
					result = _player5Selected ? true : false;
					break;
			}
		}
		return(result);	
	} 
	
	/**
	 * Returns the cached byte for players 1 to 5 and 0 for any other number. The cache is filled
	 * from the game record at setup and replaced by typed values when OK is pressed with the
	 * per-player handicap option selected.
	 */
	public byte getPlayerHandicap( int playerNumber )
	{
		byte result = 0;
		switch( playerNumber )
		{
			case 1:
				result = _p1Hdcp;
				break;
			case 2:
				result = _p2Hdcp;
				break;
			case 3:
				result = _p3Hdcp;
				break;
			case 4:
				result = _p4Hdcp;
				break;
			case 5:
				result = _p5Hdcp;
				break;
				
		}
		return result;
	}
	
	/**
	 * Reads the flags that the team and Nassau OK handlers wrote; a team number other than 1 or 2
	 * returns false for every player.
	 */
	public boolean isPlayerSelected( int team, int playerNumber ) 
	{ 
		boolean result = false;
			
		if ( team == 1 )
		{
			switch( playerNumber )
			{
				case 1:
					result = _player1OnTeam1 ? true : false;
					break;
				case 2:
					result = _player2OnTeam1 ? true : false;
					break;
				case 3:
					result = _player3OnTeam1 ? true : false;
					break;
				case 4:
					result = _player4OnTeam1 ? true : false;
					break;
				case 5:
					result = _player5OnTeam1 ? true : false;
					break;
			}
		}
		else if ( team == 2 )
		{
			switch( playerNumber )
			{
				case 1:
					result = _player1OnTeam2 ? true : false;
					break;
				case 2:
					result = _player2OnTeam2 ? true : false;
					break;
				case 3:
					result = _player3OnTeam2 ? true : false;
					break;
				case 4:
					result = _player4OnTeam2 ? true : false;
					break;
				case 5:
					result = _player5OnTeam2 ? true : false;
					break;
			}
		}
		return(result);	
	} 
	
	public int getHandicapType() { return(_handicapType); }
	public int getVegasOption() { return( _vegasOptionType ); }
	public int getCustomOption() { return( _customOptionType ); }
	public String getCustomName() { return( _customName); }
	public int getPressesType() { return(_pressesType); }
	public boolean isCarryoversSelected() { return(_carryoversSelected); }
	public boolean isParToWinSelected() { return(_parToWinSelected); }
	
	// Wolf games
	public boolean isLoneWolfMustWinSelected() { return(_loneWolfMustWin); }
	
	// this lets you know you are editing a previous result
	public boolean isEditExisting() { return(_editExisting); }
	
	// if the dialog is running, don't reload it
	public boolean isRunning() { return(_running); }
	
	// if the user cancelled the dialog
	public boolean isDialogCancelled() { return(_cancel); }
	
	// Back key or outside touch: same outcome as the Cancel button, unless that already ran.
	private DialogInterface.OnCancelListener cancelListener( final Runnable runnable )
	{
		return new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// The Cancel button clears _running and then calls dialog.cancel(), which also
				// triggers this listener; this return keeps the Runnable from being posted a
				// second time for the same outcome.
				if ( !_running ) return;
				_result = UNKNOWN;
				_running = false;
				_cancel = true;
				// Posted rather than run directly, so the caller reacts after the dialog's own
				// event handling finishes.
				_handler.post(runnable);
			}
		};
	}
	
	// Wolf games
	public int getPlayerForLoneWolf() { return(_currentPlayerIndex); }
		
	/**
	 * New-game form: a fresh GameRecord and no editing, so the id and round handicaps are written
	 * into that record.
	 */
	public void setupGame( int gameId, Activity activity, Runnable runnable )
	{
		setupGame( gameId, new GameRecord(), false, activity, runnable );
	}
	
	/**
	 * Individual-game setup: inflates sidegame_dlg, shows or hides each option control according
	 * to the GameInfo flags, prefills from theGame when editExisting is true, and shows the
	 * dialog. The OK handler copies every control into fields and posts runnable.
	 */
	public void setupGame( int gameId, GameRecord theGame, boolean editExisting, Activity activity, Runnable runnable )
	{
		// Set before any widget work, so isRunning already reports true while the dialog is being
		// built.
		_running = true;
		_context = activity;
		_runnable = runnable;
		
		_teamGame = false;
		
		_editExisting = editExisting;
		_theGame = theGame;
		// Only new records get the id; an edited record keeps its stored id. The byte cast keeps
		// the low eight bits, so the ids used here (up to 29) pass through unchanged.
		if ( !_editExisting ) _theGame.setId( (byte)gameId );
		_theRound = IgolfGlobals.getCurrentRound();
		// The GameInfo flags handicapped, presses, carryovers, parToWin and changePlayers decide
		// which controls appear below and whether the player boxes stay editable.
		GameInfo game = GameInfo.getInstance(gameId);
		String gameNameStr = game.name + L10n.getString(L10n.gameAndWager);
		
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with no parent because the builder's setView attaches it to the dialog later.
		_view = inflater.inflate(R.layout.sidegame_dlg, null);
		
		// set up custom game options if this is Custom game
		_customNameTV = (TextView)_view.findViewById( R.id.custom_label);
		_customNameET = (EditText)_view.findViewById( R.id.custom_value);
		   
		// Game id 24 turns on the name row and makes the presses spinner carry the custom options
		// further down.
		if ( game.id == 24 )
		{
			_customNameTV.setVisibility( View.VISIBLE );
			_customNameET.setVisibility( View.VISIBLE );
			if ( _editExisting )
			{
				_customOptionType = CUSTOM_TYPE_POINTS_PER_HOLE;
				// Bit 256 is tested first, so a record with both 256 and 512 set maps to
				// CUSTOM_TYPE_TOTAL_WINS; a record with neither bit stays at points per hole.
				if ( theGame.testMaskBits( 256 ) ) _customOptionType = CUSTOM_TYPE_TOTAL_WINS;
				else if ( theGame.testMaskBits( 512 ) )  _customOptionType = CUSTOM_TYPE_TOTAL_WINS_DIFFERENCE;
				_customName = _theGame.customName;
				_customNameET.setText( _customName );
			}
			else 
			{
				_customOptionType =  CUSTOM_TYPE_POINTS_PER_HOLE;
				_customName = "";
			}
			_gameIsCustom = true;
		}
		else
		{
			_customNameTV.setVisibility( View.GONE );
			_customNameET.setVisibility( View.GONE );	
		}
		
			
		TextView sgName = (TextView)_view.findViewById(R.id.sidegame_name_label );
		sgName.setText(gameNameStr);
		
		EditText wagerValue = (EditText)_view.findViewById( R.id.wager_value);
		if ( _editExisting ) 
		{
			// Only edited games get a formatted wager from dollars and cents; a new game leaves
			// the field as the layout defines it.
			String wagerString = GameInfo.formatWager(null, theGame.dollars, theGame.cents );
			if ( wagerValue != null ) wagerValue.setText(wagerString);
		}
		
		// The count decides how many rows the fall-through switch below reveals.
		_currentNumPlayers = IgolfGlobals.getCurrentNumPlayers();
		PlayerScores[] playerScores = _theRound.playerScores;
	   
		final CheckBox p1Check = (CheckBox)_view.findViewById( R.id.player1 );
		p1Check.setText( IgolfGlobals.getCurrentPlayerRecord(0).getScorecardName() );
		final CheckBox p2Check = (CheckBox)_view.findViewById( R.id.player2 );
		p2Check.setText( IgolfGlobals.getCurrentPlayerRecord(1).getScorecardName() );
		final CheckBox p3Check = (CheckBox)_view.findViewById( R.id.player3 );
		_p3Row = (TableRow)_view.findViewById( R.id.player3_row );
		// Rows for players 3 to 5 start hidden, and the switch below re-shows only as many as the
		// round has players.
		_p3Row.setVisibility( View.GONE );
		final CheckBox p4Check = (CheckBox)_view.findViewById( R.id.player4 );
		_p4Row = (TableRow)_view.findViewById( R.id.player4_row );
		_p4Row.setVisibility( View.GONE );
		final CheckBox p5Check = (CheckBox)_view.findViewById( R.id.player5 );
		_p5Row = (TableRow)_view.findViewById( R.id.player5_row );
		_p5Row.setVisibility( View.GONE );
		   
		// The cases fall through on purpose: 5 players reveals rows 5, 4 and 3, 4 players reveals
		// rows 4 and 3, and 1 or 2 players reveals none. Players 1 and 2 are always shown.
		switch( _currentNumPlayers )
		{
		
		case 5:
			_p5Row.setVisibility( View.VISIBLE );
			p5Check.setText( IgolfGlobals.getCurrentPlayerRecord(4).getScorecardName() );
		case 4:
			_p4Row.setVisibility( View.VISIBLE );
			p4Check.setText( IgolfGlobals.getCurrentPlayerRecord(3).getScorecardName() );
		case 3:
			_p3Row.setVisibility( View.VISIBLE );
			p3Check.setText( IgolfGlobals.getCurrentPlayerRecord(2).getScorecardName() );		
		case 2:
		case 1:
			break;
		}
		
		// When editing, each box mirrors isPlaying for its index, for all five slots whatever the
		// player count.
		if ( _editExisting )
		{
			p1Check.setChecked( theGame.isPlaying( 0 ) );
			p2Check.setChecked( theGame.isPlaying( 1 ) );
			p3Check.setChecked( theGame.isPlaying( 2 ) );
			p4Check.setChecked( theGame.isPlaying( 3 ) );
			p5Check.setChecked( theGame.isPlaying( 4 ) );	
			
			// Games that do not allow player changes lock the prefilled boxes, so OK returns the
			// stored set unchanged.
			if ( !game.changePlayers )
			{
				p1Check.setEnabled( false );
				p2Check.setEnabled( false );
				p3Check.setEnabled( false );
				p4Check.setEnabled( false );
				p5Check.setEnabled( false );
			}					
		}
		else
		{
			// New games check all five boxes, hidden ones included; the OK handler reads hidden
			// boxes as well, so _player4Selected and _player5Selected come back true in a
			// three-player round.
			p1Check.setChecked( true );
			p2Check.setChecked( true );
			p3Check.setChecked( true );
			p4Check.setChecked( true );
			p5Check.setChecked( true );
		}
		
		TextView optionsView = (TextView)_view.findViewById( R.id.sidegame_options_label );
		// The options heading starts hidden, and each option section below that applies to the
		// game shows it again.
		optionsView.setVisibility( View.GONE );
		// HANDICAP SELECTION FOR INDIVIDUAL GAMES
		_hdcpLabelTV = (TextView)_view.findViewById( R.id.sidegame_handicap_label );
		// The handicap label and edit fields are INVISIBLE rather than GONE, so they keep their
		// layout space while hidden.
		_hdcpLabelTV.setVisibility( View.INVISIBLE );
		_p1HdcpET = (EditText)_view.findViewById( R.id.player1_hdcp );
		_p1HdcpET.setVisibility( View.INVISIBLE );
		_p2HdcpET = (EditText)_view.findViewById( R.id.player2_hdcp );
		_p2HdcpET.setVisibility( View.INVISIBLE );
		_p3HdcpET = (EditText)_view.findViewById( R.id.player3_hdcp );
		_p3HdcpET.setVisibility( View.INVISIBLE );
		_p4HdcpET = (EditText)_view.findViewById( R.id.player4_hdcp );
		_p4HdcpET.setVisibility( View.INVISIBLE );
		_p5HdcpET = (EditText)_view.findViewById( R.id.player5_hdcp );
		_p5HdcpET.setVisibility( View.INVISIBLE );
		// if not editing, set the numbers for the current round.
		if ( !editExisting )
		{
			PlayerScores[] roundScores = _theRound.playerScores;
			for ( int p=0; p < _currentNumPlayers; p++ )
				_theGame.handicap[p] = roundScores[p].getHandicap();
			// copy the handicaps from the game record
			_p1Hdcp = _theGame.handicap[0];
			_p2Hdcp = _theGame.handicap[1];
			_p3Hdcp = _theGame.handicap[2];
			_p4Hdcp = _theGame.handicap[3];
			_p5Hdcp = _theGame.handicap[4];
		}
		else
		{
			// copy the handicaps from the game record
			_p1Hdcp = _theGame.handicap[0];
			_p2Hdcp = _theGame.handicap[1];
			_p3Hdcp = _theGame.handicap[2];
			_p4Hdcp = _theGame.handicap[3];
			_p5Hdcp = _theGame.handicap[4];
		}
		
		// Both the handicap spinner and the OK handler work with the five edit fields held in
		// fields.
		Spinner hdcpSpin = (Spinner)_view.findViewById( R.id.sidegame_options_handicap );
		// Make handicap values visible if the .spinner reads "Custom..."
		hdcpSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			// Choosing the per-player option shows all five edit fields and refills them from
			// _theGame.handicap, so switching away and back throws away typed values. Any other
			// position hides the fields without clearing their text.
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				if ( position == HANDICAP_TYPE_HDCP_VALUES )
				{
					_p1HdcpET.setVisibility( View.VISIBLE );
					_p1HdcpET.setText( Integer.toString(_theGame.handicap[0]) );
					_p2HdcpET.setVisibility( View.VISIBLE );
					_p2HdcpET.setText( Integer.toString(_theGame.handicap[1]) );
					_p3HdcpET.setVisibility( View.VISIBLE );
					_p3HdcpET.setText( Integer.toString(_theGame.handicap[2]) );
					_p4HdcpET.setVisibility( View.VISIBLE );
					_p4HdcpET.setText( Integer.toString(_theGame.handicap[3]) );
					_p5HdcpET.setVisibility( View.VISIBLE );
					_p5HdcpET.setText( Integer.toString(_theGame.handicap[4]) );
				}
				else
				{	
					_p1HdcpET.setVisibility( View.INVISIBLE );
					_p2HdcpET.setVisibility( View.INVISIBLE );
					_p3HdcpET.setVisibility( View.INVISIBLE );
					_p4HdcpET.setVisibility( View.INVISIBLE );
					_p5HdcpET.setVisibility( View.INVISIBLE );
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) { //nothing
			}
		});
		
		// The spinner starts at FULL and is moved to the mapped value. For an edited record: bit 1
		// clear gives NO_HANDICAP; bit 1 with 16 gives HDCP_DIFFERENCE; bit 1 with 32 (and not 16)
		// gives HDCP_VALUES; bit 1 alone gives FULL. A new game stays at FULL.
		if ( game.handicapped )
		{
			optionsView.setVisibility( View.VISIBLE );
			hdcpSpin.setVisibility( View.VISIBLE );
			hdcpSpin.setSelection(HANDICAP_TYPE_FULL);
			
			int i = HANDICAP_TYPE_FULL;
			if ( _editExisting )
			{
				if ( theGame.testMaskBits( 1 ) )
				{
					if ( theGame.testMaskBits( 16 ) ) i = HANDICAP_TYPE_HDCP_DIFFERENCE;
					else if ( theGame.testMaskBits( 32 ) ) i = HANDICAP_TYPE_HDCP_VALUES;
					else i = HANDICAP_TYPE_FULL;
				}
				else i = HANDICAP_TYPE_NO_HANDICAP;
			}
			if ( hdcpSpin != null ) 
			{
				hdcpSpin.setSelection(i);
				// Make handicap values visible if the .spinner reads "Custom..."
				if ( i == HANDICAP_TYPE_HDCP_VALUES )
				{
					_p1HdcpET.setVisibility( View.VISIBLE );
					_p1HdcpET.setText( Integer.toString(_theGame.handicap[0]) );
					_p2HdcpET.setVisibility( View.VISIBLE );
					_p2HdcpET.setText( Integer.toString(_theGame.handicap[1]) );
					_p3HdcpET.setVisibility( View.VISIBLE );
					_p3HdcpET.setText( Integer.toString(_theGame.handicap[2]) );
					_p4HdcpET.setVisibility( View.VISIBLE );
					_p4HdcpET.setText( Integer.toString(_theGame.handicap[3]) );
					_p5HdcpET.setVisibility( View.VISIBLE );
					_p5HdcpET.setText( Integer.toString(_theGame.handicap[4]) );
				}
			}
		}
		else
			hdcpSpin.setVisibility( View.GONE );
		
		Spinner pressesSpin = (Spinner)_view.findViewById( R.id.sidegame_options_presses );
		// Presses mapping for an edited record: bit 2 clear gives NO_PRESSES; 2 alone gives
		// 2_DOWN_CALLED; 2 and 64 give 1_DOWN_CALLED; 2 and 128 give 2_DOWN_AUTO; 2, 128 and 64
		// give 1_DOWN_AUTO. A new game keeps the spinner's initial position.
		if ( game.presses )
		{
			optionsView.setVisibility( View.VISIBLE );
			pressesSpin.setVisibility( View.VISIBLE );
			if ( _editExisting )
			{
				int i = PRESSES_TYPE_NO_PRESSES;
				if ( theGame.testMaskBits( 2 ) )
				{
					i = PRESSES_TYPE_2_DOWN_CALLED;
					if ( theGame.testMaskBits( 128 ) ){
						if ( theGame.testMaskBits( 64 ) ) i = PRESSES_TYPE_1_DOWN_AUTO;
						else i = PRESSES_TYPE_2_DOWN_AUTO;
					}else if ( theGame.testMaskBits( 64 ) ) i = PRESSES_TYPE_1_DOWN_CALLED;
				}
				if ( pressesSpin != null ) pressesSpin.setSelection(i);
			}
		}
		else if ( _gameIsCustom )
		{
			Resources res = _context.getResources();
			String[] customList = res.getStringArray(R.array.sidegame_options_custom );
			ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>( _context, android.R.layout.simple_dropdown_item_1line, customList);
			pressesSpin.setAdapter( adapter );
			pressesSpin.setPrompt( res.getText(R.string.sidegame_options_custom_prompt ));
			
			// _customOptionType was set above to a CUSTOM_TYPE value (0 to 2), which is an index
			// into the custom list.
			pressesSpin.setSelection( _customOptionType );
		}
		else
			pressesSpin.setVisibility( View.GONE );
		
		// The carry-overs box is reused: for game 15 it is relabeled "Pay difference", checked by
		// default on new games and set from mask bit 2048 when editing. OK still stores it in
		// _carryoversSelected, so callers read that option through isCarryoversSelected.
		CheckBox coCheck = (CheckBox)_view.findViewById( R.id.carryovers );
		if ( game.carryovers )
		{
			optionsView.setVisibility( View.VISIBLE );
			coCheck.setVisibility( View.VISIBLE );
			if ( _editExisting )
			{
				if ( theGame.testMaskBits( 8 ) )
				{
					coCheck.setChecked( true );
				}				
			}
		}
		else if ( game.id == 15 )
		{
			optionsView.setVisibility( View.VISIBLE );
			coCheck.setVisibility( View.VISIBLE );
			coCheck.setText( "Pay difference" );
			if ( _editExisting )
			{
				if (  theGame.testMaskBits( 2048 ) )
				coCheck.setChecked( true );
			}
			else
			{
				coCheck.setChecked( true );	
			}
				
		}
		else
			coCheck.setVisibility( View.GONE );
		
		// Par-to-win is restored from mask bit 256, the same bit the custom game reads as
		// TOTAL_WINS; the two readings apply to different games.
		CheckBox ptwCheck = (CheckBox)_view.findViewById( R.id.partowin );
		if ( game.parToWin )
		{
			optionsView.setVisibility( View.VISIBLE );
			ptwCheck.setVisibility( View.VISIBLE );
			if ( _editExisting )
			{
				if ( theGame.testMaskBits( 256 ) )
				{
					ptwCheck.setChecked( true );
				}				
			}
		}
		else
			ptwCheck.setVisibility( View.GONE );
				
		// Cancelable, so the back key and outside touches reach cancelListener, which reports the
		// same outcome as the Cancel button.
		AlertDialog.Builder builder = new AlertDialog.Builder( activity );
		builder.setView( _view );
		builder.setTitle( R.string.sidegame_dialog_title );
		builder.setCancelable(true);
		builder.setOnCancelListener( cancelListener( runnable ) );
		
		// OK handler: AlertDialog dismisses itself after a builder button is clicked, so this only
		// copies widget state into fields and notifies the caller.
		builder.setPositiveButton( R.string.button_ok,  new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				_result = SUCCESS;
				EditText wagerValue = (EditText)_view.findViewById( R.id.wager_value);
				if ( wagerValue != null ) _wager = wagerValue.getText().toString();
				
				// Boxes are read whether or not their rows are visible, so the flags for absent
				// players reflect the boxes' checked state set at setup.
				CheckBox playerCheck = (CheckBox)_view.findViewById( R.id.player1 );
				if ( playerCheck != null ) _player1Selected = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player2 );
				if ( playerCheck != null ) _player2Selected = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player3 );
				if ( playerCheck != null ) _player3Selected = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player4 );
				if ( playerCheck != null ) _player4Selected = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player5 );
				if ( playerCheck != null ) _player5Selected = playerCheck.isChecked();
			     
				// The spinner position is read even when the spinner is GONE; for an unhandicapped
				// game _handicapType is then whatever position the spinner holds.
				Spinner hdcpSpin = (Spinner)_view.findViewById( R.id.sidegame_options_handicap );
				if ( hdcpSpin != null ) _handicapType = hdcpSpin.getSelectedItemPosition();
				// read the custom handicap values
				if ( _handicapType == HANDICAP_TYPE_HDCP_VALUES)
				{
					 String tmpStr = _p1HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p1Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p1Hdcp = 0;
					 tmpStr = _p2HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p2Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p2Hdcp = 0;
					 tmpStr = _p3HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p3Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p3Hdcp = 0;
					 tmpStr = _p4HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p4Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p4Hdcp = 0;
					 tmpStr = _p5HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p5Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p5Hdcp = 0;
				}
				Spinner pressesSpin = (Spinner)_view.findViewById( R.id.sidegame_options_presses );
				if ( pressesSpin != null ) _pressesType = pressesSpin.getSelectedItemPosition();
				// For the custom game the presses spinner holds the custom option, and the typed
				// name replaces _customName.
				if ( _gameIsCustom)
				{
					_customOptionType = _pressesType;
					_customName = _customNameET.getText().toString();
				}
						
				CheckBox coCheck = (CheckBox)_view.findViewById( R.id.carryovers );
				if ( coCheck != null ) _carryoversSelected = coCheck.isChecked();
				
				CheckBox ptwCheck = (CheckBox)_view.findViewById( R.id.partowin );
				if ( ptwCheck != null ) _parToWinSelected = ptwCheck.isChecked();
				
				// Cleared before the post so that isRunning is already false when the Runnable
				// runs.
				_running = false;
				_handler.post(runnable);
			}
		 });
		   
		 builder.setNegativeButton( R.string.button_cancel, new DialogInterface.OnClickListener() 
		 {
			 public void onClick(DialogInterface dialog, int id) 
			 {
				 _result = UNKNOWN;
				 _running = false;
				 _cancel = true;
				 // Posted before dialog.cancel(); the cancel listener that the call triggers sees
				 // _running false and returns, so the Runnable runs once.
				 _handler.post(runnable);
				 // Only the Cancel button reaches this listener. Dismissing with the back key
				 // cancels the dialog without calling it; the builder's cancel listener covers
				 // that case.
				 dialog.cancel();
			 }
		 });
		  
		 builder.show();
	}

		/**
		 * New-game form of the team setup, with a fresh GameRecord.
		 */
		public void setupTeamGame( int gameId, Activity activity, Runnable runnable )
		{
			setupTeamGame( gameId, new GameRecord(), false, activity, runnable);
		}
	
	/**
	 * Team-game setup on sidegameteam_dlg: each player has one box per team, and clicking either
	 * box unchecks the other, so clicks never leave a player on both teams. The options follow the
	 * same rules as setupGame, except that game 25 uses the presses spinner for its own list and
	 * game 29 relabels the carry-overs box.
	 */
	public void setupTeamGame( int gameId, GameRecord theGame, boolean editExisting, Activity activity, Runnable runnable )
	{
		_running = true;
		_context = activity;
		_runnable = runnable;
		_teamGame = true;
		_editExisting = editExisting;
		_theGame = theGame;
		if ( !_editExisting ) _theGame.setId( (byte)gameId );
		_theRound = IgolfGlobals.getCurrentRound();   
		GameInfo game = GameInfo.getInstance(gameId);
		String gameNameStr = game.name + L10n.getString(L10n.gameAndWager);
		
		// is this vegas?
		if ( game.id == 25 )
		{
			// The stored Vegas option is options[0] of the record; a new game starts at list
			// position 0.
			if ( _editExisting )
			{
				_vegasOptionType = _theGame.options[0];
			}
			else
				_vegasOptionType = 0;
			
			_gameIsVegas = true;
		}
		
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated after the Vegas check, which needs only the GameInfo and the record.
		_view = inflater.inflate(R.layout.sidegameteam_dlg, null);
		
		TextView sgName = (TextView)_view.findViewById( R.id.sidegame_name_label );
		sgName.setText(gameNameStr);
		
		EditText wagerValue = (EditText)_view.findViewById( R.id.wager_value);
		if ( _editExisting ) 
		{
			String wagerString = GameInfo.formatWager(null, theGame.dollars, theGame.cents );
			if ( wagerValue != null ) wagerValue.setText(wagerString);
		}
		
		_currentNumPlayers = IgolfGlobals.getCurrentNumPlayers();
	    PlayerScores[] playerScores = _theRound.playerScores;
	   
		// Team boxes are kept in fields so that each listener can reach the opposite box, even one
		// looked up after the listener was created.
		_p1t1Check = (CheckBox)_view.findViewById( R.id.player1Team1 );
		_p1t1Check.setText( IgolfGlobals.getCurrentPlayerRecord(0).getScorecardName() );
		// Runs after the box has toggled and unchecks the team-2 box either way, so unchecking a
		// team-1 box also clears that player's team-2 box.
		_p1t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				_p1t2Check.setChecked( false );
			}
		});
		
		_p2t1Check = (CheckBox)_view.findViewById( R.id.player2Team1 );
		_p2t1Check.setText( IgolfGlobals.getCurrentPlayerRecord(1).getScorecardName() );
		_p2t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) { _p2t2Check.setChecked( false ); }
		});
		
		_p3t1Check = (CheckBox)_view.findViewById( R.id.player3Team1 );
		// Row 3 holds the team-1 box; the team-2 boxes for players 3 to 5 are hidden one by one
		// here and re-shown by the switch.
		_p3Row = (TableRow)_view.findViewById( R.id.player3_row );
		_p3Row.setVisibility( View.GONE );
		_p3t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) { _p3t2Check.setChecked( false ); }
		});
		
		_p4t1Check = (CheckBox)_view.findViewById( R.id.player4Team1 );
		_p4Row = (TableRow)_view.findViewById( R.id.player4_row );
		_p4Row.setVisibility( View.GONE );
		_p4t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) { _p4t2Check.setChecked( false ); }
		});
		
		_p5t1Check = (CheckBox)_view.findViewById( R.id.player5Team1 );
		_p5Row = (TableRow)_view.findViewById( R.id.player5_row );
		_p5Row.setVisibility( View.GONE );
		_p5t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) { _p5t2Check.setChecked( false ); }
		});
		
		_p1t2Check = (CheckBox)_view.findViewById( R.id.player1Team2 );
		_p1t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(0).getScorecardName() );	
		_p1t2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				_p1t1Check.setChecked( false );
			}
		});
		
		_p2t2Check = (CheckBox)_view.findViewById( R.id.player2Team2 );
		_p2t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(1).getScorecardName() );
		_p2t2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) { _p2t1Check.setChecked( false ); }
		});
		
		_p3t2Check = (CheckBox)_view.findViewById( R.id.player3Team2 );
		_p3t2Check.setVisibility( View.GONE );
		_p3t2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) { _p3t1Check.setChecked( false ); }
		});
		
		_p4t2Check = (CheckBox)_view.findViewById( R.id.player4Team2 );
		_p4t2Check.setVisibility( View.GONE );
		_p4t2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) { _p4t1Check.setChecked( false ); }
		});
		
		_p5t2Check = (CheckBox)_view.findViewById( R.id.player5Team2 );
		_p5t2Check.setVisibility( View.GONE );
		_p5t2Check.setOnClickListener(new android.view.View.OnClickListener() 
			{
				public void onClick(View v) { _p5t1Check.setChecked( false ); }
			});

		// The cases fall through the same way as in setupGame: 5 players reveals both boxes for
		// players 5, 4 and 3, and 4 players stops after player 3.
		switch( _currentNumPlayers )
		{
			case 5:
				_p5Row.setVisibility( View.VISIBLE );
				_p5t1Check.setText( IgolfGlobals.getCurrentPlayerRecord(4).getScorecardName() );
				_p5t2Check.setVisibility( View.VISIBLE );
				_p5t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(4).getScorecardName());
			case 4:
				_p4Row.setVisibility( View.VISIBLE );
				_p4t1Check.setText ( IgolfGlobals.getCurrentPlayerRecord(3).getScorecardName() );
				_p4t2Check.setVisibility( View.VISIBLE );
				_p4t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(3).getScorecardName());
			case 3:
				_p3Row.setVisibility( View.VISIBLE );
				_p3t1Check.setText( IgolfGlobals.getCurrentPlayerRecord(2).getScorecardName() );	
				_p3t2Check.setVisibility( View.VISIBLE );
				_p3t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(2).getScorecardName());
			case 2:
			case 1:
			break;
		}
		
		// Only sets boxes that the record marks; a box not marked keeps the state it has in the
		// layout.
		if ( _editExisting )
		{
			if (theGame.isTeamA(0)) _p1t1Check.setChecked( true );
			if (theGame.isTeamB(0)) _p1t2Check.setChecked( true );
			if (theGame.isTeamA(1)) _p2t1Check.setChecked( true );
			if (theGame.isTeamB(1)) _p2t2Check.setChecked( true );
			if (theGame.isTeamA(2)) _p3t1Check.setChecked( true );
			if (theGame.isTeamB(2)) _p3t2Check.setChecked( true );
			if (theGame.isTeamA(3)) _p4t1Check.setChecked( true );
			if (theGame.isTeamB(3)) _p4t2Check.setChecked( true );
			if (theGame.isTeamA(4)) _p5t1Check.setChecked( true );
			if (theGame.isTeamB(4)) _p5t2Check.setChecked( true );
					
			if ( !game.changePlayers )
			{
				_p1t1Check.setEnabled( false );
				_p2t1Check.setEnabled( false );
				_p3t1Check.setEnabled( false );
				_p4t1Check.setEnabled( false );
				_p5t1Check.setEnabled( false );
				_p1t2Check.setEnabled( false );
				_p2t2Check.setEnabled( false );
				_p3t2Check.setEnabled( false );
				_p4t2Check.setEnabled( false );
				_p5t2Check.setEnabled( false );
			}					
		}
		else
		{
			// A new game with four or more players splits players 1 and 2 against 3 and 4; player
			// 5 starts on neither team, and rounds with fewer than four players get no preset.
			if ( _currentNumPlayers >= 4)
			{
				_p1t1Check.setChecked( true );
				_p2t1Check.setChecked( true );
				_p3t2Check.setChecked( true );
				_p4t2Check.setChecked( true );	
			}
		}
		
		TextView optionsView = (TextView)_view.findViewById( R.id.sidegame_options_label );
		optionsView.setVisibility( View.GONE );
		// HANDICAP SELECTION
		_hdcpLabelTV = (TextView)_view.findViewById( R.id.sidegame_handicap_label );
		_hdcpLabelTV.setVisibility( View.INVISIBLE );
		_p1HdcpET = (EditText)_view.findViewById( R.id.player1_hdcp );
		_p1HdcpET.setVisibility( View.INVISIBLE );
		_p2HdcpET = (EditText)_view.findViewById( R.id.player2_hdcp );
		_p2HdcpET.setVisibility( View.INVISIBLE );
		_p3HdcpET = (EditText)_view.findViewById( R.id.player3_hdcp );
		_p3HdcpET.setVisibility( View.INVISIBLE );
		_p4HdcpET = (EditText)_view.findViewById( R.id.player4_hdcp );
		_p4HdcpET.setVisibility( View.INVISIBLE );
		_p5HdcpET = (EditText)_view.findViewById( R.id.player5_hdcp );
		_p5HdcpET.setVisibility( View.INVISIBLE );
		// if not editing, set the numbers for the current round.
		if ( !editExisting )
		{
			// Same handicap seeding as setupGame: round handicaps go into the record for present
			// players, then the five cached bytes are filled from it.
			PlayerScores[] roundScores = _theRound.playerScores;
			for ( int p=0; p < _currentNumPlayers; p++ )
				_theGame.handicap[p] = roundScores[p].getHandicap();
			// copy the handicaps from the game record
			_p1Hdcp = _theGame.handicap[0];
			_p2Hdcp = _theGame.handicap[1];
			_p3Hdcp = _theGame.handicap[2];
			_p4Hdcp = _theGame.handicap[3];
			_p5Hdcp = _theGame.handicap[4];
		}
		else
		{
			// copy the handicaps from the game record
			_p1Hdcp = _theGame.handicap[0];
			_p2Hdcp = _theGame.handicap[1];
			_p3Hdcp = _theGame.handicap[2];
			_p4Hdcp = _theGame.handicap[3];
			_p5Hdcp = _theGame.handicap[4];
		}
		Spinner hdcpSpin = (Spinner)_view.findViewById( R.id.sidegame_options_handicap );
		// Make handicap values visible if the .spinner reads "Custom..."
		hdcpSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				// Same reveal rule as in setupGame: the per-player position refills the fields
				// from the record, and any other position hides them.
				if ( position == HANDICAP_TYPE_HDCP_VALUES )
				{
					_p1HdcpET.setVisibility( View.VISIBLE );
					_p1HdcpET.setText( Integer.toString(_theGame.handicap[0]) );
					_p2HdcpET.setVisibility( View.VISIBLE );
					_p2HdcpET.setText( Integer.toString(_theGame.handicap[1]) );
					_p3HdcpET.setVisibility( View.VISIBLE );
					_p3HdcpET.setText( Integer.toString(_theGame.handicap[2]) );
					_p4HdcpET.setVisibility( View.VISIBLE );
					_p4HdcpET.setText( Integer.toString(_theGame.handicap[3]) );
					_p5HdcpET.setVisibility( View.VISIBLE );
					_p5HdcpET.setText( Integer.toString(_theGame.handicap[4]) );
				}
				else
				{	
					_p1HdcpET.setVisibility( View.INVISIBLE );
					_p2HdcpET.setVisibility( View.INVISIBLE );
					_p3HdcpET.setVisibility( View.INVISIBLE );
					_p4HdcpET.setVisibility( View.INVISIBLE );
					_p5HdcpET.setVisibility( View.INVISIBLE );
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) { //nothing
			}
		});
				
		// Same mask mapping as setupGame: bit 1 clear gives NO_HANDICAP; with bit 1 set, 16 gives
		// DIFFERENCE, 32 gives HDCP_VALUES and neither gives FULL.
		if ( game.handicapped )
		{
			optionsView.setVisibility( View.VISIBLE );
			hdcpSpin.setVisibility( View.VISIBLE );
			hdcpSpin.setSelection(HANDICAP_TYPE_FULL);
			
			int i = HANDICAP_TYPE_FULL;
			if ( _editExisting )
			{
				if ( theGame.testMaskBits( 1 ) )
				{
					if ( theGame.testMaskBits( 16 ) ) i = HANDICAP_TYPE_HDCP_DIFFERENCE;
					else if ( theGame.testMaskBits( 32 ) ) i = HANDICAP_TYPE_HDCP_VALUES;
					else i = HANDICAP_TYPE_FULL;
				}
				else i = HANDICAP_TYPE_NO_HANDICAP;
			}
			if ( hdcpSpin != null ) 
			{
				hdcpSpin.setSelection(i);
				// Make handicap values visible if the .spinner reads "Custom..."
				if ( i == HANDICAP_TYPE_HDCP_VALUES )
				{
					_p1HdcpET.setVisibility( View.VISIBLE );
					_p1HdcpET.setText( Integer.toString(_theGame.handicap[0]) );
					_p2HdcpET.setVisibility( View.VISIBLE );
					_p2HdcpET.setText( Integer.toString(_theGame.handicap[1]) );
					_p3HdcpET.setVisibility( View.VISIBLE );
					_p3HdcpET.setText( Integer.toString(_theGame.handicap[2]) );
					_p4HdcpET.setVisibility( View.VISIBLE );
					_p4HdcpET.setText( Integer.toString(_theGame.handicap[3]) );
					_p5HdcpET.setVisibility( View.VISIBLE );
					_p5HdcpET.setText( Integer.toString(_theGame.handicap[4]) );
				}
			}
		}
		else
			hdcpSpin.setVisibility( View.GONE );
		
		Spinner pressesSpin = (Spinner)_view.findViewById( R.id.sidegame_options_presses );
		if ( game.presses )
		{
			optionsView.setVisibility( View.VISIBLE );
			pressesSpin.setVisibility( View.VISIBLE );
			if ( _editExisting )
			{
				int i = PRESSES_TYPE_NO_PRESSES;
				// Same presses mapping from bits 2, 64 and 128 as in setupGame.
				if ( theGame.testMaskBits( 2 ) )
				{
					i = PRESSES_TYPE_2_DOWN_CALLED;
					if ( theGame.testMaskBits( 128 ) ){
						if ( theGame.testMaskBits( 64 ) ) i = PRESSES_TYPE_1_DOWN_AUTO;
						else i = PRESSES_TYPE_2_DOWN_AUTO;
					}else if ( theGame.testMaskBits( 64 ) ) i = PRESSES_TYPE_1_DOWN_CALLED;
				}
				if ( pressesSpin != null ) pressesSpin.setSelection(i);
			}
		}
		else if ( _gameIsVegas )
		{
			Resources res = _context.getResources();
			String[] vegasList = res.getStringArray(R.array.sidegame_options_vegas );
			ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>( _context, android.R.layout.simple_dropdown_item_1line, vegasList);
			pressesSpin.setAdapter( adapter );
			pressesSpin.setPrompt( res.getText(R.string.sidegame_options_vegas_prompt ));
			
			pressesSpin.setSelection( _vegasOptionType );
		}
		else
			pressesSpin.setVisibility( View.GONE );
		
		CheckBox coCheck = (CheckBox)_view.findViewById( R.id.carryovers );
		if ( game.carryovers )
		{
			optionsView.setVisibility( View.VISIBLE );
			coCheck.setVisibility( View.VISIBLE );
			if ( _editExisting )
			{
				if ( theGame.testMaskBits( 8 ) )
				{
					coCheck.setChecked( true );
				}				
			}
		}
		else if ( game.id == 29 )
		{
			optionsView.setVisibility( View.VISIBLE );
			coCheck.setVisibility( View.VISIBLE );
			coCheck.setText( "Pay difference" );
			if (_editExisting)
			{
				if (  theGame.testMaskBits( 2048 ) )
					coCheck.setChecked( true );
			}
			else
			{
				coCheck.setChecked( true );	
			}
				
		}
		else
			coCheck.setVisibility( View.GONE );	
				
		AlertDialog.Builder builder = new AlertDialog.Builder( activity );
		builder.setView( _view );
		builder.setTitle( R.string.sidegame_dialog_title );
		builder.setCancelable(true);
		builder.setOnCancelListener( cancelListener( runnable ) );
		
		// OK handler: records both team columns for all five players, including hidden boxes, and
		// does not read the par-to-win box, which this dialog leaves as the layout has it.
		builder.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				_result = SUCCESS;
				EditText wagerValue = (EditText)_view.findViewById( R.id.wager_value);
				if ( wagerValue != null ) _wager = wagerValue.getText().toString();
				
				CheckBox playerCheck = (CheckBox)_view.findViewById( R.id.player1Team1 );
				if ( playerCheck != null ) _player1OnTeam1 = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player1Team2 );
				if ( playerCheck != null ) _player1OnTeam2 = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player2Team1 );
				if ( playerCheck != null ) _player2OnTeam1 = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player2Team2 );
				if ( playerCheck != null ) _player2OnTeam2 = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player3Team1 );
				if ( playerCheck != null ) _player3OnTeam1 = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player3Team2 );
				if ( playerCheck != null ) _player3OnTeam2 = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player4Team1 );
				if ( playerCheck != null ) _player4OnTeam1 = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player4Team2 );
				if ( playerCheck != null ) _player4OnTeam2 = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player5Team1 );
				if ( playerCheck != null ) _player5OnTeam1 = playerCheck.isChecked();
				playerCheck = (CheckBox)_view.findViewById( R.id.player5Team2 );
				if ( playerCheck != null ) _player5OnTeam2 = playerCheck.isChecked();
			     
				Spinner hdcpSpin = (Spinner)_view.findViewById( R.id.sidegame_options_handicap );
				// Read even when the spinner is GONE, so _handicapType then reflects its initial
				// position.
				if ( hdcpSpin != null ) _handicapType = hdcpSpin.getSelectedItemPosition();
				// read the custom handicap values
				if ( _handicapType == HANDICAP_TYPE_HDCP_VALUES)
				{
					 String tmpStr = _p1HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p1Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p1Hdcp = 0;
					 tmpStr = _p2HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p2Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p2Hdcp = 0;
					 tmpStr = _p3HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p3Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p3Hdcp = 0;
					 tmpStr = _p4HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p4Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p4Hdcp = 0;
					 tmpStr = _p5HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p5Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p5Hdcp = 0;
				}
				Spinner pressesSpin = (Spinner)_view.findViewById( R.id.sidegame_options_presses );
				if ( pressesSpin != null ) _pressesType = pressesSpin.getSelectedItemPosition();
				
				// if VEGAS, the presses spinner holds the Vegas option
				if ( _gameIsVegas ) _vegasOptionType = _pressesType;
				
				CheckBox coCheck = (CheckBox)_view.findViewById( R.id.carryovers );
				if ( coCheck != null ) _carryoversSelected = coCheck.isChecked();
				
				// Cleared before posting, so the Runnable sees the dialog as finished.
				_running = false;
				_handler.post(runnable);
			}
		});
		   
		builder.setNegativeButton( R.string.button_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// Same order as the individual dialog: the state is cleared before cancel(), so
				// the cancel listener that follows does nothing.
				_result = UNKNOWN;
				_running = false;
				_cancel = true;
				_handler.post(runnable);
				dialog.cancel();
			}
		});
		  
		builder.show();
	}
	
	public void setupGameNassau( int gameId, 
								 Activity activity, 
								 Runnable runnable )
	{
		// New-game form of the Nassau setup.
		setupGameNassau( gameId, new GameRecord(), false, activity, runnable );
	}
	
	/**
	 * Nassau setup on sidegamenassau_dlg, shared by the individual form (game 5, one column) and
	 * the team form (two columns). verifyCount keeps at most two players checked per column, and
	 * an optional pair of front and back nine wagers can replace the single wager. The OK handler
	 * reads the team-1 column always, and the team-2 column only for team games.
	 */
	public void setupGameNassau( int gameId, 
								 GameRecord theGame, 
								 boolean editExisting, 
								 Activity activity, 
								 Runnable runnable ) 
	{
		_running = true;
		_context = activity;
		_runnable = runnable;
		// Set to true and not cleared in the shown setup methods; from here on
		// isPlayerSelected(int) on this instance reads team-1 flags.
		_gameIsNassau = true;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated before the team check, because hideTeam2 needs _view to find its rows.
		_view = inflater.inflate(R.layout.sidegamenassau_dlg, null);
		
		_editExisting = editExisting;
		_theGame = theGame;
		if ( !_editExisting ) _theGame.setId( (byte)gameId );
		_theRound = IgolfGlobals.getCurrentRound();   
		GameInfo game = GameInfo.getInstance(gameId);
		String gameNameStr = game.name + L10n.getString(L10n.gameAndWager);
		
		// game 5 is the individual Nassau, everything else is played in teams
		_teamGame = (game.id != 5); 
		// hideTeam2 reaches the front and back wager widgets only if a previous call had already
		// stored them; their visibility is settled again below by hideFrontBackWager or
		// showFrontBackWager.
		if ( !_teamGame ) hideTeam2();		
		
		TextView sgName = (TextView)_view.findViewById( R.id.sidegame_name_label );
		sgName.setText(gameNameStr);
		
		// WAGER ON FRONT, BACK and TOTAL
		_hideFrontBackWager = true;
		_wager = "";
		_wagerFront9 = "";
		_wagerBack9 = "";

		_sameFrontBackTotalCB = (CheckBox)_view.findViewById( R.id.samefrontbacktotalwager );
		_wagerLabelTV = (TextView)_view.findViewById( R.id.wager_label );
		_wagerValueET = (EditText)_view.findViewById( R.id.wager_value );
		_frontWagerLabelTV = (TextView)_view.findViewById( R.id.front_wager_label );
		_frontWagerET = (EditText)_view.findViewById( R.id.front_wager_value );
		_backWagerLabelTV = (TextView)_view.findViewById( R.id.back_wager_label );
		_backWagerET = (EditText)_view.findViewById( R.id.back_wager_value );
		if ( _editExisting ) 
		{
			_wager = GameInfo.formatWager(null, theGame.dollars, theGame.cents );
			if ( _wagerValueET != null ) _wagerValueET.setText(_wager);
			// Bit 1 of options[0] marks separate wagers, stored as dollars and cents pairs:
			// data[0] and data[1] for the front nine, data[2] and data[3] for the back nine.
			if ( ( _theGame.options[0] & 1 ) != 0 )
			{
				_hideFrontBackWager = false;
				_wagerFront9 = GameInfo.formatWager(null, theGame.data[0], theGame.data[1] );
				_wagerBack9 = GameInfo.formatWager(null, theGame.data[2], theGame.data[3] );
			}
		}
		if ( _sameFrontBackTotalCB != null )
		{ 
			// this flag indicates whether front and back 9 are the same as total wager
			_sameFrontBackTotalCB.setChecked(_hideFrontBackWager);
			_sameFrontBackTotalCB.setOnClickListener(new android.view.View.OnClickListener() 
			{
				// Runs after the toggle. Showing refills both fields from _wagerFront9 and
				// _wagerBack9, which hold the values loaded at setup (or ""), so text typed before
				// unchecking the box is replaced.
				public void onClick(View v) 
				{
					boolean checked = ((CheckBox) v).isChecked();
					if ( checked )
					{
						_hideFrontBackWager = true;
						hideFrontBackWager();
					}
					else
					{
						_hideFrontBackWager = false;
						showFrontBackWager();
					}
				}
			});
		}
		// Applies the initial layout to match the box, since the listener runs only on clicks.
		if ( _hideFrontBackWager ) hideFrontBackWager();
		else showFrontBackWager();
		
		_currentNumPlayers = IgolfGlobals.getCurrentNumPlayers();
	    PlayerScores[] playerScores = _theRound.playerScores;
	   
		_p1t1Check = (CheckBox)_view.findViewById( R.id.player1Team1 );
		_p1t1Check.setText( IgolfGlobals.getCurrentPlayerRecord(0).getScorecardName() );
		
		_p2t1Check = (CheckBox)_view.findViewById( R.id.player2Team1 );
		_p2t1Check.setText( IgolfGlobals.getCurrentPlayerRecord(1).getScorecardName() );
		
		_p3t1Check = (CheckBox)_view.findViewById( R.id.player3Team1 );
		_p3Row = (TableRow)_view.findViewById( R.id.player3_row );
		_p3Row.setVisibility( View.GONE );
		
		_p4t1Check = (CheckBox)_view.findViewById( R.id.player4Team1 );
		_p4Row = (TableRow)_view.findViewById( R.id.player4_row );
		_p4Row.setVisibility( View.GONE );
		
		_p5t1Check = (CheckBox)_view.findViewById( R.id.player5Team1 );
		_p5Row = (TableRow)_view.findViewById( R.id.player5_row );
		_p5Row.setVisibility( View.GONE );
		
		_p1t2Check = (CheckBox)_view.findViewById( R.id.player1Team2 );
		_p1t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(0).getScorecardName() );	
	
		_p2t2Check = (CheckBox)_view.findViewById( R.id.player2Team2 );
		_p2t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(1).getScorecardName() );
		
		_p3t2Check = (CheckBox)_view.findViewById( R.id.player3Team2 );
		_p3t2Check.setVisibility( View.GONE );
		
		_p4t2Check = (CheckBox)_view.findViewById( R.id.player4Team2 );
		_p4t2Check.setVisibility( View.GONE );
		
		_p5t2Check = (CheckBox)_view.findViewById( R.id.player5Team2 );
		_p5t2Check.setVisibility( View.GONE );
		
		// Every box first goes through verifyCount. Only an accepted change in a team game clears
		// the same player's box in the other column and lowers that column's count. Example: team
		// 1 holds player 1, team 2 holds players 3 and 4; ticking player 3 for team 1 raises team
		// 1 to 2, unchecks player 3's team-2 box and lowers team 2 to 1.
		_p1t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean result = verifyCount( 1, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p1t2Check.isChecked() ) 
						{
							_p1t2Check.setChecked( false );
							// The count is kept from going below zero, so a count that already
							// reads 0 stays at 0.
							if ( _team2PlayerCount > 0 ) _team2PlayerCount--;
						}
				}
			}
		});
		
		_p2t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean result = verifyCount( 1, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p2t2Check.isChecked() ) 
						{
							_p2t2Check.setChecked( false );
							if ( _team2PlayerCount > 0 ) _team2PlayerCount--;
						}
				}
			}
		});
		
		_p3t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean result = verifyCount( 1, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p3t2Check.isChecked() ) 
						{
							_p3t2Check.setChecked( false );
							if ( _team2PlayerCount > 0 ) _team2PlayerCount--;
						}
				}
			}
		});
	
		_p4t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean result = verifyCount( 1, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p4t2Check.isChecked() ) 
						{
							_p4t2Check.setChecked( false );
							if ( _team2PlayerCount > 0 ) _team2PlayerCount--;
						}
				}
			}
		});
		
		_p5t1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean result = verifyCount( 1, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p5t2Check.isChecked() ) 
						{
							_p5t2Check.setChecked( false );
							if ( _team2PlayerCount > 0 ) _team2PlayerCount--;
						}
				}
			}
		});
		
		// Mirror of the team-1 listeners: verifyCount(2) must accept the tick before the player's
		// team-1 box is cleared and team 1's count lowered.
		_p1t2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// If team 2 already has two players, verifyCount unchecks this box again and
				// returns false, so the team-1 box is left as it was.
				boolean result = verifyCount( 2, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p1t1Check.isChecked() ) 
						{
							_p1t1Check.setChecked( false );
							if ( _team1PlayerCount > 0 ) _team1PlayerCount--;
						}
				}
			}
		});
		
		_p2t2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean result = verifyCount( 2, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p2t1Check.isChecked() ) 
						{
							_p2t1Check.setChecked( false );
							if ( _team1PlayerCount > 0 ) _team1PlayerCount--;
						}
				}
			}
		});
		
		_p3t2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean result = verifyCount( 2, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p3t1Check.isChecked() ) 
						{
							_p3t1Check.setChecked( false );
							if ( _team1PlayerCount > 0 ) _team1PlayerCount--;
						}
				}
			}
		});
					
		_p4t2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean result = verifyCount( 2, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p4t1Check.isChecked() ) 
						{
							_p4t1Check.setChecked( false );
							if ( _team1PlayerCount > 0 ) _team1PlayerCount--;
						}
				}
			}
		});
		
		_p5t2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean result = verifyCount( 2, v );
				if ( result )
				{
					if ( _teamGame )
						if ( _p5t1Check.isChecked() ) 
						{
							_p5t1Check.setChecked( false );
							if ( _team1PlayerCount > 0 ) _team1PlayerCount--;
						}
				}
			}
		});
		
		// The cases fall through as in the other dialogs, revealing both columns for players 5, 4
		// and 3 as far as the player count reaches.
		switch( _currentNumPlayers )
		{
			case 5:
				_p5Row.setVisibility( View.VISIBLE );
				_p5t1Check.setText( IgolfGlobals.getCurrentPlayerRecord(4).getScorecardName() );
				_p5t2Check.setVisibility( View.VISIBLE );
				_p5t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(4).getScorecardName());
			case 4:
				_p4Row.setVisibility( View.VISIBLE );
				_p4t1Check.setText ( IgolfGlobals.getCurrentPlayerRecord(3).getScorecardName() );
				_p4t2Check.setVisibility( View.VISIBLE );
				_p4t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(3).getScorecardName());
			case 3:
				_p3Row.setVisibility( View.VISIBLE );
				_p3t1Check.setText( IgolfGlobals.getCurrentPlayerRecord(2).getScorecardName() );	
				_p3t2Check.setVisibility( View.VISIBLE );
				_p3t2Check.setText( IgolfGlobals.getCurrentPlayerRecord(2).getScorecardName());
			case 2:
			case 1:
			break;
		}
		
		// Start of INIT PLAYER COUNTS for all Teams
		if ( _editExisting )
		{
			// Each box is set from the record, and every checked box raises its column's count, so
			// verifyCount's limit of two starts from the stored membership.
			if ( _teamGame )
			{
				if (theGame.isTeamA(0)) 
				{
					_p1t1Check.setChecked( true ); _team1PlayerCount++; 
				}
				else _p1t1Check.setChecked( false );
				if (theGame.isTeamB(0)) 
				{
					_p1t2Check.setChecked( true ); _team2PlayerCount++; 
				}
				else _p1t2Check.setChecked( false );
				if (theGame.isTeamA(1)) 
				{
					_p2t1Check.setChecked( true ); _team1PlayerCount++; 
				}
				else _p2t1Check.setChecked( false );
				if (theGame.isTeamB(1)) 
				{
					_p2t2Check.setChecked( true ); _team2PlayerCount++; 
				}
				else _p2t2Check.setChecked( false );
				if (theGame.isTeamA(2)) 
				{
					_p3t1Check.setChecked( true ); _team1PlayerCount++; 
				}
				else _p3t1Check.setChecked( false );
				if (theGame.isTeamB(2)) 
				{
					_p3t2Check.setChecked( true ); _team2PlayerCount++; 
				}
				else _p3t2Check.setChecked( false );
				if (theGame.isTeamA(3)) 
				{
					_p4t1Check.setChecked( true ); _team1PlayerCount++; 
				}
				else _p4t1Check.setChecked( false );
				if (theGame.isTeamB(3)) 
				{
					_p4t2Check.setChecked( true ); _team2PlayerCount++; 
				}
				else _p4t2Check.setChecked( false );
				if (theGame.isTeamA(4)) 
				{
					_p5t1Check.setChecked( true ); _team1PlayerCount++; 
				}
				else _p5t1Check.setChecked( false );
				if (theGame.isTeamB(4))
				{
					_p5t2Check.setChecked( true ); _team2PlayerCount++; 
				}
				else _p5t2Check.setChecked( false );
						
				// Locking the boxes when changes are not allowed also blocks verifyCount, since
				// disabled boxes get no clicks.
				if ( !game.changePlayers )
				{
					_p1t1Check.setEnabled( false );
					_p2t1Check.setEnabled( false );
					_p3t1Check.setEnabled( false );
					_p4t1Check.setEnabled( false );
					_p5t1Check.setEnabled( false );
					_p1t2Check.setEnabled( false );
					_p2t2Check.setEnabled( false );
					_p3t2Check.setEnabled( false );
					_p4t2Check.setEnabled( false );
					_p5t2Check.setEnabled( false );
				}		
			}
			else
			{
				// The individual Nassau keeps its players in the team-1 column, filled from
				// isPlaying, and counts them toward the same two-player limit.
				if ( theGame.isPlaying( 0 ) ) _team1PlayerCount++;
				_p1t1Check.setChecked( theGame.isPlaying( 0 ) );
				if ( theGame.isPlaying( 1 ) ) _team1PlayerCount++;
				_p2t1Check.setChecked( theGame.isPlaying( 1 ) );
				if ( theGame.isPlaying( 2 ) ) _team1PlayerCount++;
				_p3t1Check.setChecked( theGame.isPlaying( 2 ) );
				if ( theGame.isPlaying( 3 ) ) _team1PlayerCount++;
				_p4t1Check.setChecked( theGame.isPlaying( 3 ) );
				if ( theGame.isPlaying( 4 ) ) _team1PlayerCount++;
				_p5t1Check.setChecked( theGame.isPlaying( 4 ) );	
				
				if ( !game.changePlayers )
				{
					_p1t1Check.setEnabled( false );
					_p2t1Check.setEnabled( false );
					_p3t1Check.setEnabled( false );
					_p4t1Check.setEnabled( false );
					_p5t1Check.setEnabled( false );
				}
			}
		}
		else
		{
			if ( _teamGame )
			{
				// A new team Nassau with four or more players presets 1 and 2 against 3 and 4 and
				// sets both counts to 2, so any further tick in either column is rejected until a
				// box is cleared.
				if ( _currentNumPlayers >= 4)
				{
					_p1t1Check.setChecked( true );
					_p2t1Check.setChecked( true );
					_p3t2Check.setChecked( true );
					_p4t2Check.setChecked( true );
					_team1PlayerCount = 2;
					_team2PlayerCount = 2;
				}
			}
			else
			{
					// A new individual Nassau starts with players 1 and 2 ticked and a count of 2.
					// Example: ticking player 3 makes verifyCount uncheck it and show a toast
					// until player 1 or 2 is cleared.
					_p1t1Check.setChecked( true );
					_p2t1Check.setChecked( true );
					_p3t1Check.setChecked( false );
					_p4t1Check.setChecked( false );
					_p5t1Check.setChecked( false );
					_team1PlayerCount = 2;
			}
		}
		// End of INIT PLAYER COUNTS for all Teams
							
		TextView optionsView = (TextView)_view.findViewById( R.id.sidegame_options_label );
		optionsView.setVisibility( View.GONE );
		// HANDICAP SELECTION
		_hdcpLabelTV = (TextView)_view.findViewById( R.id.sidegame_handicap_label );
		_hdcpLabelTV.setVisibility( View.INVISIBLE );
		_p1HdcpET = (EditText)_view.findViewById( R.id.player1_hdcp );
		_p1HdcpET.setVisibility( View.INVISIBLE );
		_p2HdcpET = (EditText)_view.findViewById( R.id.player2_hdcp );
		_p2HdcpET.setVisibility( View.INVISIBLE );
		_p3HdcpET = (EditText)_view.findViewById( R.id.player3_hdcp );
		_p3HdcpET.setVisibility( View.INVISIBLE );
		_p4HdcpET = (EditText)_view.findViewById( R.id.player4_hdcp );
		_p4HdcpET.setVisibility( View.INVISIBLE );
		_p5HdcpET = (EditText)_view.findViewById( R.id.player5_hdcp );
		_p5HdcpET.setVisibility( View.INVISIBLE );
		
		// if not editing, set the numbers for the current round.
		if ( !editExisting )
		{
			// Same handicap seeding as the other dialogs: round values into the record for present
			// players, then the cached bytes from the record.
			PlayerScores[] roundScores = _theRound.playerScores;
			for ( int p=0; p < _currentNumPlayers; p++ )
				_theGame.handicap[p] = roundScores[p].getHandicap();
			// copy the handicaps from the game record
			_p1Hdcp = _theGame.handicap[0];
			_p2Hdcp = _theGame.handicap[1];
			_p3Hdcp = _theGame.handicap[2];
			_p4Hdcp = _theGame.handicap[3];
			_p5Hdcp = _theGame.handicap[4];
		}
		else
		{
			// copy the handicaps from the game record
			_p1Hdcp = _theGame.handicap[0];
			_p2Hdcp = _theGame.handicap[1];
			_p3Hdcp = _theGame.handicap[2];
			_p4Hdcp = _theGame.handicap[3];
			_p5Hdcp = _theGame.handicap[4];
		}

		Spinner hdcpSpin = (Spinner)_view.findViewById( R.id.sidegame_options_handicap );
		// Make handicap values visible if the .spinner reads "Custom..."
		hdcpSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				// Same reveal rule: the per-player option refills all five fields from the record,
				// and other positions hide them.
				if ( position == HANDICAP_TYPE_HDCP_VALUES )
				{
					_p1HdcpET.setVisibility( View.VISIBLE );
					_p1HdcpET.setText( Integer.toString(_theGame.handicap[0]) );
					_p2HdcpET.setVisibility( View.VISIBLE );
					_p2HdcpET.setText( Integer.toString(_theGame.handicap[1]) );
					_p3HdcpET.setVisibility( View.VISIBLE );
					_p3HdcpET.setText( Integer.toString(_theGame.handicap[2]) );
					_p4HdcpET.setVisibility( View.VISIBLE );
					_p4HdcpET.setText( Integer.toString(_theGame.handicap[3]) );
					_p5HdcpET.setVisibility( View.VISIBLE );
					_p5HdcpET.setText( Integer.toString(_theGame.handicap[4]) );
				}
				else
				{	
					_p1HdcpET.setVisibility( View.INVISIBLE );
					_p2HdcpET.setVisibility( View.INVISIBLE );
					_p3HdcpET.setVisibility( View.INVISIBLE );
					_p4HdcpET.setVisibility( View.INVISIBLE );
					_p5HdcpET.setVisibility( View.INVISIBLE );
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) { //nothing
			}
		});
				
		// Same handicap mask mapping (bits 1, 16 and 32) as the other dialogs; new games stay at
		// FULL.
		if ( game.handicapped )
		{
			optionsView.setVisibility( View.VISIBLE );
			hdcpSpin.setVisibility( View.VISIBLE );
			hdcpSpin.setSelection(HANDICAP_TYPE_FULL);
			
			int i = HANDICAP_TYPE_FULL;
			if ( _editExisting )
			{
				if ( theGame.testMaskBits( 1 ) )
				{
					if ( theGame.testMaskBits( 16 ) ) i = HANDICAP_TYPE_HDCP_DIFFERENCE;
					else if ( theGame.testMaskBits( 32 ) ) i = HANDICAP_TYPE_HDCP_VALUES;
					else i = HANDICAP_TYPE_FULL;
				}
				else i = HANDICAP_TYPE_NO_HANDICAP;
			}
			if ( hdcpSpin != null ) 
			{
				hdcpSpin.setSelection(i);
				// Make handicap values visible if the .spinner reads "Custom..."
				if ( i == HANDICAP_TYPE_HDCP_VALUES )
				{
					_p1HdcpET.setVisibility( View.VISIBLE );
					_p1HdcpET.setText( Integer.toString(_theGame.handicap[0]) );
					_p2HdcpET.setVisibility( View.VISIBLE );
					_p2HdcpET.setText( Integer.toString(_theGame.handicap[1]) );
					_p3HdcpET.setVisibility( View.VISIBLE );
					_p3HdcpET.setText( Integer.toString(_theGame.handicap[2]) );
					_p4HdcpET.setVisibility( View.VISIBLE );
					_p4HdcpET.setText( Integer.toString(_theGame.handicap[3]) );
					_p5HdcpET.setVisibility( View.VISIBLE );
					_p5HdcpET.setText( Integer.toString(_theGame.handicap[4]) );
				}
			}
		}
		else
			hdcpSpin.setVisibility( View.GONE );
		
		Spinner pressesSpin = (Spinner)_view.findViewById( R.id.sidegame_options_presses );
		// Presses mapping from bits 2, 64 and 128 as elsewhere; this dialog has no carry-over or
		// par-to-win section.
		if ( game.presses )
		{
			optionsView.setVisibility( View.VISIBLE );
			pressesSpin.setVisibility( View.VISIBLE );
			if ( _editExisting )
			{
				int i = PRESSES_TYPE_NO_PRESSES;
				if ( theGame.testMaskBits( 2 ) )
				{
					i = PRESSES_TYPE_2_DOWN_CALLED;
					if ( theGame.testMaskBits( 128 ) ){
						if ( theGame.testMaskBits( 64 ) ) i = PRESSES_TYPE_1_DOWN_AUTO;
						else i = PRESSES_TYPE_2_DOWN_AUTO;
					}else if ( theGame.testMaskBits( 64 ) ) i = PRESSES_TYPE_1_DOWN_CALLED;
				}
				if ( pressesSpin != null ) pressesSpin.setSelection(i);
			}
		}
		else
			pressesSpin.setVisibility( View.GONE );
			
		AlertDialog.Builder builder = new AlertDialog.Builder( activity );
		builder.setView( _view );
		builder.setTitle( R.string.sidegame_dialog_title );
		builder.setCancelable(true);
		builder.setOnCancelListener( cancelListener( runnable ) );
		// OK handler for Nassau. When the shared wager is chosen, _wagerFront9 and _wagerBack9 are
		// not re-read and keep what setup loaded; isFrontBackWagerEnabled tells the caller whether
		// they came from the dialog.
		builder.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				_result = SUCCESS;
				CheckBox Check;
				
				if ( _wagerValueET != null ) _wager = _wagerValueET.getText().toString();
				if ( !_hideFrontBackWager )
				{
					if ( _frontWagerET != null ) _wagerFront9 = _frontWagerET.getText().toString();
					if ( _backWagerET != null ) _wagerBack9 = _backWagerET.getText().toString();
				}

				// The team-1 column is read for every Nassau, because the individual form stores
				// its players there too.
				Check = (CheckBox)_view.findViewById( R.id.player1Team1 );
				if ( Check != null ) _player1OnTeam1 = Check.isChecked();
				Check = (CheckBox)_view.findViewById( R.id.player2Team1 );
				if ( Check != null ) _player2OnTeam1 = Check.isChecked();
				Check = (CheckBox)_view.findViewById( R.id.player3Team1 );
				if ( Check != null ) _player3OnTeam1 = Check.isChecked();
				Check = (CheckBox)_view.findViewById( R.id.player4Team1 );
				if ( Check != null ) _player4OnTeam1 = Check.isChecked();
				Check = (CheckBox)_view.findViewById( R.id.player5Team1 );
				if ( Check != null ) _player5OnTeam1 = Check.isChecked();
				 
				// get the team 2 selected players
				if (_teamGame)
				{
					Check = (CheckBox)_view.findViewById( R.id.player1Team2 );
					if ( Check != null ) _player1OnTeam2 = Check.isChecked();
					Check = (CheckBox)_view.findViewById( R.id.player2Team2 );
					if ( Check != null ) _player2OnTeam2 = Check.isChecked();
					Check = (CheckBox)_view.findViewById( R.id.player3Team2 );
					if ( Check != null ) _player3OnTeam2 = Check.isChecked();
					Check = (CheckBox)_view.findViewById( R.id.player4Team2 );
					if ( Check != null ) _player4OnTeam2 = Check.isChecked();
					Check = (CheckBox)_view.findViewById( R.id.player5Team2 );
					if ( Check != null ) _player5OnTeam2 = Check.isChecked();
				}
			     
				Spinner hdcpSpin = (Spinner)_view.findViewById( R.id.sidegame_options_handicap );
				// Read even when the spinner is hidden; the per-player values below are parsed
				// only for the per-player option.
				if ( hdcpSpin != null ) _handicapType = hdcpSpin.getSelectedItemPosition();
				// read the custom handicap values
				if ( _handicapType == HANDICAP_TYPE_HDCP_VALUES)
				{
					 String tmpStr = _p1HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p1Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p1Hdcp = 0;
					 tmpStr = _p2HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p2Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p2Hdcp = 0;
					 tmpStr = _p3HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p3Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p3Hdcp = 0;
					 tmpStr = _p4HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p4Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p4Hdcp = 0;
					 tmpStr = _p5HdcpET.getText().toString();
					 if ( tmpStr != null && tmpStr.length() != 0 )
					     _p5Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
					 else  _p5Hdcp = 0;
				}
				Spinner pressesSpin = (Spinner)_view.findViewById( R.id.sidegame_options_presses );
				if ( pressesSpin != null ) _pressesType = pressesSpin.getSelectedItemPosition();
								
				// Cleared before posting, so the Runnable sees the dialog as finished.
				_running = false;
				_handler.post(runnable);
			}
		});
		   
		builder.setNegativeButton( R.string.button_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// Same cancel order as the other dialogs: the fields are updated before cancel(),
				// so the cancel listener returns at once.
				_result = UNKNOWN;
				_running = false;
				_cancel = true;
				_handler.post(runnable);
				dialog.cancel();
			}
		});
		  
		builder.show();
	} 
	
	//**************************************
	//**         Internal Data	       **
	//**************************************
	public final static int UNKNOWN  = -1;
	/**
	 * Values of _result: UNKNOWN (-1) before OK or after any cancel, SUCCESS (0) once an OK
	 * handler has run.
	 */
	public final static int SUCCESS  = 0;
	/**
	 * The Activity passed to the last setup call, used for toasts and for loading the Vegas and
	 * custom option arrays.
	 */
	private Context _context = null;
	/**
	 * Stored by every setup call, but only CustomListener reads it; the other handlers use the
	 * runnable parameter captured in their closures.
	 */
	private Runnable _runnable = null;	
	/**
	 * The layout inflated by the latest setup call; every OK handler and hideTeam2 look their
	 * widgets up in it by id.
	 */
	private View _view;
	
	/**
	 * The first-wolf spinner; updateSelectedPlayerForWolf moves it whenever a player box is
	 * clicked.
	 */
	Spinner _playersSP = null;
	/**
	 * Player boxes of the Wolf dialog, kept in fields so that the spinner adapter, the click
	 * listeners and CustomListener can all read them; setupGame uses local boxes instead.
	 */
	CheckBox _p1Check = null;
	CheckBox _p2Check = null;
	CheckBox _p3Check = null;
	CheckBox _p4Check = null;
	CheckBox _p5Check = null;
	
	/**
	 * Team check boxes of the team and Nassau dialogs, held in fields so that each listener can
	 * reach a box looked up after the listener itself was created.
	 */
	private CheckBox _p1t1Check = null;
	private CheckBox _p2t1Check = null;
	private CheckBox _p3t1Check= null;
	private CheckBox _p4t1Check = null;
	private CheckBox _p5t1Check = null;
	private CheckBox _p1t2Check = null;
	private CheckBox _p2t2Check = null;
	private CheckBox _p3t2Check= null;
	private CheckBox _p4t2Check = null;
	private CheckBox _p5t2Check = null;
	
	/**
	 * The handicap label and fields are shared between the setup code, the spinner listener and
	 * the OK handlers, and are replaced on every setup call.
	 */
	private TextView _hdcpLabelTV = null;
	private EditText _p1HdcpET = null;
	private EditText _p2HdcpET = null;
	private EditText _p3HdcpET = null;
	private EditText _p4HdcpET = null;
	private EditText _p5HdcpET = null;
	/**
	 * Rows for players 3 to 5, hidden first and re-shown according to the player count.
	 */
	private TableRow _p3Row = null;
	private TableRow _p4Row = null;
	private TableRow _p5Row = null;
	/**
	 * Cached handicap bytes returned by getPlayerHandicap; copied from the record at setup and
	 * overwritten on OK only for the per-player option.
	 */
	private byte _p1Hdcp = 0;
	private byte _p2Hdcp = 0;
	private byte _p3Hdcp = 0;
	private byte _p4Hdcp = 0;
	private byte _p5Hdcp = 0;
	
	/**
	 * Per-column counts used only by the Nassau dialog; they are raised by the prefill code and
	 * verifyCount, and lowered by verifyCount and the cross-column listeners.
	 */
	private int _team1PlayerCount = 0;
	private int _team2PlayerCount = 0;
	
	
	
	// keeps at most two players checked per team
	private boolean verifyCount ( int team, View v)
	{
		// Called from a click listener after the box has already toggled. It returns true when the
		// change stands (a tick within the limit, or any untick) and false when a tick is refused,
		// in which case the box is unchecked again and a toast explains why. A team number other
		// than 1 or 2 returns false and leaves everything unchanged.
		boolean result = false;
		boolean showMessage = false;
		CheckBox cb = (CheckBox)v;
		
		if ( cb.isChecked() )
		{
			switch (team)
			{
				case 1:
					// Allows a tick while fewer than two are counted. Example: with a count of 2,
					// a third tick is undone, the count stays 2 and the warning is shown.
					if (_team1PlayerCount < 2) 
					{
						_team1PlayerCount++;
						result = true;
					}
					else 
					{
						cb.setChecked( false );
						showMessage = true;
					}
					break;
				case 2:
					if (_team2PlayerCount < 2) 
					{
						_team2PlayerCount++;
						result = true;
					}
					else 
					{
						cb.setChecked( false );
						showMessage = true;
					}
					break;
			}
			if ( showMessage )
			{
				// The wording depends on _teamGame, so the individual form speaks of two players
				// and the team form of two per team.
				String msg = "You must ONLY select two players for Nassau";
				if ( _teamGame ) msg = "You must ONLY select two players per team for Nassau";
				
				Toast.makeText( _context,
						        msg, 
						        Toast.LENGTH_LONG).show(); 
			}
		}
		else
		{
			switch (team)
			{
				case 1:
					// Unticking always succeeds; the count stops at zero, so a miscounted column
					// cannot go negative.
					if (_team1PlayerCount > 0) _team1PlayerCount--;
					result = true;
					break;
				case 2:
					if (_team2PlayerCount > 0) _team2PlayerCount--;
					result = true;
					break;
			}
		}
		return( result );
	} 
	
	// This just hides the column in the "players" checkbox grid
	private void hideTeam2()
	{
		TextView tv;
		TableRow tr;
		
		tv = (TextView)_view.findViewById( R.id.sidegame_team1_label );
		if ( tv != null ) tv.setText( R.string.sidegame_players_label );
		
		tr = (TableRow)_view.findViewById( R.id.header_team2_row );
		if ( tr != null) tr.setVisibility( View.GONE );
				
		tr = (TableRow)_view.findViewById( R.id.player1Team2_row );
		if ( tr != null ) tr.setVisibility( View.GONE );
		tr = (TableRow)_view.findViewById( R.id.player2Team2_row );
		if ( tr != null ) tr.setVisibility( View.GONE );
		tr = (TableRow)_view.findViewById( R.id.player3Team2_row );
		if ( tr != null ) tr.setVisibility( View.GONE );
		tr = (TableRow)_view.findViewById( R.id.player4Team2_row );
		if ( tr != null ) tr.setVisibility( View.GONE );
		tr = (TableRow)_view.findViewById( R.id.player5Team2_row );
		if ( tr != null ) tr.setVisibility( View.GONE );
		
		// turn off front-back-total wager
		if ( _frontWagerLabelTV != null ) _frontWagerLabelTV.setVisibility( View.GONE );
		if ( _backWagerLabelTV != null ) _backWagerLabelTV.setVisibility( View.GONE );
		if ( _frontWagerET != null ) _frontWagerET.setVisibility( View.GONE );
		if ( _backWagerET != null) _backWagerET.setVisibility( View.GONE );
	}
	
	//**************************************
	//**         NASSAU              **
	//**************************************
	// Nassau front/back/total wager
	private boolean _hideFrontBackWager = true;
	/**
	 * Nassau wager widgets, looked up in setupGameNassau and shared by the toggle listener, the
	 * show and hide helpers and the OK handler.
	 */
	CheckBox _sameFrontBackTotalCB = null;
	TextView _wagerLabelTV = null;
	TextView _frontWagerLabelTV = null;
	TextView _backWagerLabelTV = null;
	EditText _wagerValueET = null;
	EditText _frontWagerET = null;
	EditText _backWagerET = null;
	
	// These hide/show only affect nassau dialog
	private void hideFrontBackWager()
	{
		// With a single wager the main field is labeled as the wager, and the front and back nine
		// rows disappear without clearing their text.
		if ( _wagerLabelTV != null ) _wagerLabelTV.setText( "Wager:" );
		if ( _frontWagerLabelTV != null ) _frontWagerLabelTV.setVisibility( View.GONE );
		if ( _backWagerLabelTV != null ) _backWagerLabelTV.setVisibility( View.GONE );
		if ( _frontWagerET != null) _frontWagerET.setVisibility( View.GONE );
		if ( _backWagerET != null ) _backWagerET.setVisibility( View.GONE );
	}
	
	private void showFrontBackWager()
	{
		// With separate wagers the main field becomes the total, and the front and back fields are
		// shown and refilled from the saved strings.
		if ( _wagerLabelTV != null ) _wagerLabelTV.setText( "Total:" );
		if ( _frontWagerLabelTV != null ) _frontWagerLabelTV.setVisibility( View.VISIBLE );
		if ( _backWagerLabelTV != null ) _backWagerLabelTV.setVisibility( View.VISIBLE );
		if ( _frontWagerET != null )
		{
			_frontWagerET.setVisibility( View.VISIBLE );
			_frontWagerET.setText(_wagerFront9);
		}
		if ( _backWagerET != null )
		{
			_backWagerET.setVisibility( View.VISIBLE );
			_backWagerET.setText(_wagerBack9);
		}
	}
	
	//**************************************
	//**         WOLF              **
	//**************************************
	public void setupGameWolf( int gameId, Activity activity, Runnable runnable )
	{
		// New-game form of the Wolf setup, with a fresh GameRecord.
		setupGameWolf( gameId, new GameRecord(), false, activity, runnable);
	}
	
	
	/**
	 * Wolf setup on sidegame_wolf_dlg for game ids 22 and 23 only. Any other id returns before a
	 * dialog is built, with _running already true and no Runnable posted. The OK button gets a
	 * CustomListener after show(), which keeps the dialog open until exactly three or four players
	 * are ticked.
	 */
	public void setupGameWolf( int gameId, GameRecord theGame, boolean editExisting, Activity activity, Runnable runnable ) 
	{
		_running = true;
		_teamGame = false;
		_context = activity;
		_runnable = runnable;
					
	    // Names are added in player order, so a spinner position equals a player index from 0 to
	    // 4.
	    ArrayList<PlayerRecord> playersList = new ArrayList<PlayerRecord>();
	    for ( int i=0; i < IgolfGlobals.getCurrentNumPlayers(); i++ ) 
	    	 playersList.add(IgolfGlobals.getCurrentPlayerRecord( i ));
	    // collect the players' scorecard names for the first-wolf spinner
	    ArrayList<String> playerNames = new ArrayList<String>();
	    for ( int i=0; i < playersList.size(); i++ ) 
	    	 playerNames.add(playersList.get(i).getScorecardName());
	    		
		_editExisting = editExisting;
		_theGame = theGame;
		
		// Only new records get the id; an edited record keeps its stored one.
		if ( !_editExisting ) _theGame.setId( (byte)gameId ); 
		_theRound = IgolfGlobals.getCurrentRound();   
		GameInfo game = GameInfo.getInstance(gameId);
		String gameNameStr = game.name + L10n.getString(L10n.gameAndWager);
		
		// only 3 or 4 player wolf available
		if ( game.id == 22 ) _gameIsWolf3 = true;
		else if ( game.id == 23 ) _gameIsWolf4 = true;
		else return;
		
		// Inflated only after the id check, so unsupported ids never create a view.
		LayoutInflater inflater = activity.getLayoutInflater();
		_view = inflater.inflate(R.layout.sidegame_wolf_dlg, null);
		
		TextView sgName = (TextView)_view.findViewById( R.id.sidegame_name_label );
		sgName.setText(gameNameStr);
		
		EditText wagerValue = (EditText)_view.findViewById( R.id.wager_value);
		if ( _editExisting ) 
		{
			String wagerString = GameInfo.formatWager(null, theGame.dollars, theGame.cents );
			if ( wagerValue != null ) wagerValue.setText(wagerString);
		}
		
		_currentNumPlayers = IgolfGlobals.getCurrentNumPlayers();
	    PlayerScores[] playerScores = _theRound.playerScores;
	     
		_p1Check = (CheckBox)_view.findViewById( R.id.player1 );
		_p1Check.setText( IgolfGlobals.getCurrentPlayerRecord(0).getScorecardName() );
		// Every tick or untick moves the first-wolf spinner to the lowest-numbered checked player.
		_p1Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				updateSelectedPlayerForWolf();
			}
		});
		
		_p2Check = (CheckBox)_view.findViewById( R.id.player2 );
		_p2Check.setText( IgolfGlobals.getCurrentPlayerRecord(1).getScorecardName() );
		_p2Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				updateSelectedPlayerForWolf();
			}
		});
		
		_p3Check = (CheckBox)_view.findViewById( R.id.player3 );
		_p3Row = (TableRow)_view.findViewById( R.id.player3_row );
		_p3Row.setVisibility( View.GONE );
		_p3Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				updateSelectedPlayerForWolf();
			}
		});
		
		_p4Check = (CheckBox)_view.findViewById( R.id.player4 );
		_p4Row = (TableRow)_view.findViewById( R.id.player4_row );
		_p4Row.setVisibility( View.GONE );
		_p4Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				updateSelectedPlayerForWolf();
			}
		});
		
		_p5Check = (CheckBox)_view.findViewById( R.id.player5 );
		_p5Row = (TableRow)_view.findViewById( R.id.player5_row );
		_p5Row.setVisibility( View.GONE );	
		_p5Check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				updateSelectedPlayerForWolf();
			}
		});
		
		// Fall-through as in the other dialogs: 5 players reveals rows 5, 4 and 3, and 3 players
		// reveals only row 3.
		switch( _currentNumPlayers )
		{
		case 5:
			_p5Row.setVisibility( View.VISIBLE );
			_p5Check.setText( IgolfGlobals.getCurrentPlayerRecord(4).getScorecardName() );
		case 4:
			_p4Row.setVisibility( View.VISIBLE );
			_p4Check.setText( IgolfGlobals.getCurrentPlayerRecord(3).getScorecardName() );
		case 3:
			_p3Row.setVisibility( View.VISIBLE );
			_p3Check.setText( IgolfGlobals.getCurrentPlayerRecord(2).getScorecardName() );		
		case 2:
		case 1:
			break;
		}
		
		// When editing, the boxes mirror isPlaying for all five slots and are locked if the game
		// forbids changing players.
		if ( _editExisting )
		{
			_p1Check.setChecked( theGame.isPlaying( 0 ) );
			_p2Check.setChecked( theGame.isPlaying( 1 ) );
			_p3Check.setChecked( theGame.isPlaying( 2 ) );
			_p4Check.setChecked( theGame.isPlaying( 3 ) );
			_p5Check.setChecked( theGame.isPlaying( 4 ) );		
			
			if ( !game.changePlayers )
			{
				_p1Check.setEnabled( false );
				_p2Check.setEnabled( false );
				_p3Check.setEnabled( false );
				_p4Check.setEnabled( false );
				_p5Check.setEnabled( false );
			}
		}
		else
		{
			// New games tick all five boxes, hidden ones included; CustomListener ignores the
			// hidden ones by comparing each index with the player count.
			_p1Check.setChecked( true );
			_p2Check.setChecked( true );
			_p3Check.setChecked( true );
			_p4Check.setChecked( true );
			_p5Check.setChecked( true );
		}
		
		TextView optionsView = (TextView)_view.findViewById( R.id.sidegame_options_label );
		optionsView.setVisibility( View.GONE );
		// HANDICAP SELECTION FOR INDIVIDUAL GAMES
		_hdcpLabelTV = (TextView)_view.findViewById( R.id.sidegame_handicap_label );
		_hdcpLabelTV.setVisibility( View.INVISIBLE );
		_p1HdcpET = (EditText)_view.findViewById( R.id.player1_hdcp );
		_p1HdcpET.setVisibility( View.INVISIBLE );
		_p2HdcpET = (EditText)_view.findViewById( R.id.player2_hdcp );
		_p2HdcpET.setVisibility( View.INVISIBLE );
		_p3HdcpET = (EditText)_view.findViewById( R.id.player3_hdcp );
		_p3HdcpET.setVisibility( View.INVISIBLE );
		_p4HdcpET = (EditText)_view.findViewById( R.id.player4_hdcp );
		_p4HdcpET.setVisibility( View.INVISIBLE );
		_p5HdcpET = (EditText)_view.findViewById( R.id.player5_hdcp );
		_p5HdcpET.setVisibility( View.INVISIBLE );
		
		// setup which player is the wolf on the first tee
		if ( _gameIsWolf3 || _gameIsWolf4 )
		{
			// The first-wolf choice can only be made for a new game; when editing, the spinner and
			// its label are hidden, no listener is attached and _currentPlayerIndex stays -1.
			_playersSP = (Spinner)_view.findViewById( R.id.sidegame_wolf_on_first_option );
			if ( _playersSP != null )
			{
				// if editing, don't let the user change the first player on
				if ( _editExisting)
				{
					_playersSP.setVisibility( View.GONE );
					TextView tv = (TextView)_view.findViewById( R.id.sidegame_wolf_first_label );
					if ( tv != null ) tv.setVisibility( View.GONE );
				}
				else
				{
					// The adapter's isEnabled override checks the player box matching each
					// position (0 to player 1, up to 4 to player 5). It returns false for an
					// unticked player, so the dropdown refuses that entry, and shows a short toast
					// each time it does so.
					_playersSP.setAdapter(new ArrayAdapter<String>(activity,
							android.R.layout.simple_dropdown_item_1line, 
							playerNames) {
							@Override
							public boolean isEnabled(int position) {
									boolean result = true;
									switch (position) {
										case 0:
											if (_p1Check.isChecked() == false)
												result = false;
											break;
										case 1:
											if (_p2Check.isChecked() == false)
												result = false;
											break;
										case 2:
											if (_p3Check.isChecked() == false)
												result = false;
											break;
										case 3:
											if (_p4Check.isChecked() == false)
												result = false;
											break;
										case 4:
											if (_p5Check.isChecked() == false)
												result = false;
											break;
									}
									if (result == false)
										Toast.makeText(_context,
														R.string.sidegame_wolf_player_not_selected,
														Toast.LENGTH_SHORT).show();
									return result;
							}
							 });
					
					// Records the chosen position, which getPlayerForLoneWolf returns as the
					// player index of the first wolf.
					_playersSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
					{
						public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
						{
								_currentPlayerIndex = position;
						}
						public void onNothingSelected(AdapterView<?> parentView) { //nothing
						}
					});		
				}
			}
		}
		// if not editing, set the numbers for the current round.
		if ( !editExisting )
		{
			// Same handicap seeding as the other dialogs: round values for present players, then
			// the cached bytes from the record.
			PlayerScores[] roundScores = _theRound.playerScores;
			for ( int p=0; p < _currentNumPlayers; p++ )
				_theGame.handicap[p] = roundScores[p].getHandicap();
			// copy the handicaps from the game record
			_p1Hdcp = _theGame.handicap[0];
			_p2Hdcp = _theGame.handicap[1];
			_p3Hdcp = _theGame.handicap[2];
			_p4Hdcp = _theGame.handicap[3];
			_p5Hdcp = _theGame.handicap[4];
		}
		else
		{
			// copy the handicaps from the game record
			_p1Hdcp = _theGame.handicap[0];
			_p2Hdcp = _theGame.handicap[1];
			_p3Hdcp = _theGame.handicap[2];
			_p4Hdcp = _theGame.handicap[3];
			_p5Hdcp = _theGame.handicap[4];
		}
		
		Spinner hdcpSpin = (Spinner)_view.findViewById( R.id.sidegame_options_handicap );
		// Make handicap values visible if the .spinner reads "Custom..."
		hdcpSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				// Same reveal rule as the other dialogs: the per-player option refills all five
				// fields from the record, and other positions hide them.
				if ( position == HANDICAP_TYPE_HDCP_VALUES )
				{
					_p1HdcpET.setVisibility( View.VISIBLE );
					_p1HdcpET.setText( Integer.toString(_theGame.handicap[0]) );
					_p2HdcpET.setVisibility( View.VISIBLE );
					_p2HdcpET.setText( Integer.toString(_theGame.handicap[1]) );
					_p3HdcpET.setVisibility( View.VISIBLE );
					_p3HdcpET.setText( Integer.toString(_theGame.handicap[2]) );
					_p4HdcpET.setVisibility( View.VISIBLE );
					_p4HdcpET.setText( Integer.toString(_theGame.handicap[3]) );
					_p5HdcpET.setVisibility( View.VISIBLE );
					_p5HdcpET.setText( Integer.toString(_theGame.handicap[4]) );
				}
				else
				{	
					_p1HdcpET.setVisibility( View.INVISIBLE );
					_p2HdcpET.setVisibility( View.INVISIBLE );
					_p3HdcpET.setVisibility( View.INVISIBLE );
					_p4HdcpET.setVisibility( View.INVISIBLE );
					_p5HdcpET.setVisibility( View.INVISIBLE );
				}
			}
			public void onNothingSelected(AdapterView<?> parentView) { //nothing
			}
		});
				
		// Same handicap mask mapping (bits 1, 16 and 32) as the other dialogs.
		if ( game.handicapped )
		{
			optionsView.setVisibility( View.VISIBLE );
			hdcpSpin.setVisibility( View.VISIBLE );
			hdcpSpin.setSelection(HANDICAP_TYPE_FULL);
			
			int i = HANDICAP_TYPE_FULL;
			if ( _editExisting )
			{
				if ( theGame.testMaskBits( 1 ) )
				{
					if ( theGame.testMaskBits( 16 ) ) i = HANDICAP_TYPE_HDCP_DIFFERENCE;
					else if ( theGame.testMaskBits( 32 ) ) i = HANDICAP_TYPE_HDCP_VALUES;
					else i = HANDICAP_TYPE_FULL;
				}
				else i = HANDICAP_TYPE_NO_HANDICAP;
			}
			if ( hdcpSpin != null ) 
			{
				hdcpSpin.setSelection(i);
				// Make handicap values visible if the .spinner reads "Custom..."
				if ( i == HANDICAP_TYPE_HDCP_VALUES )
				{
					_p1HdcpET.setVisibility( View.VISIBLE );
					_p1HdcpET.setText( Integer.toString(_theGame.handicap[0]) );
					_p2HdcpET.setVisibility( View.VISIBLE );
					_p2HdcpET.setText( Integer.toString(_theGame.handicap[1]) );
					_p3HdcpET.setVisibility( View.VISIBLE );
					_p3HdcpET.setText( Integer.toString(_theGame.handicap[2]) );
					_p4HdcpET.setVisibility( View.VISIBLE );
					_p4HdcpET.setText( Integer.toString(_theGame.handicap[3]) );
					_p5HdcpET.setVisibility( View.VISIBLE );
					_p5HdcpET.setText( Integer.toString(_theGame.handicap[4]) );
				}
			}
		}
		else
			hdcpSpin.setVisibility( View.GONE );
		
		Spinner pressesSpin = (Spinner)_view.findViewById( R.id.sidegame_options_presses );
		if ( game.presses )
		{
			optionsView.setVisibility( View.VISIBLE );
			pressesSpin.setVisibility( View.VISIBLE );
			if ( _editExisting )
			{
				int i = PRESSES_TYPE_NO_PRESSES;
				// Same presses mapping from bits 2, 64 and 128 as the other dialogs.
				if ( theGame.testMaskBits( 2 ) )
				{
					i = PRESSES_TYPE_2_DOWN_CALLED;
					if ( theGame.testMaskBits( 128 ) ){
						if ( theGame.testMaskBits( 64 ) ) i = PRESSES_TYPE_1_DOWN_AUTO;
						else i = PRESSES_TYPE_2_DOWN_AUTO;
					}else if ( theGame.testMaskBits( 64 ) ) i = PRESSES_TYPE_1_DOWN_CALLED;
				}
				if ( pressesSpin != null ) pressesSpin.setSelection(i);
			}
		}
		else
			pressesSpin.setVisibility( View.GONE );
		
		CheckBox coCheck = (CheckBox)_view.findViewById( R.id.carryovers );
		// Carry-overs are restored from mask bit 8, as elsewhere; Wolf has no "Pay difference"
		// variant.
		if ( game.carryovers )
		{
			optionsView.setVisibility( View.VISIBLE );
			coCheck.setVisibility( View.VISIBLE );
			if ( _editExisting )
			{
				if ( theGame.testMaskBits( 8 ) )
				{
					coCheck.setChecked( true );
				}				
			}
		}
		else
			coCheck.setVisibility( View.GONE );
		
		CheckBox ptwCheck = (CheckBox)_view.findViewById( R.id.partowin );
		// Always true at this point, since other ids returned earlier. The par-to-win box is
		// relabeled as the lone-wolf rule and restored from options[0] being non-zero.
		if ( _gameIsWolf3 || _gameIsWolf4 )
		{
			optionsView.setVisibility( View.VISIBLE );
			ptwCheck.setVisibility( View.VISIBLE );
			ptwCheck.setText( R.string.sidegame_lone_wolf_must_win );
			if ( editExisting )
			{
				if ( _theGame.options[0] != 0)
				{
					_loneWolfMustWin = true;
					ptwCheck.setChecked( true );
				}				
			}
		}
		else
			ptwCheck.setVisibility( View.GONE );
				
		AlertDialog.Builder builder = new AlertDialog.Builder( activity );
		builder.setView( _view );
		builder.setTitle( R.string.sidegame_dialog_title );
		builder.setCancelable(true);
		builder.setOnCancelListener( cancelListener( runnable ) );
		
		// the real handler is attached after show() so the dialog can stay open on invalid input
		builder.setPositiveButton( R.string.button_ok, 
				 new DialogInterface.OnClickListener() 
				 {
					 // The empty listener is still needed so that AlertDialog creates a positive
					 // button for getButton to return below.
					 public void onClick(DialogInterface dialog, int id) 
					 {
					 }
		});
					 
		builder.setNegativeButton( R.string.button_cancel, new DialogInterface.OnClickListener() 
		{
			 public void onClick(DialogInterface dialog, int id) 
			 {
				 // Cancel follows the same order as the other dialogs, so the cancel listener that
				 // dialog.cancel() triggers finds _running false and returns.
				 _result = UNKNOWN;
				 _running = false;
				 _cancel = true;
				 _handler.post(runnable);
				 dialog.cancel();
			 }
		 });
				
		// The dialog is created and shown before getButton, because the button views exist only
		// once the dialog has been created.
		final AlertDialog dlg = builder.create();
		dlg.show();
		final Button posButton = dlg.getButton( AlertDialog.BUTTON_POSITIVE );
		// Replacing the button's View listener bypasses AlertDialog's own click handling, so OK no
		// longer closes the dialog by itself; CustomListener dismisses it only when the player
		// count is valid.
		posButton.setOnClickListener(new CustomListener(dlg));
		
	}
	
	/**
	 * OK handler for the Wolf dialog. It copies every control into fields first and then checks
	 * the number of ticked players. A refused tap leaves the dialog open with _result already
	 * SUCCESS and _running still true, and the next tap repeats the whole read.
	 */
	class CustomListener implements View.OnClickListener 
	{
		private final Dialog dialog;
		public CustomListener(Dialog dlg) {
			dialog = dlg;
		}
		@Override
		public void onClick(View v) 
		{
			_result = SUCCESS;
			int numPlayersChecked = 0;
			
			EditText wagerValue = (EditText)_view.findViewById( R.id.wager_value);
			if ( wagerValue != null ) _wager = wagerValue.getText().toString();
				

			CheckBox playerCheck = (CheckBox)_view.findViewById( R.id.player1 );
			if ( _p1Check != null )
			{
				_player1Selected = _p1Check.isChecked();
				// A box counts only if its index is within the player count, because new games
				// pre-tick hidden boxes. Example: three players with all five ticked gives a count
				// of 3, which passes Wolf3 and fails Wolf4.
				if ( _player1Selected && _currentNumPlayers >= 1) ++numPlayersChecked;
			}
			playerCheck = (CheckBox)_view.findViewById( R.id.player2 );
			if ( _p2Check != null ) 
			{
				_player2Selected = _p2Check.isChecked();
				if ( _player2Selected && _currentNumPlayers >= 2) ++numPlayersChecked;
			}
			playerCheck = (CheckBox)_view.findViewById( R.id.player3 );
			if ( _p3Check != null ) 
			{
				_player3Selected = _p3Check.isChecked();
				if ( _player3Selected && _currentNumPlayers >= 3) ++numPlayersChecked;
			}
			playerCheck = (CheckBox)_view.findViewById( R.id.player4 );
			if ( _p4Check != null ) 
			{
				_player4Selected = _p4Check.isChecked();
				if ( _player4Selected && _currentNumPlayers >= 4) ++numPlayersChecked;
			}
			playerCheck = (CheckBox)_view.findViewById( R.id.player5 );
			if ( _p5Check != null ) 
			{
				_player5Selected = _p5Check.isChecked();
				if ( _player5Selected && _currentNumPlayers == 5) ++numPlayersChecked;
			}
		     
			Spinner hdcpSpin = (Spinner)_view.findViewById( R.id.sidegame_options_handicap );
			// Read even when the spinner is hidden, as in the other dialogs; the per-player values
			// below are parsed only for the per-player option.
			if ( hdcpSpin != null ) _handicapType = hdcpSpin.getSelectedItemPosition();
			// read the custom handicap values
			if ( _handicapType == HANDICAP_TYPE_HDCP_VALUES)
			{
				 String tmpStr = _p1HdcpET.getText().toString();
				 if ( tmpStr != null && tmpStr.length() != 0 )
				     _p1Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
				 else  _p1Hdcp = 0;
				 tmpStr = _p2HdcpET.getText().toString();
				 if ( tmpStr != null && tmpStr.length() != 0 )
				     _p2Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
				 else  _p2Hdcp = 0;
				 tmpStr = _p3HdcpET.getText().toString();
				 if ( tmpStr != null && tmpStr.length() != 0 )
				     _p3Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
				 else  _p3Hdcp = 0;
				 tmpStr = _p4HdcpET.getText().toString();
				 if ( tmpStr != null && tmpStr.length() != 0 )
				     _p4Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
				 else  _p4Hdcp = 0;
				 tmpStr = _p5HdcpET.getText().toString();
				 if ( tmpStr != null && tmpStr.length() != 0 )
				     _p5Hdcp = (byte)FormatStrings.stringToInt( tmpStr );
				 else  _p5Hdcp = 0;
			}
			Spinner pressesSpin = (Spinner)_view.findViewById( R.id.sidegame_options_presses );
			if ( pressesSpin != null ) _pressesType = pressesSpin.getSelectedItemPosition();
					
			CheckBox coCheck = (CheckBox)_view.findViewById( R.id.carryovers );
			if ( coCheck != null ) _carryoversSelected = coCheck.isChecked();
			
			CheckBox ptwCheck = (CheckBox)_view.findViewById( R.id.partowin );
			// The relabeled par-to-win box carries the lone-wolf rule, so it goes into
			// _loneWolfMustWin rather than _parToWinSelected.
			if ( ptwCheck != null ) _loneWolfMustWin = ptwCheck.isChecked();
		  
			// check for valid number of players
			boolean done = true;
			
			// Wolf3 needs exactly 3 counted players and Wolf4 exactly 4. Example: a four-player
			// round with all four ticked fails Wolf3, and the toast asks for three players.
			if ( ( _gameIsWolf3 && numPlayersChecked != 3 ) ||
				 ( _gameIsWolf4 && numPlayersChecked != 4 ) ) done = false;
			
			if ( done )
			{
				_running = false;
				// Uses the stored _runnable because this inner class does not capture the setup
				// method's parameter.
				if ( _runnable != null ) _handler.post( _runnable );
				// Dismissed explicitly, since the replaced listener stops AlertDialog from closing
				// itself.
				dialog.dismiss();
			}
			else
			{
				if ( _gameIsWolf3 )
				{
					Toast.makeText( _context,
									R.string.sidegame_wolf_need_3_players, 
				                    Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText( _context,
									R.string.sidegame_wolf_need_4_players, 
				                    Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * Moves the first-wolf spinner to the lowest-indexed ticked box among all five, hidden boxes
	 * included. Example: player 1 unticked and player 2 ticked selects position 1. If none is
	 * ticked, it falls back to position 0.
	 */
	public void updateSelectedPlayerForWolf() 
	{
		int i = -1;
		// Takes a snapshot of the five boxes as they are after the click that triggered this call,
		// so the scan sees the new state.
		boolean p[] = {   
						_p1Check.isChecked(),
						_p2Check.isChecked(),
						_p3Check.isChecked(),
						_p4Check.isChecked(),
						_p5Check.isChecked() };
		
		for ( int index = 0; index < 5; ++index )
		{
			if ( p[index] )
			{
				i = index;
				break;
			}
		}
		
		// With no box ticked, position 0 is chosen so setSelection always receives a valid index.
		if ( i == -1 ) i = 0;	
		_playersSP.setSelection(i);
	}
}
