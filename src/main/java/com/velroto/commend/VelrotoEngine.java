/*
 * A lazily created single object holds the running tab and city screens, the screen measures they
 * share and a dp-to-px helper.
 */
package com.velroto.commend;

import android.content.Context;

import com.velroto.yphz.MainTabActivity;
import com.velroto.yphz.SelectMoreCityActivity;

/**
 * Holds the running tab and city screens and the screen measures they share.
 */
public class VelrotoEngine {
	private static VelrotoEngine instance;

	public MainTabActivity maintabActivity;
	public SelectMoreCityActivity selectmorecity;
	public int screenY;
	public int tabY;
	public int tonghuaLogTopHeight;

	private VelrotoEngine() {
	}

	public static VelrotoEngine getInstance() {
		// The object is created on the first call, and every later call returns that same object.
		if (instance == null) {
			instance = new VelrotoEngine();
		}
		return instance;
	}

	/**
	 * dip转px
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
		// 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}
}
