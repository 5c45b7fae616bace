// Stand-in for the Google map renderer's map: a plain one that draws nothing. SupportMapFragment
// never hands one out.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Abstract with no method bodies, unlike the Maps library's final GoogleMap class, which draws and
 * moves a real map.
 */
public abstract class GoogleMap {
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public abstract void setOnMarkerDragListener(OnMarkerDragListener listener);

	public abstract void setOnCameraChangeListener(OnCameraChangeListener listener);

	public abstract void setMapType(int type);

	public abstract void setMyLocationEnabled(boolean enabled);

	public abstract CameraPosition getCameraPosition();

	public abstract void animateCamera(CameraUpdate update);

	public abstract Marker addMarker(MarkerOptions options);
}
