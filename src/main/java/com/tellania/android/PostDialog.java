/*
 * Shows a modal summary for posting a round. A spinner lists only the players whose record id is
 * 1, and loadPostData fills in the date, course, tees, rating, slope, handicap, gross score and
 * ESC-adjusted score for the selected player, taken from the current round and course in
 * IgolfGlobals. Changing the player or the ESC method runs loadPostData again, and the chosen
 * method and any typed member number are written to the database properties. The OK, Cancel and
 * back paths each clear _running and post the caller's runnable on _handler; the runnable then
 * reads getResult and isDialogCancelled to learn how the dialog ended.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.PlayerRecord;
import com.tellania.data.PlayerScores;
import com.tellania.data.RoundRecord;
import com.tellania.data.TeeRecord;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;

import java.util.ArrayList;

public class PostDialog {
	private int _result = UNKNOWN;
	private int _playerIndex = 0;
	private int _escType = 0;
	private boolean _running = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the caller's runnable runs on that thread. Construct the dialog on a thread that has a
	 * Looper, such as the UI thread.
	 */
	private final Handler _handler = new Handler();
	private boolean _cancel = false;
	/**
	 * Created on the first setPlayerEvents call, so getPlayerEvents returns null until then.
	 * Repeated calls for the same index add separate entries rather than replacing the earlier
	 * one.
	 */
	private ArrayList<PlayerEvent> _events;
	private View _view;
	ArrayList<PlayerRecord> _playerList;

	class PlayerEvent {
		public int playerIndex;
		public short eventBits;
	}
	
	public static final int UNKNOWN = -1;
	public static final int SUCCESS = 0;
	public static final int ESC_TYPE_USGA = 0;
	public static final int ESC_TYPE_RCGA = 1;
	
	public int getResult() {
		return _result;
	}
	
	public void setPlayerEvents(int playerIndex, short eventBits) {
		if(_events == null) {
			_events = new ArrayList<PlayerEvent>();
		}
		PostDialog.PlayerEvent newEvent = new PostDialog.PlayerEvent();
		newEvent.playerIndex = playerIndex;
		newEvent.eventBits = eventBits;
		_events.add(newEvent);
	}
	
	public ArrayList<PostDialog.PlayerEvent> getPlayerEvents() {
		return _events;
	}
	
	public boolean isRunning() {
		return _running;
	}
	
	public boolean isDialogCancelled() {
		return _cancel;
	}
		
	public void showPost(ArrayList<PlayerRecord> players, Activity context, Runnable runnable) {
		_running = true;
		_playerList = players;
		ArrayList<String> playerNames = new ArrayList<String>();
		final ArrayList<Integer> playerIndexes = new ArrayList<Integer>();
		
		// Spinner positions differ from list indexes. For players with ids 5, 1 and 7, the spinner
		// shows one name and playerIndexes holds [1], so position 0 maps back to index 1.
		for(int index = 0; index < _playerList.size(); ++index) {
			boolean addIt = true;
			long id = _playerList.get(index).getPlayerId();
			if(id != 1) { // add only self
				addIt = false;
			}
			if(addIt) {
				playerNames.add(_playerList.get(index).getScorecardName());
				playerIndexes.add(index);
			}
		}
		
		LayoutInflater factory = context.getLayoutInflater();
		_view = factory.inflate(R.layout.post_round_dlg, null);

		Spinner playersSP = (Spinner) _view.findViewById(R.id.player_name_list);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, playerNames);
		playersSP.setAdapter(arrayAdapter);
		playersSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	// The member number for the previously selected player is saved first, because
		    	// loadPostData then overwrites the field's text.
		    	saveMemberNumber();
		    	// The spinner position is mapped to the player's index in the round's player scores
		    	// and the player records.
		    	_playerIndex = playerIndexes.get(position);
		    	loadPostData();
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		        // Do nothing.
		    }
		});
		
		Spinner escSP = (Spinner) _view.findViewById(R.id.esc_method_list);
		escSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	// The chosen method is kept for the next post, and the figures follow it.
		    	IgolfGlobals.getDatabase().properties.setOption(2, position);
		    	IgolfGlobals.getDatabase().saveProperties();
		    	loadPostData();
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		        // Do nothing.
		    }
		});

		// load data for first player
		loadPostData();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(_view);
		builder.setTitle(R.string.post_title);
		// Dismissing with the back key runs neither button handler, so the cancel listener ends the
		// dialog as a cancel.
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// The Cancel button clears _running and then calls dialog.cancel(), which also
				// fires this listener. This guard stops the runnable from being posted a second
				// time.
				if(_running) {
					_result = UNKNOWN;
					_running = false;
					_cancel = true;
					if(runnable != null) {
						_handler.post(runnable);
					}
				}
			}
		});
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						_result = SUCCESS;
						// The member number is stored before the runnable is posted, so the caller
						// sees the value that was typed.
						saveMemberNumber(); // save current selection
						_running = false;
						if(runnable != null) {
							_handler.post(runnable);
						}
					}
		});
		builder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						_result = UNKNOWN;
						_running = false;
						_cancel = true;
						_handler.post(runnable);
						dialog.cancel();
					}
		});
		builder.show();
	}
	
	/**
	 * Writes string option 3 only while both the field and its row are visible, or the row is
	 * absent. loadPostData hides the row for any player whose id is not 1, so no number is saved
	 * for those players.
	 */
	public void saveMemberNumber() {
		// save member number if the field is shown
		EditText et = (EditText) _view.findViewById(R.id.esc_member_number);
		TableRow tr = (TableRow) _view.findViewById(R.id.esc_member_number_row);
		if(et != null) {
			if(et.getVisibility() == View.VISIBLE && (tr == null || tr.getVisibility() == View.VISIBLE)) {
				IgolfGlobals.getDatabase().properties.setStringOption(3, et.getText().toString());
				IgolfGlobals.getDatabase().saveProperties();	
			}
		}
	}
	
	public void loadPostData() {
		RoundRecord round = IgolfGlobals.getCurrentRound();
		CourseRecord course = IgolfGlobals.getCurrentCourse();
		// _playerIndex indexes both round.playerScores and getCurrentPlayerRecord. The player's
		// tee value selects the tee record, which supplies par, rating and slope.
		PlayerScores pscore = round.playerScores[_playerIndex];
		TeeRecord tee = course.teeRecords[pscore.getTees()];
		int handicap = pscore.getHandicap();
		PlayerRecord player = IgolfGlobals.getCurrentPlayerRecord(_playerIndex);
		int sex = player.getPlayerSex();
		
		String dateString = null;
		if(round != null) {
			long startTime = round.getStartTime();
			dateString = FormatStrings.formatDate(startTime);
		}
		
		int gross = 0;
		int adjusted = 0;
		
		String courseName = null;
		if(course != null) {
			courseName = course.getName();
			// A 20-character name becomes its first 14 characters plus "...", 17 characters in
			// all. A name of exactly 15 characters is shown unchanged.
			if(courseName.length() > 15) {
				String tmpName = courseName.substring(0, 14);
				courseName = tmpName + "...";
			}
		}
		
		// load options
		_escType = IgolfGlobals.getDatabase().properties.getOption(2);
		
		// Under USGA, the handicap band sets one cap for every hole: 10 to 19 gives 7, 20 to 29
		// gives 8, 30 to 39 gives 9, and 40 or more keeps 10. A handicap of 9 or less is given a
		// cap per hole in the loop. RCGA ignores these caps and sets its own cap per hole.
		int maximum = 10;
		if( (_escType == ESC_TYPE_USGA) && (handicap >= 10) ) {
			if(handicap <= 19) {
				maximum = 7;
 			} else if(handicap <= 29) {
				maximum = 8;
 			} else if(handicap <= 39) {
				maximum = 9;
 			}
		}

		// Runs over 18 holes. Gross is the plain sum of the hole scores, and adjusted adds each
		// hole score capped at maximum. For example, USGA with handicap 15 counts a 9 as 7; USGA
		// with handicap 5 on a par 4 counts an 8 as 6; RCGA with handicap 20 on a par 3 counts a 7
		// as 6.
		for(int i = 0; i < 18; ++i) {
			// keep a running tally of the gross score
			int holeScore = pscore.getHoleScores(i);
			gross = gross + holeScore;
			int par = tee.getPar(i);
			// An _escType that matches neither constant leaves maximum at 10 for every hole.
			switch(_escType)  {
				case ESC_TYPE_USGA:
					if(handicap <= 9) {
						maximum = par + 2;
			 		} 
					break;
				case ESC_TYPE_RCGA:
					if(handicap <= 0) {
						maximum = par + 1;
					} else if(handicap <= 18) {
						maximum = par + 2;
					} else if(handicap <= 32) {
						maximum = par + 3;
					} else {
						maximum = par + 4;
					}
					break;
			}
			if(holeScore < maximum) {
				adjusted += holeScore;
			} else {
				adjusted += maximum;									
			}
		}
		String strHandicap = "";
		// A negative handicap is shown with a plus sign, so -3 displays as "+3".
		if(handicap < 0){
			strHandicap = "+" + Integer.toString(-handicap);
		} else {
			strHandicap = Integer.toString(handicap);
		}
		
		boolean bVisible = false;
		long id = player.getPlayerId();
		// Uses the same id test as the spinner filter, and decides whether the member number row
		// is shown.
		if(id == 1) {
			bVisible = true;
		}
		
		TextView dateText = (TextView) _view.findViewById(R.id.date_text);
		if(dateText != null) {
			dateText.setText(dateString);
		}
		
		TextView courseText = (TextView) _view.findViewById(R.id.course_text);
		if(courseText != null) {
			courseText.setText(courseName);
		}
		
		TextView teesText = (TextView) _view.findViewById(R.id.tees_text);
		if(teesText != null) {
			teesText.setText(tee.getName());
		}
		
		TextView ratingText = (TextView) _view.findViewById(R.id.rating_text);
		if(ratingText != null) {
			// Both rating and slope are looked up by the player's sex on the selected tee.
			String strRating = FormatStrings.fixedToString(tee.getRating(sex), 4);
			ratingText.setText(strRating);	
		}
		
		TextView slopeText = (TextView) _view.findViewById(R.id.slope_text);
		if(slopeText != null) {
			slopeText.setText(Integer.toString(tee.getSlope(sex)));
		}
		
		TextView handicapText = (TextView) _view.findViewById(R.id.handicap_text);
		if(handicapText != null) {
			handicapText.setText(strHandicap);
		}
		
		TextView grossText = (TextView) _view.findViewById(R.id.gross_score_text);
		if(grossText != null) {
			grossText.setText(Integer.toString(gross));
		}
		
		TextView adjustedText = (TextView) _view.findViewById(R.id.adjusted_score_text);
		if(adjustedText != null) {
			adjustedText.setText(Integer.toString(adjusted));
		}
		
		Spinner escType = (Spinner) _view.findViewById(R.id.esc_method_list);
		if(escType != null) {
			// Keeps the ESC spinner showing the method stored in option 2.
			escType.setSelection(_escType);
		}
		
		TableRow tr = (TableRow) _view.findViewById(R.id.esc_member_number_row);
		EditText et = (EditText) _view.findViewById(R.id.esc_member_number);
		if(bVisible) {
			if(tr != null) {
				tr.setVisibility(View.VISIBLE);
			}
			if(et != null) {
				et.setText(IgolfGlobals.getDatabase().properties.getStringOption(3));
			}
		} else {
			// Only the row is hidden and the field keeps its text; the visibility check in
			// saveMemberNumber stops that text from being saved.
			if(tr != null) {
				tr.setVisibility(View.GONE);
			}
		}
	}

}
