/*
 * Lists the stored golf courses and drives adding, editing, downloading, deleting, calling and
 * starting rounds on them. onCreate loads the sorted list through CourseUtil, binds it to
 * CoursesAdapter and wires row taps, long presses and the add button. A finished search makes
 * onSearchComplete pass the result lines to the download-selection screen. Returning from that
 * screen, or from the new-course or edit screens, reloads the list from the database. Context-menu
 * actions use the row index saved on long press. At five stored courses, adding is blocked, and at
 * five stored rounds, starting a round is blocked; each shows a limit dialog instead.
 */
package com.tellania.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;
import com.tellania.storage.Database;

import java.util.ArrayList;
import java.util.Date;

public class CoursesActivity extends ListActivity {
	/**
	 * Menu ids count up from Menu.FIRST, so each option- and context-menu item has a distinct id.
	 */
	private static final int MENU_ADD = Menu.FIRST;
	private static final int MENU_DELETE = Menu.FIRST + 1;
	private static final int MENU_DOWNLOAD = Menu.FIRST + 2;
	private static final int MENU_START_ROUND = Menu.FIRST + 3;
	private static final int MENU_CALL_COURSE = Menu.FIRST + 4;
	private static final int MENU_EDIT_COURSE = Menu.FIRST + 5;
	/**
	 * Request codes for startActivityForResult; onActivityResult handles all three the same way.
	 */
	private static final int RESULT_DOWNLOAD_COMPLETE = 1;
	private static final int RESULT_NEW_COURSE_COMPLETE = 22;
	private static final int RESULT_EDIT_COURSE_COMPLETE = 23;
	private CoursesAdapter _adapter;
	private ArrayList<CourseRecord> _courseList = null;
	/**
	 * Set by the long-press listener; onContextItemSelected reads the course at this index.
	 */
	private int _currentSelectedIndex;
	private CourseSearchDialog _courseSearchDlg;
	/**
	 * Kept so onRoundStartData can read the choices the player made in the round dialog.
	 */
	StartRoundDialog _newRound = null;
	private CourseUtil _courseUtil = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.courses_screen);

		// set titlebar
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.courses_title);
		// The ad line in the custom title is cleared when the layout has one.
		TextView tv = (TextView) findViewById(R.id.courses_ad_line);
		if (tv!=null){
			tv.setText("");
		}
		
		CourseUtil courseUtil = new CourseUtil();

		_courseList = courseUtil.loadCourseList();

		// The adapter is created empty; onRefresh at the end of onCreate fills it from
		// _courseList.
		_adapter = new CoursesAdapter(this, R.layout.courses_row, _courseList);

		setListAdapter(_adapter);

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// Tapping a row opens the course editor with that course's database id; the reload
				// happens in onActivityResult.
				CourseRecord course = _courseList.get(position);
				Intent intent = new Intent(getApplicationContext(),
						NewCourseActivity.class);
				intent.putExtra("courseDBId", course.getDbId());
				startActivityForResult(intent, RESULT_EDIT_COURSE_COMPLETE);
			}
		});

		registerForContextMenu(lv);

		ListView list = getListView();
		if (null != list) {
			list
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Returning false lets the long press go on to open the context menu
							// registered above.
							_currentSelectedIndex = arg2;
							return false;
						}
					});
		}

		ImageButton ib = (ImageButton) findViewById(R.id.add_course);
		if (ib != null) {
			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean allowSearch = true;
					// With five or more stored courses, the search is not opened and the
					// course-limit dialog is shown instead.
					if (_courseList.size()>=5){
						allowSearch = false;
					}
					if (allowSearch){
						if (_courseSearchDlg == null) {
							_courseSearchDlg = new CourseSearchDialog();
						}
						_courseSearchDlg.findCourse(CoursesActivity.this,
								onSearchComplete);
					}else{
						displayFeatureLimited(true);
					}
				}
			});
		}
		// Copies the loaded courses into the adapter; without it the list stays empty.
		onRefresh();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Shown on every resume, including each return from a child activity.
		Toast.makeText(this, "Tap on button in upper right corner to download a course...", Toast.LENGTH_LONG).show();
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD, 0, R.string.menu_item_new);
		menu.add(0, MENU_DOWNLOAD, 0, R.string.download);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		boolean allowAdditional = true;
		// The course limit is checked before the switch, so at five or more courses any item shows
		// the limit dialog and the method returns true.
		if (_courseList.size()>=5){
			allowAdditional = false;
		}
		if (allowAdditional) {
			switch (item.getItemId()) {
			case MENU_ADD: {
					Intent intent = new Intent(getApplicationContext(),
							NewCourseActivity.class);
					startActivityForResult(intent, RESULT_NEW_COURSE_COMPLETE);
					break;
			}
			case MENU_DOWNLOAD:
				if (_courseSearchDlg == null) {
					_courseSearchDlg = new CourseSearchDialog();
				}
				_courseSearchDlg.findCourse(CoursesActivity.this,
											onSearchComplete);
				break;
			default:
				result = false;
				break;
			}
		} else {
			displayFeatureLimited(true);
		}

		return result;
	}


	// Context menu stuff
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Course");

		menu.add(0, MENU_EDIT_COURSE, 0, R.string.menu_item_edit);
		menu.add(0, MENU_DELETE, 0, R.string.delete);
		menu.add(0, MENU_START_ROUND, 0, R.string.start_round);
		menu.add(0, MENU_CALL_COURSE, 0, R.string.menu_item_call_course);
	}

	/**
	 * Called by the round dialog when it closes; does nothing if the player cancelled.
	 */
	public final Runnable onRoundStartData = new Runnable() {
		public void run() {
			if (!_newRound.isDialogCancelled()) {
				CourseRecord course = _newRound.getCourse();
				int tees = _newRound.getPlayerTees();
				int startOn = _newRound.getStartOn();
				int scoring = _newRound.getScoring();
				// create the new round
				RoundRecord roundRecord = new RoundRecord();
				roundRecord.setDbId(0);
				roundRecord.setCourseId(course.getCourseId());
				Date now = new Date();
				roundRecord.setStartTime(now.getTime());
				roundRecord.setEndTime(0);
				// Maps startOn to a zero-based first hole. For example, startOn 5 gives 4, which
				// is passed on as currentHole 5; startOn 1 gives 9, which is hole 10; 0 gives hole
				// 0.
				int firstHole = 0;
				if (startOn > 1) {
					firstHole = startOn - 1;
				} else
					if (startOn == 1) {
					firstHole = 9;
				}
				roundRecord.setStartedFrom((byte) firstHole);
				// Bit 1 (value 2) marks scoring option 1 and bit 0 marks a length setting of 1;
				// with both set, the mask is 3.
				byte optionsMask = 0;
				if (scoring == 1) {
					optionsMask = 2;
				}
				if (IgolfGlobals.getDatabase().properties.getLengthIn() == 1) {
					optionsMask |= (1 << 0);
				}
				roundRecord.setOptionsMask(optionsMask);

				// everything set up, so save off everything in the globals
				// area and start a round!
				IgolfGlobals.setCurrentRound(roundRecord);
				IgolfGlobals.setCurrentDefaultTeeIndex(tees);
				IgolfGlobals.setCurrentCourse(course);
				// Must come after setCurrentCourse, since it loads GPS data into the current
				// course in globals; its result is not used.
				CourseUtil.loadCurrentCourseGps();
				// save tee selection bits
				long mask = (course.getMask() & (~((long) 14)));
				mask |= (tees << 1);
				course.setMask(mask);
				IgolfGlobals.getDatabase().courses.saveRecord(course);
				// done saving to course
				Intent addPlayers = new Intent(CoursesActivity.this,
						AddPlayersActivityNew.class);
				addPlayers.putExtra("currentHole", firstHole + 1);
				addPlayers.putExtra("trackPuttsOption", _newRound.getTrackPuttsOption());
				// Passes on the FIRSTTIMEUSE flag this activity was started with, or false if
				// there was none.
				addPlayers.putExtra("FIRSTTIMEUSE", getIntent().getBooleanExtra("FIRSTTIMEUSE", false));
				startActivity(addPlayers);
				// Finishing removes the course list from the back stack, so going back from player
				// setup does not return here.
				finish();
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The course comes from the index saved on long press; the menu's position is used only
		// for the -1 checks.
		CourseRecord course = _courseList.get(_currentSelectedIndex);
		int position = info.position;
		switch (item.getItemId()) {
		case MENU_DELETE:
			if (position != -1) {
				// before delete, check to see if this course is used by any
				// round!
				if (roundsUsingThisCourse(course)) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					String title = "Error Deleting Course";
					dlg.setTitle(title);
					String cantDelete = L10n.getString(L10n.cannotDeleteCourse);
					dlg.setMessage(cantDelete);
					dlg.setNegativeButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					dlg.show();
				} else {
					// delete the course, then update the list
					CourseUtil.deleteCourse(course);
					
					// Reloads from the database after the delete, then rebinds the adapter to the
					// new list.
					_courseList.clear();
					CourseUtil cu = new CourseUtil();
					_courseList = cu.loadCourseList();
					onRefresh();
				}
			}
			ret = false;
			break;
		case MENU_EDIT_COURSE:
			if (position != -1) {
				Intent intent = new Intent(getApplicationContext(),
						NewCourseActivity.class);
				intent.putExtra("courseDBId", course.getDbId());
				startActivityForResult(intent, RESULT_EDIT_COURSE_COMPLETE);
			}
			ret = false;
			break;
		case MENU_START_ROUND:
			// With five or more stored rounds, the round-limit dialog is shown instead of the
			// start-round dialog.
			int rcount = RoundUtil.getRoundCount();
			boolean okToPlay = true;
			if (rcount >= 5){
				okToPlay = false;
			}
			if (okToPlay) {
				_newRound = new StartRoundDialog();
				// The dialog calls onRoundStartData when it closes.
				_newRound.startRound(course, this, onRoundStartData);
			} else {
				displayFeatureLimited(false);
			}
			ret = false;
			break;
		case MENU_CALL_COURSE:
			String coursePhone = course.getPhone();
			try {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call; a missing dialer is only logged.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + coursePhone));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("Tellania", "Call to course failed");
			}
			ret = false;
			break;
		}

		return ret;
	}

	/**
	 * Acts only when the dialog's result is 0. Non-empty lines go to download selection.
	 * Otherwise, the NO_CRITERIA_ENTERED marker gets a criteria prompt, any other error a
	 * connection message, and no error "no courses found".
	 */
	public final Runnable onSearchComplete = new Runnable() {
		public void run() {
			int result = _courseSearchDlg.getResult();
			if (result == 0){
				ArrayList<String> lines = _courseSearchDlg.getSearchResult();
				String errorMsg = _courseSearchDlg.getErrorMessage();
				if (lines != null && lines.size() > 0 ) {
					// display select course to download form...
					Intent intent = new Intent(CoursesActivity.this,
							SelectCourseToDownloadActivity.class);
					intent.putStringArrayListExtra("lines", lines);
					startActivityForResult(intent, RESULT_DOWNLOAD_COMPLETE);
				} else if (errorMsg != null) {
					if (errorMsg.equals(CourseUtil.NO_CRITERIA_ENTERED)) {
						Toast.makeText(
								CoursesActivity.this,
								"You must select some criteria for searching...",
								Toast.LENGTH_LONG).show();
					} else {
						Toast
								.makeText(
										CoursesActivity.this,
										"Error connecting to Tellania\n"
												+ errorMsg
												+ "\nPlease check your network connection",
										Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(
							CoursesActivity.this,
							L10n.getString(L10n.noCoursesFound),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// All three request codes reload whatever the result code, so backing out of the editor
		// still reloads.
		switch (reqCode) {
		case RESULT_DOWNLOAD_COMPLETE:
		case RESULT_NEW_COURSE_COMPLETE:
		case RESULT_EDIT_COURSE_COMPLETE:
	    	if (_courseList != null){
	    		_courseList.clear();
	    	}
			CourseUtil cu = new CourseUtil();
			_courseList = cu.loadCourseList();
			onRefresh();
			break;
		}
	}

	private void onRefresh() {
		_adapter.setData(_courseList);
	}

	/**
	 * Keeps its own _items list for getView, while add() fills ArrayAdapter's own store, which
	 * sets the row count; setData keeps the two in step.
	 */
	private class CoursesAdapter extends ArrayAdapter<CourseRecord> {
		private ArrayList<CourseRecord> _items;
		private LayoutInflater _inflater;

		public CoursesAdapter(Context context, int textViewResourceId,
				ArrayList<CourseRecord> items) {
			super(context, textViewResourceId);
			_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_items = items;
		}

		/**
		 * Replaces the item reference, rebuilds the adapter's store one item at a time and
		 * notifies the list; any exception is ignored.
		 */
		public void setData(ArrayList<CourseRecord> items) {
			try {
				_items = items;
				clear();
				for (int n = 0; n < _items.size(); n++) {
					add(_items.get(n));
				}
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Reuses a recycled row view when given one, and inflates a new row only when it is
			// not.
			if (convertView != null) {
				v = convertView;
			} else {
				v = _inflater.inflate(R.layout.courses_row, null);
			}
			try {
				CourseRecord course = _items.get(position);
				if (course != null) {
					TextView text = (TextView) v.findViewById(R.id.course_name);
					if (text != null) {
						text.setText(course.getName());
					}
					text = (TextView) v.findViewById(R.id.course_location);
					if (text != null) {
						// Location shows as "City, State".
						text.setText(course.getCity() + ", "
								+ course.getState());
					}
					text = (TextView) v.findViewById(R.id.course_phone);
					if (text != null) {
						text.setText(course.getPhone());
					}
					ImageView image = (ImageView) v
							.findViewById(R.id.course_gps);
					if (image != null) {
						// A non-zero GPS id shows the satellite icon; INVISIBLE, unlike GONE,
						// keeps the icon's space so rows stay aligned.
						if (course.getGpsId() != 0) {
							image
									.setImageResource(R.drawable.satellite_reverse);
							image.setVisibility(View.VISIBLE);
						} else {
							image.setVisibility(View.INVISIBLE);
						}
					}
				}
			} catch (Exception e) {
			}
			return v;
		}
	}

	/**
	 * Chooses the course-limit message when true and the round-limit message when false.
	 */
	private void displayFeatureLimited(boolean isCourseLimited) {

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		String title = getText(R.string.free_limited_title).toString();
		dlg.setTitle(title);
		if (isCourseLimited){
		    dlg.setMessage(R.string.free_limited_courses_msg);
		}else{
		    dlg.setMessage(R.string.free_limited_rounds_msg);
		}
		dlg.setNegativeButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		dlg.show();

	}
	
	/**
	 * newEnumeration must run before hasNextRound and nextRound. The scan compares each round's
	 * course id with the given course's and stops at the first match.
	 */
	private boolean roundsUsingThisCourse(CourseRecord courseToDelete) {
		boolean result = false;
		Database db = IgolfGlobals.getDatabase();
		db.rounds.newEnumeration();
		while (db.rounds.hasNextRound()) {
			RoundRecord roundRecord = db.rounds.nextRound();
			CourseRecord courseRecordForRound = db.courses
					.getCourseById(roundRecord.getCourseId());
			if (courseToDelete.getCourseId() == courseRecordForRound
					.getCourseId()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
}
