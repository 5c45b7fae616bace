package com.tellania.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GameRecord;
import com.tellania.data.RoundRecord;
import com.tellania.games.GameInfo;
import com.tellania.gui.IgolfGlobals;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the round tests: following the screens that one screen starts, menus, and a round
 * started through the app's own screens.
 */
public class RoundRun {

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
		Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** The screen comes back to the front, as after another screen on top of it closed. */
	public static void backTo(Activity activity) {
		controllers.get(activity).pause().resume();
		idle();
	}

	public static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Opens the options menu and selects the enabled item of that title. */
	public static void menu(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem item = find(menu, title);
		assertTrue(title + " is disabled", item.isEnabled());
		activity.onOptionsItemSelected(item);
		idle();
	}

	/** Whether the options menu holds an item of that title. */
	public static boolean hasMenu(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				return true;
			}
		}
		return false;
	}

	/** Long-presses a list row and selects the context menu item of that title. */
	public static void contextMenu(Activity activity, ListView list, int position, String title) {
		View row = list.getAdapter().getView(position, null, list);
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, position);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, list, info);
		MenuItem item = new RoboMenuItem(find(menu, title).getItemId()) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		activity.onContextItemSelected(item);
		idle();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * Starts a round on Pine Hills from the main screen through the app's screens: the start
	 * dialog's choices (start-on, scoring and track-putts positions), Bob added when asked, the
	 * side games passed with Next and the tip with Continue.
	 */
	public static HoleActivityNew startRound(Activity main, int startOn, int scoring, int trackPutts,
			boolean withBob) throws Exception {
		return startRound(main, startOn, scoring, trackPutts, withBob, null);
	}

	/** As above, with the side game of that name added for both players (null: none). */
	public static HoleActivityNew startRound(Activity main, int startOn, int scoring, int trackPutts,
			boolean withBob, String game) throws Exception {
		click(main, R.id.Play);
		StartRoundActivity start = follow(main);
		clickRow(start.getListView(), 0);
		AlertDialog dlg = dialog();
		((Spinner) dlg.findViewById(R.id.start_on)).setSelection(startOn);
		((Spinner) dlg.findViewById(R.id.scoring)).setSelection(scoring);
		((Spinner) dlg.findViewById(R.id.track_putts)).setSelection(trackPutts);
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		AddPlayersActivityNew add = follow(start);
		Activity next = add;
		if (withBob) {
			click(add, R.id.add_player);
			dialog().findViewById(R.id.player_select).performClick();
			idle();
		}
		click(add, R.id.add_players_next);
		if (withBob) {
			next = follow(add);
			if (game != null) {
				click(next, R.id.btn_add_sidegame);
				AlertDialog games = dialog();
				ListView list = games.getListView();
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (AppRun.screenText(list.getAdapter().getView(i, null, list)).startsWith(game + "\n")) {
						list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
					}
				}
				games.findViewById(R.id.select).performClick();
				press(dialog(), DialogInterface.BUTTON_POSITIVE);
			}
			click(next, R.id.sidegames_next);
		}
		AdActivity ad = follow(next);
		click(ad, R.id.button_continue);
		return follow(ad);
	}

	/** Next on the hole screen, then Continue on the tip: the screen that follows. */
	public static <T extends Activity> T next(HoleActivityNew hole) throws Exception {
		click(hole, R.id.hole_next);
		AdActivity ad = follow(hole);
		click(ad, R.id.button_continue);
		return follow(ad);
	}

	/** The view with the given tag on a screen. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T tagged(Activity activity, String tag) {
		return (T) activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	public static String text(Activity activity, String tag) {
		return ((TextView) tagged(activity, tag)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types a player's strokes, then his putts unless null, in his row of the hole screen. */
	public static void score(Activity hole, int row, String strokes, String putts) {
		EditText shots = tagged(hole, "player" + row + "_hole_shots");
		shots.performClick();
		shots.setText(strokes);
		if (putts != null) {
			EditText puttsField = tagged(hole, "player" + row + "_hole_putts");
			puttsField.requestFocus();
			puttsField.setText(putts);
		}
		idle();
	}

	/** Adds a one-dollar Skins game of the first two players to the current round. */
	public static void addSkins() {
		GameRecord skins = new GameRecord();
		skins.setId((byte) GameInfo.SKINS);
		skins.setPlayer(0, (byte) 1);
		skins.setPlayer(1, (byte) 1);
		skins.setDollars(1);
		RoundRecord round = IgolfGlobals.getCurrentRound();
		round.games = new GameRecord[] { skins };
		round.setGameCount((byte) 1);
	}

	/** The owner "Me" (handicap 10) and "Bob" (handicap 18), and the course "Pine Hills". */
	public static Activity launchWithData() throws Exception {
		controllers.clear();
		Activity main = AppRun.launch().get();
		AppRun.addPlayer("Me", "Me Owner", 10);
		AppRun.addPlayer("Bob", "Bob Smith", 18);
		AppRun.addCourse("Pine Hills", "Springfield", "IL");
		return main;
	}

	/**
	 * Stores a round on the first stored course as the hole screen leaves it: the owner with the
	 * given strokes from hole 1 on and two putts a hole, Bob one stroke more a hole without putts;
	 * finished when end is not 0.
	 */
	public static RoundRecord storeRound(long start, long end, int... strokes) {
		CourseRecord course = IgolfGlobals.getDatabase().courses.getCourseList().get(0);
		RoundRecord round = new RoundRecord();
		round.setCourseId(course.getCourseId());
		round.setStartTime(start);
		round.setEndTime(end);
		round.playerScores[0].setPlayerId(1);
		round.playerScores[0].setHandicap((byte) 10);
		round.playerScores[0].setTrackPutts(true);
		round.playerScores[1].setPlayerId(2);
		round.playerScores[1].setHandicap((byte) 18);
		round.playerScores[1].setTrackPutts(false);
		for (int hole = 0; hole < strokes.length; hole++) {
			round.playerScores[0].setHoleScores(hole, (byte) strokes[hole]);
			round.playerScores[0].setHolePutts(hole, (byte) 2);
			round.playerScores[1].setHoleScores(hole, (byte) (strokes[hole] + 1));
		}
		IgolfGlobals.getDatabase().rounds.saveRecord(round);
		return round;
	}
}
