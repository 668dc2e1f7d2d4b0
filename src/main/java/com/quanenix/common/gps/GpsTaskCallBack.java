/*
 * Callback pair: one method receives GpsTask.GpsData when a connection succeeds, the other reports
 * a connection timeout.
 */
package com.quanenix.common.gps;

public interface GpsTaskCallBack {
	public void gpsConnected(GpsTask.GpsData gpsData);

	public void gpsConnectedTimeOut();
}
