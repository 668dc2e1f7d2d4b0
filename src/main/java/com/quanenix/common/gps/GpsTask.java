package com.quanenix.common.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

/**
 * Asks the LocationManager for a fix (a last-known location counts) and hands it to the
 * callback, or tells the callback the time ran out. It waits on the caller's looper, so it holds
 * no worker thread while it waits.
 */
public class GpsTask implements Runnable {

	public static class GpsData {
		public double latitude;
		public double longitude;
	}

	private Activity activity;
	private GpsTaskCallBack callBack;
	private long timeout;
	private LocationManager manager;
	/**
	 * The Handler binds to the looper of the thread that builds this task, so that thread must
	 * have one. The timeout run() is delivered there.
	 */
	private Handler handler = new Handler();

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location loc) {
			// Cancel the timeout and the updates before reporting, so the callback gets one fix
			// and never a timeout after it.
			handler.removeCallbacks(GpsTask.this);
			manager.removeUpdates(locationListener);
			connected(loc);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public GpsTask(Activity activity, GpsTaskCallBack callBack, long timeout) {
		this.activity = activity;
		this.callBack = callBack;
		this.timeout = timeout;
	}

	public void execute() {
		manager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are used. If none are enabled, nothing is requested and only the
		// timeout fires.
		List<String> providers = manager.getProviders(true);
		for (String provider : providers) {
			Location loc = manager.getLastKnownLocation(provider);
			if (loc != null) {
				connected(loc);
				return;
			}
		}
		for (String provider : providers) {
			manager.requestLocationUpdates(provider, 0, 0, locationListener);
		}
		// If no fix arrives within timeout ms, run() reports the timeout instead.
		handler.postDelayed(this, timeout);
	}

	/** The time ran out with no fix. */
	@Override
	public void run() {
		// Stop updates first so a late fix cannot reach the callback after the timeout.
		manager.removeUpdates(locationListener);
		callBack.gpsConnectedTimeOut();
	}

	private void connected(Location loc) {
		GpsData data = new GpsData();
		data.latitude = loc.getLatitude();
		data.longitude = loc.getLongitude();
		callBack.gpsConnected(data);
	}
}
