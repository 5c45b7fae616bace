/*
 * Drives the Courses screen through Robolectric, starting from the launched app with one stored
 * player. It adds, edits, deletes, dials and starts rounds from courses, and checks both the rows
 * on screen and the records in the database. Form results are handed back to the courses screen by
 * hand. The private helpers tap list rows, pick context-menu items, fill the tee details dialog
 * and read rows and stored records. Between steps they idle the looper.
 */
package com.tellania.android;

import static com.tellania.android.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GpsRecord;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;
import com.tellania.storage.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Courses, reached from the app's start through the main menu's Courses item with one player
 * stored.
 */
@RunWith(TellaNiaTestRunner.class)
public class CoursesTest {

	private static Database db() {
		// The database is fetched from the globals on every call rather than kept in a field, so
		// each lookup sees the database that is in place at that moment.
		return IgolfGlobals.getDatabase();
	}

	/** Launches the app with one player stored. */
	private static Activity start() throws Exception {
		// The main activity is returned so that callers can open its menus. The player is stored
		// only after the launch has finished.
		Activity main = AppRun.launch().get();
		AppRun.addPlayer("Me", "Me Owner", 10);
		return main;
	}

	private static ListActivity openCourses(Activity main) {
		// Opens the Courses screen from the main activity's menu and returns the list screen
		// started from it.
		menu(main, "Courses");
		return follow(main, CoursesActivity.class);
	}

	/** Long-presses a row and picks an item of its context menu. */
	private static void contextItem(ListActivity activity, int position, String title) {
		ListView list = activity.getListView();
		// Idles before reading children so the list has laid out its rows. getChildAt counts
		// visible rows, so position is relative to the first row on screen.
		idle();
		// The long press must be handled. A false result fails the test here, before any dialog is
		// looked for.
		assertTrue(list.getChildAt(position).performLongClick());
		// The context menu is shown as the latest alert dialog, and its items are matched by their
		// toString text.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(items.getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				// Idles so that any work the chosen item posts has run before the caller checks
				// the screen or the database.
				idle();
				return;
			}
		}
		// Reached only when no item matches the title, including when the menu has no items at
		// all.
		fail("no context item " + title);
	}

	/**
	 * Sets the text straight on the view, without key events, so it is as though the user had
	 * typed the whole value.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks Done on the course form and hands its result back to the courses screen. */
	private static void done(Activity form, Activity courses) {
		form.findViewById(R.id.new_course_done).performClick();
		// The form must have closed itself. If it was refused, for example by a validation dialog,
		// it stays open and this assertion fails.
		assertTrue(form.isFinishing());
		// Robolectric does not return a finished activity's result to its caller on its own. The
		// RESULT_OK, with no data, is therefore delivered to the courses screen against started,
		// the intent that opened the form.
		shadowOf(courses).receiveResult(started, Activity.RESULT_OK, null);
	}

	/** The rows of a list, drawn by its own adapter. */
	private static String rows(ListActivity activity) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = activity.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is drawn fresh with a null convertView. The rows are joined with no
			// separator, so every row's text ends in its own newline. An empty list yields "".
			sb.append(AppRun.screenText(adapter.getView(i, null, activity.getListView())));
		}
		return sb.toString();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static CourseRecord stored(int index) {
		// Reads the list from the database on each call. Index 0 is the first course in the order
		// getCourseList returns.
		return db().courses.getCourseList().get(index);
	}

	/** Fills the open tee details dialog: hole i gets pars[i], handicap hcps[i], length 300 + i. */
	private static AlertDialog teeDetails(Activity form, int[] pars, int[] hcps) {
		menu(form, "Tee details");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Climbs from one known label to the root view so the per-hole fields can be found by
		// their tags across the whole dialog.
		View view = dlg.findViewById(R.id.Distance_label).getRootView();
		// Both arrays need at least 18 entries. Lengths run from 300 to 317, so hole 18 (i = 17)
		// gets 317.
		for (int i = 0; i < 18; i++) {
			((TextView) view.findViewWithTag("par" + (i + 1) + "_text")).setText("" + pars[i]);
			((TextView) view.findViewWithTag("hdcp" + (i + 1) + "_text")).setText("" + hcps[i]);
			((TextView) view.findViewWithTag("distance" + (i + 1) + "_text")).setText("" + (300 + i));
		}
		// The dialog is returned so callers can see whether it closed after being accepted or
		// stayed open because its values were refused.
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		return dlg;
	}

	private static int[] handicaps() {
		int[] hcps = new int[18];
		for (int i = 0; i < 18; i++) {
			// Gives hole 1 handicap 18 and hole 18 handicap 1. Each value from 1 to 18 appears
			// once, for a sum of 171.
			hcps[i] = 18 - i;
		}
		return hcps;
	}

	@Test
	public void newCourseIsSavedAndListed() throws Exception {
		Activity main = start();
		ListActivity courses = openCourses(main);
		menu(courses, "New");
		Activity form = follow(courses, NewCourseActivity.class);
		type(form, R.id.course_name, "Pine Hills");
		type(form, R.id.city_text, "Springfield");
		type(form, R.id.state_text, "IL");
		type(form, R.id.country_text, "US");
		type(form, R.id.phone_text, "555-0199");
		// Ticking Meters sets bit 1 of the course mask, which is checked at the end of the test.
		form.findViewById(R.id.Meters_check).performClick();
		type(form, R.id.tee_name_text, "Blue");
		type(form, R.id.par_text, "72");
		type(form, R.id.mens_rating_text, "72.1");
		type(form, R.id.mens_slope_text, "130");
		type(form, R.id.womens_rating_text, "74.0");
		type(form, R.id.womens_slope_text, "128");
		done(form, courses);

		// A row shows the name, then "city, state", then the phone, each on its own line.
		assertEquals("Pine Hills\nSpringfield, IL\n555-0199\n", rows(courses));
		CourseRecord course = stored(0);
		assertEquals("Blue", course.getTeeName(0));
		assertEquals(72, course.getTeeTotalPar(0));
		// Ratings are stored as tenths: 72.1 becomes 721 and 74.0 becomes 740. The second index
		// picks the men's (0) or women's (1) values.
		assertEquals(721, course.getTeeRating(0, 0));
		assertEquals(130, course.getTeeSlope(0, 0));
		assertEquals(740, course.getTeeRating(0, 1));
		assertEquals(128, course.getTeeSlope(0, 1));
		assertEquals(1, course.getMask() & 1);
	}

	@Test
	public void teeDetailsSetHolesTotalParAndOtherTeesOfNewCourse() throws Exception {
		Activity main = start();
		ListActivity courses = openCourses(main);
		menu(courses, "New");
		Activity form = follow(courses, NewCourseActivity.class);
		type(form, R.id.course_name, "Pine Hills");
		type(form, R.id.tee_name_text, "Blue");
		type(form, R.id.par_text, "72");
		int[] pars = AppRun.PARS.clone();
		pars[3] = 4; // 71 in all
		AlertDialog dlg = teeDetails(form, pars, handicaps());
		assertFalse(dlg.isShowing());
		// The par field is recomputed from the hole pars, so the typed 72 becomes 71.
		assertEquals("71", text(form, R.id.par_text));
		done(form, courses);

		CourseRecord course = stored(0);
		assertEquals(71, course.getTeeTotalPar(0));
		// All five tees receive the same hole pars, handicaps and total par from the dialog.
		for (int tee = 0; tee < 5; tee++) {
			assertEquals(71, course.getTeeTotalPar(tee));
			for (int hole = 0; hole < 18; hole++) {
				assertEquals(pars[hole], course.getTeePar(tee, hole));
				assertEquals(18 - hole, course.getTeeHandicap(tee, hole));
			}
		}
		// Only tee 0 receives lengths: hole 18 on tee 0 is 317, while tee 1 stays at 0.
		assertEquals(317, course.getTeeLength(0, 17));
		assertEquals(0, course.getTeeLength(1, 17));
	}

	@Test
	public void rowTapOrEditReopensCourseAndDoneSavesInPlace() throws Exception {
		Activity main = start();
		CourseRecord oak = AppRun.addCourse("Oak Valley", "Dayton", "OH");
		ListActivity courses = openCourses(main);
		// A plain tap on row 0 opens the same form as the Edit context item, filled from the
		// stored course.
		courses.getListView().performItemClick(null, 0, 0);
		Activity form = follow(courses, NewCourseActivity.class);
		assertEquals("Oak Valley", text(form, R.id.course_name));
		assertEquals("White", text(form, R.id.tee_name_text));
		assertEquals("72.1", text(form, R.id.mens_rating_text));
		assertEquals("130", text(form, R.id.mens_slope_text));
		type(form, R.id.city_text, "Kettering");
		type(form, R.id.mens_slope_text, "131");
		done(form, courses);

		assertEquals("Oak Valley\nKettering, OH\n555-0100\n", rows(courses));
		// Saving the edit rewrites the existing record and does not add one. The count stays 1 and
		// the database id is unchanged.
		assertEquals(1, db().courses.getNumberOfCourses());
		assertEquals(oak.getDbId(), stored(0).getDbId());
		assertEquals(131, stored(0).getTeeSlope(0, 0));
		// Hole 1's par of 4 from addCourse survives an edit that never opens the tee details.
		assertEquals(4, stored(0).getTeePar(0, 0));

		contextItem(courses, 0, "Edit");
		// Edit from the context menu shows the saved city, which confirms the list was reloaded
		// after the first save.
		assertEquals("Kettering", text(follow(courses, NewCourseActivity.class), R.id.city_text));
	}

	@Test
	public void deleteRemovesCourseAndItsGpsRecord() throws Exception {
		Activity main = start();
		GpsRecord gps = new GpsRecord();
		// The GPS record is saved first so that its recId exists before the course is linked to it
		// and saved again.
		db().gps.saveRecord(gps);
		CourseRecord oak = AppRun.addCourse("Oak Valley", "Dayton", "OH");
		oak.setGpsId(gps.recId);
		db().courses.saveRecord(oak);
		ListActivity courses = openCourses(main);
		contextItem(courses, 0, "Delete");

		assertEquals("", rows(courses));
		assertEquals(0, db().courses.getNumberOfCourses());
		// Deleting the course also removes its linked GPS record.
		assertNull(db().gps.getRecordById(gps.recId));
	}

	@Test
	public void callCourseDialsItsPhone() throws Exception {
		Activity main = start();
		AppRun.addCourse("Oak Valley", "Dayton", "OH");
		ListActivity courses = openCourses(main);
		contextItem(courses, 0, "Call course");

		Intent dial = shadowOf(courses).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Dialing uses ACTION_DIAL with a tel: URI built from the phone stored by addCourse.
		assertEquals("tel:555-0100", dial.getDataString());
	}

	@Test
	public void startRoundFromListGoesToPlayersOnTheStartHole() throws Exception {
		Activity main = start();
		AppRun.addCourse("Oak Valley", "Dayton", "OH");
		ListActivity courses = openCourses(main);
		contextItem(courses, 0, "Start round");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dlg.findViewById(R.id.start_on)).setSelection(1);
		((Spinner) dlg.findViewById(R.id.scoring)).setSelection(1);
		((Spinner) dlg.findViewById(R.id.track_putts)).setSelection(1);
		press(dlg, DialogInterface.BUTTON_POSITIVE);

		Activity players = follow(courses, AddPlayersActivityNew.class);
		// The courses screen finishes once the players screen is started for the new round.
		assertTrue(courses.isFinishing());
		assertEquals(10, started.getIntExtra("currentHole", 0));
		assertEquals(1, started.getIntExtra("trackPuttsOption", 0));
		assertTrue(started.hasExtra("FIRSTTIMEUSE"));
		RoundRecord round = IgolfGlobals.getCurrentRound();
		assertEquals(9, round.getStartedFrom());
		assertEquals(2, round.getOptionsMask());
		assertEquals("Oak Valley", IgolfGlobals.getCurrentCourse().getName());
		assertFalse(players.isFinishing());
	}

	@Test
	public void formRefusesMissingNamesAndHandicapsNotAddingUp() throws Exception {
		Activity main = start();
		ListActivity courses = openCourses(main);
		menu(courses, "New");
		Activity form = follow(courses, NewCourseActivity.class);
		form.findViewById(R.id.new_course_done).performClick();
		// Done with an empty form is refused for the course name first. Once that is filled, it is
		// refused for the tee name.
		assertEquals(L10n.getString(L10n.courseNameRequired), message(ShadowAlertDialog.getLatestAlertDialog()));
		type(form, R.id.course_name, "Pine Hills");
		form.findViewById(R.id.new_course_done).performClick();
		assertEquals(L10n.getString(L10n.teeNameRequired), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(form.isFinishing());
		assertEquals(0, db().courses.getNumberOfCourses());

		type(form, R.id.tee_name_text, "Blue");
		int[] hcps = handicaps();
		hcps[0] = 17; // two holes of handicap 17: 170 in all
		AlertDialog tees = teeDetails(form, AppRun.PARS, hcps);
		// The tee dialog stays open when its handicaps are refused, and an "Invalid Handicaps"
		// alert is shown over it.
		assertTrue(tees.isShowing());
		assertEquals("Invalid Handicaps", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, stored(0).getTeeHandicap(0, 0));
		hcps[2] = 17; // 17 a third time in place of 16: 171 in all, yet not each once
		teeDetails(form, AppRun.PARS, hcps);
		assertEquals("Invalid Handicaps", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, stored(0).getTeeHandicap(0, 0));
	}

	@Test
	public void deleteIsRefusedWhileARoundUsesTheCourse() throws Exception {
		Activity main = start();
		CourseRecord oak = AppRun.addCourse("Oak Valley", "Dayton", "OH");
		RoundRecord round = new RoundRecord();
		round.setCourseId(oak.getCourseId());
		db().rounds.saveRecord(round);
		ListActivity courses = openCourses(main);
		contextItem(courses, 0, "Delete");

		// A round that refers to the course by course id blocks the delete. The record and its row
		// both remain.
		assertEquals(L10n.getString(L10n.cannotDeleteCourse), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(1, db().courses.getNumberOfCourses());
		assertEquals("Oak Valley\nDayton, OH\n555-0100\n", rows(courses));
	}

	@Test
	public void freeEditionRefusesSixthCourseAndSixthRound() throws Exception {
		Activity main = start();
		// Five courses, each with one round, are enough for the free limits checked below.
		for (int i = 0; i < 5; i++) {
			CourseRecord course = AppRun.addCourse("Course " + i, "Dayton", "OH");
			RoundRecord round = new RoundRecord();
			round.setCourseId(course.getCourseId());
			db().rounds.saveRecord(round);
		}
		ListActivity courses = openCourses(main);
		menu(courses, "New");
		// New starts no activity at the limit; it only shows the limited-courses message.
		assertNull(shadowOf(courses).getNextStartedActivity());
		assertEquals(courses.getString(R.string.free_limited_courses_msg),
				message(ShadowAlertDialog.getLatestAlertDialog()));

		contextItem(courses, 0, "Start round");
		assertEquals(courses.getString(R.string.free_limited_rounds_msg),
				message(ShadowAlertDialog.getLatestAlertDialog()));
		// Starting a round at the limit leaves no current round set.
		assertNull(IgolfGlobals.getCurrentRound());
	}

	@Test
	public void editKeepsAMetersCourseInMetersUnderAYardsPreference() throws Exception {
		Activity main = start();
		CourseRecord oak = AppRun.addCourse("Oak Valley", "Dayton", "OH");
		// Sets bit 1 of the mask, the same bit that ticking Meters sets on the form.
		oak.setMask(oak.getMask() | 1);
		db().courses.saveRecord(oak);
		// A length preference of 0 is the yards setting this test runs under, so the course's own
		// bit must decide the checkbox.
		assertEquals(0, db().properties.getLengthIn());
		ListActivity courses = openCourses(main);
		courses.getListView().performItemClick(null, 0, 0);
		Activity form = follow(courses, NewCourseActivity.class);
		assertTrue(((CheckBox) form.findViewById(R.id.Meters_check)).isChecked());
		done(form, courses);

		assertEquals(1, stored(0).getMask() & 1);
	}
}
