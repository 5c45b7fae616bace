/*
 * Drives course search and download end to end against a separate course-server process, which is
 * started once for the whole class. Proxy system properties route the app's http and https URLs to
 * that server, and HTTPS trusts only the certificate in server.p12. Each test launches the app
 * through AppRun and stores an owner player. It then opens the search dialog from a menu or the
 * Play button, fills it in with search, and follows the screens that background threads start,
 * polling them with waitFor. Tests make one route fail by pointing its proxy port at a freshly
 * freed port where nothing listens. pointProxyAtServer and restoreProxy set, then undo, the
 * properties and the TLS factory around each test.
 */
package com.tellania.android;

import static com.tellania.android.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GpsRecord;
import com.tellania.data.PlayerRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Course search and download against the course server stand-in (stubs/course-server), started
 * with the README's command; the app's URLs reach it through http(s).proxyHost/Port, and HTTPS
 * trusts the stand-in's certificate.
 */
@RunWith(TellaNiaTestRunner.class)
public class CourseDownloadTest {
	/**
	 * Shared by every test in the class. It is started in startServer() and destroyed in
	 * stopServer().
	 */
	private static Process server;
	private static int port;
	/**
	 * Property values from before each test, null when unset, so restoreProxy can clear a property
	 * instead of setting it.
	 */
	private String oldHost, oldPort, oldHttpsHost, oldHttpsPort;
	private SSLSocketFactory oldTls;

	/** Starts the stand-in on a free loopback port; returns once it listens. */
	static Process startServer(int onPort, String... dataFile) throws Exception {
		// Runs the server's single source file with the java launcher. The path is relative, so
		// tests must run from the project root. Extra arguments name data files, as the
		// more-courses test does with its own list.
		List<String> cmd = new ArrayList<>(List.of("java", "stubs/course-server/CourseServer.java", "" + onPort));
		cmd.addAll(Arrays.asList(dataFile));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Blocks until the first output line appears. Because stderr is merged into stdout, a
		// startup error shows up in the assertion message; if the process ends without output, the
		// message shows null.
		String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		assertTrue("course server: " + line, line != null && line.startsWith("course server"));
		return p;
	}

	static int freePort() throws Exception {
		// Binding to port 0 lets the OS pick a free loopback port, and closing the socket releases
		// it. The port then serves either for a server or as one that refuses connections.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		port = freePort();
		server = startServer(port);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** Points both proxies at the stand-in; HTTPS trusts its certificate (Robolectric's Conscrypt is in place by now). */
	@Before
	public void pointProxyAtServer() throws Exception {
		// The keys in this PKCS12 file become the only trust anchors of the TLS context, so HTTPS
		// to the course server succeeds and certificates it does not hold are rejected.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/course-server/server.p12")) {
			keys.load(in, "course-server".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// The previous factory is kept so restoreProxy can put it back. The new default applies to
		// HttpsURLConnection objects created after this point.
		oldTls = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		oldHost = System.getProperty("http.proxyHost");
		oldPort = System.getProperty("http.proxyPort");
		oldHttpsHost = System.getProperty("https.proxyHost");
		oldHttpsPort = System.getProperty("https.proxyPort");
		// Both proxies point at the same port. A test makes only one scheme fail by setting that
		// scheme's port alone to an unused free port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + port);
	}

	@After
	public void restoreProxy() {
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
		restore("https.proxyHost", oldHttpsHost);
		restore("https.proxyPort", oldHttpsPort);
		HttpsURLConnection.setDefaultSSLSocketFactory(oldTls);
	}

	/**
	 * A null old value means the property was unset, so it is cleared rather than set.
	 */
	private static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	/** Idles the main looper until the condition holds (work runs on other threads), 15 s at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1500 rounds of idle plus a 10 ms sleep come to about 15 s. idle runs the main-looper
		// work that background threads posted, such as toasts and activity starts. The condition
		// is checked once more after the loop, so a success on the last round still passes.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The showing dialog that holds the view, the newest first. */
	static Dialog dialogWith(int viewId) {
		// Searches from the newest shown dialog backwards and skips dismissed ones, so a search
		// dialog opened again later is found before the older one.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null)
				return shown.get(i);
		return null;
	}

	/** Fills the search dialog and presses OK. */
	static void search(String name, String state, int maxIndex) {
		Dialog dlg = dialogWith(R.id.course_name);
		((EditText) dlg.findViewById(R.id.course_name)).setText(name);
		// The state is chosen by its position in states_array, so the name must match an entry
		// exactly. A negative maxIndex leaves the max-courses spinner at its current choice.
		String[] states = dlg.getContext().getResources().getStringArray(R.array.states_array);
		((Spinner) dlg.findViewById(R.id.states)).setSelection(Arrays.asList(states).indexOf(state));
		if (maxIndex >= 0)
			((Spinner) dlg.findViewById(R.id.max_courses)).setSelection(maxIndex);
		((AlertDialog) dlg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Waits for the activity that the screen starts next, checks its class, and returns its intent:
	 * for the screens that the search's threads start; open(started(...)) follows them.
	 */
	static Intent started(Activity from, Class<? extends Activity> cls) throws InterruptedException {
		// peekNextStartedActivity leaves the intent in place while waiting. getNextStartedActivity
		// then consumes it, so the next call to started waits for a later start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Each row of a course list: name, location, and "GPS" when its satellite icon shows. */
	static String rows(Activity list) {
		ListView lv = list.findViewById(android.R.id.list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Each row is built through the adapter's getView with no recycled view, so the text
			// shows what the list would draw even though the ListView is never laid out.
			sb.append(((TextView) row.findViewById(R.id.course_name)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.course_location)).getText())
					.append(row.findViewById(R.id.course_gps).getVisibility() == View.VISIBLE ? " | GPS" : "")
					.append('\n');
		}
		return sb.toString();
	}

	/** A stored tee: name, men's and women's rating/slope, total par, and hole 4's par, handicap, length. */
	static String tee(CourseRecord c, int t) {
		// Ratings are stored as tenths, as addCourse's 721 for 72.1 shows, so the expected strings
		// compare raw integers. Sex indexes 0 and 1 give the two rating/slope pairs, and hole 4 is
		// index 3.
		return c.getTeeName(t) + " " + c.getTeeRating(t, 0) + "/" + c.getTeeSlope(t, 0) + " " + c.getTeeRating(t, 1)
				+ "/" + c.getTeeSlope(t, 1) + " par " + c.getTeeTotalPar(t) + ", hole 4: " + c.getTeePar(t, 3) + " "
				+ c.getTeeHandicap(t, 3) + " " + c.getTeeLength(t, 3);
	}

	static void owner(String email) {
		// addPlayer saves the player once with an empty email, and the player is then saved again
		// with this email. As the first player stored, it is the owner (id 1).
		PlayerRecord owner = AppRun.addPlayer("Al", "Al Owner", 10);
		owner.setPlayerEmail(email);
		IgolfGlobals.getDatabase().players.saveRecord(owner);
	}

	@Test
	public void coursesDownloadAsksOwnerEmailThenListsMatchesSortedWithGpsIcons() throws Exception {
		Activity main = AppRun.launch().get();
		owner("");
		// The same item id opens the courses screen from the main screen and then the download
		// search from the courses screen.
		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		Activity courses = follow(main, CoursesActivity.class);
		shadowOf(courses).clickMenuItem(Menu.FIRST + 2);

		// no email stored: asked for, again after a malformed one
		for (String email : new String[] { "not an email", "al@example.com" }) {
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Enter owner's email address", shadowOf(ask).getTitle().toString());
			((EditText) shadowOf(ask).getView()).setText(email);
			press(ask, DialogInterface.BUTTON_NEGATIVE);
		}
		assertEquals("al@example.com", IgolfGlobals.getDatabase().players.getPlayerById(1).getPlayerEmail());

		// the search, which carries the owner's email and name, goes over HTTPS alone
		System.setProperty("http.proxyPort", "" + freePort());
		search("pine", "IL", -1);
		Activity found = open(started(courses, SelectCourseToDownloadActivity.class));
		assertEquals("Pine Hollow Golf Club | Springfield, IL | GPS\n"
				+ "Pine Ridge Country Club | Peoria, IL\n"
				+ "Prairie Pines Golf Course | Naperville, IL\n"
				+ "Search again... | Select to search again\n", rows(found));
	}

	@Test
	public void downloadStoresCourseTeesAndGpsAndARoundCanStartOnIt() throws Exception {
		Activity main = AppRun.launch().get();
		owner("al@example.com");
		main.findViewById(R.id.Play).performClick();
		// no course stored: the course list opens the search itself
		Activity startRound = follow(main, StartRoundActivity.class);
		search("hollow", "All states", -1);
		Activity found = open(started(startRound, SelectCourseToDownloadActivity.class));
		// no answer: nothing stored, and the download screen says so
		System.setProperty("http.proxyPort", "" + freePort());
		((ListView) found.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Activity failed = open(started(found, CourseDownloadActivity.class));
		waitFor(failed::isFinishing);
		idle();
		assertEquals("Course download failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, IgolfGlobals.getDatabase().courses.getNumberOfCourses());
		// Only the http port was broken, and the download failed, so the download goes over plain
		// HTTP; restoring the port lets the retry reach the server.
		System.setProperty("http.proxyPort", "" + port);
		((ListView) found.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Intent dlIntent = started(found, CourseDownloadActivity.class);
		// Row 0's course id from the server's data reaches the download screen as a string extra.
		assertEquals("1001", dlIntent.getStringExtra("CourseId"));
		Activity download = open(dlIntent);
		waitFor(download::isFinishing);

		CourseRecord c = IgolfGlobals.getDatabase().courses.getCourseList().get(0);
		assertEquals("Pine Hollow Golf Club|Springfield|IL|US|217-555-0142|0", String.join("|", c.getName(),
				c.getCity(), c.getState(), c.getCountry(), c.getPhone(), "" + c.getMask()));
		// Tees are stored in the server's order, and an empty name for tee 3 shows that no fourth
		// tee was stored.
		assertEquals("Blue 724/131 781/140 par 72, hole 4: 5 1 528", tee(c, 0));
		assertEquals("White 706/127 759/134 par 72, hole 4: 5 1 503", tee(c, 1));
		assertEquals("Red 679/119 723/126 par 72, hole 4: 5 1 468", tee(c, 2));
		assertEquals("", c.getTeeName(3));
		for (int hole = 0; hole < 18; hole++)
			assertEquals(AppRun.PARS[hole], c.getTeePar(2, hole));
		assertEquals(18, c.getTeeHandicap(2, 11));
		GpsRecord gps = IgolfGlobals.getDatabase().gps.getRecordById(c.getGpsId());
		assertEquals("39°47.1001N -89.650100", gps.holes[0].center.latitudeToString() + " "
				+ String.format("%.6f", gps.holes[0].center.longitudeToDecimal()));
		assertEquals("Greenside bunker", gps.holes[17].objectLabels[2]);

		// A cancelled download result finishes the results screen. A cancelled search result makes
		// the start-round screen list the stored courses, which now include the download.
		shadowOf(found).receiveResult(dlIntent, Activity.RESULT_CANCELED, null);
		assertTrue(found.isFinishing());
		shadowOf(startRound).receiveResult(new Intent(startRound, SelectCourseToDownloadActivity.class),
				Activity.RESULT_CANCELED, null);
		assertEquals("Pine Hollow Golf Club | Springfield, IL | GPS\n", rows(startRound));

		((ListView) startRound.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Confirming the dialog that selecting the course shows starts the players screen. By then
		// the current course carries GPS data for hole 18.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(startRound, AddPlayersActivityNew.class);
		assertNotNull(IgolfGlobals.getCurrentCourse().getHoleLocation(17).center);
	}

	@Test
	public void searchSaysWhenNoCriteriaNoMatchOrNoAnswer() throws Exception {
		Activity main = AppRun.launch().get();
		owner("al@example.com");
		AppRun.addCourse("Home Course", "Hometown", "IL");
		main.findViewById(R.id.Play).performClick();
		Activity startRound = follow(main, StartRoundActivity.class);
		// With a course already stored, the start-round screen does not open the search on its
		// own, unlike in the download test.
		assertNull(dialogWith(R.id.course_name));

		shadowOf(startRound).clickMenuItem(Menu.FIRST + 1);
		search("", "All states", -1);
		waitFor(() -> "You must select some criteria for searching...".equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(startRound).clickMenuItem(Menu.FIRST + 1);
		search("no such course", "IL", -1);
		waitFor(() -> L10n.getString(L10n.noCoursesFound).equals(ShadowToast.getTextOfLatestToast()));

		// Only the https proxy is broken here, and the toast carries the socket's refusal message,
		// so the search request goes over HTTPS.
		System.setProperty("https.proxyPort", "" + freePort());
		shadowOf(startRound).clickMenuItem(Menu.FIRST + 1);
		search("pine", "IL", -1);
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error connecting to Tellania\n"));
		assertEquals("Error connecting to Tellania\nConnection refused\nPlease check your network connection",
				ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity would return any screen started since the launch, so null shows
		// that none of the three searches opened a results screen.
		assertNull(shadowOf(startRound).getNextStartedActivity());
	}

	@Test
	public void moreCoursesThanAskedForEndWithMoreFoundRowThatReopensSearch() throws Exception {
		// Eleven courses, Oak Hill 1 to 11, are served by a second server process on its own port,
		// and this test's https proxy points there.
		File data = File.createTempFile("courses", ".txt");
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 11; i++)
			sb.append("course|" + (2000 + i) + "|Oak Hill " + i + "|Akron|OH|US|330-555-0100|0\n");
		Files.write(data.toPath(), sb.toString().getBytes());
		int morePort = freePort();
		Process more = startServer(morePort, data.getPath());
		try {
			System.setProperty("https.proxyPort", "" + morePort);
			Activity main = AppRun.launch().get();
			owner("al@example.com");
			shadowOf(main).clickMenuItem(Menu.FIRST + 2);
			Activity courses = follow(main, CoursesActivity.class);
			shadowOf(courses).clickMenuItem(Menu.FIRST + 2);
			// maxIndex 0 picks the first max-courses choice, which the reopened dialog later shows
			// as 10.
			search("oak", "OH", 0);
			Activity found = open(started(courses, SelectCourseToDownloadActivity.class));
			String rows = rows(found);
			// Ten matches plus the More courses found row make 11 rows.
			assertEquals(11, rows.split("\n").length);
			// Names are sorted as strings, so Oak Hill 10 falls between Oak Hill 1 and Oak Hill 2.
			assertTrue(rows, rows.startsWith("Oak Hill 1 | Akron, OH\nOak Hill 10 | Akron, OH\nOak Hill 2 |"));
			assertTrue(rows, rows.endsWith("More courses found... | Select to refine search criteria\n"));

			((ListView) found.findViewById(android.R.id.list)).performItemClick(null, 10, 10);
			Dialog again = dialogWith(R.id.course_name);
			assertEquals("oak", ((EditText) again.findViewById(R.id.course_name)).getText().toString());
			assertEquals("OH", ((Spinner) again.findViewById(R.id.states)).getSelectedItem());
			// the search dialog keeps the 10 courses asked for last time; 50 lists all 11
			assertEquals("10", ((Spinner) again.findViewById(R.id.max_courses)).getSelectedItem());
			// The new results replace the list on the same screen, so waitFor polls its rows
			// rather than a started screen. Eleven courses plus Search again make 12 rows.
			search("oak", "OH", 2);
			waitFor(() -> rows(found).contains("Oak Hill 11 |"));
			assertEquals(12, rows(found).split("\n").length);
			assertTrue(rows(found).endsWith("Search again... | Select to search again\n"));
		} finally {
			// The extra server and its data file are removed even when an assertion fails.
			more.destroy();
			data.delete();
		}
	}

	@Test
	public void freeEditionRefusesDownloadWithFiveCoursesStored() throws Exception {
		Activity main = AppRun.launch().get();
		owner("al@example.com");
		for (int i = 1; i <= 5; i++)
			AppRun.addCourse("Course " + i, "Town", "IL");
		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		Activity courses = follow(main, CoursesActivity.class);
		shadowOf(courses).clickMenuItem(Menu.FIRST + 2);
		// With five courses stored, the limit message appears instead of the search dialog. The
		// next check confirms that no dialog holding the course-name field is showing.
		AlertDialog limited = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(courses.getString(R.string.free_limited_courses_msg),
				shadowOf(limited).getMessage().toString());
		assertNull(dialogWith(R.id.course_name));
	}
}
