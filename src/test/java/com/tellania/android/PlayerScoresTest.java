/*
 * Checks the totals screen for stored and in-progress rounds, then the screens Next leads to. The
 * desktop page and the free tip clear the current round, and a successful sync clears it straight
 * away. The game results leave a round with side games open for resuming. Stored rounds come from
 * RoundRun's storeRound and are opened from the past rounds.
 */
package com.tellania.android;

import static com.tellania.android.RoundRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.tellania.android.free.R;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The round's totals and its end: the desktop tip, a sync, side games. */
@RunWith(TellaNiaTestRunner.class)
public class PlayerScoresTest {

	/**
	 * Eighteen fives give the first player a gross of 90.
	 */
	private static final int[] FIVES = { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };

	/** The totals of a finished round of 18 fives, opened from the past rounds. */
	private static PlayerScoresActivity finishedRoundTotals(Activity main) throws Exception {
		storeRound(1000000L, 2000000L, FIVES);
		return firstRound(main);
	}

	@Test
	public void totalsPerPlayerThenNextShowsTheDesktopTipAndClearsTheRound() throws Exception {
		Activity main = launchWithData();
		PlayerScoresActivity totals = finishedRoundTotals(main);
		// Net 80 is the gross 90 less the handicap 10 that the first player carries in these
		// rounds.
		assertEquals("Me 90 80 36", text(totals, "player1") + " " + text(totals, "total1") + " "
				+ text(totals, "net1") + " " + text(totals, "putts1"));
		assertEquals("Bob 108 90 ", text(totals, "player2") + " " + text(totals, "total2") + " "
				+ text(totals, "net2") + " " + text(totals, "putts2"));
		// Only two players are stored, so the third row is hidden.
		assertEquals(View.GONE, tagged(totals, "Player3Row").getVisibility());

		tagged(totals, "Player2Row").performClick();
		ScorecardActivity card = follow(totals);
		assertEquals("Bob Smith", text(card, R.id.scorecard_ad_line));
		assertEquals("108", text(card, R.id.totalScore));

		click(totals, R.id.score_next);
		AdActivity desktop = follow(totals);
		assertNotNull(desktop.findViewById(R.id.desktopLink));
		click(desktop, R.id.button_continue);
		AdActivity tip = follow(desktop);
		assertEquals(tip.getString(R.string.free_after_desktop), text(tip, R.id.free_tip_text));
		// The round stays current until the tip's Continue, which clears it without starting
		// another screen.
		assertNotNull(IgolfGlobals.getCurrentRound());
		click(tip, R.id.button_continue);
		assertNull(IgolfGlobals.getCurrentRound());
		assertNull(shadowOf(tip).getNextStartedActivity());
	}

	@Test
	public void afterASuccessfulSyncNextClearsTheRoundWithoutTip() throws Exception {
		Activity main = launchWithData();
		// With a successful sync recorded, Next skips the desktop and tip screens.
		IgolfGlobals.getDatabase().properties.setSuccessfulSync(true);
		PlayerScoresActivity totals = finishedRoundTotals(main);
		click(totals, R.id.score_next);
		assertNull(shadowOf(totals).getNextStartedActivity());
		assertNull(IgolfGlobals.getCurrentRound());
	}

	@Test
	public void stablefordRoundTotalsShowPoints() throws Exception {
		Activity main = launchWithData();
		RoundRecord round = storeRound(1000000L, 2000000L, 4, 5, 4);
		// Options mask 2 marks the round as Stableford, so the net column is headed Points.
		round.setOptionsMask((byte) 2);
		IgolfGlobals.getDatabase().rounds.saveRecord(round);
		PlayerScoresActivity totals = firstRound(main);
		assertEquals("Points", text(totals, R.id.net));
		// handicap 10 gets a stroke on holes 1 to 3 (par 4, 4, 3): 3 + 2 + 2 points
		assertEquals("7", text(totals, "net1"));
	}

	@Test
	public void totalsInMidRoundWithGamesLeaveTheRoundOpen() throws Exception {
		HoleActivityNew hole = startRound(0, 0, 0, true);
		score(hole, 1, "4", "2");
		addSkins();
		menu(hole, "Scorecard");
		ScorecardActivity card = follow(hole);
		menu(card, "Totals");
		PlayerScoresActivity totals = follow(card);
		click(totals, R.id.score_next);
		AdActivity desktop = follow(totals);
		click(desktop, R.id.button_continue);
		AdActivity tip = follow(desktop);
		click(tip, R.id.button_continue);
		GameResultsActivity results = follow(tip);
		// After the game results, Next keeps the round current and stores its id as the round to
		// resume.
		int roundId = IgolfGlobals.getCurrentRound().getDbId();
		click(results, R.id.next);
		assertNotNull(IgolfGlobals.getCurrentRound());
		assertEquals(roundId, IgolfGlobals.getDatabase().properties.getResumeRoundId());
	}
}
