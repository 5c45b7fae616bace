/*
 * Drives the side games screen through GameRun's helpers, then checks both the list rows and the
 * round's GameRecords after each add, edit or delete. The list and roundGames are checked
 * together, so a refused add or a delete must leave both the same or change both.
 */
package com.tellania.android;

import static com.tellania.android.GameRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tellania.android.free.R;
import com.tellania.data.GameRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The side games screen of a round of two: add, edit and delete a game. */
@RunWith(TellaNiaTestRunner.class)
public class SideGamesTest {

	/**
	 * GameRun's realSpinners resource is set up before each test and torn down after it.
	 */
	@Rule
	public final ExternalResource spinners = realSpinners();

	@Test
	public void addListsTheGameWithItsWagerAndRefusesTooFewPlayers() throws Exception {
		SideGamesActivity games = startRound();
		games.getWindow().findViewById(R.id.btn_add_sidegame).performClick();
		AlertDialog select = dialog();
		// The add button first offers a choice of three games; cancelling it adds nothing.
		assertEquals(3, select.getListView().getAdapter().getCount());
		select.cancel();

		// addGame's last two arguments come back in the edit form as the handicap spinner position
		// and the carry-overs box, as the next test shows.
		addGame(games, "Skins", "1.00", 2, true);
		assertEquals("Skins $1.00\n", rows(games));
		GameRecord skins = roundGames()[0];
		// The record's id is its game type: 0 for this Skins game, 17 for the Birdies game of the
		// next test.
		assertEquals(0, skins.getId());
		assertTrue(skins.isPlaying(0) && skins.isPlaying(1));
		// Bit 8 is the one that GameRulesTest's skins games carry ties with, here set by the
		// carry-overs box.
		assertEquals(1 | 8, skins.getMask());
		assertEquals(1, skins.getDollars());

		// Birdies for Al alone: refused with its message, the list and the round keep only Skins.
		pickGame(games, "Birdies");
		((CheckBox) dialog().findViewById(R.id.player2)).setChecked(false);
		ok();
		assertEquals("Please select 2 players to play this game.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Skins $1.00\n", rows(games));
		assertEquals(1, roundGames().length);
	}

	@Test
	public void editReopensTheGameAndDeleteRemovesItFromListAndRound() throws Exception {
		SideGamesActivity games = startRound();
		addGame(games, "Skins", "1.00", 1, true);
		addGame(games, "Birdies", "2.50", 2, false);
		ListView list = games.getListView();

		clickRow(list, 0);
		Dialog form = dialog();
		assertEquals("1.00", ((EditText) form.findViewById(R.id.wager_value)).getText().toString());
		Spinner handicap = (Spinner) form.findViewById(R.id.sidegame_options_handicap);
		assertEquals(1, handicap.getSelectedItemPosition());
		assertTrue(((CheckBox) form.findViewById(R.id.carryovers)).isChecked());
		// The handicap change to position 2 is written back when ok confirms, so reopening the row
		// shows it.
		handicap.setSelection(2);
		ok();
		clickRow(list, 0);
		assertEquals(2, ((Spinner) dialog().findViewById(R.id.sidegame_options_handicap)).getSelectedItemPosition());
		dialog().cancel();

		// Delete asks first; only ok removes the game from both the list and the round.
		games.onContextItemSelected(contextItem(2, list, 0)); // Delete
		assertEquals("Delete this side game?", shadowOf((AlertDialog) dialog()).getMessage());
		ok();
		assertEquals("Birdies $2.50\n", rows(games));
		assertEquals(1, roundGames().length);
		// Skins, the first row, is gone; the record left is the Birdies game, type 17.
		assertEquals(17, roundGames()[0].getId());
	}

	/** A context menu item of a list row, as the framework hands it over. */
	static RoboMenuItem contextItem(int id, final ListView list, final int position) {
		// onContextItemSelected receives the row's view, its position and, as its id, the position
		// again, which is how it finds the game.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
			}
		};
	}
}
