package com.tellania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.tellania.android.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The app's start: the launcher intent opens the main screen. Run alone, it prints what that
 * screen shows.
 */
@RunWith(TellaNiaTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainScreenAndExitFinishesIt() throws Exception {
		Activity main = AppRun.launch().get();
		System.out.println("TellaNia main screen (" + main.getClass().getName() + "):\n"
				+ AppRun.screenText(main.getWindow().getDecorView()));

		assertEquals(TellaNiaActivity.class, main.getClass());
		Button play = (Button) main.findViewById(R.id.Play);
		assertEquals("Play", play.getText().toString());
		Button exit = (Button) main.findViewById(R.id.Exit);
		exit.performClick();
		assertTrue(main.isFinishing());
	}
}
