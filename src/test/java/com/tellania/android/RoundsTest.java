/*
 * Checks the rounds list built from rounds stored directly: its order and row text, and the
 * context menu's View, Resume, Round scores and Delete round. It also checks the five-round limit
 * on starting a new round from the list.
 */
package com.tellania.android;

import static com.tellania.android.RoundRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tellania.android.free.R;
import com.tellania.data.RoundRecord;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The past rounds. */
@RunWith(TellaNiaTestRunner.class)
public class RoundsTest {

	/**
	 * Milliseconds in a day; start times are whole days past the epoch, so the order is plain.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void pastRoundsNewestFirstOpenTotalsOrTheOpenRoundsHole() throws Exception {
		Activity main = launchWithData();
		// A finished hour-long round of eighteen fives, total 90.
		storeRound(10 * DAY, 10 * DAY + 3600000, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
		// End 0 leaves this round open; its three holes total 4 + 4 + 6 = 14.
		storeRound(20 * DAY, 0, 4, 4, 6);
		menu(main, "Rounds");
		RoundsActivity rounds = follow(main);
		// The newer round is row 0, with total, course, city and state, and date on separate
		// lines.
		assertEquals("14\nPine Hills\nSpringfield, IL\n" + FormatStrings.formatDate(20 * DAY) + "\n",
				AppRun.screenText(rounds.getListView().getChildAt(0)));
		assertEquals("90\nPine Hills\nSpringfield, IL\n" + FormatStrings.formatDate(10 * DAY) + "\n",
				AppRun.screenText(rounds.getListView().getChildAt(1)));

		contextMenu(rounds, rounds.getListView(), 1, "View");
		PlayerScoresActivity totals = follow(rounds);
		assertEquals("90", text(totals, "total1"));

		contextMenu(rounds, rounds.getListView(), 0, "Resume");
		HoleActivityNew hole = follow(rounds);
		// Resume opens the open round on its last scored hole, 3, with its 6.
		assertEquals(" 3 ", text(hole, R.id.hole_number));
		assertEquals("6", text(hole, "player1_hole_shots"));
	}

	@Test
	public void roundScoresThenDeleteAsksAndClearsTheCurrentRound() throws Exception {
		Activity main = launchWithData();
		RoundRecord round = storeRound(20 * DAY, 0, 4, 4, 6);
		// Marks the stored round as the one to resume, so the delete must clear it.
		IgolfGlobals.getDatabase().properties.setResumeRoundId(round.getDbId());
		IgolfGlobals.getDatabase().saveProperties();
		menu(main, "Rounds");
		RoundsActivity rounds = follow(main);
		contextMenu(rounds, rounds.getListView(), 0, "Round scores");
		PlayerScoresActivity totals = follow(rounds);
		assertEquals("14", text(totals, "total1"));
		// Round scores also makes the round current.
		assertEquals(round.getDbId(), IgolfGlobals.getCurrentRound().getDbId());

		contextMenu(rounds, rounds.getListView(), 0, "Delete round");
		AlertDialog confirm = dialog();
		assertEquals(main.getString(R.string.delete_round_confirm), shadowOf(confirm).getMessage());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rounds.getListView().getAdapter().getCount());
		// Deleting the resume round resets the resume id to 0 and drops the current round.
		assertEquals(0, IgolfGlobals.getDatabase().properties.getResumeRoundId());
		assertNull(IgolfGlobals.getCurrentRound());
		assertEquals(0, RoundUtil.getRoundCount());
	}

	@Test
	public void newRoundFromTheListUntilFiveAreKept() throws Exception {
		Activity main = launchWithData();
		for (int i = 1; i <= 4; i++) {
			storeRound(i * DAY, i * DAY + 1, 4);
		}
		menu(main, "Rounds");
		RoundsActivity rounds = follow(main);
		menu(rounds, "New round");
		// With four rounds stored, New round starts the start screen.
		assertEquals(StartRoundActivity.class.getName(),
				shadowOf(rounds).getNextStartedActivity().getComponent().getClassName());

		storeRound(5 * DAY, 5 * DAY + 1, 4);
		menu(main, "Rounds");
		rounds = follow(main);
		click(rounds, R.id.add_round);
		// The fifth round reaches the limit: the add button shows the limit message and starts
		// nothing.
		assertEquals(main.getString(R.string.free_limited_rounds_msg), shadowOf(dialog()).getMessage());
		assertNull(shadowOf(rounds).getNextStartedActivity());
	}
}
