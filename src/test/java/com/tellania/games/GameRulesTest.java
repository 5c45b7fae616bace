/*
 * Checks the side-game scoring rules on a RoundRecord and CourseRecord in memory, with no screens.
 * Before each test IgolfScoring is built over a fresh round and course. The tests write strokes
 * with strokes, append GameRecords with add, and read results through
 * GameInfo.getInstance(scoring, index), where index is the order in which the games were added.
 * Totals are game units per player, points are fractions, and winnings are cents at the game's
 * wager. Hole arguments are 0-based indexes, so thruHole 2 covers holes 1 to 3.
 */
package com.tellania.games;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellania.android.AppRun;
import com.tellania.android.TellaNiaTestRunner;
import com.tellania.data.CourseRecord;
import com.tellania.data.GameRecord;
import com.tellania.data.IgolfScoring;
import com.tellania.data.RoundRecord;
import com.tellania.storage.FileRecordStoreManager;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the side games, scored by the app's IgolfScoring over a round and a course in
 * memory: the course of AppRun (pars 4 4 3 5 4 4 3 5 4, 4 4 3 5 4 4 3 5 4; hole i rated i + 1).
 */
@RunWith(TellaNiaTestRunner.class)
public class GameRulesTest {

	private RoundRecord round;
	private IgolfScoring scoring;

	@Before
	public void newRound() {
		// The file record store is registered on the app's files directory before
		// AppRun.newProcess; the round's games start as an empty array so that add can copy it.
		FileRecordStoreManager.register(RuntimeEnvironment.getApplication().getFilesDir());
		AppRun.newProcess();
		round = new RoundRecord();
		round.games = new GameRecord[0];
		CourseRecord course = new CourseRecord();
		for (int hole = 0; hole < 18; hole++) {
			course.setTeePar(0, hole, AppRun.PARS[hole]);
			// Hole index h is rated h + 1, so handicap strokes fall first on hole 1 and last on
			// hole 18.
			course.setTeeHandicap(0, hole, hole + 1);
		}
		scoring = new IgolfScoring(round, course);
	}

	/** Strokes of each player from hole 1 on; a row per player. */
	private void strokes(int[]... rows) {
		for (int p = 0; p < rows.length; p++) {
			for (int h = 0; h < rows[p].length; h++) {
				// Only the holes given are written, so a later call overwrites just those, as the
				// press test does when it adds a second hole.
				round.playerScores[p].setHoleScores(h, (byte) rows[p][h]);
			}
		}
	}

	/** Adds a $1 game over all 18 holes; players holds each slot's team bits. */
	private GameRecord add(int id, int mask, int... players) {
		GameRecord game = new GameRecord();
		game.setId((byte) id);
		game.setMask(mask);
		game.setDollars(1);
		// End index 17 makes every hole a game hole. The count is raised along with the array, so
		// index i reaches the i-th game added.
		game.setEnd((byte) 17);
		for (int p = 0; p < players.length; p++) {
			game.setPlayer(p, (byte) players[p]);
		}
		GameRecord[] games = new GameRecord[round.gameCount + 1];
		System.arraycopy(round.games, 0, games, 0, round.gameCount);
		games[round.gameCount] = game;
		round.games = games;
		round.setGameCount((byte) games.length);
		return game;
	}

	/** Each player's total of game index through the hole index. */
	private int[] totals(int index, int thruHole, int players) {
		int[] totals = new int[players];
		for (int p = 0; p < players; p++) {
			totals[p] = GameInfo.getInstance(scoring, index).holeTotalScore(p, thruHole);
		}
		return totals;
	}

	/** Each player's points (numerator over denominator) of game index through the hole index. */
	private String points(int index, int thruHole, int players) {
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < players; p++) {
			GamePoints gp = GameInfo.getInstance(scoring, index).points(p, thruHole);
			sb.append(p == 0 ? "" : " ").append(gp.n).append('/').append(gp.d);
		}
		return sb.toString();
	}

	@Test
	public void skinsCarryTiesToTheNextOutrightLowAndPayItFromEachOtherPlayer() {
		// Holes 1 and 2 tied, Al wins hole 3 with two carried, Bo hole 4 alone.
		strokes(new int[] { 4, 4, 3, 5 }, new int[] { 4, 4, 4, 4 }, new int[] { 4, 5, 4, 5 });
		// With mask 8 ties carry: Al's three skins on hole 3 are paid by both others, 2 × 3 = 6,
		// or 600 cents at $1. With mask 0 the ties lapse and hole 3 is worth one skin.
		add(GameInfo.SKINS, 8, 1, 1, 1);
		add(GameInfo.SKINS, 0, 1, 1, 1);
		assertArrayEquals(new int[] { 6, -3, -3 }, totals(0, 2, 3));
		assertEquals(600, GameInfo.getInstance(scoring, 0).winnings(0, 2));
		assertArrayEquals(new int[] { 6 - 1, -3 + 2, -3 - 1 }, totals(0, 3, 3));
		assertArrayEquals(new int[] { 2 - 1, -1 + 2, -1 - 1 }, totals(1, 3, 3));
	}

	@Test
	public void skinsParToWinLeavesALowScoreOverParUnpaid() {
		strokes(new int[] { 5, 5 }, new int[] { 6, 4 });
		add(GameInfo.SKINS, 8 | 256, 1, 1);
		add(GameInfo.SKINS, 8, 1, 1);
		// With 256 (par to win) plus carry, Al's 5 over par stays unpaid and Bo's par takes two
		// skins. With carry alone each takes one hole and they cancel.
		assertArrayEquals(new int[] { -2, 2 }, totals(0, 1, 2));
		assertArrayEquals(new int[] { 0, 0 }, totals(1, 1, 2));
	}

	@Test
	public void skinsTiedOnTheLastHoleOfANineHoleRoundGoToTheTieBreakWinner() {
		strokes(new int[] { 4, 4, 3, 5, 4, 4, 3, 5, 4 }, new int[] { 4, 4, 3, 5, 4, 4, 3, 5, 4 });
		// Bo's slot has 0x10 beside team bit 1. Every hole ties, so all nine skins reach the last
		// hole and go to him; without the bit they go to nobody.
		GameRecord skins = add(GameInfo.SKINS, 8, 1, 1 | 0x10);
		assertTrue(scoring.isLastHole(8));
		assertTrue(GameInfo.getInstance(scoring, 0).gameTied(8));
		assertArrayEquals(new int[] { -9, 9 }, totals(0, 8, 2));
		skins.players[1] = 1;
		assertArrayEquals(new int[] { 0, 0 }, totals(0, 8, 2));
	}

	@Test
	public void validatedSkinsNeedTheLowScoreOnTheNextHoleToo() {
		// Al's low on hole 1 is not repeated on hole 2, while Bo's low on hole 2 is repeated on
		// hole 3, so Bo is two skins up through hole 3.
		strokes(new int[] { 3, 5, 4 }, new int[] { 4, 4, 3 });
		add(GameInfo.SKINS_VALIDATE, 8, 1, 1);
		assertArrayEquals(new int[] { -2, 2 }, totals(0, 2, 2));
	}

	@Test
	public void handicapStrokesFallOnTheHardestHolesAndMakeNetScores() {
		// 22 is 18 plus 4: holes rated 1 to 4 get two strokes, the rest one; index 3 is rated 4
		// and index 4 is rated 5.
		assertEquals(2, scoring.hdcpAdjustment(0, 3, 22));
		assertEquals(1, scoring.hdcpAdjustment(0, 4, 22));
		// A handicap of -2 gives strokes back on the holes rated 17 and 18 only.
		assertEquals(-1, scoring.hdcpAdjustment(0, 16, -2));
		assertEquals(0, scoring.hdcpAdjustment(0, 15, -2));
		// Bo gets a stroke a hole: his 5 ties Al's 4 on hole 1, his 4 beats it on hole 2.
		strokes(new int[] { 4, 4 }, new int[] { 5, 4 });
		GameRecord skins = add(GameInfo.SKINS, 1 | 8, 1, 1);
		// The game's handicap for slot 1 gives Bo a stroke on every hole, so his two holes take
		// the carried skin as well.
		skins.setHandicap(1, (byte) 18);
		assertArrayEquals(new int[] { -2, 2 }, totals(0, 1, 2));
	}

	@Test
	public void birdiesCountNetBirdiesAndPayTheDifferenceToEachOtherPlayer() {
		// Al birdies holes 1 and 2, Bo hole 3, Cy's par on hole 1 is a net birdie.
		strokes(new int[] { 3, 3, 3 }, new int[] { 4, 4, 2 }, new int[] { 4, 5, 4 });
		GameRecord birdies = add(GameInfo.BIRDIES, 1, 1, 1, 1);
		birdies.setHandicap(2, (byte) 1);
		// Birdie counts are 2, 1 and 1, and each pair pays the difference: Al takes 1 from each,
		// and Cy's -1 is -100 cents at $1.
		assertEquals("2/1 -1/1 -1/1", points(0, 2, 3));
		assertEquals(-100, GameInfo.getInstance(scoring, 0).winnings(2, 2));
	}

	@Test
	public void greeniesScoreOnParThreesAndCarryWhenNoneOrMissedPar() {
		strokes(new int[] { 4, 4, 4, 5, 4, 4, 3 }, new int[] { 4, 4, 3, 5, 4, 4, 3 });
		// Event 4 is set on holes 1, 3 and 7, but only holes 3 and 7 are par 3s.
		round.playerScores[0].setHoleEvents(0, (short) 4);
		round.playerScores[0].setHoleEvents(2, (short) 4);
		round.playerScores[0].setHoleEvents(6, (short) 4);
		add(GameInfo.GREENIES, 8, 1, 1);
		add(GameInfo.GREENIES, 8 | 256, 1, 1);
		add(GameInfo.GREENIES, 0, 1, 1);
		// Par to win: Al's greenie on 3 without par gives Bo a point and carries; his par on 7
		// takes two.
		assertArrayEquals(new int[] { 2, 1 }, totals(1, 6, 2));
		// Carry without par to win: the greenies on holes 3 and 7 score one each.
		assertArrayEquals(new int[] { 2, 0 }, totals(0, 6, 2));
		round.playerScores[0].setHoleEvents(2, (short) 0);
		// With hole 3's greenie cleared, its point carries to hole 7 and the total stays 2;
		// without carry, only hole 7 scores.
		assertArrayEquals(new int[] { 2, 0 }, totals(0, 6, 2));
		assertArrayEquals(new int[] { 1, 0 }, totals(2, 6, 2));
	}

	@Test
	public void teamGreeniesCreditTheWholeTeamAndSplitTheDifference() {
		strokes(new int[] { 4, 4, 4 }, new int[] { 4, 4, 4 }, new int[] { 4, 4, 3 }, new int[] { 4, 4, 4 });
		round.playerScores[2].setHoleEvents(2, (short) 4);
		add(GameInfo.TEAM_GREENIES, 0, 1, 1, 2, 2);
		// Cy's greenie credits both Cy and Di; the one-point team difference is split over 2.
		assertArrayEquals(new int[] { 0, 0, 1, 1 }, totals(0, 2, 4));
		assertEquals("-2/2 -2/2 2/2 2/2", points(0, 2, 4));
	}

	@Test
	public void nassauScoresFrontBackAndTotalWithTheirOwnWagers() {
		int[] al = { 3, 3, 4, 5, 4, 4, 3, 5, 4, 5, 4, 3, 5, 4, 4, 3, 5, 4 };
		// Front nine: Al wins 35 to 37; back nine: Bo wins 36 to 37; total: Al wins 72 to 73.
		int[] bo = { 4, 4, 4, 5, 4, 4, 3, 5, 4, 4, 4, 3, 5, 4, 4, 3, 5, 4 };
		strokes(al, bo);
		add(GameInfo.NASSAU, 0, 1, 1);
		GameRecord separate = add(GameInfo.NASSAU, 0, 1, 1);
		separate.options[0] = 1;
		separate.data[0] = 5;
		separate.data[2] = 2;
		// With one wager for all three bets Al is up 1, or 100 cents.
		assertEquals("1/1 -1/1", points(0, 17, 2));
		assertEquals(100, GameInfo.getInstance(scoring, 0).winnings(0, 17));
		// options[0] = 1 prices the bets apart: +500 front from data[0], -200 back from data[2],
		// and +100 total at the game's $1.
		assertEquals(100 + 500 - 200, GameInfo.getInstance(scoring, 1).winnings(0, 17));
		assertEquals(-400, GameInfo.getInstance(scoring, 1).winnings(1, 17));
	}

	@Test
	public void aPressScoresOnlyItsOwnHoles() {
		strokes(new int[] { 3, 4, 4, 5, 4, 3, 3, 5, 4, 3 }, new int[] { 4, 4, 4, 5, 4, 4, 3, 5, 4, 4 });
		GameRecord nassau = add(GameInfo.NASSAU, 2, 1, 1);
		// pressClone's first two arguments are the press's first and last hole index; a wrapping
		// range such as 16 to 2 runs past hole 18 back to hole 1.
		round.games = new GameRecord[] { nassau, nassau.pressClone(4, 8, 3, 0) };
		round.setGameCount((byte) 2);
		// Al's wins on holes 1 and 10 fall outside the press; inside it he wins only hole 6, worth
		// 300 cents to him and -300 to Bo.
		assertEquals(300, GameInfo.getInstance(scoring, 1).winnings(0, 17));
		assertEquals(-300, GameInfo.getInstance(scoring, 1).winnings(1, 17));
		GameRecord fromFirst = nassau.pressClone(0, 8, 3, 0);
		for (int hole = 0; hole < 18; hole++) {
			assertEquals("hole " + hole, hole <= 8, fromFirst.isGameHole(hole));
		}
		GameRecord wrapping = nassau.pressClone(16, 2, 3, 0);
		assertTrue(wrapping.isGameHole(17) && wrapping.isGameHole(0) && wrapping.isGameHole(2));
		assertTrue(round.games[1].isGameHole(8));
		assertFalse(wrapping.isGameHole(5) || wrapping.isGameHole(15));
	}

	@Test
	public void pressesAreOfferedTwoDownOrOneDownByOptionAndMadeAtOnceWhenAutomatic() {
		// Presses are looked for before a hole is scored: Bo has lost hole 1, then holes 1 and 2.
		strokes(new int[] { 4 }, new int[] { 5 });
		add(GameInfo.NASSAU, 2, 1, 1);
		add(GameInfo.NASSAU, 0, 1, 1);
		// Mask 2 offers a press at two down, 2 | 64 at one down already, and mask 0 offers none.
		add(GameInfo.NASSAU, 2 | 64, 1, 1);
		Vector pressable = new Vector();
		// The hole index is the hole about to be played; the vector receives the indexes of the
		// games that can be pressed.
		scoring.checkForPresses(1, pressable);
		assertEquals("[2]", pressable.toString());
		pressable.clear();
		strokes(new int[] { 4, 4 }, new int[] { 5, 5 });
		scoring.checkForPresses(2, pressable);
		assertEquals("[0, 2]", pressable.toString());
		pressable.clear();
		scoring.checkForPresses(0, pressable);
		assertTrue(pressable.isEmpty());

		// Bit 128 presses at once: one game is added right after game 1, from index 2 to the end
		// of the nine at its $4, and game 1 gains bit 4.
		round.games[1].setMaskBits(2 | 128);
		round.games[1].setDollars(4);
		scoring.checkForPresses(2, new Vector());
		assertEquals(4, round.gameCount);
		GameRecord press = round.games[2];
		assertEquals(2, press.getStart());
		assertEquals(8, press.getEnd());
		assertEquals(4, press.getDollars());
		assertEquals(null, press.getName());
		assertTrue(round.games[1].testMaskBits(4));
	}

	@Test
	public void aRoundFromHoleTenPressesToTheEndOfItsNineAtThatNinesWager() {
		// A round started at hole 10 has holes 10 to 18 as its front nine.
		round.setStartedFrom((byte) 9);
		GameRecord nassau = add(GameInfo.NASSAU, 2, 1, 1);
		nassau.options[0] = 1;
		nassau.data[0] = 5;
		nassau.data[2] = 2;
		assertTrue(scoring.isFrontNine(17));
		assertFalse(scoring.isFrontNine(0));
		// A press from index 12 runs to 17 at the front nine's data[0] of 5, and the new game is
		// at index 1.
		assertEquals(1, scoring.pressGame(0, 12, 0, 0, true));
		assertEquals(17, round.games[1].getEnd());
		assertEquals(5, round.games[1].getDollars());
		// Bit 4 is cleared before pressing again; the new press also goes to index 1, running to 8
		// at data[2]'s 2.
		round.games[0].clearMaskBits(4);
		scoring.pressGame(0, 3, 0, 0, true);
		assertEquals(8, round.games[1].getEnd());
		assertEquals(2, round.games[1].getDollars());
	}

	@Test
	public void teamNassausAndSkinsCompareLowBallHighBallOrTotal() {
		// Hole 1: team A (Al, Bo) 3 and 6, team B (Cy, Di) 4 and 4. Hole 2: all 4.
		strokes(new int[] { 3, 4, 3 }, new int[] { 6, 4, 4 }, new int[] { 4, 4, 4 }, new int[] { 4, 4, 4 });
		int[] teams = { 1, 1, 2, 2 };
		add(GameInfo.NASSAU_LOW_BALL, 0, teams);
		add(GameInfo.NASSAU_HIGH_BALL, 0, teams);
		add(GameInfo.NASSAU_LOW_TOTAL, 0, teams);
		add(GameInfo.NASSAU_LOW_BALL_HIGH_BALL, 0, teams);
		add(GameInfo.NASSAU_LOW_BALL_LOW_TOTAL, 0, teams);
		add(GameInfo.SKINS_LOW_BALL, 8, teams);
		// On hole 1 low ball 3 against 4 goes to team A, while high ball 6 against 4 and total 9
		// against 8 go to team B, so both combined games show 0.
		assertArrayEquals(new int[] { 1, 1, -1, -1 }, totals(0, 0, 4));
		assertArrayEquals(new int[] { -1, -1, 1, 1 }, totals(1, 0, 4));
		assertArrayEquals(new int[] { -1, -1, 1, 1 }, totals(2, 0, 4));
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, totals(3, 0, 4));
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, totals(4, 0, 4));
		// Low ball skins: hole 1 to team A, hole 2 tied and carried, hole 3 to team A for two.
		assertArrayEquals(new int[] { 3, 3, -3, -3 }, totals(5, 2, 4));
	}

	@Test
	public void wolfPaysTheLoneWolfAndPartnersAndCarriesTies() {
		// Hole 1: Al alone ties. Hole 2: Bo alone wins with the carry. Hole 3: Cy takes Di and wins.
		strokes(new int[] { 4, 4, 3 }, new int[] { 4, 3, 3 }, new int[] { 4, 4, 2 }, new int[] { 4, 4, 3 });
		// Each data short has the wolf's slot in its low byte and the partner's slot in its high
		// byte, with 0x0F for a lone wolf.
		GameRecord wolf = add(GameInfo.WOLF4, 8, 1, 1, 1, 1);
		GameRecord mustWin = add(GameInfo.WOLF4, 8, 1, 1, 1, 1);
		mustWin.options[0] = 1;
		short[] data = { 0x0F00, 0x0F01, 0x0302 };
		System.arraycopy(data, 0, wolf.data, 0, 3);
		System.arraycopy(data, 0, mustWin.data, 0, 3);
		// Hole 1's lone tie carries, so each of the three others pays Bo 4 on hole 2; on hole 3 Cy
		// and Di each take 1 from one opponent.
		assertArrayEquals(new int[] { -4 - 1, 12 - 1, -4 + 1, -4 + 1 }, totals(0, 2, 4));
		// options[0] = 1 counts a lone wolf's tie as a loss, so Al pays 2 to each on hole 1 and
		// nothing carries.
		assertArrayEquals(new int[] { -6 - 2 - 1, 2 + 6 - 1, 2 - 2 + 1, 2 - 2 + 1 }, totals(1, 2, 4));
	}

	@Test
	public void wolvesTakeTurnsAndTheLastTwoHolesGoToTheLowPlayer() {
		GameRecord wolf = add(GameInfo.WOLF4, 8, 1, 1, 1, 1);
		// Wolves rotate from slot 2, Cy on hole 1 and Bo on index 15; holes 17 and 18 stay 0 until
		// they are filled.
		GameInfo.assignWolfs(scoring, wolf, 2);
		assertEquals(0x0F02, wolf.data[0]);
		assertEquals(0x0F01, wolf.data[15]);
		assertEquals(0, wolf.data[16]);
		// Cy, Di and Al win their holes 1 to 3 alone; the other holes are tied: Bo is last.
		int[][] rows = new int[4][16];
		for (int p = 0; p < 4; p++) {
			System.arraycopy(AppRun.PARS, 0, rows[p], 0, 16);
		}
		rows[2][0] = 3;
		rows[3][1] = 3;
		rows[0][2] = 2;
		strokes(rows);
		GameInfo.getInstance(scoring, 0).event(GameInfo.GAME_EVENT_STARTHOLE, 16, null);
		assertEquals(0x0F01, wolf.data[16]);
		assertEquals(0x0F01, wolf.data[17]);
	}

	@Test
	public void threesomeWolfPlaysAPhantomBogey() {
		// Hole 1: Al takes the bogey; hole 2: Bo and Cy pair up against Al, whose phantom bogey
		// beats their sixes.
		strokes(new int[] { 4, 6 }, new int[] { 5, 6 }, new int[] { 5, 6 });
		GameRecord wolf = add(GameInfo.WOLF3, 0, 1, 1, 1);
		// Partner 0x0E is the phantom bogey, par 4 plus one, 5.
		wolf.data[0] = 0x0E00;
		wolf.data[1] = 0x0201;
		// Al's side takes 1 from each of Bo and Cy on both holes: 4 beats 5, then 5 beats the
		// sixes.
		assertArrayEquals(new int[] { 2 + 2, -1 - 1, -1 - 1 }, totals(0, 1, 3));
	}

	@Test
	public void vegasPairsTheTeamsScoresAndBirdiesReverseOrDouble() {
		// Hole 1: A 4 5 (45) against B 4 10 (104). Hole 2: A 5 6 (56) against B 3 5 (35).
		strokes(new int[] { 4, 5 }, new int[] { 5, 6 }, new int[] { 4, 3 }, new int[] { 10, 5 });
		int[] teams = { 1, 1, 2, 2 };
		add(GameInfo.VEGAS, 0, teams);
		add(GameInfo.VEGAS, 0, teams).options[0] = 1;
		add(GameInfo.VEGAS, 0, teams).options[0] = 2;
		// Hole 1: 104 - 45 = 59 to A; hole 2: 56 - 35 = 21 to B.
		assertArrayEquals(new int[] { 59 - 21, 59 - 21, 21 - 59, 21 - 59 }, totals(0, 1, 4));
		assertEquals(59 - 30, totals(1, 1, 4)[0]);
		// Option 1 reverses A's number after B's birdie, 65 - 35 = 30; option 2 doubles it to 42.
		assertEquals(59 - 42, totals(2, 1, 4)[0]);
	}

	@Test
	public void customPointsAreThreeBitsAPlayerAndPayByTheChosenRule() {
		strokes(new int[] { 4 }, new int[] { 4 }, new int[] { 4 });
		// Three bits a player: Al 2, Bo 5, Cy 0.
		add(GameInfo.USERDEF, 0, 1, 1, 1).data[0] = 2 | 5 << 3;
		add(GameInfo.USERDEF, 256, 1, 1, 1).data[0] = 2 | 5 << 3;
		add(GameInfo.USERDEF, 512, 1, 1, 1).data[0] = 2 | 5 << 3;
		assertArrayEquals(new int[] { 2, 5, 0 }, totals(0, 0, 3));
		// Mask 0 pays each pairwise difference (Bo 3 + 5 = 8), 256 gives the high player 1 from
		// each, and 512 has each pay the high player their difference.
		assertEquals("-1/1 8/1 -7/1", points(0, 0, 3));
		assertEquals("-1/1 2/1 -1/1", points(1, 0, 3));
		assertEquals("-3/1 8/1 -5/1", points(2, 0, 3));
	}

	@Test
	public void strokePlayPaysTheLowTotalOrItsMargins() {
		strokes(new int[] { 4, 4 }, new int[] { 5, 5 }, new int[] { 4, 4 }, new int[] { 6, 5 });
		add(GameInfo.STROKE, 0, 1, 1, 1, 1);
		add(GameInfo.STROKE_DIFF, 0, 1, 1, 1, 1);
		// Totals are 8, 10, 8 and 11. STROKE has each loser pay 1, shared by the tied pair as 2/2;
		// STROKE_DIFF pays the margins, 2 + 3, shared as 5/2.
		assertEquals("2/2 -1/1 2/2 -1/1", points(0, 1, 4));
		assertEquals("5/2 -2/1 5/2 -3/1", points(1, 1, 4));
	}

	@Test
	public void winningsAddUpOverTheGamesAPlayerIsInAndShowAsAmounts() {
		strokes(new int[] { 3 }, new int[] { 4 }, new int[] { 4 });
		add(GameInfo.SKINS, 0, 1, 1, 1);
		add(GameInfo.BIRDIES, 0, 1, 1).setCents((byte) 50);
		StringBuffer sb = new StringBuffer();
		// Al's skin takes 100 from each of two, 200, and the birdie against Bo at $1.50 adds 150;
		// Cy, in skins only, loses 100.
		assertEquals(200 + 150, GameInfo.calcWinnings(scoring, 0, 0, sb));
		assertEquals("$3.50", sb.toString());
		assertEquals(-100, GameInfo.calcWinnings(scoring, 2, 0, null));
		assertEquals("-0.5", new GamePoints(-1, 2).format(false, "="));
		assertEquals("+1.5", new GamePoints(3, 2).format(true, "="));
		assertEquals("=", new GamePoints(0, 3).format(true, "="));
	}
}
