/*
 * Walks the start of a round through the app's screens: course list, start dialog, add-players
 * screen, side games, tip and first hole. The tests check the rules the start keeps: the round's
 * handicap, a course's saved tee, a start on hole 10 and putts tracking. They also cover players
 * created or deleted on the way, tee slots that skip an unnamed one and the limit on stored
 * rounds.
 */
package com.tellania.android;

import static com.tellania.android.RoundRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.PlayerRecord;
import com.tellania.data.PlayerScores;
import com.tellania.gui.IgolfGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Starting a round, and the rules of the start: saved tee, hole 10, putts, players, limit. */
@RunWith(TellaNiaTestRunner.class)
public class RoundStartTest {

	@Test
	public void playSetsUpRoundAndOpensFirstHole() throws Exception {
		Activity main = AppRun.launch().get();
		PlayerRecord me = AppRun.addPlayer("Me", "Me Owner", 108);
		// The index is given in tenths, 108. Then 10.8 × 130 / 113 is about 12.42, and adding the
		// 0.1 of rating over par gives 12.52, which rounds to the 13 checked below.
		me.setHandicapType(3); // EGA index 10.8: slope 130 and rating 72.1 on par 72 make 13
		// Saved again so the type change reaches the database the start screens read.
		IgolfGlobals.getDatabase().players.saveRecord(me);
		AppRun.addPlayer("Bob", "Bob Smith", 18);
		AppRun.addCourse("Pine Hills", "Springfield", "IL");

		click(main, R.id.Play);
		StartRoundActivity start = follow(main);
		// Each course row shows the name, then city and state.
		assertTrue(AppRun.screenText(start.getListView()).contains("Pine Hills\nSpringfield, IL"));
		clickRow(start.getListView(), 0);
		AlertDialog dlg = dialog();
		assertEquals("Pine Hills", ((TextView) dlg.findViewById(R.id.course_name)).getText().toString());
		assertEquals("White", ((Spinner) dlg.findViewById(R.id.tees)).getSelectedItem());
		// There are two start-on choices; position 1 is hole 10, as the next test shows.
		assertEquals(2, ((Spinner) dlg.findViewById(R.id.start_on)).getCount());
		assertEquals("Stableford", ((Spinner) dlg.findViewById(R.id.scoring)).getItemAtPosition(1));
		press(dlg, DialogInterface.BUTTON_POSITIVE);

		AddPlayersActivityNew add = follow(start);
		assertEquals("Me", text(add, "player1_name"));
		assertEquals("13", text(add, "player1_hdcp"));
		// The second row stays hidden until a player joins.
		assertEquals(View.GONE, tagged(add, "player2Row").getVisibility());
		click(add, R.id.add_player);
		AlertDialog select = dialog();
		// The select dialog lists only Bob, as the owner is already in the round.
		assertEquals("Bob Smith\nBob\n", AppRun.screenText(select.getListView()));
		select.findViewById(R.id.player_select).performClick();
		idle();
		assertEquals("Bob", text(add, "player2_name"));
		assertEquals("18", text(add, "player2_hdcp"));

		click(add, R.id.add_players_next);
		SideGamesActivity games = follow(add);
		click(games, R.id.sidegames_next);
		AdActivity tip = follow(games);
		assertEquals(start.getString(R.string.free_tip1), text(tip, R.id.free_tip_text));
		click(tip, R.id.button_continue);
		HoleActivityNew hole = follow(tip);
		// Hole 1 shows padded as " 1 ", while hole 10 in the next test shows as "10".
		assertEquals(" 1 ", text(hole, R.id.hole_number));
		assertEquals("Me", text(hole, "player1_name"));
		assertEquals("Bob", text(hole, "player2_name"));
		// the new-round step stored the round at once: it is the one to resume
		int roundId = IgolfGlobals.getCurrentRound().getDbId();
		assertNotEquals(0, roundId);
		assertEquals(roundId, IgolfGlobals.getDatabase().properties.getResumeRoundId());
	}

	@Test
	public void startDialogOffersTheCoursesSavedTeeAndStartsOnHoleTen() throws Exception {
		Activity main = launchWithData();
		// Slot 1 gets the name Blue, so the tee spinner offers it at position 1.
		addTee(1, "Blue");

		click(main, R.id.Play);
		StartRoundActivity start = follow(main);
		clickRow(start.getListView(), 0);
		AlertDialog dlg = dialog();
		((Spinner) dlg.findViewById(R.id.tees)).setSelection(1);
		((Spinner) dlg.findViewById(R.id.start_on)).setSelection(1);
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		AddPlayersActivityNew add = follow(start);
		click(add, R.id.add_players_next);
		AdActivity tip = follow(add);
		click(tip, R.id.button_continue);
		HoleActivityNew hole = follow(tip);
		assertEquals("10", text(hole, R.id.hole_number));
		assertEquals("Tees: Blue", text(hole, R.id.hole_title_hdr));

		// A second start from the main menu's New round preselects Blue, the tee picked last for
		// this course.
		menu(main, "New round");
		start = follow(main);
		clickRow(start.getListView(), 0);
		assertEquals("Blue", ((Spinner) dialog().findViewById(R.id.tees)).getSelectedItem());
	}

	@Test
	public void trackPuttsForAllPlayersOpensEveryPuttsBox() throws Exception {
		// Putts are tracked for all players, so even Bob's putts box is enabled.
		HoleActivityNew hole = startRound(0, 0, StartRoundDialog.TRACK_PUTTS_ALL, true);
		assertTrue(((EditText) tagged(hole, "player2_hole_putts")).isEnabled());
		score(hole, 2, "5", "3");
		// Bob is row 2 on screen but index 1 in playerScores; hole 1 is index 0.
		assertEquals(3, IgolfGlobals.getCurrentRound().playerScores[1].getHolePutts(0));
	}

	@Test
	public void createdPlayerJoinsTheRoundAndADeletedOneLeavesTheScreenAtOnce() throws Exception {
		Activity main = launchWithData();
		click(main, R.id.Play);
		StartRoundActivity start = follow(main);
		clickRow(start.getListView(), 0);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		AddPlayersActivityNew add = follow(start);
		menu(add, "Create player");
		AlertDialog entry = dialog();
		((EditText) entry.findViewById(R.id.scorecard_name)).setText("Al");
		((EditText) entry.findViewById(R.id.full_name)).setText("Al Jones");
		((EditText) entry.findViewById(R.id.handicap_value)).setText("7");
		// OK creates the player and puts him straight into the second row with putts off.
		press(entry, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Al", text(add, "player2_name"));
		assertEquals("7", text(add, "player2_hdcp"));
		assertFalse(((CheckBox) tagged(add, "player2_track_putts")).isChecked());
		// Me, Bob and the new Al are stored.
		assertEquals(3, IgolfGlobals.getDatabase().players.getActualNumberOfPlayers());

		AlertDialog confirm = deleteSecondPlayer(add);
		assertEquals(add.getString(R.string.delete_player_confirm), shadowOf(confirm).getMessage());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		// Deleting removes the row at once, with no new screen.
		assertEquals(View.GONE, tagged(add, "player2Row").getVisibility());
	}

	/** Names another tee of the stored course, in the given slot, with par-3 holes of 105 yards. */
	private static void addTee(int index, String name) {
		// The course launchWithData added is the first in the list.
		CourseRecord course = IgolfGlobals.getDatabase().courses.getCourseList().get(0);
		course.setTeeName(index, name);
		// Each of the 18 holes of the slot gets par 3, so hole screens on this tee read Par 3.
		for (int hole = 0; hole < 18; hole++) {
			course.setTeePar(index, hole, 3);
			course.setTeeLength(index, hole, 105);
		}
		// Saving makes the tee visible to screens that read courses from the database.
		IgolfGlobals.getDatabase().courses.saveRecord(course);
	}

	/** Play, the course, the given tee position and OK: the add-players screen. */
	private static AddPlayersActivityNew startOnTee(Activity main, int position) {
		click(main, R.id.Play);
		StartRoundActivity start = follow(main);
		clickRow(start.getListView(), 0);
		AlertDialog dlg = dialog();
		((Spinner) dlg.findViewById(R.id.tees)).setSelection(position);
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		return follow(start);
	}

	@Test
	public void aPlayerAddedAfterADeleteIsSavedAsHisRowShowsHim() throws Exception {
		Activity main = launchWithData();
		addTee(1, "Gold");
		AddPlayersActivityNew add = startOnTee(main, 1);
		addExistingPlayer(add);
		press(deleteSecondPlayer(add), DialogInterface.BUTTON_POSITIVE);
		addExistingPlayer(add);
		// The re-added player takes the tee chosen at the start, Gold, and his putts stay off.
		assertEquals("Gold", ((Spinner) tagged(add, "player2_tees")).getSelectedItem());
		assertFalse(((CheckBox) tagged(add, "player2_track_putts")).isChecked());
		click(add, R.id.add_players_next);
		// After Next the round holds Bob as its second player, id 2, on tee slot 1.
		PlayerScores bob = IgolfGlobals.getCurrentRound().playerScores[1];
		assertEquals(2, bob.getPlayerId());
		assertEquals(1, bob.getTees());
		assertFalse(bob.getTrackPutts());
	}

	@Test
	public void theChosenTeeIsPlayedWhenAnEarlierTeeSlotIsUnnamed() throws Exception {
		Activity main = launchWithData();
		addTee(2, "Red");
		// Slot 1 is unnamed, so spinner position 1 is Red, which lives in slot 2.
		AddPlayersActivityNew add = startOnTee(main, 1);
		assertEquals("Red", ((Spinner) tagged(add, "player1_tees")).getSelectedItem());
		click(add, R.id.add_players_next);
		AdActivity tip = follow(add);
		click(tip, R.id.button_continue);
		HoleActivityNew hole = follow(tip);
		// The round stores the slot index 2, not the spinner position 1.
		assertEquals(2, IgolfGlobals.getCurrentRound().playerScores[0].getTees());
		assertEquals("Tees: Red", text(hole, R.id.hole_title_hdr));
		assertEquals("Par 3", text(hole, R.id.hole_par));
	}

	@Test
	public void sixthRoundIsRefused() throws Exception {
		Activity main = launchWithData();
		for (int i = 1; i <= 5; i++) {
			// Five finished one-hole rounds reach the stored-round limit.
			storeRound(i * 86400000L, i * 86400000L + 1, 4);
		}
		click(main, R.id.Play);
		AlertDialog dlg = dialog();
		assertEquals(main.getString(R.string.free_limited_rounds_msg), shadowOf(dlg).getMessage());
		// No screen is started after the refusal.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
