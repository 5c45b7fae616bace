/*
 * Runs the phone's sync against a desktop program launched as a separate Java process on a free
 * loopback port, with its files in a temporary folder. The desktop address preference points at
 * 127.0.0.1. Each test stores a round on the phone, starts the desktop and presses Start on the
 * sync screen. Sync runs off the main thread, so the helpers poll the main looper until the run
 * ends or a dialog appears. Results are checked in the desktop's XML files under the data folder
 * and in the phone database, including the remove options and the handling of a database mismatch.
 */
package com.tellania.android;

import static com.tellania.android.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GameRecord;
import com.tellania.data.PlayerRecord;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.storage.Database;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Desktop sync from the menu's Sync against the desktop stand-in (stubs/desktop), started with the
 * README's command on a free loopback port; "Desktop Address" points the phone at 127.0.0.1.
 */
@RunWith(TellaNiaTestRunner.class)
public class DesktopSyncTest {

	/**
	 * The temporary folder is created per test, and the desktop keeps its uploaded files under it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The desktop process the test started, which is stopped after every test.
	 */
	private Process desktop;
	/**
	 * Created on the first start only, so a restarted desktop sees the files written by the
	 * earlier run.
	 */
	private File data;
	private Activity main;
	private PlayerRecord owner, guest;
	private CourseRecord course;
	private long roundId;
	/**
	 * Set by waitForEnd when any progress value strictly between 0 and 100 is seen.
	 */
	private boolean progressShown;

	@After
	public void stopDesktop() throws Exception {
		if (desktop != null) {
			desktop.destroy();
			// Waits for the process to exit so it is gone before the next start.
			desktop.waitFor();
		}
	}

	@Test
	public void syncUpShowsProgressAndDesktopHoldsPlayersCourseAndRound() throws Exception {
		phoneWithRound();
		startDesktop();
		SyncActivity sync = sync(false);

		assertEquals("Synchronization completed", text(sync, R.id.sync_status));
		assertTrue(progressShown);
		assertEquals(100, ((ProgressBar) sync.findViewById(R.id.progress_bar)).getProgress());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Synchronization completed", ((TextView) done.findViewById(R.id.sync_status)).getText().toString());
		press(done, AlertDialog.BUTTON_POSITIVE);
		assertTrue(sync.isFinishing());
		// Each record is held in a file named data/kind/id.xml.
		assertTrue(held("player", owner.getPlayerId()).contains("<name>Ann Owner</name>"));
		assertTrue(held("player", guest.getPlayerId()).contains("<name>Bob Guest</name>"));
		assertTrue(held("course", course.getCourseId()).contains("<name>Pine Hills</name><city>Springfield</city>"));
		String round = held("round", roundId);
		assertTrue(round.contains("<courseid>" + course.getCourseId() + "</courseid>"));
		// The guest's score on hole index 3 is PARS[3] + 1, and the owner's is PARS[3], which is 5
		// in a later test.
		assertTrue(round.contains("<p1_id>" + guest.getPlayerId() + "</p1_id>") && round.contains("<p1_hs3>6</p1_hs3>"));
		// Two players, one course and one round make 4 files.
		assertEquals(4, new File(data, "player").list().length + new File(data, "course").list().length
				+ new File(data, "round").list().length);
		// each upload is well-formed XML
		for (String kind : new String[] { "player", "course", "round" })
			for (File f : new File(data, kind).listFiles())
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	@Test
	public void syncDownBringsPlayersCourseWithTeesAndRoundBackToEmptiedPhone() throws Exception {
		phoneWithRound();
		// The ampersand and angle brackets must survive the trip through XML.
		guest.setPlayerName("Bob & Sue <Guest>"); // text that XML must escape
		IgolfGlobals.getDatabase().players.saveRecord(guest);
		startDesktop();
		sync(false);
		Database db = IgolfGlobals.getDatabase();
		// Empties the phone of everything the first sync uploaded, so the second sync must bring
		// it all back from the desktop.
		db.rounds.deleteRecord(db.rounds.getRoundDbIdById((int) roundId));
		db.courses.deleteRecord(db.courses.getCourseDbIdById((int) course.getCourseId()));
		db.players.deleteRecord(guest.getDbId());
		db.players.deleteRecord(owner.getDbId());
		assertEquals(0, db.players.getNumberOfPlayers() + db.courses.getNumberOfCourses() + db.rounds.getNumberOfRounds());

		sync(false);

		assertTrue(screen(PlayersActivity.class, "Players").contains("Ann Owner"));
		assertTrue(screen(PlayersActivity.class, "Players").contains("Bob & Sue <Guest>"));
		assertTrue(screen(CoursesActivity.class, "Courses").contains("Pine Hills"));
		assertTrue(screen(RoundsActivity.class, "Rounds").contains("Pine Hills"));
		CourseRecord back = db.courses.getCourseById((int) course.getCourseId());
		assertEquals("White", back.getTeeName(0));
		assertEquals(721, back.getTeeRating(0, 0));
		assertEquals(72, back.getTeeTotalPar(0));
		for (int hole = 0; hole < 18; hole++) {
			assertEquals(course.getTeeYards(0, hole), back.getTeeYards(0, hole));
			assertEquals(hole + 1, back.getTeeHandicap(0, hole));
		}
		RoundRecord round = db.rounds.getRoundById(db.rounds.getRoundDbIdById((int) roundId));
		assertEquals(guest.getPlayerId(), round.playerScores[1].getPlayerId());
		assertEquals(6, round.playerScores[1].getHoleScores(3));
		// Times are compared in whole seconds. The end time is START plus 4 hours, which is
		// 14,400,000 ms.
		assertEquals(START / 1000, round.getStartTime() / 1000);
		assertEquals((START + 4 * 3600000L) / 1000, round.getEndTime() / 1000);
		GameRecord skins = round.games[0];
		assertEquals(3, skins.getId());
		assertEquals(2, skins.getPlayer(1));
		assertEquals(5, skins.getDollars());
		assertEquals(2, skins.data[17]);
		assertEquals(1, skins.options[3]);
		assertEquals("Skins", skins.getCustomName());
		// The email set in phoneWithRound also comes back with the player.
		assertEquals("bob@example.com", db.players.getPlayerById((int) guest.getPlayerId()).getPlayerEmail());
	}

	@Test
	public void removeTickedRemovesUploadedRoundsCoursesAndPlayersButTheOwner() throws Exception {
		phoneWithRound();
		startDesktop();
		sync(true, true, true);

		Database db = IgolfGlobals.getDatabase();
		assertEquals(0, db.rounds.getNumberOfRounds());
		assertEquals(0, db.courses.getNumberOfCourses());
		// With all three boxes ticked, everything uploaded is removed except the owner, while the
		// desktop still holds the round.
		assertEquals(1, db.players.getNumberOfPlayers());
		assertEquals("Ann Owner", db.players.getPlayerList().get(0).getPlayerName());
		assertTrue(held("round", roundId).contains("<p0_hs3>5</p0_hs3>"));
	}

	@Test
	public void removeKeepsCoursesThatKeptRoundsUse() throws Exception {
		phoneWithRound();
		startDesktop();
		sync(true, true, false);

		Database db = IgolfGlobals.getDatabase();
		// Rounds were not removed, so the course the kept round uses also stays. Players drop to
		// one.
		assertEquals(1, db.rounds.getNumberOfRounds());
		assertEquals(1, db.courses.getNumberOfCourses());
		assertEquals(1, db.players.getNumberOfPlayers());
	}

	@Test
	public void databasesDoNotMatchCancelEndsSyncNewDeviceDatabaseTakesDesktopRecords() throws Exception {
		phoneWithRound();
		startDesktop();
		sync(false);
		// Restarted with the same data folder plus --mismatch, after a third player, Cy, was added
		// on the phone only.
		stopDesktop();
		AppRun.addPlayer("Cy", "Cy Phone", 9);
		startDesktop("--mismatch");

		SyncActivity sync = startSync(false, false, false);
		AlertDialog ask = waitForDialog("The databases do not match");
		// Cancelling the question ends the sync.
		ask.cancel(); // back cancels the sync
		waitForEnd(sync);

		sync = startSync(false, false, false);
		ask = waitForDialog("The databases do not match");
		assertEquals(Arrays.asList("Start a new desktop database", "Start a new device database", "Cancel"),
				Arrays.asList(shadowOf(ask).getItems()));
		// Positive with no item picked gives the result asserted below: the phone keeps its 3
		// players and the desktop holds 2 player files.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForEnd(sync);
		assertEquals(3, IgolfGlobals.getDatabase().players.getNumberOfPlayers());
		assertEquals(2, new File(data, "player").list().length);

		sync = startSync(false, false, false);
		ask = waitForDialog("The databases do not match");
		// Item 1, start a new device database, makes the phone take the desktop's records, so Cy,
		// who was only on the phone, is gone.
		shadowOf(ask).clickOnItem(1);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForEnd(sync);
		assertEquals("Synchronization completed", text(sync, R.id.sync_status));
		String players = screen(PlayersActivity.class, "Players");
		assertTrue(players.contains("Ann Owner") && players.contains("Bob Guest"));
		assertFalse(players.contains("Cy Phone"));
		assertEquals(1, IgolfGlobals.getDatabase().rounds.getNumberOfRounds());
		assertEquals(1, IgolfGlobals.getDatabase().courses.getNumberOfCourses());
	}

	@Test
	public void withNoDesktopCancelStopsTheSearch() throws Exception {
		phoneWithRound();
		SyncActivity sync = startSync(false, false, false);
		// Lets the search for a desktop run for about half a second, 50 rounds of idling and 10 ms
		// sleeps, before Cancel is pressed.
		for (int i = 0; i < 50; i++) {
			idle();
			Thread.sleep(10);
		}
		((Button) sync.findViewById(R.id.cancel_sync)).performClick();
		waitForEnd(sync);
		assertEquals("Synchronization was canceled", text(sync, R.id.sync_status));
		// After a cancel, Start is enabled again for another try.
		assertTrue(sync.findViewById(R.id.start_sync).isEnabled());
	}

	// ---- helpers ----

	static final long START = 1683362700000L; // a Saturday morning in May 2023

	/** The app started, with two players, a course and a finished round stored, and the desktop at 127.0.0.1. */
	private void phoneWithRound() throws Exception {
		main = AppRun.launch().get();
		// commit writes the address at once, before any sync reads it.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("Desktop Address", "127.0.0.1").commit();
		owner = AppRun.addPlayer("Ann", "Ann Owner", 12);
		guest = AppRun.addPlayer("Bob", "Bob Guest", 20);
		guest.setPlayerEmail("bob@example.com");
		IgolfGlobals.getDatabase().players.saveRecord(guest);
		course = AppRun.addCourse("Pine Hills", "Springfield", "IL");
		RoundRecord round = new RoundRecord();
		round.setCourseId(course.getCourseId());
		round.setStartTime(START);
		round.setEndTime(START + 4 * 3600000L);
		for (int p = 0; p < 2; p++) {
			round.playerScores[p].setPlayerId((p == 0 ? owner : guest).getPlayerId());
			for (int hole = 0; hole < 18; hole++) {
				// The owner scores par on every hole and the guest par + 1. Both take 2 putts.
				round.playerScores[p].setHoleScores(hole, (byte) (AppRun.PARS[hole] + p));
				round.playerScores[p].setHolePutts(hole, (byte) 2);
			}
		}
		GameRecord skins = new GameRecord();
		skins.setId((byte) 3);
		skins.setPlayer(0, (byte) 1);
		skins.setPlayer(1, (byte) 2);
		skins.setDollars(5);
		skins.data[17] = 2;
		skins.options[3] = 1;
		skins.setCustomName("Skins");
		round.games = new GameRecord[] { skins };
		round.setGameCount((byte) 1);
		IgolfGlobals.getDatabase().rounds.saveRecord(round);
		// Read after saving, since the round id names the round's file on the desktop.
		roundId = round.getRoundId();
	}

	/** Starts the stand-in with the README's command on a free loopback port. */
	private void startDesktop(String... options) throws Exception {
		int port;
		// Port 0 asks the system for a free port, and the socket is closed before its number is
		// passed to the desktop.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		if (data == null) {
			data = tmp.newFolder("desktop");
		}
		// Runs the desktop's single source file with the same Java that runs the tests.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String[] command = { java, "stubs/desktop/Desktop.java", "" + port, data.getPath() };
		String[] all = Arrays.copyOf(command, command.length + options.length);
		// Extra options such as --mismatch follow the port and the data folder.
		System.arraycopy(options, 0, all, command.length, options.length);
		desktop = new ProcessBuilder(all).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the desktop prints "ready", so no sync starts before it is listening.
		assertEquals("ready", new BufferedReader(new InputStreamReader(desktop.getInputStream())).readLine());
	}

	private String held(String kind, long id) throws Exception {
		return new String(Files.readAllBytes(new File(data, kind + "/" + id + ".xml").toPath()), "UTF-8");
	}

	/** Runs a whole sync from the main menu's Sync, and waits for it to end. */
	private SyncActivity sync(boolean... remove) throws Exception {
		// Missing flags count as false, so sync(true, true) removes players and courses only.
		SyncActivity sync = startSync(remove.length > 0 && remove[0], remove.length > 1 && remove[1], remove.length > 2 && remove[2]);
		waitForEnd(sync);
		return sync;
	}

	/** Menu Sync, the remove boxes (players, courses, rounds) ticked as asked, then Start. */
	private SyncActivity startSync(boolean players, boolean courses, boolean rounds) throws Exception {
		menu(main, "Sync");
		SyncActivity sync = open(shadowOf(main).getNextStartedActivity());
		((CheckBox) sync.findViewById(R.id.remove_players)).setChecked(players);
		((CheckBox) sync.findViewById(R.id.remove_courses)).setChecked(courses);
		((CheckBox) sync.findViewById(R.id.remove_rounds)).setChecked(rounds);
		((Button) sync.findViewById(R.id.start_sync)).performClick();
		// Start is disabled while a sync runs, and waitForEnd relies on it being enabled again.
		assertFalse(sync.findViewById(R.id.start_sync).isEnabled());
		return sync;
	}

	/** Idles the main looper until Start is enabled again and the last progress report is in. */
	private void waitForEnd(SyncActivity sync) throws Exception {
		ProgressBar progress = (ProgressBar) sync.findViewById(R.id.progress_bar);
		// Gives the sync 30 seconds, idling the main looper so that its posted updates reach the
		// views.
		long end = System.currentTimeMillis() + 30000;
		boolean cancelled = false;
		while (System.currentTimeMillis() < end) {
			idle();
			cancelled = text(sync, R.id.sync_status).equals("Synchronization was canceled");
			progressShown |= progress.getProgress() > 0 && progress.getProgress() < 100;
			// The run is over only when Start is enabled again and the status shows either a
			// cancel or 100 % progress.
			if (sync.findViewById(R.id.start_sync).isEnabled() && (cancelled || progress.getProgress() == 100)) {
				// The extra sleep and idle take in any last posts, such as the final progress
				// report or dialog.
				Thread.sleep(300);
				idle();
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("sync did not end: " + text(sync, R.id.sync_status));
	}

	private AlertDialog waitForDialog(String title) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Matches only a dialog that is still showing, so a dismissed dialog with the same
			// title is not returned.
			if (dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString())) {
				return dialog;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Opens a list screen from the main menu and returns what it shows. */
	private String screen(Class<? extends Activity> cls, String title) {
		menu(main, title);
		Activity list = follow(main, cls);
		// Returns all the text in the screen's window, not just its list rows.
		return screenText(list.getWindow().getDecorView());
	}
}
