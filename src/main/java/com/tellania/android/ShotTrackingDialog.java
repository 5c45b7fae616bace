/*
 * Shows an Android dialog where a player's length, club and outcome flags are recorded for each
 * shot of one hole, and copies them between the dialog and the IgolfScoring store. setInfo loads
 * seven shot slots for the hole into _shotsForThisHole through readPlayerShots, and
 * showShotTracking then builds the view, checkboxes and spinners. After the first automatic
 * callback, a change of shot type or player makes saveShotData pack the visible controls into the
 * slot being left, and updateControls then unpacks the next slot into the controls. Slots flagged
 * as tracked are written back, with penalties, by writePlayerShots on a player change and on OK,
 * and the caller's Runnable is posted when the dialog closes.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerRecord;
import com.tellania.data.PlayerScores;
import com.tellania.data.PlayerShots;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.util.ArrayList;

public class ShotTrackingDialog
{

	/**
	 * Result codes read through getResult. UNKNOWN is also the not-found value returned by the two
	 * club mapping methods.
	 */
	public static final int SUCCESS = 0;	
	public static final int UNKNOWN = -1;

	/**
	 * Shot types are also positions in _shotsForThisHole, which readPlayerShots fills in this
	 * order. They are also positions of the shot-type spinner, whose selected position is stored
	 * directly as _shotTypeIndex.
	 */
	public static final int SHOT_TYPE_DRIVE = 0;
	public static final int SHOT_TYPE_FAIRWAY1 = 1;
	public static final int SHOT_TYPE_FAIRWAY2 = 2;
	public static final int SHOT_TYPE_APPROACH = 3;
	public static final int SHOT_TYPE_CHIP = 4;
	public static final int SHOT_TYPE_1ST_PUTT = 5;
	public static final int SHOT_TYPE_2ND_PUTT = 6;
	public static final int SHOT_CLUB_PUTTER_INDEX = 27;
	
	// club value for each entry of R.array.club_list
	public static final byte[] clubValues = {
		0,
		1,	2,	3,	4,	5,	6,	7,
		22,	23,	24,	25,	26,	27,
		8,	9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21
	};
		
	private Context _context = null;
	/**
	 * Stays UNKNOWN unless OK is pressed, and Cancel sets it back to UNKNOWN.
	 */
	private int _result = UNKNOWN;
	private boolean _firstTimeForPlayer = true; // Hack: Spinner always issues callback at dialog show time
	private boolean _firstTimeForType = true; // Hack: Spinner always issues callback at dialog show time
	/**
	 * True when mask bit 1 of the current round is set. It picks meters over yards for non-putt
	 * length labels; putts always show feet.
	 */
	private boolean _meters = false;
	
	/**
	 * Dialog controls, found in showShotTracking. saveShotData reads the checkboxes directly, so
	 * it must run only after showShotTracking has found them.
	 */
	EditText _lengthET = null;
	CheckBox _resultCB = null;
	CheckBox _leftCB = null;	
	CheckBox _rightCB = null;
	CheckBox _longCB = null;	
	CheckBox _shortCB = null;

	Spinner _clubSP = null;
	/**
	 * Club names shown in _clubSP, built by initClubStrings. mapClubIndexToPosition searches this
	 * list for spinner positions.
	 */
	ArrayList<String> _clubStrings;
	
	CheckBox _bunkerCB = null;
	CheckBox _upDownCB = null;
	CheckBox _breakLeftCB = null;	
	CheckBox _breakDownCB = null;
	CheckBox _breakRightCB = null;

	/**
	 * Penalty strokes for the current player and hole. A penalty spinner position is taken as the
	 * count, so position 2 means 2 penalties.
	 */
	int _penalties;
	Spinner _penaltiesSP = null;

	/**
	 * In-memory copy of one stored shot, so edits can be made and dropped without touching
	 * PlayerScores until writePlayerShots runs.
	 */
	class OneShot 
	{
		public int playerIndex;
		public int shotType;
		public short length;
		public short shotBits;	
		public boolean shotTrackedInDialog; // only tracked shots are written back
	};
	/**
	 * Holds seven entries after readPlayerShots, one per shot type, indexed by the SHOT_TYPE
	 * constants.
	 */
	private ArrayList<OneShot> _shotsForThisHole;

	/**
	 * Shot type whose values the controls currently show. saveShotData must be called with it
	 * before it changes, or the edits on screen are lost.
	 */
	private int _shotTypeIndex = 0;	
	/**
	 * Player whose shots are buffered while the dialog runs. It is used for writing back, for par
	 * and hole length, and for the club mask.
	 */
	int _currentPlayerIndex = -1;
	ArrayList<PlayerRecord> _playerList;
	IgolfScoring _iScoring;
	int _holeIndex;
	
	/**
	 * Set only by the five-argument setInfo. updateControls uses _distance once, for the first
	 * shot it shows, and then clears this flag, so later switches show stored lengths.
	 */
	private boolean _gpsDistanceSet = false;
	private int _distance = 0;

	/**
	 * Shot type that the shot spinner selects after the dialog opens. It stays SHOT_TYPE_DRIVE
	 * when every slot already holds data.
	 */
	private int _shotTypeToSetOnStartup = SHOT_TYPE_DRIVE;
	
	private boolean _running = false;
	public boolean isRunning() { return _running; }	
	/**
	 * Created with no Looper argument, so it posts the done callback to the looper of the thread
	 * that constructs this object.
	 */
	private final Handler _handler = new Handler();
	private boolean _cancel = false;
	public boolean isDialogCancelled() { return _cancel; }
	
	public void ShotTrackDialog()
	{		
	}
	public int getResult()
	{
		return _result;
	}
	
	/**
	 * Builds the club names shown for the current player. Entry 0 is always kept. Any other entry
	 * i is kept when bit clubValues[i] is set in the club mask; for example, entry 14 (value 8)
	 * needs bit 0x100. A mask of 0 becomes -1, with all bits set, so every club is shown.
	 */
	private ArrayList<String> initClubStrings()
	{
		ArrayList<String> clubStrings = new ArrayList<String>();		
		int clubMask = IgolfGlobals.getCurrentPlayerRecord(_currentPlayerIndex).getClubs();
		if (clubMask == 0)
		{
			clubMask = -1;
		}

		String strings[] = _context.getResources().getStringArray(R.array.club_list);
		
		for (int i = 0; i < clubValues.length; i++)
		{						
			if (i == 0) // Always put the first entry at front of list
			{
				clubStrings.add(strings[i]);
			}
			else if ((1 << clubValues[i] & clubMask) != 0)
			{
				clubStrings.add(strings[i]);
			}
		}
		
		return clubStrings;		
	}
	
	// Map a club spinner position to its club value
	public int mapClubPositionToIndex(int position)
	{
		int result = UNKNOWN;
		String strings[] = _context.getResources().getStringArray(R.array.club_list);
		// The spinner holds a filtered subset whose positions differ from club_list positions. Its
		// text is therefore matched back to club_list, ignoring case, to find the value.
		String mappedClub = _clubSP.getItemAtPosition(position).toString();
		for (int i = 0; i < strings.length; i++)
		{
			if (mappedClub.equalsIgnoreCase(strings[i]))
			{
				result = clubValues[i];
				break;
			}
		}
		
		return result;
	}
	
	// Map a club value to its position in the club spinner
	public int mapClubIndexToPosition(int index)
	{
		int result = UNKNOWN;
		String matchTo = "";
		
		int listIndex = -1;
		String strings[] = _context.getResources().getStringArray(R.array.club_list);
		// Finds the club_list entry for the value first. clubValues holds each value once, so at
		// most one entry matches.
		for (int i = 0; i < strings.length; i++)
		{
			if (index == clubValues[i])
			{
				listIndex = i;
			}
		}
		if (listIndex != -1)
		{
			matchTo = strings[listIndex];
		}
		
		// Find mapped club in current spinner and return result;
		for (int i = 0; i < _clubStrings.size(); i++)
		{
			if (matchTo.equals(_clubStrings.get(i)))
			{
				result = i;
				break;
			}
		}		
		
		return result;	
	}
	
	/**
	 * Same as the four-argument form, plus a measured distance. updateControls puts this distance
	 * in the length field of the first shot shown, instead of that shot's stored length.
	 */
	public void setInfo(ArrayList<PlayerRecord> playerList, int currentPlayer, IgolfScoring iScoring, int holeIndex, int distance)
	{
		_gpsDistanceSet = true;
		_distance = distance;
		setInfo(playerList, currentPlayer, iScoring, holeIndex);		
	}
	
	/**
	 * Must run before showShotTracking, which reads _shotsForThisHole and _iScoring. _holeIndex is
	 * assigned before readPlayerShots because that method indexes the per-hole arrays with it.
	 */
	public void setInfo(ArrayList<PlayerRecord> playerList, int currentPlayer, IgolfScoring iScoring, int holeIndex)
	{
		_playerList = playerList;		
		_iScoring = iScoring;
		_holeIndex = holeIndex;
		
		readPlayerShots(currentPlayer);		
		_meters = IgolfGlobals.getCurrentRound().testMaskBits((byte) 1);
	}
	
	/**
	 * Replaces the buffered shots with player playerIndex's stored shots for _holeIndex, in
	 * SHOT_TYPE order, and loads that player's penalties. Stored shots with no data start
	 * untracked, so writePlayerShots leaves them alone.
	 */
	public void readPlayerShots(int playerIndex)
	{
		PlayerScores pScores = _iScoring.getPlayerScores(playerIndex);
		
		if (_shotsForThisHole == null)
		{
			_shotsForThisHole = new ArrayList<OneShot>();
		}
		
		_shotsForThisHole.clear();
		
		OneShot oneShot = new OneShot();
		oneShot.playerIndex = playerIndex;
		oneShot.shotType = SHOT_TYPE_DRIVE;
		oneShot.length = pScores.drive[_holeIndex].getLength();
		oneShot.shotBits = pScores.drive[_holeIndex].getShotInfo();
		oneShot.shotTrackedInDialog = false;
		// A stored shot counts as tracked when it has a length or any of the low 5 bits. For putts
		// the low 6 bits hold direction and break, so any of those counts too.
		if (oneShot.length != 0 || (oneShot.shotBits & 0x001f) != 0)
		{
			oneShot.shotTrackedInDialog = true;
		}		
		_shotsForThisHole.add(oneShot);
		
		oneShot = new OneShot();
		oneShot.playerIndex = playerIndex;
		oneShot.shotType = SHOT_TYPE_FAIRWAY1;
		oneShot.length = pScores.fairway1[_holeIndex].getLength();
		oneShot.shotBits = pScores.fairway1[_holeIndex].getShotInfo();
		oneShot.shotTrackedInDialog = false;		
		if (oneShot.length != 0 || (oneShot.shotBits & 0x001f) != 0)
		{
			oneShot.shotTrackedInDialog = true;
		}		
		_shotsForThisHole.add(oneShot);

		oneShot = new OneShot();
		oneShot.playerIndex = playerIndex;
		oneShot.shotType = SHOT_TYPE_FAIRWAY2;
		oneShot.length = pScores.fairway2[_holeIndex].getLength();
		oneShot.shotBits = pScores.fairway2[_holeIndex].getShotInfo();
		oneShot.shotTrackedInDialog = false;
		if (oneShot.length != 0 || (oneShot.shotBits & 0x001f) != 0)
		{
			oneShot.shotTrackedInDialog = true;
		}		
		_shotsForThisHole.add(oneShot);

		oneShot = new OneShot();
		oneShot.playerIndex = playerIndex;
		oneShot.shotType = SHOT_TYPE_APPROACH;
		oneShot.length = pScores.approach1[_holeIndex].getLength();
		oneShot.shotBits = pScores.approach1[_holeIndex].getShotInfo();
		oneShot.shotTrackedInDialog = false;
		if (oneShot.length != 0 || (oneShot.shotBits & 0x001f) != 0)
		{
			oneShot.shotTrackedInDialog = true;
		}		
		_shotsForThisHole.add(oneShot);

		oneShot = new OneShot();
		oneShot.playerIndex = playerIndex;
		oneShot.shotType = SHOT_TYPE_CHIP;
		oneShot.length = pScores.chip1[_holeIndex].getLength();
		oneShot.shotBits = pScores.chip1[_holeIndex].getShotInfo();
		oneShot.shotTrackedInDialog = false;
		if (oneShot.length != 0 || (oneShot.shotBits & 0x001f) != 0)
		{
			oneShot.shotTrackedInDialog = true;
		}		
		_shotsForThisHole.add(oneShot);

		oneShot = new OneShot();
		oneShot.playerIndex = playerIndex;
		oneShot.shotType = SHOT_TYPE_1ST_PUTT;
		oneShot.length = pScores.putt1[_holeIndex].getLength();
		oneShot.shotBits = pScores.putt1[_holeIndex].getShotInfo();
		oneShot.shotTrackedInDialog = false;
		if (oneShot.length != 0 || (oneShot.shotBits & 0x003f) != 0)
		{
			oneShot.shotTrackedInDialog = true;
		}		
		_shotsForThisHole.add(oneShot);

		oneShot = new OneShot();
		oneShot.playerIndex = playerIndex;
		oneShot.shotType = SHOT_TYPE_2ND_PUTT;
		oneShot.length = pScores.putt2[_holeIndex].getLength();
		oneShot.shotBits = pScores.putt2[_holeIndex].getShotInfo();
		oneShot.shotTrackedInDialog = false;		
		if (oneShot.length != 0 || (oneShot.shotBits & 0x003f) != 0)
		{
			oneShot.shotTrackedInDialog = true;
		}		
		_shotsForThisHole.add(oneShot);
		
		// Penalties are held in the dialog, not in OneShot, and are saved by writePlayerShots.
		_penalties = _iScoring.getPenalties(playerIndex, _holeIndex);
	}
	
	/**
	 * Copies the bits and length of every tracked slot into player playerIndex's PlayerScores for
	 * _holeIndex; untracked slots keep whatever is stored. Penalties are always written, even when
	 * no shot is tracked.
	 */
	public void writePlayerShots(int playerIndex)
	{
		PlayerScores pScores = _iScoring.getPlayerScores(playerIndex);
		
		for (int i = 0; i < _shotsForThisHole.size(); i++)
		{
			OneShot shotTmp = _shotsForThisHole.get(i);
			
			PlayerShots pShot = null;
			if (shotTmp.shotTrackedInDialog)
			{
				switch (shotTmp.shotType)
				{
					case SHOT_TYPE_DRIVE:
						pShot = pScores.drive[_holeIndex];
						break;
						
					case SHOT_TYPE_FAIRWAY1:
						pShot = pScores.fairway1[_holeIndex];
						break;
	
					case SHOT_TYPE_FAIRWAY2:
						pShot = pScores.fairway2[_holeIndex];
						break;
	
					case SHOT_TYPE_APPROACH:
						pShot = pScores.approach1[_holeIndex];
						break;
	
					case SHOT_TYPE_CHIP:
						pShot = pScores.chip1[_holeIndex];
						break;
	
					case SHOT_TYPE_1ST_PUTT:
						pShot = pScores.putt1[_holeIndex];
						break;
	
					case SHOT_TYPE_2ND_PUTT:
						pShot = pScores.putt2[_holeIndex];
						break;
						
					default:
						break;
				}
				pShot.setShotInfo(shotTmp.shotBits);
				pShot.setLength(shotTmp.length);
			}
		}
		
	    _iScoring.setPenalties(playerIndex, _holeIndex, _penalties);	
	}
	
	/**
	 * Builds and shows the dialog; setInfo must already have loaded the shot buffer and _iScoring.
	 * done is posted through _handler on OK, on Cancel and on a cancel without a button. After
	 * that, getResult and isDialogCancelled report the outcome.
	 */
	public void showShotTracking(ArrayList<PlayerRecord> playerList, int currentPlayer, Activity context, final Runnable done)
	{
		_running = true;
		_context = context;
		_playerList = playerList;
		_currentPlayerIndex = currentPlayer;
		
		ArrayList<String> namesArray = new ArrayList<String>();
		for (int i = 0; i < _playerList.size(); i++) 
		{
			// Only the player with id 1 is listed
			if (_playerList.get(i).getPlayerId() == 1L) 
			{
				namesArray.add(_playerList.get(i).getScorecardName())	;
			}
		}
		
		LayoutInflater factory = context.getLayoutInflater();
		// Kept in a field because updateControls looks up the units and break labels in it.
		_view = factory.inflate(R.layout.shot_tracking, null);
		
		final Spinner playerListSP = (Spinner) _view.findViewById(R.id.player_name_list);					
		playerListSP.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, namesArray));
		playerListSP.setSelection(_currentPlayerIndex);		
		playerListSP.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				if (_firstTimeForPlayer)
				{
					_firstTimeForPlayer = false;
				}
				else
				{		
					// Order matters here. The visible controls are packed into the old player's
					// slot and written back before readPlayerShots overwrites the buffer with the
					// new player's shots.
					saveShotData(_shotTypeIndex);
					writePlayerShots(_currentPlayerIndex);
					
					_currentPlayerIndex = position;				
					readPlayerShots(_currentPlayerIndex);
					// The new player starts on the drive slot, and the club list is rebuilt from
					// that player's club mask.
					_shotTypeIndex = 0;
					_clubStrings = initClubStrings();
					updateControls();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}			
		});
		
		
		final Spinner shotListSP = (Spinner) _view.findViewById(R.id.shot_distance_list);					
		shotListSP.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// The first callback has no previously shown shot, so it only displays the chosen
				// slot. Later callbacks save the slot being left before switching.
				if (_firstTimeForType)
				{
					_shotTypeIndex = position;
					updateControls();
					_firstTimeForType = false;
				}
				else
				{
					saveShotData(_shotTypeIndex);
					_shotTypeIndex = position;
					updateControls();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}			
		});
	
		// Find first shot in list that user has not tracked elsewhere, so we set spinner to it when dialog first opens
		for (int i = SHOT_TYPE_DRIVE; i <= SHOT_TYPE_2ND_PUTT; i++)
		{
			OneShot oneShot = _shotsForThisHole.get(i);
			// Putts test the 6 low bits and other shots the 5 club bits, as readPlayerShots does.
			// For example, a drive with length 0 and bits 0x0100 still counts as empty.
			int club = oneShot.shotBits & (i >= SHOT_TYPE_1ST_PUTT ? 0x003f : 0x001f);
			if (oneShot.length == 0 && club == 0)
			{
				_shotTypeToSetOnStartup = i;
				break;
			}		
		}
					
				
		_lengthET = (EditText) _view.findViewById(R.id.length);

		// Result and the four direction boxes are exclusive. Checking result clears all four,
		// while a direction box clears result and only its opposite, so left and long can be
		// combined.
		_resultCB = (CheckBox) _view.findViewById(R.id.result_check);
		_resultCB.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				_leftCB.setChecked(false);
				_rightCB.setChecked(false);
				_longCB.setChecked(false);
				_shortCB.setChecked(false);
			}
		});
 
		_leftCB = (CheckBox) _view.findViewById(R.id.far_left);
		_leftCB.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				_resultCB.setChecked(false);
				_rightCB.setChecked(false);
			}
		});
		_rightCB = (CheckBox) _view.findViewById(R.id.far_right);
		_rightCB.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				_resultCB.setChecked(false);
				_leftCB.setChecked(false);
			}
		});
		_longCB = (CheckBox) _view.findViewById(R.id.far_long);
		_longCB.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				_resultCB.setChecked(false);
				_shortCB.setChecked(false);
			}
		});
		_shortCB = (CheckBox) _view.findViewById(R.id.far_short);
		_shortCB.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				_resultCB.setChecked(false);
				_longCB.setChecked(false);
			}
		});

		
		// Built before the adapter below, which wraps this list.
		_clubStrings = initClubStrings();
		_clubSP = (Spinner) _view.findViewById(R.id.club_select_list);					
		_clubSP.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, _clubStrings));
		
		_bunkerCB = (CheckBox) _view.findViewById(R.id.bunker_shot);

		_upDownCB = (CheckBox) _view.findViewById(R.id.up_down);
				
		// The three break boxes are mutually exclusive, matching the single two-bit break field
		// saved for putts.
		_breakLeftCB = (CheckBox) _view.findViewById(R.id.break_left);
		_breakLeftCB.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				_breakDownCB.setChecked(false);
				_breakRightCB.setChecked(false);
			}
		});
		_breakDownCB = (CheckBox) _view.findViewById(R.id.break_down);
		_breakDownCB.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				_breakLeftCB.setChecked(false);
				_breakRightCB.setChecked(false);
			}
		});
		_breakRightCB = (CheckBox) _view.findViewById(R.id.break_right);
		_breakRightCB.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				_breakDownCB.setChecked(false);
				_breakLeftCB.setChecked(false);
			}
		});

		_penaltiesSP = (Spinner) _view.findViewById(R.id.penalty_strokes_list);					
		_penaltiesSP.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {				
				
				_penalties = position;			
			}

			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}			
		});
		
		_clubStrings = initClubStrings();		
			
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(_view);
		builder.setTitle(R.string.shot_tracking_title);
		builder.setCancelable(true);		
		
		// OK saves the visible shot, then writes the buffer back for the current player before
		// posting done.
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{
				_result = SUCCESS;
				saveShotData(_shotTypeIndex);
				writePlayerShots(_currentPlayerIndex);
				_running = false;
				_handler.post(done);
			}
		});
		// Nothing is written here, so unsaved edits for the current player are dropped. Shots of
		// players left earlier were already written when the player changed.
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{			
				_result = UNKNOWN;
				_running = false;
				_cancel = true;
				_handler.post(done);				
				dialog.dismiss();
			}
		});	
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			// Runs when the dialog is cancelled without a button, such as by a back press. It sets
			// the same flags as Cancel but leaves _result as it was.
			public void onCancel(DialogInterface dialog) 
			{			
				_running = false;
				_cancel = true;
				_handler.post(done);				
			}
		});	
		builder.show();
		
		// The shot-type listener's first call takes _shotTypeIndex from this selection and fills
		// the controls for that slot.
		shotListSP.setSelection(_shotTypeToSetOnStartup);							
	}
	
	/**
	 * Unpacks slot _shotTypeIndex into the controls and shows only the controls that fit that shot
	 * type. It reads the buffered slot, not PlayerScores, except that the length estimate below
	 * reads the stored approach length.
	 */
	public void updateControls()
	{
		OneShot oneShot = _shotsForThisHole.get(_shotTypeIndex);		

		Integer distance = new Integer(oneShot.length);
		int shotBits = oneShot.shotBits;
		// The top nibble is the result field. For non-putts, only 0x1000 and 0x2000 check the
		// result box, while 0x3000 drives the up-and-down box.
		int result = shotBits & 0xf000;
		int club = shotBits & 0x001f;		
			
		PlayerScores pScores = _iScoring.getPlayerScores(_currentPlayerIndex);		
		if (_gpsDistanceSet)
		{
			// use data sent to dialog
			distance = _distance;
			_gpsDistanceSet = false;
		}
		
		switch (_shotTypeIndex)
		{		
		case SHOT_TYPE_DRIVE:
			// With no length, a par 4 shot is estimated as hole length minus the stored approach
			// length, floored at 0. For example, 380 - 140 gives 240.
			if (distance == 0)
			{
				int par = _iScoring.getPar(_currentPlayerIndex, _holeIndex);
				if (par == 4)
				{
					int approachShotLength = pScores.approach1[_holeIndex].getLength();
					if (approachShotLength != 0)
					{
						distance = _iScoring.getHoleLength(_currentPlayerIndex, _holeIndex) - approachShotLength;
						if (distance < 0)
						{
							distance = 0;
						}
					}
				}
			}
			if (result != 0x1000 && result != 0x2000)
			{
				result = 0;
			}  
			break;

		case SHOT_TYPE_FAIRWAY1:
		case SHOT_TYPE_FAIRWAY2:
			// Same par 4 estimate as for the drive.
			if (distance == 0)
			{
				int par = _iScoring.getPar(_currentPlayerIndex, _holeIndex);
				if (par == 4)
				{
					int approachShotLength = pScores.approach1[_holeIndex].getLength();
					if (approachShotLength != 0)
					{
						distance = _iScoring.getHoleLength(_currentPlayerIndex, _holeIndex) - approachShotLength;
						if (distance < 0)
						{
							distance = 0;
						}
					}
				}
			}
			if (result != 0x1000 && result != 0x2000)
			{
				result = 0;
			}  
			break;
			
		case SHOT_TYPE_APPROACH:
			// Same par 4 estimate, based on the stored approach length, not on the length being
			// edited.
			if (distance == 0)
			{
				int par = _iScoring.getPar(_currentPlayerIndex, _holeIndex);
				if (par == 4)
				{
					int approachShotLength = pScores.approach1[_holeIndex].getLength();
					if (approachShotLength != 0)
					{
						distance = _iScoring.getHoleLength(_currentPlayerIndex, _holeIndex) - approachShotLength;
						if (distance < 0)
						{
							distance = 0;
						}
					}
				}
			}
			if (result != 0x1000 && result != 0x2000)
			{
				result = 0;
			}    
			break;
			
		case SHOT_TYPE_CHIP:
			// Same par 4 estimate as for the drive.
			if (distance == 0)
			{
				int par = _iScoring.getPar(_currentPlayerIndex, _holeIndex);
				if (par == 4)
				{
					int approachShotLength = pScores.approach1[_holeIndex].getLength();
					if (approachShotLength != 0)
					{
						distance = _iScoring.getHoleLength(_currentPlayerIndex, _holeIndex) - approachShotLength;
						if (distance < 0)
						{
							distance = 0;
						}
					}
				}
			}
			if (result != 0x1000 && result != 0x2000)
			{
				result = 0;
			}    
			break;
			
		case SHOT_TYPE_1ST_PUTT:
		case SHOT_TYPE_2ND_PUTT:
			// Putts show club value 21, which clubValues maps to club_list entry 27.
			club = 21;
			break;

		default:
			break;
		}

		
		if (_lengthET != null)
		{
			String distanceStr = new String("");
			// Zero or negative distances leave the field empty instead of showing 0.
			if (distance > 0)
			{
				Integer yards = new Integer(distance);
				distanceStr = yards.toString();
			}
			_lengthET.setText(distanceStr);
		}

		// Putt bits: bits 0-1 hold 1 for left, 2 for right and 3 for result; bits 2-3 hold 4 for
		// short and 8 for long; the break field holds 0x10 for left, 0x20 for right and 0x30 for
		// down.
		if (_shotTypeIndex >= SHOT_TYPE_1ST_PUTT)
		{
			if (_resultCB != null)
			{
				_resultCB.setChecked((shotBits & 3) == 3);
			}
			if (_leftCB != null)
			{
				_leftCB.setChecked((shotBits & 3) == 1);
			}
			if (_rightCB != null)
			{
				_rightCB.setChecked((shotBits & 3) == 2);
			}			
			if (_longCB != null)
			{
				_longCB.setChecked((shotBits & 12) == 8);
			}			
			if (_shortCB != null)
			{
				_shortCB.setChecked((shotBits & 12) == 4);
			}	
			if (_breakLeftCB != null)
			{
				_breakLeftCB.setChecked((shotBits & 0x0030) == 0x0010);
			}
			if (_breakDownCB != null)
			{
				_breakDownCB.setChecked((shotBits & 0x0030) == 0x0030);
			}
			if (_breakRightCB != null)
			{
				_breakRightCB.setChecked((shotBits & 0x0030) == 0x0020);
			}
}
		else
		{
			if (_resultCB != null)
			{
				boolean advChecked = false;
				// For non-putts, the result box is checked only when result kept 0x1000 or 0x2000
				// above.
				if (result != 0)
				{
					advChecked = true;
				}
				_resultCB.setChecked(advChecked);
			}
			// The drive leaves the bunker box untouched, since that box is hidden for drives
			// below.
			if (_shotTypeIndex != SHOT_TYPE_DRIVE)
			{
				if (_bunkerCB != null)
				{
					// Bunker is the whole 3-bit pattern 0x00a0 inside mask 0x00e0, not a single
					// bit.
					_bunkerCB.setChecked((shotBits & 0x00e0) == 0x00a0);
				}
			}
			// Direction fields for non-putts: 0x0100 is left and 0x0200 right; 0x0400 is short and
			// 0x0800 long.
			if (_leftCB != null)
			{
				_leftCB.setChecked((shotBits & 0x0300) == 0x0100);
			}
			if (_rightCB != null)
			{
				_rightCB.setChecked((shotBits & 0x0300) == 0x0200);
			}			
			if (_longCB != null)
			{
				_longCB.setChecked((shotBits & 0x0c00) == 0x0800);
			}			
			if (_shortCB != null)
			{
				_shortCB.setChecked((shotBits & 0x0c00) == 0x0400);
			}
		}

		String textLabel = null;
		boolean disableClub = false;
		// Shot types up to the second fairway shot on par 4 or more are labelled Fairway. Other
		// non-putts, including a par 3 drive, are labelled Green. Putts are labelled Hole and lock
		// the club spinner.
		if (_shotTypeIndex <= SHOT_TYPE_FAIRWAY2 && _iScoring.getPar(_currentPlayerIndex, _holeIndex) > 3)
		{
			textLabel = L10n.getString(L10n.Fairway);
		}
		else if (_shotTypeIndex < SHOT_TYPE_1ST_PUTT)
		{
			textLabel = L10n.getString(L10n.Green);
		}
		else
		{
			textLabel = L10n.getString(L10n.Hole);
			disableClub = true;			
		}		
		
		if (_resultCB != null)
		{		
			_resultCB.setText(textLabel);
		}
		
		if (_clubSP != null)
		{
			int position = mapClubIndexToPosition(club);
			_clubSP.setSelection(position);
			if (disableClub)
			{
				_clubSP.setEnabled(false);
			}
			else
			{
				_clubSP.setEnabled(true);
			}
		}
		
		if (_upDownCB != null)
		{
			// Up-and-down is checked from result value 0x3000 for every shot type, though the box
			// is visible only for chips.
			_upDownCB.setChecked((shotBits & 0xf000) == 0x3000);
		}
		
		// Looked up on each call, since only the inflated view holds these labels.
		TextView lengthUnitsTV = (TextView) _view.findViewById(R.id.length_units_label);
		TextView breakLabelTV = (TextView) _view.findViewById(R.id.break_label);
		
			
		// The drive hides the bunker, up-and-down and break controls. Fairway and approach shots
		// show bunker, and the chip also shows up-and-down. Putts show only the break controls
		// among these and switch the units label to feet.
		switch (_shotTypeIndex)
		{		
		case SHOT_TYPE_DRIVE:
			if (_bunkerCB != null)
			{		
				_bunkerCB.setVisibility(View.GONE);
			}
			if (_upDownCB != null)
			{		
				_upDownCB.setVisibility(View.GONE);
			}			
			if (breakLabelTV != null)
			{		
				breakLabelTV.setVisibility(View.GONE);
			}
			if (_breakLeftCB != null)
			{		
				_breakLeftCB.setVisibility(View.GONE);
			}
			if (_breakDownCB != null)
			{		
				_breakDownCB.setVisibility(View.GONE);
			}
			if (_breakRightCB != null)
			{		
				_breakRightCB.setVisibility(View.GONE);
			}				
			if (lengthUnitsTV != null)
			{		
				lengthUnitsTV.setText(_meters ? R.string.length_units_meters_label : R.string.length_units_yards_label);					
			}
			break;

		case SHOT_TYPE_FAIRWAY1:
		case SHOT_TYPE_FAIRWAY2:
		case SHOT_TYPE_APPROACH:
			if (_bunkerCB != null)
			{		
				_bunkerCB.setVisibility(View.VISIBLE);
			}
			if (_upDownCB != null)
			{		
				_upDownCB.setVisibility(View.GONE);
			}
			if (breakLabelTV != null)
			{		
				breakLabelTV.setVisibility(View.GONE);
			}
			if (_breakLeftCB != null)
			{		
				_breakLeftCB.setVisibility(View.GONE);
			}
			if (_breakDownCB != null)
			{		
				_breakDownCB.setVisibility(View.GONE);
			}
			if (_breakRightCB != null)
			{		
				_breakRightCB.setVisibility(View.GONE);
			}				
			if (lengthUnitsTV != null)
			{		
				lengthUnitsTV.setText(_meters ? R.string.length_units_meters_label : R.string.length_units_yards_label);					
			}
			break;
			
		case SHOT_TYPE_CHIP:            
			if (_bunkerCB != null)
			{		
				_bunkerCB.setVisibility(View.VISIBLE);
			}
			if (_upDownCB != null)
			{		
				_upDownCB.setVisibility(View.VISIBLE);
			}
			if (breakLabelTV != null)
			{		
				breakLabelTV.setVisibility(View.GONE);
			}
			if (_breakLeftCB != null)
			{		
				_breakLeftCB.setVisibility(View.GONE);
			}
			if (_breakDownCB != null)
			{		
				_breakDownCB.setVisibility(View.GONE);
			}
			if (_breakRightCB != null)
			{		
				_breakRightCB.setVisibility(View.GONE);
			}			
			if (lengthUnitsTV != null)
			{		
				lengthUnitsTV.setText(_meters ? R.string.length_units_meters_label : R.string.length_units_yards_label);					
			}
			break;
			
		case SHOT_TYPE_1ST_PUTT:
		case SHOT_TYPE_2ND_PUTT:
			if (_bunkerCB != null)
			{		
				_bunkerCB.setVisibility(View.GONE);
			}
			if (_upDownCB != null)
			{		
				_upDownCB.setVisibility(View.GONE);
			}
			if (breakLabelTV != null)
			{		
				breakLabelTV.setVisibility(View.VISIBLE);
			}
			if (_breakLeftCB != null)
			{		
				_breakLeftCB.setVisibility(View.VISIBLE);
			}
			if (_breakDownCB != null)
			{		
				_breakDownCB.setVisibility(View.VISIBLE);
			}
			if (_breakRightCB != null)
			{		
				_breakRightCB.setVisibility(View.VISIBLE);
			}
			if (lengthUnitsTV != null)
			{		
				lengthUnitsTV.setText(R.string.length_units_feet_label);					
			}
			break;
		
		default:
			break;
		}

		if (_penaltiesSP != null)
		{
			// Penalties are per hole, so the spinner shows the same count on every shot type.
			_penaltiesSP.setSelection(_penalties);
		}
	}
		
	/**
	 * Packs the controls into slot shotTypeIndex, replacing its bits, and marks the slot tracked
	 * when any input counts. The flag is set here but never cleared, so a slot loaded as tracked
	 * is written back even after its inputs are cleared.
	 */
	public void saveShotData(int shotTypeIndex)
	{
		boolean addThisShot = false;
		short shotInfo = 0;		
			
		OneShot oneShot = _shotsForThisHole.get(shotTypeIndex);	
		
		if (_lengthET != null)
		{
			String lengthStr = _lengthET.getText().toString();
			if (lengthStr.length() > 0)	
			{
				// Integer.parseInt throws NumberFormatException on non-digit text. shortValue
				// keeps only the low 16 bits, so 40000 becomes -25536.
				Integer value = Integer.parseInt(lengthStr);
				oneShot.length = value.shortValue();
				addThisShot = true;				
			}
			else
			{
				// Empty text stores 0, but does not by itself mark the shot tracked.
				oneShot.length = 0;				
			}
		}
		// Result value stored when the result box is checked: 0x1000 for a drive on par 4 or more
		// and 0x2000 on par 3, 0x1000 for fairway shots, 0x2000 for approach and chip, and none
		// for putts.
		int defaultResult = 0; 		
		PlayerScores pScores = _iScoring.getPlayerScores(oneShot.playerIndex);
		switch (shotTypeIndex)
		{		
		case SHOT_TYPE_DRIVE:
		{			
			PlayerShots pShot = pScores.drive[_holeIndex];
			int par = _iScoring.getPar(_currentPlayerIndex, _holeIndex);
			if (par > 3)
			{
				defaultResult = 0x1000;
			}
			else
			{
				defaultResult = 0x2000;
			}
		}
			break;
			
		case SHOT_TYPE_FAIRWAY1:
		{
			PlayerShots pShot = pScores.fairway1[_holeIndex];
			defaultResult = 0x1000;
			break;
		}
				
		case SHOT_TYPE_FAIRWAY2:
		{
			PlayerShots pShot = pScores.fairway2[_holeIndex];
			defaultResult = 0x1000;
			break;
		}
		
		case SHOT_TYPE_APPROACH:
		{
			PlayerShots pShot = pScores.approach1[_holeIndex];
			defaultResult = 0x2000;
			break;
		}
		
		case SHOT_TYPE_CHIP:
		{
			PlayerShots pShot = pScores.chip1[_holeIndex];
			defaultResult = 0x2000;
			break;			
		}
		
		case SHOT_TYPE_1ST_PUTT:
		{
			PlayerShots pShot = pScores.putt1[_holeIndex];
			defaultResult = 0;  // NA
			break;
		}
		
		case SHOT_TYPE_2ND_PUTT:
		{
			PlayerShots pShot = pScores.putt2[_holeIndex];
			defaultResult = 0;  // NA
			break;
		}		
		}
				
		if (shotTypeIndex >= SHOT_TYPE_1ST_PUTT)
		{
			// A checked result takes priority: the putt stores 3, and the direction and break
			// boxes are ignored.
			if (_resultCB.isChecked())
			{
				shotInfo = 3;
				addThisShot = true;				
			}
			else
			{
				if (_leftCB.isChecked())
				{
					shotInfo = 1;
					addThisShot = true;
				}
				if (_rightCB.isChecked())
				{
					shotInfo |= 2;
					addThisShot = true;
				}
				if (_shortCB.isChecked())
				{
					shotInfo |= 4;
					addThisShot = true;
				}
				if (_longCB.isChecked())
				{
					shotInfo |= 8;
					addThisShot = true;
				}						
				if (_breakLeftCB.isChecked())
				{
					shotInfo |= 0x0010;
					addThisShot = true;
				}
				if (_breakRightCB.isChecked())
				{
					shotInfo |= 0x0020;
					addThisShot = true;
				}			
				if (_breakDownCB.isChecked())
				{
					// 0x0030 covers both break bits, so it also sets the bit of left or right if
					// either is checked.
					shotInfo |= 0x0030;
					addThisShot = true;
				}			
			}				
		}
		else
		{
			// The club value fills bits 0-4, but on its own does not mark the shot tracked.
			shotInfo = (short) mapClubPositionToIndex(_clubSP.getSelectedItemPosition());
			
			// Up-and-down stores 0x3000 in the result field, and the result box is then not
			// applied.
			if (shotTypeIndex == SHOT_TYPE_CHIP && _upDownCB.isChecked())
			{
				shotInfo |= 0x3000;
				addThisShot = true;
			}
			else if ((oneShot.shotBits & 0xf000) ==  0x3000 && !_upDownCB.isChecked())
			{
				// A stored up-and-down that is now unchecked marks the shot tracked, so the
				// cleared value is written back; the result box may still add defaultResult.
				addThisShot = true;
				if (_resultCB.isChecked())
				{
					shotInfo |= defaultResult;
				}
			}
			else if (_resultCB.isChecked())
			{
				shotInfo |= defaultResult;
				addThisShot = true;				
			}
			
			// Bunker ORs 0x00a0 into the 0x00e0 field; drives never set it.
			if (shotTypeIndex != SHOT_TYPE_DRIVE && _bunkerCB.isChecked())
			{
				shotInfo |= 0x00a0;
				addThisShot = true;
			}
			else if ((oneShot.shotBits & 0x00e0) ==  0x00a0 && !_bunkerCB.isChecked())
			{
				// A stored bunker that is now unchecked marks the shot tracked, so the cleared
				// field is written back.
				addThisShot = true;
			}			
			
			if (_leftCB.isChecked())
			{
				shotInfo |= 0x0100;
				addThisShot = true;				
			}
			if (_rightCB.isChecked())
			{
				shotInfo |= 0x0200;
				addThisShot = true;				
			}
			if (_shortCB.isChecked())
			{
				shotInfo |= 0x0400;
				addThisShot = true;				
			}
			if (_longCB.isChecked())
			{
				shotInfo |= 0x0800;
				addThisShot = true;				
			}			
		}		
				
		// The new bits replace the old ones entirely, so any flag not derived again from the
		// controls is cleared.
		oneShot.shotBits = shotInfo;

		if (addThisShot)
		{		
			oneShot.shotTrackedInDialog = true;
		}		

		// The slot was changed in place, so this set puts the same object back at the same index.
		_shotsForThisHole.set(shotTypeIndex, oneShot);			
	}
	
	/**
	 * Inflated dialog layout, assigned in showShotTracking and read by updateControls.
	 */
	private View _view;
}
