/*
 * Sets up two-player rounds through GameRun, adds side games with their wagers, and checks what
 * the round records and shows. It covers hole events entered on the hole screen, the per-hole and
 * summary standings on the game scores screen, and the won or lost results after the round ends at
 * nine holes. Strokes go in through GameRun.score rather than the hole screen, and resume reopens
 * the round.
 */
package com.tellania.android;

import static com.tellania.android.GameRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;

/** Side games during the round: hole events, game scores and the results at the end. */
@RunWith(TellaNiaTestRunner.class)
public class HoleGamesTest {

	/**
	 * The side-game form sets its handicap spinner with setSelection, so these tests need
	 * Android's order of selection events.
	 */
	@Rule
	public final ExternalResource spinners = realSpinners();

	@Test
	public void gamePointsRecordTheHoleEventsOfEachPlayer() throws Exception {
		SideGamesActivity games = startRound();
		addGame(games, "Greenies", "2.00", 0, false);
		games.findViewById(R.id.sidegames_next).performClick();
		Activity tip = follow(games);
		tip.findViewById(R.id.button_continue).performClick();
		HoleActivityNew hole = follow(tip);

		// Al's longest drive is stored as hole event 2 and Bo's closest to pin as 4, both on hole
		// 1 (index 0); Bo's game-points button then reads x.
		hole.findViewById(R.id.player1_gamePoints).performClick();
		((CheckBox) dialog().findViewById(R.id.longest_drive)).setChecked(true);
		ok();
		hole.findViewById(R.id.player2_gamePoints).performClick();
		((CheckBox) dialog().findViewById(R.id.closest_to_pin)).setChecked(true);
		ok();
		RoundRecord round = IgolfGlobals.getCurrentRound();
		assertEquals(2, round.playerScores[0].getHoleEvents(0));
		assertEquals(4, round.playerScores[1].getHoleEvents(0));
		assertEquals("x", ((Button) hole.findViewById(R.id.player2_gamePoints)).getText().toString());
	}

	@Test
	public void gameScoresShowTheStandingsAndSwitchGames() throws Exception {
		SideGamesActivity games = startRound();
		addGame(games, "Skins", "1.00", 0, true);
		addGame(games, "Birdies", "1.00", 0, false);
		// Holes 1 and 2 tie, so with carryovers both skins ride to hole 3, where Al's 2 beats Bo's
		// 3 and takes all three: +3, or $3.00 at $1.00 a skin.
		score(new int[] { 4, 4, 2 }, new int[] { 4, 4, 3 });
		HoleActivityNew hole = resume();
		hole.findViewById(R.id.player1_gameScores).performClick();
		Activity scores = follow(hole);
		assertEquals("=", text(scores, "player1Hole2"));
		assertEquals("3", text(scores, "player1Hole3"));
		assertEquals("3", text(scores, "player2Hole3"));
		assertEquals("+3", text(scores, "player1SummaryPoints"));
		assertEquals("$3.00", text(scores, "player1SummaryAmount"));
		assertEquals("($3.00)", text(scores, "player2SummaryAmount"));

		shadowOf(scores).clickMenuItem(Menu.FIRST); // Select game
		// Item 1 of the game list is Birdies, the second game added; Al's one birdie on hole 3
		// makes Bo's standing ($1.00).
		shadowOf(dialog()).clickOnItem(1);
		dialog().findViewById(R.id.select).performClick();
		idle();
		assertEquals("Birdies - $1.00", ((TextView) scores.findViewById(R.id.game_text)).getText().toString());
		assertEquals("1", text(scores, "player1Hole3"));
		assertEquals("($1.00)", text(scores, "player2SummaryAmount"));
	}

	@Test
	public void resultsAtTheEndShowWonOrLostAndTheAmountOverAllGames() throws Exception {
		SideGamesActivity games = startRound();
		addGame(games, "Skins", "1.00", 0, true);
		addGame(games, "Birdies", "1.00", 0, false);
		addGame(games, "Greenies", "2.00", 0, false);
		// Four tied holes, then Al's birdie wins hole 5 and its four carried skins; Bo's greenie on 7.
		score(new int[] { 4, 4, 3, 5, 3, 4, 3, 5, 4 }, new int[] { 4, 4, 3, 5, 4, 4, 3, 5, 4 });
		// Index 6 is hole 7, and event 4 is the closest-to-pin value seen in the first test, which
		// counts as Bo's greenie.
		IgolfGlobals.getCurrentRound().playerScores[1].setHoleEvents(6, (short) 4);
		HoleActivityNew hole = resume();
		shadowOf(hole).clickMenuItem(Menu.FIRST + 15); // Done at 9
		Activity totals = follow(hole);
		totals.findViewById(R.id.score_next).performClick();
		Activity screen = follow(totals);
		// However many tip screens follow the totals, Continue is pressed on each until the next
		// screen is not an AdActivity.
		while (screen instanceof AdActivity) {
			screen.findViewById(R.id.button_continue).performClick();
			screen = follow(screen);
		}
		System.out.println(AppRun.screenText(screen.getWindow().getDecorView()));
		assertEquals(GameResultsActivity.class, screen.getClass());
		// This is $4.00 each way: Al's five skins on hole 5 and his one birdie make $6.00, less
		// Bo's $2.00 greenie.
		assertEquals("Won", text(screen, "result1"));
		assertEquals("$4.00", text(screen, "amount1"));
		assertEquals("Lost", text(screen, "result2"));
		assertEquals("$4.00", text(screen, "amount2"));
	}
}
