/*
 * Plays rounds through RoundRun's helpers, opens the scorecard from the hole screen's menu and
 * checks the text its views show. next returns the new hole activity, so the variable is
 * reassigned after each call, and follow returns the activity the menu started. The putting test
 * writes scores straight into the round's PlayerScores before opening the card.
 */
package com.tellania.android;

import static com.tellania.android.RoundRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.TabHost;

import com.tellania.android.free.R;
import com.tellania.data.PlayerScores;
import com.tellania.gui.IgolfGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The scorecard, and its putting statistics. */
@RunWith(TellaNiaTestRunner.class)
public class ScorecardTest {

	@Test
	public void scorecardShowsTheNinesAgainstParAndStablefordPoints() throws Exception {
		HoleActivityNew hole = startRound(0, 0, 0, false);
		// Player 1 scores 5 strokes with 2 putts here and 4 with 1 on the next hole, which gives
		// the 9 strokes and 3 putts of the front nine below.
		score(hole, 1, "5", "2");
		hole = next(hole);
		score(hole, 1, "4", "1");
		hole = next(hole);

		menu(hole, "Scorecard");
		ScorecardActivity card = follow(hole);
		TabHost tabs = (TabHost) card.findViewById(R.id.tabHost);
		for (String tab : new String[] { "Score", "Putts", "Averages", "Totals" }) {
			assertEquals(tab, shadowOf(shadowOf(tabs).getSpecByTag(tab)).getIndicatorLabel());
		}
		// Each hole's cell carries a leading space, which the nine and round totals do not.
		assertEquals(" 5", text(card, "score1"));
		assertEquals(" 4", text(card, "score2"));
		assertEquals("9", text(card, R.id.scoreout));
		assertEquals("3", text(card, R.id.puttsout));
		assertEquals("36", text(card, R.id.parout));
		assertEquals("36", text(card, R.id.parin));
		assertEquals("9", text(card, R.id.totalScore));
		// The strokes against the par of the holes played: 9 against 4 + 4.
		assertEquals("+1", text(card, R.id.totalPar));

		// handicap 10 gets a stroke on both holes: net bogey 2 points, net birdie 3
		((CheckBox) card.findViewById(R.id.showStableford)).performClick();
		assertEquals(" 2", text(card, "score1"));
		assertEquals(" 3", text(card, "score2"));
		// With the points shown, the round total becomes the points, 2 + 3, in place of the
		// strokes.
		assertEquals("5", text(card, R.id.totalScore));

		menu(card, "Totals");
		PlayerScoresActivity totals = follow(card);
		assertEquals("Me", text(totals, "player1"));
		assertEquals("9", text(totals, "total1"));
	}

	@Test
	public void stablefordRoundTotalsItsPointsWithThePointsDisplayOff() throws Exception {
		// The second startRound argument differs from the other tests, and with it the card opens
		// on the points.
		HoleActivityNew hole = startRound(0, 1, 0, false);
		score(hole, 1, "5", "2");
		hole = next(hole);
		menu(hole, "Scorecard");
		ScorecardActivity card = follow(hole);
		// the card opens on the points; without them it gives the strokes, and the points as total
		((CheckBox) card.findViewById(R.id.showStableford)).performClick();
		assertEquals("5", text(card, R.id.totalScore));
		assertEquals("2", text(card, R.id.totalPar));
	}

	@Test
	public void puttsTabGivesShortOnePuttsAndLongThreePuttsAsShares() throws Exception {
		HoleActivityNew hole = startRound(0, 0, 0, false);
		PlayerScores scores = IgolfGlobals.getCurrentRound().playerScores[0];
		// First-putt lengths and putt counts per hole: three holes fall in the 4 to 10 range (5,
		// 6, 7) and two in the 21 to 50 range (25, 30).
		int[] firstPutt = { 5, 6, 7, 25, 30 };
		int[] putts = { 1, 2, 2, 3, 2 };
		for (int i = 0; i < 5; i++) {
			scores.setHoleScores(i, (byte) 4);
			scores.setHolePutts(i, (byte) putts[i]);
			scores.putt1[i].setLength((short) firstPutt[i]);
		}
		menu(hole, "Scorecard");
		ScorecardActivity card = follow(hole);
		// One one-putt, at 5, among the three holes from 4 to 10 shows as 1 and 33%.
		assertEquals("1", text(card, R.id.num_one_putts_4_10));
		assertEquals("33%", text(card, R.id.percent_one_putts_4_10));
		// Of the two holes from 21 to 50, the 25 was three-putted, giving 1 and 50%; overall, one
		// one-putt in five holes is 20%.
		assertEquals("1", text(card, R.id.num_three_putt_21_50));
		assertEquals("50%", text(card, R.id.percent_three_putt_21_50));
		assertEquals("20%", text(card, R.id.percent_one_putts));
	}
}
