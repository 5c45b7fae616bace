/*
 * Plays rounds on the hole screen through RoundRun, entering strokes and putts per player and
 * moving between holes. It checks the running scores, Stableford points, the wrap from hole 18 to
 * hole 1, and the totals when the round ends.
 */
package com.tellania.android;

import static com.tellania.android.RoundRun.*;
import static org.junit.Assert.*;

import com.tellania.android.free.R;
import com.tellania.gui.IgolfGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Scoring the holes, and the rules it rests on: Stableford, ringed scores, round's end. */
@RunWith(TellaNiaTestRunner.class)
public class HoleScoringTest {

	@Test
	public void scoresHolesAgainstParNextAndBack() throws Exception {
		HoleActivityNew hole = startRound(0, 0, 0, true);
		assertEquals("Par 4", text(hole, R.id.hole_par));
		// Against par 4, 5 strokes shows +1 and 4 strokes shows e.
		score(hole, 1, "5", "2");
		score(hole, 2, "4", null);
		tagged(hole, "player1_hole_shots").performClick(); // leaving Bob's box counts his strokes
		assertEquals("+1", text(hole, "player1_round_score"));
		assertEquals("e", text(hole, "player2_round_score"));

		hole = next(hole);
		assertEquals(" 2 ", text(hole, R.id.hole_number));
		assertEquals("", text(hole, "player1_hole_shots"));
		score(hole, 2, "3", null);
		score(hole, 1, "3", "1");
		assertEquals("e", text(hole, "player1_round_score"));
		assertEquals("-1", text(hole, "player2_round_score"));

		click(hole, R.id.hole_back);
		hole = follow(hole);
		assertEquals(" 1 ", text(hole, R.id.hole_number));
		assertEquals("5", text(hole, "player1_hole_shots"));
		assertEquals("2", text(hole, "player1_hole_putts"));
		assertEquals("4", text(hole, "player2_hole_shots"));
		// playerScores[1] is the second player and hole index 1 is hole 2, where 3 was entered;
		// going back showed that hole 1 kept its values.
		assertEquals(3, IgolfGlobals.getCurrentRound().playerScores[1].getHoleScores(1));
	}

	@Test
	public void stablefordCountsPointsAndZeroRingsTheScore() throws Exception {
		HoleActivityNew hole = startRound(0, 1, 0, false);
		// hole 1, par 4 and stroke index 1: handicap 10 gets a stroke; a ringed score is
		// net double bogey and earns no points
		score(hole, 1, "0", "2");
		// A 0 is replaced by net double bogey: par 4 plus 2 plus the handicap stroke gives 7,
		// worth 0 points.
		assertEquals("7", text(hole, "player1_hole_shots"));
		assertEquals("0", text(hole, "player1_round_score"));
		hole = next(hole);
		score(hole, 1, "4", "2"); // par 4 with a stroke: net birdie, 3 points
		assertEquals("3", text(hole, "player1_round_score"));
	}

	@Test
	public void roundFromHoleTenWrapsAndEndsAfterHoleNine() throws Exception {
		HoleActivityNew hole = startRound(1, 0, 0, false);
		String holes = "";
		for (int i = 0; i < 17; i++) {
			// The star marks holes where the Done at 9 menu item appears: only hole 18, the ninth
			// hole of a round begun at 10.
			holes += text(hole, R.id.hole_number).trim() + (hasMenu(hole, "Done at 9") ? "*" : "") + " ";
			score(hole, 1, "4", "2");
			hole = next(hole);
		}
		assertEquals("10 11 12 13 14 15 16 17 18* 1 2 3 4 5 6 7 8 ", holes);
		assertEquals("9", text(hole, R.id.hole_number).trim());
		score(hole, 1, "5", "2");
		click(hole, R.id.hole_next);
		AdActivity tip = follow(hole);
		assertEquals(hole.getString(R.string.free_before_scores), text(tip, R.id.free_tip_text));
		click(tip, R.id.button_continue);
		PlayerScoresActivity scores = follow(tip);
		// Seventeen fours and a 5 on hole 9 total 73, and leaving hole 9 ends the round.
		assertEquals("73", text(scores, "total1"));
		assertNotEquals(0, IgolfGlobals.getCurrentRound().getEndTime());
	}

	@Test
	public void doneAtNineEndsTheRoundOnTheNinthHole() throws Exception {
		HoleActivityNew hole = startRound(0, 0, 0, false);
		for (int i = 0; i < 8; i++) {
			score(hole, 1, "4", "2");
			hole = next(hole);
		}
		score(hole, 1, "6", "2");
		menu(hole, "Done at 9");
		PlayerScoresActivity scores = follow(hole);
		// Eight fours and a six total 38.
		assertEquals("38", text(scores, "total1"));
		assertNotEquals(0, IgolfGlobals.getCurrentRound().getEndTime());
	}
}
