package com.tellania.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GameRecord;
import com.tellania.data.RoundRecord;
import com.tellania.games.GameInfo;
import com.tellania.gui.IgolfGlobals;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the round tests: a round started through the app's own screens, scores and stored
 * rounds; AppRun's shared helpers come with them.
 */
public class RoundRun extends AppRun {

	/**
	 * Launches with launchWithData's players and course and starts a round on Pine Hills through
	 * the app's screens: the start dialog's choices (start-on, scoring and track-putts positions),
	 * Bob added when asked, the side games passed with Next and the tip with Continue.
	 */
	public static HoleActivityNew startRound(int startOn, int scoring, int trackPutts, boolean withBob)
			throws Exception {
		return startRound(launchWithData(), startOn, scoring, trackPutts, withBob);
	}

	/** As above, from the main screen of a start. */
	public static HoleActivityNew startRound(Activity main, int startOn, int scoring, int trackPutts,
			boolean withBob) throws Exception {
		click(main, R.id.Play);
		StartRoundActivity start = follow(main);
		clickRow(start.getListView(), 0);
		AlertDialog dlg = dialog();
		((Spinner) dlg.findViewById(R.id.start_on)).setSelection(startOn);
		((Spinner) dlg.findViewById(R.id.scoring)).setSelection(scoring);
		((Spinner) dlg.findViewById(R.id.track_putts)).setSelection(trackPutts);
		press(dlg, DialogInterface.BUTTON_POSITIVE);
		AddPlayersActivityNew add = follow(start);
		Activity next = add;
		if (withBob) {
			addExistingPlayer(add);
		}
		click(add, R.id.add_players_next);
		if (withBob) {
			next = follow(add);
			click(next, R.id.sidegames_next);
		}
		AdActivity ad = follow(next);
		click(ad, R.id.button_continue);
		return follow(ad);
	}

	/** The add-players screen's add button and Select: the first player not in the round joins it. */
	public static void addExistingPlayer(AddPlayersActivityNew add) {
		click(add, R.id.add_player);
		dialog().findViewById(R.id.player_select).performClick();
		idle();
	}

	/** The add-players screen's Delete menu with the second player selected: the confirmation. */
	public static AlertDialog deleteSecondPlayer(AddPlayersActivityNew add) {
		menu(add, "Delete");
		AlertDialog select = dialog();
		ListView list = select.getListView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		select.findViewById(R.id.player_select).performClick();
		return dialog();
	}

	/** Play, the first course row and OK in the start dialog as it opens: the add-players screen. */
	public static AddPlayersActivityNew openAddPlayers(Activity main) {
		main.findViewById(R.id.Play).performClick();
		StartRoundActivity courses = follow(main);
		shadowOf(courses.getListView()).performItemClick(0);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		return follow(courses);
	}

	/** Next on the hole screen, then Continue on the tip: the screen that follows. */
	public static <T extends Activity> T next(HoleActivityNew hole) throws Exception {
		click(hole, R.id.hole_next);
		AdActivity ad = follow(hole);
		click(ad, R.id.button_continue);
		return follow(ad);
	}

	/** Types a player's strokes, then his putts unless null, in his row of the hole screen. */
	public static void score(Activity hole, int row, String strokes, String putts) {
		EditText shots = tagged(hole, "player" + row + "_hole_shots");
		shots.performClick();
		shots.setText(strokes);
		if (putts != null) {
			EditText puttsField = tagged(hole, "player" + row + "_hole_putts");
			puttsField.requestFocus();
			puttsField.setText(putts);
		}
		idle();
	}

	/** Adds a one-dollar Skins game of the first two players to the current round. */
	public static void addSkins() {
		GameRecord skins = new GameRecord();
		skins.setId((byte) GameInfo.SKINS);
		skins.setPlayer(0, (byte) 1);
		skins.setPlayer(1, (byte) 1);
		skins.setDollars(1);
		RoundRecord round = IgolfGlobals.getCurrentRound();
		round.games = new GameRecord[] { skins };
		round.setGameCount((byte) 1);
	}

	/** The owner "Me" (handicap 10) and "Bob" (handicap 18), and the course "Pine Hills". */
	public static Activity launchWithData() throws Exception {
		Activity main = launch().get();
		addPlayer("Me", "Me Owner", 10);
		addPlayer("Bob", "Bob Smith", 18);
		addCourse("Pine Hills", "Springfield", "IL");
		return main;
	}

	/** Rounds from the main menu and the first row: a finished round's totals, an open one's hole. */
	public static <T extends Activity> T firstRound(Activity main) {
		menu(main, "Rounds");
		RoundsActivity rounds = follow(main);
		clickRow(rounds.getListView(), 0);
		return follow(rounds);
	}

	/**
	 * Stores a round on the first stored course as the hole screen leaves it: the owner with the
	 * given strokes from hole 1 on and two putts a hole, Bob one stroke more a hole without putts;
	 * finished when end is not 0.
	 */
	public static RoundRecord storeRound(long start, long end, int... strokes) {
		CourseRecord course = IgolfGlobals.getDatabase().courses.getCourseList().get(0);
		RoundRecord round = new RoundRecord();
		round.setCourseId(course.getCourseId());
		round.setStartTime(start);
		round.setEndTime(end);
		round.playerScores[0].setPlayerId(1);
		round.playerScores[0].setHandicap((byte) 10);
		round.playerScores[0].setTrackPutts(true);
		round.playerScores[1].setPlayerId(2);
		round.playerScores[1].setHandicap((byte) 18);
		round.playerScores[1].setTrackPutts(false);
		for (int hole = 0; hole < strokes.length; hole++) {
			round.playerScores[0].setHoleScores(hole, (byte) strokes[hole]);
			round.playerScores[0].setHolePutts(hole, (byte) 2);
			round.playerScores[1].setHoleScores(hole, (byte) (strokes[hole] + 1));
		}
		IgolfGlobals.getDatabase().rounds.saveRecord(round);
		return round;
	}
}
