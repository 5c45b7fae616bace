// Stand-in for the Google map fragment: no map renderer can be had here, so it has no map.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
	public GoogleMap getMap() {
		return null;
	}
}
