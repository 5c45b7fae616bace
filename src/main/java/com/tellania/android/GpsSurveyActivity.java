/*
 * Records GPS positions for one hole of the current course: the 200, 150 and 100 marks, the front,
 * centre and back, and three named objects. onCreate loads the hole's GpsHole from the course's
 * GPS record into _gpsData, which markerChanged, saveData and eraseData all read and write. The
 * spinner picks which marker is shown; Record copies the latest fix into it and Erase clears it.
 * Location updates arrive through onLocationUpdate, which shows accuracy and satellites and passes
 * the fix to onRefresh to become _latestCoord. Done writes the whole record back and links a newly
 * created record to the course.
 */
package com.tellania.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GpsRecord;
import com.tellania.gps.GpsCoord;
import com.tellania.gps.GpsHole;
import com.tellania.gui.IgolfGlobals;

public class GpsSurveyActivity extends Activity {

	/**
	 * These values must match the spinner's item order, since the selected position is used
	 * directly as the marker index.
	 */
	private static final int PLACE_M200 = 0; // Initialize to this value
    private static final int PLACE_M150 = 1;
    private static final int PLACE_M100 = 2;
    private static final int PLACE_FRONT = 3;
    private static final int PLACE_CENTER = 4;
    private static final int PLACE_BACK = 5;
    private static final int PLACE_OBJ1 = 6;
    private static final int PLACE_OBJ2 = 7;
    private static final int PLACE_OBJ3 = 8;
     
	private View _view = null;
	
    // The name of the current course
    private String _courseName = null;
    
    // List of place names the user can select
    private Spinner _markerChoice = null;
    
    // Editable name of the 3 extra markers for the user to locate
    private TextView _objectLabelTV = null;
    private EditText _objectET = null;
    
    // Shows the user the current GPS reported location 
    private TextView _curLocET = null;
    
    // Shows the recorded GPS location for the currently selected marker
    private TextView _recLocET = null;
    
    // The GPS data for this hole
    private GpsHole _gpsData;
    
    // Record and erase buttons
    private Button _recordBT = null;
    private Button _eraseBT = null;
    
    // The index of the currently selected hole
    private int _holeIndex = 0;
    
    // Set when GPS is enabled
    private boolean _gpsEnabled = false;    
    /**
     * Whether the caller already had GPS on; if so the listener is left alone on pause and resume.
     */
    private boolean _gpsEnabledOnEntry = false;
    
    // Whichever marker is selected from the _markerChoice spinner
    private int _selectedMarker = PLACE_M200;
	
    // Current GPS coordinates
    private GpsCoord _latestCoord = null;
 
    // Currently selected coordinate
    private GpsCoord _selectedCoord = null;
    
    private TextView _accuracyTV;
    private TextView _numSatsTV;
    
    private CourseRecord _courseRecord = null;
    /**
     * Only loaded in onCreate when greater than zero.
     */
    private long _dbId = 0; // Course record to load when set
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      
		setContentView(R.layout.gps_survey_screen);		
		_view = findViewById(R.id.layout_root);     
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.gps_survey_title);
		
		Intent intent = getIntent();
		_holeIndex = intent.getIntExtra("holeIndex", 0);
		_gpsEnabledOnEntry = intent.getBooleanExtra("gpsEnabled", false); 
				
		_markerChoice = (Spinner)_view.findViewById(R.id.gps_marker_list);
		// The field and the spinner must start on the same entry, or the shown coordinate would
		// not match the visible choice until the user picks one.
		_selectedMarker = PLACE_M200; // This is also the default selection for the spinner - 200M
		if (_markerChoice != null) {
			_markerChoice.setOnItemSelectedListener( new  OnItemSelectedListener() { 
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					_selectedMarker = position; // The position is the index of the marker
					markerChanged();		
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
		
		// The object label and name field are only shown for the three object markers;
		// markerChanged toggles them.
		_objectET = (EditText)_view.findViewById(R.id.gps_object_name);
		_objectLabelTV = (TextView)_view.findViewById(R.id.gps_object_label);
		_curLocET = (TextView)_view.findViewById(R.id.gps_current_location);
		_recLocET = (TextView)_view.findViewById(R.id.gps_recorded_location);
		_recordBT = (Button)_view.findViewById(R.id.gps_button_record);
		if (_recordBT != null) {
			_recordBT.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					saveData();
				}
			});
		}
		_eraseBT = (Button)_view.findViewById(R.id.gps_button_erase);
		if (_eraseBT != null) {
			_eraseBT.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					eraseData();
				}
			});
		}
		
		_accuracyTV = (TextView)findViewById(R.id.accuracy);  
		_numSatsTV  = (TextView)findViewById(R.id.numSats);
		  
		Button doneBtn = (Button)findViewById(R.id.gps_survey_done);
		if (doneBtn != null) {
		  doneBtn.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
				writeData();				
				setResult(Activity.RESULT_OK);
				finish();
		    }
		  });
		}
		
	    _courseRecord = new CourseRecord();
	    // With _dbId at zero the course record stays empty.
	    if (_dbId > 0) {
	    	_courseRecord.setDbId(_dbId);	    	
	    	IgolfGlobals.getDatabase().courses.loadRecord(_courseRecord);
	    }
	    
		// Must run before markerChanged, which dereferences _gpsData.
		loadData();
		
		markerChanged();	
		// The arguments are not read; this always starts the location listener.
		setupGps(true, false); // Not needed for GPS tracking - but we will start the listener
		
		// With no fix yet, the current location line is cleared, or shows "acquiring..." if
		// _gpsEnabled is set.
		onRefresh(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// When GPS was off on entry, the listener started here is stopped while the screen is
		// away, and restarted in onResume.
		if (!_gpsEnabledOnEntry) {
			disableGps(false); // don't force = preserve if last manual setting was enabled 
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Restarts the listener that onPause turned off
		if (!_gpsEnabledOnEntry) {
			setupGps(true, false);
		}
	}
	
	/**
	 * Shows the selected marker's recorded coordinate, or an empty line when none is stored, and
	 * shows the object name fields only for the three object markers.
	 */
	private void markerChanged() {
		String label = null;
		
	    switch (_selectedMarker) {
	    case PLACE_M200:
	    	_selectedCoord = _gpsData.m200;
	    	break;
	    case PLACE_M150:
	    	_selectedCoord = _gpsData.m150;
	    	break;
	    case PLACE_M100:
	    	_selectedCoord = _gpsData.m100;
	    	break;
	    case PLACE_FRONT:
	    	_selectedCoord = _gpsData.front;
	    	break;
	    case PLACE_CENTER:
	    	_selectedCoord = _gpsData.center;
	    	break;
	    case PLACE_BACK:
	    	_selectedCoord = _gpsData.back;
	    	break;
	    case PLACE_OBJ1:
	    	_selectedCoord = _gpsData.objects[0];
	    	label = _gpsData.objectLabels[0];
	    	break;
	    case PLACE_OBJ2:
	    	_selectedCoord = _gpsData.objects[1];
	    	label = _gpsData.objectLabels[1];
	    	break;
	    case PLACE_OBJ3:
	    	_selectedCoord = _gpsData.objects[2];
	    	label = _gpsData.objectLabels[2];
	    	break;	    	
	    }	    
	    
	    // Markers 0 to 5 are fixed positions with no name, so the object fields are hidden for
	    // them.
	    if (PLACE_OBJ1 > _selectedMarker) {
	    	if (_objectLabelTV != null) {
	    		_objectLabelTV.setVisibility(View.GONE);
	    	}
	    	if (_objectET != null) {
	    		_objectET.setVisibility(View.GONE);
	    	}
	    } else {
	    	if (_objectLabelTV != null) {
	    		_objectLabelTV.setVisibility(View.VISIBLE);    		
	    	}
	    	if (_objectET != null) {
	    		_objectET.setVisibility(View.VISIBLE);
	    		// For objects the stored label is put into the edit field, so Record saves it back
	    		// unless the user changes it.
	    		_objectET.setText(label);
	    	}
	    }    

	    String tmpStr = "";
  		if (_selectedCoord != null) {
  			String latitude = _selectedCoord.latitudeToString();			
  			String longitude = _selectedCoord.longitudeToString();
  			tmpStr = latitude + " " + longitude;
  		}

  		if (_recLocET != null) {
  			_recLocET.setText(tmpStr);
  		}
 	    
	}
	
	/**
	 * Stores the latest fix under the selected marker. Before the first fix there is nothing to
	 * store, and the marker keeps what it holds.
	 */
	private void saveData() {		
	    if (_latestCoord == null) {
	    	return;
	    }
	    // The same coordinate object held in _latestCoord is stored, and for object markers the
	    // edited name is stored alongside it.
	    switch (_selectedMarker) {
	    case PLACE_M200:
	    	_gpsData.m200 = _latestCoord;
	    	break;
	    case PLACE_M150:
	    	_gpsData.m150 = _latestCoord;
	    	break;
	    case PLACE_M100:
	    	_gpsData.m100 = _latestCoord;
	    	break;
	    case PLACE_FRONT:
	    	_gpsData.front = _latestCoord;
	    	break;
	    case PLACE_CENTER:
	    	_gpsData.center = _latestCoord;
	    	break;
	    case PLACE_BACK:
	    	_gpsData.back = _latestCoord;
	    	break;
	    case PLACE_OBJ1:
	    	_gpsData.objects[0] = _latestCoord;
	    	_gpsData.objectLabels[0] = _objectET.getText().toString();
	    	break;
	    case PLACE_OBJ2:
	    	_gpsData.objects[1] = _latestCoord;
	    	_gpsData.objectLabels[1] = _objectET.getText().toString();
	    	break;
	    case PLACE_OBJ3:
	    	_gpsData.objects[2] = _latestCoord;
	    	_gpsData.objectLabels[2] = _objectET.getText().toString();
	    	break;	    	
	    }	
	    
	    // Redraws the recorded line so the user sees the coordinate just captured.
	    markerChanged(); // After record is captured
	}

	/**
	 * Clears only the selected marker's coordinate; an object's label is left in place.
	 */
	private void eraseData() {		
	    switch (_selectedMarker) {
	    case PLACE_M200:
	    	_gpsData.m200 = null;
	    	break;
	    case PLACE_M150:
	    	_gpsData.m150 = null;
	    	break;
	    case PLACE_M100:
	    	_gpsData.m100 = null;
	    	break;
	    case PLACE_FRONT:
	    	_gpsData.front = null;
	    	break;
	    case PLACE_CENTER:
	    	_gpsData.center = null;
	    	break;
	    case PLACE_BACK:
	    	_gpsData.back = null;
	    	break;
	    case PLACE_OBJ1:
	    	_gpsData.objects[0] = null;
	    	break;
	    case PLACE_OBJ2:
	    	_gpsData.objects[1] = null;
	    	break;
	    case PLACE_OBJ3:
	    	_gpsData.objects[2] = null;
	    	break;	    	
	    }	
	    
	    markerChanged(); // After editing
	}

	/**
	 * Takes the current hole's entry from the course's GPS record; a hole with no data yet gets an
	 * empty GpsHole, so every later step can assume _gpsData is set.
	 */
	public void loadData() {
		GpsRecord gpsRecord = getGpsRecord();   					

		_gpsData = gpsRecord.holes[_holeIndex];
		if (_gpsData == null) {
			_gpsData = new GpsHole();
		}
	}

	/**
	 * Fetches the record again rather than reusing the one read at entry, then replaces only this
	 * hole's entry before saving.
	 */
	public void writeData() {
		GpsRecord gpsRecord = getGpsRecord();
		// Decided before the save; after it, gpsRecord.recId is the id the course is pointed at.
		boolean newRecord = (gpsRecord.recId == 0);
		gpsRecord.holes[_holeIndex] = _gpsData;
		
		// Update the database with this version of the GPS data
		IgolfGlobals.getDatabase().gps.saveRecord(gpsRecord);

		// Only a record the course did not yet reference needs the course updated; an existing one
		// is already linked.
		if (newRecord) {            	
			// Update the current course 
			CourseRecord course = IgolfGlobals.getCurrentCourse();
			course.setGpsId(gpsRecord.recId);
			IgolfGlobals.getDatabase().courses.saveRecord(course);
		}			
	}
	
	// Returns a record for the currently selected course
	private GpsRecord getGpsRecord() {
		GpsRecord gpsRecord = null;

		CourseRecord course = IgolfGlobals.getCurrentCourse();
		long gpsId = course.getGpsId();
		if (gpsId != 0) {
			gpsRecord = IgolfGlobals.getDatabase().gps.getRecordById(gpsId);
		}							
		if (gpsRecord == null) {
			gpsRecord = new GpsRecord();
		}
		
		return gpsRecord;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        default:
                break;
        }
        return false;
    }

    public void setupGps(boolean startListener, boolean startListenerForTracking) {
        startGpsListener();
    }
    
    /**
     * Creates the shared GPS helper on first use, then registers onLocationUpdate both as the
     * location listener and as the helper's runnable.
     */
    public void startGpsListener() {
    	if (IgolfGlobals.gpsUtil == null) {
    		IgolfGlobals.initGpsUtil();
    	}
    	
        IgolfGlobals.gpsUtil.enableLocationListenerOverrideManual(this, onLocationUpdate, null);
        IgolfGlobals.gpsUtil.setRunnable(onLocationUpdate);  
    }
    
    /**
     * Clears the local flag whether or not the helper exists; bForce is passed straight to the
     * helper.
     */
    public void disableGps(boolean bForce) {
        _gpsEnabled = false;
        if (IgolfGlobals.gpsUtil != null) {
        	IgolfGlobals.gpsUtil.disableLocationListener(this, bForce);
        }
    }

    public final Runnable onLocationUpdate = new Runnable() { public void run() {
    	// Returns quietly if the helper is gone or has no fix yet, leaving the display as it was.
    	if (IgolfGlobals.gpsUtil == null) {
    		return;
    	}
    	
        Location curLocation = IgolfGlobals.gpsUtil.getLastLocation();
        if (curLocation == null) {
          return;
        }
        int numSats = IgolfGlobals.gpsUtil.getNumberOfSatellites();

        // Mask bit 1 selects metric distances
        boolean distanceType = IgolfGlobals.getCurrentCourse().testMaskBits(1L);
        // getAccuracy is in metres; the text keeps only the digits before the decimal point, so
        // 12.5 shows as "~12M".
        float accuracy = curLocation.getAccuracy();        
        String accuracyString; 
      	if (distanceType) {
      		// Metric
      		String tmpStr = Float.toString(accuracy);
      		int d = tmpStr.indexOf('.');
      		accuracyString = "GPS Accuracy: ~" + tmpStr.substring(0,d) + "M";
      	} else {
      		// English
      		double tmp = (double)accuracy / 0.9144;
      		String tmpStr = Float.toString( (float)tmp );
      		int d = tmpStr.indexOf('.');
      		accuracyString = "GPS Accuracy: ~" + tmpStr.substring(0,d) + "'";
      	}
      	
      	if (_accuracyTV != null) {
      		_accuracyTV.setText(accuracyString);
      	    Resources res = getResources();
            
      		// Apply color
            if (accuracy > 7) {
            	_accuracyTV.setTextColor(res.getColor( R.color.scorecard_red ));            	
           	} else if (accuracy < 3.5) {
           		_accuracyTV.setTextColor(res.getColor( R.color.scorecard_green ));
              } else {
            	_accuracyTV.setTextColor(res.getColor( R.color.scorecard_yellow ));
              }            
      	}      	

	    if (_numSatsTV != null) {
	       	_numSatsTV.setText("Number of satellites: \ufe5f" + numSats);
	    }

        // Only latitude, longitude and altitude are carried over from the fix.
        GpsCoord gpsCoord = new GpsCoord(curLocation.getLatitude(), curLocation.getLongitude(), (float)curLocation.getAltitude(), 0);
        onRefresh(gpsCoord);
    }};
	     
	/**
	 * A null coordinate leaves _latestCoord as it is, so Record still stores the last real fix; a
	 * non-null one becomes the fix that Record will store.
	 */
	private void onRefresh(GpsCoord gpsCoord) {
		String latitude = "";
		String longitude = "";
		
		if (gpsCoord == null) {
			if (_gpsEnabled) {
				latitude = "acquiring...";
			}

			if (_curLocET != null) {
				_curLocET.setText(latitude);
			}
			return;
		}
		
		_latestCoord = gpsCoord;   		  
		
		latitude = gpsCoord.latitudeToString();
		longitude = gpsCoord.longitudeToString();
  		
		if (_curLocET != null) {
			_curLocET.setText(latitude + " " + longitude);
		}
	}   
}
