/*
 * Runs the per-hole screen of a golf round. It shows each player's strokes, putts, handicap dots,
 * running score and side-game marks, plus GPS distances, tee data and a round clock, and it writes
 * typed entries back into the round's PlayerScores. The round, course, players, database and GPS
 * helper are shared through IgolfGlobals, and an IgolfScoring built in setRound answers all
 * scoring questions. onCreate loads or restores the round, fires start-of-hole game events, wires
 * five fixed player rows and a custom keyboard, then onRefresh fills the rows. Changing hole saves
 * the round, runs each game's end-of-hole check, and starts a new activity carrying the new hole
 * in its intent.
 */
package com.tellania.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.bugsense.trace.ExceptionCallback;
import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.DataSaver;
import com.tellania.data.GpsRecord;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerRecord;
import com.tellania.data.PlayerScores;
import com.tellania.data.PlayerShots;
import com.tellania.data.RoundRecord;
import com.tellania.games.GameInfo;
import com.tellania.games.GameInst;
import com.tellania.gps.GpsCoord;
import com.tellania.gps.GpsHole;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;
import com.tellania.storage.Database;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements ExceptionCallback so BugSense calls lastBreath before it sends a crash report. Each
 * instance shows one hole. Moving to another hole finishes this instance and starts another: a new
 * HoleActivityNew going back or to a chosen hole, or AdActivity going forward.
 */
public class HoleActivityNew extends Activity implements
        ExceptionCallback {
    private static String BugSenseAPIKey = "YOUR_BUGSENSE_API_KEY";

    /**
     * Called by BugSense as a crash is being reported. It attaches the current round's course
     * name, city and state. When an account email is found, that email is attached as well and
     * also becomes the report's user identifier, so the report can be tied to the round and the
     * user.
     */
    @Override
    public void lastBreath(Exception e) {
        BugSenseHandler.addCrashExtraData("courseName", _round.getCourseName());
        BugSenseHandler.addCrashExtraData("City", _round.getCourseCity());
        BugSenseHandler.addCrashExtraData("state", _round.getCourseState());
        UserEmailFetcher fetch = new UserEmailFetcher();
        String email = fetch.getEmail(this);
        if (email != null && email.length() > 0) {
            BugSenseHandler.addCrashExtraData("email", email);
            BugSenseHandler.setUserIdentifier(email);
        }
    }

    /**
     * Serves as the tag for log lines and also as the tag for the wake lock and the keyguard lock
     * created in onCreate.
     */
    private static final String LOGID = "com.intellgolf.HoleScreen";

    /**
     * Player records for the round, rebuilt from IgolfGlobals in onCreate and in reloadPlayers.
     * onRefresh and savePlayerShots act only while its size equals
     * IgolfGlobals.getCurrentNumPlayers(), so the list must be refilled before either one runs.
     */
    private ArrayList<PlayerRecord> _playersList = null;

    /**
     * One-based hole number, 1..18, exchanged between screens in the 'currentHole' extra.
     * nextHoleContinue and prevHole keep it in step with _holeIndex, including the wraps from 18
     * to 1 and from 1 to 18.
     */
    private int _currentHole;

    /**
     * Hole number padded for the title. Single digits get a space on each side, so 7 becomes " 7
     * ", while 10..18 are used as they are.
     */
    private String _currentHoleString;

    private int _satOffset;

    /**
     * Background timer that fires TimerEvent every 30 seconds. It is created only while the round
     * has no end time. onPause, onDestroy and endOfRound cancel it and set it to null, so onResume
     * can create a new one.
     */
    private Timer _timer;

    /**
     * Built when the activity object is built, so it runs posted work on that thread. TimerEvent
     * uses it to move each clock tick off the Timer thread.
     */
    private Handler _timerHandler = new Handler();

    private int _currentPlayer;

    /**
     * Elapsed round time as formatted by updateTimer. onTimerEvent reads it and then clears it.
     */
    private String _currentRoundTime;

    /**
     * Zero-based hole index, 0..17. It is the subscript for every per-hole array: scores, putts,
     * events, GPS holes and game data.
     */
    private int _holeIndex;

    /**
     * The round being played. It is re-read from IgolfGlobals in onResume, in onActivityResult and
     * in the field focus listeners, because other screens may replace the global round.
     */
    private RoundRecord _round;

    /**
     * Scoring engine over _round and the current course, rebuilt by setRound. onPrepareOptionsMenu
     * creates a bare one only if it is still null.
     */
    private IgolfScoring _iscoring;

    /**
     * Whether the distance widgets are shown and updated. setupGps, disableGps and the GPS menu
     * toggle all rewrite it, so the intent's 'gpsEnabled' value is only a starting point.
     */
    private boolean _gpsEnabled = true;

    /**
     * Tee index whose par, length and handicap the title shows. setRound starts it from player 1's
     * tees, and showPlayerTees follows whichever player's field takes focus.
     */
    private int _currentTees;

    private CustomPointsDialog _customPointsDlg;

    private WolfPartnerDialog _wolfPartnerDlg;

    /**
     * Custom games (id 24) gathered by displaySidegamePoints in game order.
     * onSidegamePointsComplete picks from it by position.
     */
    private Vector _customGames = null;

    /**
     * Wolf-type games (ids 22 and 23) gathered the same way, and read by position in the wolf
     * branch of onSidegamePointsComplete.
     */
    private Vector _wolfGames = null;

    /**
     * Chooser shown when the custom or wolf list does not hold exactly one game. The chooser's own
     * item listener dismisses it.
     */
    private AlertDialog _selectGameDlg = null;

    /**
     * Position picked in that chooser, or 0 when a single candidate skips the chooser. It is -1
     * until the first pick.
     */
    private int _selectedGamePosition = -1;

    private GamePointsDialog _gamePointsDlg;

    private ShotTrackingDialog _shotTrackingDlg;

    private TeeDetailsSmallDialog _teeDetailsSmallDlg;

    /**
     * Widgets of the five fixed player rows, found by layout id in initPlayerControls.
     * refreshPlayerRow later replaces the EditText ids with the player position, so code that runs
     * afterwards finds them by tag.
     */
    EditText _player1StrokesET;

    EditText _player1PuttsET;

    Button _player1ShotTrackingBT;

    Button _player1GamePointsBT;

    Button _player1GameScoresBT;

    EditText _player2StrokesET;

    EditText _player2PuttsET;

    Button _player2ShotTrackingBT;

    Button _player2GamePointsBT;

    Button _player2GameScoresBT;

    EditText _player3StrokesET;

    EditText _player3PuttsET;

    Button _player3ShotTrackingBT;

    Button _player3GamePointsBT;

    Button _player3GameScoresBT;

    EditText _player4StrokesET;

    EditText _player4PuttsET;

    Button _player4ShotTrackingBT;

    Button _player4GamePointsBT;

    Button _player4GameScoresBT;

    EditText _player5StrokesET;

    EditText _player5PuttsET;

    Button _player5ShotTrackingBT;

    Button _player5GamePointsBT;

    Button _player5GameScoresBT;

    /**
     * Navigation buttons. Both are disabled by the first click on either one. onResume enables
     * them again, and so does the back handler when it refuses to leave the starting hole.
     */
    Button _nextBtn;

    Button _backBtn;

    ImageButton _pauseBtn;

    /**
     * GPS on/off item kept from onCreateOptionsMenu so that onPrepareOptionsMenu can retitle it.
     * It stays null until the menu is first built.
     */
    private MenuItem _gpsToggle = null;

    /**
     * This hole's GPS points from the course's GPS record. It is null when the course has no
     * record or the hole has none of center, front or back. While it is null, onLocationUpdate
     * draws nothing.
     */
    private GpsHole _gpsData;

    private TextView _gpsDistanceCenterTV;

    private TextView _gpsDistanceFrontBackTV;

    private TextView _gpsDistanceAccuracyTV;

    private TextView _gpsDistanceSatsTV;

    private ImageButton _gpsImageView;

    /**
     * Set by endOfRound and handed to AdActivity as the 'roundOver' extra.
     */
    private boolean _roundOver = false;

    /**
     * Set by prevHole when back is pressed on the hole the round started from. The back handler
     * then stays on this hole instead of starting a new screen.
     */
    private boolean _atFirstHole = false;

    private int _firstHoleIndex = 0;

    /**
     * Index of the round's last hole, computed in nextHoleContinue as the hole before the starting
     * one and passed forward as 'lastHoleIndex'.
     */
    private int _lastHoleIndex = 0;

    /**
     * Position of the player whose field last took focus. When focus moves to a different player,
     * the title switches to that player's tees.
     */
    private int _lastPosition = 0;

    /**
     * Cursor into the game list for endOfHole. nextHole resets it to 0, so every game is checked
     * again on each attempt to leave the hole.
     */
    private int _endHoleGameIndex;

    /**
     * Integer game indexes that can be pressed on this hole. IgolfScoring.checkForPresses fills it
     * in startOfHole, pressScreen removes entries, and adjustPressables renumbers them.
     */
    private Vector _pressableGames;

    private PressesDialog _pressesDlg;

    /**
     * Power service and wake lock, used only when the GPSAlwaysOn preference is set.
     */
    private PowerManager _powerManager = null;

    private PowerManager.WakeLock _wakeLock = null;

    /**
     * Keyguard lock, disabled when the BypassKeyGuard preference is set. onDestroy, onPauseRound
     * and endOfRound each re-enable it and set it to null, so a later release path finds nothing
     * left to do.
     */
    private KeyguardManager _keyguardManager = null;

    private KeyguardManager.KeyguardLock _keyguardLock = null;

    /**
     * Copy of the GPSAlwaysOn preference read in onCreate. It changes how onPause and setupGps
     * treat the location listener when the screen goes away or the hole has no GPS points.
     */
    private boolean _gpsAlwaysOn = false;

    /*
     * Games adapter
     */
    private int _gameIndex = -1;

    /**
     * Game names with initials, rebuilt by initGamesList as the data behind the game spinner.
     */
    ArrayList<String> _gameStrings = null;

    private ImageView _goToHoleView = null;

    AlertDialog _goToHoleDlg = null;

    /**
     * Blocks a second back or next click while the first click is starting the next screen. Both
     * handlers set it before doing any work.
     */
    boolean _haveBackOrNextClick = false;

    /**
     * Menu item ids. onCreateOptionsMenu passes each id as the order argument too, so items appear
     * in id order.
     */
    private static final int MENU_ITEM_GPS = Menu.FIRST;

    private static final int MENU_ITEM_SHOTS = Menu.FIRST + 1;

    private static final int MENU_ITEM_MY_SCORECARD = Menu.FIRST + 2;

    private static final int MENU_ITEM_GPS_TOGGLE = Menu.FIRST + 3;

    private static final int MENU_ITEM_PAUSE_ROUND = Menu.FIRST + 4;

    private static final int MENU_ITEM_NET_SCORECARD = Menu.FIRST + 5;

    private static final int MENU_ITEM_STABLEFORD_SCORECARD = Menu.FIRST + 6;

    private static final int MENU_ITEM_TEE_DETAILS = Menu.FIRST + 7;

    private static final int MENU_ITEM_PLAYERS = Menu.FIRST + 8;

    private static final int MENU_ITEM_SIDEGAME_POINTS = Menu.FIRST + 9;

    private static final int MENU_ITEM_SIDEGAME_SCORES = Menu.FIRST + 10;

    private static final int MENU_ITEM_SIDEGAMES = Menu.FIRST + 11;

    private static final int MENU_ITEM_ROUND_TIMER = Menu.FIRST + 12;

    private static final int MENU_ITEM_START = Menu.FIRST + 13;

    private static final int MENU_ITEM_PRESS = Menu.FIRST + 14;

    private static final int MENU_ITEM_DONE_AT_9 = Menu.FIRST + 15;

    private static final int MENU_ITEM_COURSE_INFO = Menu.FIRST + 16;

    private static final int MENU_ITEM_EXIT = Menu.FIRST + 17;

    /**
     * Menu group ids. onPrepareOptionsMenu enables or disables the games group and the 2+ players
     * group, and removes the press group when nothing can be pressed.
     */
    private static final int MENU_GROUP_GPS = Menu.FIRST;

    private static final int MENU_GROUP_GAMES = Menu.FIRST + 1;

    private static final int MENU_GROUP_PRESS = Menu.FIRST + 2;

    private static final int MENU_GROUP_DONE_AT_9 = Menu.FIRST + 3;

    private static final int MENU_GROUP_2PLUS_PLAYERS = Menu.FIRST + 4;

    /**
     * Codes passed to startActivityForResult and matched against requestCode in onActivityResult.
     */
    private static final int RESULT_ADD_PLAYERS_COMPLETE = 11;

    private static final int RESULT_SIDEGAMES_COMPLETE = 12;

    private static final int RESULT_ROUND_TIMER_UPDATED = 13;

    private static final int RESULT_SIDEGAME_SCORES = 14;

    /**
     * Marks for the game points button. The wolf and the partner share one mark, and OSHOT_STRING
     * marks set event bits in games 11, 12 and 13.
     */
    private static final String WOLF_STRING = "<";

    private static final String PARTNER_STRING = "<";

    private static final String OSHOT_STRING = "x";

    private static final String GPTDOT_STRING = "x";

    View _holescreenView = null;

    /**
     * Custom number keyboard from R.xml.shotkeyboard. onKeyboardActionListener types its keys into
     * the focused field.
     */
    Keyboard _keyboard = null;

    KeyboardView _keyboardView = null;

    boolean _doneEnteringScores = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts first so a failure anywhere in the rest of setup is captured.
        // Registering this activity as the callback lets lastBreath add the round's details.
        BugSenseHandler.initAndStartSession(this, BugSenseAPIKey);
        BugSenseHandler.setExceptionCallback(this);
        // The custom title feature must be requested before setContentView, and its layout set
        // after it. Android rejects a feature request made after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.hole_screen_new);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.hole_title);

        Intent intent = getIntent();
        boolean newRound = intent.getBooleanExtra("newRound", false);
        _holescreenView = findViewById(R.id.holescreen_layout);

        // The round comes from process-wide globals. It is null after the process has been
        // recreated, and it is then rebuilt from the resume id stored in the database.
        _round = IgolfGlobals.getCurrentRound(this);
        UserEmailFetcher emailFetch = new UserEmailFetcher();
        String email = emailFetch.getEmail(this);
        // Sets the BugSense user identifier from the account email, when one is found, before any
        // further setup can fail.
        if (email != null && email.length() > 0) {
            BugSenseHandler.setUserIdentifier(email);
        }

        BugSenseHandler.addCrashExtraData("NewRound", newRound ? "true"
                : "false");

        IgolfGlobals.exitPending = false;
        // Without a round nothing on the screen can be filled, so a failed restore closes the
        // activity at once.
        if (_round == null) {
            if (!loadRoundFromSavedId()) {
                BugSenseHandler
                        .addCrashExtraData("RoundRestoredFromSavedId", "false");
                finish();
                return;
            } else {
                _round = IgolfGlobals.getCurrentRound();
                BugSenseHandler
                        .addCrashExtraData("RoundRestoredFromSavedId", "true");
            }
        }

        _gameIndex = 0;
        // Selects the game shown in the rows. A missing extra gives 0, the first game.
        _gameIndex = intent.getIntExtra("gameIndex", 0);

        // Must exist before setRound runs. setRound calls initGamesList, which calls setGameIndex,
        // and that looks up the index in this list.
        _pressableGames = new Vector();

        setRound(_round);
        // A hole number in 1..18 maps straight to an index. Any other value, such as 0, falls back
        // to the last hole where player 1 has a score, or to the starting hole if there is none.
        _currentHole = intent.getIntExtra("currentHole", 1);

        if (_currentHole >= 1 && _currentHole <= 18) {
            _holeIndex = _currentHole - 1;
        } else {
            _holeIndex = getCurrentHoleIndex(_round);
        }

        if (_currentHole < 10) {
            _currentHoleString = " " + Integer.toString(_currentHole) + " ";
        } else {
            _currentHoleString = Integer.toString(_currentHole);
        }

        /*
         * Take care of what happens if there is a problem writing newly created
         * round
         */
        if (newRound) {
            // A new round is written first. The loop then polls once a second until the saver
            // gives it a nonzero database id, which the resume-round property stored at the end of
            // onCreate uses. updateTimer then formats the first clock text.
            saveRound(); /*
                         * force a write so that we get a good dbid immediately
                         * also for timer
                         */
            while (_round.getDbId() == 0) {
                try {
                    Thread.sleep(1000);
                    Log.d(LOGID, "awaiting dbid to be assigned"); /*
                                                                  * wait for
                                                                  * write to
                                                                  * happen
                                                                  */
                } catch (Exception e) {
                }
            }
            updateTimer(false);
        }

        // GPS is set up only when the caller asks for it. setupGps may still turn it off when the
        // hole has no GPS points.
        _gpsEnabled = intent.getBooleanExtra("gpsEnabled", true);
        if (_gpsEnabled) {
            setupGps(true);
        }

        // Distance widgets may be missing from the layout. Every later use checks for null first.
        _gpsDistanceCenterTV = (TextView) findViewById(R.id.gps_distance_center);
        _gpsDistanceFrontBackTV = (TextView) findViewById(R.id.gps_distance_fb);
        _gpsDistanceAccuracyTV = (TextView) findViewById(R.id.gps_distance_accuracy);
        _gpsDistanceSatsTV = (TextView) findViewById(R.id.gps_distance_sats);
        _gpsImageView = (ImageButton) findViewById(R.id.gps_icon);
        if (_gpsImageView != null) {
            _gpsImageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    displayGpsDetails();
                }
            });
        }

        // Shows or hides the distance widgets to match the flag that setupGps just set.
        updateGpsControls();

        // All row and title setup needs the current course. Without one, only the GPS widgets are
        // prepared and no resume id is stored.
        CourseRecord courseRecord = IgolfGlobals.getCurrentCourse();
        if (courseRecord != null) {
            TextView tv = (TextView) findViewById(R.id.hole_number);
            tv.setText(_currentHoleString);

            // Sends every game its start event and fills _pressableGames. It runs before the rows
            // are drawn, so the selected game and the press state are already known.
            startOfHole();

            setTeeInfo();
            loadPlayers();
            // Passing false means game standings are drawn only once every player has strokes on
            // this hole.
            scorePlayers(false);

            // The list is filled from the global player records in slot order, so row i always
            // shows player index i.
            _playersList = new ArrayList<PlayerRecord>();
            for (int index = 0; index < IgolfGlobals.getCurrentNumPlayers(); index++) {
                _playersList.add(IgolfGlobals.getCurrentPlayerRecord(index));
            }

            // Must run before setupScoreEditHandlers and setupButtonClickHandlers, which attach
            // listeners to the widgets found here.
            initPlayerControls();

            setupScoreEditHandlers();
            setupButtonClickHandlers();

            /* Start the timer running */
            onTimerEvent.run();

            // The clock has just been drawn once. Ticks every 30 seconds follow, but only for a
            // round with no end time, and only if no timer exists yet.
            if (_timer == null && 0 == _round.getEndTime()) {
                _timer = new Timer();
                _timer.schedule(new TimerEvent(), 30000, 30000);
            }
            _nextBtn = (Button) findViewById(R.id.hole_next);

            // The label shows the next hole in play order. For a round started at index 9, index
            // 17 leads to index 0, labelled 'Hole 1'. On the last hole nextHoleIndex returns -1
            // and the layout's own text stays.
            int nextHoleIdx = nextHoleIndex();
            if (nextHoleIdx != -1) {
                _nextBtn.setText("Hole " + (nextHoleIdx + 1));
            }

            if (_nextBtn != null) {
                _nextBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        // Only the first click is acted on. Both buttons are locked so that a
                        // quick second tap cannot advance twice while the next screen starts.
                        if (_haveBackOrNextClick) {
                            Log.d(LOGID,
                                    "supression of click in _nextBtn, holeIndex = "
                                            + _holeIndex);
                        } else {
                            _haveBackOrNextClick = true;

                            _nextBtn.setEnabled(false);
                            _nextBtn.setClickable(false);
                            _backBtn.setEnabled(false);
                            _backBtn.setClickable(false);

                            // Saves the rows and the round. It advances _holeIndex and
                            // _currentHole only when every game accepts the hole and this is not
                            // the last hole. The ad screen receives whatever values result.
                            nextHole();
                            Intent intent = new Intent(HoleActivityNew.this,
                                    AdActivity.class);
                            intent.putExtra("currentHole", _currentHole);
                            intent.putExtra("gpsEnabled", _gpsEnabled);
                            intent.putExtra("holeIndex", _holeIndex);
                            intent.putExtra("lastHoleIndex", _lastHoleIndex);
                            intent.putExtra("gameIndex", _gameIndex);
                            intent.putExtra("roundOver", _roundOver);
                            startActivity(intent);
                            // This instance ends here. The next hole is shown by the activity
                            // started from AdActivity.
                            finish();
                        }

                    }
                });
            }

            _pauseBtn = (ImageButton) findViewById(R.id.pause_round);
            if (_pauseBtn != null) {
                _pauseBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        // Takes the same path as the Pause Round menu item. Item id 0 leaves the
                        // exit flag unset.
                        onPauseRound(0);

                    }
                });
            }

            _backBtn = (Button) findViewById(R.id.hole_back);

            // The starting hole has no previous hole (prevHoleIndex returns -1), so the button's
            // label is empty there.
            int prevHoleIdx = prevHoleIndex();
            if (prevHoleIdx != -1) {
                _backBtn.setText("Hole " + (prevHoleIdx + 1));
            } else {
                _backBtn.setText("");
            }
            if (_backBtn != null) {
                _backBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        if (_haveBackOrNextClick) {
                            Log.d(LOGID,
                                    "supression of click in _backBtn, holeIndex = "
                                            + _holeIndex);
                        } else {
                            _haveBackOrNextClick = true;
                            _nextBtn.setEnabled(false);
                            _nextBtn.setClickable(false);
                            _backBtn.setEnabled(false);
                            _backBtn.setClickable(false);

                            // Saves, then either flags the starting hole or steps the indexes back
                            // and rescores. A new instance on the earlier hole is started only in
                            // the second case.
                            prevHole();
                            if (!_atFirstHole) {
                                Intent intent = new Intent(HoleActivityNew.this,
                                        HoleActivityNew.class);

                                intent.putExtra("newRound", false);
                                intent.putExtra("currentHole", _currentHole);
                                intent.putExtra("gpsEnabled", _gpsEnabled);
                                intent.putExtra("gameIndex", _gameIndex);
                                startActivity(intent);
                                finish();
                            } else {
                                // At the starting hole the click lock is undone, so both buttons
                                // work again.
                                Toast.makeText(HoleActivityNew.this,
                                        "This is the starting hole.",
                                        Toast.LENGTH_SHORT).show();

                                _haveBackOrNextClick = false;
                                _nextBtn.setEnabled(true);
                                _nextBtn.setClickable(true);
                                _backBtn.setEnabled(true);
                                _backBtn.setClickable(true);
                            }
                        }
                    }
                });
            }

            _goToHoleView = (ImageView) findViewById(R.id.hole_icon);
            if (_goToHoleView != null) {
                _goToHoleView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                    }
                });
            }

            /* Get profile setting for gps_always_on */
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // Read from the default shared preferences. onPause, onResume and later setupGps calls
            // act on it.
            _gpsAlwaysOn = prefs.getBoolean("GPSAlwaysOn", false);

            /*
             * Keep the CPU awake while GPS is always on
             */
            if (_gpsAlwaysOn) {
                if (_powerManager == null) {
                    _powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                }

                if (_powerManager != null) {
                    // A partial wake lock keeps the CPU running while the screen may turn off. It
                    // is not reference-counted, so a single release in onDestroy, onPauseRound or
                    // endOfRound frees it.
                    _wakeLock = _powerManager.newWakeLock(
                            PowerManager.PARTIAL_WAKE_LOCK, LOGID);
                    _wakeLock.setReferenceCounted(false);
                    _wakeLock.acquire();
                }
            }

            // With BypassKeyGuard set, the keyguard is disabled while this screen lives, and each
            // exit path re-enables it.
            if (prefs.getBoolean("BypassKeyGuard", false)) {
                _keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                _keyguardLock = _keyguardManager.newKeyguardLock(LOGID);
                _keyguardLock.disableKeyguard();
            }
            // The keyboard is built from XML and attached to the view in the layout. Its listener
            // writes each key into whichever field has focus.
            _keyboard = new Keyboard(this, R.xml.shotkeyboard);

            _keyboardView = (KeyboardView) findViewById(R.id.keyboardview);
            _keyboardView.setKeyboard(_keyboard);
            _keyboardView
                    .setOnKeyboardActionListener(onKeyboardActionListener);

            // Fills the rows now that the players, widgets and handlers exist.
            onRefresh();

            // Stores this round's database id as the resume id. loadRoundFromSavedId uses it to
            // restore the round if the process is recreated.
            IgolfGlobals.getDatabase().properties.setResumeRoundId(_round
                    .getDbId());
            IgolfGlobals.getDatabase().saveProperties();
            Log.d(LOGID, "resumeID set to: " + _round.getDbId());
        }
    }

    /**
     * Re-registers GPS, restores the round if the globals were lost, restarts the 30-second clock
     * that onPause stopped, and reloads players because another screen may have changed scores. It
     * also unlocks the navigation buttons that a click left disabled.
     */
    @Override
    public void onResume() {
        /*
         * Enable location listeners
         */
        super.onResume();
        // The old listener is removed before setupGps registers a new one, so only one is active.
        // setupGps also recomputes _gpsEnabled.
        disableGps(false);
        setupGps(true);

        updateGpsControls();

        if (_round == null) {
            if (!loadRoundFromSavedId()) {
                finish();
                return;
            } else {
                _round = IgolfGlobals.getCurrentRound();
            }
        }
        if (_round != null) {
            // Draws the clock at once. The timer is created only when onPause left it null and the
            // round has no end time.
            onTimerEvent.run();
            if (_timer == null && 0 == _round.getEndTime()) {
                _timer = new Timer();
                _timer.schedule(new TimerEvent(), 30000, 30000);
            }

            /*
             * We want to reload players in case a scorecard has been updated
             */
            reloadPlayers();
        }

        // A click on back or next disables both buttons. Returning from another screen has to
        // enable them again, or the hole could not be left.
        if (_nextBtn != null) {
            _nextBtn.setEnabled(true);
            _nextBtn.setClickable(true);
        }

        if (_backBtn != null) {
            _backBtn.setEnabled(true);
            _backBtn.setClickable(true);
        }

        // Build.VERSION.SDK is a string, parsed here to choose the display call, because
        // Display.getSize exists only from API level 13.
        Integer integer = Integer.valueOf(Build.VERSION.SDK);
        int width;
        int height;
        if (integer < 13) {
            Display display = getWindowManager().getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }

        Log.d(LOGID, "Screen size (width/height) : " + width + "/" + height);

        /*
         * In resume we may reshow the custom keyboard here
         */
        boolean showIt = true;
        // The custom keyboard is hidden only when all three conditions hold: screen height under
        // 825 pixels, five players, and at least one game with GPS on. Otherwise it is rebuilt and
        // attached again.
        if (height < 825) {
            if (IgolfGlobals.getCurrentNumPlayers() == 5) {
                IgolfScoring igs = new IgolfScoring();
                int count = igs.getGameCount();
                if (count >= 1 && _gpsEnabled) {
                    showIt = false;
                }
            }
        }
        if (showIt) {

            _keyboard = new Keyboard(this, R.xml.shotkeyboard);

            _keyboardView = (KeyboardView) findViewById(R.id.keyboardview);
            _keyboardView.setKeyboard(_keyboard);
            _keyboardView
                    .setOnKeyboardActionListener(onKeyboardActionListener);
        } else {
            hideCustomKeyboard();
        }
    }

    /**
     * Rows are found by the tag 'player<n>Row', with n counted from 1. GONE removes a row from the
     * layout, so enablePlayerRow(3, false) hides the third row. A missing container or tag is
     * ignored.
     */
    public void enablePlayerRow(int playerIndex, boolean enabled) {
        String tag = "player" + playerIndex + "Row";
        View holescreenView = findViewById(R.id.holescreen_layout);
        if (holescreenView != null) {
            View rowView = holescreenView.findViewWithTag(tag);
            if (rowView != null) {
                rowView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Caches the widgets of all five rows by layout id, whether or not a row is used. Rows without
     * a player are hidden later by onRefresh; their widgets stay set.
     */
    public void initPlayerControls() {

        _player1StrokesET = (EditText) findViewById(R.id.player1_hole_shots);
        _player1PuttsET = (EditText) findViewById(R.id.player1_hole_putts);
        _player1ShotTrackingBT = (Button) findViewById(R.id.player1_shotTracking);
        _player1GamePointsBT = (Button) findViewById(R.id.player1_gamePoints);
        _player1GameScoresBT = (Button) findViewById(R.id.player1_gameScores);

        _player2StrokesET = (EditText) findViewById(R.id.player2_hole_shots);
        _player2PuttsET = (EditText) findViewById(R.id.player2_hole_putts);
        _player2ShotTrackingBT = (Button) findViewById(R.id.player2_shotTracking);
        _player2GamePointsBT = (Button) findViewById(R.id.player2_gamePoints);
        _player2GameScoresBT = (Button) findViewById(R.id.player2_gameScores);

        _player3StrokesET = (EditText) findViewById(R.id.player3_hole_shots);
        _player3PuttsET = (EditText) findViewById(R.id.player3_hole_putts);
        _player3ShotTrackingBT = (Button) findViewById(R.id.player3_shotTracking);
        _player3GamePointsBT = (Button) findViewById(R.id.player3_gamePoints);
        _player3GameScoresBT = (Button) findViewById(R.id.player3_gameScores);

        _player4StrokesET = (EditText) findViewById(R.id.player4_hole_shots);
        _player4PuttsET = (EditText) findViewById(R.id.player4_hole_putts);
        _player4ShotTrackingBT = (Button) findViewById(R.id.player4_shotTracking);
        _player4GamePointsBT = (Button) findViewById(R.id.player4_gamePoints);
        _player4GameScoresBT = (Button) findViewById(R.id.player4_gameScores);

        _player5StrokesET = (EditText) findViewById(R.id.player5_hole_shots);
        _player5PuttsET = (EditText) findViewById(R.id.player5_hole_putts);
        _player5ShotTrackingBT = (Button) findViewById(R.id.player5_shotTracking);
        _player5GamePointsBT = (Button) findViewById(R.id.player5_gamePoints);
        _player5GameScoresBT = (Button) findViewById(R.id.player5_gameScores);
    }

    /**
     * Looks up the keyboard view if onCreate never reached it. It is then hidden and disabled, so
     * its keys take no input.
     */
    public void hideCustomKeyboard() {
        if (_keyboardView == null) {
            _keyboardView = (KeyboardView) findViewById(R.id.keyboardview);
        }
        _keyboardView.setVisibility(View.GONE);
        _keyboardView.setEnabled(false);

    }

    /**
     * Shows the custom keyboard. For a given view it also closes the system soft keyboard, so only
     * one keyboard is on screen.
     */
    public void showCustomKeyboard(View v) {
        _keyboardView.setVisibility(View.VISIBLE);
        _keyboardView.setEnabled(true);
        if (v != null) {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public boolean isCustomKeyboardVisible() {
        return _keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets bit 0 of the player's event word for this hole, the bit the code treats as a ringed
     * score. Events 0x04 become 0x05, and the short cast keeps the low 16 bits.
     */
    private void setRingedEvent(int i) {

        PlayerScores playerScore = _round.playerScores[i];
        int events = (int) playerScore.getHoleEvents(_holeIndex);
        events |= 1;

        playerScore.setHoleEvents(_holeIndex, (short) events);

    }

    /**
     * Clears only bit 0, so 0x05 becomes 0x04 and every other event bit survives.
     */
    private void resetRingedEvent(int i) {
        PlayerScores playerScore = _round.playerScores[i];
        int events = (int) playerScore.getHoleEvents(_holeIndex);
        events &= ~1;

        playerScore.setHoleEvents(_holeIndex, (short) events);

    }

    /**
     * Zeroes the stored strokes and clears the ringed bit. An emptied field therefore leaves no
     * computed Stableford score behind.
     */
    private void resetStrokes(int i) {

        PlayerScores playerScore = _round.playerScores[i];

        playerScore.setHoleScores(_holeIndex, (byte) 0);

        /*
         * Also reset the bit for stableford or ringed score
         */
        int events = (int) playerScore.getHoleEvents(_holeIndex);
        events &= ~1;

        playerScore.setHoleEvents(_holeIndex, (short) events);
    }

    /**
     * Zeroes the stored putts when a putts field is emptied.
     */
    private void resetPutts(int i) {
        PlayerScores playerScore = _round.playerScores[i];
        playerScore.setHolePutts(_holeIndex, (byte) 0);
    }

    /**
     * True unless some player in the given game has a putts field that is disabled or empty.
     * Players outside the game are ignored. With players 1 and 3 in the game, a blank putts field
     * for player 3 gives false, whatever player 2's field holds. Fields are found by tag because
     * refreshPlayerRow replaces their ids.
     */
    private boolean allPuttsEntered(GameInst gameInst) {
        boolean result = true;
        View holescreenView = findViewById(R.id.holescreen_layout);
        for (int i = 0; i < IgolfGlobals.getCurrentNumPlayers(); i++) {
            String editTextID = "player" + (i + 1) + "_hole_putts";
            EditText editText = (EditText) holescreenView
                    .findViewWithTag(editTextID);
            boolean edited = false;
            if (editText.isEnabled() && editText.getText().length() > 0) {
                edited = true;
            }
            if (gameInst.isPlaying(i) && !edited) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Compares the stored strokes for the hole with the number in strokesText. When they differ,
     * it clears the ringed bit, so a typed score replaces a computed one. Callers pass a string
     * built from an 8-character buffer whose unused slots are '\0'; trim removes those, so a
     * single digit is parsed.
     */
    private void checkStrokes(int index, String strokesText) {
        /*
         * If the new value isn't the same as the old value we should reset the
         * ringedEvent
         */
        PlayerScores playerScore = _round.playerScores[index];
        int strokes = (int) playerScore.getHoleScores(_holeIndex);

        if (strokes != Integer.parseInt(strokesText.trim())) {
            resetRingedEvent(index);
        }
    }

    /**
     * Attaches a TextWatcher to each strokes and putts field, and these watchers set the entry
     * order. A finished strokes entry is either checked or turned into a ringed score, then focus
     * goes to that player's putts or to the next player's strokes. A putts entry moves on to the
     * next player. In the last row, the putts entry saves every row and rescores the games.
     */
    public void setupScoreEditHandlers() {

        if (_player1StrokesET != null) {
            _player1StrokesET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                public void afterTextChanged(Editable s) {
                    // An emptied field zeroes this player's stored strokes and ringed bit.
                    int length = s.length();
                    if (length == 0) {
                        resetStrokes(0);
                    } else {
                        char[] buf = new char[8];
                        s.getChars(0, 1, buf, 0);
                        // A leading '1' is taken as the start of a two-digit score (10..19) and
                        // waits for the second digit. Any other first digit is a complete score:
                        // '5' goes on at once, '1' waits, and '12' goes on.
                        if (buf[0] != '1' || s.length() == 2) {
                            if (buf[0] == '0') {
                                // In a Stableford round (option 2), typing 0 asks for the ringed
                                // score. Strokes and the ringed bit are cleared,
                                // calculateStablefordStrokes stores par plus handicap strokes plus
                                // 2 or 1, and the 0 is replaced by that number. The replace calls
                                // this watcher again with the new digit. setRingedEvent then sets
                                // the bit again after that nested call.
                                if (_iscoring.testRoundOptions(2)) { /* check against ringed score */
                                    resetStrokes(0);

                                    String message = calculateStablefordStrokes(0);
                                    s.replace(0, 1, message);
                                    setRingedEvent(0);
                                }
                            } else {
                                // buf holds only the first character, so checkStrokes gets one
                                // digit.
                                String value = new String(buf);
                                checkStrokes(0, value);
                            }

                            if (_player1PuttsET != null) {
                                _player1PuttsET.requestFocus();
                            }

                            // Focus moves to putts when that field is enabled. Otherwise it goes
                            // straight to player 2's strokes, or back to player 1's strokes when
                            // this is the only player.
                            if (_player1PuttsET != null) {
                                if (_player1PuttsET.isEnabled()) {
                                    _player1PuttsET.requestFocus();
                                } else {
                                    if (_playersList.size() == 1) {
                                        _player1StrokesET.requestFocus();
                                    } else {
                                        _player2StrokesET.requestFocus();

                                    }
                                }
                            }
                        }
                    }

                    // The system soft keyboard is closed after every change, which leaves the
                    // custom keyboard for entry.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            _player1StrokesET.getWindowToken(), 0);
                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }
        if (_player1PuttsET != null) {
            _player1PuttsET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                public void afterTextChanged(Editable s) {
                    // An emptied putts field zeroes the stored putts. Any entry passes focus to
                    // player 2's strokes.
                    int length = s.length();
                    if (length == 0) {
                        resetPutts(0);
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                _player1PuttsET.getWindowToken(), 0);
                        if (_player2StrokesET != null) {
                            _player2StrokesET.requestFocus();
                        }

                    }

                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }

        if (_player2StrokesET != null) {
            _player2StrokesET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                // Same rules as player 1's strokes, written with early returns. An emptied field
                // zeroes strokes, and a lone leading '1' returns before focus moves.
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    if (length == 0) {
                        resetStrokes(1);
                        return;
                    }

                    char[] buf = new char[8];
                    s.getChars(0, 1, buf, 0);
                    if (buf[0] == '1') {
                        if (s.length() != 2) {

                            return;
                        }
                    }
                    if (buf[0] == '0') {
                        // The ringed-score replace works as in player 1's watcher, for position 1.
                        if (_iscoring.testRoundOptions(2)) { /* check against ringed score */
                            resetStrokes(1);

                            String message = calculateStablefordStrokes(1);
                            s.replace(0, 1, message);
                            setRingedEvent(1);

                        }
                    } else {
                        String value = new String(buf);
                        checkStrokes(1, value);
                    }

                    if (_player2PuttsET != null) {
                        if (_player2PuttsET.isEnabled()) {
                            _player2PuttsET.requestFocus();
                        } else {
                            // Focus wraps to player 1 when this is the last row (two players).
                            // Otherwise it goes to player 3's strokes.
                            if (_playersList.size() == 2) {
                                _player1StrokesET.requestFocus();
                            } else {
                                _player3StrokesET.requestFocus();
                            }
                        }
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            _player1StrokesET.getWindowToken(), 0);
                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }
        if (_player2PuttsET != null) {
            _player2PuttsET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    if (length == 0) {
                        resetPutts(1);
                    } else {
                        // With exactly two players this putts entry finishes the hole. Every row's
                        // fields are copied into the round and the games are rescored.
                        if (_playersList.size() == 2) {
                            savePlayerShots();
                            scorePlayers(true);
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                _player1StrokesET.getWindowToken(), 0);
                        if (_player3StrokesET != null) {
                            _player3StrokesET.requestFocus();
                        }

                    }

                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }

        if (_player3StrokesET != null) {
            _player3StrokesET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                // Third row, position 2, with the same entry rules: a lone leading '1' waits, and
                // 0 in a Stableford round becomes the ringed score.
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    if (length == 0) {
                        resetStrokes(2);
                        return;
                    }

                    char[] buf = new char[8];
                    s.getChars(0, 1, buf, 0);
                    if (buf[0] == '1') {
                        if (s.length() != 2) {

                            return;
                        }
                    }
                    if (buf[0] == '0') {
                        if (_iscoring.testRoundOptions(2)) { /* check against ringed score */
                            resetStrokes(2);

                            String message = calculateStablefordStrokes(2);
                            s.replace(0, 1, message);
                            setRingedEvent(2);

                        }

                    } else {
                        String value = new String(buf);
                        checkStrokes(2, value);

                    }

                    if (_player3PuttsET != null) {
                        if (_player3PuttsET.isEnabled()) {
                            _player3PuttsET.requestFocus();
                        } else {
                            // Wraps to player 1 when there are three players. Otherwise it
                            // continues to player 4's strokes.
                            if (_playersList.size() == 3) {
                                _player1StrokesET.requestFocus();
                            } else {
                                _player4StrokesET.requestFocus();
                            }
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            _player1StrokesET.getWindowToken(), 0);

                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }
        if (_player3PuttsET != null) {
            _player3PuttsET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    if (length == 0) {
                        resetPutts(2);
                    } else {
                        // With three players this putts entry finishes the hole, so all rows are
                        // saved and scored.
                        if (_playersList.size() == 3) {
                            savePlayerShots();
                            scorePlayers(true);
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                _player1StrokesET.getWindowToken(), 0);
                        if (_player4StrokesET != null) {
                            _player4StrokesET.requestFocus();
                        }
                    }

                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }

        if (_player4StrokesET != null) {
            _player4StrokesET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                // Fourth row, position 3, with the same entry rules as the rows above.
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    if (length == 0) {
                        resetStrokes(3);
                        return;
                    }

                    char[] buf = new char[8];
                    s.getChars(0, 1, buf, 0);
                    if (buf[0] == '1') {
                        if (s.length() != 2) {

                            return;
                        }
                    }
                    if (buf[0] == '0') {
                        if (_iscoring.testRoundOptions(2)) { /* check against ringed score */
                            resetStrokes(3);

                            String message = calculateStablefordStrokes(3);
                            s.replace(0, 1, message);
                            setRingedEvent(3);

                        }

                    } else {
                        String value = new String(buf);
                        checkStrokes(3, value);

                    }

                    if (_player4PuttsET != null) {
                        if (_player4PuttsET.isEnabled()) {
                            _player4PuttsET.requestFocus();
                        } else {
                            // Wraps to player 1 when there are four players. Otherwise it
                            // continues to player 5's strokes.
                            if (_playersList.size() == 4) {
                                _player1StrokesET.requestFocus();
                            } else {
                                _player5StrokesET.requestFocus();
                            }
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            _player1StrokesET.getWindowToken(), 0);

                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }
        if (_player4PuttsET != null) {
            _player4PuttsET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    if (length == 0) {
                        resetPutts(3);
                    } else {
                        // With four players this putts entry finishes the hole and triggers the
                        // save and rescore.
                        if (_playersList.size() == 4) {
                            savePlayerShots();
                            scorePlayers(true);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                _player1StrokesET.getWindowToken(), 0);
                        if (_player5StrokesET != null) {
                            _player5StrokesET.requestFocus();
                        }

                    }

                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }

        if (_player5StrokesET != null) {
            _player5StrokesET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                // Fifth row, position 4. No row follows it, so a finished entry moves to its own
                // putts field, or back to player 1 when putts are disabled.
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    if (length == 0) {
                        resetStrokes(4);
                        return;
                    }

                    char[] buf = new char[8];
                    s.getChars(0, 1, buf, 0);
                    if (buf[0] == '1') {
                        if (s.length() != 2) {

                            return;
                        }
                    }
                    if (buf[0] == '0') {
                        if (_iscoring.testRoundOptions(2)) { /* check against ringed score */
                            resetStrokes(4);

                            String message = calculateStablefordStrokes(4);
                            s.replace(0, 1, message);
                            setRingedEvent(4);

                        }
                    } else {
                        String value = new String(buf);
                        checkStrokes(4, value);
                    }

                    if (_player5PuttsET != null) {
                        _player5PuttsET.requestFocus();
                    }

                    // Focus goes to putts above, then again in this check, which settles on player
                    // 1's strokes when putts are disabled.
                    if (_player5PuttsET != null) {
                        if (_player5PuttsET.isEnabled()) {
                            _player5PuttsET.requestFocus();
                        } else {
                            _player1StrokesET.requestFocus();
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            _player1StrokesET.getWindowToken(), 0);
                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }
        if (_player5PuttsET != null) {
            _player5PuttsET.addTextChangedListener(new TextWatcher() {

                boolean _hadTextGoingIn = false;

                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    if (length == 0) {
                        resetPutts(4);
                    } else {
                        // With five players this putts entry finishes the hole: all rows are saved
                        // and the games rescored.
                        if (_playersList.size() == 5) {
                            savePlayerShots();
                            scorePlayers(true);
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                _player1StrokesET.getWindowToken(), 0);
                    }

                }

                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    if (count == 0 || count != after) {
                        _hadTextGoingIn = false;
                        return;
                    }

                    _hadTextGoingIn = true;
                }

                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });
        }

    }

    /**
     * Each row has three buttons: shot tracking, side-game points for that row's player (index
     * 0..4), and side-game scores for the selected game. A touch tints the button and turns its
     * text green. The touch listener returns false so the click still fires, and refreshPlayerRow
     * restores the dark tint and white text.
     */
    public void setupButtonClickHandlers() {

        _player1ShotTrackingBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Opens shot tracking at player index 0.
                displayShotTracking(0);
            }
        });

        _player1ShotTrackingBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player1ShotTrackingBT.getBackground();
                // SRC_ATOP paints the colour over the drawable's opaque pixels only, so the
                // button's shape is kept.
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player1ShotTrackingBT.setTextColor(Color.GREEN);

                return false;
            }
        });

        _player1GamePointsBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The points dialog opens for this row's player, index 0.
                displaySidegamePoints(0);

            }
        });

        _player1GamePointsBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player1GamePointsBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player1GamePointsBT.setTextColor(Color.GREEN);

                return false;
            }
        });

        _player1GameScoresBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                displaySidegameScores();
            }
        });

        _player1GameScoresBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player1GameScoresBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player1GameScoresBT.setTextColor(Color.GREEN);

                return false;
            }
        });
        _player2ShotTrackingBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The no-argument call also opens at player index 0.
                displayShotTracking();
            }
        });
        _player2ShotTrackingBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player2ShotTrackingBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player2ShotTrackingBT.setTextColor(Color.GREEN);

                return false;
            }
        });

        _player2GamePointsBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Points dialog for the second row's player, index 1.
                displaySidegamePoints(1);

            }
        });
        _player2GamePointsBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player2GamePointsBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player2GamePointsBT.setTextColor(Color.GREEN);

                return false;
            }
        });

        _player2GameScoresBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                displaySidegameScores();

            }
        });

        _player2GameScoresBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player2GameScoresBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player2GameScoresBT.setTextColor(Color.GREEN);

                return false;
            }
        });
        _player3ShotTrackingBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                displayShotTracking();

            }
        });
        _player3ShotTrackingBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player3ShotTrackingBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player3ShotTrackingBT.setTextColor(Color.GREEN);

                return false;
            }
        });
        _player3GamePointsBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Points dialog for the third row's player, index 2.
                displaySidegamePoints(2);

            }
        });
        _player3GamePointsBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player3GamePointsBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player3GamePointsBT.setTextColor(Color.GREEN);

                return false;
            }
        });

        _player3GameScoresBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                displaySidegameScores();

            }
        });
        _player3GameScoresBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player3GameScoresBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player3GameScoresBT.setTextColor(Color.GREEN);

                return false;
            }
        });

        _player4ShotTrackingBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                displayShotTracking();

            }
        });
        _player4ShotTrackingBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player4ShotTrackingBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player4ShotTrackingBT.setTextColor(Color.GREEN);

                return false;
            }
        });
        _player4GamePointsBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Points dialog for the fourth row's player, index 3.
                displaySidegamePoints(3);

            }
        });
        _player4GamePointsBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player4GamePointsBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player4GamePointsBT.setTextColor(Color.GREEN);

                return false;
            }
        });

        _player4GameScoresBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                displaySidegameScores();

            }
        });
        _player4GameScoresBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player4GameScoresBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player4GameScoresBT.setTextColor(Color.GREEN);

                return false;
            }
        });

        _player5ShotTrackingBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                displayShotTracking();

            }
        });
        _player5ShotTrackingBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player5ShotTrackingBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player5ShotTrackingBT.setTextColor(Color.GREEN);

                return false;
            }
        });
        _player5GamePointsBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Points dialog for the fifth row's player, index 4.
                displaySidegamePoints(4);

            }
        });
        _player5GamePointsBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player5GamePointsBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player5GamePointsBT.setTextColor(Color.GREEN);

                return false;
            }
        });
        _player5GameScoresBT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                displaySidegameScores();

            }
        });
        _player5GameScoresBT.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                Drawable d = _player5GameScoresBT.getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(
                        Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _player5GameScoresBT.setTextColor(Color.GREEN);

                return false;
            }
        });

    }

    /**
     * Redraws the title, reloads and rescores, then refills _playersList from the globals. The
     * refill must come before onRefresh, which draws only when the list size equals the global
     * player count.
     */
    public void reloadPlayers() {
        setTeeInfo();
        loadPlayers();
        scorePlayers(false);

        _playersList.clear();
        for (int index = 0; index < IgolfGlobals.getCurrentNumPlayers(); index++) {
            _playersList.add(IgolfGlobals.getCurrentPlayerRecord(index));
        }

        onRefresh();
    }

    /**
     * The system back key does not leave the hole. A toast points to Pause Round, which saves the
     * round and releases the locks first.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this,
                "Please use the menu item 'Pause Round' to go back.",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Runs before each menu display. The games group is enabled only when game 0 has a GameInfo,
     * and the 2+ players group follows the list size. _gpsToggle comes from onCreateOptionsMenu,
     * which runs before this. Once removed, the press group stays out of this menu.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (_iscoring == null) {
            _iscoring = new IgolfScoring();
        }

        GameInfo ginfo = GameInfo.getInstance(_iscoring, 0);
        menu.setGroupEnabled(MENU_GROUP_GAMES, ginfo != null);
        menu.setGroupEnabled(MENU_GROUP_2PLUS_PLAYERS,
                _playersList.size() >= 2 ? true : false);

        if (_gpsEnabled) {
            _gpsToggle.setTitle(R.string.menu_item_gps_off);
        } else {
            _gpsToggle.setTitle(R.string.menu_item_gps_on);
        }

        if (_pressableGames.size() == 0) {

            menu.removeGroup(MENU_GROUP_PRESS);
        }
        return true;
    }

    /**
     * Saves the round every time the screen leaves the foreground and stops the clock and its
     * pending tick. onResume restarts both the timer and GPS.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d(LOGID, "onPause Called");

        saveRound();
        if (_timer != null) {

            _timer.cancel();

            _timer = null;
        }
        _timerHandler.removeCallbacks(onTimerEvent);

        // Without GPSAlwaysOn the listener is dropped. With it, the listener is registered again
        // with 10.0 and 30000 as distance and time, instead of the zeros used while the screen is
        // showing.
        if (_gpsEnabled) {

            /*
             * we turn off the GPS listener at this point if user didn't specify
             * GpsAlwaysOn option
             */
            if (!_gpsAlwaysOn) {
                disableGps(true);

            }

            else {
                setupGps(true, 10.0f, 30000);
            } /* reset the gps time interval */
        }

    }

    /**
     * Releases everything onCreate acquired: the timer, the pending tick, the wake lock, the
     * keyguard lock and the GPS listener. Each release sets its field to null, so another release
     * path (onPauseRound, endOfRound) finds nothing left to do.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOGID, "onDestroy Called");

        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        _timerHandler.removeCallbacks(onTimerEvent);

        if (_wakeLock != null && _wakeLock.isHeld()) {
            _wakeLock.release();
            _wakeLock = null;
        }

        if (_keyguardLock != null) {
            _keyguardLock.reenableKeyguard();
            _keyguardLock = null;
        }

        if (_gpsEnabled) {

            disableGps(false);
        }
    }

    @Override
    public void onUserInteraction() {
    }

    /**
     * Only sets a header title. No items are added here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo mi) {
        super.onCreateContextMenu(menu, v, mi);
        menu.setHeaderTitle(R.string.menu_context_title_rounds);

    }

    /**
     * The menu is built once per instance, and its items depend on the hole, which stays fixed for
     * the instance. It returns false when there is no round, and then no menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = false;
        super.onCreateOptionsMenu(menu);

        /*
         * Add Menu items to the menu. Menu items are associated with a group.
         * The group can be activated, disabled, hidden, and even multiple
         * selections from a list.
         */
        if (_round != null) {
            int firstHoleIndex = _round.getStartedFrom();
            // Start Timer is offered only on the hole the round started from.
            if (_holeIndex == firstHoleIndex) {
                menu.add(0, MENU_ITEM_START, MENU_ITEM_START,
                        R.string.menu_item_start_timer);
            }

            // Press appears only if presses were available when the menu was built.
            // onPrepareOptionsMenu removes it once the list empties.
            if (_pressableGames.size() > 0) {
                menu.add(MENU_GROUP_PRESS, MENU_ITEM_PRESS, MENU_ITEM_PRESS,
                        R.string.menu_item_press);
            }

            // Index 8 is hole 9 of a round started at index 0, and index 17 is hole 18 of a round
            // started at index 9. Both are the ninth hole played, where Done at 9 is offered.
            if ((firstHoleIndex == 0 && _holeIndex == 8)
                    || (firstHoleIndex == 9 && _holeIndex == 17)) {
                menu.add(MENU_GROUP_DONE_AT_9, MENU_ITEM_DONE_AT_9,
                        MENU_ITEM_DONE_AT_9, R.string.menu_item_done_at_9);
            }

            menu.add(MENU_GROUP_GPS, MENU_ITEM_GPS, MENU_ITEM_GPS,
                    R.string.menu_item_toggle_gps);
            menu.add(Menu.NONE, MENU_ITEM_SHOTS, MENU_ITEM_SHOTS,
                    R.string.menu_item_shots);
            menu.add(Menu.NONE, MENU_ITEM_MY_SCORECARD, MENU_ITEM_MY_SCORECARD,
                    R.string.menu_item_scorecard);
            MenuItem miNetScorecard = menu.add(Menu.NONE,
                    MENU_ITEM_NET_SCORECARD, MENU_ITEM_NET_SCORECARD,
                    R.string.menu_item_net_scorecard);
            MenuItem miStablefordScorecard = menu.add(Menu.NONE,
                    MENU_ITEM_STABLEFORD_SCORECARD,
                    MENU_ITEM_STABLEFORD_SCORECARD,
                    R.string.menu_item_stableford_scorecard);
            menu.add(MENU_GROUP_GAMES, MENU_ITEM_SIDEGAME_POINTS,
                    MENU_ITEM_SIDEGAME_POINTS, R.string.menu_item_game_points);
            menu.add(MENU_GROUP_GAMES, MENU_ITEM_SIDEGAME_SCORES,
                    MENU_ITEM_SIDEGAME_SCORES, R.string.menu_item_game_scores);
            MenuItem miTeeDetails = menu.add(Menu.NONE, MENU_ITEM_TEE_DETAILS,
                    MENU_ITEM_TEE_DETAILS, R.string.menu_item_tee_details);
            menu.add(Menu.NONE, MENU_ITEM_PLAYERS, MENU_ITEM_PLAYERS,
                    R.string.menu_item_players);
            menu.add(MENU_GROUP_2PLUS_PLAYERS, MENU_ITEM_SIDEGAMES,
                    MENU_ITEM_SIDEGAMES, R.string.menu_item_games);
            menu.add(Menu.NONE, MENU_ITEM_PAUSE_ROUND, MENU_ITEM_PAUSE_ROUND,
                    R.string.menu_item_pause_round);
            menu.add(Menu.NONE, MENU_ITEM_ROUND_TIMER, MENU_ITEM_ROUND_TIMER,
                    R.string.menu_item_round_timer);
            // Kept so onPrepareOptionsMenu can switch the title between GPS on and GPS off.
            _gpsToggle = menu.add(MENU_GROUP_GPS, MENU_ITEM_GPS_TOGGLE,
                    MENU_ITEM_GPS_TOGGLE, R.string.menu_item_gps_on);

            MenuItem miCourseDetails = menu.add(Menu.NONE,
                    MENU_ITEM_COURSE_INFO, MENU_ITEM_COURSE_INFO,
                    R.string.menu_item_course_info);

            menu.add(Menu.NONE, MENU_ITEM_EXIT, MENU_ITEM_EXIT,
                    R.string.button_exit);

            // These four items are added but disabled.
            miNetScorecard.setEnabled(false);
            miStablefordScorecard.setEnabled(false);
            miTeeDetails.setEnabled(false);
            miCourseDetails.setEnabled(false);
            created = true;
        }

        return created;
    }

    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every id handled below and false otherwise, so the framework can pass
        // unknown items on.
        boolean handled = false;
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

        case MENU_ITEM_SHOTS:
            displayShotTracking();
            break;
        case MENU_ITEM_GPS:
            displayGpsDetails();
            break;
        // Turning GPS off sets manualGpsOverride, which makes each later setupGps leave it off, on
        // later holes too. Turning it on clears the override. setupGps may still leave GPS off
        // when this hole has no GPS points, which the toast reports.
        case MENU_ITEM_GPS_TOGGLE:
            if (_gpsEnabled) {
                _gpsEnabled = false;
                IgolfGlobals.manualGpsOverride = true;
                disableGps(true);
                updateGpsControls();
            } else {
                _gpsEnabled = true;
                IgolfGlobals.manualGpsOverride = false;
                setupGps(true);
                if (_gpsData != null) {
                    updateGpsControls();
                } else {
                    Toast
                            .makeText(
                                    HoleActivityNew.this,
                                    "No GPS data available for this hole. Please use GPS/Survey Option",
                                    Toast.LENGTH_LONG).show();
                }
            }
            break;
        case MENU_ITEM_SIDEGAME_POINTS:
            displaySidegamePoints(0);
            break;
        case MENU_ITEM_SIDEGAME_SCORES:
            displaySidegameScores();
            break;

        case MENU_ITEM_MY_SCORECARD:
            displayScorecard();
            break;
        case MENU_ITEM_NET_SCORECARD:
            displayGroupScores(false);
            break;
        case MENU_ITEM_STABLEFORD_SCORECARD:
            displayGroupScores(true);
            break;
        case MENU_ITEM_PLAYERS: {
            displayAddPlayers();
            break;
        }

        case MENU_ITEM_SIDEGAMES: {
            displaySidegames();

            break;
        }
        // Ends the round after nine holes. endOfRound stamps the end time and saves, then the
        // scores screen opens as a completed round.
        case MENU_ITEM_DONE_AT_9: {
            endOfRound();
            Intent intent = new Intent(this.getApplicationContext(),
                    PlayerScoresActivity.class);
            intent.putExtra("roundComplete", true);
            intent.putExtra("currentHole", _currentHole);
            startActivity(intent);
            finish();

            break;
        }
        case MENU_ITEM_TEE_DETAILS: {
            displayTeeDetailsSmall();
            break;
        }
        case MENU_ITEM_ROUND_TIMER: {
            displayRoundTimer();
            break;
        }

        // Restarts the clock from now. End time 0 marks the round as running, so the 30-second
        // timer is created the next time onCreate or onResume finds none.
        case MENU_ITEM_START: {
            if (_round != null) {
                Date now = new Date();
                _round.setStartTime(now.getTime());
                _round.setEndTime(0L);
                updateTimer(false);
                saveRound();
            }

            break;
        }

        case MENU_ITEM_PRESS: {

            pressScreen();
            break;
        }

        // Both items go through onPauseRound. Only MENU_ITEM_EXIT sets the exit flag.
        case MENU_ITEM_PAUSE_ROUND:
        case MENU_ITEM_EXIT:
            onPauseRound(item.getItemId());
            break;
        // Shows the current course's name, city, state and phone in a dialog with a single OK
        // button.
        case MENU_ITEM_COURSE_INFO: {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            String title = getText(R.string.menu_item_course_info).toString();
            dlg.setTitle(title);

            String courseInfo = IgolfGlobals.getCurrentCourse().getName();

            courseInfo += "\n" + IgolfGlobals.getCurrentCourse().getCity()
                    + ", " + IgolfGlobals.getCurrentCourse().getState();
            courseInfo += "\n" + IgolfGlobals.getCurrentCourse().getPhone();

            dlg.setMessage(courseInfo);
            dlg.setNegativeButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            dlg.show();
            break;
        }
        default: {
            return handled;
        }
        }

        return true;
    }

    /**
     * Runs the same save and end-of-hole checks as the next button, then opens the given
     * zero-based hole. The extra is holeIndex + 1, so 4 opens hole 5.
     */
    public void onSwitchHole(int holeIndex) {
        nextHole();
        Intent intent = new Intent(this, HoleActivityNew.class);
        intent.putExtra("newRound", false);
        intent.putExtra("currentHole", holeIndex + 1);
        intent.putExtra("gpsEnabled", _gpsEnabled);
        intent.putExtra("gameIndex", _gameIndex);
        startActivity(intent);
        finish();
    }

    /**
     * Leaves the round without ending it. It clears the manual GPS override, saves, releases the
     * wake and keyguard locks, and stops GPS. Dropping the shared GPS helper makes setupGps build
     * a new one through initGpsUtil the next time.
     */
    public void onPauseRound(int itemId) {
        IgolfGlobals.manualGpsOverride = false;
        /*
         * If the back button is somehow used to get out of hole view. The
         * routine below should commit the round record to the database
         */

        saveRound();

        if (_wakeLock != null && _wakeLock.isHeld()) {
            _wakeLock.release();
            _wakeLock = null;
        }

        if (_keyguardLock != null) {
            _keyguardLock.reenableKeyguard();
            _keyguardLock = null;
        }

        if (_gpsEnabled) {
            disableGps(true);
            IgolfGlobals.gpsUtil = null; /*
                                           * This action should make sure we re
                                           * init next call
                                           */
        }

        /* Exit Pending logic below */
        if (MENU_ITEM_EXIT == itemId) {
            IgolfGlobals.exitPending = true;
        }

        finish();
    }

    /**
     * Hides rows 2-5, then shows rows 1..n and fills each one, so a smaller player count leaves no
     * stale rows. Row 1 is never hidden. Nothing happens while _playersList and the global count
     * disagree.
     */
    private void onRefresh() {

        if (_playersList.size() == IgolfGlobals.getCurrentNumPlayers()) {
            enablePlayerRow(2, false);
            enablePlayerRow(3, false);
            enablePlayerRow(4, false);
            enablePlayerRow(5, false);

            for (int index = 0; index < IgolfGlobals.getCurrentNumPlayers(); index++) {
                int playerNumber = index + 1;
                enablePlayerRow(playerNumber, true);

                refreshPlayerRow(index, _playersList.get(index));
            }
        }

    }

    /**
     * Fills one row from the round: name, strokes, handicap dots, putts, running score and
     * shot-tracking letters. When the player is in the selected game it also fills game points and
     * standings. Widgets are found by tags 'player<n>_...' with n = position + 1. Any exception,
     * such as a missing tag, is logged and ends the refresh of this row only.
     */
    private void refreshPlayerRow(int position, PlayerRecord player) {
        /*
         * Get the user interface elements for the current player
         */
        View playersView = findViewById(R.id.holescreen_layout);
        String nameTag;
        String scoreTag;
        String strokesTag;
        String dotsTag;
        String puttsTag;

        String shotTrackingTag;
        String gamePointsTag;
        String gameScoresTag;

        int playerNumber = position + 1;
        nameTag = "player" + playerNumber + "_name";
        scoreTag = "player" + playerNumber + "_round_score";
        strokesTag = "player" + playerNumber + "_hole_shots";
        dotsTag = "player" + playerNumber + "_dots";
        puttsTag = "player" + playerNumber + "_hole_putts";
        shotTrackingTag = "player" + playerNumber + "_shotTracking";
        gamePointsTag = "player" + playerNumber + "_gamePoints";
        gameScoresTag = "player" + playerNumber + "_gameScores";

        final EditText editTextStrokes = (EditText) playersView
                .findViewWithTag(strokesTag);
        final EditText editTextPutts = (EditText) playersView
                .findViewWithTag(puttsTag);

        final Button buttonShotTracking = (Button) playersView
                .findViewWithTag(shotTrackingTag);
        final Button buttonGamePoints = (Button) playersView
                .findViewWithTag(gamePointsTag);
        final Button buttonGameScores = (Button) playersView
                .findViewWithTag(gameScoresTag);

        try {
            if (_round != null) {
                final PlayerScores playerScore = _round.playerScores[position];
                if (player != null) {
                    TextView text = (TextView) playersView
                            .findViewWithTag(nameTag);
                    if (text != null) {
                        text.setText(player.getScorecardName());
                    }

                    Integer strokeInt = new Integer(playerScore
                            .getHoleScores(_holeIndex));

                    String tmpStr;

                    // Zero strokes means nothing has been entered, shown as an empty field.
                    if (strokeInt.intValue() == 0) {
                        tmpStr = "";
                    } else {
                        tmpStr = strokeInt.toString();
                    }

                    editTextStrokes.setText(tmpStr);
                    // The field's id becomes the 0-based position, so the listeners below can read
                    // which player they serve. This replaces the layout id, so later code finds
                    // the field by tag.
                    editTextStrokes.setId(position);
                    // With select-all, a key from the custom keyboard replaces the whole value,
                    // because onKey deletes the selection before it inserts.
                    editTextStrokes.setSelectAllOnFocus(true);
                    // Clearing focus and requesting it again reselects the text on each tap. When
                    // the custom keyboard is showing, the system keyboard is closed first.
                    editTextStrokes.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (isCustomKeyboardVisible()) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(),
                                        0);
                            }
                            EditText ev = ((EditText) v);
                            ev.clearFocus();
                            ev.requestFocus();

                        }
                    });
                    editTextStrokes
                            .setOnFocusChangeListener(new OnFocusChangeListener() {
                                public void onFocusChange(View v,
                                        boolean hasFocus) {
                                    // _round is re-read because another screen may have replaced
                                    // the current round.
                                    _round = IgolfGlobals.getCurrentRound();
                                    int position = v.getId();

                                    // On focus loss the text is stored as the hole's strokes, with
                                    // empty stored as 0, and the byte cast applied. The running
                                    // total and the game buttons are then redrawn. playerScore is
                                    // the object captured when the row was filled.
                                    if (!hasFocus) {
                                        /*
                                         * When we move focus away from the
                                         * strokes field, we set the strokes and
                                         * total for the player
                                         */
                                        EditText editText = (EditText) v;
                                        String tmpStr = editText.getText()
                                                .toString();

                                        int tmpInt = 0;
                                        if (tmpStr.length() != 0) {
                                            tmpInt = Integer.parseInt(tmpStr);

                                        }

                                        playerScore.setHoleScores(_holeIndex,
                                                (byte) tmpInt);
                                        setPlayerTotal(position);
                                    }

                                    // Moving focus to another player's field switches the title to
                                    // that player's tees.
                                    if (_lastPosition != position) {
                                        _lastPosition = position;
                                        showPlayerTees(position);
                                    }
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(
                                            v.getWindowToken(), 0);
                                }

                            });

                    /* Dots setup */
                    String dotsStr;

                    // Handicap strokes for this hole, shown as dots beside the strokes.
                    dotsStr = handicapDotsString(position);

                    TextView textView = (TextView) playersView
                            .findViewWithTag(dotsTag);

                    if (textView != null) {
                        textView.setText(dotsStr);
                    }

                    /* End Dots setup */

                    /* Putts setup */
                    if (playerScore.getTrackPutts()) {
                        // Putts are editable only for players who track them. Otherwise the field
                        // is disabled and blank, which allPuttsEntered counts as missing.
                        editTextPutts.setEnabled(true);

                        Integer puttInt = new Integer(playerScore
                                .getHolePutts(_holeIndex));
                        // Putts show blank only while both strokes and putts are zero. Strokes 4
                        // with putts 0 shows '0'.
                        if (strokeInt.intValue() == 0
                                && puttInt.intValue() == 0) {
                            tmpStr = "";
                        } else {
                            tmpStr = puttInt.toString();

                        }
                        editTextPutts.setText(tmpStr);
                        editTextPutts.setId(position);
                        editTextPutts.setSelectAllOnFocus(true);
                        editTextPutts.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (isCustomKeyboardVisible()) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(
                                            v.getWindowToken(), 0);
                                }
                                EditText ev = ((EditText) v);
                                ev.clearFocus();
                                ev.requestFocus();

                            }
                        });
                        editTextPutts
                                .setOnFocusChangeListener(new OnFocusChangeListener() {
                                    public void onFocusChange(View v,
                                            boolean hasFocus) {
                                        // Same store-on-focus-loss pattern as the strokes field,
                                        // writing putts. Putts do not change the running total, so
                                        // no total is redrawn here.
                                        int position = v.getId();
                                        _round = IgolfGlobals.getCurrentRound();
                                        if (!hasFocus) {
                                            /*
                                             * When we move focus away from the
                                             * putts field, we set the putts
                                             * for the player
                                             */
                                            EditText editText = (EditText) v;
                                            String tmpStr = editText.getText()
                                                    .toString();
                                            int tmpInt = 0;
                                            if (tmpStr.length() != 0) {
                                                tmpInt = Integer
                                                        .parseInt(tmpStr);
                                            }

                                            playerScore.setHolePutts(_holeIndex,
                                                    (byte) tmpInt);

                                        }

                                        if (_lastPosition != position) {
                                            _lastPosition = position;
                                            showPlayerTees(position);
                                        }
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(
                                                v.getWindowToken(), 0);
                                    }
                                });
                    } else {
                        editTextPutts.setEnabled(false);
                        editTextPutts.setText("");
                    }

                    /* End Putts setup */

                    /* Players Score Setup */
                    TextView playersRunningScoreTV = (TextView) playersView
                            .findViewWithTag(scoreTag);
                    if (playersRunningScoreTV != null) {

                        String total;
                        // Option 2 switches the running score to the Stableford string. Otherwise
                        // it shows the score relative to par.
                        if (_iscoring
                                .testRoundOptions(2)) {
                            total = _iscoring.stablefordScoreStr(position,
                                    _holeIndex);
                        } else {
                            total = _iscoring.scoreVsParStr(position, _holeIndex);
                        }
                        playersRunningScoreTV.setText(total);
                        // Preferences' "Show running totals" off hides the cell.
                        playersRunningScoreTV.setVisibility(IgolfGlobals.getDatabase().properties
                                .getShowRunningTotals() ? View.VISIBLE : View.INVISIBLE);
                    }

                    /* End Players Score Setup */

                    /* Shot Tracking setup */

                    String shotStr = shotTracking(position);

                    // Two characters: the drive on the left and the chip or approach on the right,
                    // as built by shotTracking.
                    buttonShotTracking.setText(shotStr);
                    buttonShotTracking.setId(position);

                    // Restores the dark tint and white text that a touch replaced.
                    Drawable d = buttonShotTracking.getBackground();
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(
                            Color.parseColor("#2E2E2E"),
                            PorterDuff.Mode.SRC_ATOP);
                    d.setColorFilter(filter);
                    buttonShotTracking.setTextColor(Color.WHITE);

                    /* End Shot Tracking Setup */

                    /* Game Points Setup */
                    /*
                     * Only display the game points if user is playing the game
                     */
                    if (isPlayingGame(position, _gameIndex)) {
                        // Both game buttons are shown for a player in the selected game.
                        buttonGamePoints.setVisibility(View.VISIBLE);
                        buttonGameScores.setVisibility(View.VISIBLE);
                        String pointStr = gamePointsString(position);
                        buttonGamePoints.setText(pointStr);

                        d = buttonGamePoints.getBackground();
                        PorterDuffColorFilter filter1 = new PorterDuffColorFilter(
                                Color.parseColor("#2E2E2E"),
                                PorterDuff.Mode.SRC_ATOP);
                        d.setColorFilter(filter1);
                        buttonGamePoints.setTextColor(Color.WHITE);

                        /* Game Scores Setup */
                        GameInfo gameInfo = _iscoring.getGameInfo(_gameIndex);
                        GameInst gameInst = _iscoring.getGameInst(_gameIndex);
                        /*
                         * Only display the game scores if user is playing the
                         * game
                         */
                        if (gameInst.isPlaying(position)) {
                            // Standings for this hole. A string longer than 3 characters drops the
                            // text size to 12 so it fits the button.
                            String gameStandings = gameInfo.holeStandings(
                                    position, _holeIndex).format(true, "=");
                            buttonGameScores.setText(gameStandings);

                            if (gameStandings.length() > 3) {
                                buttonGameScores.setTextSize(12f);
                            } else {
                                buttonGameScores.setTextSize(14f);
                            }

                        }

                        d = buttonGameScores.getBackground();
                        PorterDuffColorFilter filter2 = new PorterDuffColorFilter(
                                Color.parseColor("#2E2E2E"),
                                PorterDuff.Mode.SRC_ATOP);
                        d.setColorFilter(filter2);
                        buttonGameScores.setTextColor(Color.WHITE);

                        /* End Game Scores Setup */

                    } else {
                        // Players outside the selected game lose both game buttons.
                        buttonGamePoints.setVisibility(View.GONE);
                        buttonGameScores.setVisibility(View.GONE);
                    }
                    /* End Game Points Setup */
                }
            }
        } catch (Exception e) {
            Log.e(LOGID, "refreshPlayerRow exception " + e.getMessage());
        }

    }

    /**
     * Called when a strokes field loses focus. It redraws that player's running score, then
     * refreshes game points and standings for every player in the selected game.
     */
    private void setPlayerTotal(int position) {
        /*
         * Get the user interface elements for the current player
         */
        View playersView = findViewById(R.id.holescreen_layout);
        String scoreTag;
        String gamePointsTag;
        String gameScoresTag;

        boolean haveAllPutts = true;

        int playerNumber = position + 1;
        scoreTag = "player" + playerNumber + "_round_score";

        TextView text = (TextView) playersView.findViewWithTag(scoreTag);
        if (text != null) {
            String total;
            if (_iscoring.testRoundOptions(2)) {
                total = _iscoring.stablefordScoreStr(position, _holeIndex);
            } else {
                total = _iscoring.scoreVsParStr(position, _holeIndex);
            }
            text.setText(total);
        }

        for (int i = 0; i < _playersList.size(); i++) {

            if (isPlayingGame(i, _gameIndex)) {
                gamePointsTag = "player" + (i + 1) + "_gamePoints";
                gameScoresTag = "player" + (i + 1) + "_gameScores";

                final Button buttonGamePoints = (Button) playersView
                        .findViewWithTag(gamePointsTag);
                if (buttonGamePoints != null) {
                    String pointStr = gamePointsString(i);
                    buttonGamePoints.setText(pointStr);
                }

                final Button buttonGameScores = (Button) playersView
                        .findViewWithTag(gameScoresTag);
                if (buttonGameScores != null) {

                    GameInfo gameInfo = _iscoring.getGameInfo(_gameIndex);
                    GameInst gameInst = _iscoring.getGameInst(_gameIndex);
                    // For a game whose name contains 'Chip ins', standings wait until all of its
                    // players have entered putts.
                    if (gameInfo.name.contains("Chip ins")) {
                        haveAllPutts = allPuttsEntered(gameInst);
                    }
                    /*
                     * Only display the game scores if user is playing the game
                     */
                    if (gameInst.isPlaying(i) && haveAllPutts) {
                        String gameStandings = gameInfo.holeStandings(i,
                                _holeIndex).format(true, "=");
                        buttonGameScores.setText(gameStandings);

                    }

                }
            }
        }
    }

    /*
     * Used to update player shots and putts from the edit fields.
     */
    private void savePlayerShots() {
        // Copies every row's fields into the round, but only while the list and the global player
        // count agree. Row i maps to player index i.
        if (_playersList.size() == IgolfGlobals.getCurrentNumPlayers()) {
            for (int index = 0; index < IgolfGlobals.getCurrentNumPlayers(); index++) {
                savePlayerRow(index, _playersList.get(index));
            }
        }

    }

    /**
     * Stores the strokes and putts text as bytes, with empty stored as 0. A disabled putts field
     * is blank, so it stores 0 putts. A parse error is logged and leaves the fields after it
     * unsaved.
     */
    private void savePlayerRow(int position, PlayerRecord player) {
        /*
         * Save the values entered in the player's row.
         */
        View playersView = findViewById(R.id.holescreen_layout);
        String strokesTag;

        String puttsTag;

        int playerNumber = position + 1;

        strokesTag = "player" + playerNumber + "_hole_shots";

        puttsTag = "player" + playerNumber + "_hole_putts";

        final EditText editTextStrokes = (EditText) playersView
                .findViewWithTag(strokesTag);

        final EditText editTextPutts = (EditText) playersView
                .findViewWithTag(puttsTag);

        try {
            if (_round != null) {
                final PlayerScores playerScore = _round.playerScores[position];

                if (player != null) {

                    /*
                     * Set the players strokes for the hole from the value in the
                     * editTextStrokes field.
                     */
                    String tmpStr = editTextStrokes.getText().toString();

                    int tmpInt = 0;
                    if (tmpStr.length() != 0) {
                        tmpInt = Integer.parseInt(tmpStr);

                    }

                    playerScore.setHoleScores(_holeIndex, (byte) tmpInt);

                    tmpStr = editTextPutts.getText().toString();
                    tmpInt = 0;
                    if (tmpStr.length() != 0) {
                        tmpInt = Integer.parseInt(tmpStr);

                    }

                    playerScore.setHolePutts(_holeIndex, (byte) tmpInt);
                }
            }
        } catch (Exception e) {
            Log.e(LOGID, "savePlayerRow exception " + e.getMessage());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-read first, because the child screens work on the global round.
        _round = IgolfGlobals.getCurrentRound();
        // The players and side-games screens trigger a rescore on OK, and the timer screen needs
        // no refresh. The game-scores screen returns the game to show in 'gameIndex', or 0 if the
        // extra is absent, and the spinner and rows are rebuilt for it.
        if (requestCode == RESULT_ADD_PLAYERS_COMPLETE) {
            if (resultCode == RESULT_OK) {
                playersChanged();
            }
        } else if (requestCode == RESULT_SIDEGAMES_COMPLETE) {
            if (resultCode == RESULT_OK) {
                gameChanges();
            }
        } else if (requestCode == RESULT_ROUND_TIMER_UPDATED) {
            if (resultCode == RESULT_OK) {
                // Do nothing, no refresh
            }
        } else if (requestCode == RESULT_SIDEGAME_SCORES) {
            if (resultCode == RESULT_OK) {
                _gameIndex = data.getIntExtra("gameIndex", 0);
                initGamesList();
                onRefresh();
            }
        }

    }

    /**
     * Shows or hides the five distance widgets together, following _gpsEnabled. Widgets missing
     * from the layout are skipped.
     */
    public void updateGpsControls() {

        if (_gpsDistanceCenterTV != null) {
            _gpsDistanceCenterTV.setVisibility(_gpsEnabled ? View.VISIBLE
                    : View.GONE);
        }
        if (_gpsDistanceFrontBackTV != null) {
            _gpsDistanceFrontBackTV.setVisibility(_gpsEnabled ? View.VISIBLE
                    : View.GONE);
        }
        if (_gpsDistanceAccuracyTV != null) {
            _gpsDistanceAccuracyTV.setVisibility(_gpsEnabled ? View.VISIBLE
                    : View.GONE);
        }
        if (_gpsImageView != null) {
            _gpsImageView.setVisibility(_gpsEnabled ? View.VISIBLE : View.GONE);
        }
        if (_gpsDistanceSatsTV != null) {
            _gpsDistanceSatsTV
                    .setVisibility(_gpsEnabled ? View.VISIBLE : View.GONE);
        }

    }

    public void displayGpsDetails() {
        Intent intent = new Intent(this, GpsDistancesActivity.class);
        intent.putExtra("currentHole", _currentHole);
        intent.putExtra("gpsEnabled", _gpsEnabled);
        // Bit 1 of the round mask is the bit setTeeInfo reads to label lengths in meters. It is
        // passed on as 'meters'.
        boolean meters = _round.testMaskBits((byte) 1);
        intent.putExtra("meters", meters);
        startActivity(intent);
    }

    public void displayRoundTimer() {
        Intent intent = new Intent(this, RoundTimerActivity.class);
        intent.putExtra("currentHole", _currentHole);
        // Started for a result, but onActivityResult does nothing for this code.
        startActivityForResult(intent, RESULT_ROUND_TIMER_UPDATED);

    }

    public void displayScorecard() {
        Intent intent = new Intent(this, ScorecardActivity.class);
        intent.putExtra("currentHole", _currentHole);
        // Asks for Stableford display when round option 2 is set. Player names go in as extras
        // 'player1'..'playerN'.
        if (_iscoring.testRoundOptions(2)) {
            intent.putExtra("showStableford", true);
        }
        String tagStr;
        for (int i = 0; i < _playersList.size(); i++) {
            tagStr = "player" + (i + 1);
            intent.putExtra(tagStr, _playersList.get(i).getScorecardName());
        }
        startActivity(intent);
    }

    /**
     * Uses the same name extras. The caller chooses net or Stableford display.
     */
    public void displayGroupScores(boolean showStableford) {
        Intent intent = new Intent(this, GroupScorecardActivity.class);
        intent.putExtra("currentHole", _currentHole);
        intent.putExtra("showStableford", showStableford);
        String tagStr;
        for (int i = 0; i < _playersList.size(); i++) {
            tagStr = "player" + (i + 1);
            intent.putExtra(tagStr, _playersList.get(i).getScorecardName());
        }

        startActivity(intent);
    }

    /**
     * Opens game scores for the selected game. That screen may return another game index, which
     * onActivityResult applies.
     */
    public void displaySidegameScores() {
        Intent intent = new Intent(this, GameScoresActivity.class);
        intent.putExtra("playerIndex", 0);
        intent.putExtra("currentHole", _currentHole);
        intent.putExtra("gameIndex", _gameIndex);
        String tagStr;

        for (int i = 0; i < _playersList.size(); i++) {
            tagStr = "player" + (i + 1);
            intent.putExtra(tagStr, _playersList.get(i).getScorecardName());
        }

        startActivityForResult(intent, RESULT_SIDEGAME_SCORES);
    }

    public void displayAddPlayers() {

        Intent intent = new Intent(this, AddPlayersActivityNew.class);
        intent.putExtra("currentHole", _currentHole);
        intent.putExtra("goToHole", true);
        startActivityForResult(intent, RESULT_ADD_PLAYERS_COMPLETE);

    }

    public void displaySidegames() {
        Intent intent = new Intent(this, SideGamesActivity.class);
        intent.putExtra("newRound", false);
        intent.putExtra("currentHole", _currentHole);
        intent.putExtra("goToHole", true);
        startActivityForResult(intent, RESULT_SIDEGAMES_COMPLETE);
    }

    /**
     * Builds a GamePointsDialog for the hole. Each player's event word is loaded first. The
     * round's games are then split into wolf-type (ids 22 and 23) and custom (id 24) lists, which
     * decide the extra choices the dialog offers. The result comes back through
     * onSidegamePointsComplete, which reads these lists by position.
     */
    public void displaySidegamePoints(int playerIndex) {
        int index;

        _gamePointsDlg = new GamePointsDialog();
        int event, count;

        for (index = 0; index < _playersList.size(); index++) {
            event = _iscoring.getHoleEvents(index, _holeIndex);
            // The short cast keeps the low 16 bits of the event word.
            _gamePointsDlg.setPlayerEvents(index, (short) event);
        }

        GameInst game;
        _customGames = new Vector();
        _wolfGames = new Vector();
        int gameId;
        boolean showWolf = false;
        boolean showCustom = false;

        count = _iscoring.getGameCount();
        for (int gindex = 0; gindex < count; gindex++) {
            game = _iscoring.getGameInst(gindex);
            gameId = game.getId();
            switch (gameId) {
            case 22:
            case 23:
                _wolfGames.addElement(game);
                showWolf = true;
                break;
            case 24:
                _customGames.addElement(game);
                showCustom = true;
                break;
            default:
                break;
            }
        }
        if (showWolf) {
            _gamePointsDlg.setWolfData(showWolf);
        }
        if (showCustom) {
            _gamePointsDlg.setCustomData(showCustom);
        }
        _gamePointsDlg.setGamePoints(_playersList, playerIndex, showWolf,
                showCustom, this, onSidegamePointsComplete);

    }

    /**
     * Runs for each location fix from the shared GPS helper and redraws the center, front/back,
     * accuracy and satellite count for this hole. Nothing is drawn before the first fix, or when
     * the hole has no GPS points.
     */
    public final Runnable onLocationUpdate = new Runnable() {
        public void run() {

            if (IgolfGlobals.gpsUtil != null) {
                Location curLocation = IgolfGlobals.gpsUtil.getLastLocation();

                if (curLocation != null) {

                    int numSats = IgolfGlobals.gpsUtil
                            .getNumberOfSatellites();

                    String string;
                    double distanceCenter = 0.0;
                    double distanceFront = 0.0;
                    double distanceBack = 0.0;
                    double accuracyIndoor;
                    GpsCoord point;
                    point = new GpsCoord(curLocation.getLatitude(), curLocation
                            .getLongitude(), (float) curLocation.getAltitude(),
                            0);
                    // Course mask bit 1 selects meters for the distances and the accuracy label.
                    // Otherwise yards are used.
                    boolean distanceType = false;
                    if (IgolfGlobals.getCurrentCourse() != null) {
                        if (IgolfGlobals.getCurrentCourse().testMaskBits(1L))
                            distanceType = true;
                    }

                    if (_gpsData != null) {
                        string = point.distanceString(_gpsData.center,
                                distanceType, distanceType);
                        // An empty center string falls back to '---'. When front and back both
                        // give nonzero distances, it uses their truncated average marked '~':
                        // front 140.6 and back 171.2 give (140 + 171) / 2 = 155, shown as '~155'.
                        if (string.length() == 0) {
                            string = "---";
                            distanceFront = point.distance(_gpsData.front,
                                    distanceType);
                            distanceBack = point.distance(_gpsData.back,
                                    distanceType);
                            if (distanceFront != 0 && distanceBack != 0) {
                                distanceCenter = ((int) distanceFront + (int) distanceBack) / 2;
                                string = "~" + Integer.toString((int) distanceCenter);
                            }
                        }
                        String string2 = point.distanceString(_gpsData.front,
                                distanceType, distanceType);
                        String string3 = point.distanceString(_gpsData.back,
                                distanceType, distanceType);
                        // Location accuracy is in meters. The label keeps only the digits before
                        // the decimal point.
                        accuracyIndoor = curLocation.getAccuracy();
                        String shortString = "";

                        if (distanceType) {
                            String tmpStr = Float.toString((float) accuracyIndoor);
                            int decimal = tmpStr.indexOf('.');
                            shortString = "(~" + tmpStr.substring(0, decimal)
                                    + "M)";
                        } else {
                            /* accuracy is in meters; show it in yards */
                            double accuracyYards = accuracyIndoor / 0.9144;

                            // 4.0 m of accuracy is 4.0 / 0.9144 = 4.37 yards, shown as '(~4Y)'.
                            String tmpStr = Float
                                    .toString((float) accuracyYards);
                            int decimal = tmpStr.indexOf('.');
                            shortString = "(~" + tmpStr.substring(0, decimal)
                                    + "Y)";
                        }

                        if (_gpsDistanceCenterTV != null) {
                            _gpsDistanceCenterTV.setText(string);
                        }
                        if (_gpsDistanceFrontBackTV != null) {
                            _gpsDistanceFrontBackTV.setText(string2 + "/"
                                    + string3);
                        }

                        if (_gpsDistanceAccuracyTV != null) {
                            _gpsDistanceAccuracyTV.setText(shortString);
                        }
                        if (_gpsDistanceSatsTV != null) {
                            // The satellite count is shown after a fixed symbol.
                            String satStr = " \ufe5f" + numSats;
                            _gpsDistanceSatsTV.setText(satStr);
                        }

                        Resources res = getResources();
                        // The colour thresholds are in meters whatever the display unit: above 7
                        // is red, below 3.5 is green, anything between is yellow. 5.0 gives
                        // yellow.
                        if (accuracyIndoor > 7.0f) {
                            if (_gpsDistanceAccuracyTV != null)
                                _gpsDistanceAccuracyTV.setTextColor(res
                                        .getColor(R.color.scorecard_red));
                            if (_gpsDistanceAccuracyTV != null)
                                _gpsDistanceAccuracyTV.setTextColor(res
                                        .getColor(R.color.scorecard_red));
                        } else if (accuracyIndoor < 3.5) {
                            if (_gpsDistanceAccuracyTV != null)
                                _gpsDistanceAccuracyTV.setTextColor(res
                                        .getColor(R.color.scorecard_green));
                            if (_gpsDistanceAccuracyTV != null)
                                _gpsDistanceAccuracyTV.setTextColor(res
                                        .getColor(R.color.scorecard_green));
                        } else {
                            if (_gpsDistanceAccuracyTV != null)
                                _gpsDistanceAccuracyTV.setTextColor(res
                                        .getColor(R.color.scorecard_yellow));
                            if (_gpsDistanceAccuracyTV != null)
                                _gpsDistanceAccuracyTV.setTextColor(res
                                        .getColor(R.color.scorecard_yellow));
                        }
                    }
                }
            }
        }
    };

    /**
     * Opens shot tracking at the first player.
     */
    public void displayShotTracking() {
        displayShotTracking(0);
    }

    public void displayShotTracking(int playerIndex) {

        // The dialog gets the players, the scoring engine and the hole, and it calls
        // onShotTrackingComplete when it closes.
        _shotTrackingDlg = new ShotTrackingDialog();
        _shotTrackingDlg.setInfo(_playersList, playerIndex, _iscoring,
                _holeIndex);
        _shotTrackingDlg.showShotTracking(_playersList, playerIndex, this,
                onShotTrackingComplete);

    }

    /**
     * Shows this hole's length in the round's unit, with par and handicap for the current tees.
     * Course mask bit 1 is passed as distance type 1. The result runs onTeeDetailsSmallComplete.
     */
    public void displayTeeDetailsSmall() {

        _teeDetailsSmallDlg = new TeeDetailsSmallDialog();
        CourseRecord courseRecord = IgolfGlobals.getCurrentCourse();
        if (courseRecord != null) {
            int distanceType = 0;
            if (courseRecord.testMaskBits(1L))
                distanceType = 1;

            _teeDetailsSmallDlg.showTeeDetailsSmall(_holeIndex, courseRecord,
                    distanceType, getCurrentTeeLength(), courseRecord.getTeePar(_currentTees, _holeIndex), 
                    courseRecord.getTeeHandicap(_currentTees, _holeIndex), this, onTeeDetailsSmallComplete);

        }

    }

    /*
     * Reads the first player's score on the previous hole.
     */
    public void checkForWrongHoleWarning() {
        int hole;

        if (_round != null) {
            int firstHoleIndex = _round.getStartedFrom();
            hole = _holeIndex;
            if (hole != firstHoleIndex) {
                // Steps back one hole and wraps index 0 to 17. This is skipped on the starting
                // hole, which has no previous hole.
                hole--; /* points to the previous hole */
                if (hole < 0)
                    hole = 17;

                _round.playerScores[0].getHoleScores(hole);
            }
        }
    }

    /**
     * After the players screen, scoring is rebuilt for the new roster, and players are reloaded,
     * rescored and saved.
     */
    public void playersChanged() {
        setRound(_round);
        loadPlayers();

        scorePlayers(true);

        saveRound();
    }

    /**
     * Makes r the current round. It rebuilds IgolfScoring against r and the current course,
     * rebuilds the game list, takes player 1's tees for the title, and redraws the title. A tee
     * index of -1 falls back to tee 0 and is reported.
     */
    private void setRound(RoundRecord r) {
        /* This could be a new round, so start from scratch */
        _round = r;

        _iscoring = new IgolfScoring(_round, IgolfGlobals.getCurrentCourse());
        initGamesList();

        if (_round != null) {
            _currentTees = _round.playerScores[0].getTees();
        }

        if (-1 == _currentTees) {
            Log.e(LOGID, "Owner's Tee index set to -1");
            Toast.makeText(this, "Owner's Tee  index set to -1",
                    Toast.LENGTH_SHORT).show();

            /*
             * Fall back to the first tee and report the problem with a stack
             * trace
             */
            _currentTees = 0;
            // The null dereference raises a NullPointerException that is caught at once. It gives
            // BugSense an exception carrying this call stack, sent with the course and user
            // details.
            String unset = null;

            try {
                unset.toString();
            } catch (Exception e) {

                e.printStackTrace();
                BugSenseHandler.addCrashExtraData("courseName",
                        _round.getCourseName());
                BugSenseHandler
                        .addCrashExtraData("City", _round.getCourseCity());
                BugSenseHandler.addCrashExtraData("state",
                        _round.getCourseState());
                UserEmailFetcher emailFetch = new UserEmailFetcher();
                String email = emailFetch.getEmail(this);
                if (email != null && email.length() > 0) {
                    BugSenseHandler.addCrashExtraData("email", email);
                    BugSenseHandler.setUserIdentifier(email);
                }
                BugSenseHandler.sendException(e);

            }

        }

        setTeeInfo();
    }

    /**
     * Hands the round to the DataSaver singleton. When no instance exists, nothing is written.
     */
    private void saveRound() {
        DataSaver saver = DataSaver.getInstance();
        if (saver != null) {
            saver.saveRound(_round);
        }
    }

    /**
     * Passes zero distance and time to the helper while the screen is showing. onPause passes 10.0
     * and 30000 instead.
     */
    public void setupGps(boolean startListener) {
        setupGps(startListener, 0.0f, 0);
    }

    /**
     * Finds this hole's GPS points and decides whether GPS is on. The checks run in order: a
     * manual override keeps it off; hole data turns it on and, when asked, registers
     * onLocationUpdate with the given thresholds; with no data but GPSAlwaysOn the listener is
     * still registered at 10.0/30000; otherwise GPS is off. The shared helper is created on first
     * use.
     */
    public void setupGps(boolean startListener, float distance, long time) {
        _gpsData = null;

        if (IgolfGlobals.gpsUtil == null) {
            IgolfGlobals.initGpsUtil();
        }

        CourseRecord course = IgolfGlobals.getCurrentCourse();
        if (course != null) {
            long gpsId = course.getGpsId();
            if (gpsId != 0) {

                GpsRecord record = IgolfGlobals.getDatabase().gps
                        .getRecordById(gpsId);

                if (record != null) {
                    GpsHole holeData = record.holes[_holeIndex];
                    // A hole counts as having GPS data when any one of center, front or back is
                    // set.
                    if (holeData != null
                            && (holeData.center != null
                                    || holeData.front != null || holeData.back != null)) {
                        _gpsData = holeData;
                    }
                }
            }

        }
        if (IgolfGlobals.manualGpsOverride) {
            _gpsEnabled = false;
        } else {
            if (_gpsData != null) {
                _gpsEnabled = true;
                IgolfGlobals.gpsUtil.setRunnable(onLocationUpdate);

                if (startListener) {
                    IgolfGlobals.gpsUtil.enableLocationListener(this,
                            onLocationUpdate, null, distance, time);
                }

            } else if (_gpsAlwaysOn) {

                IgolfGlobals.gpsUtil.enableLocationListener(this,
                        onLocationUpdate, null, 10.0f, 30000);
                _gpsEnabled = true;

            } else {
                _gpsEnabled = false;
            }

        }
    }

    /**
     * Clears the flag and passes the location argument to the helper's disableLocationListener.
     * The helper itself is kept.
     */
    public void disableGps(boolean location) {
        _gpsEnabled = false;
        if (IgolfGlobals.gpsUtil != null) {
            IgolfGlobals.gpsUtil.disableLocationListener(this, location);
        }

    }

    /**
     * Tee details changed, so the title is redrawn and the group rescored.
     */
    public void teeChanges() {

        setTeeInfo();
        scorePlayers(true);
    }

    /**
     * Rescores the whole group.
     */
    public void shotChanges(int player) {

        scorePlayers(true);
    }

    /**
     * Games were added or changed, so the spinner list is rebuilt before rescoring.
     */
    public void gameChanges() {
        initGamesList();
        scorePlayers(true);
    }

    public void gamePointChanges() {

        scorePlayers(true);
    }

    /**
     * Switches the title to the given player's tees and redraws it only when they differ from the
     * tees shown now.
     */
    private void showPlayerTees(int playerIndex) {
        if (_round != null) {
            int newTees = _round.playerScores[playerIndex].getTees();
            if (newTees != _currentTees) {
                _currentTees = newTees;
                setTeeInfo();
            }
        }
    }

    /**
     * Writes the tee name, the length with its unit label, par and handicap for _currentTees at
     * this hole into the title. The unit label follows round mask bit 1, the same bit that
     * getCurrentTeeLength converts by.
     */
    public void setTeeInfo() {

        int length = getCurrentTeeLength();
        CourseRecord courseRecord = IgolfGlobals.getCurrentCourse();
        if (courseRecord != null) {
            int par = courseRecord.getTeePar(_currentTees, _holeIndex);
            int hdcp = courseRecord.getTeeHandicap(_currentTees, _holeIndex);

            TextView tv;

            tv = (TextView) findViewById(R.id.hole_title_hdr);
            if (tv != null) {
                tv.setText("Tees: " + courseRecord.getTeeName(_currentTees));
            }

            tv = (TextView) findViewById(R.id.hole_yards);
            if (tv != null) {
                String tmpStr = " Yards";
                if ((_round != null)
                        && (_round
                                .testMaskBits((byte) 1))) {
                    tmpStr = " Meters";
                }

                tv.setText(new StringBuilder().append(length).append(tmpStr)
                        .toString());
            }

            tv = (TextView) findViewById(R.id.hole_par);
            if (tv != null) {
                tv.setText(new StringBuilder().append("Par ").append(par)
                        .toString());
            }

            tv = (TextView) findViewById(R.id.hole_handicap);
            if (tv != null) {
                tv.setText(new StringBuilder().append("Hdp ").append(hdcp)
                        .toString());
            }

        }
    }

    /**
     * Returns the hole length in the round's unit. Course mask bit 1 means the course stores
     * meters, round mask bit 1 means the round shows meters, and the value is converted only when
     * the two differ. A yards course storing 400 on a meters round gives 366. With no course it
     * returns 0; with no round the stored value is returned as is.
     */
    public int getCurrentTeeLength() {
        int length;

        CourseRecord courseRecord = IgolfGlobals.getCurrentCourse();
        if (courseRecord == null) {
            length = 0;
        } else {
            length = courseRecord.getTeeYards(_currentTees, _holeIndex);

            boolean courseInMeters = courseRecord
                    .testMaskBits(1L);

            if (_round != null) {
                if (_round.testMaskBits((byte) 1)) {
                    if (!courseInMeters) {
                        length = yardsToMeters(length);
                    }
                } else {
                    if (courseInMeters) {
                        length = metersToYards(length);
                    }
                }
            }
        }
        return length;

    }

    /**
     * Rounds n × 1.0936 to the nearest integer using integer math: 100 m gives (1,093,600 + 5,000)
     * / 10,000 = 109. Long arithmetic keeps the product from overflowing an int.
     */
    private int metersToYards(int n) {
        return (int) ((10936L * n + 5000L) / 10000L);
    }

    /**
     * Same rounding with 0.9144: 150 yards gives (1,371,600 + 5,000) / 10,000 = 137.
     */
    private int yardsToMeters(int n) {
        return (int) ((9144L * n + 5000L) / 10000L);
    }

    /* @gameindex is an index into array of selected games */
    public void setGameIndex(int index) {
        GameInst gameInst;

        // Rows and scoring read _gameIndex the next time they refresh.
        _gameIndex = index;

        if (isGamePressable(index)) {
        }

        gameInst = _iscoring.getGameInst(_gameIndex);

        int numPlayers = IgolfGlobals.getCurrentNumPlayers();
        for (int player = 0; player < numPlayers; player++) {
            if (gameInst != null && gameInst.isPlaying(player)) {
            }
        }
    }

    /**
     * Returns the index after the current one in play order, or -1 on the last hole. The last hole
     * is the one before the start: a start at index 9 (hole 10) gives (9 + 17) % 18 = 8. From
     * index 17 the next hole wraps to 0.
     */
    private int nextHoleIndex() {
        int nextHole = -1;

        int lastHoleIndex = (_round.getStartedFrom() + 17) % 18;

        if (_holeIndex != lastHoleIndex) {
            nextHole = _holeIndex + 1;
            if (nextHole > 17)
                nextHole = 0;
        }
        return nextHole;
    }

    /**
     * Returns the index before the current one, wrapping 0 to 17, or -1 on the starting hole. A
     * start of 9 with current index 0 gives 17.
     */
    private int prevHoleIndex() {
        int prevHole = -1;

        int firstHoleIndex = _round.getStartedFrom();
        if (_holeIndex != firstHoleIndex) {
            prevHole = _holeIndex - 1;
            if (prevHole < 0)
                prevHole = 17;
        }

        return prevHole;
    }

    /**
     * Saves the rows and the round, then runs every game's end-of-hole check from the first game.
     * The hole advances only when all of the checks pass.
     */
    private void nextHole() {

        IgolfGlobals.getCurrentNumPlayers();

        /*
         * This routine writes each scorefield from the player data to the
         * database.
         */
        savePlayerShots();
        saveRound();
        _endHoleGameIndex = 0;
        if (endOfHole()) {
            nextHoleContinue();

        }

    }

    /**
     * On the last hole this ends the round. Otherwise both counters advance together, with index
     * 17 wrapping to 0 and hole 18 wrapping to 1.
     */
    private void nextHoleContinue() {
        if (_round != null) {
            _lastHoleIndex = (_round.getStartedFrom() + 17) % 18;

            if (_holeIndex == _lastHoleIndex)
                endOfRound();
            else {
                _holeIndex++;
                _currentHole++;
                if (_holeIndex > 17) {
                    _holeIndex = 0;
                    _currentHole = 1;
                }

            }
        }

    }

    /**
     * Saves first so nothing typed is lost. It then either marks the starting hole, or steps back
     * with the 0-to-17 and 1-to-18 wraps and reloads the hole in this instance.
     */
    private void prevHole() {

        if (_round != null) {
            savePlayerShots();
            saveRound();

            _firstHoleIndex = _round.getStartedFrom();
            if (_holeIndex == _firstHoleIndex) {
                try {
                    _atFirstHole = true;
                } catch (Exception e) {

                }
            } else {
                _holeIndex--;
                _currentHole--;
                if (_holeIndex < 0) {
                    _holeIndex = 17;
                    _currentHole = 18;
                }

                gotoHole();
            }
        }
    }

    /**
     * Sends each game the start event (code 0) for this hole, then asks scoring which games can be
     * pressed. If any can, the first becomes the selected game and the phone vibrates.
     */
    private void startOfHole() {
        if (_round != null) {

            int gameCount = _round.getGameCount();
            GameInfo game;
            for (int index = 0; index < gameCount; index++) {

                game = GameInfo.getInstance(_iscoring, index);
                /* fire off an init event */
                game.event(0, _holeIndex, null);
            }

            _pressableGames.removeAllElements();
            _iscoring.checkForPresses(_holeIndex, _pressableGames);
            if (selectPressable()) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // pattern[0] stays 0, so there is no initial wait. Then 300 ms on, 200 off, 300
                // on, 200 off, 300 on, and repeat index -1 plays it once.
                long pattern[] = new long[6];
                pattern[1] = 300;
                pattern[2] = 200;
                pattern[3] = 300;
                pattern[4] = 200;
                pattern[5] = 300;
                v.vibrate(pattern, -1);
            }

        }
    }

    /**
     * Stops everything tied to the live round and marks it over. The end time is set only if none
     * is set yet and player 1 has strokes on this hole, so finishing without a score leaves the
     * clock open. The round is saved either way.
     */
    private void endOfRound() {
        _roundOver = true;
        if (_wakeLock != null && _wakeLock.isHeld()) {
            _wakeLock.release();
            _wakeLock = null;
        }
        if (_keyguardLock != null) {
            _keyguardLock.reenableKeyguard();
            _keyguardLock = null;
        }

        if (_gpsEnabled) {
            disableGps(true);
        }

        if (_timer != null) {

            _timer.cancel();

            _timer = null;
        }

        /*
         * Automatically set the endTime for when game is over If strokes for
         * the hole aren't entered then we don't changes the end time.
         */
        if (_round != null && _round.getEndTime() == 0
                && _iscoring.getStrokes(0, _holeIndex) != 0) {

            Date now = new Date();
            _round.setEndTime(now.getTime());
        }

        saveRound();

    }

    /**
     * Sends each game the end event (code 1), starting at _endHoleGameIndex. The first game that
     * reports failure gets a toast naming the game and the hole, and the walk stops there. Returns
     * true when every game passes, or when there is no round.
     */
    private boolean endOfHole() {
        StringBuffer tmp;

        GameInfo game;

        boolean leaveHole = true;
        if (_round == null) {
            return leaveHole;
        }
        tmp = new StringBuffer();
        while (leaveHole) {

            if (_endHoleGameIndex < _round.getGameCount()) {
                game = GameInfo.getInstance(_iscoring, _endHoleGameIndex);
                if (!game.event(1, _holeIndex, tmp)) {
                    String message = "Points for " + game.name
                            + " have not been scored correctly on hole "
                            + (_holeIndex + 1) + ". Select 'Back' to correct";
                    Toast.makeText(HoleActivityNew.this, message,
                            Toast.LENGTH_LONG).show();
                    leaveHole = false;
                }

            } else {
                break;
            }

            // The cursor advances even after a failure. nextHole resets it to 0 before each call.
            _endHoleGameIndex++;

        }
        return leaveHole;
    }

    /**
     * Reloads and rescores after prevHole has moved the indexes.
     */
    private void gotoHole() {

        if (_round != null) {

            _round.getStartedFrom();

            /*
             * Load shot tracking info for all games for the current hole
             */
            loadPlayers();

            /* Also score the players again */
            scorePlayers(true);

        }

    }

    private void loadPlayers() {

        // Queries scoring for each player's hole events, strokes and putts on this hole.
        int numPlayers = IgolfGlobals.getCurrentNumPlayers();
        for (int index = 0; index < numPlayers; index++) {
            _iscoring.testHoleEvents(index, _holeIndex, 1);
            int strokes = _iscoring.getStrokes(index, _holeIndex);
            String score = String.valueOf(strokes);

            if (_iscoring.getTrackPutts(index)) {
                int putts = _iscoring.getPutts(index, _holeIndex);
                String puttString = String.valueOf(putts);
            }
        }

    }

    /*
     * Scoregames is used to determine if we should delay scoring of games until
     * shots are entered.
     */
    private void scorePlayers(boolean scoreGames) {

        // Picks the hole whose standings are shown and writes them to each player's game-scores
        // button. When a game is selected, scoreGames becomes true once every player has strokes
        // here. Otherwise the caller's value stands and the previous hole is shown, with 0
        // wrapping to 17. With no game, scoreGames is false.
        GameInfo gameInfo;
        GameInst gameInst;
        int numPlayers;

        boolean haveAllPutts = true;
        /*
         * Get the user interface elements for the current player
         */
        View playersView = findViewById(R.id.holescreen_layout);

        String gameScoresTag;

        int gameHole = _holeIndex;

        numPlayers = IgolfGlobals.getCurrentNumPlayers();

        gameInfo = _iscoring.getGameInfo(_gameIndex);
        gameInst = _iscoring.getGameInst(_gameIndex);

        if (gameInst != null) {
            /*
             * We need to iterate over all players. Test for zeros. If there are
             * any zeros then don't score the game. We roll back to previous
             * hole.
             */
            boolean aZero = false;
            for (int player = 0; player < numPlayers; player++) {
                int strokes = _iscoring.getStrokes(player, _holeIndex);
                if (strokes == 0) {
                    aZero = true;
                }

            }

            // With three players and player 2 at 0 strokes on index 4, gameHole becomes 3. With
            // scoreGames false, as onCreate passes it, no button changes.
            if (aZero) {
                /*
                 * Don't score the game
                 */
                gameHole--;
                if (gameHole < 0) {
                    gameHole = 17;
                }
            } else {
                scoreGames = true;
            }

        } else {
            scoreGames = false;
        }

        Button buttonGameScores;
        for (int player = 0; player < numPlayers; player++) {
            if (gameInfo != null) {

                // 'Chip ins' games also wait for putts from all of their players.
                if (gameInfo.name.contains("Chip ins"))
                    haveAllPutts = allPuttsEntered(gameInst);
                gameScoresTag = "player" + (player + 1) + "_gameScores";

                buttonGameScores = (Button) playersView
                        .findViewWithTag(gameScoresTag);
                if (buttonGameScores != null && scoreGames
                        && gameInst.isPlaying(player) && haveAllPutts) {
                    String gameStandings = gameInfo.holeStandings(player,
                            gameHole).format(true, "=");
                    buttonGameScores.setText(gameStandings);

                }
            }
        }
    }

    /**
     * Returns false when the game index has no instance.
     */
    private boolean isPlayingGame(int playerIndex, int gameIndex) {
        boolean result = false;
        GameInst gameInst = _iscoring.getGameInst(gameIndex);
        if (gameInst != null && gameInst.isPlaying(playerIndex)) {
            result = true;
        }
        return result;
    }

    /**
     * Builds one player's points mark in the selected game, from the hole's event word or the
     * game's per-hole data. It is empty when the player is not in the game or nothing applies.
     */
    private String gamePointsString(int playerIndex) {
        String retStr = "";

        GameInst gameInst = _iscoring.getGameInst(_gameIndex);
        if (gameInst != null && gameInst.isPlaying(playerIndex)) {
            short[] data = gameInst.getData();
            int event = _iscoring.getHoleEvents(playerIndex, _holeIndex);
            switch (gameInst.getId()) {
            // Games 11, 12 and 13 show the mark when their own event bits are set: 4, 2, or any of
            // 0x98.
            case 11: {
                if ((event & 4) != 0)
                    retStr = OSHOT_STRING;
            }
                break;
            case 12: {
                if ((event & 2) != 0)
                    retStr = OSHOT_STRING;
            }
                break;
            case 13: {
                if ((event & 0x98) != 0)
                    retStr = OSHOT_STRING;
            }
                break;
            // Wolf-type data holds the wolf's player index in the low byte and the partner's index
            // above it. Value 0x0201 makes player 1 the wolf and player 2 the partner.
            case 22:
            case 23: {
                int value = data[_holeIndex];
                if ((value & 0xff) == playerIndex)
                    retStr = WOLF_STRING;
                else if ((value >> 8) == playerIndex)
                    retStr = PARTNER_STRING;
            }
                break;
            // Custom games pack 3 bits per player, with player i at bits 3i..3i+2. Data 26 (binary
            // 011 010) shows '2' for player 0 and '3' for player 1.
            case 24: {
                int pbits = data[_holeIndex];
                pbits = pbits >> (3 * playerIndex);
                pbits = pbits & 7;
                retStr = Integer.toString(pbits);

            }
            }
        }
        return retStr;
    }

    /**
     * Presses the selected game, or the first pressable one when the selected game is not in the
     * list. That game becomes selected and is removed from the list. Its wager for the current
     * nine is computed, and PressesDialog asks for confirmation. onPressesComplete carries out the
     * press.
     */
    public void pressScreen() {
        if (_pressableGames.size() > 0) {

            // Looks up the current game in the pressable list, and falls back to the first
            // pressable entry when the current game is not pressable. That entry becomes the
            // current game, which is priced and pressed below.
            int index = _pressableGames
                    .indexOf(new Integer(_gameIndex));

            if (index == -1)
                index = 0;
            // With pressables [2, 5], selected game 5 presses game 5, while selected game 0
            // presses game 2.
            Integer gnum = (Integer) _pressableGames.elementAt(index);
            _gameIndex = gnum.intValue();

            /*
             * Remove the press
             */
            _pressableGames.removeElementAt(index);

            /*
             * Check for any additional presses that may be available
             */
            if (_pressableGames.size() > 0) {
            }

            int front = _holeIndex;

            GameInfo game = _iscoring.getGameInfo(_gameIndex);
            int bet[] = new int[2];
            // isFrontNine picks which nine's wager calcPressWager writes into bet[0] and bet[1]
            // for formatWager.
            boolean isFront = _iscoring.isFrontNine(front);
            _iscoring.calcPressWager(_gameIndex, isFront, bet);
            String wagerText = GameInfo.formatWager(bet[0], bet[1]);

            _pressesDlg = new PressesDialog();
            _pressesDlg.setupPresses(this, onPressesComplete, _currentHole,
                    wagerText);

        }
    }

    /**
     * Selects the first pressable game, if there is one, and reports whether one existed.
     */
    public boolean selectPressable() {
        boolean result = false;
        if (_pressableGames.size() > 0) {
            result = true;
            int index = ((Integer) _pressableGames.firstElement()).intValue();
            setGameIndex(index);
        }
        return result;
    }

    /**
     * Every pressable index at or above the newIndex returned by pressGame moves up by one: [1, 3]
     * with newIndex 2 becomes [1, 4]. The spinner and standings are then rebuilt.
     */
    public void adjustPressables(int newIndex) {
        int gindex;
        for (int index = 0; index < _pressableGames.size(); index++) {
            gindex = ((Integer) _pressableGames.elementAt(index)).intValue();
            if (gindex >= newIndex) {
                _pressableGames.setElementAt(new Integer(gindex + 1), index);
            }
        }

        /* gindex may have changed for some games */
        initGamesList();
        scorePlayers(true);
    }

    /**
     * Vector.indexOf compares with equals, so a new Integer matches a stored one with the same
     * value.
     */
    public boolean isGamePressable(int gindex) {
        return _pressableGames.indexOf(new Integer(gindex)) != -1;
    }

    /**
     * Formats elapsed round time as h:mm into _currentRoundTime. With timerStarted the stored end
     * time is used, otherwise the current time. 5,400,000 ms is 1 hour and 90 - 60 = 30 minutes,
     * giving '1:30', and 65 minutes gives '1:05'. At 24 hours or more the string is empty; a
     * negative elapsed time leaves the field unchanged.
     */
    public void updateTimer(boolean timerStarted) {
        if (_round != null) {
            long end;
            if (timerStarted) {
                end = _round.getEndTime();
            } else {
                Date now = new Date();
                end = now.getTime();
            }
            long elapsed = end - _round.getStartTime();

            StringBuffer strbuf = new StringBuffer();
            if (elapsed >= 0) {
                long units = elapsed / (60 * 60 * 1000); /* hours */
                if (units < 24) {
                    strbuf.append(units);
                    strbuf.append(":");
                    units = elapsed / (60 * 1000) - units * 60; /* minutes */
                    if (units < 10)
                        strbuf.append("0");
                    strbuf.append(units);
                }
                _currentRoundTime = strbuf.toString();
            }
        }
    }

    /**
     * Rebuilds the game names and the spinner, then applies _gameIndex again if it is within the
     * game count, or 0 if not. The spinner is hidden when there are no games. Picking an entry
     * selects that game and redraws the rows.
     */
    private void initGamesList() {

        if (_gameStrings == null)
            _gameStrings = new ArrayList<String>();

        // The count and names come from a new IgolfScoring built without arguments, not from
        // _iscoring.
        IgolfScoring igs = new IgolfScoring();
        int count = igs.getGameCount();
        int gindex;
        _gameStrings.clear();

        for (gindex = 0; gindex < count; gindex++) {
            _gameStrings.add(igs.getGameNameWithInitials(gindex));
        }

        Spinner sidegameSelectSP = (Spinner) findViewById(R.id.select_sidegame);

        if (count > 0) {
            if (sidegameSelectSP != null) {

                sidegameSelectSP.setVisibility(View.VISIBLE);
                sidegameSelectSP.setAdapter(new ArrayAdapter(this,
                        R.layout.mss_spinner, _gameStrings));
                sidegameSelectSP
                        .setOnItemSelectedListener(new OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent,
                                    View v, int position, long id) {

                                _gameIndex = position;
                                onRefresh();
                            }

                            public void onNothingSelected(AdapterView<?> parent) {
                            }

                        });

            }

        } else {

            if (sidegameSelectSP != null) {
                sidegameSelectSP.setVisibility(View.GONE);
            }
        }

        if (_gameIndex != -1 && _gameIndex < count) {
            setGameIndex(_gameIndex);
        } else {
            setGameIndex(0);
        }
        if (sidegameSelectSP != null)
            sidegameSelectSP.setSelection(_gameIndex);
    }

    /**
     * Runs on the Timer thread, so it only schedules onTimerEvent on _timerHandler 0.5 s later.
     * Removing any pending tick first keeps at most one queued.
     */
    private class TimerEvent extends TimerTask {
        @Override
        public void run() {
            _timerHandler.removeCallbacks(onTimerEvent);
            try {
                _timerHandler.postDelayed(onTimerEvent, 500L);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Redraws the round clock on the handler's thread. The string is cleared after use, so a tick
     * that produces no new string (negative elapsed time) leaves the label as it was.
     */
    private final Runnable onTimerEvent = new Runnable() {
        public void run() {
            updateTimer(false); /* Write the new time to memory */
            if (_currentRoundTime != null) {
                try {
                    TextView roundTimerTV = (TextView) findViewById(R.id.round_time);
                    if (roundTimerTV != null)
                        roundTimerTV.setText(_currentRoundTime);
                } catch (Exception e) {

                }

                _currentRoundTime = null;
            }
        }
    };

    /**
     * Reads the wolf dialog's result, then redraws the rows.
     */
    public final Runnable onWolfPartnerComplete = new Runnable() {
        public void run() {

            _wolfPartnerDlg.getResult();

            onRefresh();

        }
    };

    /**
     * Writes the games back through scoring only when the dialog reports SUCCESS. The rows are
     * redrawn either way.
     */
    public final Runnable onCustomPointsComplete = new Runnable() {
        public void run() {

            if (_customPointsDlg.getResult() == CustomPointsDialog.SUCCESS) {

                _iscoring.writeGames();

            }

            onRefresh();
        }
    };

    /**
     * Handles the points dialog. If the user chose custom or wolf points, the matching game is
     * picked (with a chooser unless exactly one exists) and that game's own dialog opens.
     * Otherwise each player's event bits from the dialog are written to the round, and the games
     * are written and rescored. The rows are redrawn in every case.
     */
    public final Runnable onSidegamePointsComplete = new Runnable() {
        public void run() {

            if (_gamePointsDlg.getResult() == GamePointsDialog.SUCCESS) {

                if (_gamePointsDlg.customSelected()) {
                    if (_customGames.size() != 1) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                HoleActivityNew.this);
                        builder.setTitle("Choose game");
                        List<String> listItems = new ArrayList<String>();
                        GameInst game;
                        // The chooser lists id-24 games in game order, the same scan order
                        // displaySidegamePoints used for _customGames, so 'which' indexes that
                        // vector.
                        for (int gIndex = 0; gIndex < _iscoring.getGameCount(); gIndex++) {
                            game = _iscoring.getGameInst(gIndex);
                            if (game.getId() == 24) {
                                listItems.add(_iscoring
                                        .getGameNameWithInitials(gIndex));
                            }
                        }

                        CharSequence[] choiceList = listItems
                                .toArray(new CharSequence[listItems.size()]);
                        int selected = -1;
                        builder.setSingleChoiceItems(choiceList, selected,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        _selectGameDlg.dismiss();
                                        _selectedGamePosition = which;
                                        if (_customPointsDlg == null) {
                                            _customPointsDlg = new CustomPointsDialog();
                                        }
                                        _customPointsDlg
                                                .setCustomPoints(
                                                        _playersList,
                                                        _holeIndex,
                                                        (GameInst) _customGames
                                                                .get(_selectedGamePosition),
                                                        HoleActivityNew.this,
                                                        onCustomPointsComplete);

                                    }
                                });
                        _selectGameDlg = builder.create();
                        _selectGameDlg.show();
                    } else {
                        if (_customPointsDlg == null) {
                            _customPointsDlg = new CustomPointsDialog();
                        }

                        _selectedGamePosition = 0;
                        _customPointsDlg.setCustomPoints(_playersList,
                                _holeIndex,
                                (GameInst) _customGames.get(_selectedGamePosition),
                                HoleActivityNew.this, onCustomPointsComplete);

                    }

                } else if (_gamePointsDlg.wolfSelected()) {

                    if (_wolfGames.size() != 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                HoleActivityNew.this);
                        builder.setTitle("Choose game");
                        List<String> listItems = new ArrayList<String>();
                        GameInst game;
                        // Wolf choices are listed in the same order as _wolfGames: ids 22 and 23
                        // in game order.
                        for (int gIndex = 0; gIndex < _iscoring.getGameCount(); gIndex++) {
                            game = _iscoring.getGameInst(gIndex);
                            if (game.getId() == 22
                                    || game.getId() == 23) {
                                listItems.add(_iscoring
                                        .getGameNameWithInitials(gIndex));
                            }
                        }

                        CharSequence[] choiceList = listItems
                                .toArray(new CharSequence[listItems.size()]);
                        int selected = -1;
                        builder.setSingleChoiceItems(choiceList, selected,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        _selectGameDlg.dismiss();
                                        _selectedGamePosition = which;

                                        if (_wolfPartnerDlg == null) {
                                            _wolfPartnerDlg = new WolfPartnerDialog();
                                        }

                                        GameInst wolfGame = (GameInst) _wolfGames
                                                .get(which);

                                        // Id 22 is passed as isWolfGame = true, and id 23 as
                                        // false.
                                        boolean isWolfGame = wolfGame.getId() == 22;
                                        short wolfData[] = wolfGame.getData();
                                        int value = wolfData[_holeIndex];
                                        // The low byte is the wolf and the higher bits the
                                        // partner, the same split gamePointsString reads.
                                        int wolf = value & 0xff;
                                        int partner = value >> 8;

                                        _wolfPartnerDlg.setWolfData(_iscoring,
                                                isWolfGame, wolf, partner,
                                                _holeIndex, wolfGame);

                                        _wolfPartnerDlg
                                                .setWolfPartner(
                                                        _playersList,
                                                        _holeIndex,
                                                        (GameInst) _wolfGames
                                                                .get(_selectedGamePosition),
                                                        HoleActivityNew.this,
                                                        onWolfPartnerComplete);
                                    }
                                });
                        _selectGameDlg = builder.create();
                        _selectGameDlg.show();
                    } else {
                        if (_wolfPartnerDlg == null) {
                            _wolfPartnerDlg = new WolfPartnerDialog();
                        }

                        _selectedGamePosition = 0;

                        GameInst wolfGame = (GameInst) _wolfGames.get(0);

                        boolean isWolfGame = wolfGame.getId() == 22;
                        short wolfData[] = wolfGame.getData();
                        int value = wolfData[_holeIndex];
                        int wolf = value & 0xff;
                        int partner = value >> 8;

                        _wolfPartnerDlg.setWolfData(_iscoring, isWolfGame,
                                wolf, partner, _holeIndex, wolfGame);

                        _wolfPartnerDlg.setWolfPartner(_playersList, _holeIndex,
                                (GameInst) _wolfGames.get(0), HoleActivityNew.this,
                                onWolfPartnerComplete);

                    }

                } else {
                    // Each PlayerEvent carries a player index and that player's new event bits for
                    // this hole.
                    ArrayList<GamePointsDialog.PlayerEvent> events = _gamePointsDlg
                            .getPlayerEvents();
                    GamePointsDialog.PlayerEvent event;
                    for (int index = 0; index < events.size(); index++) {
                        event = events.get(index);
                        if (_round != null) {
                            _round.playerScores[event.playerIndex]
                                    .setHoleEvents(_holeIndex, event.eventBits);
                        }
                    }

                    _iscoring.writeGames();
                    gamePointChanges();

                }

            }

            onRefresh();
        }
    };

    public final Runnable onTeeDetailsSmallComplete = new Runnable() {
        public void run() {
            // Only a SUCCESS result redraws the title and rescores.
            if (_teeDetailsSmallDlg.getResult() == TeeDetailsSmallDialog.SUCCESS) {

                teeChanges();
            }
        }
    };

    public final Runnable onShotTrackingComplete = new Runnable() {
        public void run() {
            // On SUCCESS, rescoring runs once per player, and each call rescores the whole group.
            if (_shotTrackingDlg.getResult() == ShotTrackingDialog.SUCCESS) {
                for (int index = 0; index < _playersList.size(); index++) {
                    shotChanges(index);
                }
            }

            onRefresh();
        }
    };

    public final Runnable onPressesComplete = new Runnable() {
        public void run() {
            // Converts the confirmed wager text into the dollars and cents values passed to
            // pressGame, which returns the new game's index. The pressables are then renumbered
            // from that index.
            if (_pressesDlg.getResult() == PressesDialog.SUCCESS) {
                String wagerStr = _pressesDlg.getWager();
                int dollars = FormatStrings
                        .convertCurrencyStringToDollarsOrCents(wagerStr, 1);
                int cents = FormatStrings.convertCurrencyStringToDollarsOrCents(
                        wagerStr, 0);

                int newIndex = _iscoring.pressGame(_gameIndex, _holeIndex,
                        dollars, cents, false);

                adjustPressables(newIndex);

            }

        }
    };

    private String handicapDotsString(int playerIndex) {
        GameInst gameInst;
        int handicap = _iscoring.getRoundHandicap(playerIndex);

        gameInst = _iscoring.getGameInst(_gameIndex);

        /*
         * If the player is in a game that carries its own handicap, use that
         * handicap for the dots instead of the round handicap.
         */
        if (gameInst != null && gameInst.isPlaying(playerIndex)
                && gameInst.testMaskBits(1)) {
            handicap = gameInst.getHandicap(playerIndex);
        }

        String dotsStr;
        // Maps handicap strokes on this hole to dots: -1 gives a single quote, 0 nothing, 1 '.', 2
        // ':', 3 ':.', 4 '::', and any other value '!'.
        switch (_iscoring.hdcpAdjustment(playerIndex, _holeIndex, handicap)) {
        case -1:
            dotsStr = "'";
            break;
        case 0:
            dotsStr = "";
            break;
        case 1:
            dotsStr = ".";
            break;
        case 2:
            dotsStr = ":";
            break;
        case 3:
            dotsStr = ":.";
            break;
        case 4:
            dotsStr = "::";
            break;
        default:
            dotsStr = "!";
            break;
        }
        return dotsStr;
    }

    /**
     * Builds the two-character shot summary. The left character comes from the drive, padded to
     * two spaces when blank. The right one comes from chip 1: high nibble 0x3000 gives 'S', and
     * bits 0xe0 equal to 0xa0 give 'B'. Otherwise it comes from approach 1, with 'x' when that is
     * blank but chip 1 has info.
     */
    private String shotTracking(int playerIndex) {
        PlayerScores scores = _iscoring.getPlayerScores(playerIndex);
        String left = shotStr(scores.drive[_holeIndex]);
        if (left.equals(" "))
            left += " ";
        String right;
        short shotInfo = scores.chip1[_holeIndex].getShotInfo();

        if ((shotInfo & 0xf000) == 0x3000) {
            right = "S";
        } else if ((shotInfo & 0xe0) == 0xa0) {
            right = "B";
        } else {
            right = shotStr(scores.approach1[_holeIndex]);
            if (right.equals(" ") && shotInfo != 0)
                right = "x";
        }
        return left + right;
    }

    /**
     * Picks one character from the shot's info bits, in priority order: high nibble 0x1000 gives
     * 'F' and 0x2000 gives 'G'; then bits 0x300 give '<' or '>'; then bits 0xc00 give 'v' or '^';
     * otherwise 'x' when any info or length is recorded, else a space. 0x1200 gives 'F'. 0x0300
     * matches neither single bit, nor 0xc00, so it gives 'x'.
     */
    private String shotStr(PlayerShots shots) {
        String string = " ";
        int info = shots.getShotInfo() & 0xf000;
        switch (info) {
        case 0x1000:
            string = "F";
            break;
        case 0x2000:
            string = "G";
            break;
        default:
            info = shots.getShotInfo() & 0x300;
            switch (info) {
            case 0x100:
                string = "<";
                break;
            case 0x200:
                string = ">";
                break;
            default:
                info = shots.getShotInfo() & 0xc00;
                switch (info) {
                case 0x400:
                    string = "v";
                    break;
                case 0x800:
                    string = "^";
                    break;
                default:
                    if (shots.getShotInfo() != 0 || shots.getLength() != 0) {
                        string = "x";
                    }
                    break;
                }
                break;
            }
            break;
        }
        return string;
    }

    /**
     * Scans all 18 holes in play order from the start and returns the last one where player 1 has
     * a score, or the start when there is none. A start of 9 with scores on 9..17 and 0..1 returns
     * 1.
     */
    public static int getCurrentHoleIndex(RoundRecord round) {
        PlayerScores player1 = round.playerScores[0];
        int firstHoleIndex = round.getStartedFrom();
        int wrapHoleIndex = firstHoleIndex;

        int currentHoleIndex = firstHoleIndex;

        do {
            if (player1.getHoleScores(wrapHoleIndex) != 0)
                currentHoleIndex = wrapHoleIndex;
            if (++wrapHoleIndex > 17)
                wrapHoleIndex = 0;
        } while (wrapHoleIndex != firstHoleIndex);
        return currentHoleIndex;
    }

    /**
     * The last hole in play order is the one before the start, for example index 8 for a start at
     * index 9.
     */
    public static int getLastHoleIndex(RoundRecord round) {
        int lastHoleIndex = (round.getStartedFrom() + 17) % 18;
        return lastHoleIndex;
    }

    private KeyboardView.OnKeyboardActionListener onKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = HoleActivityNew.this.getWindow()
                    .getCurrentFocus();

            // Only a view whose class is exactly EditText takes keys, so subclasses are excluded.
            // The key code becomes one character that replaces the selection: a selected '5' and
            // key '6' leave '6'. The edit fires the field's TextWatcher as typing does.
            if (focusCurrent != null && focusCurrent.getClass() == EditText.class) {

                EditText edittext = (EditText) focusCurrent;
                Editable editable = edittext.getText();

                int start = edittext.getSelectionStart();
                int end = edittext.getSelectionEnd();
                editable.delete(start, end);
                editable.insert(start, Character.toString((char) primaryCode));

            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * Rebuilds the globals after the process lost them. It opens the database if needed, reads the
     * resume round id, and loads the round, default tees, course, course GPS and up to five
     * players. Returns true only when a nonzero id was stored.
     */
    public boolean loadRoundFromSavedId() {
        boolean result = false;

        if (IgolfGlobals.getDatabase() == null) {
            TellaNiaActivity._database = new Database();
            if (TellaNiaActivity._database.open()) {
                IgolfGlobals.setDatabase(TellaNiaActivity._database);

            } else {
                // On failure a dialog offers only OK, which finishes the activity. getDatabase()
                // is then still null, so reading the properties below throws inside the try; the
                // catch reports it and the method returns false.
                Log.e(LOGID, "Database open FAILED");

                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                String title = "Fatal Error!";
                dlg.setTitle(title);
                dlg.setMessage("Unable to open Tellania database! Please check to make sure external storage is accessible.");
                dlg.setNegativeButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();

                            }
                        });

                dlg.show();
            }
        }

        int roundId = 0;
        try {
            if (IgolfGlobals.getDatabase().properties != null) {
                roundId = IgolfGlobals.getDatabase().properties
                        .getResumeRoundId();
            }
        } catch (Exception e) {

            e.printStackTrace();

            String dbIsNull = IgolfGlobals.getDatabase() == null ? "true"
                    : "false";
            BugSenseHandler
                    .addCrashExtraData("crashedIn", "loadRoundFromSavedId");
            BugSenseHandler.addCrashExtraData("currentCourseNull", dbIsNull);
            UserEmailFetcher emailFetch = new UserEmailFetcher();
            String email = emailFetch.getEmail(this);
            if (email != null && email.length() > 0) {
                BugSenseHandler.setUserIdentifier(email);
            }
            BugSenseHandler.sendException(e);
        }
        if (roundId != 0) {
            RoundRecord tmpRoundRec = IgolfGlobals.getDatabase().rounds
                    .getRoundById(roundId);
            IgolfGlobals.setCurrentRound(tmpRoundRec);

            IgolfGlobals
                    .setCurrentDefaultTeeIndex(tmpRoundRec.playerScores[0]
                            .getTees());

            CourseRecord courseRecord = IgolfGlobals.getDatabase().courses
                    .getCourseById(tmpRoundRec.getCourseId());
            IgolfGlobals.setCurrentCourse(courseRecord);

            CourseUtil.loadCurrentCourseGps();

            int numPlayers = 0;
            // Slots 0..4 with a positive player id get their record, and the other slots are
            // cleared. The count is the number of filled slots.
            for (int index = 0; index < 5; index++) {
                if (tmpRoundRec.playerScores[index].getPlayerId() > 0) {

                    PlayerRecord playerRecord = IgolfGlobals
                            .getDatabase().players
                            .getPlayerById((int) tmpRoundRec.playerScores[index]
                                    .getPlayerId());
                    IgolfGlobals.setCurrentPlayerRecord(index, playerRecord);
                    numPlayers++;
                } else {
                    IgolfGlobals.setCurrentPlayerRecord(index, null);
                }

            }

            IgolfGlobals.setCurrentNumPlayers(numPlayers);

            getCurrentHoleIndex(IgolfGlobals.getCurrentRound());

            result = true;
        }

        return result;
    }

    /**
     * For a Stableford round this returns the Stableford score string. When the hole has no
     * strokes yet, it instead stores and returns a ringed score of par plus handicap strokes plus
     * 2, or plus 1 when the ringed-score preference is nonzero, and sets the ringed bit. Par 4
     * with one handicap stroke and preference 0 gives 7.
     */
    private String calculateScore(int playerIndex) {

        PlayerScores playerScore = _round.playerScores[playerIndex];

        String message = "";

        if (_iscoring.testRoundOptions(2)) {
            message = _iscoring.stablefordScoreStr(playerIndex, _holeIndex);
            int strokes = (int) playerScore.getHoleScores(_holeIndex);
            int events = (int) playerScore.getHoleEvents(_holeIndex);
            int score;

            if (strokes == 0) {
                /*
                 * This code is basically for the case of ringed score set for
                 * stableford
                 */
                score = _iscoring.getPar(playerIndex, _holeIndex)
                        + _iscoring.hdcpAdjustment(playerIndex, _holeIndex,
                                playerScore.getHandicap());

                /*
                 * Also set the ringed event bit for the player
                 */
                events |= 1;
                playerScore.setHoleEvents(_holeIndex, (short) events);

                if (IgolfGlobals.getDatabase().properties.getRingedScoreValue() == 0) {
                    score = score + 2;
                } else {
                    score = score + 1;
                }
                playerScore.setHoleScores(_holeIndex, (byte) score);
                message = Integer.toString(score);
            }
        }

        return message;
    }

    /**
     * Returns the hole's strokes as text, filling in a ringed score first when none is stored. Par
     * 4 with a one-stroke adjustment and preference 0 stores 4 + 1 + 2 = 7 and returns '7'.
     * Existing strokes are returned unchanged. The text watchers clear strokes before they call
     * this, so the ringed path runs every time they do.
     */
    private String calculateStablefordStrokes(int index) {
        PlayerScores playerScore = _round.playerScores[index];
        int strokes = (int) playerScore.getHoleScores(_holeIndex);
        int score;

        int events = (int) playerScore.getHoleEvents(_holeIndex);

        if (strokes == 0) {
            /*
             * This code is basically for the case of ringed score set for
             * stableford
             */
            score = _iscoring.getPar(index, _holeIndex)
                    + _iscoring.hdcpAdjustment(index, _holeIndex,
                            playerScore.getHandicap());

            /*
             * Set the ringed event bit
             */
            events |= 1;
            playerScore.setHoleEvents(_holeIndex, (short) events);

            if (IgolfGlobals.getDatabase().properties.getRingedScoreValue() == 0) {
                score = score + 2;
            } else {
                score = score + 1;
            }
            playerScore.setHoleScores(_holeIndex, (byte) score);
        } else {
            score = strokes;
        }

        return Integer.toString(score);

    }

}
