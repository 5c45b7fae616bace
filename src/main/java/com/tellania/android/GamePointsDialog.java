package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.PlayerRecord;
import com.tellania.games.GameInst;

import java.util.ArrayList;

// ----------------------------------------------------------------------
// This class encapsulates the functionality and management of an
// application dialog that allows the user to assign hole events to
// the players and to open the wolf or custom points dialogs.
// ----------------------------------------------------------------------
public class GamePointsDialog
{
	// Delclare constants for the dialog operation.
	public static final int UNKNOWN = -1;
	public static final int SUCCESS = 0;
	
	// Create a local reference to the dialog so a call can be made to dismiss it.
	AlertDialog _pointsDlg = null;
	// Declare a member variable to maintain the results of the dialog processing.
	private int _result = UNKNOWN;
	/**
	 * These mirror the checkboxes for the player currently shown. They carry state between the
	 * views and the event bits.
	 */
	private boolean _longestChecked = false;
	private boolean _closestChecked = false;
	private boolean _bingoChecked = false;
	private boolean _bangoChecked = false;
	private boolean _bongoChecked = false;
	// Create a member variable to store the index of the player whose
	// events are currently displayed.
	private int _playerIndex = 0;
	// Declare a member variable that identifies whether the points dialog is currently running.
	private boolean _running = false;
	private final Handler _handler = new Handler();
	// Declare a member variable that identifies when the dialog is canceled.
	// This value indicates that no data has been changed.
	private boolean _cancel = false;
	boolean _haveWolfGame = false;
	boolean _wolfSelected = false;
	boolean _haveCustomGame = false;
	boolean _customSelected = false;
	
	// Declare a collection of events player numbers and events awarded to
	// those players.
	private ArrayList<PlayerEvent> _events;

	// Declare a local reference to the view used within the dialog.
	private View _view;

	// Declare a reference to an array of PlayerRecord values.
	ArrayList<PlayerRecord> _playerList;

	// ----------------------------------------------------------------------
	// Instantiate the GamePointsDialog class.
	// ----------------------------------------------------------------------
	public GamePointsDialog()
	{
		_longestChecked = false;
		_closestChecked = false;
		_bingoChecked = false;
		_bangoChecked = false;
		_bongoChecked = false;
	}
	
	// ----------------------------------------------------------------------
	// This method returns the result of the last call to the
	// setGamePoints method.  If the result is not known, the
	// value UNKNOWN is returned.
	// ----------------------------------------------------------------------
	public int getResult()
	{
		return _result;
	}

	// ----------------------------------------------------------------------
	// This method defines the events awarded to an input player.
	// ----------------------------------------------------------------------
	public void setPlayerEvents(int playerIndex, short eventBits)
	{
		// Created on first use. Each call appends, so call order defines the position-to-player
		// mapping.
		if (_events == null)
		{
			_events = new ArrayList<PlayerEvent>();
		}
		
		PlayerEvent newEvent = new PlayerEvent();
		newEvent.playerIndex = playerIndex;
		newEvent.eventBits = eventBits;
		_events.add(newEvent);
	}
	
	// ----------------------------------------------------------------------
	// This method returns the player events stored within this dialog.
	// ----------------------------------------------------------------------
	public ArrayList<PlayerEvent> getPlayerEvents()
	{
		return _events;
	}
	
	// ----------------------------------------------------------------------
	// This method returns true when the user selected the button option
	// to open the custom scoring dialog.
	// ----------------------------------------------------------------------
	public boolean customSelected()
	{
		return _customSelected;
	}
	
	// ----------------------------------------------------------------------
	// This method returns true when the user selected the button option
	// to open the wolf partnerships dialog.
	// ----------------------------------------------------------------------
	public boolean wolfSelected()
	{
		return _wolfSelected;
	}
	
	// ----------------------------------------------------------------------
	// This method returns the respective checked state for the respective
	// event.
	// ----------------------------------------------------------------------
	public boolean isLongestChecked()
	{
		return _longestChecked;
	}
	public boolean isClosestChecked()
	{
		return _closestChecked;
	}
	public boolean isBingoChecked()
	{
		return _bingoChecked;
	}
	public boolean isBangoChecked()
	{
		return _bangoChecked;
	}
	public boolean isBongoChecked()
	{
		return _bongoChecked;
	}

	// ----------------------------------------------------------------------
	// This method returns the running state of the points dialog.
	// ----------------------------------------------------------------------
	public boolean isRunning()
	{
		return _running;
	}

	// ----------------------------------------------------------------------
	// This method returns true when the dialog has been canceled.
	// This state is returned when the dialog result was not SUCCESS.
	// ----------------------------------------------------------------------
	public boolean isDialogCancelled()
	{
		return _cancel;
	}

	// ----------------------------------------------------------------------
	// This method is called to set whether the wolf partnerships dialog
	// should be displayed as an additional event choice to the user.
	// ----------------------------------------------------------------------
	public void setWolfData(boolean haveWolf)
	{
		_haveWolfGame = haveWolf;
	}
	
	// ----------------------------------------------------------------------
	// This method is called to set whether the custom scoring dialog
	// should be displayed as an additional event choice to the user.
	// ----------------------------------------------------------------------
	public void setCustomData(boolean haveCustom)
	{
		_haveCustomGame = haveCustom;
	}

	// ----------------------------------------------------------------------
	// This method creates and manages the hole points dialog.
	// ----------------------------------------------------------------------
	public void setGamePoints(ArrayList<PlayerRecord> playerList,
		Activity dialogActivity, final Runnable onAsyncDone)
	{
		// The showWolf and showCustom arguments are not read. The wolf and custom controls depend
		// on setWolfData and setCustomData, which must be called before setGamePoints.
		setGamePoints(playerList, 0, false, false, dialogActivity, onAsyncDone);
	}
	public void setGamePoints(ArrayList<PlayerRecord> playerList,
		int playerIndex, boolean showWolf, boolean showCustom,
		final Activity dialogActivity, final Runnable onAsyncDone)
	{
		// Create the builder instance that stores from which this dialog will be built.
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);

		_running = true;
		
		// Load the dialog view from its XML resource.
		_view = dialogActivity.getLayoutInflater().inflate(R.layout.game_points_dlg, null);

		// Remember the list of Player Records that we'll need to use while
		// when dialog is being managed.
		_playerList = playerList;

		// Set the input value for the starting player.
		_playerIndex = playerIndex;

		// Load the events assigned to the starting player.
		loadHoleEvents();

		if (_haveWolfGame)
		{
			// Show the controls that open the wolf partnerships dialog.
			TextView wolfLabelTV = (TextView)_view.findViewById(R.id.wolf_label);
			if (wolfLabelTV != null)
			{
				wolfLabelTV.setVisibility(View.VISIBLE);
			}
			
			Button wolfBT = (Button)_view.findViewById(R.id.choose_partners);
			if (wolfBT != null)
			{
				wolfBT.setVisibility(View.VISIBLE);
				wolfBT.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Indicate that the user selected the wolf option.
						_result = SUCCESS;
						// Set before the callback is posted, so onAsyncDone can tell which
						// follow-up dialog was chosen.
						_wolfSelected = true;
						_running = false;
						_handler.post(onAsyncDone);
						// And close this dialog.
						if (_pointsDlg != null)
						{
							// dismiss() does not fire the cancel listener, so _cancel stays false
							// on this path.
							_pointsDlg.dismiss();
						}
					}
				});
			}
		}
		if (_haveCustomGame)
		{
			// Show the controls that open the custom points dialog.
			TextView customLabelTV = (TextView)_view.findViewById(R.id.custom_label);
			if (customLabelTV != null)
			{
				customLabelTV.setVisibility(View.VISIBLE);
			}
			
			Button customBT = (Button)_view.findViewById(R.id.custom_points);
			if (customBT != null)
			{
				customBT.setVisibility(View.VISIBLE);
				customBT.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Indicate that the user selected the custom points option.
						_result = SUCCESS;
						_customSelected = true;
						_running = false;
						_handler.post(onAsyncDone);
						// And close this dialog.
						if (_pointsDlg != null)
						{
							_pointsDlg.dismiss();
						}
					}
				});
			}
		}

		// Build the player name list used to populate the name spinner.
		int index;
		ArrayList<String> playerNames = new ArrayList<String>();
		for (index = 0; index < _playerList.size(); index++)
		{
			playerNames.add(_playerList.get(index).getScorecardName());
		}

		// Populate the choose player spinner control with the local
		// player list.
		Spinner playersSP = (Spinner)_view.findViewById(R.id.player_name_list);
		playersSP.setAdapter(new ArrayAdapter<String>(dialogActivity,
	                android.R.layout.simple_dropdown_item_1line, playerNames));
		// Set the default selection to the entry provide by the input player.
		playersSP.setSelection(_playerIndex);
		// A Spinner normally reports its initial selection once after layout. That call saves and
		// reloads the same player.
		playersSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// When a player is selected from the player spinner list, automatically
			// refresh the list of assigned points.
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				// Take over the checkbox states of the current player.
				_longestChecked = ((CheckBox)_view.findViewById(R.id.longest_drive)).isChecked();
				_closestChecked = ((CheckBox)_view.findViewById(R.id.closest_to_pin)).isChecked();
				_bingoChecked = ((CheckBox)_view.findViewById(R.id.bingo)).isChecked();
				_bangoChecked = ((CheckBox)_view.findViewById(R.id.bango)).isChecked();
				_bongoChecked = ((CheckBox)_view.findViewById(R.id.bongo)).isChecked();

				// Note that the current player's point assignments are saved
				// before the new player's assignments are displayed.
				saveHoleEvents();
				_playerIndex = position;
				loadHoleEvents();
				updateCheckBoxStates();
			}
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
		});

		// Define the presentation state of the event checkbox controls.
		updateCheckBoxStates();

		// Set the customized view for the dialog.
		builder.setView(_view);

		// Set other parameters for the dialog.
		builder.setTitle(R.string.game_points_title);
		// Cancelable, so the back key closes the dialog through the OnCancelListener below.
		builder.setCancelable(true);

		// Set up the dialog to respond to the OK button.
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Indicate that the user selected SUCCESS.
				_result =  SUCCESS;

				// Save the longest drive and closest to pin indicators for this hole.
				CheckBox longestCB = (CheckBox)_view.findViewById(R.id.longest_drive);
				// Read the views into the fields first, because saveHoleEvents builds the bits
				// from the fields.
				_longestChecked = longestCB.isChecked();
				CheckBox closestCB = (CheckBox)_view.findViewById(R.id.closest_to_pin);
				_closestChecked = closestCB.isChecked();
				CheckBox bingoCB = (CheckBox)_view.findViewById(R.id.bingo);
				_bingoChecked = bingoCB.isChecked();
				CheckBox bangoCB = (CheckBox)_view.findViewById(R.id.bango);
				_bangoChecked = bangoCB.isChecked();
				CheckBox bongoCB = (CheckBox)_view.findViewById(R.id.bongo);
				_bongoChecked = bongoCB.isChecked();
				
				// Note that the current player's point assignments are saved
				// before the dialog is exited.
				saveHoleEvents();

				// Finally, indicate that the async actions are complete.
				_running = false;
				_handler.post(onAsyncDone);
			}
		});

		// Set up the dialog to respond to the Cancel button.
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Indicate that the user did not select SUCCESS.
				_result = UNKNOWN;
				_running = false;
				_cancel = true;
				_handler.post(onAsyncDone);
				dialog.dismiss();
			}
		});

		// Set up the dialog to respond to being canceled.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// Indicate that the user did not select SUCCESS.
				_result = UNKNOWN;
				_running = false;
				_cancel = true;
				_handler.post(onAsyncDone);
			}
		});

		// Create the alert dialog from the builder instance and
		// display it to the user.
		_pointsDlg = builder.create();
		_pointsDlg.show();
	}

	// ----------------------------------------------------------------------
	// This method defines whether the event checkboxes for the game points
	// are enabled and updates their state for the current player.
	// ----------------------------------------------------------------------
	public void updateCheckBoxStates()
	{
		// Display the events assigned to this player.
		CheckBox longestCB = (CheckBox)_view.findViewById(R.id.longest_drive);
		longestCB.setChecked(_longestChecked);

		CheckBox closestCB = (CheckBox)_view.findViewById(R.id.closest_to_pin);
		closestCB.setChecked(_closestChecked);

		CheckBox bingoCB = (CheckBox)_view.findViewById(R.id.bingo);
		bingoCB.setChecked(_bingoChecked);
		CheckBox bangoCB = (CheckBox)_view.findViewById(R.id.bango);
		bangoCB.setChecked(_bangoChecked);
		CheckBox bongoCB = (CheckBox)_view.findViewById(R.id.bongo);
		bongoCB.setChecked(_bongoChecked);

		// Bingo, bango and bongo are shown read-only. Their state comes only from the loaded event
		// bits.
		bingoCB.setEnabled(false);
		bangoCB.setEnabled(false);
		bongoCB.setEnabled(false);
	}
	
	// ----------------------------------------------------------------------
	// This method loads the event assignments of the current player.
	// ----------------------------------------------------------------------
	public void loadHoleEvents()
	{
		// Load the assigned points for the currently selected player
		// if they have any and show them on the dialog.
		if (_events != null)
		{
			// Entries are looked up by list position. setPlayerEvents must have been called once
			// per player, in player order, so that position equals player index. A missing entry
			// throws.
			short eventBits = _events.get(_playerIndex).eventBits;
			// Bit layout: 0x0002 longest drive, 0x0004 closest to pin, 0x0008 bingo, 0x0080 bango,
			// 0x0010 bongo. Example: 0x0086 sets longest, closest and bango.
			_longestChecked = (((eventBits & 0x0002) != 0) ? true : false);
			_closestChecked = (((eventBits & 0x0004) != 0) ? true : false);
			_bingoChecked  = (((eventBits & 0x0008) != 0) ? true : false);
			_bangoChecked  = (((eventBits & 0x0080) != 0) ? true : false);
			_bongoChecked  = (((eventBits & 0x0010) != 0) ? true : false);
		}
	}

	// ----------------------------------------------------------------------
	// This method saves the event assignments of the current player.
	// ----------------------------------------------------------------------
	public void saveHoleEvents()
	{
		// Save the assigned points for the currently selected player.
		short eventBits = 0;
		if (_longestChecked)
		{
			// Only these five bits are rebuilt. Any other bits given to setPlayerEvents for this
			// player are dropped when the entry is replaced.
			eventBits = (short) 0x0002;
		}
		if (_closestChecked)
		{
			eventBits |= 0x0004;
		}
		if (_bingoChecked)
		{
			eventBits |= 0x0008;
		}
		if (_bangoChecked)
		{
			eventBits |= 0x0080;
		}
		if (_bongoChecked)
		{
			eventBits |= 0x0010;
		}

		// Save the new values in the array of player event assignments.
		PlayerEvent playerEvent = new PlayerEvent();
		playerEvent.playerIndex = _playerIndex;
		playerEvent.eventBits = eventBits;
		// Requires _events to be non-null and to hold an entry at _playerIndex, unlike
		// loadHoleEvents, which tolerates a null list.
		_events.set(_playerIndex, playerEvent);
	}

	// ----------------------------------------------------------------------
	// This method is meant to define the active game; it currently does nothing.
	// ----------------------------------------------------------------------
	private void setCurrentGame(GameInst gameInst)
	{
	}
	
	// ----------------------------------------------------------------------
	// This class stores the events awarded to a player.
	// ----------------------------------------------------------------------
	class PlayerEvent
	{
		/**
		 * Lookups use list position, not this field.
		 */
		public int playerIndex;
		public short eventBits;
	}
}
