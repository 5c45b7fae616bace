/*
 * Starts a round on a course stored as a download whose hole 1 carries GPS points. It then
 * delivers one satellite status and one fix, and checks the distances that the hole screen and the
 * GPS details screen print. All points share the fix's longitude, so every distance comes from
 * latitude alone: one minute of latitude is about 1852 m, so 0.0100' is about 18.5 m or 20.3
 * yards.
 */
package com.tellania.android;

import static com.tellania.android.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.Menu;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GpsRecord;
import com.tellania.gps.GpsCoord;
import com.tellania.gps.GpsHole;
import com.tellania.gui.IgolfGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * GPS distances in a round on a downloaded course whose hole 1 has GPS points, all on the
 * meridian 75°00.0000'W; the fix is at 40°00.0000'N.
 */
@RunWith(TellaNiaTestRunner.class)
public class GpsDistancesTest {

	/** A point on 75°W in the course download's fixed-width form, at 40° and the given minutes. */
	static GpsCoord point(String latMinutes) {
		return GpsCoord.parseDL("10000000" + "1040" + latMinutes + "4075000000");
	}

	/** Stores an 18-hole course and its GPS record as CourseDownloadActivity stores a download. */
	static CourseRecord storeDownloadedCourse() {
		// The course is saved a second time at the end, once its hole location and the id of the
		// saved GPS record have been set on it.
		CourseRecord course = AppRun.addCourse("Meridian Links", "Paoli", "PA");
		GpsRecord gps = new GpsRecord();
		GpsHole hole = new GpsHole();
		// Back, center and front lie 0.1000', 0.0900' and 0.0800' north of the fix: about 185, 167
		// and 148 m, shown as 203, 182 and 162 yards.
		hole.back = point("001000");
		hole.center = point("000900");
		hole.front = point("000800");
		// The 100 and 150 marks, at 0.0450' and 0.0170', give about 83 and 31 m, shown as 91 and
		// 34 yards.
		hole.m100 = point("000450");
		hole.m150 = point("000170");
		// The 200 mark is written as a whole literal rather than through point; the test expects
		// 20 yards for it.
		hole.m200 = GpsCoord.parseDL("1000000010395999004075000000");
		// Custom objects 0.0600' and 0.0300' away give 122 and 61 yards; the third slot gets an
		// empty label, and the test expects its label view to be disabled.
		hole.objects[0] = point("000600");
		hole.objectLabels[0] = "Bunker";
		hole.objects[1] = point("000300");
		hole.objectLabels[1] = "Creek";
		hole.objectLabels[2] = "";
		gps.holes[0] = hole;
		course.setHoleLocation(0, hole);
		IgolfGlobals.getDatabase().gps.saveRecord(gps);
		course.setGpsId(gps.recId);
		IgolfGlobals.getDatabase().courses.saveRecord(course);
		return course;
	}

	/**
	 * Play, the course row, OK in the start dialog, Done with the owner alone, the tip screen's
	 * Continue: hole 1.
	 */
	static HoleActivityNew startRound(boolean meters) throws Exception {
		// GPS state of a fresh process
		IgolfGlobals.gpsUtil = null;
		IgolfGlobals.manualGpsOverride = false;
		Activity main = AppRun.launch().get();
		AppRun.addPlayer("Me", "Owner Me", 12);
		CourseRecord course = storeDownloadedCourse();
		// For meters both the course mask and the stored length property are set and saved; the
		// meters test then expects 167 for the 166.7 m centre.
		if (meters) {
			course.setMask(1);
			IgolfGlobals.getDatabase().courses.saveRecord(course);
			IgolfGlobals.getDatabase().properties.setLengthIn((short) 1);
			IgolfGlobals.getDatabase().saveProperties();
		}
		// With only the owner stored, Done goes straight on; the free edition then shows a tip
		// screen, which follow expects to be an AdActivity before its Continue reaches hole 1.
		Activity players = RoundRun.openAddPlayers(main);
		players.findViewById(R.id.add_players_next).performClick();
		Activity ad = follow(players, AdActivity.class);
		ad.findViewById(R.id.button_continue).performClick();
		return follow(ad);
	}

	/** A fix at 40°00.0000'N 75°00.0000'W, 3 m accurate, with 7 satellites used. */
	static void fix(Activity screen) {
		LocationManager lm = (LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE);
		GnssStatus.Builder sats = new GnssStatus.Builder();
		for (int sv = 1; sv <= 8; sv++) {
			// The eighth argument is usedInFix: satellites 1 to 7 pass true and satellite 8 passes
			// false, which gives the 7 that the details screen shows.
			sats.addSatellite(GnssStatus.CONSTELLATION_GPS, sv, 30f, 45f, 90f, true, true, sv <= 7, false, 0f, false, 0f);
		}
		((ShadowGpsLocationManager) Shadow.extract(lm)).simulateGnssStatus(sats.build());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(40.0);
		location.setLongitude(-75.0);
		location.setAccuracy(3f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(location);
		idle();
	}

	@Test
	public void gpsDetailsShowTheDistancesOfTheHoleFromTheFix() throws Exception {
		HoleActivityNew hole = startRound(false);
		fix(hole);
		assertEquals("182", text(hole, R.id.gps_distance_center));
		assertEquals("162/203", text(hole, R.id.gps_distance_fb));

		// Menu.FIRST on the hole screen opens the GPS details, which read acquiring... until a fix
		// reaches that screen.
		shadowOf(hole).clickMenuItem(Menu.FIRST);
		Activity gps = follow(hole);
		assertEquals(GpsDistancesActivity.class, gps.getClass());
		assertEquals("acquiring...", text(gps, R.id.currentLocation));
		fix(gps);
		assertEquals("203", text(gps, R.id.backGreenDistance));
		assertEquals("182", text(gps, R.id.middleGreenDistance));
		assertEquals("162", text(gps, R.id.frontGreenDistance));
		assertEquals("91", text(gps, R.id.G100Distance));
		assertEquals("34", text(gps, R.id.G150Distance));
		assertEquals("20", text(gps, R.id.G200Distance));
		assertEquals("Bunker", text(gps, R.id.custom1Label));
		assertEquals("122", text(gps, R.id.custom1Distance));
		assertEquals("61", text(gps, R.id.custom2Distance));
		assertEquals(false, gps.findViewById(R.id.custom3Label).isEnabled());
		// After a fix the location label turns to Accuracy, and the 3 m accuracy is shown in yards
		// as ~3Y in the green text colour.
		assertEquals("Accuracy", text(gps, R.id.currentLocation));
		assertEquals(" (~3Y) ", text(gps, R.id.accuracy));
		assertEquals(gps.getResources().getColor(R.color.scorecard_green),
				((TextView) gps.findViewById(R.id.accuracy)).getCurrentTextColor());
		assertEquals("\uFE5F7", text(gps, R.id.numSats));
	}

	static GpsDistancesActivity gpsDetails(HoleActivityNew hole) {
		shadowOf(hole).clickMenuItem(Menu.FIRST);
		return follow(hole);
	}

	static String menuTitle(Activity screen, int id) {
		return optionsMenu(screen).findItem(id).getTitle().toString();
	}

	@Test
	public void metersWhenTheRoundAndCourseAreInMeters() throws Exception {
		HoleActivityNew hole = startRound(true);
		fix(hole);
		// 167 is the 166.7 m centre rounded, against 182 on the same hole in yards.
		assertEquals("167", text(hole, R.id.gps_distance_center));
		GpsDistancesActivity gps = gpsDetails(hole);
		fix(gps);
		assertEquals("167", text(gps, R.id.middleGreenDistance));
		assertEquals(" (~3M) ", text(gps, R.id.accuracy));
	}

	@Test
	public void gpsMenuItemTurnsTheListenerOffAndOnAgain() throws Exception {
		GpsDistancesActivity gps = gpsDetails(startRound(false));
		ShadowGpsLocationManager lm = Shadow.extract(gps.getSystemService(Activity.LOCATION_SERVICE));
		fix(gps);
		// On the details screen Menu.FIRST toggles GPS: off removes both listeners, blanks the
		// distances and accuracy, and flips the item's title to GPS on.
		assertEquals("GPS off", menuTitle(gps, Menu.FIRST));
		shadowOf(gps).clickMenuItem(Menu.FIRST);
		assertEquals(0, lm.getLocationUpdateListeners().size());
		assertEquals(0, lm.getGpsStatusListeners().size());
		assertEquals("", text(gps, R.id.middleGreenDistance));
		assertEquals("", text(gps, R.id.accuracy));
		assertEquals("GPS on", menuTitle(gps, Menu.FIRST));

		shadowOf(gps).clickMenuItem(Menu.FIRST);
		// Turning it back on registers one listener of each kind again, and the screen waits for a
		// new fix before it shows 182.
		assertEquals(1, lm.getLocationUpdateListeners().size());
		assertEquals(1, lm.getGpsStatusListeners().size());
		assertEquals("acquiring...", text(gps, R.id.currentLocation));
		fix(gps);
		assertEquals("182", text(gps, R.id.middleGreenDistance));
	}

	@Test
	public void freeEditionRefusesSatelliteMapShotTrackingAndSurvey() throws Exception {
		GpsDistancesActivity gps = gpsDetails(startRound(false));
		fix(gps);
		// Each paid feature answers with a dialog whose message is the matching free-edition
		// string, and none of the three starts another screen.
		gps.findViewById(R.id.gps_icon).performClick();
		assertEquals(gps.getString(R.string.free_limited_gps_maps_msg), latestMessage());
		gps.findViewById(R.id.startButton).performClick();
		assertEquals(gps.getString(R.string.free_limited_gps_shot_tracking_msg), latestMessage());
		shadowOf(gps).clickMenuItem(Menu.FIRST + 1);
		assertEquals(gps.getString(R.string.free_limited_gps_survey_msg), latestMessage());
		assertEquals(null, shadowOf(gps).getNextStartedActivity());
	}

	static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
