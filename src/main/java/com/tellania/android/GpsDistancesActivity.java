/*
 * Shows live distances from the device's GPS fix to stored points on one hole of the current
 * course, such as the front, centre and back of the green, fixed 100, 150 and 200 markers, and up
 * to three labelled custom objects. onCreate reads the hole and unit options from the launching
 * intent, wires the views, and starts GPS through setupGps. Each fix reaches the onLocationUpdate
 * runnable, which shows accuracy and satellite count and then passes a GpsCoord to onRefresh to
 * redraw the distances and shot-tracking buttons. A satellite map view (initSatelliteView,
 * updateCamera, updateSatelliteView) places a draggable marker on a target point and reports its
 * distance. The options menu toggles GPS on and off.
 */
package com.tellania.android;

import android.app.AlertDialog;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tellania.android.free.R;
import com.tellania.data.CourseRecord;
import com.tellania.data.GpsRecord;
import com.tellania.data.IgolfScoring;
import com.tellania.data.PlayerRecord;
import com.tellania.gps.GpsCoord;
import com.tellania.gps.GpsHole;
import com.tellania.gui.IgolfGlobals;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsDistancesActivity extends FragmentActivity  {

    private static final String LOGID = "com.tellania.GpsDistancesActivity";

    /**
     * Group id shared by the GPS toggle item in both onCreateOptionsMenu and onPrepareOptionsMenu.
     */
    private static final int MENU_GROUP_GPS = 1;
    
    /**
     * Item ids are offsets from Menu.FIRST, so the toggle and survey items get distinct ids that
     * onOptionsItemSelected switches on.
     */
    private static final int MENU_ITEM_TOGGLE_GPS = (Menu.FIRST + 0);
    private static final int MENU_ITEM_SURVEY =  (Menu.FIRST + 1);
    private static final int RESULT_DOWNLOAD_COMPLETE = 1;
    /**
     * Request code matched in onActivityResult; when it comes back, hole GPS data is reloaded and
     * GPS restarted.
     */
    private static final int RESULT_SURVEY_COMPLETE = 5309;
    
    /**
     * One-based hole number taken from the "currentHole" extra; it picks the entry in the course's
     * hole array and appears in the header.
     */
    private int _goBackToHole = 0;
    private View _view = null;
    
    /**
     * Whether this screen listens for location fixes. It starts from the intent, is cleared by
     * setupGps when no hole data exists and GPS is not needed for shot tracking, and is flipped by
     * the menu toggle.
     */
    private boolean _gpsEnabled = true;
    
    /**
     * When true, onRefresh also moves the satellite map camera after each fix.
     */
    private boolean _gpsSatelliteVisible = false;
    
    private LinearLayout _gpsDistancesLL = null;
    private LinearLayout _gpsSatelliteLL = null;
    
    /**
     * Set once the map has been obtained and configured. updateCamera also resets it to false
     * while no marker exists, which makes the next camera update centre on the target position.
     */
    private boolean _gpsSatelliteInitialized = false;

    private ImageButton _gpsSatelliteBtn = null;

    /**
     * Coordinates for the current hole. It stays null when the course has no GPS record or the
     * hole has no front, centre or back point, and the distance fields are then left blank.
     */
    private GpsHole _gpsData = null;
    
    private TextView _gpsDistanceBack = null;
    private TextView _gpsDistanceMiddle = null;
    private TextView _gpsDistanceFront = null;
    private TextView _gpsDistanceCustom1 = null;
    private TextView _gpsDistanceCustom2 = null;
    private TextView _gpsDistanceCustom3 = null;
    private TextView _gpsDistanceCustom1Label = null;
    private TextView _gpsDistanceCustom2Label = null;
    private TextView _gpsDistanceCustom3Label = null;
    private TextView _gpsDistance100 = null;
    private TextView _gpsDistance150 = null;
    private TextView _gpsDistance200 = null;
    private TextView _accuracyLabelTV = null;
    private TextView _accuracyTV = null;
    private TextView _numSatsTV = null;
    
    private TextView _shotTrackLabelTV = null;
    private Button _startShotTrackingBtn = null;
    private Button _stopShotTrackingBtn = null;
    
    FragmentManager _fmanager;     
    Fragment _fragment;
    SupportMapFragment _supportSatellitefragment;
    GoogleMap _gpsSatelliteView = null;
    Marker _locMarker = null;
    MarkerOptions _markerOptions = null;
    CameraPosition _cameraPosition = null;
    /**
     * Distance in metres from the device to the marker at the previous map update. Zero means none
     * has been recorded yet.
     */
    float _lastDistanceBetween = 0.0f;
    /**
     * True while the user drags the marker, so that updateCamera does not move the map mid-drag.
     */
    boolean _markerInMotion = false;
    boolean _userChangedZoom = false;
    /**
     * A value of -1 for zoom or bearing means the map has not yet reported it, so
     * updateSatelliteView falls back to zoom 18 and to the bearing toward the target.
     */
    float _currentZoom = -1f;
    float _currentBearing = -1f;

    /**
     * True between the start and end of a shot. While set, each fix shows the running distance
     * from _gpsStartLoc, and onRefresh shows the end button as active.
     */
    private boolean _trackingShot = false;
    private GpsCoord _gpsStartLoc = null;
    private GpsCoord _gpsStopLoc = null;
    /**
     * Most recent fix passed to onRefresh; the end-shot button takes it as the shot's end point.
     */
    private GpsCoord _latestCoord = null;
    /**
     * Zero-based form of _goBackToHole, passed to the shot-tracking dialog.
     */
    private int _holeIndex = 0;
    
    /**
     * Records that setupGps started GPS only because shot tracking needed it, with no hole data.
     * onPause then turns GPS off again unless the always-on preference is set.
     */
    private boolean _gpsOnForShotTracking = false;
    
    private boolean _launchingSurvey = false;

    /**
     * Unit flag read from the "meters" extra and handed to every GpsCoord distance call.
     */
    private boolean _meters = false;
    
    ShotTrackingDialog _shotTrackingDlg = null;
    
    /**
     * Course coordinates used by calculateTargetCoordinates as a fallback target. A pair of zeros
     * means unknown.
     */
    private double _courseLatitude = 0.0;
    private double _courseLongitude = 0.0;
    private boolean _doNotUseCourseAddress = false;
    
    /**
     * Point the satellite map centres on and marks. It stays null until calculateTargetCoordinates
     * finds a non-zero coordinate.
     */
    private LatLng _targetPosition = null;
    
    /**
     * Called with the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IgolfGlobals.getCurrentRound();
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE );
        setContentView(R.layout.gps_distances);

        _view = findViewById(R.id.gps_distances_layout);       

        // The custom title layout can only be set after requestWindowFeature and setContentView
        // above, in that order.
        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.gps_distances_title);
        TextView tv = (TextView)findViewById(R.id.scorecard_ad_line);
        if (tv != null) {
            tv.setText("");
        }
     
        Intent intent = getIntent();
        // A missing "currentHole" extra gives 0, which makes _holeIndex -1.
        _goBackToHole = intent.getIntExtra("currentHole", 0);
        _holeIndex = _goBackToHole - 1;
        _gpsEnabled = intent.getBooleanExtra("gpsEnabled", true);
        _meters = intent.getBooleanExtra("meters", false);
        

        TextView holeTV = (TextView) findViewById(R.id.headerText);
        if (holeTV != null) {
            String holeHdr = "Distances" + " - Hole " + _goBackToHole;
            holeTV.setText(holeHdr);
        }
        
        _shotTrackLabelTV = (TextView) findViewById(R.id.shotTrack);
        
        _gpsDistanceBack = (TextView) findViewById(R.id.backGreenDistance);
        _gpsDistanceMiddle = (TextView) findViewById(R.id.middleGreenDistance);
        _gpsDistanceFront = (TextView) findViewById(R.id.frontGreenDistance);
        _gpsDistance100 = (TextView) findViewById(R.id.G100Distance);
        _gpsDistance150 = (TextView) findViewById(R.id.G150Distance);
        _gpsDistance200 = (TextView) findViewById(R.id.G200Distance);
        _gpsDistanceCustom1Label = (TextView) findViewById(R.id.custom1Label); 
        _gpsDistanceCustom1 = (TextView) findViewById(R.id.custom1Distance);
        _gpsDistanceCustom2Label = (TextView) findViewById(R.id.custom2Label);
        _gpsDistanceCustom2 = (TextView) findViewById(R.id.custom2Distance);
        _gpsDistanceCustom3Label = (TextView) findViewById(R.id.custom3Label);
        _gpsDistanceCustom3 = (TextView) findViewById(R.id.custom3Distance);
        _accuracyLabelTV = (TextView) findViewById(R.id.currentLocation);
        _accuracyTV = (TextView) findViewById(R.id.accuracy);
        _numSatsTV = (TextView) findViewById(R.id.numSats);
        
        _gpsDistancesLL = (LinearLayout) findViewById(R.id.gps_distances_layout);
        _gpsSatelliteLL = (LinearLayout) findViewById(R.id.gps_satellite_layout);
        
        // The map button only shows an information dialog here; the map view itself is reached
        // through onGpsSatelliteBtnPressed.
        _gpsSatelliteBtn = (ImageButton)findViewById(R.id.gps_icon);
        if ( _gpsSatelliteBtn != null ) {
            _gpsSatelliteBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(GpsDistancesActivity.this);
                        String title = GpsDistancesActivity.this.getText(R.string.free_limited_title).toString();
                        dlg.setTitle(title);
                        dlg.setMessage(R.string.free_limited_gps_maps_msg);
                        dlg.setNegativeButton(R.string.button_ok,
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              dialog.cancel();
                            }
                        });
                        dlg.show();
                    }
                }
            );
        }
        
        // Passing false shows the distances layout and hides the satellite layout, which sets the
        // initial screen.
        onGpsSatelliteBtnPressed(false);
              
        boolean gpsAlwaysOn = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gpsAlwaysOn = prefs.getBoolean("GPSAlwaysOn", false);
      
        // GPS starts when the intent enables it or the user's "GPSAlwaysOn" preference is set.
        // setupGps may still clear _gpsEnabled when the hole has no data.
        if ( _gpsEnabled || gpsAlwaysOn ) {
            setupGps(true,true);
        }


        _startShotTrackingBtn = (Button) findViewById(R.id.startButton);
        if (_startShotTrackingBtn != null) {
            // With GPS off there is no fix to measure from, so the start button begins disabled.
            // onRefresh later re-enables it once a fix arrives.
            if ( !_gpsEnabled ) {
                _startShotTrackingBtn.setEnabled(false);
            }
            _startShotTrackingBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(GpsDistancesActivity.this);
                        String title = GpsDistancesActivity.this.getText(R.string.free_limited_title).toString();
                        dlg.setTitle(title);
                        dlg.setMessage(R.string.free_limited_gps_shot_tracking_msg);
                        dlg.setNegativeButton(R.string.button_ok,
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              dialog.cancel();
                            }
                        });
                        dlg.show();
                    }
                }
            );
        }
        
        _stopShotTrackingBtn = (Button) findViewById(R.id.endButton);
        if (_stopShotTrackingBtn != null) {
            // The end button stays disabled until onRefresh sees a shot in progress.
            _stopShotTrackingBtn.setEnabled(false);
            _stopShotTrackingBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Ends the shot at the latest fix, redraws the buttons in their idle
                        // state, and then opens the dialog that records the tracked distance.
                        _trackingShot = false;
                        _gpsStopLoc = _latestCoord;
                        onRefresh(null);
                        displayShotTracking();
                    }
                }
            );
        }

        // Initial draw with no location yet, showing "acquiring..." or the reset buttons depending
        // on _gpsEnabled.
        onRefresh(null);
    }
    
    /**
     * With visible true, this checks that the map service is available and that a network is
     * connected, and shows a dialog explaining any failure. While the map is not yet initialized
     * it tries to build it and picks a message from the status; on success with no message it
     * swaps the distances layout for the satellite layout. With visible false it shows the
     * distances layout.
     */
    public void onGpsSatelliteBtnPressed(boolean visible) {
        if (visible) {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);       
            boolean available = false;
            if ( status == ConnectionResult.SUCCESS ) {
                available = true;
            }
            // A service that reports success still counts as a network error when there is no
            // active connected network, because map tiles must be downloaded.
            if ( available ) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if ( info == null || !info.isConnected()) {
                    status = ConnectionResult.NETWORK_ERROR;                   
                }
            }
            // The status dialog and the setup attempt happen only until the map has been set up
            // once; later calls just switch layouts.
            if ( !_gpsSatelliteInitialized ) {
                String title = "Satellite view unavailable";
                String msg = null;
                switch( status ) {
                  case ConnectionResult.SUCCESS: 
                      // Hole data must be loaded before initSatelliteView, because the target
                      // position is computed from it.
                      initializeCourseGPSData();
                      _gpsSatelliteInitialized = initSatelliteView(true);
                      if ( !_gpsSatelliteInitialized ) {
                          // A known target with no map means the map could not be fetched. No
                          // target at all means there was neither hole data nor a device location,
                          // so the message asks for GPS.
                          if ( _targetPosition != null ) {
                              msg = "Unable to retrieve map from Google Play Services at this time. Please try again later.";
                          }
                          else {
                              available = false;
                              msg = "GPS is not turned on.  To use this function please ensure that the GPS receiver is enabled";
                          }
                      }
                      break;
                  case ConnectionResult.SERVICE_MISSING:
                      msg = "Unable to display satellite view - Google Play services are missing. Please install from Google Play Store.";
                      break;
                  case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                      msg = "Unable to display satellite view - Google Play services update required. Please update from Google Play Store.";
                      break;
                  case ConnectionResult.SERVICE_DISABLED:
                      msg = "Unable to display satellite view - Google Play services disabled. Please enable service.";
                      break;
                  case ConnectionResult.NETWORK_ERROR:
                      title = "Network connection unavailable";
                      msg = "Unable to display satellite view - Please ensure that your cellular data or wifi connection is established.";
                      break;
                  default: 
                      msg = "Unable to display satellite view - error accessing Google Play services.";
                      break;
                }
                if ( msg != null ) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(GpsDistancesActivity.this);
    
                    dlg.setTitle(title);
                    dlg.setMessage(msg);
                    dlg.setCancelable(false);
                    dlg.setPositiveButton(R.string.button_ok,
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    dlg.show();
               }
            }
            // When the map service is unavailable the satellite flag is cleared, so onRefresh
            // stops calling updateCamera.
            if ( available ) {
                _gpsDistancesLL.setVisibility(View.GONE);
                _gpsSatelliteLL.setVisibility(View.VISIBLE);
            }
            else {
                _gpsSatelliteVisible = false;
            }
        }
        else {
            _gpsDistancesLL.setVisibility(View.VISIBLE);
            _gpsSatelliteLL.setVisibility(View.GONE);
        }
    }  
    
    /**
     * Returns true only when a target position is known and the map fragment returns a map. In
     * that case it installs the drag and camera listeners, switches to satellite imagery with the
     * device's location layer, and, when bUpdateCamera is set, draws the first marker through
     * updateCamera.
     */
    public boolean initSatelliteView(boolean bUpdateCamera) {
        boolean mapViewable = false;
        calculateTargetCoordinates();
        if (_targetPosition != null ) { 
            // Resetting zoom and bearing to the -1 sentinels makes the first camera update use
            // zoom 18 and the bearing toward the target.
            _currentZoom = -1;
            _currentBearing = -1;
            
            _fmanager = getSupportFragmentManager();
            _fragment = _fmanager.findFragmentById(R.id.satellite_view);
            _supportSatellitefragment = ((SupportMapFragment) _fragment);
            _gpsSatelliteView = _supportSatellitefragment.getMap();
            // The map fragment can return no map, for example when the map service is not ready;
            // the method then returns false.
            if ( _gpsSatelliteView != null ) {
                mapViewable = true;                
                
                _gpsSatelliteView.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                        @Override
                        public void onMarkerDrag(Marker marker) {
                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            // After a drag, updateCamera reads the marker's new position and
                            // recomputes the distance shown in its info window.
                            _markerInMotion = false;
                            updateCamera();
                        }

                        @Override
                        public void onMarkerDragStart(Marker marker) {
                            _markerInMotion = true;
                        }
                    }
                );

                // Records the zoom and bearing the user last set, so later camera updates keep
                // them instead of resetting to the defaults.
                _gpsSatelliteView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                        @Override
                        public void onCameraChange(CameraPosition position) {
                            if ( position.zoom != _currentZoom ) {
                                _currentZoom = position.zoom;
                            }
                            if ( position.bearing != _currentBearing ) {
                                _currentBearing = position.bearing;
                            }
                        }
                    }
                );
                
                _gpsSatelliteView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                _gpsSatelliteView.setMyLocationEnabled(true);
                _gpsSatelliteInitialized = true;
                if ( bUpdateCamera ) {
                    updateCamera();            
                }
            }
        }
        return( mapViewable );
    }
    
    /**
     * Picks the map target in this order: the hole's centre, then its back, then its front, then
     * the stored course coordinates, then the device's last fix. A latitude and longitude of
     * exactly 0,0 counts as missing at every step. If nothing non-zero is found, _targetPosition
     * keeps its previous value, which may be null.
     */
    private void calculateTargetCoordinates() {
        double latitude = 0;
        double longitude = 0;
        if ( _gpsData != null ) {
            if ( _gpsData.center != null ) {
                latitude = _gpsData.center.latitudeToDecimal();
                longitude = _gpsData.center.longitudeToDecimal();
            }
            if ( 0 == latitude && 0 == longitude ) {
                if ( _gpsData.back != null ) {
                    latitude = _gpsData.back.latitudeToDecimal();
                    longitude = _gpsData.back.longitudeToDecimal();                        
                }
                if ( 0 == latitude && 0 == longitude ) {
                    if ( _gpsData.front != null ) {
                        latitude = _gpsData.front.latitudeToDecimal();
                        longitude = _gpsData.front.longitudeToDecimal();                        
                    }
                }
                // The course coordinates are tried only while _doNotUseCourseAddress is false.
                if ( 0 == latitude && 0 == longitude && !_doNotUseCourseAddress ) {
                    longitude = _courseLongitude; 
                    latitude = _courseLatitude;
                    // askToUseCourseAddress returns false, so this early return is never taken and
                    // control falls through to the device location.
                    if ( 0 == latitude && 0 == longitude && askToUseCourseAddress() ) {
                        return;
                    }
                }
            }
        }
        else {
            if ( !_doNotUseCourseAddress ) {
                longitude = _courseLongitude; 
                latitude = _courseLatitude;
                if ( 0 == latitude && 0 == longitude && askToUseCourseAddress() ) {
                    return;
                }
            }                
        }
        // fall back to the current location when no hole or course coordinates are known
        if ( 0 == latitude && 0 == longitude ) {
            // Returns without a target when no fix has been received yet.
            Location curLocation = IgolfGlobals.gpsUtil.getLastLocation();                        
            if ( curLocation == null ) {
                return;
            }
            latitude = curLocation.getLatitude();
            longitude = curLocation.getLongitude();
        }
            
        if (latitude != 0 || 0 != longitude) {
            _targetPosition = new LatLng(latitude, longitude);    
        }    
    }

    /**
     * Draws or refreshes the distance marker. While no marker exists, it targets _targetPosition
     * and forces a camera move. Once a marker exists, it measures to the marker's current
     * position, which the user may have dragged, and leaves the camera move to
     * updateSatelliteView's own checks.
     */
    public void updateCamera() {
        if (_gpsSatelliteView != null && !_markerInMotion) {
            LatLng latLong = null;
            boolean updateCamera = false;
            if ( _locMarker == null ) {
                // A missing marker means the map has not drawn anything yet, so the next branch
                // treats this call as the first one.
                _gpsSatelliteInitialized = false;
            }
            if (!_gpsSatelliteInitialized) {                            
                _gpsSatelliteInitialized = true;
                latLong = _targetPosition;
                updateCamera = true;
            }
            else {
                latLong = _locMarker.getPosition();
            }
            updateSatelliteView(latLong, updateCamera);
        }
    }

    
    /**
     * Measures bearing and distance from the last device fix to latLong, updates the camera when
     * needed, and creates or updates the draggable marker with the distance text. A latLong of 0,0
     * is ignored entirely. Without a device fix, bearing and distance stay 0 and the snippet shows
     * a zero distance.
     */
    private void updateSatelliteView(LatLng latLong, boolean bUpdateCamera) {
        if ( 0 != latLong.latitude || 0 != latLong.longitude ) {
            Location targetLoc = new Location("green");
            targetLoc.setLatitude(latLong.latitude);
            targetLoc.setLongitude(latLong.longitude);
            float targetBearing = 0, distanceBetween = 0;
            String msgStr = "";
            Location curLocation = IgolfGlobals.gpsUtil.getLastLocation();                        
            if ( null != curLocation ) {
                targetBearing = curLocation.bearingTo(targetLoc);
                distanceBetween = curLocation.distanceTo(targetLoc);
                // The camera follows only significant movement. For example, if the last distance
                // was 120 m and the new one is 114 m, the difference of 6 is above 5.5, so the
                // camera animates; at 118 m it would not.
                if (_lastDistanceBetween != 0f ) {
                    float difference = Math.abs(distanceBetween - _lastDistanceBetween);
                    _lastDistanceBetween = distanceBetween;
                    if ( difference > 5.5 ) {
                        bUpdateCamera = true;
                    }
                }
                else {
                    _lastDistanceBetween = distanceBetween;
                }
            }
            if ( _cameraPosition == null ) {
                // First camera: centred on latLong at zoom 18, no tilt, rotated to the bearing
                // from the device to the target.
                _cameraPosition = new CameraPosition(latLong, 18f, 0f, targetBearing);
                msgStr = "in updateCamera, curPosition: " + _cameraPosition.target.latitude + ", " + 
                    _cameraPosition.target.longitude + " zoom: " + _cameraPosition.zoom + " bearing: " + _cameraPosition.bearing;
            }
            else {
                CameraPosition curPosition = _gpsSatelliteView.getCameraPosition();
                msgStr = "in updateCamera, curPosition: " + curPosition.target.latitude + ", " + 
                    curPosition.target.longitude + " zoom: " + curPosition.zoom + " bearing: " + curPosition.bearing;
                    float zoom = curPosition.zoom;
                    // Keeps the user's zoom once the camera listener has reported one; otherwise
                    // it uses 18.
                    if ( _currentZoom == -1f ) {
                        zoom = 18f;
                    }
                    // A bearing of zero or less, including the -1 sentinel, is replaced by the
                    // bearing toward the target and forces an animation. Otherwise the map's
                    // current bearing is kept.
                    if ( _currentBearing <= 0 ) {
                        bUpdateCamera = true;
                        _currentBearing = targetBearing;
                    }
                    else {                        
                        _currentBearing = curPosition.bearing;
                    }
                    CameraPosition newPosition = new CameraPosition(latLong, zoom, 0f, _currentBearing);
                    _cameraPosition = newPosition;
            }
            
            if ( bUpdateCamera ) {
                Log.d(LOGID, msgStr); 
                CameraUpdate cameraUpd = CameraUpdateFactory.newCameraPosition(_cameraPosition);            
                _gpsSatelliteView.animateCamera(cameraUpd);
            }
            
            if ( _markerOptions == null ) {
                _markerOptions = new MarkerOptions();
            }
            _markerOptions.position(latLong);
            _markerOptions.title("Distance to this location");
            String distanceStr = getDistanceString(distanceBetween);
            _markerOptions.snippet(distanceStr);
            // The marker is added once and then only updated, so repeated fixes do not stack
            // markers on the map.
            if ( _locMarker == null ) {
                _locMarker = _gpsSatelliteView.addMarker(_markerOptions);
            }
            else {
                _locMarker.setTitle("Distance to this location");
                _locMarker.setSnippet(distanceStr);
            }
            _locMarker.showInfoWindow();
            _locMarker.setDraggable(true);           
        }
        return;
    }
    
    private boolean askToUseCourseAddress() {
        return( false );
    }
    
    /**
     * Formats a distance in metres as an approximate whole number with a unit letter. It uses
     * metres when mask bit 1 of the current course is set and yards otherwise, truncating at the
     * decimal point. For example, 91.44 m becomes 91.44 / 0.9144 = 100.0 yards, so "100.0" is cut
     * to "100" and the result is " (~100Y) ".
     */
    public String getDistanceString(float distanceBetween) {
        String distanceString = "";
        boolean distanceType = false;
        if (IgolfGlobals.getCurrentCourse().testMaskBits((long)1)) {  // program with metric values
            distanceType = true;
            
        }
        if ( distanceType ) {
            String tmpStr = Float.toString(distanceBetween);
            int decimal = tmpStr.indexOf('.');
            tmpStr = tmpStr.substring(0, decimal);
            distanceString = " (~" + tmpStr + "M) ";
        }
        else {
            double distanceBetweenYards = distanceBetween / 0.9144;
            String tmpStr = Float.toString((float) distanceBetweenYards);
            int decimal = tmpStr.indexOf('.');
            tmpStr = tmpStr.substring(0, decimal);
            distanceString = " (~" + tmpStr + "Y) ";
        }
        return( distanceString );        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Only GPS started by this screen is handled. Without the always-on preference, the
        // listener is stopped only if it was started for shot tracking. With the preference set,
        // it is re-registered with 10 and 30000 as minAccuracyMeters and timeOutMillis.
        if ( _gpsEnabled ) {
            boolean gpsAlwaysOn = false;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            gpsAlwaysOn = prefs.getBoolean("GPSAlwaysOn", false);
          
            if ( !gpsAlwaysOn ) {
                if ( _gpsOnForShotTracking ) {
                    disableGps(false);
                }
            }
            else {
                startGpsListener(10, 30000);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if ( _gpsEnabled ) {
           // Re-registers the listener with zero arguments each time the screen returns to the
           // foreground.
           startGpsListener(0, 0);            
        }        
    }
    
    /**
     * Loads the current hole's coordinates from the course's GPS record, but only while _gpsData
     * is still null; setupGps clears it first to force a reload. The hole entry is taken at index
     * _goBackToHole - 1, so hole 3 reads holes[2]. It is kept only when at least one of centre,
     * front or back is present.
     */
    public void initializeCourseGPSData() {
        if ( _gpsData == null ) {
            CourseRecord course = IgolfGlobals.getCurrentCourse(); 
            if ( course != null ) {
                long gpsId = course.getGpsId();
                // A course GPS id of 0 means the course has no GPS record, and _gpsData stays
                // null.
                if ( gpsId != 0 ) {
                    GpsRecord record = 
                        IgolfGlobals.getDatabase().gps.getRecordById(gpsId);
                    if (record != null ) {
                        GpsHole data = record.holes[(_goBackToHole - 1)];                
                        if ( data != null &&
                            ( data.center != null ||
                              data.front != null ||
                              data.back != null
                            ) 
                        ) {
                            _gpsData = data;
                        }
                    }
                }
            }            
        }        
    }
    
    /**
     * Reloads hole data, then starts the location listener if data was found. With no hole data,
     * GPS still starts when gpsForShotTracking is true, and that case is recorded in
     * _gpsOnForShotTracking; otherwise _gpsEnabled is cleared.
     */
    public void setupGps(boolean startActivity, boolean gpsForShotTracking) {
        _gpsData = null;
        initializeCourseGPSData();
        if ( _gpsData != null ) {
            startGpsListener();
        }
        else {
            if ( gpsForShotTracking ) {
                _gpsOnForShotTracking = true;
                startGpsListener();
            }
            else {
                _gpsEnabled = false;
            }
        }        
    }
    
    public void startGpsListener() {
        startGpsListener(0, 0);
    }

    /**
     * Creates the shared GPS helper on first use, then registers onLocationUpdate both as the
     * listener callback and as the helper's runnable, so every fix reaches this screen.
     */
    public void startGpsListener(float minAccuracyMeters, long timeOutMillis) {
        if( IgolfGlobals.gpsUtil == null ) {
            IgolfGlobals.initGpsUtil();
        }
        IgolfGlobals.gpsUtil.enableLocationListener(
                this, onLocationUpdate, null, minAccuracyMeters, timeOutMillis);
        IgolfGlobals.gpsUtil.setRunnable(onLocationUpdate);  
    }

    public void disableGps(boolean tracker) {
        if( IgolfGlobals.gpsUtil != null ) {
            IgolfGlobals.gpsUtil.disableLocationListener(this, tracker);
        }        
    }    
    
    /**
     * Updates the distance fields and shot tracking buttons for the given
     * location, or resets them when no location is known.
     */
    private void onRefresh(GpsCoord currentLocation) { 
        String back = "", middle = "", front = "", 
               g100 = "", g150 = "", g200 = "",
               custom1 = "", custom2 = "", custom3 = "",
               custom1Label = "", custom2Label = "", custom3Label="", 
               accuracyLabel = "";
        if ( currentLocation == null ) {
            if ( _gpsEnabled ) {
                accuracyLabel = "acquiring...";
                // No fix yet, so a shot cannot be started; the custom labels are still filled in
                // so the layout shows which objects exist.
                _startShotTrackingBtn.setEnabled(false);
                if ( _gpsData != null ) {
                    custom1Label = _gpsData.objectLabels[0];
                    custom2Label = _gpsData.objectLabels[1];
                    custom3Label = _gpsData.objectLabels[2];            
                }                 
            } 
            else {
                // GPS is off. Both shot buttons are disabled and their tint filters removed,
                // returning them to the plain look.
                _startShotTrackingBtn.setEnabled(false);
                _startShotTrackingBtn.setTextColor(Color.BLACK);
                Drawable d = this.findViewById(R.id.startButton).getBackground();
                this.findViewById(R.id.startButton).invalidateDrawable(d);                
                d.clearColorFilter();  
                _stopShotTrackingBtn.setEnabled(false);
                _stopShotTrackingBtn.setTextColor(Color.BLACK);
                d = this.findViewById(R.id.endButton).getBackground();
                this.findViewById(R.id.endButton).invalidateDrawable(d);                
                d.clearColorFilter(); 
            }
        }
        else {    
            accuracyLabel = "Accuracy";
            
              // change shot tracking button depending on shot tracking status 
            if (!_trackingShot) {     
                _startShotTrackingBtn.setEnabled(true);
                Drawable d = this.findViewById(R.id.startButton).getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor("#00EE00"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _startShotTrackingBtn.setTextColor(Color.WHITE);
                _shotTrackLabelTV.setText("Shot Tracking");
                _stopShotTrackingBtn.setEnabled(false);
                _stopShotTrackingBtn.setTextColor(Color.BLACK);
                d = this.findViewById(R.id.endButton).getBackground();
                this.findViewById(R.id.endButton).invalidateDrawable(d);                
                d.clearColorFilter();                
            }
            else {
                _startShotTrackingBtn.setEnabled(false);
                _startShotTrackingBtn.setTextColor(Color.BLACK);
                Drawable d = this.findViewById(R.id.startButton).getBackground();
                this.findViewById(R.id.startButton).invalidateDrawable(d);                
                d.clearColorFilter();
                _stopShotTrackingBtn.setEnabled(true);
                d = this.findViewById(R.id.endButton).getBackground();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor("#EE0000"), PorterDuff.Mode.SRC_ATOP);
                d.setColorFilter(filter);
                _stopShotTrackingBtn.setTextColor(Color.WHITE);
            }
        
            // Saved before the distances are computed, so the end-shot button always uses the fix
            // this refresh displayed.
            _latestCoord = currentLocation;
            if ( _gpsData != null ) {
                // Each distance is measured from this fix to a stored hole point in the unit
                // chosen by _meters. The custom objects use the same three slots as objectLabels.
                back = currentLocation.distanceString(_gpsData.back, _meters);
                middle = currentLocation.distanceString(_gpsData.center, _meters);
                front = currentLocation.distanceString(_gpsData.front, _meters);
                g100 = currentLocation.distanceString(_gpsData.m100, _meters);
                g150 = currentLocation.distanceString(_gpsData.m150, _meters);
                g200 = currentLocation.distanceString(_gpsData.m200, _meters);
                custom1Label = _gpsData.objectLabels[0];
                custom2Label = _gpsData.objectLabels[1];
                custom3Label = _gpsData.objectLabels[2];
                custom1 = currentLocation.distanceString(_gpsData.objects[0], _meters);
                custom2 = currentLocation.distanceString(_gpsData.objects[1], _meters);
                custom3 = currentLocation.distanceString(_gpsData.objects[2], _meters);
            }
        }
        
        if (_gpsDistanceBack != null) {
            _gpsDistanceBack.setText(back);
        }        
        if (_gpsDistanceMiddle != null) {
        }        
        _gpsDistanceMiddle.setText(middle);        
        if (_gpsDistanceFront != null) {
            _gpsDistanceFront.setText(front);
        }
        if (_gpsDistance100 != null) {
            _gpsDistance100.setText(g100);
        }
        if (_gpsDistance150 != null) {
            _gpsDistance150.setText(g150);
        }
        if (_gpsDistance200 != null) {
            _gpsDistance200.setText(g200);
        }
        if (_gpsDistanceCustom1Label != null) {
            _gpsDistanceCustom1Label.setText(custom1Label);            
            // A custom slot with an empty label is shown disabled along with its distance; a
            // labelled slot enables both views.
            if ( custom1Label.length() > 0 ) {
                _gpsDistanceCustom1Label.setEnabled(true);
                if (_gpsDistanceCustom1 != null) {
                    _gpsDistanceCustom1.setText(custom1);
                    _gpsDistanceCustom1.setEnabled(true);
                }
            }
            else {
                _gpsDistanceCustom1Label.setEnabled(false);
                _gpsDistanceCustom1.setText(custom1);
                _gpsDistanceCustom1.setEnabled(false);
            }
        }
        if (_gpsDistanceCustom2Label != null) {
            _gpsDistanceCustom2Label.setText(custom2Label);
            if ( custom2Label.length() > 0 ) {
                _gpsDistanceCustom2Label.setEnabled(true);
                if (_gpsDistanceCustom2 != null) {
                    _gpsDistanceCustom2.setText(custom2);
                    _gpsDistanceCustom2.setEnabled(true);
                }
            }
            else {
                _gpsDistanceCustom2Label.setEnabled(false);
                _gpsDistanceCustom2.setText(custom2);
                _gpsDistanceCustom2.setEnabled(false);
            }
        }
        if (_gpsDistanceCustom3Label != null) {
            _gpsDistanceCustom3Label.setText(custom3Label);
            if ( custom3Label.length() > 0 ) {
                _gpsDistanceCustom3Label.setEnabled(true);
                if (_gpsDistanceCustom3 != null) {
                    _gpsDistanceCustom3.setText(custom3);
                    _gpsDistanceCustom3.setEnabled(true);
                }
            }
            else {                
                _gpsDistanceCustom3Label.setEnabled(false);
                _gpsDistanceCustom3.setText(custom3);
                _gpsDistanceCustom3.setEnabled(false);
            }
        }
        if ( _accuracyLabelTV != null ) {
            _accuracyLabelTV.setText(accuracyLabel);
        }
        // Only while the map is showing is the marker distance recalculated on every refresh.
        if ( _gpsSatelliteVisible ) {
            updateCamera();
        }
    }
    
    public final Runnable onShotTrackingComplete = new Runnable() {
        
        public void run() {
            // Clears the shot state only when the dialog reports SUCCESS; otherwise the start and
            // end points stay in place.
            if ( _shotTrackingDlg.getResult() == ShotTrackingDialog.SUCCESS ) {
                _stopShotTrackingBtn.setEnabled(false);
                _trackingShot = false;
                _gpsStartLoc = null;
                _gpsStopLoc = null;
            }                
        }
    };
    
    
    public final Runnable onRoundStartData = new Runnable() {
        
        public void run() {
        }
    };
    
    public final Runnable onSearchComplete = new Runnable() {
                
        public void run() {
        }
    };  
    
    // fired when a location update has been received
    public final Runnable onLocationUpdate = new Runnable() {

        // Runs for each location update. It reads the last fix and satellite count, shows accuracy
        // with a colour, shows the running shot distance while tracking, and passes the fix to
        // onRefresh. Nothing happens when the helper or the fix is missing.
        public void run() {
            if( IgolfGlobals.gpsUtil != null ) {
                Location curLocation = IgolfGlobals.gpsUtil.getLastLocation();
                if (curLocation != null) {
                    int numSats = IgolfGlobals.gpsUtil.getNumberOfSatellites();
                    boolean distanceType = false;
                    // Reading the course's metric bit can throw, for example when there is no
                    // current course. The error is then reported to the crash service with extra
                    // context, and the display falls back to yards.
                    try {
                        if ( IgolfGlobals.getCurrentCourse().testMaskBits((long)1) ) {  // program with metric values
                            distanceType = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // puts NULL CurrentCourse problem on BugSense dashboard
                        String isNull = "true";
                        if (IgolfGlobals.getCurrentCourse() != null) {
                            isNull = "false";
                        }
                        BugSenseHandler.addCrashExtraData("crashedIn", "onLocationUpdate");
                        BugSenseHandler.addCrashExtraData("currentCourseNull", isNull);
                        UserEmailFetcher emailFetch = new UserEmailFetcher();
                        String userEmail = emailFetch.getEmail(GpsDistancesActivity.this);
                        if ( userEmail != null && userEmail.length() > 0) {
                            BugSenseHandler.setUserIdentifier(userEmail);
                        }
                        BugSenseHandler.sendException(e);
                    }
                    
                    float accurValue = curLocation.getAccuracy();
                    String accuracyStr = "";
                    // Accuracy is truncated to a whole number in the same way as
                    // getDistanceString. For example, 4.572 m in yards is 5.0, shown as " (~5Y) ".
                    if ( distanceType ) {
                        String tmpStr = Float.toString(accurValue);
                        int decimal = tmpStr.indexOf('.');
                        tmpStr = tmpStr.substring(0, decimal);
                        accuracyStr = " (~" + tmpStr + "M) ";    
                    }
                    else {
                        double accurYards = accurValue / 0.9144; 
                        String tmpStr = Float.toString((float) accurYards);
                        int decimal = tmpStr.indexOf('.');
                        tmpStr = tmpStr.substring(0, decimal);
                        accuracyStr = " (~" + tmpStr + "Y) ";
                    }                                           
                    if ( _accuracyTV != null ) {
                        _accuracyTV.setText(accuracyStr);
                        Resources res = getResources();
                        // show accuracy in 3 colors, green, yellow, red respectively depending on accuracy value range
                        if ( accurValue > 7 ) {
                            _accuracyTV.setTextColor(res.getColor(R.color.scorecard_red));                            
                        }
                        else if ( accurValue < 3.5 ) {
                            _accuracyTV.setTextColor(res.getColor(R.color.scorecard_green));                            
                        }
                        else {
                            _accuracyTV.setTextColor(res.getColor(R.color.scorecard_yellow));
                        }
                    }
                    if ( _numSatsTV != null ) {
                        _numSatsTV.setText("\uFE5F" + numSats);
                    }
                    if (curLocation != null) {
                        // Only latitude, longitude and altitude are copied into the GpsCoord; the
                        // last argument is always 0 here.
                        GpsCoord gpsCoord = new GpsCoord(curLocation.getLatitude(),
                        curLocation.getLongitude(), (float)curLocation.getAltitude(), 0);
                        if ( _trackingShot ) {
                            String distance = gpsCoord.distanceString(_gpsStartLoc, _meters);
                            if ( _shotTrackLabelTV != null ) {
                                _shotTrackLabelTV.setText("Shot Tracking: " + distance); 
                            }                                
                        }              
                        onRefresh(gpsCoord);
                    }
                }
            }
        }
    };          
    
    /**
     * Opens the shot-tracking dialog for every current player, with the hole index and the shot
     * distance. The distance is 0 unless both a start and an end point were recorded.
     * onShotTrackingComplete runs when the dialog finishes.
     */
    public void displayShotTracking() {
        _shotTrackingDlg = new ShotTrackingDialog();
        IgolfScoring scoring  =  new IgolfScoring();
        ArrayList<PlayerRecord> playersList = new ArrayList<PlayerRecord>();
        int index = 0;
        while (index < IgolfGlobals.getCurrentNumPlayers()) {
            PlayerRecord player = IgolfGlobals.getCurrentPlayerRecord(index);
            playersList.add(player);
            index++;
        }    
        int distance = 0;
        if ( _gpsStartLoc != null && _gpsStopLoc != null ) {
            distance = _gpsStartLoc.distance(_gpsStopLoc, _meters);
        }
        _shotTrackingDlg.setInfo(playersList, 0, scoring, _holeIndex, distance);
        _shotTrackingDlg.showShotTracking(playersList, 0, this, onShotTrackingComplete);    
    }

    public void displayGpsSurvey() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(GpsDistancesActivity.this);
        String title = GpsDistancesActivity.this.getText(R.string.free_limited_title).toString();
        dlg.setTitle(title);
        dlg.setMessage(R.string.free_limited_gps_survey_msg);
        dlg.setNegativeButton(R.string.button_ok,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
        });
        dlg.show();
    }

    
    /**
     * Adds the GPS toggle and survey items to the options menu.
     * 
     * @param menu The options menu in which the items are placed.
     * 
     * @return true so that the menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        menu.add(MENU_GROUP_GPS, MENU_ITEM_TOGGLE_GPS, 1,
                _gpsEnabled ? R.string.menu_item_gps_off : R.string.menu_item_gps_on);
        menu.add(Menu.NONE, MENU_ITEM_SURVEY, 2, R.string.menu_item_survey);
        return true;
    }
    
    /**
     * Rebuilds the options menu items each time the menu is shown so that the
     * GPS toggle reflects the current GPS state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are removed and re-added each time the menu opens, so the toggle's title matches
        // _gpsEnabled at that moment rather than when the menu was first built.
        menu.removeItem(MENU_ITEM_TOGGLE_GPS);
        menu.removeItem(MENU_ITEM_SURVEY);
        menu.add(MENU_GROUP_GPS, MENU_ITEM_TOGGLE_GPS, 1, 
                _gpsEnabled ? R.string.menu_item_gps_off : R.string.menu_item_gps_on);
        
        menu.add(Menu.NONE, MENU_ITEM_SURVEY, 2, R.string.menu_item_survey);    
        return true;
    }


    /**
     * Handles the GPS toggle and survey menu items.
     * 
     * @param item The selected menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        switch (item.getItemId()) {
            case MENU_ITEM_TOGGLE_GPS:
                // Turning GPS off clears the accuracy and satellite text, sets the global manual
                // override, and stops the listener. Turning it on clears the override and runs
                // setupGps with shot tracking allowed. Both paths redraw with no location.
                if ( _gpsEnabled ) {
                    if ( _accuracyTV != null ) {
                        _accuracyTV.setText("");
                    }
                    if ( _numSatsTV != null ) {
                        _numSatsTV.setText("");
                    }
                    _gpsEnabled = false;          
                    IgolfGlobals.manualGpsOverride = true;
                    disableGps(true);
                    onRefresh(null);                    
                }
                else {
                    _gpsEnabled = true;
                    IgolfGlobals.manualGpsOverride = false;
                    setupGps(true, true);
                    onRefresh(null);
                }
                break;
                
            case MENU_ITEM_SURVEY:
                displayGpsSurvey();
                break;                
        }
        return false;
    }

    @Override
    public void onActivityResult(int actionCode, int result, Intent intent) {
        super.onActivityResult(actionCode, result, intent);
        switch (actionCode) {
            case RESULT_SURVEY_COMPLETE:
                // Reloads hole data and restarts GPS, keeping the current shot-tracking flag as
                // the setupGps argument.
                setupGps(true, _gpsOnForShotTracking);
                onRefresh(null);
                _launchingSurvey = false;
                break;
        }        
    }    
    
    /**
     * Looks up an address with a geocoding web request and returns the first result's latitude and
     * longitude as a Location. It returns null when the reply status is not "OK", or when a
     * network or JSON parsing error occurs; those errors are logged rather than thrown.
     */
    private static Location getCoordinatesFromAddress(String address) {
        Location location = null;
        try {
            String query = URLEncoder.encode(address, "utf-8");
            HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + query + "&ka&sensor=false");
            HttpClient client = new DefaultHttpClient();
            StringBuilder stringBuilder = new StringBuilder();
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            // The body is read one byte at a time, with each byte appended as one char, before the
            // whole string is parsed as JSON.
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }

            JSONObject jsonObject = new JSONObject(stringBuilder.toString());

            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                JSONArray results = jsonObject.getJSONArray("results");
                double longitude = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                double latitude = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");                
                location = new Location("course");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
            }
        } catch (ClientProtocolException e) {
            Log.e(LOGID, "Error calling Google geocode webservice.", e);
            location = null;
        } catch (IOException e) {
            Log.e(LOGID, "Error calling Google geocode webservice.", e);
            location = null;
        } catch (JSONException e) {
            Log.e(LOGID, "Error parsing Google geocode webservice response.", e);
            location = null;
        }

        return location;
    }    
    
    private void set_courseLongitude(double longitude) {
        this._courseLongitude = longitude;
    }    
    
    private void set_courseLatitude(double latitude) {
        this._courseLatitude = latitude;
    }


    private void set_doNotUseCourseAddress(boolean doNotUse) {
        this._doNotUseCourseAddress = doNotUse;
    }            
  
}
