/*
 * Holds the application's shared static state: the current round, course, up to five players, the
 * default tee, the database, the GPS helper and saved course-search criteria. The database is
 * opened lazily on first access. If no round is set, getCurrentRound tries to rebuild the round,
 * the course with its GPS data and the players from the resume round id stored in the properties.
 * Player lookups depend on that round, so getCurrentPlayerRecord can trigger the restore.
 */
package com.tellania.gui;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tellania.android.CourseSearchCriteria;
import com.tellania.android.CourseUtil;
import com.tellania.android.TellaNiaActivity;
import com.tellania.data.CourseRecord;
import com.tellania.data.PlayerRecord;
import com.tellania.data.RoundRecord;
import com.tellania.gps.GpsUtil;
import com.tellania.storage.Database;
import com.tellania.storage.FileRecordStoreManager;

public class IgolfGlobals
{
	private static String LOGID = "IGGlobals";
	public static String debugStr;

    public static GpsUtil gpsUtil;

	// Activity  data
	private static PlayerRecord[] currentPlayerRecords = new PlayerRecord[5];
	/**
	 * Stays -1 until it is set; a restored round turns an owner tee of -1 into 0.
	 */
	private static int currentDefaultTeeIndex=-1;
	private static int currentNumPlayers;
	private static CourseRecord currentCourse;
	private static RoundRecord currentRound;
	private static Database database;
	public static boolean exitPending = false;
	public static boolean manualGpsOverride = false;

    /**
     * Build configuration flags.
     */
    public final class Config
    {
        public static final boolean IS_AD_VERSION = true;
        public static final boolean IS_FREE_VERSION = true;
        public static final boolean IS_PAID_VERSION = true;
        public static final boolean IS_TRIAL_VERSION=false;
        public static final boolean IS_BETA = false;
        public static final boolean IS_BLACKBERRY_BUILD=false;
        public static final boolean IS_DRM = false; 		// File is for DRM Version

        // login/security/key
        public final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    }


	public static void setCurrentNumPlayers (int i) {
		currentNumPlayers = i;
	}

	public static int getCurrentNumPlayers () {
		return currentNumPlayers;
	}

	public static void setCurrentDefaultTeeIndex (int index) {
		currentDefaultTeeIndex = index;
	}

	public static int getCurrentDefaultTeeIndex () {
		return currentDefaultTeeIndex;
	}

	/**
	 * The index must be 0 to 4. A record whose database id is 0 gets a scorecard name of index+1
	 * and a localized "player N" name before it is stored.
	 */
	public static void setCurrentPlayerRecord (int index, PlayerRecord pr) {
		if (pr != null) {
			if (pr.getDbId() == 0) {
				pr.setScorecardName (Integer.toString(index +1));
				pr.setPlayerName (L10n.format(L10n.playerN, index+1));
			}
		}

		currentPlayerRecords[index] = pr;
	}

	/**
	 * Returns null whenever no round can be found, even if a record was stored at that index.
	 */
	public static PlayerRecord getCurrentPlayerRecord (int index) {
		PlayerRecord result = null;
		RoundRecord round = getCurrentRound();

		if  (round != null) {
			result = currentPlayerRecords[index];
		}
		return result;
	}

	public static void setDatabase(Database db) {
		database = db;
	}

	/**
	 * Registers file storage under the app's files directory when a context exists, then opens the
	 * database. If the open fails the field stays null, so the next call tries again.
	 */
	public static Database getDatabase() {
		if (database == null) {
			if (TellaNiaActivity.getAppContext() != null) {
				FileRecordStoreManager.register(TellaNiaActivity.getAppContext().getFilesDir());
			}
			Database tmpDB = new Database();
			if (tmpDB.open()) {
				Log.e(LOGID, "IG Database open");
				database = tmpDB;
			} else {
				Log.e(LOGID, "Database open FAILED");
			}
		}
		return database;               // Null if the open failed; callers handle it.
	}


	public IgolfGlobals() {
		Log.d("IGGlobals", "Globals Initialized");
	}

	public static void setCurrentCourse(CourseRecord c) {
		currentCourse = c;
	}

	public static CourseRecord getCurrentCourse() {
		return currentCourse;
	}

	public static void setCurrentRound(RoundRecord r) {
		currentRound = r;
	}

	public static RoundRecord getCurrentRound() {
		return getCurrentRound(null);
	}


	/**
	 * If no round is set, try to restore the saved round, its course and players from the database.
	 */
	public static RoundRecord getCurrentRound(Context context) {
		if (currentRound == null) {
			if (database == null) {
				getDatabase();
			}

			// Checked again because getDatabase may have failed to open it.
			if (database != null) {
				int roundId = database.properties.getResumeRoundId();

				// A resume id of 0 means there is no saved round, and currentRound stays null.
				if (roundId != 0) {
					Log.d(LOGID, "Get Round called when null - Restoring round");

					// Get round
					RoundRecord tmpRoundRec = database.rounds.getRoundById(roundId);
					IgolfGlobals.setCurrentRound(tmpRoundRec);
					// The default tee comes from the first score slot.
					int currentTee = tmpRoundRec.playerScores[0].getTees();
					if (-1 == currentTee) {
						Log.e(LOGID, "Owner's Tee index set to -1");
						if (context != null) {
							Toast.makeText(context, "Owner's Tee  index set to -1", Toast.LENGTH_SHORT).show();
						}
						currentTee = 0;
					}
					IgolfGlobals.setCurrentDefaultTeeIndex(currentTee);


					// Get course
					CourseRecord courseRecord = database.courses.getCourseById(tmpRoundRec.getCourseId());
					Log.e(LOGID, "Restoring course record");
					IgolfGlobals.setCurrentCourse(courseRecord);
					// The course is set as current before its full record and GPS data are loaded.
					database.courses.loadRecord(courseRecord);
					CourseUtil.loadCurrentCourseGps();

					// Get players
					int numPlayers=0;
					// Walks all five slots. Slots with no positive player id are cleared so that
					// players from an earlier round do not remain, and numPlayers counts only the
					// filled slots.
					for (int playerIndex = 0; playerIndex < 5; playerIndex++) {
						if (tmpRoundRec.playerScores[playerIndex].getPlayerId() > 0) {
							Log.d(LOGID, "Restoring player record" + numPlayers);
							PlayerRecord playerRecord = getDatabase().players.getPlayerById((int)tmpRoundRec.playerScores[playerIndex].getPlayerId());
							IgolfGlobals.setCurrentPlayerRecord(playerIndex, playerRecord);
							numPlayers++;
						} else {
							IgolfGlobals.setCurrentPlayerRecord(playerIndex, null);
						}
					}

					IgolfGlobals.setCurrentNumPlayers(numPlayers);
				}
			}
		}

		return currentRound;
	}

	/**
	 * Needs a current course and a teeIndex inside its teeRecords, or it throws.
	 */
	public static int getCurrentCoursePar(int teeIndex) {
		return currentCourse.teeRecords[teeIndex].getTotalPar();
	}

    public static void initGpsUtil() {
        gpsUtil = new GpsUtil();
    }



	public static CourseSearchCriteria savedCriteria = null;
	/**
	 * Only saveSearchCriteria sets this flag; initSavedCriteria replaces the criteria without
	 * touching it.
	 */
	public static boolean searchCriteriaSaved=false;

	public static void initSavedCriteria () {
		savedCriteria = new CourseSearchCriteria ();
	}

	public static void saveSearchCriteria (CourseSearchCriteria criteria) {
		searchCriteriaSaved = true;
		savedCriteria = criteria;
	}

	public static CourseSearchCriteria getSavedSearchCriteria () {
		return savedCriteria;
	}
}
