package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.tellania.android.free.R;
import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.storage.Database;
import com.tellania.storage.FileRecordStoreManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

// Main TellaNia loader screen
public class TellaNiaActivity extends Activity {

	// Menu identifiers
	private static final int MENU_DISABLE_GROUP = Menu.FIRST;
	private static final int MENU_DISABLE_SYNC = Menu.FIRST + 1;
	private static final int MENU_ITEM_AD = Menu.FIRST + 11;
	/**
	 * Item ids are a separate namespace from group ids, so sharing Menu.FIRST with
	 * MENU_DISABLE_GROUP does not collide.
	 */
	private static final int MENU_ITEM_NEW_ROUND = Menu.FIRST;
	private static final int MENU_ITEM_ROUNDS = Menu.FIRST + 1;
	private static final int MENU_ITEM_COURSES = Menu.FIRST + 2;
	private static final int MENU_ITEM_PLAYERS = Menu.FIRST + 3;
	private static final int MENU_ITEM_SYNC = Menu.FIRST + 4;
	private static final int MENU_ITEM_PREFERENCES = Menu.FIRST + 5;
	private static final int MENU_ITEM_EXIT = Menu.FIRST + 6;

	// ----Identifiers for mobile device manufacturers----
	public static final int MFG_UNSPEC = 0;
	public static final int MFG_SONY = 1;
	public static final int MFG_NOKIA = 2;
	public static final int MFG_MOTOROLA = 3;
	public static final int MFG_RIM = 4; // RIM Blackberry
	public static final int MFG_ANDROID = 5; // Android

	public static final int PHONE_GENERIC = 0;
	public static final int PHONE_EMULATOR = 1;
	public static final int PHONE_M600 = 2;
	public static final int PHONE_P900 = 3;
	public static final int PHONE_P990 = 4;
	public static final int PHONE_W900 = 5;
	public static final int PHONE_W950 = 6;
	public static final int PHONE_BBWIDE = 7;
	public static final int PHONE_BBTALL = 8;
	public static final int PHONE_NOKIA_E6X = 9; // Nokia E6X
	public static final int PHONE_NOKIA_N80 = 10; // Nokia N80
	public static final int PHONE_NOKIA_N95 = 11; // Nokia N95
	public static final int PHONE_NOKIA_N73 = 12; // Nokia N73
	public static final int PHONE_NOKIA_E7X = 13; // E7X series
	public static final int PHONE_NOKIA_N82 = 14; // Nokia N82
	public static final int PHONE_NOKIA_N97 = 15;
	public static final int PHONE_NOKIA_5800 = 16;
	public static final int PHONE_NOKIA_C6 = 17;
	public static final int PHONE_NOKIA_N8 = 18;
	public static final int PHONE_NOKIA_X6 = 19;
	public static final int PHONE_NOKIA_C7 = 20;

	// Identifies the manufacturer of the mobile device
	public static int mfg = MFG_UNSPEC;

	/**
	 * Holds the application context rather than the activity, so this static field does not keep
	 * the activity alive.
	 */
	private static Context _context = null;

	// Connection to TellaNia embedded database
	public static Database _database = null;
	// Set to false if the application is not licensed against an expected
	// PublicKey
	private static boolean _licensed = false;

	// Obfuscator SALT
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private final Handler _handler = new Handler();

	// Callback from LVL mechanism.
	private LicenseCheckerCallback _licenseCheckerCallback = null;

	// Background LVL checker instance
	private LicenseChecker _licenseChecker = null;
	
	private static final String LOG_TAG = "com.Tellania.IGActivity";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// ** Android manufacturer only for TellaNia Free **
		mfg = MFG_ANDROID;
		
		// Display main screen
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView below, or Android throws
		// when the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Retrieve a generic handle on the application context for later use
		_context = this.getApplicationContext();

		// Set up the screen content
		setContentView(R.layout.main);

		Log.d("com.tellania.TellaNiaActivity", "TellaNia - no license check");
		// The play button and the menu are gated on this flag, so setting it here opens both.
		_licensed = true;

		// Setup the database for local access/storage
		FileRecordStoreManager.register(getFilesDir());
		_database = new Database();
		if (_database.open()) {
			IgolfGlobals.setDatabase(_database);
		} else {
			Log.e(LOG_TAG, "Database open FAILED");

			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			String title = "Fatal Error!";
			dlg.setTitle(title);
			dlg.setMessage("Unable to open Tellania database! "
					+ "Please check to make sure external storage is accessible.");
			dlg.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Closing the dialog also finishes the loader, because the app cannot
							// run without its database.
							dialog.cancel();

							// Exit the application
							finish();
						}
					});

			// show() does not block, so onCreate carries on with button setup while the dialog is
			// open.
			dlg.setCancelable(false);
			dlg.show();
		}

		// --- UI ---

		// Play button
		Button btnPlay = (Button) findViewById(R.id.Play);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If we're not licensed for this device, disallow play
				if (!_licensed) {
					showNotLicensed();
				} else {
					// With no players registered, a round cannot be set up, so play goes to player
					// registration first.
					if (IgolfGlobals.getDatabase().players
							.getActualNumberOfPlayers() == 0) {
						// No players registered - go to player register screen
						Intent intent = new Intent(TellaNiaActivity.this,
								PlayersActivity.class);
						startActivity(intent);
					} else {
						// Does a current round exist?
						if (IgolfGlobals.getCurrentRound() != null) {
							// Current round - next Hole
							int holeIndex = HoleActivityNew
									.getCurrentHoleIndex(IgolfGlobals
											.getCurrentRound());
							Intent intent = null;
							// A current hole index equal to the last index means every hole is
							// played, so the score card is shown instead of another hole.
							if (holeIndex == HoleActivityNew
									.getLastHoleIndex(IgolfGlobals
											.getCurrentRound())) {
								// All done, round complete. Display score card.
								intent = new Intent(TellaNiaActivity.this,
										PlayerScoresActivity.class);
								intent.putExtra("roundComplete", true);
								// currentHole is one-based, so index 17 is sent as hole 18.
								intent.putExtra("currentHole", holeIndex + 1);
							} else {
								// New hole
								intent = new Intent(TellaNiaActivity.this,
										HoleActivityNew.class);
								// false tells the hole screen to continue the stored round rather
								// than start one.
								intent.putExtra("newRound", false);
								intent.putExtra("currentHole", holeIndex + 1);
							}
							startActivity(intent);
						} else {
							// New round
							
							// FREE edition is limited to 5 saved rounds -
							// prevent play if the active round count reaches +5
							boolean allowNewRound = true;
							// The free edition allows at most 5 saved rounds: with 4 saved a new
							// round may start, with 5 it is refused.
							if (RoundUtil.getRoundCount() >= 5) {
								allowNewRound = false;
							}
							if (allowNewRound) {
								// Allow creation of new round
								Intent intent = new Intent(
										TellaNiaActivity.this,
										StartRoundActivity.class);
								startActivity(intent);
							} else {
								// Maximum rounds reached - prompt the user with
								// limitation
								displayFeatureLimited();
							}
						}
					}
				}
			}
		});

		Button btnExit = (Button) findViewById(R.id.Exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (IgolfGlobals.getCurrentRound() != null) {
					RoundRecord round = IgolfGlobals.getCurrentRound();
					// A non-zero end time marks a finished round; clearing the round, the course
					// and the resume id (0) keeps the next launch from resuming it.
					if (round.getEndTime() != 0) {
						// End time is set so assume the round is complete -
						// reset the round pointer
						IgolfGlobals.setCurrentRound(null);
						IgolfGlobals.setCurrentCourse(null);
						IgolfGlobals.getDatabase().properties.setResumeRoundId(0);
						// Persists the cleared resume id so it survives the process ending.
						IgolfGlobals.getDatabase().saveProperties();
					}
				}
				finish();
			}
		});

		// Cleared on every create, so onResume only closes this screen when exitPending is set
		// after the screen was built.
		IgolfGlobals.exitPending = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// When exitPending is set while this screen is in the background, returning to it closes
		// it.
		if (IgolfGlobals.exitPending) {
			// Exit the application
			finish();
		}
	}

	/**
	 * @return The generic application context
	 */
	public static Context getAppContext() {
		// Null until onCreate has run at least once.
		return _context;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Relinquish license manager
		if (_licenseChecker != null) {
			// Lets the checker release what it holds before the activity goes away; nulling it
			// makes a second call harmless.
			_licenseChecker.onDestroy();
			_licenseChecker = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add menu options for TellaNia
		super.onCreateOptionsMenu(menu);

		menu.add(MENU_DISABLE_GROUP, MENU_ITEM_NEW_ROUND, 0,
				R.string.menu_item_new_round);
		menu.add(MENU_DISABLE_GROUP, MENU_ITEM_ROUNDS, 0,
				R.string.menu_item_rounds);
		menu.add(MENU_DISABLE_GROUP, MENU_ITEM_COURSES, 0,
				R.string.menu_item_courses);
		menu.add(Menu.NONE, MENU_ITEM_PLAYERS, 0, R.string.menu_item_players);
		menu.add(MENU_DISABLE_SYNC, MENU_ITEM_SYNC, 0, R.string.menu_item_sync);
		menu.add(Menu.NONE, MENU_ITEM_PREFERENCES, 0,
				R.string.menu_item_preferences);
		menu.add(Menu.NONE, MENU_ITEM_EXIT, 0, R.string.button_exit);

		return true;
	}
	
	/**
	 * Called each time the menu opens, so the round and course items follow the current player
	 * count.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Disable menu options if no players are registered
		if (IgolfGlobals.getDatabase().players.getActualNumberOfPlayers() == 0)
			menu.setGroupEnabled(MENU_DISABLE_GROUP, false);
		else
			menu.setGroupEnabled(MENU_DISABLE_GROUP, true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// If we're not licensed for this device, disallow play, except
		// for exit
		if (!_licensed) {
			// Without a license only exit and preferences stay reachable; every other item shows
			// the license notice.
			if (item.getItemId() == MENU_ITEM_EXIT) {
				finish();
			} else if (item.getItemId() == MENU_ITEM_PREFERENCES) {
				Intent intent = new Intent(this, PreferencesScreen.class);
				this.startActivity(intent);
			} else {
				showNotLicensed();
			}
		} else {
			switch (item.getItemId()) {
			case MENU_ITEM_NEW_ROUND: {
				// FREE edition is limited to 5 saved rounds - prevent play if
				// the active round
				// count reaches +5
				boolean allowNewRound = true;
				// Same 5-round limit as the play button, so the menu cannot bypass it.
				if (RoundUtil.getRoundCount() >= 5) {
					allowNewRound = false;
				}
				if (allowNewRound) {
					// Allow creation of new round
					Intent intent = new Intent(this, StartRoundActivity.class);
					startActivity(intent);
				} else {
					// Maximum rounds reached - prompt the user with limitation
					displayFeatureLimited();
				}
			}
				break;
			case MENU_ITEM_ROUNDS: {
				Intent intent = new Intent(this, RoundsActivity.class);
				startActivity(intent);
			}
				break;

			case MENU_ITEM_COURSES: {
				Intent intent = new Intent(this, CoursesActivity.class);
				startActivity(intent);
			}
				break;

			case MENU_ITEM_PLAYERS: {
				Intent intent = new Intent(this, PlayersActivity.class);
				startActivity(intent);
			}
				break;

			case MENU_ITEM_SYNC: {
				// Start external data sync
				startSync();
			}
				break;

			case MENU_ITEM_EXIT:
				finish();
				break;

			case MENU_ITEM_PREFERENCES: {
				Intent intent = new Intent(this, PreferencesScreen.class);
				startActivity(intent);
			}
				break;

			default:
				// Unrecognised ids report false so the item counts as unhandled.
				return false;
			}
			return true;
		}
		return true;
	}

	// Log the non-loopback addresses of this device and start the sync screen
	public void startSync() {
	
			// Default to Android
			mfg = MFG_ANDROID;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						Log.d(LOG_TAG, inetAddress.getHostAddress().toString());
					}

				}
			}
		} catch (SocketException ex) {
			// A failed interface lookup only loses the log lines; the sync screen is still started
			// below.
			Log.e(LOG_TAG, ex.toString());
		}

		// Host device is Android - launch the Android Sync activity
		Intent intent = new Intent(this, SyncActivity.class);
		startActivity(intent);
	}

	// Display a 'Product not licence for this device' when no access is allowed
	// due to failed
	// LVL license check
	private void showNotLicensed() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Product license");
		dlg.setMessage("TellaNia (R) is not licenced for this device");
		dlg.setCancelable(true);
		dlg.setPositiveButton(R.string.button_ok, null);
		dlg.show();
	}

	/**
	 * Display notice that this feature is limited in the free edition of
	 * TellaNia
	 */
	private void displayFeatureLimited() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		String title = this.getText(R.string.free_limited_title).toString();
		dlg.setTitle(title);
		dlg.setMessage(R.string.free_limited_rounds_msg);
		dlg.setNegativeButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		dlg.show();
	}

	// Callback receiving the result of the license check

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public MyLicenseCheckerCallback() {
		}

		public void allow() {
      /*
       * This device is licensed to access this application
       */
			_licensed = true;
		}

		public void dontAllow() {
      /*
       * This device is not licenced to access this application. Display an
       * explanatory dialog box to the user on the main UI thread
       */
			_handler.post(new Runnable() {
				public void run() {
					showNotLicensed();
				}
			});
			// Ensure there is no access
			_licensed = false;
		}

		/**
		 * A licensing error is treated the same as a refusal and blocks play.
		 */
		public void applicationError(ApplicationErrorCode errorCode) {
      /*
       * A LVL error occurred while initialising the LVL mechanism
       */
			_licensed = false;
		}
	}
}
