/*
 * Splash screen that chooses the first-run guide or a location for the local data, prepares the
 * city databases and then opens the city picker or the main tabs. onCreate reads the "yp_data"
 * preferences, and initDB_PATH sets PublicContactActivity.DB_PATH and DB_INFO before starting
 * initDBFile on a worker thread. That thread unpacks bundled zips from assets and, when no default
 * city is configured, prunes selected cities and fetches the city list and update info over HTTP.
 * Results return to the UI thread as messages to handler, which starts the next activity. The
 * static fields set in onCreate (server_api, uniteAccess, conManager, mContext) must exist before
 * any static helper below runs.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WelcomeActivity extends Activity {
	/**
	 * "0" means no default city is configured; initDBFile and handler both branch on this value.
	 */
	public static String CURRENT_CITY = "0";
	public static String server_api;
	public static String uniteAccess = null ;
	/**
	 * systemName is sent as the d= parameter of every server request.
	 */
	public static String systemName = "a",packageName = "";
	public static Context mContext;
	/**
	 * Filled by checkFileIsExist with the selected cities whose files exist, then read by
	 * initUpdateStatus, so the two must run in that order.
	 */
	private static ArrayList<City> citylist;
	public static String DEVICE_ID ;
//	为了更新数据库
	private static String dbVersion;
	/**
	 * Text of the last <url> element parseXml read; null means the server offered no update.
	 */
	private static  String urladd;
	/**
	 * Maps a city's position in citylist to its city id, for cities whose server version differs
	 * from the local one.
	 */
	public static  Map<Integer, Long> updateStatus = new HashMap<Integer, Long>();
	public static ConnectivityManager conManager;
	private long before,after;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		mContext = this;
		//调用服务器地址;
		server_api = getString(R.string.server_api);
		conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		CURRENT_CITY = getString(R.string.current_city);
		// Must be set before the next line, because getVerCode looks up the static packageName
		// rather than the context's package.
		packageName = getPackageName();
		// Query suffix appended to every request, e.g.
		// "devid=<id>&bid=<package>&bver=<version>&d=a".
		uniteAccess= "devid="+getDeviceID()+"&bid="+ getPackageName()+"&bver="+getVersionName()+"&d=" + systemName ;
		SharedPreferences sp = getSharedPreferences("yp_data", MODE_PRIVATE);
		boolean isGuide = sp.getBoolean("GUIDE_ALREADY", false);
		boolean isDBNULL = sp.getBoolean("DATANOTNULL", false);
		// Guide not yet shown and no data flag: mark the guide as shown and open it. Guide shown
		// but no data flag: rebuild the paths from the stored root and continue after 2 s. Data
		// flag set: resolve the storage location fully.
		if (!isGuide&&!isDBNULL) {
			Log.i("myTag","引导界面");
			sp.edit().putBoolean("GUIDE_ALREADY", true).commit();
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		} else if(!isDBNULL&&isGuide){
			String db_path_config = sp.getString("DB_PATH", "");
			PublicContactActivity.DB_PATH = db_path_config + "/velroto/";
			PublicContactActivity.DB_INFO = db_path_config + "/velroto/ypdata";
			// Message 1 lets handler choose between the city picker and the main tabs.
			handler.sendEmptyMessageDelayed(1, 2*1000);
		}else{
				initDB_PATH();
		}
	}
	public String getDeviceID(){
		 TelephonyManager tele = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		 // Also caches the id in the static DEVICE_ID.
		 DEVICE_ID = tele.getDeviceId();
		 return DEVICE_ID;
	}
		
	private String getVersionName(){
			return getVerCode(this);
		}
	 @Override
	 public  String getPackageName(){
		return getApplicationContext().getPackageName();
	 }
	/**
	 * Returns null when the package lookup fails; that null then ends up in the bver= parameter.
	 */
	public static String getVerCode(Context context) {
		String verCode = null;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本号获取异常", e.getMessage());
		}
		return verCode;
	}
	public static Context getContext(){
		return mContext;
	}
	/**
	 * Four outcomes. With no stored root, use external storage when mounted, else the internal
	 * files directory, and save the choice. A stored root equal to external storage is used if
	 * mounted; otherwise the user is asked to move to internal memory or quit. Any other stored
	 * root is treated as internal. Each path that continues runs initDBFile off the UI thread.
	 */
	public void initDB_PATH() {
		Log.i("myTag","初始化数据库路径");
		SharedPreferences sp = getSharedPreferences("yp_data", MODE_PRIVATE);
		String db_path_config = sp.getString("DB_PATH", null);
		final SharedPreferences.Editor edit = sp.edit();
		if (db_path_config == null || db_path_config.trim().equals("")) {// 存储路径为空
			if (SdCardMounted()) {// sd卡正常，将数据存于sd卡
				PublicContactActivity.DB_PATH = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/velroto/";
				PublicContactActivity.DB_INFO = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/velroto/ypdata";
				edit.putString("DB_PATH", Environment
						.getExternalStorageDirectory().getAbsolutePath());
				edit.commit();
				// Copying, unzipping and network calls all happen on this worker thread, so the UI
				// thread stays free.
				new Thread(new Runnable() {
					@Override
					public void run() {
						initDBFile();
					}
				}).start();
			} else {// sd卡出现异常，将数据存于手机内部
				String path = getFilesDir().getAbsolutePath();
				PublicContactActivity.DB_PATH = path + "/velroto/";
				PublicContactActivity.DB_INFO = path + "/velroto/ypdata";
				edit.putString("DB_PATH", path);
				Log.e("当前路径", path);
				edit.commit();
				new Thread(new Runnable() {
					@Override
					public void run() {
						initDBFile();
					}
				}).start();
			}
		} else if (db_path_config.equals(Environment
				.getExternalStorageDirectory().getAbsolutePath())) {
			if (SdCardMounted()) {// sd卡正常
				PublicContactActivity.DB_PATH = db_path_config + "/velroto/";
				PublicContactActivity.DB_INFO = db_path_config
						+ "/velroto/ypdata";
				new Thread(new Runnable() {
					@Override
					public void run() {
						initDBFile();
					}
				}).start();
				// 数据保存在sd卡内部
			} else {// sd卡不正常
				new AlertDialog.Builder(WelcomeActivity.this).setTitle("提示")
						.setMessage("存储卡异常,是否将数据重置于手机内部?")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String path = getFilesDir().getAbsolutePath();
								PublicContactActivity.DB_PATH = path
										+ "/velroto/";
								PublicContactActivity.DB_INFO = path
										+ "/velroto/ypdata";
								// The selected-city preference is cleared because the data now
								// lives in a fresh internal location.
								edit.putString("SelectCity", null);//关于该城市不再选择
								edit.putString("DB_PATH", path);//更改数据库存储路径
								edit.commit();
								new Thread(new Runnable() {
									@Override
									public void run() {
										initDBFile();
									}
								}).start();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new AlertDialog.Builder(WelcomeActivity.this).setTitle("提示")
										.setMessage("请插入存储卡").setPositiveButton("确定", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// Declining to move the data terminates the whole
												// process.
												System.exit(0);
											}
										}).show();
							}
						}).show();
			}
		} else {// 存入手机内部
			PublicContactActivity.DB_PATH = db_path_config + "/velroto/";
			PublicContactActivity.DB_INFO = db_path_config + "/velroto/ypdata";
			new Thread(new Runnable() {
				@Override
				public void run() {
					initDBFile();
				}
			}).start();

		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 opens the city picker when no default city exists, otherwise the main
			// tabs. Message 0 always opens the main tabs. Both finish this activity so Back does
			// not return here.
			switch (msg.what) {
			case 1:
				if(CURRENT_CITY.equals("0")){
					startActivity(new Intent(WelcomeActivity.this,
							SwitchCityActivity.class));
				}else{
				startActivity(new Intent(WelcomeActivity.this,
						MainTabActivity.class));	
				}
				finish();
				break;
			case 0:
				startActivity(new Intent(WelcomeActivity.this,
						MainTabActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	};
	private void initDBFile(){
		File file = new File(PublicContactActivity.DB_INFO);
		// Only a missing ypdata triggers the base unpack: create DB_PATH, copy asset
		// preload_data_0.zip to tmp.zip, and extract it into DB_PATH.
		if (!file.exists()) {
			// 拷贝压缩文件
			File fu = new File(PublicContactActivity.DB_PATH);
			if (!fu.exists()) {
				fu.mkdirs();
			}
			copyZip(0);
			PublicContactActivity.unzipFile(PublicContactActivity.DB_PATH,
						PublicContactActivity.DB_PATH + "tmp.zip");
		 }
		// For a default city, e.g. "12", a missing DB_PATH/12.db is restored by copying asset
		// "12.zip" to "tmp12.zip" and unzipping it.
		if(!CURRENT_CITY.equals("0")){
			File file1 = new File(PublicContactActivity.DB_PATH+CURRENT_CITY + ".db");
			if(!file1.exists()){
				try {
					//拷贝该城市的默认城市的数据库
					 InputStream assetsDB = getAssets().open(CURRENT_CITY + ".zip");
					 OutputStream dbOut = new FileOutputStream(
							 PublicContactActivity.DB_PATH + "tmp"+CURRENT_CITY+".zip");
					  byte[] buffer = new byte[1024];
					  int length;
					  while ((length = assetsDB.read(buffer)) > 0) {
						  dbOut.write(buffer, 0, length);
						  dbOut.flush();
					}
					assetsDB.close();
					dbOut.close();
					PublicContactActivity.unzipFile(PublicContactActivity.DB_PATH,
											PublicContactActivity.DB_PATH + "tmp"+CURRENT_CITY+".zip");
				      } catch (Exception e) {
							   e.printStackTrace();
			   } 
		 }
				
		}
		// Only without a default city are stale selections pruned and the server contacted, and
		// only when a network is available. Every other path signals message 0 after 1 s.
		if(CURRENT_CITY.equals("0")){
			checkFileIsExist();
			if (isConnectInternet()) {
				new Thread(new updateAllcitys()).start();
			}else handler.sendEmptyMessageDelayed(0, 1*1000);
		}else handler.sendEmptyMessageDelayed(0, 1*1000);
	}
//--------------------------数据库管理代码------------------------------------------
//数据表中已选城市对应的数据库文件不存在时，取消该城市的选择
	public static void checkFileIsExist(){
		// Loads every row with Selected=1 into citylist. Then, for each city whose
		// DB_PATH/<CityID>.db file is missing, the row is reset to Selected=0 and the city is
		// dropped from the list.
		SQLiteDatabase city_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO,
				null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		citylist = new ArrayList<City>();
			try {
				Cursor cursor = city_db.rawQuery("Select * from City WHERE Selected=1",
				   		null);
				cursor.moveToFirst();
				int seleCol = cursor.getColumnIndex("Selected");
				int cityCol = cursor.getColumnIndex("CityID");
				int cityNaCol = cursor.getColumnIndex("CityName");
				int numCol = cursor.getColumnIndex("NumRecords");
				int lastCol = cursor.getColumnIndex("LastUpdate");
				int versionCol = cursor.getColumnIndex("DataVersion");
				// Reads one row per pass and advances the cursor at the end, so the count taken
				// after moveToFirst bounds the loop.
				for (int i = 0; i < cursor.getCount(); i++) {
					City ct = new City();
					ct.selected = cursor.getInt(seleCol) == 1;
					ct.cityId = cursor.getInt(cityCol);
					ct.cityName = cursor.getString(cityNaCol);
					ct.numRecords = cursor.getInt(numCol);
					ct.LastUpdate = cursor.getString(lastCol);
					ct.dataVersion = cursor.getString(versionCol);
					citylist.add(ct);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e) {city_db.close();}
				FileUtils utils = new FileUtils();
				Log.i("myTah", citylist.size()+"");
			  for (int i=0;i<citylist.size();i++){
				  City city = citylist.get(i);
				  Log.i("myTah", i+"");
				  Log.i("myTah", citylist.toString());
				boolean exists = utils
						.isFileExist(PublicContactActivity.DB_PATH+ city.cityId + ".db");
				if(!exists){
					city_db.execSQL("update city set Selected=0 where CityID=?",
							new String[] { city.cityId + "" });
					citylist.remove(city);
					// The step back keeps the element that shifted into slot i from being skipped.
					// For [A,B] with A missing, A is removed, i becomes -1 and then 0, and B is
					// checked.
					i--;
				}
			}
			if (city_db.isOpen()) {
				city_db.close();
			}
}
	/**
	 * Makes one update.php request per city in citylist, sending its id and local DataVersion. A
	 * city is recorded in updateStatus only when the server returned a url and a different
	 * version.
	 */
	public static void initUpdateStatus(){
		int index = 0;
		for (City city:citylist) {
			String version_code = city.dataVersion;
			int city_id = city.cityId;
			String cityxml = "http://"+server_api+"/update.php?city="+city_id+"&dv="+version_code+
					"&"+uniteAccess;
			parseXml(cityxml);
			if (urladd!=null&&!version_code.equals(dbVersion)) {
				updateStatus.put(index, (long) city_id);
				// urladd and dbVersion are reset here, although parseXml also resets them before
				// each request.
				urladd = null;
				dbVersion = "";
			}
			index++;
		}
	}
	/**
	 * Clears urladd and dbVersion, then streams the response as GBK XML, keeping the text of the
	 * last <url> and <version> elements. Any exception leaves whatever was parsed so far and is
	 * only printed.
	 */
	public static String parseXml(String cityXml) {// XML格式数据
		urladd = null;
		dbVersion = "";
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			URL url = new URL(cityXml);
			URLConnection connection = url.openConnection();
			InputStream ins = connection.getInputStream();
			xmlPullParser.setInput(ins, "gbk");
			int evtType = xmlPullParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if ("url".equals(tag)) {
						urladd = xmlPullParser.nextText();
						System.out.println(urladd);
					}
					if ("version".equals(tag)) {
						dbVersion = xmlPullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlPullParser.next();
			}
			ins.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return urladd;
	}
	//判断网络是否有链接
	public static boolean isConnectInternet() {
		// Depends on conManager having been set in onCreate.
		NetworkInfo netWorkInfo = conManager.getActiveNetworkInfo();
		return netWorkInfo != null && netWorkInfo.isAvailable();
	}
	public static SharedPreferences sharedPreferences() {
		// Depends on mContext having been set in onCreate.
		return mContext.getSharedPreferences("yp_data", Context.MODE_PRIVATE);
	}
	private class updateAllcitys implements Runnable {
		@Override
		public void run() {
			updateAllCityInfo();
			initUpdateStatus();
			after = System.currentTimeMillis();
			System.out.println("updateAllcitys"+(after-before));
			handler.sendEmptyMessageDelayed(0, 1*1000);
		}
	}
//	网络请求，更新本地城市数据库。
	public static void updateAllCityInfo() {
		// Sends the stored citysVersion (default "0") to dict.php and parses the UTF-8 reply. A
		// new <cityversion> is saved at once. A non-empty <cityid> opens a pending City, and the
		// next <cityname> completes it and adds it to the list. A <cityname> with no pending id is
		// ignored.
		SQLiteDatabase city_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO,
				null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		List<City> list = null;
		try {
			list = new ArrayList<City>();
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			SharedPreferences sp = sharedPreferences();
			SharedPreferences.Editor editor = sharedPreferences().edit();
			String citylistVersion = sp.getString("citysVersion", "0");
			URL url = new URL("http://"+server_api+"/dict.php"
					+ "?city="+citylistVersion+"&"+uniteAccess);
			URLConnection connection = url.openConnection();
			// The 6 s connect timeout applies only to this request; the update.php requests set
			// none.
			connection.setConnectTimeout(6000);
			InputStream ins = connection.getInputStream();
			xmlPullParser.setInput(ins, "utf-8");
			int evtType = xmlPullParser.getEventType();
			boolean flag = false;
			City city = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if ("cityversion".equals(tag)) {
						String listVersion = xmlPullParser.nextText();
						editor.putString("citysVersion", listVersion);
						editor.commit();
					}
					if ("cityid".equals(tag)) {
						if (!xmlPullParser.isEmptyElementTag()) {
							long city_id = Long.parseLong(xmlPullParser
									.nextText());
							flag = true;
							city = new City();
							city.cityId = (int) city_id;
						}
					}
					if ("cityname".equals(tag)) {
						String cityName = xmlPullParser.nextText();
						if (flag) {
							city.cityName = cityName;
							list.add(city);
							flag = false;
							city = null;
						}
					}
				}
				evtType = xmlPullParser.next();
			}
			ins.close();
			Cursor rawQuery = null;
			// An empty reply leaves the table untouched. Otherwise every unselected row is deleted
			// and each listed city not already present is inserted as unselected with zero records
			// and DataVersion 0, so selected rows keep their data.
			if (list != null && list.size() > 0) {
				city_db.execSQL("delete from city where Selected!=1");
				for (City city2 : list) {
					// The previous city's cursor is closed before the next query replaces it.
					if (rawQuery != null) rawQuery.close();
					rawQuery = city_db.rawQuery(
							"select * from city where CityID=?",
							new String[] { city2.cityId + "" });
					if (rawQuery != null && rawQuery.getCount() > 0)
						continue;
					city_db.execSQL("insert into City(Selected,CityID,CityName,NumRecords,LastUpdate,DataVersion) "
							+ "values(0,?,?,0,DATETIME('now','localtime'),0)",
							new Object[] { city2.cityId, city2.cityName });
				}
				rawQuery.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The database is closed after an 800 ms pause, whether or not the request
				// succeeded.
				Thread.sleep(800);
				city_db.close();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拷贝assets目录的zip文件到本地文件夹下
	 * 
	 * @param cityId
	 *            //有可能是城市Id，也可能是原始数据
	 */
	public void copyZip(int cityId) {

		try {
			// Overwrites DB_PATH/tmp.zip with asset preload_data_<cityId>.zip. Failures are
			// silently ignored, so the caller's unzip still runs on whatever file exists.
			InputStream assetsDB = getAssets().open("preload_data_" + cityId + ".zip");
			OutputStream dbOut = new FileOutputStream(
					PublicContactActivity.DB_PATH + "tmp.zip");
			byte[] buffer = new byte[1024];
			Log.e("拷贝开始", "开始了啊");
			int length;
			while ((length = assetsDB.read(buffer)) > 0) {
				dbOut.write(buffer, 0, length);
			}
			Log.e("拷贝完毕	","结束了啊");
			dbOut.flush();
			dbOut.close();
			assetsDB.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 判断sd卡可用性,在系统中获取存储卡状态，判断其是否插入手机
	 * 
	 * @return 可用，返回true
	 */
	public boolean SdCardMounted() {
		try {
			// Only the MEDIA_MOUNTED state counts, so a card mounted read-only yields false.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}	
}
