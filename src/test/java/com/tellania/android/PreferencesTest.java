/*
 * Opens the preferences screen from the main menu and changes its entries through taps, list
 * dialogs and text dialogs. The tests then check each summary and the values a freshly opened
 * Database reads back. They also check where the settings show elsewhere: the hole screen's
 * running score, a new course's unit, the round list's date, a side game's wager and the desktop
 * address check. The helpers tap, choose and type find a preference by its key.
 */
package com.tellania.android;

import static com.tellania.android.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.RoundRecord;

import com.tellania.data.PropertiesRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.storage.Database;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu's Preferences: what PreferencesScreen stores in the database's properties and
 * where the app uses it.
 */
@RunWith(TellaNiaTestRunner.class)
public class PreferencesTest {

	/** The main menu's Preferences item. */
	static PreferencesScreen openPreferences(Activity main) {
		// Menu.FIRST + 5 is the Preferences item's id on the main menu.
		shadowOf(main).clickMenuItem(Menu.FIRST + 5);
		return follow(main);
	}

	/** Taps the preference's row. */
	static void tap(PreferencesScreen prefs, String key) {
		PreferenceScreen screen = prefs.getPreferenceScreen();
		// Walks the root adapter's rows and clicks the one that is the very object found by key.
		// An unknown key matches no row and clicks nothing.
		for (int pos = 0; pos < screen.getRootAdapter().getCount(); pos++) {
			if (screen.getRootAdapter().getItem(pos) == screen.findPreference(key)) {
				shadowOf(prefs.getListView()).performItemClick(pos);
				idle();
			}
		}
	}

	/** Taps a list preference and picks the given entry in its dialog. */
	static void choose(PreferencesScreen prefs, String key, int entry) {
		tap(prefs, key);
		// The list dialog opened by tap is the latest alert dialog, and entry is its zero-based
		// row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	/** Taps a text preference, types the text and presses OK. */
	static void type(PreferencesScreen prefs, String key, String text) {
		tap(prefs, key);
		((EditTextPreference) prefs.findPreference(key)).getEditText().setText(text);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	static String summary(PreferencesScreen prefs, String key) {
		// String.valueOf turns a null summary into the text null instead of throwing.
		return String.valueOf(prefs.findPreference(key).getSummary());
	}

	@Test
	public void preferencesAreStoredInTheDatabaseProperties() throws Exception {
		PreferencesScreen prefs = openPreferences(AppRun.launch().get());
		assertEquals("Yards", summary(prefs, "Distance"));
		assertEquals("Enabled", summary(prefs, "Show Running Totals"));
		// Entry 1 of each list is its second choice: Meters, Bogey and DD/MM/YY in the summaries
		// below.
		choose(prefs, "Distance", 1);
		// A tap on a check preference flips it, so Show Running Totals goes from Enabled to
		// Disabled.
		tap(prefs, "Show Running Totals");
		tap(prefs, "Stableford Scoring");
		choose(prefs, "Ringed Score", 1);
		choose(prefs, "Date Format", 1);
		type(prefs, "Currency Symbol", "\u20ac");
		assertEquals("Meters", summary(prefs, "Distance"));
		assertEquals("Disabled", summary(prefs, "Show Running Totals"));
		assertEquals("Enabled", summary(prefs, "Stableford Scoring"));
		assertEquals("Bogey", summary(prefs, "Ringed Score"));
		assertEquals("DD/MM/YY", summary(prefs, "Date Format"));
		assertEquals("\u20ac", summary(prefs, "Currency Symbol"));

		// A new Database reads the properties from storage, so these checks see what was saved,
		// not the screen's state.
		Database reopened = new Database();
		reopened.open();
		PropertiesRecord stored = reopened.properties;
		// List choices are stored as their entry index, 1 here, and the two switches as booleans.
		assertEquals(1, stored.getLengthIn());
		assertEquals(false, stored.getShowRunningTotals());
		assertEquals(true, stored.getStablefordScoring());
		assertEquals(1, stored.getRingedScoreValue());
		assertEquals(1, stored.getDateFormat());
		assertEquals("\u20ac", stored.getCurrencySymbol());
	}

	@Test
	public void runningTotalsOffHidesTheHoleScreensRunningScore() throws Exception {
		Activity main = RoundRun.launchWithData();
		// Positions 0 for start-on, scoring and putts, and no second player.
		HoleActivityNew hole = RoundRun.startRound(main, 0, 0, 0, false);
		assertEquals(View.VISIBLE, tagged(hole, "player1_round_score").getVisibility());
		tap(openPreferences(main), "Show Running Totals");
		backTo(hole);
		// INVISIBLE, not GONE: the running score keeps its space in the layout.
		assertEquals(View.INVISIBLE, tagged(hole, "player1_round_score").getVisibility());
	}

	static String rowText(ListActivity list, int id) {
		// Runs pending work so the list has laid out its rows; getChildAt(0) is the first row on
		// screen.
		idle();
		return ((TextView) list.getListView().getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	public void unitAndDateFormatAreUsedByANewCourseAndTheRoundList() throws Exception {
		Activity main = AppRun.launch().get();
		AppRun.addPlayer("Me", "Owner Me", 12);
		CourseRecord course = AppRun.addCourse("Meridian Links", "Paoli", "PA");
		RoundRecord round = new RoundRecord();
		round.setCourseId(course.getCourseId());
		round.setStartTime(new GregorianCalendar(2026, Calendar.JULY, 4, 9, 30).getTimeInMillis());
		// The round is saved straight to the database, with no scores, only so the round list has
		// a row with a date.
		IgolfGlobals.getDatabase().rounds.saveRecord(round);
		PreferencesScreen prefs = openPreferences(main);
		choose(prefs, "Distance", 1);
		choose(prefs, "Date Format", 1);

		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		Activity courses = follow(main);
		shadowOf(courses).clickMenuItem(Menu.FIRST);
		Activity newCourse = follow(courses);
		// Distance entry 1 makes a new course start in meters rather than yards.
		assertEquals(true, ((CheckBox) newCourse.findViewById(R.id.Meters_check)).isChecked());
		assertEquals(false, ((CheckBox) newCourse.findViewById(R.id.Yards_check)).isChecked());

		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		// Under DD/MM/YY the stored start time shows day first, then month, then a two-digit year.
		assertEquals("4/7/26", rowText((ListActivity) follow(main), R.id.round_date));
	}

	@Test
	public void currencySymbolIsUsedByTheWager() throws Exception {
		Activity main = AppRun.launch().get();
		AppRun.addPlayer("Me", "Owner Me", 12);
		AppRun.addPlayer("Bo", "Bo Partner", 8);
		AppRun.addCourse("Meridian Links", "Paoli", "PA");
		type(openPreferences(main), "Currency Symbol", "\u20ac");

		Activity players = RoundRun.openAddPlayers(main);
		players.findViewById(R.id.add_player).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.player_select).performClick();
		idle();
		players.findViewById(R.id.add_players_next).performClick();
		ListActivity games = follow(players);
		games.findViewById(R.id.btn_add_sidegame).performClick();
		idle();
		// Row 0 of the side-game list is picked, then Select opens its setup dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.select).performClick();
		idle();
		AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) setup.findViewById(R.id.wager_value)).setText("5");
		press(setup, AlertDialog.BUTTON_POSITIVE);
		// A wager of 5 shows with the chosen symbol and two decimals.
		assertEquals("\u20ac5.00", rowText(games, R.id.wager));
	}

	@Test
	public void aboutShowsItsDialogAndAnUnresolvableDesktopAddressIsRefused() throws Exception {
		PreferencesScreen prefs = openPreferences(AppRun.launch().get());
		tap(prefs, "About");
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("About", about.getTitle().toString());
		// Only the Version line is checked, so the test does not depend on the version string.
		assertTrue(about.getMessage().toString().contains("\nVersion "));

		// Names under the reserved .invalid top level never resolve, so the address check fails.
		type(prefs, "Desktop Address", "no-such-host.invalid");
		assertEquals("Invalid server name or ip address specified", ShadowToast.getTextOfLatestToast());
		// After the refusal the summary stays the default text, and the default shared preferences
		// hold nothing under the Desktop Address key.
		assertEquals(prefs.getString(R.string.pref_desktop_address_summary), summary(prefs, "Desktop Address"));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(prefs).getString("Desktop Address", ""));
	}
}
