package com.quanenix.common.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.List;

/**
 * Asks the LocationManager for a fix (a last-known location counts) and hands it to the
 * callback, or tells the callback the time ran out.
 */
public class GpsTask extends AsyncTask<Object, Object, Object> {

	public static class GpsData {
		public double latitude;
		public double longitude;
	}

	private Activity activity;
	private GpsTaskCallBack callBack;
	private long timeout;
	private LocationManager manager;
	private List<String> providers;
	private volatile Location location;

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location loc) {
			location = loc;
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

	@Override
	protected void onPreExecute() {
		manager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		providers = manager.getProviders(true);
		location = getLastKnownLocation();
		if (location == null) {
			for (String provider : providers) {
				manager.requestLocationUpdates(provider, 0, 0, locationListener);
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		long start = System.currentTimeMillis();
		while (location == null
				&& System.currentTimeMillis() - start < timeout) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
			if (location == null) {
				location = getLastKnownLocation();
			}
		}
		return location;
	}

	@Override
	protected void onPostExecute(Object result) {
		manager.removeUpdates(locationListener);
		if (result != null) {
			Location loc = (Location) result;
			GpsData data = new GpsData();
			data.latitude = loc.getLatitude();
			data.longitude = loc.getLongitude();
			callBack.gpsConnected(data);
		} else {
			callBack.gpsConnectedTimeOut();
		}
	}

	@Override
	protected void onCancelled() {
		manager.removeUpdates(locationListener);
	}

	private Location getLastKnownLocation() {
		for (String provider : providers) {
			Location loc = manager.getLastKnownLocation(provider);
			if (loc != null) {
				return loc;
			}
		}
		return null;
	}
}
