// Stand-in for the BugSense crash-report service: a plain one that keeps nothing and sends nothing.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {
	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void setExceptionCallback(ExceptionCallback callback) {
	}

	public static void addCrashExtraData(String key, String value) {
	}

	public static void setUserIdentifier(String id) {
	}

	public static void sendException(Exception e) {
	}
}
