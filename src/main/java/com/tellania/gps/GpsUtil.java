/*
 * Wraps Android's LocationManager so one caller at a time receives GPS fixes:
 * enableLocationListener registers a location listener and a GPS status listener, records the
 * requesting Context, minimum time and distance, and disableLocationListener removes both and
 * resets every field. Each fix is stored as the last known location and the caller's Runnable is
 * posted on a Handler, while satellite status events keep a count of satellites used in the fix.
 * All changes to the running state happen while holding this object's lock, but the callbacks read
 * and write the fields without it. Parcelling keeps only the last location and the start time.
 */
package com.tellania.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellania.gui.IgolfGlobals;

import java.util.Iterator;

/**
 * GPS Utilities. The enable and disable operations are protected from multiple calls with
 * synchronization and when a request for a GPS update is active (listening) it will only
 * stop it if requested to by the same context or when forced.
 *
 * If enableLocationListener is called with different parameters, the current listener is
 * disabled and re-enabled with the new parameters.
 *
 * enableLocationListener must be called before getLastLocation is called.
 */
public class GpsUtil implements Parcelable
{
	/**
	 * Static, so it is shared by every GpsUtil instance; each enable, disable and parcel read
	 * changes it for all of them.
	 */
	static private long _locationGpsStartTime = 0;
	
	private LocationManager _locationMgr;
	private IGLocationListener _locationListener;
	private long _locationMsgId;
	private Runnable _locationUpdateRunnable;
	private Context _context;
	private Location _locationLastKnownGpsLoc;
	private Handler _handler;
	private boolean _running;
	private float _minDistance;
	private long _minTime;
	private int _numberOfSatellites;
	private GpsStatus.Listener _gpsStatusListener;

	public GpsUtil()
	{
		_locationMgr = null;
		_locationListener = null;
		_locationMsgId = 0;
		_locationUpdateRunnable = null;
		_context = null;
		_locationLastKnownGpsLoc = null;
		_handler = null;
		_running = false;
		_minDistance = 0;
		_minTime = 0;
		_numberOfSatellites = 0;
		_gpsStatusListener = null;
	}

	/**
	 * Reads values in the order writeToParcel writes them; the manager, listener, runnable and
	 * context always arrive as null, _running stays false, and the start time overwrites the
	 * shared static.
	 */
	public GpsUtil(Parcel in)
	{
		_locationMgr = (LocationManager)in.readValue(null);
		_locationListener = (IGLocationListener)in.readValue(null);
		_locationMsgId = in.readLong();
		_locationUpdateRunnable = (Runnable)in.readValue(null);
		_context = (Context)in.readValue(null);
		_locationLastKnownGpsLoc = (Location)in.readValue(null);
		_locationGpsStartTime = in.readLong();
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(null);
		dest.writeValue(null);
		dest.writeLong(_locationMsgId);
		dest.writeValue(null);
		dest.writeValue(null);
		dest.writeValue(_locationLastKnownGpsLoc);
		dest.writeLong(_locationGpsStartTime);
	}

	public static final Parcelable.Creator<GpsUtil> CREATOR = new Parcelable.Creator<GpsUtil>()
	{
		public GpsUtil createFromParcel(Parcel parcel)
		{
			return new GpsUtil(parcel);
		}

		public GpsUtil[] newArray(int size)
		{
			return new GpsUtil[size];
		}
	};		

	public void enableLocationListener(Context context, Runnable runnable, Location lastKnownGpsLocation)
	{
		enableLocationListener(context, runnable, lastKnownGpsLocation, 0, 0);
	}
	public void enableLocationListenerOverrideManual(Context context, Runnable runnable, Location lastKnownGpsLocation)
	{
		enableLocationListener(context, runnable, lastKnownGpsLocation, 0, 0, true);
	}
	public void enableLocationListener(Context context, Runnable runnable, Location lastKnownGpsLocation, float minDistance, long minTime)
	{
		enableLocationListener(context, runnable, lastKnownGpsLocation, minDistance, minTime, false);
	}
	/**
	 * Skipped entirely while IgolfGlobals.manualGpsOverride is set, unless bOverrideManual is
	 * true; the two shorter overloads pass zero time and distance, the finest update rate
	 * LocationManager allows.
	 */
	public void enableLocationListener(Context context, Runnable runnable, Location lastKnownGpsLocation, float minDistance, long minTime, boolean bOverrideManual)
	{
		if (bOverrideManual || IgolfGlobals.manualGpsOverride == false)
		{
			synchronized (this)
			{
				if (_running)
				{
					// if the minDistance/Time and the context are the same
					// then there is no need to add the request again.
					if ((_minDistance==minDistance) && (_minTime==minTime) &&
						(_context==context))
					{
						return;
					}
					// Forced, so the old request is removed even when it was made from a different
					// Context.
					disableLocationListener(context, true);
				}
				_running = true;
				_minDistance = minDistance;
				_minTime = minTime;
				_context = context;
				_context = context;
				_locationUpdateRunnable = runnable;
				_locationLastKnownGpsLoc = lastKnownGpsLocation;
				_locationMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				_locationListener = new IGLocationListener();
				// Fixes arrive on IGLocationListener, which posts _locationUpdateRunnable;
				// replacing the listener object here is why the old one had to be removed first.
				_locationMgr.requestLocationUpdates( LocationManager.GPS_PROVIDER, _minTime, _minDistance, _locationListener);
				_locationGpsStartTime = System.currentTimeMillis();
			_gpsStatusListener = new GpsStatus.Listener()
			{
				public void onGpsStatusChanged(int event)
				{
					if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
					{
						// Copied into a local so a disable that nulls _locationMgr between the
						// null check and the call cannot cause a NullPointerException.
						LocationManager lMgr = _locationMgr;
						if (lMgr != null)
						{
							GpsStatus status = lMgr.getGpsStatus(null);
							int numberOfSatellites = 0;
							Iterator<GpsSatellite> it = status.getSatellites().iterator();
							while(it.hasNext())
							{
								GpsSatellite gpsSatellite = it.next();
								// Only satellites that took part in the fix are counted, not all
								// visible ones.
								if (gpsSatellite.usedInFix())
									++numberOfSatellites;
							}
							_numberOfSatellites = numberOfSatellites;
						}
					}
				}
			};

			_locationMgr.addGpsStatusListener(_gpsStatusListener);
			}
		}
	}

	public void disableLocationListener(Context context, boolean bForce)
	{
        synchronized (this)
        {
	    // A non-forced call from a Context other than the one that enabled the listener does
	    // nothing.
	    if (_running && (bForce || (_context == context)))
	    {
			if (_locationMgr != null)
			{
				_locationMgr.removeGpsStatusListener(_gpsStatusListener);
				_gpsStatusListener = null;
				_numberOfSatellites = 0;
				_locationMgr.removeUpdates(_locationListener);
			}
			_locationListener = null;
			_locationMgr = null;
			_locationUpdateRunnable = null;
			_locationMsgId = 0;
			_locationLastKnownGpsLoc = null;
			_locationGpsStartTime = 0;
			_context = null;
			_minTime = 0;
			_minDistance = 0;
			_running = false;
	    }
	}
    }

 	/**
 	 * Returns the location passed to enableLocationListener until the first fix arrives, then the
 	 * latest fix; null after disable.
 	 */
 	public Location getLastLocation()
    {
		return _locationLastKnownGpsLoc;
	}
    
    public int getNumberOfSatellites()
    {
    	return _numberOfSatellites;
    }
    
    /**
     * Changes the Runnable posted on later fixes without re-registering; disableLocationListener
     * clears it again.
     */
    public void setRunnable(Runnable runnable)
    {
    	_locationUpdateRunnable = runnable;
    }

	class IGLocationListener implements LocationListener
	{
		public void onLocationChanged(Location location)
		{
			_locationLastKnownGpsLoc = location;
			// Created on the first fix and then reused; a Handler built with no arguments posts to
			// the Looper of the thread making this call.
			if (_handler == null)
				_handler = new Handler();
			_handler.post(_locationUpdateRunnable);
		}
	
		public void onStatusChanged(String provider, int status, Bundle extras){}
	
		public void onProviderEnabled(String provider){}
	
		public void onProviderDisabled(String provider){}
	}
}
