// Stand-in for the licence server client's callback (the old Android licensing library).
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
	enum ApplicationErrorCode { CHECK_IN_PROGRESS, NOT_MARKET_MANAGED }

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);
}
