package com.tellania.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tellania.android.free.R;
import com.tellania.data.GameRecord;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Side-game test helpers: a round of two players set up through the app's screens; AppRun's
 * shared helpers come with them.
 */
class GameRun extends AppRun {

	/**
	 * Robolectric's spinner reports a selection at once, inside setSelection; Android reports it
	 * after the next layout. The screens here rely on Android's order: a test rule for it.
	 */
	static ExternalResource realSpinners() {
		return new ExternalResource() {
			@Override
			protected void before() {
				System.setProperty("robolectric.useRealSpinnerSelection", "true");
			}

			@Override
			protected void after() {
				System.clearProperty("robolectric.useRealSpinnerSelection");
			}
		};
	}

	/** The main screen of the last start. */
	static Activity main;

	/**
	 * The latest dialog as it stands: unlike AppRun.dialog, the main looper is not run first, so
	 * the side-game forms are filled and confirmed before what they posted runs.
	 */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest alert dialog and runs what it posts. */
	static void press(int which) {
		press(dialog(), which);
	}

	static void ok() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Launches the app with Al (owner, handicap 10) and Bo (handicap 14) stored and one course, and
	 * follows Play, the course row, the start dialog's OK, Bo added from the database and Done to
	 * the side games screen.
	 */
	static SideGamesActivity startRound() throws Exception {
		main = launch().get();
		addPlayer("Al", "Al Owner", 10);
		addPlayer("Bo", "Bo Second", 14);
		addCourse("Pine Hills", "Springfield", "IL");
		main.findViewById(R.id.Play).performClick();
		StartRoundActivity courses = follow(main);
		clickRow(courses.getListView(), 0);
		ok();
		AddPlayersActivityNew players = follow(courses);
		players.findViewById(R.id.add_player).performClick();
		dialog().findViewById(R.id.player_select).performClick();
		idle();
		players.findViewById(R.id.add_players_next).performClick();
		return follow(players);
	}

	/** Adds a game as the user does: the add button, a row of the list, Select. */
	static void pickGame(SideGamesActivity games, String name) {
		games.getWindow().findViewById(R.id.btn_add_sidegame).performClick();
		AlertDialog select = dialog();
		ListView list = select.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (screenText(list.getAdapter().getView(i, null, list)).startsWith(name)) {
				shadowOf(select).clickOnItem(i);
			}
		}
		select.findViewById(R.id.select).performClick();
		idle();
	}

	/**
	 * Adds a game with the given wager: its handicap option (a position of the form's list) and
	 * carryovers, both players left ticked.
	 */
	static void addGame(SideGamesActivity games, String name, String wager, int handicap, boolean carryovers) {
		pickGame(games, name);
		AlertDialog form = dialog();
		((EditText) form.findViewById(R.id.wager_value)).setText(wager);
		((Spinner) form.findViewById(R.id.sidegame_options_handicap)).setSelection(handicap);
		((CheckBox) form.findViewById(R.id.carryovers)).setChecked(carryovers);
		ok();
	}

	/** Stores the strokes of holes 1, 2, ... for each player as the hole screen would. */
	static void score(int[]... strokes) {
		RoundRecord round = IgolfGlobals.getCurrentRound();
		for (int p = 0; p < strokes.length; p++) {
			for (int h = 0; h < strokes[p].length; h++) {
				round.playerScores[p].setHoleScores(h, (byte) strokes[p][h]);
			}
		}
		IgolfGlobals.getDatabase().rounds.saveRecord(round);
	}

	/** Play on the main screen: the current round opens on its last scored hole. */
	static HoleActivityNew resume() throws Exception {
		main.findViewById(R.id.Play).performClick();
		return follow(main);
	}

	static GameRecord[] roundGames() {
		RoundRecord round = IgolfGlobals.getCurrentRound();
		GameRecord[] games = new GameRecord[round.getGameCount()];
		System.arraycopy(round.games, 0, games, 0, games.length);
		return games;
	}
}
