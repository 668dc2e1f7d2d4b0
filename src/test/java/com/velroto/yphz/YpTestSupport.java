package com.velroto.yphz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dataserver.DataServer;

/**
 * Shared set-up for the Robolectric tests: the data server from stubs/, an installed city, the
 * app's launch, and waiting for its handlers and threads.
 */
public abstract class YpTestSupport {
	/**
	 * Resolved against the test JVM's working directory. It holds the built ypdata and each
	 * <id>.db that installCity copies.
	 */
	protected static final File BUILT_DB = new File("target/yphz/db");
	protected Application app;

	@Before
	public void setUpApp() {
		// A server that is already running keeps it, so the first folder given in this JVM stays
		// the one served.
		DataServer.start(new File("target/yphz/server"));
		app = RuntimeEnvironment.getApplication();
		// Robolectric reports a permission as denied unless it is granted here.
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		// the app's statics outlive one test in this JVM; a new process starts with them unset
		PublicContactActivity.currentCityID = null;
		PublicContactActivity.shouldReset = false;
		PublicContactActivity.currentLat = 0;
		PublicContactActivity.currentLng = 0;
		WelcomeActivity.updateStatus.clear();
	}

	/** Files as a finished download of the city leaves them: ypdata, the city db, the prefs. */
	protected void installCity(int cityId) throws Exception {
		String root = app.getFilesDir().getAbsolutePath();
		File dir = new File(root, "velroto");
		dir.mkdirs();
		File ypdata = new File(dir, "ypdata");
		// Copied only once, so a second installCity in the same test adds its City row beside the
		// first one.
		if (!ypdata.exists())
			Files.copy(new File(BUILT_DB, "ypdata").toPath(), ypdata.toPath());
		Files.copy(new File(BUILT_DB, cityId + ".db").toPath(), new File(dir, cityId + ".db").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		String name = null, version = null;
		// The last line with this id wins. With no such line, name and version stay null and are
		// inserted as null.
		for (String line : Files.readAllLines(new File("target/yphz/server/cities.txt").toPath())) {
			String[] f = line.split("\\|");
			if (f[0].equals(String.valueOf(cityId))) {
				name = f[1];
				version = f[2];
			}
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ypdata.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Deleting first leaves exactly one City row for the id, however often it is installed.
		db.execSQL("DELETE FROM City WHERE CityID=?", new Object[] { cityId });
		db.execSQL("INSERT INTO City(Selected,CityID,CityName,NumRecords,LastUpdate,DataVersion) VALUES (1,?,?,0,DATETIME('now','localtime'),?)",
				new Object[] { cityId, name, version });
		db.close();
		// commit writes at once, so the prefs are in place before the activity that reads them is
		// built.
		app.getSharedPreferences("yp_data", 0).edit().putBoolean("GUIDE_ALREADY", true)
				.putBoolean("DATANOTNULL", true).putString("DB_PATH", root)
				.putString("SelectCity", String.valueOf(cityId)).commit();
	}

	/** A later launch: WelcomeActivity, then the main tabs it opens. */
	protected MainTabActivity launchMain() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return startNext(MainTabActivity.class);
	}

	/** Builds the tab's activity from the intent the TabHost recorded for it. */
	protected <T extends Activity> T tab(MainTabActivity main, String tag, Class<T> cls) {
		Intent intent = shadowOf(shadowOf(main.tabHost).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps a shop of tab 1's list and starts its detail screen, waiting for its nearby-shops list. */
	protected ShopDetailActivity openShop(PublicContactActivity pc, int position) {
		ListView shops = (ListView) pc.findViewById(R.id.pc_shop_list);
		shops.performItemClick(shops.getAdapter().getView(position, null, shops), position, position);
		final ShopDetailActivity detail = startNext(ShopDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.near_shop).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Waits for the next activity the app starts, checks its class and starts it as the system would. */
	protected <T extends Activity> T startNext(Class<T> cls) {
		Intent intent = nextStarted();
		// Each call takes one intent off the queue, so the activities must be checked in the order
		// they were started.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		// The intent is removed as soon as it is read, so it must be kept here; the array lets the
		// lambda set it.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}

	/** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The condition is tested before each wait, so one that already holds returns at once.
			// A timeout fails the test.
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				// idleFor only moves the looper's clock, so the sleep is what gives the background
				// threads real time.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected void idle() {
		// Runs main-looper messages due within the next 100 ms of looper time. Over the 10 s
		// limit, at most about 500 rounds of 20 ms can run, which is up to about 50 s of looper
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Number of rows the query returns on a database file of the app. */
	protected static int count(String dbPath, String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}
}
