/*
 * Shows a screen between holes of a round, either a desktop-version promotion or a free-version
 * tip, then sends the player onward when Continue is pressed. Everything it needs arrives as
 * Intent extras that onCreate reads once into fields, and the click handler later passes them on.
 * A desktop screen relaunches this same activity with afterDesktopAd set. That second pass shows a
 * tip, then either opens game results or clears a completed round. Without the desktop flow,
 * Continue opens the scores screen when the round is over and the next hole otherwise. Every path
 * finishes this activity.
 */
package com.tellania.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.gui.IgolfGlobals;

public class AdActivity extends Activity {	
	private int _currentHole;
	private String _currentHoleString;
	private boolean _gpsEnabled;
	private boolean _newRound;
	private int _currentAd = 0;
	private int _totalNumberOfAds = 9;
	ImageView _adImg = null;
	Button _continue = null;
	private int _lastHoleIndex = -1;
	private int _holeIndex = -1;
	private int _gameIndex = 0;
	private boolean _showDesktopAd = false;
	private boolean _afterDesktopAd = false;
	private boolean _roundComplete = false;
	private boolean _roundOver = false;
	/**
	 * Set only as a side effect of getTipText, so it holds a meaningful value only after that call
	 * in onCreate.
	 */
	private boolean _showFreeVsPremLink = false;

	private int[] adImages = { 
		R.drawable.titleist1,
		R.drawable.sportsauthority,
		R.drawable.footjoy1,
		R.drawable.titleist2,
		R.drawable.footjoy2,
		R.drawable.titleist3,  		
		R.drawable.titleist4,
		R.drawable.titleist5,
		R.drawable.titleist6,
		R.drawable.titleist1,
		R.drawable.sportsauthority,
		R.drawable.footjoy1,
		R.drawable.titleist2,
		R.drawable.footjoy2,
		R.drawable.titleist3,  		
		R.drawable.titleist4,
		R.drawable.titleist5,
		R.drawable.titleist6
		};
	
    public void onCreate(Bundle savedInstanceState) {	        
		super.onCreate(savedInstanceState);
        
		// Missing extras fall back to defaults: hole 1, hole index 0, last hole index 17, game
		// index 0, and false for every flag.
		Intent intent = getIntent();		
		_newRound = intent.getBooleanExtra("newRound", false);
		_currentHole = intent.getIntExtra("currentHole", 1);
		_gpsEnabled = intent.getBooleanExtra("gpsEnabled", false);
		_holeIndex = intent.getIntExtra("holeIndex", 0);
		_lastHoleIndex = intent.getIntExtra("lastHoleIndex", 17);
		_showDesktopAd = intent.getBooleanExtra("showDesktopAd", false);
		_roundComplete = intent.getBooleanExtra("roundComplete", false);
		_gameIndex = intent.getIntExtra("gameIndex", 0);
		_roundOver = intent.getBooleanExtra("roundOver", false);        
		_afterDesktopAd = intent.getBooleanExtra("afterDesktopAd", false);
		
		if (_showDesktopAd) {
			setContentView(R.layout.ad_desktop);
			
            _continue = (Button) findViewById(R.id.button_continue);
            
            // Click to igolf desktop version
            TextView link = (TextView) findViewById(R.id.desktopLink);
            // LinkMovementMethod makes links inside this TextView's text respond to taps.
            link.setMovementMethod(LinkMovementMethod.getInstance());        	
		}
		else {
	        setContentView(R.layout.ad_free);
	        
	        // Get the tips box & set the text based on the specific tip
	        TextView tv = (TextView) findViewById(R.id.free_tip_text);
	        // Must run before the visibility check below, because getTipText sets
	        // _showFreeVsPremLink; only tip index 17 shows the comparison text and link.
	        tv.setText(getTipText(_holeIndex, _roundOver, _afterDesktopAd));
	        
	        _continue = (Button) findViewById(R.id.button_continue);
	        
	        // The null checks let this code run against a layout that lacks these two views.
	        TextView tvInfo = (TextView) findViewById(R.id.free_full_info);
	        TextView tvLink = (TextView) findViewById(R.id.free_full_link);
	        if (_showFreeVsPremLink) {
	        	// Show the 'differences' text
	        	if (tvInfo!=null) tvInfo.setVisibility(View.VISIBLE);
	        	if (tvLink!=null) tvLink.setVisibility(View.VISIBLE);	        			        			        			        			
	        }
	        else {
	        	// Hide the difference link / text
	        	if (tvInfo!=null) tvInfo.setVisibility(View.GONE);
	        	if (tvLink!=null) tvLink.setVisibility(View.GONE);	        			        	
	        }
		}
				        
        // _continue is null only if the inflated layout has no button_continue, and then no click
        // handler is attached.
        if (_continue != null) {
            _continue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {    
                    boolean relaunch = false;
                	// Desktop flow: the first pass (showDesktopAd without afterDesktopAd)
                	// relaunches this activity, and a second pass goes to game results or cleanup.
                	// If both flags are set, no relaunch happens and the second-pass branch runs.
                	if ((_showDesktopAd)||(_afterDesktopAd)) {
                		if ((_showDesktopAd)&&(!_afterDesktopAd)) {
                			relaunch = true;
                			// We pushed the 'continue' button on the first (desktop advert)
                			// in this case, launch the second (free) ad screen
                			Intent intent = new Intent(getApplicationContext(), AdActivity.class);
                			// roundOver, newRound, gpsEnabled and gameIndex are not passed on, so
                			// the second screen reads roundOver as false and getTipText picks
                			// index 19 from afterDesktopAd.
                			intent.putExtra("roundComplete", _roundComplete);
                			intent.putExtra("currentHole", _currentHole);
                			intent.putExtra("holeIndex", _holeIndex);
                			intent.putExtra("showDesktopAd", false);
                			intent.putExtra("afterDesktopAd", true);
                			startActivity(intent);
                		} 
                		
                		if (!relaunch){
                			// Launch the game results activity if the round has games,
                			// otherwise clear a completed round
                			if ((IgolfGlobals.getCurrentRound() == null)|| IgolfGlobals.getCurrentRound().getGameCount() == 0) {
		                		// A completed round with no games is dropped here: the current
		                		// round and course are cleared, and a resume id of 0 is saved to
		                		// the stored properties.
		                		if (_roundComplete) {
		                			IgolfGlobals.setCurrentRound(null);
		                			IgolfGlobals.setCurrentCourse(null);
	    							IgolfGlobals.getDatabase().properties.setResumeRoundId(0);
	    			            	IgolfGlobals.getDatabase().saveProperties();	                			
		                		}
	                		}
	                		else {
		                		Intent intent = new Intent(getApplicationContext(), GameResultsActivity.class);    			
		                		intent.putExtra("roundComplete", _roundComplete);
		                		intent.putExtra("currentHole", _currentHole);
		                		startActivity(intent);	                			
	                		}
	                }
                	}
                	else {
                		// Non-desktop flow: a finished round opens player scores with
                		// roundComplete forced to true. Otherwise the hole screen opens, and
                		// currentHole is passed exactly as received, since this activity never
                		// advances it.
                		if (_roundOver) {
	                		Intent intent = new Intent(getApplicationContext(), PlayerScoresActivity.class);
	                		intent.putExtra("roundComplete", true);
	                		intent.putExtra("currentHole", _currentHole);
	                		startActivity(intent);                				
                		}
                		else {
        	            	// Continue with the next hole
        	        		Intent intent = new Intent(AdActivity.this, HoleActivityNew.class);
        	        		intent.putExtra("newRound", _newRound);
        	        		intent.putExtra("currentHole", _currentHole);
        	        		intent.putExtra("gpsEnabled", _gpsEnabled);
        	        		intent.putExtra("gameIndex", _gameIndex);

        	        		AdActivity.this.startActivity(intent);  
                		}
                	}                	
                	// Runs on every path, including the relaunch, so each ad screen is removed
                	// once the next screen has been started.
                	finish();
                }
            });                                	
        }                
	} // onCreate
	
	/**
	 * Maps a tip index to a string resource: 0 to 17 give free_tip1 to free_tip18, so hole index 4
	 * gives free_tip5. roundOver forces 18 and afterDesktopAd forces 19, with roundOver winning
	 * when both are set. Any other index returns an empty string.
	 */
	private String getTipText(int tipIdx, boolean roundOver, boolean afterDesktopAd) {
	
		String result = "";
		Resources res = getResources();			
		// Reset first so that only index 17 leaves the comparison link visible.
		_showFreeVsPremLink = false;
		
		if (roundOver) {
			tipIdx = 18;
		} else if (afterDesktopAd) {
			tipIdx = 19;
		}
		
		switch (tipIdx) {		
		case 0:
			result = res.getString(R.string.free_tip1);
			break;		
		case 1:
			result = res.getString(R.string.free_tip2);
			break;		
		case 2:
			result = res.getString(R.string.free_tip3);
			break;		
		case 3:
			result = res.getString(R.string.free_tip4);
			break;		
		case 4:
			result = res.getString(R.string.free_tip5);
			break;		
		case 5:
			result = res.getString(R.string.free_tip6);
			break;		
		case 6:
			result = res.getString(R.string.free_tip7);
			break;		
		case 7:
			result = res.getString(R.string.free_tip8);
			break;		
		case 8:
			result = res.getString(R.string.free_tip9);
			break;		
		case 9:
			result = res.getString(R.string.free_tip10);
			break;		
		case 10:
			result = res.getString(R.string.free_tip11);
			break;		
		case 11:
			result = res.getString(R.string.free_tip12);
			break;		
		case 12:
			result = res.getString(R.string.free_tip13);
			break;		
		case 13:
			result = res.getString(R.string.free_tip14);
			break;		
		case 14:
			result = res.getString(R.string.free_tip15);
			break;		
		case 15:
			result = res.getString(R.string.free_tip16);
			break;		
		case 16:
			result = res.getString(R.string.free_tip17);
			break;		
		case 17:
			// Show the FREEvsPREM link
			_showFreeVsPremLink = true;
			result = res.getString(R.string.free_tip18);
			break;		
		case 18:
			result = res.getString(R.string.free_before_scores);
			break;		
		case 19:
			result = res.getString(R.string.free_after_desktop);
			break;		
		default:
			break;
		}
						
		return result;
	}
    
}
