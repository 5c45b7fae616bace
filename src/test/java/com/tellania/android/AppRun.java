package com.tellania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.tellania.data.CourseRecord;
import com.tellania.data.DataSaver;
import com.tellania.data.PlayerRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.stubs.ContactsStub;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the launcher does, with the process state of a fresh start, and the helpers
 * that every test shares: following the screens that one screen starts, dialogs, menus and texts.
 */
public class AppRun {

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** The intent of the screen that follow opened last. */
	public static Intent started;

	/** Forgets what a previous start left in static fields, as a new process would. */
	public static void newProcess() {
		// the saver thread of the previous start writes out its queue and ends
		awaitSaves();
		DataSaver.terminate();
		IgolfGlobals.setCurrentRound(null);
		IgolfGlobals.setCurrentCourse(null);
		IgolfGlobals.setDatabase(null);
		TellaNiaActivity._database = null;
		controllers.clear();
	}

	/** Waits until DataSaver's thread has written every record queued to it and waits for more. */
	private static void awaitSaves() {
		try {
			Field field = DataSaver.class.getDeclaredField("instance");
			field.setAccessible(true);
			DataSaver saver = (DataSaver) field.get(null);
			if (saver != null) {
				field = DataSaver.class.getDeclaredField("roundFIFO");
				field.setAccessible(true);
				Vector<?> queue = (Vector<?>) field.get(saver);
				field = DataSaver.class.getDeclaredField("saverThread");
				field.setAccessible(true);
				Thread thread = (Thread) field.get(saver);
				while (!queue.isEmpty() || thread.getState() != Thread.State.WAITING) {
					Thread.sleep(5);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Resolves the manifest's launcher intent and opens its activity. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		newProcess();
		Robolectric.setupContentProvider(ContactsStub.class, ContactsStub.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Runs what the main looper holds for now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen that the given one started last. */
	public static <T extends Activity> T follow(Activity from) {
		return follow(from, null);
	}

	/** As above, and checks that the screen is a cls (unless null). */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		idle();
		started = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", started);
		if (cls != null) {
			assertEquals(cls.getName(), started.getComponent().getClassName());
		}
		return open(started);
	}

	/** Opens the screen of the intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen comes back to the front, as after another screen on top of it closed. */
	public static void backTo(Activity activity) {
		controllers.get(activity).pause().resume();
		idle();
	}

	/** The latest alert dialog, once the main looper has run what it holds. */
	public static AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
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

	/** The options menu of a screen, created and prepared as for showing it. */
	public static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Selects the enabled options-menu item of that title. */
	public static void menu(Activity activity, String title) {
		MenuItem item = find(optionsMenu(activity), title);
		assertNotNull("no menu item " + title, item);
		assertTrue(title + " is disabled", item.isEnabled());
		activity.onOptionsItemSelected(item);
	}

	/** Whether the options menu holds an item of that title. */
	public static boolean hasMenu(Activity activity, String title) {
		return find(optionsMenu(activity), title) != null;
	}

	/** Long-presses a list row and selects the context menu item of that title. */
	public static void contextMenu(Activity activity, ListView list, int position, String title) {
		View row = list.getAdapter().getView(position, null, list);
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, position);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, list, info);
		MenuItem found = find(menu, title);
		assertNotNull("no menu item " + title, found);
		MenuItem item = new RoboMenuItem(found.getItemId()) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		activity.onContextItemSelected(item);
		idle();
	}

	/** The item of that title, or null. */
	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				return menu.getItem(i);
			}
		}
		return null;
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

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The rows of a screen's list as it draws them, each on one line. */
	public static String rows(Activity activity) {
		ListView list = activity.findViewById(android.R.id.list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(screenText(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
		}
		return sb.toString();
	}

	/** The texts that a screen shows, one a line. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				sb.append(((TextView) view).getText()).append('\n');
			} else if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					sb.append(screenText(group.getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}

	/** Stores a player as the players screen does; the first one stored is the owner (id 1). */
	public static PlayerRecord addPlayer(String scorecardName, String fullName, int handicap) {
		PlayerRecord player = new PlayerRecord();
		player.setDbId(0);
		player.setScorecardName(scorecardName);
		player.setPlayerName(fullName);
		player.setPlayerEmail("");
		player.setHandicapValue(handicap);
		IgolfGlobals.getDatabase().players.saveRecord(player);
		return player;
	}

	/** Pars of the 18 holes of the courses that addCourse stores: 72 in all. */
	public static final int[] PARS = { 4, 4, 3, 5, 4, 4, 3, 5, 4, 4, 4, 3, 5, 4, 4, 3, 5, 4 };

	/** Stores an 18-hole course in yards with one tee, "White", rated 72.1 and sloped 130. */
	public static CourseRecord addCourse(String name, String city, String state) {
		CourseRecord course = new CourseRecord();
		course.setName(name);
		course.setCity(city);
		course.setState(state);
		course.setCountry("US");
		course.setPhone("555-0100");
		course.setTeeName(0, "White");
		course.setTeeTotalPar(0, 72);
		for (int sex = 0; sex < 2; sex++) {
			course.setTeeRating(0, sex, 721);
			course.setTeeSlope(0, sex, 130);
		}
		for (int hole = 0; hole < 18; hole++) {
			course.setTeePar(0, hole, PARS[hole]);
			course.setTeeHandicap(0, hole, hole + 1);
			course.setTeeLength(0, hole, 100 + 20 * PARS[hole] * (hole % 3 + 1));
		}
		IgolfGlobals.getDatabase().courses.saveRecord(course);
		return course;
	}
}
