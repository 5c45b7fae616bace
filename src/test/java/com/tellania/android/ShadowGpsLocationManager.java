package com.tellania.android;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's LocationManager as Android gives it to an app that targets an API below 31: it keeps
 * GpsStatus listeners (Robolectric's own shadow refuses them above API 30 whatever the app
 * targets), and a simulated GNSS status reaches them as GPS_EVENT_SATELLITE_STATUS and
 * getGpsStatus. Named in robolectric.properties.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

	private final List<GpsStatus.Listener> gpsListeners = new ArrayList<GpsStatus.Listener>();
	private GnssStatus gnssStatus = new GnssStatus.Builder().build();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (!gpsListeners.contains(listener)) {
			gpsListeners.add(listener);
		}
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		return new ArrayList<GpsStatus.Listener>(gpsListeners);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(gnssStatus, 0);
	}

	@Override
	public void simulateGnssStatus(GnssStatus status) {
		super.simulateGnssStatus(status);
		gnssStatus = status;
		for (GpsStatus.Listener listener : getGpsStatusListeners()) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
