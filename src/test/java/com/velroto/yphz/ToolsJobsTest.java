/*
 * Robolectric tests that drive the app's tool screens end to end, mostly from the settings tab or
 * a shop's detail page, using helpers inherited from YpTestSupport. A typical test installs city
 * 1001, launches the main tab, opens the first tab so the city loads, then clicks a settings entry
 * and takes the started activity with startNext. Results are checked through SharedPreferences,
 * started intents, dialogs, toasts and rows of the UsageData table counted by usage(). Writes that
 * finish later are awaited with waitFor. The local DataServer must be running; one test stops it
 * and restarts it in a finally block.
 */
package com.velroto.yphz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import dataserver.DataServer;

/**
 * Jobs 15-26 of ../shared/jobs.md: dialing plan, corrections, categories, feedback, suggestion,
 * update check, web pages, about, more cities, the outgoing call receiver, number formats and
 * the usage log.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest extends YpTestSupport {

	/** Job 15: Settings all1 lists the plans, searches them, and a pick becomes the user's plan. */
	@Test
	public void dialingPlanSearchAndPick() throws Exception {
		// The city database must be installed before the main tab starts, because opening the
		// first tab loads the city.
		installCity(1001);
		settings().findViewById(R.id.all1).performClick();
		DialingPlanActivity plans = startNext(DialingPlanActivity.class);
		ListView list = (ListView) plans.findViewById(R.id.freqNumbers);
		// Before any search the list holds all five plans.
		assertEquals(5, list.getAdapter().getCount());
		EditText search = (EditText) plans.findViewById(R.id.user_search);
		// The three searches show that a plan can be found by its name, by a country code ("852")
		// or by a trunk-plus-area code ("0571"); the last one narrows the list to a single row.
		search.setText("纽约");
		assertEquals("纽约", planAt(list, 0));
		search.setText("852");
		assertEquals("香港", planAt(list, 0));
		search.setText("0571");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("杭州", planAt(list, 0));
		// The row view comes from the adapter itself, because a Robolectric ListView has no
		// laid-out children to click.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(plans.isFinishing());
		SharedPreferences sp = PublicContactActivity.sharedPreferences();
		// The pick is stored as the user's plan: the city id 1003 and its area code "571".
		assertEquals(1003, sp.getInt("U_CityID", 0));
		assertEquals("571", sp.getString("U_AreaCode", null));
		// a Beijing number is now dialled long-distance
		assertEquals("01065120101", PublicContactActivity.load_shopTEl(101).dialNumber());
	}

	/** Job 16: the shop detail's "更正资料" edits the shop and submits RE_* rows; closing is reported. */
	@Test
	public void correctShopFromDetail() throws Exception {
		installCity(1001);
		// Shop 0 of the list is shop 101, as the RE_* event names below show.
		ShopDetailActivity detail = openShop(tab(launchMain(), "PC_ACT", PublicContactActivity.class), 0);
		detail.findViewById(R.id.error).performClick();
		// Item 4 of the error dialog opens the correction form for the shop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		ErrorCorrectionActivity ec = startNext(ErrorCorrectionActivity.class);
		EditText name = (EditText) ec.findViewById(R.id.othershop);
		// The form splits the stored name at its bracket into a name field and a branch field.
		assertEquals("肯德基", name.getText().toString());
		assertEquals("王府井店", ((EditText) ec.findViewById(R.id.othershop1)).getText().toString());
		ec.findViewById(R.id.deleteShop).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The close confirmation is recorded later, so the test waits for the RE_CLS_101 row.
		waitFor(() -> usage("RE_CLS_101", "CLOSED") == 1);

		// Only the name field changes; the RE_SNM row below shows that the branch is joined back
		// on in brackets.
		name.setText("肯德基餐厅");
		((EditText) ec.findViewById(R.id.detialaddress)).setText("东城区王府井大街100号");
		((EditText) ec.findViewById(R.id.otherComments)).setText("已搬迁");
		((ViewGroup) ec.findViewById(R.id.telnumber_items)).getChildAt(0).findViewById(R.id.numbername).performClick();
		// Tapping the first number's name opens a dialog whose whole view is an EditText for the
		// description.
		AlertDialog desc = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(desc).getView()).setText("外卖电话");
		desc.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ViewGroup categories = (ViewGroup) ec.findViewById(R.id.category_items);
		// The last row of the category list is the one that opens the picker for an extra
		// category.
		categories.getChildAt(categories.getChildCount() - 1).performClick();
		// Group 0, child 1 returns id 12, and the new category appears as row 1 labelled "火锅".
		assertEquals(12, pickCategory(ec, 0, 1));
		assertEquals("火锅", ((TextView) categories.getChildAt(1).findViewById(R.id.categoryNames)).getText().toString());
		ec.findViewById(R.id.addcompany).performClick();
		assertTrue(ec.isFinishing());
		// RE_TAG_END marks the end of a submission, so once it exists the other RE_* rows can be
		// checked directly.
		waitFor(() -> usage("RE_TAG_END", "101") == 1);
		assertEquals(1, usage("RE_SNM_101", "肯德基餐厅(王府井店)"));
		assertEquals(1, usage("RE_CAT_101", "11,12"));
		// Each number is written as "id,[number],[description];". Here the first number carries
		// the edited description and the second keeps its own.
		assertEquals(1, usage("RE_TEL101", "1011,[65120101],[外卖电话];1012,[65120102],[门店电话];"));
		assertEquals(1, usage("RE_ADR_101", "东城区王府井大街100号"));
		assertEquals(1, usage("RE_CMT_101", "已搬迁"));
		// The highest rowid belongs to RE_TAG_END, which proves it was written after every other
		// row of the submission.
		assertEquals(1, count(PublicContactActivity.DB_INFO,
				"SELECT * FROM UsageData WHERE EventID='RE_TAG_END' AND rowid=(SELECT MAX(rowid) FROM UsageData)"));
	}

	/** Job 16: Settings all4 adds a new shop with a number; no close-shop button there. */
	@Test
	public void addShopFromSettings() throws Exception {
		installCity(1001);
		settings().findViewById(R.id.all4).performClick();
		ErrorCorrectionActivity ec = startNext(ErrorCorrectionActivity.class);
		// Opened from settings there is no shop to close, so the close button is hidden
		// (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, ec.findViewById(R.id.deleteShop).getVisibility());
		((EditText) ec.findViewById(R.id.othershop)).setText("新开茶馆");
		ViewGroup numbers = (ViewGroup) ec.findViewById(R.id.telnumber_items);
		numbers.getChildAt(0).findViewById(R.id.arBTN).performClick();
		numbers.getChildAt(0).findViewById(R.id.telnumbers).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("64001234");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets pending main-looper work from the dialog run before the form is submitted.
		idle();
		ec.findViewById(R.id.addcompany).performClick();
		// A new shop has no id yet, so its events use 0, and its number row has id 0 and an empty
		// description.
		waitFor(() -> usage("RE_TAG_END", "0") == 1);
		assertEquals(1, usage("RE_SNM_0", "新开茶馆"));
		assertEquals(1, usage("RE_TEL0", "0,[64001234],[];"));
	}

	/** Job 17: the category picker shows the city's groups and children; a child returns its id. */
	@Test
	public void pickCategory() throws Exception {
		installCity(1001);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getFilesDir() + "/velroto/1001.db", null, SQLiteDatabase.OPEN_READWRITE);
		// These rows go straight into the city database; the group count below stays at 5, so the
		// added group 1 is not listed.
		db.execSQL("INSERT INTO Category VALUES (1, '全部', 0, 0), (2, '全部商户', 1, 1)"); // group 1 is not shown
		db.close();
		settings().findViewById(R.id.all4).performClick();
		ErrorCorrectionActivity ec = startNext(ErrorCorrectionActivity.class);
		((ViewGroup) ec.findViewById(R.id.category_items)).getChildAt(0).performClick();
		// The same request intent builds both pickers, so each result matches what the form asked
		// for.
		Intent request = nextStarted();
		selectCategoryActivity picker = Robolectric.buildActivity(selectCategoryActivity.class, request).setup().get();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.expendlist);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(5, adapter.getGroupCount());
		assertEquals("生活服务", ((Category) adapter.getGroup(1)).categoryName);
		assertEquals(2, adapter.getChildrenCount(1));
		assertEquals("快递物流", ((Category) adapter.getChild(1, 1)).categoryName);
		clickChild(list, 1, 1);
		assertTrue(picker.isFinishing());
		// Tapping group 1, child 1 returns category id 22 in the "categoryID" extra.
		assertEquals(22, shadowOf(picker).getResultIntent().getIntExtra("categoryID", -1));
		// back in the picker: no category, nothing changes
		selectCategoryActivity back = Robolectric.buildActivity(selectCategoryActivity.class, request).setup().get();
		back.onBackPressed();
		// A cancelled pick is fed back like a real one; the category list must keep its single
		// row.
		shadowOf(ec).receiveResult(request, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		assertEquals(1, ((ViewGroup) ec.findViewById(R.id.category_items)).getChildCount());
	}

	/** Job 18: need a number (Settings all5) and feedback on a search without results. */
	@Test
	public void needNumberAndFeedback() throws Exception {
		installCity(1001);
		MainTabActivity main = launchMain();
		settings(main).findViewById(R.id.all5).performClick();
		NeedtelActivity need = startNext(NeedtelActivity.class);
		EditText text = (EditText) need.findViewById(R.id.inputshopdesc);
		text.setText("我需要宠物医院的电话");
		// Back with unsent text asks for confirmation; the negative button keeps the screen open.
		need.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("放弃修改吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(need.isFinishing());
		need.findViewById(R.id.commit).performClick();
		assertTrue(need.isFinishing());
		// Need-a-number text sent from settings has no search keyword, so its event is RE_KWD_NIL.
		waitFor(() -> usage("RE_KWD_NIL", "我需要宠物医院的电话") == 1);

		PublicContactActivity pc = tab(main, "PC_ACT", PublicContactActivity.class);
		pc.findViewById(R.id.pc_search).performClick();
		// Stands in for the search screen returning the keyword "咖喱"; with no results, the contact
		// tab opens the feedback form showing that keyword.
		shadowOf(pc).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("searchkeyword", "咖喱"));
		NeedtelActivity feedback = startNext(NeedtelActivity.class);
		assertEquals("咖喱", ((TextView) feedback.findViewById(R.id.showkeyword)).getText().toString());
		((EditText) feedback.findViewById(R.id.inputshopdesc)).setText("想要咖喱店");
		feedback.findViewById(R.id.commit).performClick();
		// Feedback on a search is logged under RE_KWD_ followed by the keyword.
		waitFor(() -> usage("RE_KWD_咖喱", "想要咖喱店") == 1);
	}

	/** Job 19: a suggestion reaches report.php; a stopped server gives "请检查网络". */
	@Test
	public void suggestionSentOrNetworkError() throws Exception {
		installCity(1001);
		SettingActivity setting = settings();
		submitSuggestion(setting, "希望增加夜间药店");
		waitFor(() -> "意见提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// DataServer.reports holds what the server received, which proves the text reached it and
		// did not only produce a toast.
		assertTrue(DataServer.reports().contains("希望增加夜间药店"));
		DataServer.stop();
		try {
			submitSuggestion(setting, "再来一条");
			waitFor(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The restart in finally keeps the server up for the tests that follow, even if the
			// wait times out.
			DataServer.start(new File("target/yphz/server"));
		}
	}

	/** Job 20: Settings all8 finds 1.1 on the server, asks, and OK opens the more-products page. */
	@Test
	public void checkForUpdate() throws Exception {
		installCity(1001);
		settings().findViewById(R.id.all8).performClick();
		// The update check answers later, so the test waits until the latest dialog carries the
		// upgrade title.
		waitFor(() -> "版本升级".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent web = nextStarted();
		// The positive button opens the web screen with a title and a URL as extras, not a
		// browser.
		assertEquals(HelpandcontactActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("更多产品", web.getStringExtra("titlename"));
		assertTrue(web.getStringExtra("url").startsWith("http://www.vendor.example/get/android/"));
	}

	/** Job 21: the help page loads its URL; an .apk link is handed to the browser, another page opens as given. */
	@Test
	public void webPageAndApkLink() throws Exception {
		installCity(1001);
		settings().findViewById(R.id.all7).performClick();
		HelpandcontactActivity help = startNext(HelpandcontactActivity.class);
		WebView web = (WebView) help.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.vendor.example/help/"));
		String apk = "http://www.vendor.example/download/yp.apk";
		// The client returns true for both links, so the WebView itself never loads them.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apk));
		HelpandcontactActivity link = startNext(HelpandcontactActivity.class);
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(apk, browser.getDataString());
		// For an .apk link a new web screen starts, hands the URL to the browser with ACTION_VIEW
		// and finishes itself.
		assertTrue(link.isFinishing());
		String page = "http://www.vendor.example/news/1.html";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));
		HelpandcontactActivity other = startNext(HelpandcontactActivity.class);
		// Any other link opens a fresh web screen that loads the given page.
		assertEquals(page, shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Job 22: the about page shows the version and offers call, mail and the suggestion form. */
	@Test
	public void aboutPage() throws Exception {
		// No city is installed, so the about page needs none.
		AboutUSActivity about = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
		assertEquals("软件版本:1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.call_help).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// ACTION_CALL dials straight away instead of only showing the dialer.
		assertEquals("tel:55501234", call.getDataString());
		about.findViewById(R.id.mailTo_help).performClick();
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail text includes the version line, and the recipient comes as a one-element array.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("软件版本"));
		assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		about.findViewById(R.id.btn_submit).performClick();
		startNext(SuggestionSubmitActivity.class);
	}

	/** Job 23: the more-cities screen opens with its list and its 28-letter index bar; a tap highlights. */
	@Test
	public void moreCitiesOpens() {
		SelectMoreCityActivity more = Robolectric.buildActivity(SelectMoreCityActivity.class).setup().get();
		assertTrue(more.findViewById(R.id.lv_contanct) instanceof ListView);
		LinearLayout bar = (LinearLayout) more.findViewById(R.id.linear_scrollview);
		// The bar holds 28 children, with "A" at index 1; a positive height shows that setup has
		// laid it out.
		assertEquals(28, bar.getChildCount());
		assertEquals("A", ((TextView) bar.getChildAt(1)).getText().toString());
		assertTrue(bar.getChildAt(1).getHeight() > 0);
		// The screen registers itself with the VelrotoEngine singleton when it is created.
		assertEquals(more, com.velroto.commend.VelrotoEngine.getInstance().selectmorecity);
		bar.getChildAt(1).performClick();
		// A tap swaps the tapped letter's background for the highlight drawable.
		assertEquals(R.drawable.bg_indexbar_selectpoint,
				shadowOf(bar.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	/** Job 24: an outgoing call makes the receiver log the running tasks. */
	@Test
	public void outgoingCallLogsTasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, MainTabActivity.class);
		// The fake task list has one task based on MainTabActivity, so its class name is what the
		// receiver must log.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		// Lets the broadcast reach the receiver before the logs are read.
		idle();
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("当前运行的任务名称"))
			logged |= item.msg.equals(MainTabActivity.class.getName());
		assertTrue(logged);
	}

	/** Job 25: one shop number shown by the city's plan and dialled by the user's plan. */
	@Test
	public void numberFormats() throws Exception {
		installCity(1001);
		tab(launchMain(), "PC_ACT", PublicContactActivity.class);
		PublicContactActivity.sharedPreferences().edit().putString("U_IP", "17951").commit();
		// The shop's numbers must be loaded before getPublicContact returns them; index 1 is the
		// number with extension 8001.
		PublicContactActivity.loadTelNumbers(112);
		TelNumber ext = PublicContactActivity.getPublicContact(112).telNumbers.get(1);
		assertEquals("65121202 转 8001", ext.dispNumber());
		PublicContactActivity.readDialingPlan(plan(1001));
		// Under plan 1001 the number is local and dialled as it is, without the extension.
		assertEquals("65121202", ext.dialNumber());
		PublicContactActivity.readDialingPlan(plan(1002));
		// Under plan 1002: 17951 + 010 + 65121202.
		assertEquals("1795101065121202", ext.dialNumber()); // a long-distance call goes through U_IP
		PublicContactActivity.readDialingPlan(plan(2002));
		// Under plan 2002 the SMS number is 011 + 86 + 10 + 65121202, with no IP prefix; the
		// display form stays the same.
		assertEquals("011861065121202", ext.smsNumber());
		assertEquals("65121202 转 8001", ext.dispNumber());
	}

	/** Job 26: app start, a call, a favourite, a quick report and the exit land in UsageData. */
	@Test
	public void usageLog() throws Exception {
		installCity(1001);
		MainTabActivity main = launchMain();
		// AP with data 0 is logged at start.
		waitFor(() -> usage("AP", "0") == 1);
		ShopDetailActivity detail = openShop(tab(main, "PC_ACT", PublicContactActivity.class), 0);
		((ViewGroup) detail.findViewById(R.id.telnumber)).getChildAt(0).performClick();
		detail.findViewById(R.id.collect).performClick();
		detail.findViewById(R.id.error).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The call logs DC with the number id 1011, the favourite logs FA 101, and error item 1
		// logs RE_ERR_NAME for shop 101.
		waitFor(() -> usage("DC", "1011") == 1 && usage("FA", "101") == 1 && usage("RE_ERR_NAME", "101") == 1);
		SettingActivity setting = settings(main);
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the settings tab asks to quit; confirming logs AP 3 and kills the process.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> usage("AP", "3") == 1);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private SettingActivity settings() {
		// Each call launches a new main activity.
		return settings(launchMain());
	}

	/** The settings tab; the TabHost has shown the first tab, which loads the city, before it. */
	private SettingActivity settings(MainTabActivity main) {
		tab(main, "PC_ACT", PublicContactActivity.class);
		return tab(main, "Setting", SettingActivity.class);
	}

	/** Runs the picker the activity just started, taps the child and hands its result back. */
	private int pickCategory(Activity from, int group, int child) {
		Intent request = nextStarted();
		selectCategoryActivity picker = Robolectric.buildActivity(selectCategoryActivity.class, request).setup().get();
		clickChild((ExpandableListView) picker.findViewById(R.id.expendlist), group, child);
		Intent result = shadowOf(picker).getResultIntent();
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), result);
		// The id is read from the same result intent that was passed back to the form.
		return result.getIntExtra("categoryID", -1);
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		// The group must be expanded before the child has a flat list position.
		list.expandGroup(group);
		// Turns the packed group/child position into the row index that performItemClick expects.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, 0);
	}

	private void submitSuggestion(SettingActivity setting, String text) {
		setting.findViewById(R.id.all11).performClick();
		SuggestionSubmitActivity s = startNext(SuggestionSubmitActivity.class);
		((EditText) s.findViewById(R.id.et_suggestion)).setText(text);
		((EditText) s.findViewById(R.id.et_contact)).setText("13900000000");
		s.findViewById(R.id.btn_submit).performClick();
		assertTrue(s.isFinishing());
	}

	private static String planAt(ListView list, int position) {
		// Name is the plan's display name, the same text used to search for it.
		return ((DialingPlan) list.getAdapter().getItem(position)).Name;
	}

	private static DialingPlan plan(int id) {
		// Reads every plan from the database through the query SettingActivity uses; a missing id
		// fails the test.
		for (DialingPlan dp : SettingActivity.loadDialingPlans("Select * from DialingPlan"))
			if (dp.ID == id)
				return dp;
		throw new AssertionError("no plan " + id);
	}

	private static int usage(String event, String data) {
		// Counts the matching rows in the info database; tests expect exactly 1, so a duplicate
		// row also fails.
		return count(PublicContactActivity.DB_INFO, "SELECT * FROM UsageData WHERE EventID=? AND Data=?", event, data);
	}
}
