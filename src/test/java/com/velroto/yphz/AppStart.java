/*
 * A single test loops over screens. It builds the class named by each started intent through
 * Robolectric with that intent. It then advances the main looper and real time in turns until the
 * app starts another activity or 15 seconds pass, and prints the visible texts of the screen it is
 * leaving. The phone-state permission is granted before the first screen. After the last screen,
 * the City table of the stored database is listed before the server stops.
 */
package com.velroto.yphz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dataserver.DataServer;

/**
 * The app's start here: runs it under Robolectric, its host, as a phone would on a fresh install.
 * Starts the data server from stubs/, launches WelcomeActivity, lets the app's handlers and threads
 * run, follows each activity the app starts and prints each screen it reaches.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		DataServer.start(new File("target/yphz/server"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		Intent next = new Intent(app, WelcomeActivity.class);
		while (next != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			// Cleared so the inner loop runs until this screen starts another activity; if none
			// comes before the limit, next stays null and the outer loop ends.
			next = null;
			long end = System.currentTimeMillis() + 15000;
			while (next == null && System.currentTimeMillis() < end) {
				// Each round moves the looper clock 200 ms and also sleeps 100 ms of real time so
				// background threads can post their results; the limit is measured in real time.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
				Thread.sleep(100);
				next = shadowOf(app).getNextStartedActivity();
			}
			StringBuilder texts = new StringBuilder();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("== " + cls.getSimpleName() + ":" + texts);
		}
		System.out.println("== city list stored: " + cityNames());
		DataServer.stop();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(" [").append(((TextView) view).getText()).append("]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	private static String cityNames() {
		// Returns a marker instead of opening anything when no database path is set or the file
		// does not exist, for instance when the run never reached the city list.
		if (PublicContactActivity.DB_INFO == null || !new File(PublicContactActivity.DB_INFO).exists())
			return "(no ypdata)";
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase
				.openDatabase(PublicContactActivity.DB_INFO, null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		android.database.Cursor c = db.rawQuery("select CityID, CityName from City", null);
		StringBuilder names = new StringBuilder();
		while (c.moveToNext())
			names.append(c.getInt(0)).append(' ').append(c.getString(1)).append("; ");
		c.close();
		db.close();
		return names.toString();
	}
}
