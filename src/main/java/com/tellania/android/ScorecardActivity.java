/*
 * Shows one player's 18-hole scorecard and putting, average and total statistics in four tabs. It
 * reads per-hole strokes, putts, par and shot details through IgolfScoring, and the current round
 * and course through IgolfGlobals. onCreate builds the tabs, reads the player index, return hole,
 * Stableford flag and group player names from the launching Intent, then calls onRefresh.
 * onRefresh fills the grid one nine at a time through populateNine and writes the round totals. It
 * then runs each statistics pass before the display method that reads the fields that pass set.
 * The Stableford check box and the player menu items change shared fields and call onRefresh
 * again.
 */
package com.tellania.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerRecord;
import com.tellania.data.PlayerScores;
import com.tellania.data.PlayerShots;
import com.tellania.data.RoundRecord;
import com.tellania.gui.FormatStrings;
import com.tellania.gui.IgolfGlobals;
import com.tellania.gui.L10n;

import java.util.Arrays;

/**
 * An Activity whose whole display is rebuilt by onRefresh from the scoring store each time the
 * player or the Stableford toggle changes.
 */
public class ScorecardActivity extends Activity {
	/**
	 * Scoring accessor, replaced with a new instance at the start of each onRefresh; the
	 * statistics passes create one only if it is still null.
	 */
	private IgolfScoring _igs = null;
	/**
	 * Bit flags for a score cell, combined with OR in onRefresh and tested one by one in
	 * populateNine; red and blue are meant to be used separately.
	 */
	public static final int ATTR_BOLD = 0x01; 
    public static final int ATTR_RED = 0x02; 
    public static final int ATTR_BLUE = 0x04; 

    /**
     * Player scores are fetched once, on the first statistics pass that finds this null, and
     * reused by later passes.
     */
    private PlayerScores _scores = null;
    /**
     * Index of the shown player, passed to every IgolfScoring lookup; starts from the
     * "playerIndex" extra, defaulting to 0.
     */
    private int _playerIndex = 0;
    /**
     * Hole number from the "currentHole" extra, forwarded unchanged to every activity this screen
     * launches.
     */
    private int _goBackToHole = 0;
	/**
	 * Root scorecard view, searched by tag in populateNine to find each hole's cells.
	 */
	private View _view = null;
	// for group scorecard display
	private String _player1Name = null;
	/**
	 * Only player1 is always forwarded to the group scorecard; players 2 to 5 are forwarded only
	 * when non-null.
	 */
	private String _player2Name = null;
	private String _player3Name = null;
	private String _player4Name = null;
	private String _player5Name = null;
	/**
	 * Reuses the scorecard_ad_line view that onCreate clears, so the player's name replaces its
	 * text.
	 */
	private TextView _playerName = null;
    /**
     * When true, score cells and the out/in and round totals show Stableford points instead of
     * strokes.
     */
    private boolean _showStableford = false;

	
	/* stats */
	private int _onePuttCount;
	/**
	 * Putt statistics are reset and recomputed by getPuttStats, then read by populatePutts.
	 */
	private int _onePuttPercentage;
	private int _twoPuttCount;
	private int _twoPuttPercentage;
	private int _threePuttCount;
	private int _threePuttPercentage;
	/**
	 * Count of one-putts on holes whose first putt length is 4 to 10, with _putt410Holes as the
	 * number of such holes.
	 */
	private int _putt410;
	private int _putt410Holes;
	/**
	 * Count of three-or-more putt holes whose first putt length is 21 to 50, with _putt2150Holes
	 * as the number of such holes.
	 */
	private int _putt2150;
	private int _putt2150Holes;
	/**
	 * Number of putts with a recorded result, counted by puttsMissed.
	 */
	private int _puttAttempts;
	private int _missedHigh;
	private int _missedLow;
	private int _missedLong;
	private int _missedShort;
	private int _missedRight;
	private int _missedLeft;

	/**
	 * Score distribution and fairway/green totals, reset and recomputed by getTotalStats, then
	 * read by populateTotals.
	 */
	private int _eaglesCount;
    private int _eaglesPercentage;
	private int _birdiesCount;
	private int _birdiesPercentage;
	private int _parsCount;
	private int _parsPercentage;
	private int _bogeysCount;
	private int _bogeysPercentage;
	private int _doubleBogeysCount;
	private int _doubleBogeysPercentage;
	private int _tripleBogeysCount;
	private int _tripleBogeysPercentage;
	private int _girCount;
	private int _girPercentage;
	private int _fairwaysCount;
	private int _fairwaysPercentage;
	/* end stats */
	
	/* [0] = par3, [1] = par4, [2] = par5+, [3] = all */
	private int[] _scoreHoles;
	/**
	 * Each array is a fresh int[4] made by getAverageStats, indexed by the par bucket shown above,
	 * and read by populateAverages as numerator and denominator pairs.
	 */
	private int[] _scoreTot;
	private int[] _puttTot;
	private int[] _puttHoles;
	private int[] _puttGirTot;
	private int[] _puttGirHoles;
	private int[] _greens;
	private int[] _scramble;
	private int[] _scrambleHoles;
	private int[] _par45;
	private int[] _fairways;
	private int[] _driveSum;
	private int[] _driveHoles;
	/**
	 * Longest drive in each bucket; _driveMaxValid holds 1 once a drive distance has been recorded
	 * in that bucket.
	 */
	private int[] _driveMax;
	private int[] _driveMaxValid;
	private int[] _bunkers;
	private int[] _sandsaves;
	private int[] _chips;
	private int[] _upanddowns;

    /**
     * Builds the window and tabs, reads the Intent extras, wires the Stableford toggle and draws
     * the card once.
     */
    @Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Android only accepts a window feature request before setContentView, so this call must
		// stay ahead of the layout inflation.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.scorecard);

		
		_view = findViewById(R.id.scorecard);

		// The custom title layout can only be set once the feature was requested and the content
		// view exists.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.scorecard_title);
		
		// The title line is cleared here and then taken over as the player-name label by the next
		// lookup.
		TextView tv = (TextView)findViewById(R.id.scorecard_ad_line);
		if (tv != null)
			tv.setText("");
		
		_playerName = (TextView)findViewById(R.id.scorecard_ad_line);
		
		TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
		// TabHost.setup must run before any tab is added when the host is found with findViewById
		// rather than hosted by a TabActivity.
		tabHost.setup();

		// Create the 4 tab specs		

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("Score");
        tabSpec.setContent(R.id.scores_tab);
        tabSpec.setIndicator("Score");

		TabHost.TabSpec dayTabSpec = tabHost.newTabSpec("Putts");
		dayTabSpec.setIndicator("Putts");			
		dayTabSpec.setContent(R.id.putts_tab);

		TabHost.TabSpec monthTabSpec = tabHost.newTabSpec("Averages");
		monthTabSpec.setIndicator("Averages");
		monthTabSpec.setContent(R.id.averages_tab);

		TabHost.TabSpec totTabSpec = tabHost.newTabSpec("Totals");
		totTabSpec.setIndicator("Totals");
		totTabSpec.setContent(R.id.totals_tab);
	
		tabHost.addTab(tabSpec);
		tabHost.addTab(dayTabSpec);
		tabHost.addTab(monthTabSpec);
		tabHost.addTab(totTabSpec);

		// must do after add tabs to force gravity
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
		    // Traverse the tabhost.TabWidget to find the TextView inflated from your Tab XML.
		    TextView v = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); 

		    // Centring and allowing several lines lets longer tab labels wrap inside the tab
		    // instead of being cut off.
		    v.setGravity(Gravity.CENTER);
		    v.setSingleLine(false);
			v.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			v.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		} 

		// Missing extras fall back to player 0, hole 0 and strokes display; missing player names
		// stay null.
		Intent i = getIntent();
        _playerIndex = i.getIntExtra("playerIndex", 0);
		_goBackToHole = i.getIntExtra("currentHole", 0);
        _showStableford = i.getBooleanExtra("showStableford", false);
		
		/* used only when group scorecard is active */
		_player1Name =  i.getStringExtra("player1");
		_player2Name = i.getStringExtra("player2");
		_player3Name = i.getStringExtra("player3");
		_player4Name = i.getStringExtra("player4");
		_player5Name = i.getStringExtra("player5");

        // The check box starts from the Intent flag, and each change redraws the whole card for
        // the same player.
        CheckBox cb = (CheckBox) findViewById(R.id.showStableford);
        if (cb != null) {
            cb.setChecked(_showStableford);
            cb.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        _showStableford = isChecked;
                        onRefresh(_playerIndex);
                    }
                }
            );
        }
		
		// The first draw uses the player chosen by the Intent.
		onRefresh(_playerIndex);
		
	}
	
	/**
	 * Menu.FIRST is 1, so these ids run from 2 to 6 and stay distinct from MENU_SELECT_PLAYER (1)
	 * and MENU_ALL_PLAYERS (7) in the switch below.
	 */
	private static final int MENU_PLAYER1 = Menu.FIRST+1;
	private static final int MENU_PLAYER2 = Menu.FIRST+2;
	private static final int MENU_PLAYER3 = Menu.FIRST+3;
	private static final int MENU_PLAYER4 = Menu.FIRST+4;
	private static final int MENU_PLAYER5 = Menu.FIRST+5;
	private static final int MENU_SELECT_PLAYER = 1;
	private static final int MENU_ALL_PLAYERS = 7;

	private static final int ALL_AVERAGES = 3;
	
	private static final int RESULT_DOWNLOAD_COMPLETE = 1;

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		// Adds one item, labelled with the totals string, which opens the player scores screen.
		menu.add(0, MENU_SELECT_PLAYER, 0, R.string.menu_item_totals);

		return true;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Player items set the shown player and redraw; returning false for unknown ids leaves
		// them to other handlers.
		switch (item.getItemId()){
			case MENU_SELECT_PLAYER:
			{
				// launch the player scores activity
				Intent i = new Intent(ScorecardActivity.this, PlayerScoresActivity.class);
				// The player scores screen gets the hole to return to and a false filterBackButton
				// flag.
				i.putExtra("filterBackButton", false);

				i.putExtra("currentHole", _goBackToHole);
				
				startActivity(i);
				break;
			}
			// Each player item maps to a zero-based player index: PLAYER1 to 0 through PLAYER5 to
			// 4.
			case MENU_PLAYER1:
				_playerIndex = 0;
				onRefresh(_playerIndex);
				break;
			case MENU_PLAYER2:
				_playerIndex = 1;
				onRefresh(_playerIndex);
				break;
			case MENU_PLAYER3:
				_playerIndex = 2;
				onRefresh(_playerIndex);
				break;
			case MENU_PLAYER4:
				_playerIndex = 3;
				onRefresh(_playerIndex);
				break;
			case MENU_PLAYER5:
				_playerIndex = 4;
				onRefresh(_playerIndex);
				break;
			case MENU_ALL_PLAYERS:
				displayGroupScores();
				break;
			default:
				// Return false to process further
				return false;
		}
		return true;
	}
	
	/**
	 * Opens the group scorecard for the same hole, passing the group player names and the current
	 * Stableford setting.
	 */
	public void displayGroupScores() {
		Intent i = new Intent(ScorecardActivity.this, GroupScorecardActivity.class);

		i.putExtra("currentHole", _goBackToHole);
		i.putExtra("player1", _player1Name);
		if (_player2Name != null)
			i.putExtra("player2", _player2Name);
		if (_player3Name != null)
			i.putExtra("player3", _player3Name);
		if (_player4Name != null)
			i.putExtra("player4", _player4Name);
		if (_player5Name != null)
			i.putExtra("player5", _player5Name);
        i.putExtra("showStableford", _showStableford);

		startActivity(i);
	
	}

	/**
	 * Defers to the base class with no handling of its own.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
	}	

	/**
	 * Recomputes and redraws the whole card for one player. Hole values come from the current
	 * round when there is one. Without a round, strokes and putts show as empty and par comes from
	 * the first tee. A null course shows a toast and leaves the views as they were.
	 */
	private void onRefresh(int playerIndex) {
		// A new accessor per refresh, so scoring state is read again each time.
		_igs = new IgolfScoring();		
		
		int holes_scored = 0;
		int strokesTotal = 0;
		int parsTotal = 0;
		int puttsTotal = 0;
        int stablefordTotal = 0;
        int vsPar = 0;

        int strokesOut = 0;
		int parsOut = 0;
		int puttsOut = 0;
        int stablefordOut = 0;

    	// hdcp_total accumulates per-hole handicap adjustments over scored holes only; it replaces
    	// the round handicap when exactly 9 holes are scored.
    	int score, putts, par, hdcp, hdcp_total = 0;
		int relFromPar;
		int adj;
		int handicap = 0;
        int stablefordPts = 0;

		int sc_out = L10n.sc_out;

		// Each pass of the loop below fills one nine-hole line of the card.
		final int MAX_HOLEs = 9;

		String strHandicap;
		String strPar;

		// Per-nine display buffers, indexed by holeIndex - holeFrom, so slot 0 is hole 1 on the
		// front nine and hole 10 on the back.
		int[] holes = new int[MAX_HOLEs];
		String[] strokeValues = new String[MAX_HOLEs];
		String[] puttValues = new String[MAX_HOLEs];
		String[] parValues = new String[MAX_HOLEs];
		String[] hdcpValues = new String[MAX_HOLEs];
		int[] attrs = new int[MAX_HOLEs];
		boolean displayPutts = false;

		// The round may be null while the course is set; then only par and handicap rows are
		// filled.
		RoundRecord roundRecord = IgolfGlobals.getCurrentRound();
		CourseRecord courseRecord = IgolfGlobals.getCurrentCourse();
		if (courseRecord != null){
			if (roundRecord != null){
				// Putt tracking and round handicap are read only when a round exists; otherwise
				// putts stay hidden and the handicap stays 0.
				displayPutts = _igs.getTrackPutts(playerIndex);
				handicap = _igs.getRoundHandicap(playerIndex);
				
				if (_playerName != null){
					// The full player name is preferred; an empty or null one falls back to the
					// scorecard name.
					PlayerRecord playerRecord = IgolfGlobals.getCurrentPlayerRecord(playerIndex);
					String name = playerRecord.getPlayerName();
					if (name == null || name.length() == 0){
						name = playerRecord.getScorecardName();
					}
					_playerName.setText(name);
				}
			}
			
			// Two passes: holeFrom 0 covers holes 1 to 9, and holeFrom 9 covers holes 10 to 18.
			int tot_holes = 18;
			int holeFrom = 0;
			while (holeFrom < tot_holes) {
				/* initialise to 0 as this is essentially out score */
				strokesOut = 0;
				parsOut = 0;
				puttsOut = 0;
                stablefordOut = 0;
				// Per-nine sums and colour flags restart for each nine. Every stroke and putt slot
				// is rewritten in both branches below, so those buffers need no clearing.
				Arrays.fill(attrs, 0);
				int holes_per_line = MAX_HOLEs;
				for (int holeIndex = holeFrom; holeIndex < holeFrom + holes_per_line; holeIndex++) {
					holes[holeIndex - holeFrom] = holeIndex + 1;
					// Without a round, strokes and putts are 0, so every hole takes the blank
					// branch below.
					if (roundRecord != null) {
						score = _igs.getStrokes(playerIndex, holeIndex);
						putts = _igs.getPutts(playerIndex, holeIndex);
						par = _igs.getPar(playerIndex, holeIndex);
					} else {
						score = 0;
						putts = 0;
						par = courseRecord.getTeePar(0/*tee index*/,holeIndex);
					}
					// Hole handicap index always comes from the first tee.
					hdcp = courseRecord.getTeeHandicap(0,holeIndex);

					// Single-digit par and handicap values get a leading space, so "4" becomes "
					// 4" and the columns line up.
					parValues[holeIndex - holeFrom] = Integer.toString(par);
					if (parValues[holeIndex - holeFrom].length() == 1){
						parValues[holeIndex - holeFrom] = " "+ parValues[holeIndex - holeFrom];
					}
					hdcpValues[holeIndex - holeFrom] = Integer.toString(hdcp);
					if (hdcpValues[holeIndex - holeFrom].length() == 1){
						hdcpValues[holeIndex - holeFrom] = " "+ hdcpValues[holeIndex - holeFrom];
					}
					
					// Par counts toward the nine's total even for unscored holes; strokes add
					// nothing there because the score is 0.
					parsOut += par;
					strokesOut += score;
					/* if there is a gross score, display it else null it */
					if (score != 0) {
						
						// A non-zero score counts as played. Putts are shown only when the player
						// tracks them.
						strokeValues[holeIndex - holeFrom] = Integer.toString(score);
						if (displayPutts) {
							puttsOut += putts;
							puttValues[holeIndex - holeFrom] = Integer.toString(putts);
						} else
							puttValues[holeIndex - holeFrom] = null;
						// holes_scored later decides which handicap and which relative-to-par text
						// are shown.
						holes_scored++;

						// The per-hole handicap adjustment adds to hdcp_total; vsPar sums score
						// minus par, so a 5 on a par 4 adds +1.
						adj = _igs.hdcpAdjustment(playerIndex, holeIndex, handicap);
						hdcp_total += adj;
						relFromPar = score - par;
						vsPar += relFromPar;
						strokesTotal += score;
						// The round total needs Stableford points even when the display toggle
						// is off; the display branches below add them when it is on.
						if (!_showStableford)
							stablefordTotal += _igs.stablefordPoints(playerIndex, holeIndex);

						// Ringed holes get no colour flags. When Stableford is on, the cell shows
						// the mark and the hole's points still count toward the totals.
						if (_igs.testHoleEvents(playerIndex, holeIndex, 1/*ringed*/)) {
							if (_showStableford) {
                                strokeValues[holeIndex - holeFrom] = "Ø";
                                stablefordPts = _igs.stablefordPoints(playerIndex, holeIndex);
                                stablefordOut += stablefordPts;
                                stablefordTotal += stablefordPts;

                                // On a ringed hole with no putts, the putt cell is blanked.
                                if (putts == 0)
                                    puttValues[holeIndex - holeFrom] = null;
                                attrs[holeIndex - holeFrom] = 0;
                            }
						} else {
							// Colour by score against par: under par is bold red, level par is
							// bold blue, and over par stays plain.
							if (relFromPar < 0) {
								attrs[holeIndex - holeFrom] = ATTR_BOLD | ATTR_RED;
							} else if (relFromPar == 0) {
								attrs[holeIndex - holeFrom] = ATTR_BOLD | ATTR_BLUE;
							} else {
								attrs[holeIndex - holeFrom] = 0;
							}

	                        stablefordPts = 2 - (relFromPar - adj);
	                        // With Stableford on, the cell text becomes the hole's points from
	                        // IgolfScoring, and those points are added to both the nine and round
	                        // totals.
	                        if (_showStableford) {
	                            stablefordPts = _igs.stablefordPoints(playerIndex, holeIndex);
	                            strokeValues[holeIndex - holeFrom] = Integer.toString(stablefordPts);
	                            stablefordOut += stablefordPts;
	                            stablefordTotal += stablefordPts;
	                        }
						}

						// Single-character cell text, including the ringed mark and one-digit
						// points, is padded to two characters.
						if (strokeValues[holeIndex - holeFrom].length() == 1){
							strokeValues[holeIndex - holeFrom] =  " "+ strokeValues[holeIndex - holeFrom];
						}

						if (puttValues[holeIndex - holeFrom] != null && puttValues[holeIndex - holeFrom].length() == 1){
							puttValues[holeIndex - holeFrom] =  " "+ puttValues[holeIndex - holeFrom];
						}
					} 
					else {
						/* clear the values so that a removed score is redrawn
						 * correctly when going back to fix it.
						 */
						puttValues[holeIndex - holeFrom] = null;
						// Null slots make populateNine draw the cell as blank.
						strokeValues[holeIndex - holeFrom] = null;
					}
				} /* for */

				// holeFrom/9 gives nine id 0 then 1. The out/in total is Stableford points or
				// strokes, matching what the cells show.
				populateNine((holeFrom/9),
                        _showStableford ? stablefordOut : strokesOut,
                        strokeValues,
                        attrs,
						puttsOut,
						puttValues,
						parsOut,
						parValues,
						hdcpValues);
				
				// Par and putt totals accumulate across both nines.
				parsTotal += parsOut;
				puttsTotal += puttsOut;
				holeFrom += MAX_HOLEs;
				sc_out = L10n.sc_in;
			}
			
			// Round total shows the stroke sum, or the Stableford sum when the toggle is on.
			TextView tv = (TextView) findViewById(R.id.totalScore);
			if(tv != null) {
                if (!_showStableford) {
                    tv.setText(Integer.toString(strokesTotal));
                }
                else {
                    tv.setText(Integer.toString(stablefordTotal));
                }
			}

			// With exactly 9 scored holes, the summed per-hole adjustments replace the round
			// handicap.
			if (holes_scored == 9){
				handicap = hdcp_total;
			}
			// A negative handicap shows with a plus sign, so -3 is shown as "+3".
			if (handicap < 0){
				strHandicap = "+"+Integer.toString(-handicap);
			}else{
				strHandicap = Integer.toString(handicap);
			}
			tv = (TextView) findViewById(R.id.totalHdcp);
			if(tv != null) {
				tv.setText(strHandicap);
			}
		
			// Only rounds get a third total. Round option 2 shows Stableford points; otherwise a
			// partial round shows strokes against par ("Even", "+2" or "-1"), and a 9 or 18 hole
			// round shows net strokes, e.g. 90 strokes less 14 adjustment gives "76".
			if (roundRecord != null) {
                // round option 2: stableford scoring
                if (_igs.testRoundOptions(2)) {
                    strPar = Integer.toString(stablefordTotal);
                }
                else {
                    if (holes_scored != 9 && holes_scored != 18) {
                        strPar = L10n.getString(L10n.sc_Even);
                        if (vsPar > 0) {
                            strPar = "+"+ Integer.toString(vsPar);
                        }
                        else if (vsPar < 0) {
                            strPar = Integer.toString(vsPar);
                        }
                    }
                    else {
                        strPar = Integer.toString(strokesTotal - hdcp_total);
                    }
                }
				tv = (TextView) findViewById(R.id.totalPar);
				if(tv != null) {
					tv.setText(strPar);
				}
			}
	
			// Each statistics pass must run before its display method, which reads only the fields
			// that pass sets; populateAverages needs the arrays created by getAverageStats.
			getPuttStats();
			populatePutts();
			getAverageStats();
			populateAverages();
			getTotalStats();
			populateTotals();
						
		}
		else{
			// A missing course only gets a toast and a debug log; the card keeps whatever it
			// showed before.
			Toast.makeText(
					ScorecardActivity.this,
					"Course Invalid - please reselect",
					Toast.LENGTH_LONG).show();
			Log.d("IG", "ScorecardActivity entered with course set to null");

		}
	}

    /**
     * Writes one nine's cells, found by tag, and its out or in totals. Tags are numbered by
     * absolute hole, so ctrlIndex is 1 for the front nine and 10 for the back.
     */
    private void populateNine(int nineID, int strokesOut, String[] strokes, int[] attrs,
			int puttsOut, String[] putts,
			int parsOut, String[] parValues, String[] hdcpValues) {
		int ctrlIndex = 1 + (nineID * 9);

		Resources r = getResources();
		String tag = null;
		// For each slot i, the tags are "score", "putts", "par" and "hdcp" followed by hole i +
		// ctrlIndex, e.g. "score12" for slot 2 of the back nine.
		for (int i = 0; i < 9; i++) {
			tag = "score"+(i+ctrlIndex);
			TextView tv = (TextView)_view.findViewWithTag(tag);
			if (tv != null){
				// Blank cells still hold "0" but are coloured like the background. Red or blue
				// flags then override black, and bold is applied when flagged.
				tv.setText(strokes[i] == null ? "0" : strokes[i]);
				/* strip white */
				if (strokes[i] == null)
					tv.setTextColor(r.getColor(R.color.scorecard_background_white));
				else
					tv.setTextColor(r.getColor(R.color.scorecard_black));	// standard text

				if ((attrs[i] & ATTR_RED) != 0)
					tv.setTextColor(r.getColor(R.color.scorecard_red));
				if ((attrs[i] & ATTR_BLUE) != 0)
					tv.setTextColor(r.getColor(R.color.scorecard_blue));
				if ((attrs[i] & ATTR_BOLD) != 0)
					tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			}

			// Putt cells follow the same rule: "0" in background colour when no value was given.
			tag = "putts"+(i+ctrlIndex);
			tv = (TextView)_view.findViewWithTag(tag);
			if (tv != null){
				tv.setText(putts[i] == null ? "0" : putts[i]);
				/* strip white */
				if (putts[i] == null)
					tv.setTextColor(r.getColor(R.color.scorecard_background_white));
				else
					tv.setTextColor(r.getColor(R.color.scorecard_black));
			}

			// Par and handicap cells take the pre-padded strings unchanged.
			tag = "par"+(i+ctrlIndex);
			tv = (TextView)_view.findViewWithTag(tag);
			if (tv != null){
				tv.setText(parValues[i]);
			}

			tag = "hdcp"+(i+ctrlIndex);
			tv = (TextView)_view.findViewWithTag(tag);
			if (tv != null){
				tv.setText(hdcpValues[i]);
			}

		}
		// Nine 0 writes the out totals; any other nine writes the in totals.
		if (nineID == 0){
			TextView tvOut = (TextView) findViewById(R.id.scoreout);
			if(tvOut != null){
				tvOut.setText(Integer.toString(strokesOut));
			}
			tvOut = (TextView) findViewById(R.id.puttsout);
			if(tvOut != null){
				tvOut.setText(Integer.toString(puttsOut));
			}
			tvOut = (TextView) findViewById(R.id.parout);
			if(tvOut != null){
				tvOut.setText(Integer.toString(parsOut));
			}
		}
		else{
			TextView tvIn = (TextView) findViewById(R.id.scorein);
			if(tvIn != null){
				tvIn.setText(Integer.toString(strokesOut));
			}
			tvIn = (TextView) findViewById(R.id.puttsin);
			if(tvIn != null){
				tvIn.setText(Integer.toString(puttsOut));
			}
			tvIn = (TextView) findViewById(R.id.parin);
			if(tvIn != null){
				tvIn.setText(Integer.toString(parsOut));
			}
		}
	}

	/**
	 * Copies the putt statistics from getPuttStats into the Putts tab; the two distance-band
	 * percentages are worked out here, showing 0% when no hole fell in the band.
	 */
	private void populatePutts() {
		View view = findViewById(R.id.puttsTab);
		TextView tv = (TextView) view.findViewById(R.id.num_one_putts);
		if (tv != null){
			tv.setText(Integer.toString(_onePuttCount));
		}

		tv = (TextView) view.findViewById(R.id.percent_one_putts);
		if (tv != null){
			String str = Integer.toString(_onePuttPercentage)+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.num_two_putts);
		if (tv != null){
			tv.setText(Integer.toString(_twoPuttCount));
		}

		tv = (TextView) view.findViewById(R.id.percent_two_putts);
		if (tv != null){
			String str = Integer.toString(_twoPuttPercentage)+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.num_three_putts);
		if (tv != null){
			tv.setText(Integer.toString(_threePuttCount));
		}

		tv = (TextView) view.findViewById(R.id.percent_three_putts);
		if (tv != null){
			String str = Integer.toString(_threePuttPercentage)+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.num_one_putts_4_10);
		if (tv != null){
			tv.setText(Integer.toString(_putt410));
		}

		tv = (TextView) view.findViewById(R.id.percent_one_putts_4_10);
		if (tv != null){
			// One-putt rate over holes whose first putt was 4 to 10, e.g. 3 of 8 holes gives 37%.
			String str = Integer.toString(_putt410Holes > 0 ? (_putt410 * 100) / _putt410Holes : 0)+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.num_three_putt_21_50);
		if (tv != null){
			tv.setText(Integer.toString(_putt2150));
		}

		tv = (TextView) view.findViewById(R.id.percent_three_putt_21_50);
		if (tv != null){
			String str = Integer.toString(_putt2150Holes > 0 ? (_putt2150 * 100) / _putt2150Holes : 0)+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.num_missed_high);
		if (tv != null){
			tv.setText(Integer.toString(_missedHigh));
		}

		tv = (TextView) view.findViewById(R.id.num_missed_low);
		if (tv != null){
			tv.setText(Integer.toString(_missedLow));
		}

		tv = (TextView) view.findViewById(R.id.num_missed_long);
		if (tv != null){
			tv.setText(Integer.toString(_missedLong));
		}

		tv = (TextView) view.findViewById(R.id.num_missed_short);
		if (tv != null){
			tv.setText(Integer.toString(_missedShort));
		}

		tv = (TextView) view.findViewById(R.id.num_missed_left);
		if (tv != null){
			tv.setText(Integer.toString(_missedLeft));
		}

		tv = (TextView) view.findViewById(R.id.num_missed_right);
		if (tv != null){
			tv.setText(Integer.toString(_missedRight));
		}
	}

	/**
	 * Fills the Averages tab column by column for par 3, par 4, par 5+ and all holes (array index
	 * 0 to 3); an empty denominator leaves the cell empty.
	 */
	private void populateAverages() {
		String str;
		View view = findViewById(R.id.averagesTab);
		TextView tv = (TextView) view.findViewById(R.id.ave_score_par_three);
		if (tv != null){
			// Averages are passed as integers in tenths, truncated: 13 strokes over 3 holes gives
			// 130 / 3 = 43.
			if (_scoreHoles[0] > 0)
				str =  FormatStrings.fixedToString((_scoreTot[0]*10) / _scoreHoles[0], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_score_par_four);
		if (tv != null){
			if (_scoreHoles[1] > 0)
				str =  FormatStrings.fixedToString((_scoreTot[1]*10) / _scoreHoles[1], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_score_par_five);
		if (tv != null){
			if (_scoreHoles[2] > 0)
				str =  FormatStrings.fixedToString((_scoreTot[2]*10) / _scoreHoles[2], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_score_all);
		if (tv != null){
			if (_scoreHoles[3] > 0)
				str =  FormatStrings.fixedToString((_scoreTot[3]*10) / _scoreHoles[3], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_putts_par_three);
		if (tv != null){
			if (_puttHoles[0] > 0)
				str =  FormatStrings.fixedToString((_puttTot[0]*10) / _puttHoles[0], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_putts_par_four);
		if (tv != null){
			if (_puttHoles[1] > 0)
				str =  FormatStrings.fixedToString((_puttTot[1]*10) / _puttHoles[1], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_putts_par_five);
		if (tv != null){
			if (_puttHoles[2] > 0)
				str =  FormatStrings.fixedToString((_puttTot[2]*10) / _puttHoles[2], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_putts_all);
		if (tv != null){
			if (_puttHoles[3] > 0)
				str =  FormatStrings.fixedToString((_puttTot[3]*10) / _puttHoles[3], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_putts_gir_par_three);
		if (tv != null){
			if (_puttGirHoles[0] > 0)
				str =  FormatStrings.fixedToString((_puttGirTot[0]*10) / _puttGirHoles[0], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_putts_gir_par_four);
		if (tv != null){
			if (_puttGirHoles[1] > 0)
				str =  FormatStrings.fixedToString((_puttGirTot[1]*10) / _puttGirHoles[1], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_putts_gir_par_five);
		if (tv != null){
			if (_puttGirHoles[2] > 0)
				str =  FormatStrings.fixedToString((_puttGirTot[2]*10) / _puttGirHoles[2], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_putts_gir_all);
		if (tv != null){
			if (_puttGirHoles[3] > 0)
				str =  FormatStrings.fixedToString((_puttGirTot[3]*10) / _puttGirHoles[3], 4);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_drive_par_three);
		// Drive averages are whole units, truncated, over holes with a recorded drive length.
		if (tv != null){
			if (_driveHoles[0] > 0)
				str =  Integer.toString((_driveSum[0])/ _driveHoles[0]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_drive_par_four);
		if (tv != null){
			if (_driveHoles[1] > 0)
				str =  Integer.toString((_driveSum[1])/ _driveHoles[1]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_drive_par_five);
		if (tv != null){
			if (_driveHoles[2] > 0)
				str =  Integer.toString((_driveSum[2])/ _driveHoles[2]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.ave_drive_all);
		if (tv != null){
			if (_driveHoles[3] > 0)
				str =  Integer.toString((_driveSum[3])/ _driveHoles[3]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.long_drive_par_three);
		if (tv != null){
			// _driveMaxValid is 0 or 1, so this shows the longest drive when one exists and an
			// empty cell otherwise.
			if (_driveMaxValid[0] > 0)
				str =  Integer.toString(_driveMax[0]/ _driveMaxValid[0]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.long_drive_par_four);
		if (tv != null){
			if (_driveMaxValid[1] > 0)
				str =  Integer.toString(_driveMax[1]/ _driveMaxValid[1]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.long_drive_par_five);
		if (tv != null){
			if (_driveMaxValid[2] > 0)
				str =  Integer.toString(_driveMax[2]/ _driveMaxValid[2]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.long_drive_all);
		if (tv != null){
			if (_driveMaxValid[3] > 0)
				str =  Integer.toString(_driveMax[3]/ _driveMaxValid[3]);
			else
				str = "";
			tv.setText(str);
		}

		// Fairway rate is over par 4 and longer holes only, so the par-3 cell stays empty.
		tv = (TextView) view.findViewById(R.id.percent_fairways_par_three);
		if (tv != null){
			if (_par45[0] > 0)
				str =  Integer.toString((100*_fairways[0])/ _par45[0]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_fairways_par_four);
		if (tv != null){
			if (_par45[1] > 0)
				str =  Integer.toString((100*_fairways[1])/ _par45[1]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_fairways_par_five);
		if (tv != null){
			if (_par45[2] > 0)
				str =  Integer.toString((100*_fairways[2])/ _par45[2]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_fairways_all);
		if (tv != null){
			if (_par45[3] > 0)
				str =  Integer.toString((100*_fairways[3])/ _par45[3]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_greens_par_three);
		if (tv != null){
			// Green rate uses putt-tracked, non-ringed holes as its denominator, the same holes
			// where greens were counted.
			if (_puttHoles[0] > 0)
				str =  Integer.toString((100*_greens[0])/ _puttHoles[0]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_greens_par_four);
		if (tv != null){
			if (_puttHoles[1] > 0)
				str =  Integer.toString((100*_greens[1])/ _puttHoles[1]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_greens_par_five);
		if (tv != null){
			if (_puttHoles[2] > 0)
				str =  Integer.toString((100*_greens[2])/ _puttHoles[2]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_greens_all);
		if (tv != null){
			if (_puttHoles[3] > 0)
				str =  Integer.toString((100*_greens[3])/ _puttHoles[3]);
			else
				str = "";
			tv.setText(str);
		}

		// Scrambling rate is saves over holes where the green was reached one shot late.
		tv = (TextView) view.findViewById(R.id.percent_scrambling_par_three);
		if (tv != null){
			if (_scrambleHoles[0] > 0)
				str =  Integer.toString((100*_scramble[0])/ _scrambleHoles[0]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_scrambling_par_four);
		if (tv != null){
			if (_scrambleHoles[1] > 0)
				str =  Integer.toString((100*_scramble[1])/ _scrambleHoles[1]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_scrambling_par_five);
		if (tv != null){
			if (_scrambleHoles[2] > 0)
				str =  Integer.toString((100*_scramble[2])/ _scrambleHoles[2]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_scrambling_all);
		if (tv != null){
			if (_scrambleHoles[3] > 0)
				str =  Integer.toString((100*_scramble[3])/ _scrambleHoles[3]);
			else
				str = "";
			tv.setText(str);
		}

		// Up-and-down rate is over non-bunker chips, and the sand-save rate below is over bunker
		// chips.
		tv = (TextView) view.findViewById(R.id.percent_up_down_par_three);
		if (tv != null){
			if (_chips[0] > 0)
				str =  Integer.toString((100*_upanddowns[0])/ _chips[0]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_up_down_par_four);
		if (tv != null){
			if (_chips[1] > 0)
				str =  Integer.toString((100*_upanddowns[1])/ _chips[1]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_up_down_par_five);
		if (tv != null){
			if (_chips[2] > 0)
				str =  Integer.toString((100*_upanddowns[2])/ _chips[2]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_up_down_all);
		if (tv != null){
			if (_chips[3] > 0)
				str =  Integer.toString((100*_upanddowns[3])/ _chips[3]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_sand_saves_par_three);
		if (tv != null){
			if (_bunkers[0] > 0)
				str =  Integer.toString((100*_sandsaves[0])/ _bunkers[0]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_sand_saves_par_four);
		if (tv != null){
			if (_bunkers[1] > 0)
				str =  Integer.toString((100*_sandsaves[1])/ _bunkers[1]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_sand_saves_par_five);
		if (tv != null){
			if (_bunkers[2] > 0)
				str =  Integer.toString((100*_sandsaves[2])/ _bunkers[2]);
			else
				str = "";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.percent_sand_saves_all);
		if (tv != null){
			if (_bunkers[3] > 0)
				str =  Integer.toString((100*_sandsaves[3])/ _bunkers[3]);
			else
				str = "";
			tv.setText(str);
		}
	}

	/**
	 * Copies the totals from getTotalStats into the Totals tab as counts and whole percentages.
	 */
	private void populateTotals() {

		View view = findViewById(R.id.totalsTab);
		TextView tv = (TextView) view.findViewById(R.id.total_num_eagles);
		if (tv != null){
			tv.setText(Integer.toString(_eaglesCount));
		}

		tv = (TextView) view.findViewById(R.id.total_percent_eagles);
		if (tv != null){
			String str = _eaglesPercentage+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.total_num_birdies);
		if (tv != null){
			tv.setText(Integer.toString(_birdiesCount));
		}

		tv = (TextView) view.findViewById(R.id.total_percent_birdies);
		if (tv != null){
			String str = _birdiesPercentage+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.total_num_pars);
		if (tv != null){
			tv.setText(Integer.toString(_parsCount));
		}

		tv = (TextView) view.findViewById(R.id.total_percent_pars);
		if (tv != null){
			String str = _parsPercentage+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.total_num_bogeys);
		if (tv != null){
			tv.setText(Integer.toString(_bogeysCount));
		}

		tv = (TextView) view.findViewById(R.id.total_percent_bogeys);
		if (tv != null){
			String str = _bogeysPercentage+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.total_num_double_bogeys);
		if (tv != null){
			tv.setText(Integer.toString(_doubleBogeysCount));
		}

		tv = (TextView) view.findViewById(R.id.total_percent_double_bogeys);
		if (tv != null){
			String str = _doubleBogeysPercentage + "%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.total_num_triple_bogeys);
		if (tv != null){
			tv.setText(Integer.toString(_tripleBogeysCount));
		}

		tv = (TextView) view.findViewById(R.id.total_percent_triple_bogeys);
		if (tv != null){
			String str = _tripleBogeysPercentage+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.total_num_greens_in_reg);
		if (tv != null){
			tv.setText(Integer.toString(_girCount));
		}

		tv = (TextView) view.findViewById(R.id.total_percent_greens_in_reg);
		if (tv != null){
			String str = _girPercentage+"%";
			tv.setText(str);
		}

		tv = (TextView) view.findViewById(R.id.total_num_fairways_hit);
		if (tv != null){
			tv.setText(Integer.toString(_fairwaysCount));
		}

		tv = (TextView) view.findViewById(R.id.total_percent_fairways_hit);
		if (tv != null){
			String str = _fairwaysPercentage+"%";
			tv.setText(str);
		}
	}

	/**
	 * Counts one-, two- and three-or-more-putt holes, the two distance-band results and the putt
	 * miss directions for the current player. Every counter is reset first, so a player without
	 * putt tracking shows zeros.
	 */
	private void getPuttStats() {
		/* initialise */
		_onePuttCount = 0;
		_onePuttPercentage= 0;
		_twoPuttCount= 0;
		_twoPuttPercentage= 0;
		_threePuttCount= 0;
		_threePuttPercentage = 0;
		_putt410 = 0;
		_putt410Holes = 0;
		_putt2150 = 0;
		_putt2150Holes = 0;
		_puttAttempts = 0;
		_missedHigh = 0;
		_missedLow  = 0;
		_missedLong = 0;
		_missedShort = 0;
		_missedLeft = 0;
		_missedRight = 0;

		// Creates the accessor or scores only when missing, so this pass also works when called
		// before onRefresh has set them.
		if (_igs == null) {
			_igs = new IgolfScoring();
		}

		if (_scores == null) {
			_scores = _igs.getPlayerScores(_playerIndex);
		}

		if (_scores != null) {
			boolean displayPutts = _scores.getTrackPutts();
			if (!displayPutts){
				return;
			}

			int totalCounters;
			int putts;

			// Holes with 0 putts add to none of the three putt counts.
			for (int x=0;x<18;x++) {
				putts = _igs.getPutts(_playerIndex, x);
				if (putts == 1) {
					_onePuttCount++;
				} else if (putts == 2) {
					_twoPuttCount++;
				} else if (putts >= 3) {
					_threePuttCount++;
				}

				// The first putt's length chooses the distance band; a hole can fall in neither
				// band.
				int v = _scores.putt1[x].getLength();
				// first putt of 4 to 10
				if (4 <= v && v <= 10) {
					_putt410Holes++;
					if (putts == 1) {
						_putt410++;
					}						
				}
				// first putt of 21 to 50
				if (21 <= v && v <= 50) {
					_putt2150Holes++;
					if (putts >= 3) {
						_putt2150++;
					}						
				}
				// Both the first and second putt of each hole feed the miss counters.
				puttsMissed(_scores.putt1[x]);
				puttsMissed(_scores.putt2[x]);
			}

			// Percentages are over holes with at least one putt; each is computed only when its
			// own count is positive, which also keeps the divisor non-zero. For example, 5, 10 and
			// 3 give 5 * 100 / 18 = 27%.
			totalCounters = (_onePuttCount+_twoPuttCount+_threePuttCount);
			if (_onePuttCount > 0) {
				_onePuttPercentage = (_onePuttCount * 100) / totalCounters;
			}
			if (_twoPuttCount > 0) {
				_twoPuttPercentage = (_twoPuttCount * 100) / totalCounters;
			}
			if (_threePuttCount > 0) {
				_threePuttPercentage = (_threePuttCount * 100) / totalCounters;
			}
		}
	}

	/**
	 * Decodes one putt's packed info into the attempt and miss counters. The length and break
	 * fields are compared unshifted, so length 4 or 8 and break 16 or 32 are the values tested.
	 */
	private void puttsMissed(PlayerShots putt){
		int dir;
		int dist;
		int pbreak;

		short strVal = putt.getShotInfo();
		// bits 0-1: direction, bits 2-3: length, bits 4-5: break
		dir = strVal & 0x03;
		dist = strVal & 0x0c;
		pbreak = strVal & 0x30;
		// Direction 3 counts only as an attempt. Direction and length both 0 mean no result was
		// recorded, so nothing is counted.
		if (dir == 3) {
			_puttAttempts++;
		} else {
			if (dir != 0
					|| dist != 0) {
				_puttAttempts++;
				// A left miss with break 16 counts as low and with break 32 as high; a right miss
				// swaps the two. Break 48 counts as neither.
				if (dir == 1) {
					_missedLeft++;
					if (pbreak == 16) {
						_missedLow++;
					}
					if (pbreak == 32) {
						_missedHigh++;
					}
				}
				if (dir == 2) {
					_missedRight++;
					if (pbreak == 32) {
						_missedLow++;
					}
					if (pbreak == 16) {
						_missedHigh++;
					}
				}
				// Length 4 counts as short and 8 as long, independent of the direction counts.
				if (dist == 4) {
					_missedShort++;
				}
				if (dist == 8) {
					_missedLong++;
				}
			}
		}
	}

	/**
	 * Builds the per-par-bucket sums and hole counts behind the Averages tab. Fresh arrays each
	 * call reset all totals.
	 */
	public void getAverageStats() {
		_scoreHoles = new int[4];
		_scoreTot = new int[4];
		_puttTot = new int[4];
		_puttHoles = new int[4];
		_puttGirTot = new int[4];
		_puttGirHoles = new int[4];
		_greens = new int[4];
		_scramble = new int[4];
		_scrambleHoles = new int[4];
		_par45 = new int[4];
		_fairways = new int[4];
		_driveSum = new int[4];
		_driveHoles = new int[4];
		_driveMax = new int[4];
		_driveMaxValid = new int[4];
		_bunkers = new int[4];
		_sandsaves = new int[4];
		_chips = new int[4];
		_upanddowns = new int[4];
		
		if (_igs == null) {
			_igs = new IgolfScoring();
		}

		if (_scores == null) {
        	_scores = _igs.getPlayerScores(_playerIndex);
        }
		if (_scores != null) {
			int score;
			int hole_par;
			int index;
			boolean ringed;
			boolean displayPutts;
			int putts;
			short val;
			int length;

			// Highest bucket index; par 5 and any longer par all share bucket 2.
			int ptr5 = 2;

			for ( int x = 0; x<18; x++) {

				score = _igs.getStrokes(_playerIndex, x);
				hole_par = _igs.getPar(_playerIndex, x);
				// Bucket index is par minus 3, so par 3 gives 0 and par 4 gives 1. A par of 6
				// gives 3 and is capped to 2 below.
				index = hole_par - 3;
				// Unscored holes and holes with par below 3 add to no average at all.
				if (score <= 0 || index < 0)
					continue; // skip unscored holes and pars less than 3

				/* cap index at 2 */
				/* par3 = index(0), par4 = index(1), par5 and above = index(2) */
				if (index > ptr5)
					index = ptr5;
				ringed = _igs.testHoleEvents(_playerIndex, x, 1/*ringed*/);
				// Every counted hole adds its score to its own bucket and to the all-holes bucket
				// 3; the same two-slot update is used for every statistic below.
				_scoreTot[index] += score;
				_scoreHoles[index]++;
				_scoreTot[3] += score;
				_scoreHoles[3]++;
		
				PlayerShots drive = _scores.drive[x];
				// if not par 3
				if (hole_par >=4)
				{
					// Drive statistics cover only par 4 and longer holes; the fairway test reads
					// the top four bits of the drive's info.
					_par45[index]++;
					_par45[3]++;
					val = drive.getShotInfo();
					/* if fairway is hit */
					if ((val & 0xf000) == 0x1000) {
						_fairways[index]++; 
						_fairways[3]++;						
					}

                    // A drive length of 0 means no distance, so it does not lower the averages.
                    length = drive.getLength();
					/* if valid dist returned */
					if (length != 0) {
						_driveSum[index]+= length;
						_driveSum[3]+= length;
						_driveHoles[index]++;
						_driveHoles[3]++;
						// Longest drive is tracked per bucket and overall, and the matching valid
						// flag becomes 1.
						if (length > _driveMax[index]) {
							_driveMax[index] = length;
							_driveMaxValid[index] = 1;
						}
						if (length > _driveMax[3]) {
							_driveMax[3] = length;
							_driveMaxValid[3] = 1;
						}					
					}
				}

                // Three bits of the first chip's info (mask 0xe0) equal to 0xa0 mark a bunker
                // chip. Any other chip with non-zero info or length counts as a chip. In both
                // cases a top four-bit value of 0x3000 counts as a save.
                val = _scores.chip1[x].getShotInfo();
				// chip played from a bunker
				if ( (val & 0xe0) == 0xa0) {
                    _bunkers[index]++;
                    _bunkers[3]++;
					if ((val & 0xf000) == 0x3000) {
						_sandsaves[index]++;
						_sandsaves[3]++;
					}
				}
				else if (val != 0 || _scores.chip1[x].getLength() != 0){
					_chips[index]++;
					_chips[3]++;
					if ((val & 0xf000) == 0x3000) {
						_upanddowns[index]++;
						_upanddowns[3]++;
					}
				}


				// Putting, green and scrambling figures use only putt-tracked, non-ringed holes.
				displayPutts = _igs.getTrackPutts(_playerIndex);
				if (displayPutts && !ringed) {
					
					_puttHoles[index]++;
					_puttHoles[3]++;
					putts = _igs.getPutts(_playerIndex, x);
					_puttTot[index] += putts;
					_puttTot[3] += putts;

					// Green in regulation means shots before putting are at most par - 2. Par 4
					// with 4 strokes and 2 putts: 2 <= 2 is a green. With 5 strokes and 2 putts, 3
					// > 2 makes it a scramble hole instead.
					if ((score - putts) <= (hole_par - 2)) {
						_greens[index]++;
						_greens[3]++;
						_puttGirTot[index] += putts;
						_puttGirTot[3] += putts;
						_puttGirHoles[index]++;
						_puttGirHoles[3]++;
					}
					else if ((score - putts) <= (hole_par - 1)) {
						// A scramble hole is saved when the final score is par or better; the
						// 5-on-par-4 example above is not saved.
						_scrambleHoles[index]++;
						_scrambleHoles[3]++;
						if ((score - hole_par) <= 0) {
							_scramble[index]++;
							_scramble[3]++;
						}
					}
				}
			}
		}
	}

	/**
	 * Counts eagles through triple bogeys, greens and fairways over scored holes and turns each
	 * count into a rounded percentage. It uses its own local IgolfScoring, not the shared _igs and
	 * _scores fields.
	 */
	private void getTotalStats() {
		int x;
		int holes_scored = 0;
		int hole_par = 0;
		int score;
		int relFromPar = 0;
		int par45 = 0;
		boolean displayPutts;
		int putts;

		/* initialise */
		_eaglesCount = 0;
		_eaglesPercentage = 0;
		_birdiesCount = 0;
		_birdiesPercentage = 0;
		_parsCount = 0;
		_parsPercentage = 0;
		_bogeysCount = 0;
		_bogeysPercentage = 0;
		_doubleBogeysCount = 0;
		_doubleBogeysPercentage = 0;
		_tripleBogeysCount = 0;
		_tripleBogeysPercentage = 0;
		_girCount = 0;
		_girPercentage = 0;
		_fairwaysCount = 0;
		_fairwaysPercentage = 0;

		IgolfScoring igs = new IgolfScoring();
		PlayerScores scores = igs.getPlayerScores(_playerIndex);
		// Green in regulation is counted only when the player tracks putts.
		displayPutts = igs.getTrackPutts(_playerIndex);
			
		if (scores != null){
			for (x=0;x<18;x++) {
				hole_par = igs.getPar(_playerIndex, x);
				score = igs.getStrokes(_playerIndex, x);
				putts = igs.getPutts(_playerIndex, x);
				
				// Only holes with a positive score count toward holes_scored, the denominator for
				// every percentage except fairways.
				if (score > 0) { // don't count blank scores
					holes_scored++;

					// Fairway attempts count only on par 4 and longer holes, matching the
					// denominator of the fairway percentage.
					if (hole_par >= 4){
						par45++;
						short val = scores.drive[x].getShotInfo();
						if ((val & 0xf000) == 0x1000){
							_fairwaysCount++;
						}
					}

					relFromPar = score - hole_par;
					if (displayPutts) {
						if ((score - putts) <= (hole_par - 2)) {
							_girCount++;
						}						
					}
		
					// Score against par picks the bucket. Anything above +2 is a triple bogey or
					// worse, while results below -2 fall through uncounted.
					switch (relFromPar) 
					{		
					case -2:
						_eaglesCount++;
						break;
					case -1:
						_birdiesCount++;
						break;
					case 0:
						_parsCount++;
						break;
					case 1:
						_bogeysCount++;
						break;
					case 2:
						_doubleBogeysCount++;
						break;
					default:
						if (relFromPar > 2){
							_tripleBogeysCount++;
						}
						break;
					}					
				}
			}
			/* percentages are computed in tenths, then rounded to the nearest whole percent */
			if (_eaglesCount > 0) {
				// For example, 5 birdies in 18 holes gives 5000 / 18 = 277 tenths, and (277 + 5) /
				// 10 = 28%.
				_eaglesPercentage = (((_eaglesCount * 1000) / holes_scored) + 5) / 10;
			}
			if (_birdiesCount > 0) {
				_birdiesPercentage = (((_birdiesCount * 1000) / holes_scored) + 5) / 10;
			}
			if (_parsCount > 0) {
				_parsPercentage = (((_parsCount * 1000) / holes_scored) + 5) / 10;
			}
			if (_bogeysCount > 0) {
				_bogeysPercentage = (((_bogeysCount * 1000) / holes_scored) + 5) / 10;
			}
			if (_doubleBogeysCount > 0) {
				_doubleBogeysPercentage = (((_doubleBogeysCount * 1000) / holes_scored) + 5) / 10;
			}
			if (_tripleBogeysCount > 0) {
				_tripleBogeysPercentage = (((_tripleBogeysCount * 1000) / holes_scored) + 5) / 10;
			}
			if (_girCount > 0) {
				_girPercentage = (((_girCount * 1000) / holes_scored) + 5) / 10;
			}
			if (_fairwaysCount > 0) {
				// Fairway percentage divides by par 4 and longer holes, which is positive whenever
				// a fairway was hit.
				_fairwaysPercentage = (((_fairwaysCount * 1000) / par45) + 5) / 10;
			}
		}
	}
}
