package com.tellania.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellania.gui.IgolfGlobals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does, with the process state of a fresh start.
 */
public class AppRun {

	/** Forgets what a previous start left in static fields, as a new process would. */
	public static void newProcess() {
		IgolfGlobals.setCurrentRound(null);
		IgolfGlobals.setCurrentCourse(null);
		IgolfGlobals.setDatabase(null);
		TellaNiaActivity._database = null;
	}

	/** Resolves the manifest's launcher intent and opens its activity. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		newProcess();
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
}
