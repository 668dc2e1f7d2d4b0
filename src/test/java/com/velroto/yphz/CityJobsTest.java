/*
 * Covers start-up and city data. It checks the first launch through the welcome and guide screens,
 * guide paging and later launches. It also checks switching and deleting cities, downloading a
 * city with search and cancel, the download manager lists, the tab radio buttons, download
 * failures, the back rule on the switch screen and the pinyin key of city names. Background work
 * is awaited by scanning live thread stacks for a class (running) or by queueing a marker behind
 * the serial AsyncTask queue (waitForAsyncTasks). Two tests change shared state,
 * WelcomeActivity.CURRENT_CITY and the data server, and restore it in finally blocks.
 */
package com.velroto.yphz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velroto.thread.CityPinYinThread;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dataserver.DataServer;

/**
 * Jobs 1-7 of ../shared/jobs.md (first launch, guide pages, later launches, switch city, download
 * a city, manage downloads, main tabs) and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CityJobsTest extends YpTestSupport {

	@Test
	public void firstLaunchUnpacksDataFetchesCitiesAndStartOpensSwitchCity() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		GuideActivity guide = startNext(GuideActivity.class);
		// Waits until no live thread runs code of GuideActivity or its inner classes before
		// reading what the first launch stored.
		waitFor(() -> !running("com.velroto.yphz.GuideActivity"));

		SharedPreferences sp = app.getSharedPreferences("yp_data", 0);
		assertTrue(sp.getBoolean("GUIDE_ALREADY", false));
		// DB_INFO must be the stored DB_PATH followed by /velroto/ypdata, and all three listed
		// cities must still be unselected.
		assertEquals(sp.getString("DB_PATH", null) + "/velroto/ypdata", PublicContactActivity.DB_INFO);
		assertEquals(3, count(PublicContactActivity.DB_INFO,
				"select * from City where Selected=0 and CityName in ('北京','上海','杭州')"));
		assertEquals("1", sp.getString("citysVersion", null));

		// The start button is found by its guide_start text; it must start the switch screen and
		// finish the guide.
		byText(guide.getWindow().getDecorView(), guide.getString(R.string.guide_start)).performClick();
		assertEquals(SwitchCityActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guideSwipeMovesOnePageAndReportsIt() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		MyScrollLayout pages = (MyScrollLayout) guide.findViewById(R.id.ScrollLayout);
		final List<Integer> changes = new ArrayList<Integer>();
		// Replaces the page listener so each reported page is recorded and still passed on to the
		// guide.
		pages.SetOnViewChangeListener(index -> {
			changes.add(index);
			guide.OnViewChange(index);
		});
		// Measuring at 480x800 and laying out puts the three pages side by side, page i starting
		// at x = i*480.
		pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 480, 800);
		for (int i = 0; i < 3; i++)
			assertEquals(i * 480, pages.getChildAt(i).getLeft());

		long t = SystemClock.uptimeMillis();
		// A drag from x 400 to 100 over 30 ms, 300 px to the left, must move exactly one page
		// forward: one change to page 1 and a final scroll of 480.
		float[] xs = { 400, 300, 150, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++)
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 300, 0));
		// Advancing the clock by one second lets the scroller reach its end, and computeScroll
		// then applies that final offset.
		SystemClock.sleep(1000);
		pages.computeScroll();

		assertEquals(Arrays.asList(1), changes);
		assertEquals(480, pages.getScrollX());
		waitFor(() -> !running("com.velroto.yphz.GuideActivity"));
	}

	@Test
	public void laterLaunchesOpenSwitchCityOrMainTabs() throws Exception {
		String root = app.getFilesDir().getAbsolutePath();
		app.getSharedPreferences("yp_data", 0).edit().putBoolean("GUIDE_ALREADY", true)
				.putString("DB_PATH", root).commit();
		// DB_PATH is static, so it is cleared to make the welcome screen set it again from the
		// stored root with /velroto/ appended.
		PublicContactActivity.DB_PATH = null;
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(root + "/velroto/", PublicContactActivity.DB_PATH);
		// Nothing may start within the first 1900 ms of looper time; the switch screen is expected
		// only after that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(SwitchCityActivity.class.getName(), nextStarted().getComponent().getClassName());

		// With a city installed, a launch with both static paths cleared must rebuild DB_INFO from
		// the root stored in preferences.
		installCity(1001);
		PublicContactActivity.DB_PATH = null;
		PublicContactActivity.DB_INFO = null;
		launchMain();
		assertEquals(root + "/velroto/ypdata", PublicContactActivity.DB_INFO);
	}

	/** Job 3 in a build for one city (R.string.current_city not "0"): the DB set-up goes on to the main tabs. */
	@Test
	public void singleCityBuildLeavesWelcome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		// CURRENT_CITY is static and read by initDB_PATH; the finally block puts "0" back so later
		// tests see the multi-city value.
		WelcomeActivity.CURRENT_CITY = "1001";
		try {
			welcome.initDB_PATH();
			assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			WelcomeActivity.CURRENT_CITY = "0";
		}
	}

	@Test
	public void switchCityDeletesOnLongPressAndSwitchesOnTap() throws Exception {
		installCity(1001);
		installCity(1002);
		installCity(1003);
		launchMain();
		SwitchCityActivity switcher = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
		// The list is read only after no thread runs UpdateAllCityThread code, so its contents are
		// final.
		waitFor(() -> !running("com.velroto.thread.UpdateAllCityThread"));
		ListView list = (ListView) switcher.findViewById(R.id.lv_other_cities);
		assertEquals("杭州", ((TextView) switcher.findViewById(R.id.tv_current_city)).getText().toString());
		assertEquals(Arrays.asList("北京", "上海"), cityNames(list));

		// A long press opens an options dialog instead of switching. Item 1 deletes 上海's file and
		// marks 1002 unselected, leaving only 北京 listed.
		longPress(list.getChildAt(1));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(new File(PublicContactActivity.DB_PATH + "1002.db").exists());
		assertEquals(1, count(PublicContactActivity.DB_INFO, "select * from City where CityID=1002 and Selected=0"));
		assertEquals(Arrays.asList("北京"), cityNames(list));

		// A tap switches to 北京. After the queued AsyncTasks finish, the city database has both
		// shop-id indexes and the choice is in preferences and in currentCityID.
		shadowOf(list).performItemClick(0);
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitForAsyncTasks();
		assertEquals(2, count(PublicContactActivity.DB_PATH + "1001.db",
				"select * from sqlite_master where type='index' and name in ('pc_shopID','TN_shopID')"));
		SharedPreferences sp = app.getSharedPreferences("yp_data", 0);
		assertEquals("1001", sp.getString("SelectCity", null));
		assertTrue(sp.getBoolean("DATANOTNULL", false));
		assertEquals("1001", PublicContactActivity.currentCityID);
	}

	@Test
	public void downloadCityFiltersDownloadsAndSwitches() throws Exception {
		installCity(1001);
		// a launch before any city was picked from the list opens SwitchCityActivity
		app.getSharedPreferences("yp_data", 0).edit().remove("DATANOTNULL").commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		SwitchCityActivity switcher = startNext(SwitchCityActivity.class);
		waitFor(() -> !running("com.velroto.thread.UpdateAllCityThread"));
		switcher.findViewById(R.id.btn_get_more).performClick();
		CommonDownloadDbActivity more = startNext(CommonDownloadDbActivity.class);
		final ListView list = (ListView) more.findViewById(R.id.listView1);
		// The adapter must hold the two cities not installed and the pinyin thread must have
		// ended, since the letter filter matches on pinyin.
		waitFor(() -> list.getAdapter().getCount() == 2 && !running("com.velroto.thread.CityPinYinThread"));

		EditText word = (EditText) more.findViewById(R.id.et_word);
		// A character matches by name and letters by pinyin; 杭州 has the key hangzhouhz, which
		// contains "hz".
		word.setText("上");
		assertEquals(Arrays.asList("上海"), rowNames(list));
		word.setText("hz");
		assertEquals(Arrays.asList("杭州"), rowNames(list));

		final List<View> progress = new ArrayList<View>();
		LinearLayout bar = (LinearLayout) list.getChildAt(0).findViewById(R.id.bgView);
		// The listener collects each view the download adds to the row's bgView, so a non-empty
		// list shows that a progress view appeared.
		bar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				progress.add(child);
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		TextView button = (TextView) list.getChildAt(0).findViewById(R.id.btn_update_download);
		// The label turns to 取消 as soon as the tap starts the download; the dialog that follows
		// marks its end.
		button.performClick();
		assertEquals("取消", button.getText().toString());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertFalse(progress.isEmpty());
		assertEquals("数据库更新完毕", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(PublicContactActivity.DB_PATH + "1003.db").exists());
		// The download stores 1003.db, marks 1003 selected with version 20240315 and drops it from
		// the list, which, still filtered on "hz", ends with 0 rows.
		assertEquals(1, count(PublicContactActivity.DB_INFO,
				"select * from City where CityID=1003 and Selected=1 and DataVersion='20240315'"));
		assertEquals(0, list.getAdapter().getCount());

		// Confirming the dialog switches to the downloaded city and stores it as SelectCity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitForAsyncTasks();
		assertEquals("1003", app.getSharedPreferences("yp_data", 0).getString("SelectCity", null));
		assertEquals("1003", PublicContactActivity.currentCityID);
		launchMain(); // the next launch opens the main tabs
	}

	@Test
	public void downloadCancelsFromARebuiltRow() throws Exception {
		installCity(1001);
		launchMain();
		CommonDownloadDbActivity more = Robolectric.buildActivity(CommonDownloadDbActivity.class).setup().get();
		final ListView list = (ListView) more.findViewById(R.id.listView1);
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.btn_update_download).performClick();

		// the list redraws while the download runs: the new row takes the cancel over
		TextView cancel = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_update_download);
		assertEquals("取消", cancel.getText().toString());
		// Cancelling from the rebuilt row resets its label to 下载 and clears isDownload on the
		// activity, so the cancel reaches the running download and not only the old view.
		cancel.performClick();
		assertEquals("下载", cancel.getText().toString());
		assertFalse(more.isDownload);
		// Lets the cancelled task finish before the test ends.
		waitForAsyncTasks();
	}

	@Test
	public void downloadCitySearchTypedEarlyClearedOrHidingTheDownload() throws Exception {
		installCity(1001);
		launchMain();
		// Only create has run, so the list is still empty; the observer is registered before start
		// so that it sees the first fill.
		ActivityController<CommonDownloadDbActivity> controller = Robolectric.buildActivity(CommonDownloadDbActivity.class).create();
		CommonDownloadDbActivity more = controller.get();
		final ListView list = (ListView) more.findViewById(R.id.listView1);
		final EditText word = (EditText) more.findViewById(R.id.et_word);
		assertEquals(0, list.getAdapter().getCount());
		// a query typed as the list is shown, before its pinyin is filled in
		final AtomicBoolean typed = new AtomicBoolean();
		// On the first data change the observer removes itself and types "hz", so the query lands
		// while pinyin may still be missing; clearing it afterwards must bring both cities back.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				list.getAdapter().unregisterDataSetObserver(this);
				typed.set(true);
				word.setText("hz");
			}
		});
		controller.start().postCreate(null).resume().visible();
		waitFor(() -> typed.get() && !running("com.velroto.thread.CityPinYinThread"));
		word.setText("");
		assertEquals(Arrays.asList("上海", "杭州"), rowNames(list));

		// the search hides the city being downloaded when its download ends
		list.getChildAt(0).findViewById(R.id.btn_update_download).performClick();
		// The filter hides 上海 while it downloads; after the dialog is confirmed the stored city is
		// still 1002, so the download finished despite its row being hidden.
		word.setText("hz");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitForAsyncTasks();
		assertEquals("1002", app.getSharedPreferences("yp_data", 0).getString("SelectCity", null));
	}

	@Test
	public void manageDownloadsListsStatesAndEditsAndDeletes() throws Exception {
		installCity(1001);
		installCity(1002);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "velroto/ypdata").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		// With 1001 set to version 20230101, 北京's row must read 更新 while 上海's reads 最新.
		db.execSQL("UPDATE City SET DataVersion=? WHERE CityID=?", new Object[] { "20230101", 1001 });
		db.close();
		// a later launch checks the downloaded cities against the server and refreshes the city list
		MainTabActivity main = launchMain();
		tab(main, "PC_ACT", PublicContactActivity.class);
		tab(main, "Setting", SettingActivity.class).findViewById(R.id.all3).performClick();
		DownloadDBActivity downloads = startNext(DownloadDBActivity.class);
		final ListView done = (ListView) downloads.findViewById(R.id.lv_update_cities);
		final ListView more = (ListView) downloads.findViewById(R.id.lv_download_cities);
		waitFor(() -> done.getChildCount() == 2 && more.getChildCount() == 1);
		assertEquals("更新", rowButton(done, "北京").getText().toString());
		assertEquals("最新", rowButton(done, "上海").getText().toString());
		assertEquals("下载", rowButton(more, "杭州").getText().toString());

		// Edit mode relabels the downloaded rows, 删除 on 北京 and 当前 on 上海, and hides the download
		// button of 杭州.
		downloads.findViewById(R.id.btn_edit).performClick();
		idle();
		assertEquals("删除", rowButton(done, "北京").getText().toString());
		assertEquals("当前", rowButton(done, "上海").getText().toString());
		assertEquals(View.GONE, rowButton(more, "杭州").getVisibility());

		// Deleting 北京 and confirming moves it from the downloaded list to the download list,
		// removes its file and marks it unselected.
		rowButton(done, "北京").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> done.getChildCount() == 1 && more.getChildCount() == 2);
		assertFalse(new File(PublicContactActivity.DB_PATH + "1001.db").exists());
		assertEquals(1, count(PublicContactActivity.DB_INFO, "select * from City where CityID=1001 and Selected=0"));
	}

	@Test
	public void manageDownloadsKeepsEachRunningDownloadOnItsCity() throws Exception {
		installCity(1001);
		launchMain();
		DownloadDBActivity downloads = Robolectric.buildActivity(DownloadDBActivity.class).setup().get();
		final ListView more = (ListView) downloads.findViewById(R.id.lv_download_cities);
		waitFor(() -> more.getChildCount() == 2);
		// Starts 上海's download and confirms; idling then runs the updates the download posted to
		// the row.
		rowButton(more, "上海").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = more.getChildAt(0);
		assertEquals("取消", rowButton(more, "上海").getText().toString());

		// the row is scrolled out and its view shows the other city
		more.getAdapter().getView(1, row, more);
		// While the reused view shows 杭州, starting a second download is refused with a message;
		// binding the same view back to position 0 must show 取消 again, so the running state
		// follows the city, not the view.
		rowButton(more, "杭州").performClick();
		assertEquals("请等待其他城市下载完成",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		more.getAdapter().getView(0, row, more);
		assertEquals("取消", rowButton(more, "上海").getText().toString());
		waitForAsyncTasks();
	}

	@Test
	public void manageDownloadsEmptiesTheListWhenTheLastCityIsDownloaded() throws Exception {
		installCity(1001);
		installCity(1002);
		launchMain();
		DownloadDBActivity downloads = Robolectric.buildActivity(DownloadDBActivity.class).setup().get();
		final ListView done = (ListView) downloads.findViewById(R.id.lv_update_cities);
		final ListView more = (ListView) downloads.findViewById(R.id.lv_download_cities);
		waitFor(() -> more.getChildCount() == 1);
		rowButton(more, "杭州").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the last undownloaded city is in, the downloaded list has three rows, the download
		// list is hidden and the empty tip is shown.
		waitFor(() -> done.getChildCount() == 3);
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.empty_download_city_tip).getVisibility());
		assertEquals(View.GONE, more.getVisibility());
		waitForAsyncTasks(); // the download also builds the city's indexes
		assertEquals(2, count(PublicContactActivity.DB_PATH + "1003.db",
				"select * from sqlite_master where type='index' and name in ('pc_shopID','TN_shopID')"));
	}

	@Test
	public void mainTabRadioButtonsSwitchTabs() throws Exception {
		installCity(1001);
		MainTabActivity main = launchMain();
		// PC_ACT is the first tab; each radio click must select its tab in turn, ending back on
		// PC_ACT.
		assertEquals("PC_ACT", main.tabHost.getCurrentTabTag());
		int[] radios = { R.id.radioFavorite, R.id.radioRecent, R.id.radioSetting, R.id.radioPublicContact };
		String[] tags = { "Favorite_ACT", "DialHistory_ACT", "Setting", "PC_ACT" };
		for (int i = 0; i < radios.length; i++) {
			main.findViewById(radios[i]).performClick();
			assertEquals(tags[i], main.tabHost.getCurrentTabTag());
		}
	}

	@Test
	public void downloadTaskCancelledUnreachableOrBrokenSendsNoSuccess() throws Exception {
		installCity(1001);
		launchMain();
		final List<Integer> whats = new ArrayList<Integer>();
		// Only the what code of each message is recorded; each failure below must add a 2, and
		// each cancelled task must add nothing.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		};
		City city = new City();
		city.cityId = 1002;
		city.cityName = "上海";
		city.dataVersion = "0";

		// cancelled at once: the task goes on in the background but unpacks and reports nothing
		final DownloadCityTask early = new DownloadCityTask(new TextView(app), app, handler, new LinearLayout(app));
		early.execute(city);
		// Cancels with the city id and true right after execute, while the task may not have
		// fetched anything yet.
		early.cancelDownload(1002, true);
		waitFor(() -> early.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(new File(PublicContactActivity.DB_PATH + "1002.db").exists());

		// cancelled once the zip is in: the zip is removed and the result is not reported
		city.cityId = 1003;
		final DownloadCityTask late = new DownloadCityTask(new TextView(app), app, handler, new LinearLayout(app));
		late.execute(city);
		// Polls real time for up to 10 s until 1003.db appears, then cancels; the zip must be gone
		// afterwards.
		long end = System.currentTimeMillis() + 10000;
		while (!new File(PublicContactActivity.DB_PATH + "1003.db").exists()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
		late.cancelDownload(1003, true);
		waitFor(() -> late.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(new File(PublicContactActivity.DB_PATH + "1003.zip").exists());
		assertTrue(whats.isEmpty());
		waitForAsyncTasks();

		// With the server stopped the request fails, and exactly one message, with what 2, must
		// arrive.
		DataServer.stop();
		HttpServer server = null;
		try {
			final DownloadCityTask unreachable = new DownloadCityTask(new TextView(app), app, handler,
					new LinearLayout(app));
			unreachable.execute(city);
			waitFor(() -> unreachable.getStatus() == AsyncTask.Status.FINISHED);
			assertEquals(Arrays.asList(2), whats);

			// the zip breaks off after two bytes; the reply for 1002 names no version
			server = HttpServer.create(new InetSocketAddress(DataServer.HOST, DataServer.PORT), 0);
			// Answers on the data server's host and port. Zip paths get the two bytes "PK" under a
			// declared length of 4096, so the body ends early; other paths get an update reply
			// with a version only when the query names city 1003.
			server.createContext("/", ex -> {
				boolean zip = ex.getRequestURI().getPath().endsWith(".zip");
				byte[] body = (zip ? "PK" : "<update>" + (ex.getRequestURI().getQuery().contains("city=1003")
						? "<version>9</version>" : "") + "<url>http://127.0.0.1:18765/1003.zip</url></update>").getBytes();
				ex.sendResponseHeaders(200, zip ? 4096 : body.length);
				ex.getResponseBody().write(body);
				ex.close();
			});
			server.start();
			// Each broken case must add a 2, three in all with the unreachable case, and version 9
			// must never be written for 1003.
			for (int id : new int[] { 1003, 1002 }) {
				City broken = new City();
				broken.cityId = id;
				broken.dataVersion = "0";
				final DownloadCityTask task = new DownloadCityTask(new TextView(app), app, handler, new LinearLayout(app));
				task.execute(broken);
				waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
			}
			waitForAsyncTasks();
			idle();
			assertEquals(Arrays.asList(2, 2, 2), whats);
			assertEquals(0, count(PublicContactActivity.DB_INFO, "select * from City where CityID=1003 and DataVersion='9'"));
		} finally {
			if (server != null)
				server.stop(0);
			// Restarts the data server from its usual directory even when an assertion failed, so
			// later tests find it running.
			DataServer.start(new File("target/yphz/server"));
		}
	}

	@Test
	public void switchCityRefusesBackWithoutACity() throws Exception {
		String root = app.getFilesDir().getAbsolutePath();
		new File(root, "velroto").mkdirs();
		// Only ypdata is copied and the guide is marked done, so the launch opens the switch
		// screen with no current city.
		Files.copy(new File(BUILT_DB, "ypdata").toPath(), new File(root, "velroto/ypdata").toPath());
		app.getSharedPreferences("yp_data", 0).edit().putBoolean("GUIDE_ALREADY", true)
				.putString("DB_PATH", root).commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		SwitchCityActivity switcher = startNext(SwitchCityActivity.class);
		View back = byText(switcher.getWindow().getDecorView(), switcher.getString(R.string.label_back));

		// Back without a current city shows a refusal and keeps the screen open; once
		// currentCityID is set, the same button finishes it.
		back.performClick();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您必须选择一个当前城市", shadowOf(refusal).getMessage().toString());
		assertFalse(switcher.isFinishing());

		PublicContactActivity.currentCityID = "1001";
		back.performClick();
		assertTrue(switcher.isFinishing());
		waitFor(() -> !running("com.velroto.thread.UpdateAllCityThread"));
	}

	@Test
	public void cityPinyinIsFullSpellingThenInitials() throws Exception {
		List<City> cities = new ArrayList<City>();
		// A null name is included to check that it leaves cityNamePinyin null rather than failing.
		for (String name : new String[] { "北京", "上海", null }) {
			City city = new City();
			city.cityName = name;
			cities.add(city);
		}
		CityPinYinThread thread = new CityPinYinThread(cities);
		thread.start();
		thread.join(10000);
		// The key is the full spelling followed by the initials: 北京 gives beijing plus bj.
		assertEquals("beijingbj", cities.get(0).cityNamePinyin);
		assertEquals("shanghaish", cities.get(1).cityNamePinyin);
		assertNull(cities.get(2).cityNamePinyin);
	}

	/** A finger held on the view past the long-press timeout, then lifted. */
	private static void longPress(View row) {
		ListView list = (ListView) row.getParent();
		// The touch point is the row's centre in the list's coordinates, since the events go to
		// the list.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for the long-press timeout plus 200 ms of looper time fires the long click
		// before the up event; the last idle runs whatever the release posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Whether a live thread is running code of the given class (or its inner classes). */
	private static boolean running(String className) {
		// Returns true at the first matching frame on any live thread's stack, including threads
		// that are only blocked.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(className))
					return true;
		return false;
	}

	/** Waits until every AsyncTask queued so far has run. */
	private void waitForAsyncTasks() {
		final AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one after another, so the marker runs only after every task
		// queued there before it; tasks sent to other executors are not waited for.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
	}

	/**
	 * Depth-first search that returns the first TextView, buttons included, whose text equals the
	 * given string, or null if there is none.
	 */
	private static View byText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = byText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Reads the adapter's items, so cities are listed even when their rows are not laid out.
	 */
	private static List<String> cityNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((City) list.getAdapter().getItem(i)).cityName);
		return names;
	}

	private List<String> rowNames(ListView list) {
		// Idles first so filter results posted to the main looper are laid out before the visible
		// rows are read.
		idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_city_name)).getText().toString());
		return names;
	}

	/**
	 * Looks only at laid-out rows; a city that is not shown fails the test with an AssertionError
	 * naming it.
	 */
	private static TextView rowButton(ListView list, String city) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (city.equals(((TextView) row.findViewById(R.id.tv_city_name)).getText().toString()))
				return (TextView) row.findViewById(R.id.btn_update_download);
		}
		throw new AssertionError(city + " not listed");
	}
}
