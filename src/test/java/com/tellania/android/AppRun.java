package com.tellania.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellania.data.CourseRecord;
import com.tellania.data.DataSaver;
import com.tellania.data.PlayerRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.stubs.ContactsStub;

import java.lang.reflect.Field;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does, with the process state of a fresh start.
 */
public class AppRun {

	/** Forgets what a previous start left in static fields, as a new process would. */
	public static void newProcess() {
		// the saver thread of the previous start writes out its queue and ends
		awaitSaves();
		DataSaver.terminate();
		IgolfGlobals.setCurrentRound(null);
		IgolfGlobals.setCurrentCourse(null);
		IgolfGlobals.setDatabase(null);
		TellaNiaActivity._database = null;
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
