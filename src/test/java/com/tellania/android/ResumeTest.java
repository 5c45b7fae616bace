/*
 * Pauses a two-player round on hole 2 and launches the app again. Play must then resume on hole 2
 * with both typed scores, the owner's running score and Bob's name, so the paused round and its
 * unfinished hole were stored.
 */
package com.tellania.android;

import static com.tellania.android.RoundRun.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.tellania.android.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A paused round resumed after a new start of the app. */
@RunWith(TellaNiaTestRunner.class)
public class ResumeTest {

	@Test
	public void pausedRoundResumesAtItsLastScoredHoleAfterANewStart() throws Exception {
		HoleActivityNew hole = startRound(0, 0, 0, true);
		score(hole, 1, "5", "2");
		hole = next(hole);
		score(hole, 2, "3", null);
		score(hole, 1, "6", "2");
		click(hole, R.id.pause_round);
		// Pause closes the hole screen.
		assertTrue(hole.isFinishing());

		Activity main = AppRun.launch().get();
		click(main, R.id.Play);
		hole = follow(main);
		assertEquals(" 2 ", text(hole, R.id.hole_number));
		assertEquals("6", text(hole, "player1_hole_shots"));
		assertEquals("3", text(hole, "player2_hole_shots"));
		assertEquals("+3", text(hole, "player1_round_score"));
		assertEquals("Bob", text(hole, "player2_name"));
	}
}
