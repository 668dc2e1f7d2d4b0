// A plain stand-in for the ad SDK's Logger, not the real one: it writes to the device log and
// contacts no ad server.
package com.mirerio.sdk.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "GH";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
