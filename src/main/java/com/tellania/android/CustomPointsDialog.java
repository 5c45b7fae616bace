package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.PlayerRecord;
import com.tellania.games.GameInst;

import java.util.ArrayList;

// ----------------------------------------------------------------------
// This class encapsulates the functionality and management of an
// application dialog that allows a user to review and optionally
// modify custom point assignments for a hole.
// ----------------------------------------------------------------------
public class CustomPointsDialog
{
	// Delclare constants for the dialog operation.
	public static final int UNKNOWN = -1;
	public static final int SUCCESS = 0;
	
	// Create a local reference to the dialog so a call can be made to dismiss it.
	AlertDialog _pointsDlg = null;
	// Declare a member variable to maintain the results of the dialog processing.
	private int _result = UNKNOWN;
	// Declare a member variable that identifies whether the points dialog is currently running.
	private boolean _running = false;
	/**
	 * The Handler binds to the looper of the thread that constructs this object, so construct it
	 * on the UI thread. Completion callbacks run there.
	 */
	private final Handler _handler = new Handler();
	// Declare a member variable that identifies when the dialog is canceled.
	// This value indicates that no data has been changed.
	private boolean _cancel = false;
	int _holeIndex = -1;

	// Declare a local reference to the view used within the dialog.
	private View _view;

	// Declare a reference to an array of PlayerRecord values.
	ArrayList<PlayerRecord> _playerList;
	// Declare a reference to the currently selected game.
	GameInst _customGame;

	// ----------------------------------------------------------------------
	// This method returns the result of the last call to the
	// setCustomPoints method.  If the result is not known, the
	// value UNKNOWN is returned.
	// ----------------------------------------------------------------------
	public int getResult()
	{
		return _result;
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
	// This method creates and manages the custom point assignment dialog.
	// ----------------------------------------------------------------------
	public void setCustomPoints(ArrayList<PlayerRecord> playerList, final int holeIndex,
			GameInst customGame, final Activity dialogActivity, final Runnable onAsyncDone)
	{
		// Create the builder instance that stores from which this dialog will be built.
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);

		// This flag is cleared by the OK and Cancel buttons, or when back cancels the dialog.
		_running = true;
		_cancel = false;
		
		// Save a reference so we can get some data out of it later.
		_customGame = customGame;
		// The hole index must be a valid index into customGame.getData(). Both this method and
		// saveHolePoints read and write that element.
		_holeIndex = holeIndex;

		// Set the view layout file used as the main layout for the dialog.
		// Load the dialog view from its XML resource.
		_view = dialogActivity.getLayoutInflater().inflate(R.layout.custom_points_dlg, null);

		// Remember the list of Player Records that we'll need to use while
		// when dialog is being managed.
		_playerList = playerList;

		// Build the player name list used to populate the name spinner.
		int index;
		ArrayList<String> playerNames = new ArrayList<String>();
		for (index = 0; index < _playerList.size(); index++)
		{
			playerNames.add(_playerList.get(index).getScorecardName());
		}

		// Get the data array defined in the game instance that contains the
		// custom point assignment data.
		short []data = customGame.getData();

		// Loop through the entire list of allowed players and and
		// populate them in the custom assignment dialog.  Also load
		// in and display this hole's points that have already been
		// awarded.
		for (index = 0; index < 5; index++)
		{
			// The layout must tag its five rows "Player1_label"/"Player1_points" through
			// "Player5_...". Slots with no tagged view are skipped.
			String nameTag = "Player" + (index + 1) + "_label";
			String pointsTag = "Player" + (index + 1) + "_points";
			TextView playerNameTV = (TextView)_view.findViewWithTag(nameTag);
			Spinner pointsSP = (Spinner)_view.findViewWithTag(pointsTag);

			// If this index corresponds to a player, display their name.
			if ((index < _playerList.size()) && customGame.isPlaying(index))
			{
				// Retrieve the records for this player.
				PlayerRecord tmpPlayer = _playerList.get(index);

				if (playerNameTV != null)
				{
					// Display it in the field
					playerNameTV.setVisibility(View.VISIBLE);
					playerNameTV.setText(tmpPlayer.getScorecardName());
				}

				// Display the currently selected quantity of points for this player.
				if (pointsSP != null)
				{
					pointsSP.setVisibility(View.VISIBLE);
					// Each player gets three bits of the hole's data word: player index i uses
					// bits 3i to 3i+2, a value from 0 to 7. That value is used directly as the
					// spinner position. Example: a word of 0x0028 with index 1 gives (0x28 >> 3) &
					// 7 = 5.
					pointsSP.setSelection((data[_holeIndex] >> (index * 3)) & 0x00000007);
				}
			}
			else
			{
				// No player exists for this index so disable the display fields.
				if (playerNameTV != null)
				{
					playerNameTV.setVisibility(View.GONE);
				}
				if (pointsSP != null)
				{
					pointsSP.setVisibility(View.GONE);
				}
			}
		}

		// Set the customized view for the dialog.
		builder.setView(_view);

		// Set other parameters for the dialog.
		builder.setTitle(R.string.custom_points_title);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				if (_running)
				{
					_result = UNKNOWN;
					_running = false;
					_cancel = true;
					_handler.post(onAsyncDone);
				}
			}
		});

		// Set up the dialog to respond to the OK button.
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Indicate that the user selected SUCCESS.
				_result =  SUCCESS;

				// Save the current player points at this time.
				saveHolePoints();

				// Indicate that the async window has been closed.
				_running = false;
				// Posting, rather than calling, runs the callback after this click handler returns
				// and the dialog has closed. The points are already saved by then.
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
				dialog.cancel();
			}
		});

		// Create the alert dialog from the builder instance and
		// display it to the user.
		_pointsDlg = builder.create();
		_pointsDlg.show();
	}

	// ----------------------------------------------------------------------
	// This method saves the point assignments to the hole data.
	// ----------------------------------------------------------------------
	public void saveHolePoints()
	{
		// Get the data array defined in the game instance that contains the
		// custom point assignment data.
	    short []data = _customGame.getData();

		// Loop through the players and store the points selected for
		// each one in this hole's data.
		for (int index = 0; index < _playerList.size(); index++)
		{
			// A missing spinner stores 0 for that slot, which clears any earlier points for it.
			// The spinner position is written unmasked, so a points spinner must list at most
			// eight entries. Otherwise a position above 7 spills into the next player's bits.
			int assignedPts = 0;
			String pointsTag = "Player" + (index + 1) + "_points";
			Spinner pointsSP = (Spinner)_view.findViewWithTag(pointsTag);
			if (pointsSP != null)
			{
				assignedPts = pointsSP.getSelectedItemPosition();
			}

			// Clear its current contents.
			data[_holeIndex] &= ~(0x0007 << (index * 3));
			// And set the new value for the points.
			data[_holeIndex] |= assignedPts << (index * 3);
		}
	}
}
