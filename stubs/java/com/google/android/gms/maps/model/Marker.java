// Stand-in for the Google map renderer's marker: a plain one that draws nothing.
package com.google.android.gms.maps.model;

public abstract class Marker {
	public abstract LatLng getPosition();

	public abstract void setTitle(String title);

	public abstract void setSnippet(String snippet);

	public abstract void showInfoWindow();

	public abstract void setDraggable(boolean draggable);
}
