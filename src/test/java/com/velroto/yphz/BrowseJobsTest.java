/*
 * Drives the screens of the four main tabs on city 1001. It covers category filtering, search with
 * its history and feedback fallback, the district filter, shop detail actions, favourites and
 * history across a city switch, dial history and the settings rows. Every test starts with
 * openTab1, which keeps the main activity and the tab-1 activity in fields. fromTab1 stores the
 * intent tab 1 started and builds that screen, and returnResult hands the finished screen's result
 * back with that same intent, so the two must be called in that order. Rows are read by asking
 * each adapter for a fresh view rather than from laid-out children.
 */
package com.velroto.yphz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 8-14: the four tabs, search, district filter and shop detail, on 北京 (1001). */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends YpTestSupport {
	/**
	 * Set by openTab1 in each test; pc is the tab-1 screen whose views and static fields the
	 * checks read.
	 */
	private MainTabActivity main;
	private PublicContactActivity pc;
	/**
	 * The intent the last fromTab1 call read; returnResult passes it to pc as the request the
	 * result answers.
	 */
	private Intent request;

	@Test
	public void browseCategoriesAndOpenShop() throws Exception {
		openTab1();
		ListView l1 = list(pc, R.id.pc_category_list), l2 = list(pc, R.id.pc_category2_list), shops = shops();
		assertEquals("全部分类", text(row(l1, 0), R.id.category_name));
		assertEquals(5, l1.getCount()); // header and four categories, 热线电话 left out
		assertEquals(13, shops.getCount());
		click(l1, 1); // 餐饮美食
		assertEquals(View.VISIBLE, l2.getVisibility());
		assertEquals(4, l2.getCount()); // the category itself, 快餐, 火锅, 咖啡茶饮
		assertEquals(8, shops.getCount());
		assertEquals("火锅", text(row(l2, 2), R.id.category2_name));
		// Choosing 火锅, row 2 of the second list, narrows the shop list from 8 rows to the single
		// shop checked below.
		click(l2, 2);
		assertEquals(1, shops.getCount());
		View shop = row(shops, 0);
		assertEquals("老北京火锅", text(shop, R.id.shopNameWOBR));
		assertEquals("东四店", text(shop, R.id.branchName));
		assertEquals("订座电话 64080801", text(shop, R.id.detailIcons));
		assertEquals("1.5km", text(shop, R.id.distanceIndicator));
		assertTrue(((ImageView) shop.findViewById(R.id.shopIcon)).getBackground() != null);
		// The tap only starts ShopDetailActivity; the test reads the shop id from the started
		// intent without building that screen.
		click(shops, 0);
		Intent detail = nextStarted();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(108, detail.getIntExtra("shopId", 0));
	}

	@Test
	public void searchListsMatchesKeepsHistoryAndSendsMissesToFeedback() throws Exception {
		openTab1();
		SearchActivity search = fromTab1(R.id.pc_search, SearchActivity.class);
		// The helper types the keyword, taps search and hands the result to tab 1, so shops()
		// reads tab 1's list after the search; row 6 is the last of the 7 matches.
		search(search, "肯德基");
		assertEquals(7, shops().getCount());
		assertEquals("肯德基", text(row(shops(), 6), R.id.shopNameWOBR));
		// Opening search again shows the keyword saved by the previous search in its first history
		// slot.
		search = fromTab1(R.id.pc_search, SearchActivity.class);
		assertEquals("肯德基", text(search, R.id.searchname1));
		search.findViewById(R.id.clearContasts).performClick();
		// Clearing leaves an empty string under the city key "1001", while the empty-input test
		// expects null because nothing was ever stored.
		assertEquals("", app.getSharedPreferences("yp_data", 0).getString("1001", null));
		// A keyword without matches starts the feedback screen, which shows that keyword, instead
		// of a result list.
		search(search, "比萨");
		Intent needtel = nextStarted();
		assertEquals(NeedtelActivity.class.getName(), needtel.getComponent().getClassName());
		assertEquals("反馈给我们", needtel.getStringExtra("titlename"));
		NeedtelActivity feedback = Robolectric.buildActivity(NeedtelActivity.class, needtel).setup().get();
		assertEquals("比萨", text(feedback, R.id.showkeyword));
	}

	@Test
	public void searchRefusesEmptyInput() throws Exception {
		openTab1();
		SearchActivity search = fromTab1(R.id.pc_search, SearchActivity.class);
		search.findViewById(R.id.Searching).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// An empty query shows a toast, keeps the search screen open and writes no history for the
		// city.
		assertFalse(search.isFinishing());
		assertNull(app.getSharedPreferences("yp_data", 0).getString("1001", null));
	}

	@Test
	public void districtFilterListsOnlyItsShops() throws Exception {
		openTab1();
		SelectLocateActivity locate = fromTab1(R.id.pc_district, SelectLocateActivity.class);
		ListView districts = list(locate, R.id.location_list);
		assertEquals(2, districts.getCount());
		assertEquals("西城区", text(row(districts, 1), R.id.disname));
		// The tap finishes the locate screen; once its result reaches tab 1, the district label
		// changes and the list shows 5 of the 13 shops.
		click(districts, 1);
		returnResult(locate);
		assertEquals("西城区", text(pc, R.id.pc_district));
		assertEquals(5, shops().getCount());
		locate = fromTab1(R.id.pc_district, SelectLocateActivity.class);
		locate.findViewById(R.id.all_location).performClick();
		returnResult(locate);
		assertEquals("全部区域", text(pc, R.id.pc_district));
		assertEquals(13, shops().getCount());
	}

	@Test
	public void shopDetailShowsTheShopDialsAndMaps() throws Exception {
		openTab1();
		ShopDetailActivity detail = openShop(pc, 0); // 肯德基(王府井店), first by ranking
		assertEquals("肯德基 王府井店", text(detail, R.id.tv_shopName));
		assertTrue(text(detail, R.id.categories).contains("快餐"));
		assertEquals("东城区王府井大街1号", text(detail, R.id.shopaddress));
		LinearLayout branches = (LinearLayout) detail.findViewById(R.id.othershop);
		assertEquals(5, branches.getChildCount()); // four of the six other branches, then the "all" row
		assertEquals("显示所有分店", ((TextView) branches.getChildAt(4)).getText().toString());
		LinearLayout numbers = (LinearLayout) detail.findViewById(R.id.telnumber);
		assertEquals(2, numbers.getChildCount());
		assertEquals("65120101", text(numbers.getChildAt(0), R.id.number));
		assertEquals(View.INVISIBLE, numbers.getChildAt(1).findViewById(R.id.imv_v).getVisibility());

		// The dial URI prefixes the stored 65120101 with +86 and 10, giving tel:+861065120101; the
		// DialHistory row is there at once, while the UsageData row is awaited.
		numbers.getChildAt(0).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+861065120101", dial.getDataString());
		assertEquals(1, count(PublicContactActivity.DB_INFO,
				"SELECT * FROM DialHistory WHERE City=1001 AND DialType=0 AND ShopID=101 AND TelNumberID=1011"));
		waitFor(() -> count(PublicContactActivity.DB_INFO,
				"SELECT * FROM UsageData WHERE EventID='DC' AND Data='1011'") == 1);

		// Counting open connections to 1001.db before and after the map tap checks that opening
		// the map leaves no extra connection to the city database.
		int open = cityDatabasesOpen();
		detail.findViewById(R.id.maps).performClick();
		assertEquals(open, cityDatabasesOpen());
		Intent map = nextStarted();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// the Offset row of this position is added
		assertTrue(map.getDataString().startsWith("geo:" + (39.9139f + 0.0013f) + "," + (116.4109f + 0.0062f) + "?"));

		// 详细信息 loads the server's details page of the shop
		detail.findViewById(R.id.details).performClick();
		// The URL the WebView last loaded is fetched again over HTTP, and the page must return 200
		// and carry the shop's name as its heading.
		String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
		HttpURLConnection http = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(200, http.getResponseCode());
		try (InputStream in = http.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>肯德基(王府井店)</h1>"));
		}
	}

	@Test
	public void shopDetailTogglesFavouriteSharesAndReports() throws Exception {
		openTab1();
		ShopDetailActivity detail = openShop(pc, 0);
		String favourite = "SELECT * FROM Favorites WHERE City=1001 AND ShopID=101";
		// The collect button toggles: the first tap inserts the Favorites row for shop 101, the
		// second deletes it, each with its own toast.
		detail.findViewById(R.id.collect).performClick();
		assertEquals("已添加到收藏中", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(PublicContactActivity.DB_INFO, favourite));
		detail.findViewById(R.id.collect).performClick();
		assertEquals("此店铺已从收藏中删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(PublicContactActivity.DB_INFO, favourite));

		detail.findViewById(R.id.smsshare).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The text starts with the shop name, followed by each labelled number on its own line.
		assertTrue(sms.getStringExtra("sms_body").startsWith("肯德基(王府井店) 电话\n订餐电话 65120101\n门店电话 65120102\n"));

		detail.findViewById(R.id.error).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 号码错误
		// The report is checked through a UsageData row carrying the shop id 101, awaited because
		// it may be written after the click returns.
		waitFor(() -> count(PublicContactActivity.DB_INFO,
				"SELECT * FROM UsageData WHERE EventID='RE_ERR_TEL2' AND Data='101'") == 1);
	}

	@Test
	public void favouritesNewestFirstAndRereadAfterCitySwitch() throws Exception {
		// A second city is installed so that one favourite can belong to 1002; after the switch,
		// only that row remains.
		installCity(1002);
		openTab1();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO, null, SQLiteDatabase.OPEN_READWRITE);
		// Times rise in the order inserted: 112, then 101 for 1001, then 203 for 1002. Only 1001's
		// rows are listed, newest first, so 101 (肯德基) comes before 112.
		db.execSQL("INSERT INTO Favorites VALUES (1001,112,'2020-01-01 10:00:00'),(1001,101,'2020-01-02 10:00:00'),(1002,203,'2020-01-03 10:00:00')");
		// Shop 111 is the newer history row, so it heads the history list.
		db.execSQL("INSERT INTO BrowseHistory VALUES (1001,109,'2020-01-01 10:00:00'),(1001,111,'2020-01-02 10:00:00')");
		db.close();
		FavoriteActivity favorites = tab(main, "Favorite_ACT", FavoriteActivity.class);
		ListView favs = list(favorites, R.id.favoritelist), history = list(favorites, R.id.browsehistorylist);
		assertEquals(2, favs.getCount());
		assertEquals("肯德基", text(row(favs, 0), R.id.shopNameWOBR));
		assertEquals("市第一人民医院", text(row(favs, 1), R.id.shopNameWOBR));
		assertEquals("首都出租汽车调度中心", text(row(history, 0), R.id.shopNameWOBR));
		assertEquals(2, history.getCount());
		// Row 1 is the older favourite, shop 112, so its id goes into the started intent.
		click(favs, 1);
		assertEquals(112, nextStarted().getIntExtra("shopId", 0));

		// After the switch to 上海, the static lists of FavoriteActivity are re-read for 1002: one
		// favourite, 弄堂火锅, and no history, since none was inserted for that city.
		PublicContactActivity.switchCity();
		SwitchCityActivity switcher = startNext(SwitchCityActivity.class);
		click(list(switcher, R.id.lv_other_cities), 0); // 上海, the only other city
		startNext(MainTabActivity.class);
		assertEquals(1, FavoriteActivity.favoriteList.size());
		assertEquals("弄堂火锅", FavoriteActivity.favoriteList.get(0).shopName);
		assertEquals(0, FavoriteActivity.browseHistoryList.size());
	}

	@Test
	public void dialHistoryNewestFirstRedialsOpensShopAndClears() throws Exception {
		openTab1();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO, null, SQLiteDatabase.OPEN_READWRITE);
		// Three rows: 101 dialled yesterday with type 0, 112 now with type 1, and one for 1002.
		// Only 1001's two are listed, newest first; today's row shows a time and yesterday's shows
		// 昨天.
		db.execSQL("INSERT INTO DialHistory VALUES (1001,0,101,1011,DATETIME('now','localtime','-1 day')),"
				+ "(1001,1,112,1121,DATETIME('now','localtime')),(1002,0,201,2011,DATETIME('now','localtime'))");
		db.close();
		DialHistoryActivity calls = tab(main, "DialHistory_ACT", DialHistoryActivity.class);
		ListView list = list(calls, R.id.recalllist);
		assertEquals(2, list.getCount());
		assertEquals("市第一人民医院 ", text(row(list, 0), R.id.shopname));
		assertTrue(text(row(list, 0), R.id.time).matches("\\d\\d:\\d\\d"));
		assertEquals("65121201", text(row(list, 0), R.id.telnum));
		assertEquals("肯德基 王府井店", text(row(list, 1), R.id.shopname));
		assertEquals("昨天", text(row(list, 1), R.id.time));

		// The arrow opens the shop and passes the dialled number's id along as Hlt_TelID.
		row(list, 1).findViewById(R.id.imgnext).performClick();
		Intent shop = nextStarted();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(101, shop.getIntExtra("shopId", 0));
		assertEquals(1011, shop.getIntExtra("Hlt_TelID", 0));

		click(list, 0); // a text message: sent again and recorded again
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The same +86 and 10 prefix is applied to 65121201. Because the tap adds a DialHistory
		// row, the list grows to 3 and shop 112 has two rows.
		assertEquals("smsto://+861065121201", sms.getDataString());
		assertEquals(3, list.getCount()); // the list view is told of the entry the tap added
		assertEquals(2, count(PublicContactActivity.DB_INFO, "SELECT * FROM DialHistory WHERE City=1001 AND ShopID=112"));
		waitFor(() -> count(PublicContactActivity.DB_INFO, "SELECT * FROM UsageData WHERE EventID='DC' AND Data='1121'") == 1);

		// Clearing asks first; after the confirm and an idle, only city 1001's rows are deleted
		// and the 1002 row stays.
		calls.findViewById(R.id.clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list(calls, R.id.recalllist).getCount());
		assertEquals(0, count(PublicContactActivity.DB_INFO, "SELECT * FROM DialHistory WHERE City=1001"));
		assertEquals(1, count(PublicContactActivity.DB_INFO, "SELECT * FROM DialHistory WHERE City=1002"));
	}

	@Test
	public void settingsRowsOpenTheirScreensAndBackAsks() throws Exception {
		openTab1();
		SettingActivity settings = tab(main, "Setting", SettingActivity.class);
		// rows and opens are parallel arrays: the screen started by each row is matched against
		// the entry at the same index.
		int[] rows = { R.id.all1, R.id.all2, R.id.all3, R.id.all4, R.id.all5, R.id.all7, R.id.all9, R.id.all10,
				R.id.all11, R.id.all12 };
		String[] opens = { "DialingPlanActivity", "SwitchCityActivity", "DownloadDBActivity",
				"ErrorCorrectionActivity", "NeedtelActivity 我需要电话", "HelpandcontactActivity 使用帮助",
				"HelpandcontactActivity 更多产品", "HelpandcontactActivity 关于我们", "SuggestionSubmitActivity",
				Intent.ACTION_SEND };
		Intent started = null;
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			started = nextStarted();
			// Uses the short class name with its dots removed when a component is set, else the
			// action. A titlename extra is appended after a space, so ".NeedtelActivity" with
			// 我需要电话 becomes "NeedtelActivity 我需要电话".
			String opened = started.getComponent() != null
					? started.getComponent().getShortClassName().replace(".", "") : started.getAction();
			if (started.getStringExtra("titlename") != null)
				opened += " " + started.getStringExtra("titlename");
			assertEquals(opens[i], opened);
		}
		// started now holds the last intent, the ACTION_SEND of all12, whose text must be the
		// recommend string.
		assertEquals(app.getString(R.string.recommend), started.getStringExtra(Intent.EXTRA_TEXT));

		((EditText) settings.findViewById(R.id.ipNumber)).setText("17951");
		// Typing into the field must store the number under U_IP with no separate save step.
		assertEquals("17951", app.getSharedPreferences("yp_data", 0).getString("U_IP", null));

		settings.findViewById(R.id.all8).performClick(); // the server knows a newer version
		// The wait passes over the ProgressDialog shown during the check and stops at the next
		// dialog, whose title must be 版本升级.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("版本升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Back opens a confirmation instead of finishing, and its negative button leaves the
		// screen open.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要离开？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(settings.isFinishing());
		// other keys, such as volume, are left to the system
		assertFalse(settings.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** A later launch on 北京 and its tab 1, with a GPS fix near the shops. */
	private void openTab1() throws Exception {
		installCity(1001);
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		main = launchMain();
		pc = tab(main, "PC_ACT", PublicContactActivity.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.92);
		fix.setLongitude(116.40);
		fix.setTime(System.currentTimeMillis());
		// The fix at 39.92, 116.40 is fed to the location manager; waiting until currentLat is
		// non-zero makes sure tab 1 has taken it before any distance is checked.
		shadowOf((LocationManager) pc.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		waitFor(() -> PublicContactActivity.currentLat != 0);
	}

	/** Clicks an entry of tab 1 and builds the screen it starts for a result. */
	private <T extends Activity> T fromTab1(int entry, Class<T> cls) {
		// Stores the started intent in request for a later returnResult and fails if the tap
		// started some other screen.
		pc.findViewById(entry).performClick();
		request = nextStarted();
		assertEquals(cls.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	/** Hands the result the finished screen set back to tab 1. */
	private void returnResult(Activity child) {
		// The child must have called finish. Its result code and intent, read from its shadow, are
		// delivered to pc with the stored request, which runs tab 1's result handling.
		assertTrue(child.isFinishing());
		shadowOf(pc).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private void search(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.userInput)).setText(keyword);
		search.findViewById(R.id.Searching).performClick();
		returnResult(search);
	}

	private static int cityDatabasesOpen() {
		int n = 0;
		// getActiveDatabases is reached by reflection and lists the open SQLiteDatabase objects;
		// only paths ending in /1001.db are counted.
		for (SQLiteDatabase db : ReflectionHelpers.<java.util.List<SQLiteDatabase>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases"))
			n += db.getPath().endsWith("/1001.db") ? 1 : 0;
		return n;
	}

	private ListView shops() {
		return list(pc, R.id.pc_shop_list);
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The row as the list shows it. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build and bind a new row, so rows can be read
		// without laying out the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// The position serves as both position and id, as an item click listener would receive
		// them for this list.
		list.performItemClick(row(list, position), position, position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
