/*
 * Starts a one-player round and moves its start 65 minutes back with the round timer's date and
 * time pickers. The test then checks that the hole screen's clock and the stored start time both
 * follow.
 */
package com.tellania.android;

import static com.tellania.android.RoundRun.*;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.tellania.android.free.R;
import com.tellania.gui.IgolfGlobals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The round timer. */
@RunWith(TellaNiaTestRunner.class)
public class RoundTimerTest {

	@Test
	public void roundTimerMovesTheStartAndTheHoleClockCountsFromIt() throws Exception {
		HoleActivityNew hole = startRound(0, 0, 0, false);
		// A new round's clock starts at 0:00, in hours and minutes.
		assertEquals("0:00", text(hole, R.id.round_time));

		menu(hole, "Round timer");
		RoundTimerActivity timer = follow(hole);
		Calendar start = Calendar.getInstance();
		// 65 minutes back shows as 1:05 on the hole clock.
		start.add(Calendar.MINUTE, -65);
		click(timer, R.id.start_date_button);
		DatePickerDialog date = (DatePickerDialog) dialog();
		date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		press(date, DialogInterface.BUTTON_POSITIVE);
		click(timer, R.id.start_time_button);
		TimePickerDialog time = (TimePickerDialog) dialog();
		time.updateTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
		press(time, DialogInterface.BUTTON_POSITIVE);
		// This button closes the timer screen with the new start in place.
		click(timer, R.id.gps_survey_done);
		assertTrue(timer.isFinishing());

		backTo(hole);
		assertEquals("1:05", text(hole, R.id.round_time));
		int roundId = IgolfGlobals.getCurrentRound().getDbId();
		// Compared in whole minutes, as the time picker sets no seconds.
		assertEquals(start.getTimeInMillis() / 60000,
				IgolfGlobals.getDatabase().rounds.getRoundById(roundId).getStartTime() / 60000);
	}
}
