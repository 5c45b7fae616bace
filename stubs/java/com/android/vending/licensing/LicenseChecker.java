// Stand-in for the licence server client (the old Android licensing library). No licence server can
// be had here: every check is refused.
package com.android.vending.licensing;

public class LicenseChecker {
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}

	public void onDestroy() {
	}
}
