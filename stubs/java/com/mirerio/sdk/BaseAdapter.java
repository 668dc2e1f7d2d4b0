// A plain stand-in for the ad SDK's BaseAdapter (native partner SDK adapters), not the real
// one: it contacts no ad server and holds no partner SDK.
package com.mirerio.sdk;

import java.util.HashMap;

public abstract class BaseAdapter {

	/**
	 * No partner SDK comes with this stand-in, so there is no adapter for any type; GHAdView
	 * then falls back to the next ad through its fail url.
	 */
	public static BaseAdapter getAdapterForType(GHView view,
			HashMap<String, String> params) {
		return null;
	}

	public abstract void loadAd();

	public abstract void invalidate();

	public abstract void onClick();
}
