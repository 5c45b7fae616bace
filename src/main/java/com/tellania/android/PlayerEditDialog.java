/*
 * Collects a player's scorecard name, full name, email, sex and handicap in an AlertDialog, and
 * hands the entered values back through getters once a caller-supplied Runnable is posted. The
 * editPlayer overloads all lead into the nine-argument version, which turns the stored handicap
 * integer into text, fills the layout and shows the dialog without waiting, so callers can read
 * results only from the Runnable. OK checks the fields and copies them, while Cancel and back-key
 * cancellation set the cancelled flag. getHdcpValueFromString turns the text back into the signed
 * integer form that editPlayer reads.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.GameRecord;
import com.tellania.data.PlayerRecord;
import com.tellania.data.RoundRecord;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;

public class PlayerEditDialog 
{
	/**
	 * _result stays UNKNOWN until OK passes its checks.
	 */
	public final static int UNKNOWN = -1;
	public final static int SUCCESS = 0;

	/**
	 * The selected spinner position is stored as-is, so the sex spinner's item order must match
	 * these values.
	 */
	public final static int PLAYER_SEX_MALE = 0;
	public final static int PLAYER_SEX_FEMALE = 1;
	
	/**
	 * These double as handicap-type spinner positions; USGA index and EGA score are formatted and
	 * parsed as fixed-point, the other types as whole numbers.
	 */
	public final static int HANDICAP_TYPE_HANDICAP = 0;
	public final static int HANDICAP_TYPE_USGA_INDEX = 1;
	public final static int HANDICAP_TYPE_AVERAGE_SCORE = 2;	
	public final static int HANDICAP_TYPE_EGA_SCORE = 3;
	
	private View _view;
	
	private int _result = UNKNOWN;
	private String _scoreCardName = "";
	private String _fullName = "";
	private String _email = "";
	private int _playerSex = PLAYER_SEX_MALE;
	
	private int _handicapType = HANDICAP_TYPE_HANDICAP;
	/**
	 * Null when the incoming handicap is zero, which leaves the value field blank; after OK it
	 * holds the typed text.
	 */
	private String _handicapValueString = null;
	private boolean _handicapIndex = false;
	
	private boolean _editExisting = false;
	private PlayerRecord _playerRecord = null;
		
	/**
	 * Each ending path clears this before posting the Runnable, so the cancel listener, fired
	 * again by alert.cancel(), sees false and does not post a second time.
	 */
	private boolean _running = false;
	/**
	 * Created on the constructing thread, so the Runnable runs on that thread's looper after the
	 * posting handler returns.
	 */
	private final Handler _handler = new Handler();
	private boolean _cancel = false;
	
	public PlayerEditDialog()
	{
		_editExisting = false;
		_playerRecord = null;
		_handicapIndex = false;
	}
	
	public int getResult() { return _result; }
	public String getScorecardName() { return _scoreCardName; }
	public String getFullName() { return _fullName; }
	public String getEmailAddress() { return _email; }
	public int getSex() { return _playerSex; }

	public int getHandicapType() { return _handicapType; }
	public String getHandicapValueString() { return _handicapValueString; }
	public boolean getHandicapIndex() { return _handicapIndex; }
	public boolean isEditExisting() { return _editExisting; }
	public PlayerRecord getPlayerRecord() { return _playerRecord; } 	
	public boolean isRunning() { return _running; } 

	public boolean isDialogCancelled() {return _cancel; }
	
	/**
	 * Keeps the record for getPlayerRecord and always passes editExisting as true.
	 */
	public void editPlayer(final PlayerRecord playerRecord, final Activity context, final Runnable runnable)
	{
		_playerRecord = playerRecord;
		editPlayer(
				playerRecord.getScorecardName(),
				playerRecord.getPlayerName(),
				playerRecord.getPlayerEmail(),
				playerRecord.getPlayerSex(),
				playerRecord.getHandicapType(),
				playerRecord.getHandicapValue(),
				true,
				context,
				runnable);
		
	}
	
	public void editPlayer(String scoreCardName, String fullName, int sex, 
			int handicapType, int handicapValue, boolean editExisting, final Activity context, final Runnable runnable)
	{
		editPlayer(scoreCardName, fullName, "", sex, handicapType, handicapValue, editExisting, context, runnable);
	}
	
	public void editPlayer(final String scoreCardName, final String fullName, final String email, final int sex, 
			final int handicapType, final int handicapValue, final boolean editExisting, final Activity context, final Runnable runnable)
	{
		_running = true;
		_editExisting = editExisting;
		_handicapValueString = null;
		_handicapIndex = false;
		Integer hdcp = new Integer(handicapValue);
		// The sign carries the index flag: a negative value checks the index box and shows its
		// magnitude. For example -12 with HANDICAP_TYPE_HANDICAP sets _handicapIndex and formats
		// 12 with intToString, while +12 with that type is shown through toString, unchecked.
		if (!hdcp.equals(0))
		{
			if (hdcp.compareTo(0) < 0)
			{
				//if this is sent in as a handicap value it is negative
				_handicapIndex = true;
				Integer  tmpHandicap = -hdcp;
				if ( ((handicapType != HANDICAP_TYPE_USGA_INDEX) && 
						(handicapType != HANDICAP_TYPE_EGA_SCORE)) )
					_handicapValueString = FormatStrings.intToString(tmpHandicap, 4);
				else
					_handicapValueString = FormatStrings.fixedToString(tmpHandicap, 4);
			}
			else
			{
				if ( ((handicapType != HANDICAP_TYPE_USGA_INDEX) && 
						(handicapType != HANDICAP_TYPE_EGA_SCORE)) )
					_handicapValueString = hdcp.toString();
				else
					_handicapValueString = FormatStrings.fixedToString(hdcp, 4);
			}
		}

		LayoutInflater inflater = context.getLayoutInflater();
		_view = inflater.inflate(R.layout.player_entry_dlg, null);
		final EditText scorecardNameET = (EditText)_view.findViewById(R.id.scorecard_name);
		scorecardNameET.setText(scoreCardName);
		
		EditText fullNameET = (EditText)_view.findViewById(R.id.full_name);
		EditText emailET = (EditText)_view.findViewById(R.id.email_addr);
		String emailAddr = email;
		emailET.setText(emailAddr);
		fullNameET.setText(fullName);
		// When the full-name field gains focus while empty, it is prefilled with the current
		// scorecard name and the cursor is put at the end, so the user can extend it.
		fullNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (hasFocus)
				{
				    EditText tv = (EditText) v;
				    String full = tv.getText().toString(); 
				    if (full.length() == 0)
				    {
				    	tv.setText(scorecardNameET.getText());
				    	tv.setSelection(tv.getText().length());
				    }
				}
			}
		});
		
		Spinner sexS = (Spinner)_view.findViewById(R.id.sex);
		sexS.setSelection( sex ); 
		
		Spinner handicapTypeS = (Spinner)_view.findViewById(R.id.handicap_type);
		// Disables the index checkbox whenever the user picks average score.
		handicapTypeS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
			{
				CheckBox cb  = (CheckBox)_view.findViewById(R.id.handicap_index);
				if (cb != null)
				{
					if (HANDICAP_TYPE_AVERAGE_SCORE == position)
						cb.setEnabled(false);
					else
						cb.setEnabled(true);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	}});
		
		handicapTypeS.setSelection( handicapType );
		
		EditText handicapValueET = (EditText)_view.findViewById(R.id.handicap_value);
		handicapValueET.setText( _handicapValueString );
		
		CheckBox handicapIndexCB = (CheckBox)_view.findViewById(R.id.handicap_index);
		// Sets the checkbox's starting state; for average score the checked state is left as it
		// is, and OK ignores it for that type.
		if (handicapIndexCB != null)
		{
			if ( HANDICAP_TYPE_AVERAGE_SCORE == handicapType )
				handicapIndexCB.setEnabled(false);
			else
			{
				handicapIndexCB.setEnabled(true);
				handicapIndexCB.setChecked(_handicapIndex);
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(_view);
		builder.setTitle(R.string.player_edit_dialog_title);
		builder.setCancelable(true);
    	// The listeners here are null, and the real handlers are attached in onShow in their
    	// place, so the default dismiss on click does not run and a failed check keeps the dialog
    	// open.
    	builder.setPositiveButton(R.string.button_ok,null);
    	builder.setNegativeButton(R.string.button_cancel,null);

    	final AlertDialog alert = builder.create();
    	// Fires for the back key or a touch outside, and also after alert.cancel() from either
    	// button; the _running check lets only the first kind report a cancelled dialog.
    	alert.setOnCancelListener(new DialogInterface.OnCancelListener()
    	{
    		@Override
    		public void onCancel(DialogInterface dialog)
    		{
    			if (_running)
    			{
    				_result = UNKNOWN;
    				_running = false;
    				_cancel = true;
    				_handler.post(runnable);
    			}
    		}
    	});
    	alert.setOnShowListener(new DialogInterface.OnShowListener()
    	{
    
  			@Override
  			public void onShow(DialogInterface dialog)
  			{
    			//positive
    			Button bPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
    			// Buttons exist only once the dialog is shown, so they are looked up here.
    			bPositive.setOnClickListener(new View.OnClickListener()
    			{
    				@Override
    				public void onClick(View v)
    				{
    					_result = SUCCESS;
    					
    					EditText scorecardName = (EditText)_view.findViewById(R.id.scorecard_name);
    					_scoreCardName = scorecardName.getText().toString();    	
    					
    					EditText fullName = (EditText)_view.findViewById(R.id.full_name);
    					_fullName = fullName.getText().toString();    	
    					
    					EditText email = (EditText)_view.findViewById(R.id.email_addr);
    					_email = email.getText().toString();
    					
    					Spinner sex = (Spinner)_view.findViewById(R.id.sex);
    					_playerSex = sex.getSelectedItemPosition();
    					
    					Spinner handicapType = (Spinner)_view.findViewById(R.id.handicap_type);
    					_handicapType = handicapType.getSelectedItemPosition();
    					
    					EditText handicapValue = (EditText)_view.findViewById(R.id.handicap_value);
    					_handicapValueString = handicapValue.getText().toString();
    					
    					CheckBox handicapIndexCB = (CheckBox)_view.findViewById(R.id.handicap_index);
    					// A checked box counts only for types other than average score, whose
    					// checkbox is disabled.
    					_handicapIndex = handicapIndexCB.isChecked() && _handicapType != HANDICAP_TYPE_AVERAGE_SCORE;

    					boolean exit = true;
    					// An empty email is allowed; a non-empty one must match the platform email
    					// pattern. Both checks run, so both toasts can appear together.
    					if ( _email != null && !TextUtils.isEmpty(_email) && 
    							(!android.util.Patterns.EMAIL_ADDRESS.matcher(_email).matches()) )
    					{
    						exit = false;
        					Toast.makeText(context,"Invalid email address format", Toast.LENGTH_LONG).show();
    					}

    					if ( _scoreCardName == null || _scoreCardName.length() <= 0 )
    					{
    						exit = false;
        					Toast.makeText(context,"Must enter a scorecard name", Toast.LENGTH_LONG).show();
    					}

    					// _running is cleared before alert.cancel() so the cancel listener does
    					// not overwrite SUCCESS with UNKNOWN or post the Runnable again.
    					if (exit)
    					{
    						_running = false;
    						_handler.post(runnable);
    						alert.cancel();
    					}
    				}});

    			//negative
    			Button bNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
    			bNegative.setOnClickListener(new View.OnClickListener()
    			{
					@Override
					public void onClick(View v) {
    					_result = UNKNOWN;
    					_running = false;
    					// This button and the cancel listener set _cancel. Cancelling with the back
    					// key goes through neither click handler; the cancel listener posts the
    					// runnable then.
    					_cancel = true;
    					_handler.post(runnable);
    					alert.cancel();
					}});
  			}
    	});
    	
    	alert.show();
	}
	/**
	 * Reverses the decoding in editPlayer: parses a whole number or, for USGA index and EGA score,
	 * a fixed-point value, then negates it when the index flag is set. For example "12" with
	 * HANDICAP_TYPE_HANDICAP and hdcpIndex true gives -12. A zero result stays zero, so zero
	 * cannot carry the index flag.
	 */
	public int getHdcpValueFromString(String hdcpString, int hdcpType, boolean hdcpIndex)
	{
		int hdcpValue;
		//Passed values could need conversion
		if ( ((hdcpType != HANDICAP_TYPE_USGA_INDEX) && 
				(hdcpType != HANDICAP_TYPE_EGA_SCORE)) )
			hdcpValue = FormatStrings.stringToInt(hdcpString);
		else
		{
			hdcpValue =	FormatStrings.stringToFixed(hdcpString);
		}
		
		//Pass the Index as the negative number
		if ( hdcpIndex && hdcpValue > 0 )
			hdcpValue = -hdcpValue;
		
		return hdcpValue;
	}
	/**
	 * Applies a player's handicap change to each current-round game the player is in whose mask
	 * has bit 1 set. With bit 16 the difference is added, and if the player goes below zero every
	 * playing slot of the five is raised by the shortfall: old 10, new 4 and a game handicap of 3
	 * give -3, so each playing player gains 3 and this one ends at 0. With bit 32 only the
	 * difference is added; otherwise the new value replaces the old, cast to byte.
	 */
	private void adjustGameHandicaps(int playerNum, int oldHdcp, int newHdcp)
	{
		RoundRecord round = IgolfGlobals.getCurrentRound();
		int gameCount = round.gameCount;
		for (int i = 0; i < gameCount; i++)
		{
			GameRecord g = round.games[i];
			if (g.isPlaying(playerNum) && g.testMaskBits(1))
			{
				if (g.testMaskBits(16))
				{
					g.handicap[playerNum] += ( newHdcp - oldHdcp );

					// shift every playing handicap up so none is negative
					if (g.handicap[playerNum] < 0)
					{
						int adjust = -g.handicap[playerNum];
						for (int ii = 0; ii < 5; ii++)
						{
							if (g.isPlaying(ii))
								g.handicap[ii] += adjust;
						}
					}
				}
				else if (g.testMaskBits(32))
					g.handicap[playerNum] += ( newHdcp - oldHdcp );
				else
					g.handicap[playerNum] = (byte)newHdcp;
			}
		}
	}
}
