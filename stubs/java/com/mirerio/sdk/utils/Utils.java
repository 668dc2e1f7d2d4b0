// A plain stand-in for the ad SDK's Utils, not the real one: it keeps the SDK's preferences
// on the device and contacts no ad server.
package com.mirerio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	public SharedPreferences sp;

	public Utils(Context context) {
		sp = context.getSharedPreferences("gh_sdk", Context.MODE_PRIVATE);
	}

	/**
	 * The day of the date as text, e.g. "2013-05-08".
	 */
	public static String getStringDateFromDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
