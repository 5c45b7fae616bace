/*
 * Runs the per-hole scoring screen of a golf round. It reads the current round, course and players
 * from shared global state, shows each player's strokes, putts, handicap dots, shot-tracking
 * summary and side-game markers in a list, and writes field edits back into the round's score
 * records. When the hole has stored GPS points and GPS is on, a location callback pushes center,
 * front and back distances into the header, while a Timer posts a round-timer refresh through a
 * Handler every 30 seconds. Dialogs report back through Runnable callbacks that rescore and redraw
 * the list. The Next and Back buttons save the round, move the hole index around an 18-hole ring
 * that begins at the round's starting hole, and start a new screen for the new hole.
 */
package com.tellania.android;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class HoleActivity extends ListActivity
{	
	/**
	 * Runs on the Timer's background thread, so it never touches views itself; it only posts
	 * onTimerEvent to _timerHandler, which runs it on the UI thread where the round time label can
	 * be updated.
	 */
	private class TimerEvent extends TimerTask
	{
		public void run()
		{
			// Dropping any pending post first keeps a single refresh queued even if earlier posts
			// have not run yet.
			_timerHandler.removeCallbacks(onTimerEvent);
			try
			{
				// The 500 ms delay only defers this one refresh; how often refreshes happen comes
				// from the Timer schedule set in onCreate and onResume.
				_timerHandler.postDelayed(onTimerEvent, 500);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Location callback that setupGps hands to the shared GPS helper. Each run takes the helper's
	 * last fix, measures from it to the hole's stored center, front and back points, and writes
	 * those distances, the fix accuracy and the satellite count into the header views. Nothing
	 * changes without a helper, a fix or hole data.
	 */
	public final Runnable onLocationUpdate = new Runnable() {
		public void run() {
			if(IgolfGlobals.gpsUtil != null) {
				Location curLocation = IgolfGlobals.gpsUtil.getLastLocation();
				if(curLocation != null)
				{
					int numSats = IgolfGlobals.gpsUtil.getNumberOfSatellites();
					// The latest fix is wrapped in a GpsCoord so its distance helpers can be used
					// against the hole's stored points.
					GpsCoord gpsCoord = new GpsCoord(curLocation.getLatitude(), curLocation.getLongitude(), (float)curLocation.getAltitude(),0);
					
					boolean distanceType = false;
					// Course mask bit 1 selects metric output; the same flag is passed to both
					// unit arguments of distanceString below.
					if(IgolfGlobals.getCurrentCourse()!= null && IgolfGlobals.getCurrentCourse().testMaskBits(1)) {
						distanceType = true; 
					}
					
					if(_gpsData != null) {
						
						String gpsCenterString = gpsCoord.distanceString(_gpsData.center, distanceType, distanceType);
						
						// Example of the fallback: front 140 and back 160 show "~150"; if either
						// distance comes back 0 the label stays "---".
						if(gpsCenterString.length() == 0) {
							// center not valid, use average front/back
							int frontDistance;
							int backDistance; 
							gpsCenterString = "---";
							frontDistance = gpsCoord.distance(_gpsData.front, distanceType);
							backDistance = gpsCoord.distance(_gpsData.back, distanceType);
							
							if(frontDistance !=0 && backDistance !=0) {
								gpsCenterString = "~" + Integer.toString((frontDistance + backDistance)/2);
							}
						}
						String gpsFrontString = gpsCoord.distanceString(_gpsData.front, distanceType, distanceType);
						String gpsBackString = gpsCoord.distanceString(_gpsData.back, distanceType, distanceType);
						String accuracyString;
						float accuracy = curLocation.getAccuracy();
						// Location accuracy is in meters, so the metric branch shows it as is, cut
						// at the decimal point: 4.7 becomes "(~4M)".
						if(distanceType) {
							String tmpStr = Float.toString(accuracy);
							int decimal = tmpStr.indexOf('.');
							accuracyString = "(~" + tmpStr.substring(0, decimal) + "M)";
						} else {
							// Dividing by 0.9144 meters per yard gives yards: 4.7 m is about 5.14
							// yd and shows as "(~5Y)".
							double tmp = (double)accuracy/.9144;
							String tmpStr = Float.toString((float)tmp);
							int decimal = tmpStr.indexOf('.');
							accuracyString = "(~" + tmpStr.substring(0, decimal) + "Y)";
						}
	
						if(_gpsDistanceCenterTV!= null) {
							_gpsDistanceCenterTV.setText(gpsCenterString);
						}
						if(_gpsDistanceFrontBackTV!= null) {
							_gpsDistanceFrontBackTV.setText(gpsFrontString + "/" + gpsBackString);
						}
						if(_gpsDistanceAccuracyTV!= null) {
							_gpsDistanceAccuracyTV.setText(accuracyString);
						}
						if(_gpsDistanceSatsTV!=null) {
							String satsStr = " \ufe5f" + numSats;
							_gpsDistanceSatsTV.setText(satsStr);
						}
						
						// style the text based on accuracy
						Resources res = getResources();
						// The color bands are judged in meters whatever the display unit: above 7
						// red, below 3.5 green, from 3.5 to 7 yellow.
						if(accuracy > 7) {
							_gpsDistanceAccuracyTV.setTextColor(res.getColor(R.color.scorecard_red));								
							_gpsDistanceAccuracyTV.setTextColor(res.getColor(R.color.scorecard_red));
						} else if (accuracy < 3.5) {
							_gpsDistanceAccuracyTV.setTextColor(res.getColor(R.color.scorecard_green));								
							_gpsDistanceAccuracyTV.setTextColor(res.getColor(R.color.scorecard_green));
						} else {
							_gpsDistanceAccuracyTV.setTextColor(res.getColor(R.color.scorecard_yellow));								
							_gpsDistanceAccuracyTV.setTextColor(res.getColor(R.color.scorecard_yellow));
						}
					}
				}
			}
		}
	};	
		

  /**
   * Called when the custom points dialog closes. Games are written out only on success, but the
   * list is refreshed either way so it shows what the model now holds.
   */
  public final Runnable onCustomPointsComplete = new Runnable() {
		public void run() {
			
			if(_customPointsDlg.getResult() == CustomPointsDialog.SUCCESS) {
				_iscoring.writeGames();
			}
			onRefresh();
		}
	};
	
  /**
   * Completion of the side-game points dialog. On success without the custom option, each player's
   * event bits for this hole are copied into the round, games are written and players rescored;
   * with the custom option the work moves on to the custom points dialog, whose own callback
   * writes the games.
   */
  public final Runnable onSidegamePointsComplete = new Runnable() {
		public void run() {
			if(_gamePointsDlg.getResult() == GamePointsDialog.SUCCESS) {
				if(!_gamePointsDlg.customSelected()) {
					ArrayList<GamePointsDialog.PlayerEvent> events;
					events = _gamePointsDlg.getPlayerEvents();
					for(int index=0;index<events.size();index++) {
						GamePointsDialog.PlayerEvent event;
						event = events.get(index);
						if(_round != null) {
							// event.playerIndex indexes the round's playerScores array directly,
							// so it has to match the order of _playersList.
							_round.playerScores[event.playerIndex].setHoleEvents(_holeIndex, event.eventBits);
						}
					}
					_iscoring.writeGames();
					gamePointChanges();
				} else {
					// The custom dialog is made on first use and kept for later holes while this
					// activity lives.
					if(_customPointsDlg == null) {
						_customPointsDlg = new CustomPointsDialog();
					}
					_customPointsDlg.setCustomPoints(_playersList, _holeIndex, _customGame, 
									HoleActivity.this, onCustomPointsComplete);
				}
			}
			onRefresh();
		}
  };

	/**
	 * Completion of the shot-tracking dialog; on success shotChanges runs once per listed player,
	 * and each call rescores every player.
	 */
	public final Runnable onShotTrackingComplete = new Runnable() {
		public void run() {
			if(_shotTrackingDlg.getResult() == ShotTrackingDialog.SUCCESS) {
				for(int i=0;i<_playersList.size();i++) {
					shotChanges(i);
				}
			}
			onRefresh();
		}
	};
	
	/**
	 * Tee edits refresh the header for the current tees and rescore players.
	 */
	public final Runnable onTeeDetailsSmallComplete = new Runnable() {
		public void run() {
			if(_teeDetailsSmallDlg.getResult() == TeeDetailsSmallDialog.SUCCESS) {
				teeChanges();
			}
		}
	};
	
	
  /**
   * After a successful press dialog the entered wager is split into a dollar part (second argument
   * 1) and a cents part (0), and the selected game is pressed from this hole on.
   */
  public final Runnable onPressesComplete = new Runnable() {
		public void run() {
			if(_pressesDlg.getResult() == PressesDialog.SUCCESS) {
				// press the selected game with the entered wager
				String wagerStr;
				int dollars;
				int cents;
				int newIndex;
				wagerStr = _pressesDlg.getWager();
				dollars = FormatStrings.convertCurrencyStringToDollarsOrCents(wagerStr, 1);
				cents = FormatStrings.convertCurrencyStringToDollarsOrCents(wagerStr,0);
				// pressGame returns the index where the new press game was inserted;
				// adjustPressables shifts stored pressable indexes at or above it so they still
				// name the same games.
				newIndex = _iscoring.pressGame(_gameIndex, _holeIndex, dollars, cents, false);
				adjustPressables(newIndex);
			}
		}
  };

	private static final String LOGID = "com.intellgolf.HoleScreen";
	/**
	 * 1-based hole number shown to the user; kept in step with _holeIndex, which is 0-based, so
	 * hole 1 is index 0 and hole 18 is index 17.
	 */
	private int _currentHole ;
	private String _currentHoleString ;
	private int _currentPlayer ;
	/**
	 * Tee set whose length, par and handicap the header shows; it follows the player whose row
	 * last took focus.
	 */
	private int _currentTees ;
	private int _holeIndex ;
	private int _satOffset;
	/**
	 * Elapsed round time formatted by updateTimer and taken, then cleared, by onTimerEvent.
	 */
	private String _currentRoundTime;
	/**
	 * Players in round order; a row position indexes both this list and the round's playerScores
	 * array.
	 */
	private ArrayList<PlayerRecord> _playersList = null;
	
    private RoundRecord _round ;
	private IgolfScoring _iscoring ;
	private ShotTrackingDialog _shotTrackingDlg;
	private TeeDetailsSmallDialog _teeDetailsSmallDlg;
	private GamePointsDialog _gamePointsDlg;
	private CustomPointsDialog _customPointsDlg;
	private PressesDialog _pressesDlg;
	private HoleAdapter _adapter;

	/**
	 * Stored center, front and back points for the current hole, or null when the course has none
	 * for it; set by setupGps.
	 */
	private GpsHole _gpsData;
	private TextView _gpsDistanceCenterTV;
	private TextView _gpsDistanceFrontBackTV;
	private TextView _gpsDistanceAccuracyTV;
	private TextView _gpsDistanceSatsTV;
	private ImageButton _gpsImageView;
	/**
	 * Built when the activity object is constructed on the main thread, so posted runnables run on
	 * the UI thread.
	 */
	private Handler _timerHandler = new Handler();
	private boolean _gpsEnabled = true;
	private GameInst _customGame = null;
	/**
	 * Options menu item whose title setting flips between GPS on and GPS off each time the menu is
	 * prepared.
	 */
	private MenuItem _gpsToggle = null;

	
	/**
	 * Item ids for the options menu; they share values with the group ids below, which Android
	 * keeps apart because groups and items are passed as separate arguments.
	 */
	private static final int MENU_ITEM_GPS = Menu.FIRST;
	private static final int MENU_ITEM_SHOTS = Menu.FIRST + 1;
	private static final int MENU_ITEM_SCORECARD = Menu.FIRST + 2;
	private static final int MENU_ITEM_GPS_TOGGLE = Menu.FIRST + 3;
	private static final int MENU_ITEM_PAUSE_ROUND = Menu.FIRST + 4;
	private static final int MENU_ITEM_TEE_DETAILS = Menu.FIRST + 5;
	private static final int MENU_ITEM_PLAYERS = Menu.FIRST + 6;
	private static final int MENU_ITEM_SIDEGAME_POINTS = Menu.FIRST + 7;
	private static final int MENU_ITEM_SIDEGAME_SCORES = Menu.FIRST + 8;
	private static final int MENU_ITEM_SIDEGAMES = Menu.FIRST + 9;
	private static final int MENU_ITEM_ROUND_TIMER = Menu.FIRST +10;
	private static final int MENU_ITEM_START = Menu.FIRST + 11;
	private static final int MENU_ITEM_PRESS = Menu.FIRST + 12;
	private static final int MENU_ITEM_DONE_AT_9 = Menu.FIRST + 13;
	private static final int MENU_ITEM_COURSE_INFO = Menu.FIRST +14;
	private static final int MENU_ITEM_EXIT = Menu.FIRST + 15;

	// group for menu items that are only enabled if there are 2+ players
	private static final int MENU_GROUP_2PLUS_PLAYERS = Menu.FIRST + 4;

	private static final int MENU_GROUP_GPS = Menu.FIRST + 0;
	private static final int MENU_GROUP_GAMES = Menu.FIRST + 1;

	private static final int MENU_GROUP_PRESS = Menu.FIRST + 2;
	private static final int MENU_GROUP_DONE_AT_9 = Menu.FIRST + 3;

	/**
	 * Request codes handed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int RESULT_ADD_PLAYERS_COMPLETE = 11;
	private static final int RESULT_SIDEGAMES_COMPLETE = 12;
	private static final int RESULT_ROUND_TIMER_UPDATED = 13;
	private static final int RESULT_SIDEGAME_SCORES = 14;

	/**
	 * Marker strings written on the side-game points button by gamePointsString.
	 */
	private static final String OSHOT_STRING = "x";
	private static final String WOLF_STRING = "<";
	private static final String PARTNER_STRING = "<";
	private static final String GPTDOT_STRING = "x";

	/**
	 * Hole navigation buttons; both are disabled on the first click and enabled again in onResume.
	 */
	Button _nextBtn;
	Button _backBtn;
	/**
	 * Start and last hole indexes of the round's ring, recomputed in prevHole and nextHoleContinue
	 * before each use.
	 */
	private int _firstHoleIndex = 0;
	private int _lastHoleIndex = 0;

	/**
	 * Periodic trigger for the round timer; made only while the round has no end time and
	 * cancelled on pause, destroy and at the end of the round.
	 */
	private Timer _timer;
	
	 /**
	  * Row position whose edit field last took focus, so the header tees are reloaded only when
	  * focus moves to another player's row.
	  */
	 private int _lastPosition = 0;
	 /**
	  * GPSAlwaysOn preference: keeps a partial wake lock while the screen is up and a slow
	  * location listener while it is paused.
	  */
	 private boolean _gpsAlwaysOn = false;
	 
	 private PowerManager _powerManager = null;
	 private WakeLock _wakeLock = null;
	 private KeyguardLock _keyguardLock = null;
	 private KeyguardManager _keyguardManager = null;
		
   // side games pressing support
   private int _gameIndex = -1;
   /**
    * Game indexes, stored as Integer, that may be pressed on this hole; filled by checkForPresses
    * in startOfHole and drawn down by pressScreen.
    */
   private Vector _pressableGames;
   
   /**
    * Position of the next game whose end-of-hole event endOfHole should fire; nextHole resets it
    * to 0.
    */
   private int _endHoleGameIndex;
	
   /**
    * Spinner labels, one per game, rebuilt by initGamesList.
    */
   ArrayList<String> _gameStrings = null;
	
   /**
    * Set by the first Next or Back click so a second tap cannot start another hole change; cleared
    * again only when Back is refused on the starting hole.
    */
   boolean _haveBackOrNextClick = false;
	
	/**
	 * Set once endOfRound has run.
	 */
	private boolean _roundOver = false;
	/**
	 * Set by prevHole when Back is pressed on the round's starting hole.
	 */
	private boolean _atFirstHole = false;
	
   /**
    * Sets up the screen for the hole named in the intent extras: builds scoring for the current
    * round, starts GPS and the round timer, fills the player list, wires the Next and Back
    * buttons, and applies the wake lock and keyguard preferences.
    */
   @Override
    public void onCreate(Bundle savedInstanceState) {
    	 	
    	 int i;
    	
        super.onCreate(savedInstanceState);
        // The custom title has to be requested before setContentView and its layout set after it,
        // or the title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.hole_screen);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.hole_title);
        
        _round = IgolfGlobals.getCurrentRound();
            
         IgolfGlobals.exitPending = false;  
         
        // Without a current round only the bare layout is shown; no adapter, listeners, timer or
        // menu are set up, since onCreateOptionsMenu also returns false with no round.
        if(_round == null) {
        	return;
        }
        
        Intent intent = getIntent();
        _gameIndex = 0; // NOTE: this needs to be set before calling setRound() below
        _gameIndex = intent.getIntExtra("gameIndex", 0); 
        _pressableGames = new Vector();
         
        // setRound builds the scoring engine and the game list that the hole setup below relies
        // on.
        setRound(_round);
        _currentHole = intent.getIntExtra("currentHole", 1);
        // Extras outside 1 to 18 fall back to the last hole, in playing order, on which the first
        // player has a score.
        if(_currentHole >= 1 && _currentHole <= 18) {
        	_holeIndex = _currentHole - 1;
        } else {
          	_holeIndex = getCurrentHoleIndex(_round);
        }
        
        // Single-digit holes get a space on each side so the title keeps about a two-digit width:
        // hole 7 shows " 7 ".
        if(_currentHole <10) {
        	_currentHoleString =" " + Integer.toString(_currentHole) +  " ";
        } else {
        	_currentHoleString =Integer.toString(_currentHole);
        }
        
        boolean newRound = intent.getBooleanExtra("newRound", false);
        if(newRound){
        	// first activity call in this round
        	updateTimer(false);
        	// Saving here stores the round, with its timer stamped, as soon as its first hole
        	// screen opens.
        	saveRound();
        }
        
        // setupGps may clear _gpsEnabled again, for example when GPS was switched off by hand or
        // the hole has no stored GPS points.
        _gpsEnabled = intent.getBooleanExtra("gpsEnabled", true);
        if(_gpsEnabled) {
        	setupGps(true);
        }
   	        
        // set up handlers for the gps views
        _gpsDistanceCenterTV = (TextView)findViewById(R.id.gps_distance_center);
        _gpsDistanceFrontBackTV = (TextView)findViewById(R.id.gps_distance_fb);
        _gpsDistanceAccuracyTV = (TextView)findViewById(R.id.gps_distance_accuracy);
        _gpsDistanceSatsTV = (TextView)findViewById(R.id.gps_distance_sats);
        _gpsImageView = (ImageButton)findViewById(R.id.gps_icon);
    	if(_gpsImageView!=null) {
    		_gpsImageView.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				displayGpsDetails();
    			}
    		});
    	}
        // Shows or hides the distance views by whatever value setupGps left in _gpsEnabled.
        updateGpsControls();
              
        CourseRecord courseRecord = IgolfGlobals.getCurrentCourse();
        // The header, list and buttons below are built only when a current course exists.
        if(courseRecord != null) {

           TextView holeNumTV = (TextView)findViewById(R.id.hole_number);         
        	 holeNumTV.setText(_currentHoleString);
           
          	 // load player scores and game information before building the list

     		  startOfHole();
        	 setTeeInfo();
        	 loadPlayers();
        	 scorePlayers(false);
             
        	// A fresh list of the global player records in index order, so row positions line up
        	// with playerScores indexes.
        	_playersList = new ArrayList<PlayerRecord>();
        	for(i=0;i<IgolfGlobals.getCurrentNumPlayers();i++) {
        			_playersList.add(IgolfGlobals.getCurrentPlayerRecord(i));
        	}
           
        	_adapter = new HoleAdapter(this, R.layout.hole_row, _playersList); // create the View to show the list view 
    		setListAdapter(_adapter);
    		ListView lv = getListView();
    		lv.setTextFilterEnabled(true);
    		// Long-pressing a row opens the context menu built in onCreateContextMenu, which has
    		// only a header title.
    		registerForContextMenu(getListView());
    		// Run once right away so the timer label is filled without waiting for the first
    		// 30-second tick.
    		onTimerEvent.run();
  			// A round with a non-zero end time keeps its frozen timer, so no periodic Timer is
  			// started for it.
  			if(_timer == null && 0 == _round.getEndTime()) {
 			       _timer = new Timer();
 			       // First tick after 30 s and then every 30 s; the label only shows hours and
 			       // minutes.
 			       _timer.schedule(new TimerEvent(), 30000, 30000);
  			}
       	// make buttons
  			_nextBtn = (Button)findViewById(R.id.hole_next);
  			if(_nextBtn != null) {
  				_nextBtn.setOnClickListener( new OnClickListener() {

  					@Override
  					public void onClick(View arg0) 
  					{
  										
  						if(_haveBackOrNextClick)
  						{
  							Log.d(LOGID, "supression of click in _nextBtn, holeIndex = " + _holeIndex);
  						}
  						else
  						{
  							// used to prevent double click mistakes
  							_haveBackOrNextClick = true;
  									
  							// Both buttons are disabled before any work starts so a queued second
  							// tap finds nothing to act on.
  							_nextBtn.setEnabled(false);
  							_nextBtn.setClickable(false);
  							_backBtn.setEnabled(false);
  							_backBtn.setClickable(false);
  									
  							// nextHole saves, fires end-of-hole game events and advances
  							// _holeIndex and _currentHole, or ends the round on the last hole, so
  							// the extras below carry the hole that comes next.
  							nextHole();
  									
  							// Force ad window to open after clicking next on the hole activity screen
  							Intent myIntent = new Intent(HoleActivity.this, AdActivity.class);
  							myIntent.putExtra("currentHole", _currentHole);
  							myIntent.putExtra("gpsEnabled", _gpsEnabled);
  							myIntent.putExtra("holeIndex", _holeIndex);
  							myIntent.putExtra("lastHoleIndex", _lastHoleIndex);
  							myIntent.putExtra("gameIndex", _gameIndex);
  							HoleActivity.this.startActivity(myIntent);
  							// Finishing takes this screen off the back stack so system Back cannot
  							// return to it.
  							HoleActivity.this.finish();
  						}
  					}
  				});
  			}
  			_backBtn = (Button)findViewById(R.id.hole_back);
  			if(_backBtn != null) {
  				_backBtn.setOnClickListener( new OnClickListener() {
  					@Override
  					public void onClick(View arg0) 
  					{
  						if(_haveBackOrNextClick)
  						{
  							Log.d(LOGID, "supression of click in _backBtn, holeIndex = " + _holeIndex);
  						}
  						else
  						{
  							// used to prevent double click mistakes
  		  					_haveBackOrNextClick = true;
  		  									
  		  					_nextBtn.setEnabled(false);
  		  					_nextBtn.setClickable(false);
  		  					_backBtn.setEnabled(false);
  		  					_backBtn.setClickable(false);
  		  						
  		  					// prevHole either steps the indexes back one hole, wrapping index 0 to
  		  					// 17, or sets _atFirstHole and leaves them alone.
  		  					prevHole();
  		  									
  		  					if (!_atFirstHole) {
  		  						// A new instance of this activity is started for the previous
  		  						// hole, so all per-hole setup in onCreate runs again for it.
  		  						Intent myIntent = new Intent(HoleActivity.this, HoleActivity.class);
  		  						myIntent.putExtra("newRound", false);
  		  						myIntent.putExtra("currentHole", _currentHole);
  		  						myIntent.putExtra("gpsEnabled", _gpsEnabled);
  		  						myIntent.putExtra("gameIndex", _gameIndex);
  								HoleActivity.this.startActivity(myIntent);
  								HoleActivity.this.finish();  								
  		  					} else { // already at the starting hole
  		  						Toast.makeText(HoleActivity.this, "This is the starting hole.", Toast.LENGTH_SHORT).show();
  		  						// The screen stays, so the double-click guard and both buttons are
  		  						// restored by hand.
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
  			
  		// Read GPS preferences
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
		_gpsAlwaysOn = prefs.getBoolean("GPSAlwaysOn", false);
		if(_gpsAlwaysOn){
			if(_powerManager == null)
			{
				_powerManager = (PowerManager) getSystemService(POWER_SERVICE);                
			}
            if(_powerManager != null)
            {	               
                // A partial wake lock keeps the CPU running for location updates while the screen
                // may turn off; it is not reference counted, so one release frees it.
                _wakeLock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOGID);
                _wakeLock.setReferenceCounted(false);
                _wakeLock.acquire();            
            }
		}
		boolean bypassKeyguard = prefs.getBoolean("BypassKeyGuard", false);
		if(bypassKeyguard) // Keyguard is temporarily bypassed
		{
			_keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
			_keyguardLock = _keyguardManager.newKeyguardLock(LOGID) ;		
			// The keyguard stays disabled until reenableKeyguard runs in onDestroy, on Pause or
			// Exit, or in endOfRound.
			_keyguardLock.disableKeyguard();
		}
		
		// Fills the adapter, which starts empty, from _playersList.
		onRefresh();
        }
    }
    
 	/**
 	 * Restarts GPS from scratch for this hole, restarts the round timer if onPause cancelled it,
 	 * reloads players in case another screen changed them, and enables the hole buttons again.
 	 */
 	@Override
 	public void onResume() 
 	{
 		super.onResume();
 		
 		// Any listener left from onPause, including the slow always-on one, is removed before
 		// setupGps registers one with zero minimum distance and time.
 		disableGps(false);
  		setupGps(true);
  		updateGpsControls();
  		
 		if(_round != null) {
 			onTimerEvent.run();
 			if(_timer == null && 0 == _round.getEndTime()) {
 			       _timer = new Timer();
 			       _timer.schedule(new TimerEvent(), 30000, 30000);
 			}
 			reloadPlayers();	
 			onRefresh();
 		}
 		if(_nextBtn != null) {
 			_nextBtn.setEnabled(true);
 			_nextBtn.setClickable(true);
 		}
 		if(_backBtn != null) {
 			_backBtn.setEnabled(true);
 			_backBtn.setClickable(true);
 		}
 	}
 	
  /**
   * Refills _playersList in place instead of replacing it, because the adapter holds a reference
   * to this same list and binds rows from it.
   */
  public void reloadPlayers() {
        	
	   setTeeInfo();
		loadPlayers();
		scorePlayers(false);	
          
       _playersList.clear();
       for(int i=0;i<IgolfGlobals.getCurrentNumPlayers();i++) {
    			_playersList.add(IgolfGlobals.getCurrentPlayerRecord(i));    			
       }
  }
     
    /**
     * super is not called, so the system Back key never finishes this screen.
     */
    @Override
    public void onBackPressed()
    {
        // Back is disabled; the round has to be paused from the menu
    	Toast.makeText(HoleActivity.this, "Please use the menu item 'Pause Round' to go back.", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Stops the round timer and any queued refresh, then either drops the location listener or,
     * with GPSAlwaysOn, re-registers it at 10 m and 30 s.
     */
    @Override
 	public void onPause()
 	{
 	   super.onPause();
 	   if(_timer != null){
 		   _timer.cancel();
 		   _timer = null;
 	   }
 	   
 	  _timerHandler.removeCallbacks(onTimerEvent);
	   
	   if(_gpsEnabled){
		   if(!_gpsAlwaysOn){
			   disableGps(true);
		   } else {
			   // keep listening in the background at a lower rate (10 m / 30 s)
			   setupGps(true, (float)10.0, 30000L);
		   }
	    }
 	}
    
	/**
	 * Releases everything onCreate may have taken: the timer, any queued refresh, the wake lock,
	 * the keyguard override and the location listener.
	 */
	@Override
	public void onDestroy()
	{
	   super.onDestroy();
	   	   	   
	   if(_timer != null){
		   _timer.cancel();
		   _timer = null;
	   }
	   
	   _timerHandler.removeCallbacks(onTimerEvent);
	   
	   if(_wakeLock != null && _wakeLock.isHeld()){
		   _wakeLock.release();  
		   _wakeLock = null;
	    }
	    if(_keyguardLock != null) {
	    	_keyguardLock.reenableKeyguard(); // restore the keyguard 
	    	_keyguardLock = null;
	    }
	    if(_gpsEnabled){
			disableGps(false);
		}
	}
    
	public void onUserInteraction() {
		
	}
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
 	   super.onListItemClick(l, v, position, id);
 	   Log.d("tellania", "in onListItemClick");
		
	}
		
	 /**
	  * Only a header title is set; no items are added.
	  */
	 @Override
	    public void onCreateContextMenu(ContextMenu menu, View v,
	            ContextMenuInfo mi) {
	        super.onCreateContextMenu(menu, v, mi);
	        menu.setHeaderTitle(R.string.menu_context_title_rounds);
	 }
	 
	/**
	 * Builds the menu once. The third argument of each add is the display order, so items appear
	 * in order 1 to 16 whatever order they are added in. Returns false, so no menu is shown, when
	 * there is no round.
	 */
	@Override
	   public boolean onCreateOptionsMenu(Menu menu) 
	   {
			boolean haveMenu = false;
			super.onCreateOptionsMenu(menu);
			if (_round != null) {
				int firstHoleIndex =  _round.getStartedFrom();
					
				// Start timer is offered only on the round's starting hole.
				if(_holeIndex == firstHoleIndex) {
					menu.add(0, MENU_ITEM_START, 12, R.string.menu_item_start_timer);
				}
	         
				// Press appears only if presses were found when this hole started;
				// onPrepareOptionsMenu removes it once pressScreen has used them up.
				if(_pressableGames.size() > 0) {
					menu.add(MENU_GROUP_PRESS, MENU_ITEM_PRESS, 13, R.string.menu_item_press);
				}
	         
				// Done at 9 is offered on the ninth hole played, whether the round started on hole
				// 1 (index 8) or on hole 10 (index 17).
				if( ((firstHoleIndex == 0) && (_holeIndex == 8)) ||
						((firstHoleIndex == 9) && (_holeIndex == 17)) ) {
					menu.add(MENU_GROUP_DONE_AT_9, MENU_ITEM_DONE_AT_9, 14, R.string.menu_item_done_at_9);
				}
						
				menu.add(MENU_GROUP_GPS, MENU_ITEM_GPS, 1, R.string.menu_item_toggle_gps);
				menu.add(0, MENU_ITEM_SHOTS, 2, R.string.menu_item_shots);
				menu.add(0, MENU_ITEM_SCORECARD,3, R.string.menu_item_scorecard);
				menu.add(MENU_GROUP_GAMES, MENU_ITEM_SIDEGAME_POINTS, 8, R.string.menu_item_game_points);
				menu.add(MENU_GROUP_GAMES, MENU_ITEM_SIDEGAME_SCORES, 9, R.string.menu_item_game_scores);
				menu.add(0, MENU_ITEM_TEE_DETAILS, 6, R.string.menu_item_tee_details);
				menu.add(0, MENU_ITEM_PLAYERS, 7, R.string.menu_item_players);
				menu.add(MENU_GROUP_2PLUS_PLAYERS, MENU_ITEM_SIDEGAMES, 10, R.string.menu_item_games);
				menu.add(0, MENU_ITEM_PAUSE_ROUND, 5, R.string.menu_item_pause_round);
				menu.add(0, MENU_ITEM_ROUND_TIMER, 11, R.string.menu_item_round_timer);
				// The handle is kept so the title can be switched between on and off each time the
				// menu opens.
				_gpsToggle = menu.add(MENU_GROUP_GPS, MENU_ITEM_GPS_TOGGLE, 4, R.string.menu_item_gps_on);
				menu.add(0, MENU_ITEM_COURSE_INFO,15,R.string.menu_item_course_info);
				menu.add(0, MENU_ITEM_EXIT, 16, R.string.button_exit);
				
				haveMenu = true;
			}
			return haveMenu;
	    }
	    
	    /**
	     * Runs each time the menu opens: enables the game items only when game 0 exists, the side
	     * games item only with two or more players, sets the GPS toggle title and drops Press once
	     * no pressable games remain.
	     */
	    @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	    	boolean haveMenu = false;
	    	// Created only when no scoring engine has been set yet, so GameInfo has an engine to
	    	// query.
	    	if(_iscoring == null){
	    		_iscoring = new IgolfScoring();
	    	}
	    			
	    	GameInfo ginfo;
	    	ginfo = GameInfo.getInstance(_iscoring, 0);
	        menu.setGroupEnabled(MENU_GROUP_GAMES, (ginfo != null));
	        
	        menu.setGroupEnabled(MENU_GROUP_2PLUS_PLAYERS, (_playersList.size() >= 2));
	        
	        if(_gpsEnabled){
				_gpsToggle.setTitle(R.string.menu_item_gps_off);
			} else {
				_gpsToggle.setTitle(R.string.menu_item_gps_on);
			}
	        
	        if(_pressableGames.size() == 0) {
	            menu.removeGroup(MENU_GROUP_PRESS);
	         }
	        
	        haveMenu = true;
    		return haveMenu;

	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean processed = false;
	    	super.onOptionsItemSelected(item);

	        switch (item.getItemId()) {
	        case MENU_ITEM_GPS: {
	        	displayGpsDetails();
	        	break;
	        	}
	        case MENU_ITEM_SHOTS: {
	        	displayShotTracking();
	        	break;
	        	}
	        case MENU_ITEM_SCORECARD: {
	        	displayScorecard();
	        	break;
	        	}
	        // Turning GPS off by hand sets the global manual override, which makes setupGps keep
	        // it off on later holes; turning it on clears the override.
	        case MENU_ITEM_GPS_TOGGLE:
	        	if(_gpsEnabled){
	        		_gpsEnabled = false;
	        		IgolfGlobals.manualGpsOverride = true;
	        		disableGps(true);
	        		
	        		updateGpsControls();
	        	} else {
	        		_gpsEnabled = true;
	        		IgolfGlobals.manualGpsOverride = false;
	        		setupGps(true);
	        		// setupGps leaves _gpsData null when the course has no points for this hole,
	        		// and the header then stays hidden.
	        		if(_gpsData != null){
	        			updateGpsControls();	
	        		} else {
	        			Toast.makeText(this, "No GPS data available for this hole. Please use GPS/Survey Option", Toast.LENGTH_LONG).show();
	        		}
	        	}
	        	break;
	        // Pause and Exit share one teardown: clear the override, save, release the wake lock
	        // and keyguard, stop GPS and finish. Exit also sets the global exitPending flag, which
	        // onCreate clears.
	        case MENU_ITEM_PAUSE_ROUND:
	        case MENU_ITEM_EXIT:
	        	
	        	IgolfGlobals.manualGpsOverride = false;
	        	  	        	
	        	saveRound();
	        	
	        	if(_wakeLock != null && _wakeLock.isHeld()){
	     		   _wakeLock.release();  
	     		   _wakeLock = null;
	     	    }
	     	    if(_keyguardLock != null) {
	     	    	_keyguardLock.reenableKeyguard(); // restore the keyguard 
	     	    	_keyguardLock = null;
	     	    }
	     	    
	     	    if(_gpsEnabled){
	     			disableGps(true);
	     			// Clearing the shared GPS helper makes the next setupGps build a new one
	     			// through initGpsUtil.
	     			IgolfGlobals.gpsUtil=null;
	     		}
	     	    
	     	   if(MENU_ITEM_EXIT == item.getItemId()){
					IgolfGlobals.exitPending = true;
				}
				
	     	   // This activity is complete
	     	   HoleActivity.this.finish();
	     	 break;
	        case MENU_ITEM_TEE_DETAILS:
	        	displayTeeDetailsSmall();
	        	break;
	        case MENU_ITEM_PLAYERS:
	        	displayAddPlayers();
	        	break;
	        case MENU_ITEM_SIDEGAME_POINTS:
	        	displaySidegamePoints(0);
	        	break;
	        case MENU_ITEM_SIDEGAME_SCORES:
	        	displaySidegameScores();
	        	break;
	        case MENU_ITEM_SIDEGAMES:
	        	displaySidegames();
	        	break;
	        case MENU_ITEM_ROUND_TIMER:
	        	displayRoundTimer();
	        	break;
	        // A new start time and a zero end time restart the round clock, so a later onCreate or
	        // onResume schedules the periodic Timer again.
	        case MENU_ITEM_START:
	        	if(_round != null) {
	        		Date now;
	        		now = new Date();
	        		_round.setStartTime(now.getTime());
	        		_round.setEndTime(0);
	        		updateTimer(false);
	        		saveRound();
	        	}
	        	break;
	        case MENU_ITEM_PRESS:
	        	pressScreen();
	        	break;
	        case MENU_ITEM_DONE_AT_9:
	           	// endOfRound sets the end time only if the first player has strokes on this hole,
	           	// then saves.
	           	endOfRound();
	           	// If playing one course and only do 9 holes, this shows PlayerScoresActivity after clicking menu item 'Done at 9' 
	           	Intent myIntent = new Intent(getApplicationContext(), PlayerScoresActivity.class);
	           	myIntent.putExtra("roundComplete", true);
	           	myIntent.putExtra("currentHole", _currentHole);
				startActivity(myIntent);
				HoleActivity.this.finish();
	    	  	break;
	    	case MENU_ITEM_COURSE_INFO:
	        	AlertDialog.Builder dlg = new AlertDialog.Builder(this);	        	
	        	String title = getText(R.string.menu_item_course_info).toString();
	        	dlg.setTitle(title);
	        	// Name, city with state, and phone of the current course, one per line, make up
	        	// the dialog text.
	        	String courseInfo = IgolfGlobals.getCurrentCourse().getName();
	        	courseInfo += "\n" + IgolfGlobals.getCurrentCourse().getCity() + ", " + IgolfGlobals.getCurrentCourse().getState();
	        	courseInfo += "\n" + IgolfGlobals.getCurrentCourse().getPhone();
	        	dlg.setMessage(courseInfo);
	        	dlg.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			dialog.cancel();
	        		}
	        	});
	        	dlg.show();
	    	  	break;
	    	// Unknown ids return false so the framework keeps dispatching them.
	    	default:
	    		return processed;
	        }
	        return true;
	    }
	    
	    

	 /**
	  * Rebinds the adapter to _playersList; called after each change so scores, dots and game
	  * buttons are drawn again.
	  */
	 private void onRefresh() {
	    		
		 _adapter.setData(_playersList);
	 }
	 
	    /**
	     * One row per player, holding strokes and putts fields, the running score, handicap dots,
	     * a shot-tracking button and, for players in the selected game, points and standings
	     * buttons.
	     */
	    private class HoleAdapter extends ArrayAdapter<PlayerRecord>
		{
	    	private ArrayList<PlayerRecord> _items;
	        private LayoutInflater _inflater ;
	        
	        public HoleAdapter(Context context, int textViewResourceId, ArrayList<PlayerRecord> items)
			{
				// The adapter starts empty; rows appear only when setData adds them.
				super(context, textViewResourceId);
	            _inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            _items = items;
			}
	     
		    /**
		     * Clears the adapter and adds every player again, then notifies the list; exceptions
		     * are logged and not passed on.
		     */
		    public void setData(ArrayList<PlayerRecord> items) {	   	        	
	   	      	try {
		            _items = items;
		            clear();
		            for (int n = 0; n < _items.size(); n++) {
		                add(_items.get(n));
		            }
		            notifyDataSetChanged();
	   	      	} catch (Exception e) {
   	      			Log.e(LOGID, "HoleAdapter::setData exception " + e.getMessage());
	   	      	}
	        }
	        
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	        	PlayerRecord player;
	            final ViewHolder holderRef;
	            ViewHolder holder;
	            View v;
	         
	            if(convertView == null){
	            	holder = new ViewHolder();
	            	v = _inflater.inflate(R.layout.hole_row, null);
		            holder.editTextStrokes = (EditText)v.findViewById(R.id.hole_shots);
		            holder.editTextPutts = (EditText) v.findViewById(R.id.hole_putts);
		            holder.buttonShotTracking = (Button) v.findViewById(R.id.shotTracking);
		       		holder.buttonGamePoints = (Button) v.findViewById(R.id.gamePoints);
		       		holder.buttonGameScores = (Button) v.findViewById(R.id.gameScores);
		            v.setTag(holder);
	            }else {
	            	v = convertView;
	                holder = (ViewHolder)v.getTag();
	            }
	            // Final copy so the touch listeners below can reach this row's buttons.
	            holderRef = holder;
	            
	            try
	            {
		            player = _items.get(position);
		            if (_round == null) return null;
		            // The row position doubles as the index into the round's playerScores array.
		            final PlayerScores playerScore= _round.playerScores[position];
		            	
		            if (player != null) { 
		            	
		            	TextView text = (TextView)v.findViewById(R.id.player_name);
		                if (text != null) {
		                	text.setText(player.getScorecardName());
		                }
		                
		                Integer tmpInt = new Integer(playerScore.getHoleScores(_holeIndex));
		                String tmpStr;
		                // A stored 0 means nothing entered yet and shows as an empty field.
		                if(tmpInt.intValue()==0)
		                {
		                	tmpStr="";
		                }
		                else
		                {
		                	tmpStr = tmpInt.toString();
		                }
		                holder.editTextStrokes.setText(tmpStr);
		                // The field's view id is replaced with the row position so its focus
		                // listener can tell which row it belongs to.
		                holder.editTextStrokes.setId(position);
		                holder.editTextStrokes.setOnFocusChangeListener(
		                		new View.OnFocusChangeListener()
		                		{
		                			public void onFocusChange(View v, boolean hasFocus)
		                			{
		                				int position = v.getId();
		                				// The score is written back only when the field loses
		                				// focus, and an empty field stores 0. The cast keeps only
		                				// the low 8 bits, so 130 would be stored as -126.
		                				if(!hasFocus)
		                				{
		                					EditText editText = (EditText)v;
		                					String tmpStr = editText.getText().toString();
		                					int tmpInt = 0;
		                					if(tmpStr.length()!=0)
		                					{
		                						tmpInt = Integer.parseInt(tmpStr);
		                					}	
		                					playerScore.setHoleScores(_holeIndex, (byte)tmpInt);
		                				}
		                				// Focus moving to another row switches the header to that
		                				// player's tees.
		                				if(_lastPosition != position)
		                				{
		                					_lastPosition = position;
		                					showPlayerTees(position);
		                				}
		                			}
		                		});
		                
		                 // display the handicap dots
	               		 String dotsStr = handicapDotsString(position);
	               		 TextView dotsTV = (TextView)v.findViewById(R.id.player_dots);
	               		 if(dotsTV != null){
	               			 dotsTV.setText(dotsStr);
	               		 }
	               		 
		                tmpInt = new Integer(playerScore.getHolePutts(_holeIndex));
		                if(tmpInt.intValue()==0)
		                {
		                	tmpStr="";
		                }
		                else
		                {
		                	tmpStr = tmpInt.toString();
		                }
		                holder.editTextPutts.setText(tmpStr);
		                // Same position-in-id scheme as the strokes field, so the putts listener
		                // finds its row.
		                holder.editTextPutts.setId(position);
		                holder.editTextPutts.setOnFocusChangeListener(
		                		new View.OnFocusChangeListener()
		                		{
		                			public void onFocusChange(View v,boolean hasFocus)
		                			{
		                				int position = v.getId();
		                				// Putts follow the same rules as strokes: written on focus
		                				// loss, empty stores 0, the value cast to byte.
		                				if(hasFocus == false)
		                				{
		                					EditText editText = (EditText)v;
		                					String tmpStr = editText.getText().toString();
		                					int tmpInt = 0;
		                					if(tmpStr.length()!=0)
		                					{
		                						tmpInt = Integer.parseInt(tmpStr);
		                					}
		                					playerScore.setHolePutts(_holeIndex, (byte)tmpInt);
		                						
		                				}
		                				if(_lastPosition != position)
		                				{
		                					_lastPosition = position;
		                					showPlayerTees(position);
		                				}
		                			}
		                		});
		               
		                text = (TextView)v.findViewById(R.id.round_score);
		                if(text != null) {
		   
		                	String total;
		                	// Round option 2 switches the running total from score against par to
		                	// Stableford points.
		                	if (_iscoring.testRoundOptions(2))	
		                	{	
		                		total = _iscoring.stablefordScoreStr(position, _holeIndex);
		                	}
		                	else
		                	{			
		                		total = _iscoring.scoreVsParStr(position, _holeIndex);
		                		
		                	}
		                	text.setText(total);
		                }
		                // shot tracking summary on the button; the view id carries the player position
		    	         String shotStr = shotTracking(position);
		    	         holder.buttonShotTracking.setText(shotStr);
		    	         // The button's id carries the row position so its click opens the
		    	         // shot-tracking dialog on that player.
		    	         holder.buttonShotTracking.setId(position);
		    	         holder.buttonShotTracking.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
												int position = v.getId();
												displayShotTracking(position);
										}
									});
		    	         // Each bind resets the button to its idle tint with white text; the touch
		    	         // listener below switches it to the pressed tint with green text.
		    	         Drawable d = holder.buttonShotTracking.getBackground();
		    	         PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor("#2E2E2E"), PorterDuff.Mode.SRC_ATOP);
		    	         d.setColorFilter(filter);
		    	         holder.buttonShotTracking.setTextColor(Color.WHITE);
		    	         // Returning false lets the click listener still run after the tint
		    	         // change.
		    	         holder.buttonShotTracking.setOnTouchListener(new OnTouchListener() 
									{
										@Override
										public boolean onTouch(View arg0, MotionEvent arg1) 
										{
											Drawable d = holderRef.buttonShotTracking.getBackground();
								    	    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
								    	    d.setColorFilter(filter);
								    	    holderRef.buttonShotTracking.setTextColor(Color.GREEN);
										    return false;
										}
									} );
		              
		    	        // Show the points and standings buttons only if this player is in the selected side game
		    	        if(isPlayingGame(position, _gameIndex)){
		    	        	holder.buttonGamePoints.setVisibility(View.VISIBLE);
		    	        	holder.buttonGameScores.setVisibility(View.VISIBLE);
		    	        	d = holder.buttonGamePoints.getBackground();
		    	        	filter = new PorterDuffColorFilter(Color.parseColor("#2E2E2E"), PorterDuff.Mode.SRC_ATOP);
		    	        	d.setColorFilter(filter);
		    	        	holder.buttonGamePoints.setTextColor(Color.WHITE);
		    	        	holder.buttonGamePoints.setOnTouchListener(new OnTouchListener()
		    	        	{
								@Override
								public boolean onTouch(View arg0, MotionEvent arg1) 
								{
									Drawable d = holderRef.buttonGamePoints.getBackground();
							        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
							        d.setColorFilter(filter);
							        holderRef.buttonGamePoints.setTextColor(Color.GREEN);
									return false;
								} 	        		
		    	        	});

		    	        	d = holder.buttonGameScores.getBackground();
		    	        	filter = new PorterDuffColorFilter(Color.parseColor("#2E2E2E"), PorterDuff.Mode.SRC_ATOP);
		    	        	d.setColorFilter(filter);
		    	        	holder.buttonGameScores.setTextColor(Color.WHITE);
		    	        	holder.buttonGameScores.setOnTouchListener(new OnTouchListener()
		    	        	{
								@Override
								public boolean onTouch(View arg0, MotionEvent arg1) 
								{
									Drawable d = holderRef.buttonGameScores.getBackground();
							        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor("#808A87"), PorterDuff.Mode.SRC_ATOP);
							        d.setColorFilter(filter);
							        holderRef.buttonGameScores.setTextColor(Color.GREEN);
							        return false;
								} 	        		
		    	        	});
		    	        	
		    	        	// gamePointsString picks this player's marker for the selected game on
		    	        	// this hole.
		    	        	String pointStr = gamePointsString(position);
		    	        	holder.buttonGamePoints.setText(pointStr);
		    	        	holder.buttonGamePoints.setId(position);
		    	        	holder.buttonGamePoints.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
												int position = v.getId();
												displaySidegamePoints(position);
										}
									});	   		    		 

		    	        	// The standings text comes from the game's hole standings for this
		    	        	// player and hole, only when the instance lists the player.
		    	        	GameInfo gameInfo = _iscoring.getGameInfo(_gameIndex);
		    	        	GameInst gameInst = _iscoring.getGameInst(_gameIndex);
		    	        	String gameStandings = "";
		    	        	if(gameInst.isPlaying(position)){
		    	        		gameStandings =  gameInfo.holeStandings(position, _holeIndex).format(true, "=");
		    	        	}
		    	        	holder.buttonGameScores.setText(gameStandings);
		    	        	holder.buttonGameScores.setId(position);
		    	        	// Tapping standings opens the game scores screen for the whole group.
		    	        	holder.buttonGameScores.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
												int position = v.getId();
												displaySidegameScores();
										}
									});	    					 
		    	        } else {
		    	    		holder.buttonGamePoints.setVisibility(View.GONE);
		    	    		holder.buttonGameScores.setVisibility(View.GONE);
		    	    	}
	            	}
	            }catch (Exception e)
	            {
					// A failure while binding is logged and the partly bound row is still
					// returned.
					Log.e(LOGID, "HoleAdapter:getView exception " + e.getMessage());
	            }
	            return v;
	        }
	    }
	    
	    
	/**
	 * Runs on the UI thread: formats the elapsed time with updateTimer, copies it into the round
	 * time label, then clears the string so a later run shows only a freshly computed value.
	 */
	private final Runnable onTimerEvent = new Runnable() 
	{
		public void run()
		{
			updateTimer(false); // update Round Timer String
			// updateTimer leaves the string null when there is no round or the start time lies in
			// the future.
			if(_currentRoundTime != null) // update the current timer var
    		{
    			try
    			{
    				TextView roundTimerTV = (TextView) findViewById(R.id.round_time);
    				if(roundTimerTV != null)
    				{
    					roundTimerTV.setText(_currentRoundTime);
    				}
    			}
    			catch (Exception e)
    			{
    			}
    			_currentRoundTime = null;
    		}
		}
	};
 
	 /**
	  * Dispatches on the request codes used to start the sub-screens; results other than RESULT_OK
	  * leave state as it was.
	  */
	 @Override
	    public void onActivityResult(int reqCode, int resultCode, Intent data) {
		 super.onActivityResult(reqCode, resultCode, data);
			
		 if(reqCode == RESULT_ADD_PLAYERS_COMPLETE) { // Add Players
			 if(resultCode == RESULT_OK) {
				 // The list itself is refilled by reloadPlayers in onResume, which Android calls
				 // after onActivityResult.
				 playersChanged();
			 }
		 } else if(reqCode == RESULT_SIDEGAMES_COMPLETE) { // Game Modes
			 if(resultCode == RESULT_OK) {
				 gameChanges();
			 }
		 } else if(reqCode == RESULT_ROUND_TIMER_UPDATED) { // Round Timer
 		 
		 } else if(reqCode == RESULT_SIDEGAME_SCORES) { // Game Scores
			 if(resultCode == RESULT_OK) {
				 // The scores screen may return another game; it becomes the selected game, the
				 // spinner is rebuilt and the rows redrawn.
				 int gameCode = data.getIntExtra("gameIndex", 0);
				 _gameIndex = gameCode;
				 initGamesList();
				 onRefresh();
			 }
		 }
	 }
	
	 /**
	  * Shows the distance views and GPS icon when _gpsEnabled is set, otherwise hides them as GONE
	  * so they take no space.
	  */
	 public void updateGpsControls() {

	  	 if(_gpsDistanceCenterTV!= null) {
	  		 _gpsDistanceCenterTV.setVisibility(_gpsEnabled ? View.VISIBLE : View.GONE);
	  	 }
	  	 if(_gpsDistanceFrontBackTV!= null) {
	  		 _gpsDistanceFrontBackTV.setVisibility(_gpsEnabled ? View.VISIBLE : View.GONE);
	  	 }
	  	 if(_gpsDistanceAccuracyTV!= null) {
	  		 _gpsDistanceAccuracyTV.setVisibility(_gpsEnabled ? View.VISIBLE : View.GONE);
	  	 }
	  	 if(_gpsImageView!= null) {
	  		 _gpsImageView.setVisibility(_gpsEnabled ? View.VISIBLE : View.GONE);
	  	 }
	  	 if(_gpsDistanceSatsTV!=null) {
	  		 _gpsDistanceSatsTV.setVisibility(_gpsEnabled ? View.VISIBLE : View.GONE);
	  	 }
	}
	
	/**
	 * Opens the GPS distances screen; the meters flag comes from round mask bit 1, not from the
	 * course.
	 */
	public void displayGpsDetails() {
 	   Intent intent = new Intent(this, GpsDistancesActivity.class);
 	   intent.putExtra("currentHole", _currentHole);
 	   intent.putExtra("gpsEnabled", _gpsEnabled);
 	   boolean meters = _round.testMaskBits((byte) 1);
 	   intent.putExtra("meters", meters);
 	   startActivity(intent);
    }
	
	public void displayRoundTimer() {
 	   Intent intent = new Intent(this, RoundTimerActivity.class);
 	   intent.putExtra("currentHole", _currentHole);
 	   startActivityForResult(intent, RESULT_ROUND_TIMER_UPDATED);
    }

   	/**
   	 * Player names go out as extras player1, player2 and so on, numbered from 1.
   	 */
   	public void displayScorecard() {
  	   Intent intent = new Intent(this, ScorecardActivity.class);
  	   intent.putExtra("currentHole", _currentHole);
  	   int i;
  	   for(i=0;i<_playersList.size();i++) {
  	       String tagStr;
  	       tagStr = "player"+(i+1);
  	       intent.putExtra(tagStr, _playersList.get(i).getScorecardName());
  	   }
  	   startActivity(intent);
     }
  
  	public void displaySidegameScores() {
  		int i;
 	   Intent intent = new Intent(this, GameScoresActivity.class);
  	   // Opened for the result so that a game chosen there becomes the selected game here.
  	   intent.putExtra("playerIndex", 0);
  	   intent.putExtra("currentHole", _currentHole);
  	   intent.putExtra("gameIndex", _gameIndex);
  	   for(i=0;i<_playersList.size();i++) {
  	       String tagStr;
  	       tagStr = "player"+(i+1);
  	       intent.putExtra(tagStr, _playersList.get(i).getScorecardName());
  	   }
       startActivityForResult(intent, RESULT_SIDEGAME_SCORES);
    }
  
	public void displayAddPlayers() {
  	   Intent intent = new Intent(this, AddPlayersActivity.class);
  	   intent.putExtra("currentHole", _currentHole);
  	   intent.putExtra("goToHole", true);
  	   startActivityForResult(intent, RESULT_ADD_PLAYERS_COMPLETE);
    }
  
	// Opens the side games screen for the current hole
	// with "goToHole" set so it returns to this hole
	public void displaySidegames() {
		Intent intent = new Intent(this, SideGamesActivity.class);
		intent.putExtra("newRound", false);
		intent.putExtra("currentHole", _currentHole);
		intent.putExtra("goToHole", true);
		startActivityForResult(intent, RESULT_SIDEGAMES_COMPLETE);
	}

	/**
	 * Builds a new points dialog for this hole. It seeds each player's current event bits, scans
	 * the games so that ids 22 or 23 turn on the wolf section and id 24 the custom section, and
	 * opens on the given player; the result arrives in onSidegamePointsComplete.
	 */
	public void displaySidegamePoints(int playerIndex) {
		
		int i, index;
		short event;
		int count;
		GameInst game;
		
      _gamePointsDlg = new GamePointsDialog();
      for(index=0;index<_playersList.size();index++) {
        	event = _iscoring.getHoleEvents(index, _holeIndex);
            _gamePointsDlg.setPlayerEvents(index, event);
      }
      
      GameInst wolfGame = null;
      boolean showWolf = false;
      boolean showCustom =false;
      short holeData;
      int lowByte;
      int highByte;
      count = _iscoring.getGameCount();
      for(i=0;i<count;i++) {
        	game = _iscoring.getGameInst(i);
        	switch(game.getId()) {
	        	case 22:
	        	case 23:	
	        		wolfGame = game;
	        		showWolf=true;
	        		break;
	        	case 24:
	        		// Kept so the custom points dialog can later open on this game; if several
	        		// games have id 24, the last one found wins.
	        		_customGame = game;
	        		showCustom=true;
	        		break;
        	}
        }
      if(showWolf) {
        
          holeData = wolfGame.getData()[_holeIndex];
          lowByte = (holeData & 0xff);
          highByte = (holeData>>8);
      }
      if(showCustom) {
      	_gamePointsDlg.setCustomData(showCustom);
      }
      
      _gamePointsDlg.setGamePoints(_playersList, playerIndex, showWolf, showCustom, this, onSidegamePointsComplete);

   }
	
	public void displayShotTracking() {
		// The menu entry opens the dialog on the first player.
		displayShotTracking(0);
	}
	public void displayShotTracking(int index) {
		// A new dialog each time; setInfo must run before showShotTracking so it has the scoring
		// engine and hole.
		_shotTrackingDlg = new ShotTrackingDialog();
		_shotTrackingDlg.setInfo(_playersList, index, _iscoring, _holeIndex);
		_shotTrackingDlg.showShotTracking(_playersList, index, this, onShotTrackingComplete);
   }
  
	/**
	 * Unit flag 0 means yards and 1 meters, taken from course mask bit 1; nothing is shown without
	 * a current course.
	 */
	public void displayTeeDetailsSmall() {
		_teeDetailsSmallDlg = new TeeDetailsSmallDialog();
	    CourseRecord courseRecord = IgolfGlobals.getCurrentCourse();
		if(courseRecord != null) {
			int distanceType = 0; // yards
			if(courseRecord.testMaskBits(1)) { // course in meters
				distanceType = 1;
			}

			_teeDetailsSmallDlg.showTeeDetailsSmall(_holeIndex, courseRecord, distanceType, getCurrentTeeLength(), courseRecord.getTeePar(_currentTees, _holeIndex), courseRecord.getTeeHandicap(_currentTees, _holeIndex), this, onTeeDetailsSmallComplete);
		}
	}
 
	public void checkForWrongHoleWarning() {
		if(_round != null) {
	        int firstHoleIndex = _round.getStartedFrom();
	        int hole = _holeIndex;
	        if(hole != firstHoleIndex) {
	            // The hole before the starting hole wraps from index 0 back to 17.
	            hole--;
	            if(hole < 0) {
	                hole = 17;
	            }
	        	_round.playerScores[0].getHoleScores(hole);
	        }
		}
	}

	/**
	 * After the players screen returns: rebuild scoring for the new roster, reload, rescore with
	 * games and save.
	 */
	public void playersChanged() {
		setRound(_round);
		loadPlayers();
		scorePlayers(true);
		saveRound();
	}
	
	/**
	 * Builds a new scoring engine from the round and the current course, rebuilds the game
	 * spinner, and takes the first player's tees as the header tees.
	 */
	private void setRound(RoundRecord r) {
	    int index, numPlayers;
	        
	    _round = r;
	   
	    _iscoring = new IgolfScoring(_round, IgolfGlobals.getCurrentCourse());
	    
	    numPlayers = IgolfGlobals.getCurrentNumPlayers();
	    for(index=0;index<5;index++) {
	        boolean activePlayer;
	        activePlayer = false;
	        if(index < numPlayers) {
	            activePlayer = true;
	        }

	        if(activePlayer) {
	        	IgolfGlobals.getCurrentPlayerRecord(index).getScorecardName();
	            if (_round != null) {
	            	_round.playerScores[index].getTrackPutts();
	            }
	            IgolfGlobals.getDatabase().properties.getShowRunningTotals();
	        }
	    }
	      
	    // initGamesList calls setGameIndex, which reads _iscoring, so the engine has to exist
	    // first.
	    initGamesList();
	    
	    if(_round != null) {
	    	_currentTees = _round.playerScores[0].getTees();
	    }
	    setTeeInfo();
	}

	/**
	 * Stores the round through the shared saver; nothing is written when no saver instance exists.
	 */
	private void saveRound() {
	    DataSaver s;

	    s = DataSaver.getInstance();
	    if(s != null) {
	        s.saveRound(_round);
	    }
	}
	
	public void setupGps(boolean startListener) {
		// Uses 0 for both the minimum distance and the minimum time.
		setupGps(startListener, 0.0F, 0L);
	}
	
	/**
	 * Finds this hole's stored points through the course's GPS record and decides _gpsEnabled: off
	 * under the manual override; on with a listener at the given rate when the hole has points; on
	 * with a 10 m / 30 s listener when only GPSAlwaysOn is set; off otherwise.
	 */
	public void setupGps(boolean startListener, float minDistance, long minTime) {
		GpsRecord gpsRecord;
		CourseRecord courseRecord;
		GpsHole holeData;
		long id;
		
		// Cleared first so a hole without data never shows the previous hole's points.
		_gpsData = null;
		
		if(IgolfGlobals.gpsUtil == null) {
			IgolfGlobals.initGpsUtil();
		}
        courseRecord = IgolfGlobals.getCurrentCourse();
        if(courseRecord != null) {
            id = courseRecord.getGpsId();
            // A GPS id of 0 means the course has no GPS record.
            if(id != 0) {
            	gpsRecord = IgolfGlobals.getDatabase().gps.getRecordById(id);
            	if(gpsRecord != null) {
            		holeData = gpsRecord.holes[_holeIndex];
                    if(holeData != null) {
                        // A hole counts as mapped if any one of center, front or back is set.
                        if(holeData.center != null ||
                        		holeData.front != null ||
                        		holeData.back != null) {
                            _gpsData = holeData;
                        }
                    }
                }
            }
        }
        
		if(IgolfGlobals.manualGpsOverride) {
			_gpsEnabled = false;
		} else { 
			if(_gpsData != null){ 
				_gpsEnabled = true;
				// The callback is registered whether or not a listener is started here.
				IgolfGlobals.gpsUtil.setRunnable(onLocationUpdate);
				if(startListener) {
					IgolfGlobals.gpsUtil.enableLocationListener(this, onLocationUpdate, null, minDistance, minTime);
				}
				
			} else if (_gpsAlwaysOn) {
				IgolfGlobals.gpsUtil.enableLocationListener(this, onLocationUpdate, null, (float)10.0, 30000L);
				_gpsEnabled=true;
			} else { 
				_gpsEnabled =false;
			}
	    }
	}	
	
	/**
	 * Always clears _gpsEnabled, even when there is no GPS helper; bForce is passed to the helper
	 * unchanged.
	 */
	public void disableGps(boolean bForce){
		_gpsEnabled = false;
		if(IgolfGlobals.gpsUtil !=null) {
			IgolfGlobals.gpsUtil.disableLocationListener(this, bForce);
		}
	}
	
	public void teeChanges() {
		setTeeInfo();
	 	scorePlayers(true);
	}
	
	public void shotChanges(int player) {
		scorePlayers(true);
	}
	
	public void gameChanges() {
		initGamesList();
		scorePlayers(true);
	}
	
	public void gamePointChanges() {
	    scorePlayers(true);
	}
	
	/**
	 * Reloads the header only when the focused player plays different tees from those shown.
	 */
	private void showPlayerTees(int playerIndex) {
		int t;
		
		if (_round != null) {
			t = _round.playerScores[playerIndex].getTees();
			if(t != _currentTees) {
				_currentTees = t;
				setTeeInfo();
			}
		}
	}
	/**
	 * Fills the header from _currentTees and _holeIndex; the unit label follows round mask bit 1,
	 * and getCurrentTeeLength converts the length to that unit.
	 */
	public void setTeeInfo() {
	    int yards, par, hdcp;
	    CourseRecord courseRecord;

	    yards = getCurrentTeeLength();
	    courseRecord = IgolfGlobals.getCurrentCourse();
	    if(courseRecord != null) {
	        par = courseRecord.getTeePar(_currentTees, _holeIndex);
	        hdcp = courseRecord.getTeeHandicap(_currentTees, _holeIndex);
	        TextView titleTxt = (TextView) findViewById(R.id.hole_title_hdr);
	        if (titleTxt!=null){
	        	titleTxt.setText("Tees: " + courseRecord.getTeeName(_currentTees));
	        }
	        titleTxt = (TextView)findViewById(R.id.hole_yards);
	        if(titleTxt !=null){
	        	String tmpStr = " Yards";
	        	if(_round != null && _round.testMaskBits((byte) 1)) {
	        		tmpStr = " Meters";
	        	}
	        	titleTxt.setText(yards + tmpStr);
	        }
	        titleTxt = (TextView) findViewById(R.id.hole_par);
	        if(titleTxt !=null){
	        	titleTxt.setText("Par " + par);
	        }
	        titleTxt = (TextView)findViewById(R.id.hole_handicap);
	        if(titleTxt !=null){
	        	titleTxt.setText("Hdp " + hdcp);
	        }
	    }
	}
	
	/**
	 * Returns the tee length in the round's unit; a yard course in a metric round goes through
	 * yardsToMeters and the reverse through metersToYards, so 400 yards shows as 366 meters.
	 * Returns 0 without a course.
	 */
	public int getCurrentTeeLength() {
	    CourseRecord courseRecord;
	    int yards;
	    boolean courseInMeters;
	       
	    courseRecord = IgolfGlobals.getCurrentCourse();
	    if(courseRecord == null) {
	        yards = 0;
	    } else {
	    	yards = courseRecord.getTeeYards(_currentTees, _holeIndex);
	        courseInMeters = courseRecord.testMaskBits(1L);
	        // convert between yards and meters depending on
	        // the units of the course and of the round
	        if(_round != null) {
	        	if(_round.testMaskBits((byte) 1)) {
	            // this round is in meters
	        		if(!courseInMeters) {
	        			yards = yardsToMeters(yards);
	        		}
	        	} else {
	            // round in yards
	        		if(courseInMeters) {
	        			yards = metersToYards(yards);
	        		}
	        	}
	        }
	    }
	    return(yards);
	}

	/**
	 * Fixed-point 1.0936 yards per meter, rounded to nearest: 100 m gives (1093600 + 5000) / 10000
	 * = 109 yards. The long multiply keeps large inputs from overflowing int.
	 */
	private int metersToYards(int n) {
	    return((int)(((n *10936L)+5000)/10000));
	}
	
	/**
	 * Fixed-point 0.9144 meters per yard, rounded to nearest: 150 yards gives (1371600 + 5000) /
	 * 10000 = 137 meters.
	 */
	private int yardsToMeters(int n) {
	    return((int)(((n * 9144L)+5000)/10000));
	}
	
	public void setGameIndex(int index) {
	  
	    // The selected game decides which points, standings and handicap dots the rows show.
	    _gameIndex = index;
	    if(isGamePressable(_gameIndex)){
	    }
    	int numPlayers;
        GameInst gameInst = _iscoring.getGameInst(_gameIndex);            
        numPlayers = IgolfGlobals.getCurrentNumPlayers();
        for(int pindex=0;pindex<numPlayers;pindex++) {
            if(gameInst != null) {
                if(gameInst.isPlaying(pindex)) {
                	
                }
            }
        }
	}

	/******************************************************************************
	**
	** EVENT HANDLERS
	**
	******************************************************************************/
 
	private void nextHole(){
		// Saves before leaving, then fires end-of-hole events for the games from _endHoleGameIndex
		// on; the hole index moves only when endOfHole returns true.
		saveRound();
		
		_endHoleGameIndex = 0;
		if(endOfHole()) {
		    nextHoleContinue();
		}
	}
	
	private void nextHoleContinue(){
		
	    if(_round!=null){
	    	// The last hole is the one before the starting hole on the 18-hole ring: starting at
	    	// index 9 (hole 10) gives (9 + 17) % 18 = 8, hole 9; starting at 0 gives 17.
	    	_lastHoleIndex =  (_round.getStartedFrom() + 17) % 18;
	    	// On the last hole the indexes do not move, so the Next click passes the same hole on
	    	// after endOfRound.
	    	if(_holeIndex == _lastHoleIndex) {	
	    		// end of round
	    		endOfRound();
	    	} else {
	    		_holeIndex++;
	    		_currentHole++;
	    		// Wraps from hole 18 to hole 1 for rounds that started on a later hole.
	    		if(_holeIndex > 17) {
	    			_holeIndex = 0;
	    			_currentHole = 1;
	   		}
	   
	    	}
	    }
	}

	/**
	 * Steps back one hole unless already on the starting hole; the move wraps index 0 to 17, hole
	 * 1 to 18, and gotoHole reloads and rescores for the new hole.
	 */
	private void prevHole(){
		if(_round!=null) {
			saveRound();
			_firstHoleIndex = _round.getStartedFrom();
			
			if (_holeIndex == _firstHoleIndex) {
				// already at the starting hole; the caller shows a message
				try {
					_atFirstHole = true;	
				} catch (Exception e) {
					// nothing
				}
			} else {
				_holeIndex--;
				_currentHole--;
				if(_holeIndex < 0) {
					_holeIndex = 17;
					_currentHole = 18;
				}
				gotoHole();
			}
		}

	}
	
	/**
	 * Fires the start-of-hole event, event 0, of each game in the round, then asks the scoring
	 * engine which games can be pressed on this hole; if any can, the first becomes the selected
	 * game and the phone vibrates.
	 */
	private void startOfHole() {
        if(_round != null) {
        	int count;
        	GameInfo gameInfo;
        	
    		count = _round.getGameCount();
    		for(int index=0;index<count;index++){
    			gameInfo = GameInfo.getInstance(_iscoring, index);
    			gameInfo.event(0, _holeIndex, null);
    		}
        	_pressableGames.removeAllElements();

        	_iscoring.checkForPresses(_holeIndex, _pressableGames);
        	if(selectPressable()){
        	   Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        	   // 0 ms off, 300 ms on, 200 ms off, 300 ms on, 200 ms off, 300 on
        	   v.vibrate(new long[]{0,300,200,300,200,300}, -1);
        	}
        }
	}
        
    /**
     * Releases the wake lock, keyguard override, GPS and timer, sets the end time, and saves.
     * Running it again keeps the end time from the first stamp.
     */
    private void endOfRound() {
        Date now;

        _roundOver = true;
        
    	if(_wakeLock != null && _wakeLock.isHeld()){
		   _wakeLock.release();  
		   _wakeLock = null;
	    }
	    if(_keyguardLock != null) {
	    	_keyguardLock.reenableKeyguard(); // restore the keyguard 
	    	_keyguardLock = null;
	    }
	    if(_gpsEnabled){
			disableGps(true);
		}
	       
	    if(_timer != null){
		   _timer.cancel();
		   _timer = null;
	    }
        if(_round != null) {
        	if(_round.getEndTime() == 0) {
        		// only set the end time once
        		if(_iscoring.getStrokes(0, _holeIndex) != 0) {
        			// don't mark it as complete unless player
        			// has scored the hole
        			now = new Date();
        			_round.setEndTime(now.getTime());
        		}
        	}
        }
        saveRound();
    }

    
    /**
     * Fires the end-of-hole event, event 1, for each game from _endHoleGameIndex on; a game that
     * rejects this hole's points shows a toast asking the user to go back, and the loop still
     * moves to the next game.
     */
    private boolean endOfHole(){
        boolean leaveHole;
        leaveHole = true;
        if(_round != null) {
        	StringBuffer reason = new StringBuffer();
        	GameInfo gameInfo;
        	while(leaveHole && _endHoleGameIndex < _round.getGameCount()) {
        		gameInfo = GameInfo.getInstance(_iscoring, _endHoleGameIndex);
        		if(!gameInfo.event(1, _holeIndex,reason)) {
        			Toast.makeText(HoleActivity.this, "Points for " + gameInfo.name + " have not been scored correctly on hole " + (_holeIndex+1) + ". Select 'Back' to correct", Toast.LENGTH_LONG).show();
        		}
        		_endHoleGameIndex++;
        	}
        }
        return(leaveHole);
    }
	
	/**
	 * Reloads and rescores players for the hole now in _holeIndex.
	 */
	private void gotoHole(){
	    
		if(_round!=null){
		
			_round.getStartedFrom();
	
			// refresh all players in case one has changed
			loadPlayers();
		
			scorePlayers(true);
		}
	}
	
	private void loadPlayers() {
	    int i;
	    int numPlayers = IgolfGlobals.getCurrentNumPlayers();

	    for(i=0;i<numPlayers;i++) {
	        _iscoring.testHoleEvents(i, _holeIndex, 1);

	        int strokes = _iscoring.getStrokes(i, _holeIndex);
	        String.valueOf(strokes);

	        boolean trackPutts = _iscoring.getTrackPutts(i);
	        if(trackPutts) {
	        	int putts = _iscoring.getPutts(i, _holeIndex);
	        	String.valueOf(putts);
	        } 
	    }
	}
	
	/**
	 * Recomputes each player's running total and, when games are to be scored, the selected game's
	 * standings. With a selected game, if any player has no strokes on this hole the standings
	 * come from the previous hole, wrapping 0 to 17; when all have strokes, games are scored
	 * whatever the caller asked.
	 */
	private void scorePlayers(boolean scoreGames) {
	    int numPlayers, index;

	    int gameHole = _holeIndex;
	    numPlayers = IgolfGlobals.getCurrentNumPlayers();
	    GameInfo gameInfo = _iscoring.getGameInfo(_gameIndex);
	    GameInst gameInst = _iscoring.getGameInst(_gameIndex);
	    if(gameInst != null){
    	
		    // if something hasn't been scored, back up hole
		    // so we rescore game for that posted from hole
		    boolean bPostedHoleReScore = false;
		    
		    for(int index1 =0;index1<numPlayers;index1++) {
		    	if(_iscoring.getStrokes(index1, _holeIndex)== 0) {
		    		bPostedHoleReScore = true;
		    	}
		    }
		    
		    if(bPostedHoleReScore) {
		    	gameHole--;
		    	
		        if(gameHole < 0) {
		        	gameHole = 17;
		        }
		    } else {
		    	scoreGames = true;
		    }
	    } else {
	    	// With no selected game instance there is nothing to score for games.
	    	scoreGames = false;
	    }

	    for(index=0;index<numPlayers;index++) {
	    	if(_iscoring.testRoundOptions(2))	
	    	{	
	    		_iscoring.stablefordScoreStr(index, _holeIndex);
	    	}
	    	else
	    	{		
	    		_iscoring.scoreVsParStr(index, _holeIndex);
	    	}

	    	if(scoreGames && gameInst.isPlaying(index)) {
	    		gameInfo.holeStandings(index, gameHole).format(true, "=");
	        
	    	}
	    }
	}
   
	/**
	 * False when the game index has no instance.
	 */
	private boolean isPlayingGame(int index, int gameIndex){
		boolean playing = false;

        GameInst gameInst = _iscoring.getGameInst(gameIndex);
        if(gameInst != null){
        	if(gameInst.isPlaying(index)) {
                playing =  true;
        	}
        } 
        
        return playing;
	}
	
	/**
	 * Marker text for a player's points button on this hole, chosen by the selected game's id:
	 * event bits for ids 11, 12 and 13, a 3-bit field per player for id 24, and a match of the
	 * player index against either byte of the hole word for ids 22 and 23.
	 */
	private String gamePointsString(int playerIndex) {
		short[] data;
		short events;
		int id, lowByte, highByte;
		String strStr;
		int holeData;
	    
		strStr ="";
		GameInst gameInst = _iscoring.getGameInst(_gameIndex);
		if(gameInst != null){
			if(gameInst.isPlaying(playerIndex)) {
				// get the game data
				data = gameInst.getData();
	        
				events = _iscoring.getHoleEvents(playerIndex, _holeIndex);
				id = gameInst.getId();
				switch(id){
	         
				case 11:
					if((events & 4) != 0) {
						strStr = OSHOT_STRING;
					}
					break;
				case 12:
					if((events & 2) != 0) {
						strStr = OSHOT_STRING;
					}
					break;
				case 13:
					if((events & 0x98) != 0) {
						strStr = GPTDOT_STRING;
					}
					break;
				case 24:
					// Custom game data packs 3 bits per player into the hole's short: player 2
					// reads bits 6 to 8, so a hole value of 0x0140 gives (0x0140 >> 6) & 7 = 5.
					int holePoints = (data[_holeIndex] >> (playerIndex * 3)) & 7;
					strStr = Integer.toString(holePoints);
					break;
				case 22:
				case 23:
					// The low and high bytes each hold a player index and either match shows the
					// partner marker: 0x0201 marks players 1 and 2.
					holeData = data[_holeIndex];
					lowByte = (holeData & 0xff);
					if(lowByte == playerIndex) {
						strStr = PARTNER_STRING;
					} else {
						highByte = (holeData >> 8);
						if(highByte == playerIndex) { 
							strStr = PARTNER_STRING;
						}
					}
					break;
				}
			}    
		}  
		
		return strStr;
	}
	
    /**
     * Takes the selected game if it is pressable, otherwise the first pressable one, removes it so
     * it is offered only once per hole, works out the default wager for the current nine and opens
     * the presses dialog.
     */
    public void pressScreen() {
		int index;
		Integer integer;
		String wagerStr;
		// Filled by calcPressWager with the two parts that formatWager turns into the wager
		// string.
		int [] bet = new int[2]; 
		
		if(_pressableGames.size() > 0) {
            // Vector.indexOf compares with equals, so a new Integer of the same value is found.
            index = _pressableGames.indexOf(new Integer(_gameIndex));
            if(index == -1) {
                index = 0;
            }
            integer = (Integer) _pressableGames.elementAt(index);
            setGameIndex(integer.intValue());
            _pressableGames.removeElementAt(index);
            if(_pressableGames.size() >0) {
            }
			GameInfo gameInfo = _iscoring.getGameInfo(_gameIndex);
	        _iscoring.calcPressWager(_gameIndex,_iscoring.isFrontNine(_holeIndex), bet);
	        wagerStr = GameInfo.formatWager(bet[0], bet[1]);
	        _pressesDlg = new PressesDialog();
	      
	        _pressesDlg.setupPresses(this, onPressesComplete, _currentHole, wagerStr);
        } 

	}

	/**
	 * Selects the first pressable game and reports whether there was one.
	 */
	public boolean selectPressable() {
	    int index;
	    boolean result;
	    result = false;
	    if(_pressableGames.size() > 0) {
	        index = ((Integer)_pressableGames.firstElement()).intValue();
	        setGameIndex(index);
	        result = true;
	    }
	    
	    return(result);
	}	

	/**
	 * Example: pressables [2, 5] with a press inserted at 3 become [2, 6]; the spinner and scores
	 * are then rebuilt to include the new game.
	 */
	public void adjustPressables(int newIndex) {
	    int i;
	    int index;

	    for(i=0;i<_pressableGames.size();i++) {
	        index = ((Integer)_pressableGames.elementAt(i)).intValue();
	        if(index >= newIndex) {
	            _pressableGames.setElementAt(new Integer(index+1), i);
	        }
	    }
	    
	    initGamesList();
		scorePlayers(true);	    
	}

	public boolean isGamePressable(int gameIndex) {
	    int index;
	    boolean result;
	    result = false;
	    
	    index = _pressableGames.indexOf(new Integer(gameIndex));
	   
	    if(index != -1) {
	        result = true;
	    }
	    
	    return(result);
	}
	
	/**
	 * Formats elapsed round time as h:mm into _currentRoundTime, measured to now, or to the stored
	 * end time when finished is true. Example: 1 h 5 min elapsed gives "1:05".
	 */
	public void updateTimer(boolean finished) {
		long end;
		long elapsed;
		long hours;
	
		if(_round != null) {
			if(finished) {
	    		end = _round.getEndTime();
	    	} else {
	    		Date now = new Date();
			    end = now.getTime();
			}
	    	    
		    elapsed = end - _round.getStartTime();
	    
		    StringBuffer strbuf = new StringBuffer();
		    
		    // A start time in the future leaves _currentRoundTime as it was.
		    if(elapsed >= 0) {
		        long minutes;
		        hours = elapsed / (1000 * 60 * 60);
		        // From 24 hours on the string is empty.
		        if(hours < 24) {
		        	strbuf.append(hours).append(":");
		            minutes = (elapsed / (1000*60)) - (hours * 60);
		            if(minutes < 10) {
		            	strbuf.append("0");
		            }
		            strbuf.append(minutes);
		        }
				_currentRoundTime = strbuf.toString();
		        
			}
		}
	}
	
	// fills the side game spinner and selects the current game (or the first one if it is out of range)
	private void initGamesList() {
		int count, gindex;
	    
		if(_gameStrings == null) {
			_gameStrings = new ArrayList<String>();
		}

		// A new engine made without arguments supplies the game count and names here, apart from
		// _iscoring.
		IgolfScoring igs = new IgolfScoring();
		
		count = igs.getGameCount();
		_gameStrings.clear();
		for(gindex=0;gindex<count;gindex++) {
			_gameStrings.add(igs.getGameNameWithInitials(gindex));
		}
		Spinner sidegameSelectSP = (Spinner)findViewById(R.id.select_sidegame);
		if(count > 0) {
			if ( sidegameSelectSP != null) {
				sidegameSelectSP.setVisibility(View.VISIBLE);
				sidegameSelectSP.setAdapter( new ArrayAdapter(this,  
						R.layout.mss_spinner, 
						_gameStrings));
			
				// Choosing a spinner entry only sets _gameIndex and redraws the rows; it does not
				// rescore.
				sidegameSelectSP.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, 
					                  View v,
					                  int position,
					                  long id){
						_gameIndex = position;
                        onRefresh();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {		
					}
				});
			}
		}else{
			if ( sidegameSelectSP != null) {
				sidegameSelectSP.setVisibility(View.GONE);
			}
		}
		
		// Falls back to game 0 when the stored index is -1 or past the end; the spinner selection
		// then follows _gameIndex.
		if(_gameIndex != -1 && _gameIndex < count) {
			setGameIndex(_gameIndex);
		} else {
			setGameIndex(0);
		}
		
		if(sidegameSelectSP != null) {
			sidegameSelectSP.setSelection(_gameIndex);
		}
	}
	
	
	class ListItem
	{
		String textStrokes;
		String textPutts;
	}
   
	// Create new holder class to store the result of findViewById.
    class ViewHolder {
    	EditText editTextStrokes;
    	EditText editTextPutts;
    	Button buttonShotTracking;
    	Button buttonGamePoints;
    	Button buttonGameScores;
	}
    		
   // get the handicap string based on player handicap and hole handicap
    private String handicapDotsString(int playerIndex){
   	
   	   String dots;

   	   // When the selected game plays this player with game mask bit 1 set, the game's handicap
   	   // replaces the round handicap.
   	   int handicap = _iscoring.getRoundHandicap(playerIndex);
   	   GameInst gameInst = _iscoring.getGameInst(_gameIndex);
   	   if(gameInst != null) {
   	       if(gameInst.isPlaying(playerIndex) && gameInst.testMaskBits(1)) {
   	           handicap = gameInst.getHandicap(playerIndex);
   	       }
   	   }
   	   // The adjustment for this hole maps to a marker: 0 none, 1 to 4 growing dot patterns, -1 an
   	   // apostrophe, any other value "!".
   	   switch(_iscoring.hdcpAdjustment(playerIndex, _holeIndex, handicap)) {
				case -1:
					dots="'";
					break;
				case 0:
					dots = "";
					break;
				case 1:
					dots = ".";
					break;
				case 2:
					dots = ":";
					break;
				case 3:
					dots = ":.";
					break;
				case 4:
					dots = "::";
					break;
				default:
					dots = "!";
					break;
			}
   		
   	return dots;
     }
     
     /**
      * Two-character summary for the row button: the drive's marker, then "S" or "B" when the
      * first chip's info matches one of two patterns, otherwise the first approach's marker.
      */
     private String shotTracking(int position) {
    	 
    	 PlayerScores scores;
    	 short shotInfo;
    	 String shotStr1, shotStr2;
    	 
    	 scores = _iscoring.getPlayerScores(position);
    	 shotStr1 = shotStr(scores.drive[_holeIndex]);
      	
         if(shotStr1.equals(" ")) { // prevents auto-trim
        	 shotStr1 += " ";
         }

         shotInfo = scores.chip1[_holeIndex].getShotInfo();
         if( (shotInfo & 0xf000) == 0x3000){
             shotStr2 = "S";
 		} else if ( (shotInfo & 0xe0) == 0xa0){
             shotStr2 = "B";
 		} else{
 		    shotStr2 = shotStr(scores.approach1[_holeIndex]); 
 		    // An approach with no marker still shows "x" when the first chip has any info.
 		    if(shotStr2.equals(" ") && shotInfo != 0) {
 	             	shotStr2 = "x";
 		    }
 		} 
         	
         return shotStr1 + shotStr2;
     }
     
     /**
      * Picks one character by testing fields of the shot info in order: top nibble 0x1000 gives
      * "F" and 0x2000 "G"; then bits 8 and 9 give "<" or ">"; then bits 10 and 11 give "v" or "^";
      * any other info or length gives "x", and an empty shot a space.
      */
     private String shotStr(PlayerShots shot) {
    	 String str =" ";
    	 short shotInfo;
    	 
    	 shotInfo = shot.getShotInfo();
    	    
    	 switch(shotInfo & 0xf000) {
				case 0x1000:
					str ="F";
					break;
				case 0x2000:
					str ="G";
					break;
    	 		default:
    	 			switch(shotInfo & 0x300) {
							case 0x100:
								str="<";
								break;
							case 0x200:
								str=">";
								break;
    	 				default:
    	 					switch(shotInfo & 0xc00) {
									case 0x400:
										str="v";
										break;
									case 0x800:
										str="^";
										break;
    	 						default:	             
    	 							if(shotInfo != 0 || shot.getLength() != 0) {
    	 								str = "x";
    	 							}
    	 							break;
    	 					}
    	 					break;
    	 			}
    	 			break;
    			}
    	 
    	 return str;
     }
     
     
     /**
      * Walks all 18 holes once around the ring from the starting hole and returns the last one, in
      * playing order, where the first player has a score; returns the starting hole when none is
      * scored. Example: a start at index 9 with scores at indexes 9 to 11 returns 11.
      */
     public static int getCurrentHoleIndex(RoundRecord round) {
			
		int startedFrom, plus1, checkForScores;
		PlayerScores playerScores;
		
		playerScores =  round.playerScores[0];
		startedFrom = round.getStartedFrom();
		checkForScores = startedFrom;
		plus1 = startedFrom;
		
		do {
			if(playerScores.getHoleScores(checkForScores) != 0) {
				startedFrom = checkForScores;
			}
			checkForScores++;
			if(checkForScores > 17) {
				checkForScores = 0;
			}
		 } while(checkForScores != plus1);
		return startedFrom;
     }
	
}
