/*
 * Shows a settings screen whose rows open other screens, a share sheet or an update check, and
 * keeps a dialing-prefix number in shared preferences. onCreate wires every row and the prefix
 * field to onClick, then readDialingPlan fills the field and the current city name; onRestart
 * repeats that read so changes made on other screens show on return. Each text change in the
 * prefix field is written straight back by saveIPNumber. The update check runs UpdateUtil's task
 * on a worker thread and reports through handler, which first closes updateDialog, so checkUpdate
 * must create that dialog before any message arrives. loadDialingPlans is a static helper that
 * refills one shared list from the contacts database.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes sent to handler; the update check's outcome picks which of these arrives and
	 * so which feedback is shown.
	 */
	public static final int UPDATA_CLIENT = 20;
	public static final int NETWORK_ERROR = 21;
	public static final int DOWN_ERROR = 22;
	public static final int NO_UPDATE = 23;
	public static final int intentWeb = 24;
	private ProgressDialog updateDialog;
	private UpdateUtil util;
	private EditText ipNumberEdit;
	public static final String TAG = "Setting";
	/**
	 * Shared static result of loadDialingPlans; each call clears and refills this same list, so a
	 * list returned earlier changes too.
	 */
	public static ArrayList<DialingPlan> dialingPlan_list;
	private RelativeLayout all6;
	/**
	 * Device identifier from the telephony service; static, so it is shared by all instances and
	 * overwritten by onCreate and getDeviceID.
	 */
	private static String DEVICE_ID;
	private static String DB_info = PublicContactActivity.DB_INFO;

	@Override
	protected void onStop() {
		Log.e("页面状态", "OnStop方法");
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		RelativeLayout all1 = (RelativeLayout) findViewById(R.id.all1);
		all1.setOnClickListener(this);

		RelativeLayout all2 = (RelativeLayout) findViewById(R.id.all2);
		all2.setOnClickListener(this);

		RelativeLayout all3 = (RelativeLayout) findViewById(R.id.all3);
		all3.setOnClickListener(this);

		RelativeLayout all4 = (RelativeLayout) findViewById(R.id.all4);
		all4.setOnClickListener(this);

		RelativeLayout all5 = (RelativeLayout) findViewById(R.id.all5);
		all5.setOnClickListener(this);

		all6 = (RelativeLayout) findViewById(R.id.all6);
		all6.setOnClickListener(this);

		RelativeLayout all7 = (RelativeLayout) findViewById(R.id.all7);
		all7.setOnClickListener(this);

		RelativeLayout all8 = (RelativeLayout) findViewById(R.id.all8);
		all8.setOnClickListener(this);

		RelativeLayout all9 = (RelativeLayout) findViewById(R.id.all9);
		all9.setOnClickListener(this);

		RelativeLayout all10 = (RelativeLayout) findViewById(R.id.all10);
		all10.setOnClickListener(this);

		RelativeLayout all11 = (RelativeLayout) findViewById(R.id.all11);
		all11.setOnClickListener(this);
		RelativeLayout all12 = (RelativeLayout) findViewById(R.id.all12);
		all12.setOnClickListener(this);
		ipNumberEdit = (EditText) findViewById(R.id.ipNumber);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		DEVICE_ID = tm.getDeviceId();

		ipNumberEdit.setOnClickListener(this);
		// The watcher saves on every edit, so the prefix persists without a save button.
		ipNumberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				saveIPNumber();
			}
		});
		// The watcher is already attached here, so the setText inside readDialingPlan fires
		// afterTextChanged and writes the loaded value straight back.
		readDialingPlan();
	}

	/**
	 * Opens the product page with a URL built from the current_city resource, a freshly read
	 * device id and WelcomeActivity.packageName; handler calls this for the intentWeb message.
	 */
	public void intentDownloadAPK() {

		String URL;
		Intent intent3 = new Intent(SettingActivity.this,
				HelpandcontactActivity.class);
		intent3.putExtra("titlename", "更多产品");
		intent3.putExtra("btnname", "更新设置");

		String city = getString(R.string.current_city);
		URL = "http://www.vendor.example/get/android/?d=android&city=" + city
				+ "&uid=" + getDeviceID() + "&bid=" + WelcomeActivity.packageName;
		intent3.putExtra("url", URL);
		intent3.putExtra("cityid", PublicContactActivity.currentCityID);
		intent3.putExtra("deviceid",DEVICE_ID);
		startActivity(intent3);
	}

	/**
	 * Loads the prefix saved under U_IP, defaulting to empty, and shows the name of the city with
	 * id currentCityID; if no city matches, the label keeps its previous text.
	 */
	protected void readDialingPlan() {
		SharedPreferences sp = PublicContactActivity.sharedPreferences();
		String ipNumber = sp.getString("U_IP", "");

		ipNumberEdit.setText(ipNumber);

		City city = SwitchCityActivity
				.getCityById(Integer.valueOf(PublicContactActivity.currentCityID));
		if (city != null) {
			TextView tv = (TextView) this.findViewById(R.id.currentCityName);
			tv.setText(city.cityName);
		}
	}

	/**
	 * commit writes synchronously on the calling thread, here the UI thread, once per keystroke.
	 */
	protected void saveIPNumber() {
		SharedPreferences.Editor editor = PublicContactActivity
				.sharedPreferences().edit();
		String ipNumber = ipNumberEdit.getText().toString();
		if (ipNumber != null) {
			editor.putString("U_IP", ipNumber);
		} else {
			editor.putString("U_IP", "");
		}
		Log.e("IP_SET", ipNumber);

		editor.commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		readDialingPlan();
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.all1:
			startActivity(new Intent(this, DialingPlanActivity.class));
			break;
		case R.id.all2:
			PublicContactActivity.switchCity();
			break;
		case R.id.all3:
			// When CURRENT_CITY is "0" the database download screen opens instead of the products
			// page.
			if (!WelcomeActivity.CURRENT_CITY.equals("0")) {
				Intent intent3 = new Intent(SettingActivity.this,
						HelpandcontactActivity.class);
				intent3.putExtra("titlename", "更多产品");
				intent3.putExtra("btnname", "更新设置");

				String URL = "http://www.vendor.example/products/?d=android&city=%@&uid=%@";
				intent3.putExtra("url", URL);
				intent3.putExtra("cityid", PublicContactActivity.currentCityID);
				intent3.putExtra("deviceid",DEVICE_ID);
				startActivity(intent3);
			} else {
				Intent inten = new Intent(SettingActivity.this,
						DownloadDBActivity.class);
				startActivity(inten);
			}
			break;
		case R.id.all4:
			Intent inte = new Intent(SettingActivity.this,
					ErrorCorrectionActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("shopId", 0);
			mBundle.putString("errorTel", "");
			inte.putExtras(mBundle);
			startActivity(inte);
			break;
		case R.id.all5:
			Intent intent8 = new Intent(SettingActivity.this,
					NeedtelActivity.class);
			intent8.putExtra("titlename", "我需要电话");
			startActivity(intent8);
			break;
		case R.id.all6:
			ipNumberEdit.clearFocus();
			ipNumberEdit.setFocusable(true);
			break;
		case R.id.ipNumber:
			saveIPNumber();
			break;
		case R.id.all7:
			Intent intent2 = new Intent(SettingActivity.this,
					HelpandcontactActivity.class);
			intent2.putExtra("titlename", "使用帮助");
			intent2.putExtra("btnname", "更新设置");
			String URL = "http://www.vendor.example/help/?d=android&city=%@&uid=%@";
			intent2.putExtra("url", URL);
			intent2.putExtra("cityid", PublicContactActivity.currentCityID);
			intent2.putExtra("deviceid", DEVICE_ID);
			startActivity(intent2);
			break;
		case R.id.all8:
			// Exceptions while starting the check are only printed, so the user gets no toast for
			// them.
			try {
				checkUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.all12:
			String message = getResources().getString(R.string.recommend);

			// A plain ACTION_SEND lets any app that accepts plain text share the recommend string.
			Intent smsIntent = new Intent("android.intent.action.SEND");
			smsIntent.setType("text/plain");
			smsIntent.putExtra("android.intent.extra.TEXT", message);

			startActivity(smsIntent);
			break;

		case R.id.all9:
			Intent intent3 = new Intent(SettingActivity.this,
					HelpandcontactActivity.class);
			intent3.putExtra("titlename", "更多产品");
			intent3.putExtra("btnname", "更新设置");
			// Unlike all3, this URL carries the city resource and uniteAccess, and the city and
			// device id come from WelcomeActivity rather than this class.
			String URL2 = "http://www.vendor.example/get/android/?d=android"
					+ "&city=" + getString(R.string.current_city) + "&"
					+ WelcomeActivity.uniteAccess;
			intent3.putExtra("url", URL2);
			intent3.putExtra("cityid",
					WelcomeActivity.CURRENT_CITY);
			intent3.putExtra("deviceid", WelcomeActivity.DEVICE_ID);
			
			startActivity(intent3);
			break;
		case R.id.all10:
			Intent intent4 = new Intent(SettingActivity.this,
					HelpandcontactActivity.class);
			intent4.putExtra("titlename", "关于我们");
			intent4.putExtra("url", "http://www.vendor.example/about/?d=a&devid=");
			intent4.putExtra("deviceid", DEVICE_ID);
			intent4.putExtra("bid", PublicContactActivity.packageName);
			intent4.putExtra("bver", PublicContactActivity.getVerCode(this));
			startActivity(intent4);
			break;
		case R.id.all11:
			startActivity(new Intent(this, SuggestionSubmitActivity.class));

			break;
		}
	}

	/************************** 检测升级 ******************************/

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog before its own action, so the dialog never
			// outlives the check's result.
			if (updateDialog.isShowing()) {
				updateDialog.dismiss();
			}
			switch (msg.what) {
			case UPDATA_CLIENT:
				util.showUpdataDialog();
				break;
			case NETWORK_ERROR:
				Toast.makeText(SettingActivity.this, "获取更新失败",
						Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				Toast.makeText(SettingActivity.this, "下载失败", Toast.LENGTH_LONG)
						.show();
				break;
			case NO_UPDATE:
				Toast.makeText(SettingActivity.this, "已经是最新版本无需升级",
						Toast.LENGTH_SHORT).show();
				break;
			case intentWeb:
				intentDownloadAPK();
			}
		}
	};

	/**
	 * Shows a progress dialog, builds the check URL from the server_api resource plus uniteAccess,
	 * and when connected starts CheckVersionTask on a new thread that reports back through
	 * handler. Offline, the dialog closes at once and a toast asks the user to check the network.
	 */
	private void checkUpdate() throws Exception {
		updateDialog = ProgressDialog.show(this, "升级", "正在检查更新，请稍候");
		
		String add = getResources().getString(R.string.server_api);

		String xmlurl = "http://" + add + "/chkupdate.php?";
		String urls = xmlurl + WelcomeActivity.uniteAccess;
		util = new UpdateUtil(SettingActivity.this, handler,urls);
		Log.e("XMLurl", urls);
		if (util.isConnectInternet()) {
			// CheckVersionTask is an inner class, so it is created through util and shares that
			// instance's URL and handler.
			UpdateUtil.CheckVersionTask cv = util.new CheckVersionTask();
			new Thread(cv).start();
		} else {
			updateDialog.dismiss();
			Toast.makeText(SettingActivity.this, "请检查您的网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * read the dialing plan from SQLite
	 * 
	 * @param sql
	 * @return Array List<DiallingPlan>
	 */
	public static ArrayList<DialingPlan> loadDialingPlans(String sql) {
		if (null == dialingPlan_list) {
			dialingPlan_list = new ArrayList<DialingPlan>();
		} else {
			dialingPlan_list.clear();
		}

		// Opens the database at DB_info with localized collators disabled and closes it before
		// returning.
		SQLiteDatabase yp_db = SQLiteDatabase.openDatabase(DB_info, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = yp_db.rawQuery(sql, null);
		cursor.moveToFirst();

		// Column indexes are looked up once by name so the loop reads each row by index.
		int orderCol = cursor.getColumnIndex("OrderID");
		int localCol = cursor.getColumnIndex("Local");
		int idCol = cursor.getColumnIndex("ID");
		int countryCol = cursor.getColumnIndex("CountryCode");
		int areaCol = cursor.getColumnIndex("AreaCode");
		int nameCol = cursor.getColumnIndex("Name");
		int dddCol = cursor.getColumnIndex("DDD");
		int iddCol = cursor.getColumnIndex("IDD");

		// The cursor is stepped by hand: moveToFirst, then one moveToNext per pass, getCount
		// passes in all; for 3 rows it reads rows 0, 1, 2, and with zero rows the body never runs.
		for (int i = 0; i < cursor.getCount(); i++) {
			DialingPlan dp = new DialingPlan();
			dp.orderID = cursor.getInt(orderCol);
			dp.local = cursor.getString(localCol);
			dp.ID = cursor.getInt(idCol);
			dp.countryCode = cursor.getString(countryCol);
			dp.areaCode = cursor.getString(areaCol);
			dp.Name = cursor.getString(nameCol);
			dp.DDD = cursor.getString(dddCol);
			dp.IDD = cursor.getString(iddCol);

			dialingPlan_list.add(dp);
			cursor.moveToNext();
		}
		cursor.close();
		yp_db.close();
		return dialingPlan_list;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) asks for confirmation; confirming calls Db_yp
		// and kills this app's process instead of finishing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { // 监控/拦截/屏蔽返回键
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			alertbBuilder
					.setTitle("真的要离开？")
					.setMessage("你确定要离开？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ErrorCorrectionActivity.Db_yp("'AP',3)");
									int nPid = android.os.Process.myPid();
									android.os.Process.killProcess(nPid);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			alertbBuilder.show();
		} else if ((keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			ErrorCorrectionActivity.Db_yp("'AP',2)");
		}

		// Returns true for Back and Home so the system does not also handle them; a held Back with
		// a repeat count above 0 is consumed without a dialog.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
				|| super.onKeyDown(keyCode, event);
	}

	/**
	 * Re-reads the id and stores it in the shared static field before returning it, so later
	 * intents in this class see the same value.
	 */
	public String getDeviceID() {
		TelephonyManager tele = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		DEVICE_ID = tele.getDeviceId();
		return DEVICE_ID;
	}

	public String getPackageName() {
		return getApplicationContext().getPackageName();
	}

}
