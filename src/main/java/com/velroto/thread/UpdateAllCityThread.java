/*
 * Runs WelcomeActivity's all-city update on its own thread, apart from the thread that starts it.
 */
package com.velroto.thread;

import android.os.Handler;

import com.velroto.yphz.WelcomeActivity;

public class UpdateAllCityThread extends Thread {
	private Handler handler;

	public UpdateAllCityThread(Handler handler) {
		this.handler = handler;
		}

	public void run() {
		WelcomeActivity.updateAllCityInfo();
		System.out.println("run");
	}
}
