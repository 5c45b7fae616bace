// Stand-in for Google Play services' availability check: no map renderer can be had here, so the
// services are always reported missing.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
