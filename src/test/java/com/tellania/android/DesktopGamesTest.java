/*
 * Stores a round as a sync download would, with five players, two scored holes and five side games
 * that only the desktop creates, then opens it from the Rounds list. The tests drive the hole
 * screen and the side-games screen and check the stored game records. They also check points and
 * winnings through IgolfScoring and GameInfo. The GameRun helpers are statically imported and
 * share the main activity among them.
 */
package com.tellania.android;

import static com.tellania.android.GameRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.content.DialogInterface;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GameRecord;
import com.tellania.data.IgolfScoring;
import com.tellania.data.RoundRecord;
import com.tellania.games.GameInfo;
import com.tellania.gui.IgolfGlobals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Games that only a round from the desktop holds, stored as a sync download stores it: five
 * players; Wolf, Nassau with presses, a team Nassau, Custom and Vegas.
 */
@RunWith(TellaNiaTestRunner.class)
public class DesktopGamesTest {

	/**
	 * The rule from GameRun wraps each test.
	 */
	@Rule
	public final ExternalResource spinners = realSpinners();

	/**
	 * Each game spans indexes 0 to 17, which is holes 1 to 18. Its players are set in order into
	 * slots 0, 1, 2 and so on. For example, dollars 2 with cents 0 lists as $2.00, and cents 50
	 * lists as $0.50. Ids, cents and players are cast to byte.
	 */
	static GameRecord game(int id, int mask, int dollars, int cents, int... players) {
		GameRecord g = new GameRecord();
		g.setId((byte) id);
		g.setMask(mask);
		g.setDollars(dollars);
		g.setCents((byte) cents);
		g.setStart((byte) 0);
		g.setEnd((byte) 17);
		for (int p = 0; p < players.length; p++) {
			g.setPlayer(p, (byte) players[p]);
		}
		return g;
	}

	/** Launches, stores the round with holes 1 and 2 scored and opens it from the Rounds list. */
	static HoleActivityNew openDesktopRound() throws Exception {
		// Assigned to the shared main activity that GameRun's helpers use.
		main = AppRun.launch().get();
		String[] names = { "Al", "Bo", "Cy", "Di", "Ed" };
		RoundRecord round = new RoundRecord();
		for (int p = 0; p < 5; p++) {
			round.playerScores[p].setPlayerId(AppRun.addPlayer(names[p], names[p] + " Player", 10).getPlayerId());
		}
		CourseRecord course = AppRun.addCourse("Pine Hills", "Springfield", "IL");
		round.setRoundId(900);
		round.setCourseId(course.getCourseId());
		round.setStartTime(System.currentTimeMillis());
		// Only holes 1 and 2 are scored, one row per player, so the round opens on hole 2 with
		// hole 3 still to play.
		int[][] strokes = { { 4, 4 }, { 5, 5 }, { 4, 4 }, { 5, 5 }, { 4, 4 } };
		for (int p = 0; p < 5; p++) {
			for (int h = 0; h < 2; h++) {
				round.playerScores[p].setHoleScores(h, (byte) strokes[p][h]);
			}
		}
		GameRecord wolf = game(GameInfo.WOLF4, 1 | 8, 1, 0, 1, 1, 1, 1);
		for (int h = 0; h < 18; h++) {
			// Each hole's word is 0x0F00 plus the hole index modulo 4. For example, hole 3 (index
			// 2) holds 0x0F02, which the partner choice below turns into 0x0302.
			wolf.data[h] = (short) (0x0F00 | h % 4);
		}
		GameRecord custom = game(GameInfo.USERDEF, 0, 0, 50, 1, 1, 1, 1, 1);
		custom.setCustomName("Junk");
		round.games = new GameRecord[] { wolf, game(GameInfo.NASSAU, 1 | 2, 2, 0, 1, 1),
				game(GameInfo.NASSAU_LOW_BALL, 1, 1, 0, 1, 1, 2, 2), custom,
				game(GameInfo.VEGAS, 1, 0, 10, 1, 2, 1, 2) };
		round.setGameCount((byte) round.games.length);
		// The database id for round 900 is looked up before saving, so the save is keyed to that
		// round id.
		round.setDbId(IgolfGlobals.getDatabase().rounds.getRoundDbIdById(900));
		IgolfGlobals.getDatabase().rounds.saveRecord(round);

		shadowOf(main).clickMenuItem(Menu.FIRST + 1); // Rounds
		RoundsActivity rounds = follow(main);
		// Row 0 is the only stored round, and tapping it opens its hole screen.
		clickRow(rounds.getListView(), 0);
		return follow(rounds);
	}

	@Test
	public void holeScreenPressesTheNassauAndTakesWolfPartnerAndCustomPoints() throws Exception {
		HoleActivityNew hole = openDesktopRound();
		// Next leads through a tip screen, and Continue on it reaches the next hole screen.
		hole.findViewById(R.id.hole_next).performClick();
		Activity tip = follow(hole);
		tip.findViewById(R.id.button_continue).performClick();
		hole = follow(tip);

		// Bo is two down in the Nassau after hole 2: Press, at the Nassau's wager.
		shadowOf(hole).clickMenuItem(Menu.FIRST + 14); // Press
		assertEquals("$2.00", ((EditText) dialog().findViewById(R.id.wager_value)).getText().toString());
		ok();
		// The press is inserted at index 2, which moves the team Nassau, Custom and Vegas up by
		// one. It runs from index 2 to 8, shown as holes 3-9.
		GameRecord press = roundGames()[2];
		assertEquals(GameInfo.NASSAU, press.getId());
		assertEquals(2, press.getStart());
		assertEquals(8, press.getEnd());
		Adapter names = ((Spinner) hole.findViewById(R.id.select_sidegame)).getAdapter();
		assertEquals("Press: 3-9 - A B", names.getItem(2));

		// Cy is the wolf on hole 3 and takes Di.
		hole.findViewById(R.id.player1_gamePoints).performClick();
		dialog().findViewById(R.id.choose_partners).performClick();
		idle();
		((Spinner) dialog().findViewById(R.id.wolf_partner_player_name_list)).setSelection(3);
		idle();
		ok();
		assertEquals(0x0302, roundGames()[0].data[2]);

		hole.findViewById(R.id.player1_gamePoints).performClick();
		dialog().findViewById(R.id.custom_points).performClick();
		idle();
		((Spinner) dialog().getWindow().getDecorView().findViewWithTag("Player1_points")).setSelection(3);
		((Spinner) dialog().getWindow().getDecorView().findViewWithTag("Player5_points")).setSelection(2);
		ok();
		// Custom, now at index 4 after the insert, stores 3 | 2 << 12, which is 0x2003, from the
		// two spinner picks.
		assertEquals(3 | 2 << 12, roundGames()[4].data[2]);

		// Each array is one player's strokes for holes 1 to 3. The third values, 3, 3, 4, 2 and 3,
		// score hole 3.
		score(new int[] { 4, 4, 3 }, new int[] { 5, 5, 3 }, new int[] { 4, 4, 4 }, new int[] { 5, 5, 2 }, new int[] { 4, 4, 3 });
		IgolfScoring scoring = new IgolfScoring();
		GameInfo wolf = GameInfo.getInstance(scoring, 0);
		assertEquals(3, wolf.holePoints(0, 2).n);
		assertEquals(5, wolf.holePoints(3, 2).n);
		// Game 4 is Custom after the press was inserted.
		assertEquals(500, GameInfo.getInstance(scoring, 4).winnings(0, 2));
	}

	@Test
	public void gameFormsOpenWithTheDesktopValuesAndTheirOptionsScore() throws Exception {
		HoleActivityNew hole = openDesktopRound();
		shadowOf(hole).clickMenuItem(Menu.FIRST + 11); // Games
		SideGamesActivity games = follow(hole);
		assertEquals("Wolf $1.00\nNassau - two players $2.00\nNassau, low ball - team $1.00\nCustom $0.50\n"
				+ "Vegas - team $0.10\n", rows(games));
		ListView list = games.getListView();

		// The individual Nassau takes no third player.
		clickRow(list, 1);
		// The presses spinner opens at position 1, the value stored from the desktop's game
		// record.
		assertEquals(1, ((Spinner) dialog().findViewById(R.id.sidegame_options_presses)).getSelectedItemPosition());
		CheckBox cy = (CheckBox) dialog().findViewById(R.id.player3Team1);
		cy.performClick();
		assertFalse(cy.isChecked());
		assertEquals("You must ONLY select two players for Nassau", ShadowToast.getTextOfLatestToast());
		press(DialogInterface.BUTTON_NEGATIVE);

		clickRow(list, 3);
		assertEquals("Junk", ((EditText) dialog().findViewById(R.id.custom_value)).getText().toString());
		press(DialogInterface.BUTTON_NEGATIVE);

		// A lone wolf must win: Al's tie alone on hole 1 now loses.
		clickRow(list, 0);
		((CheckBox) dialog().findViewById(R.id.partowin)).setChecked(true);
		ok();
		// The partowin box is stored in the Wolf's options[0].
		assertEquals(1, roundGames()[0].options[0]);

		// Birdie doubles: Di's birdie on hole 3 doubles the team's hole.
		clickRow(list, 4);
		((Spinner) dialog().findViewById(R.id.sidegame_options_presses)).setSelection(2);
		ok();
		score(new int[] { 4, 4, 3 }, new int[] { 5, 5, 3 }, new int[] { 4, 4, 4 }, new int[] { 5, 5, 2 }, new int[] { 4, 4, 3 });
		IgolfScoring scoring = new IgolfScoring();
		assertEquals(-4, GameInfo.getInstance(scoring, 0).holePoints(0, 1).n);
		// The expected value works out to 11 + 11 - 22, which is 0.
		assertEquals(11 + 11 - 2 * 11, GameInfo.getInstance(scoring, 4).holePoints(0, 2).n);
	}
}
