/*
 * Lets the user pick the current city from the City table of the info database, showing the chosen
 * city on top and the other cities in a list. loadCityData builds a query, and loadCity runs it
 * into citylist, which MyListAdapter reads directly, so the list must be refilled before
 * notifyDataSetChanged is called. A click stores the city in the yp_data preferences and in
 * PublicContactActivity statics, indexes that city's own database in the background and opens
 * MainTabActivity. A long press offers to re-download or delete the city's data, and leaving
 * without a current city asks the user first.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.commend.VelrotoEngine;
import com.velroto.thread.UpdateAllCityThread;

import java.util.ArrayList;

public class SwitchCityActivity extends Activity {
	/**
	 * Long-press menu labels; their indices 0 (update) and 1 (delete) are the which values
	 * switched on in the dialog listener.
	 */
	private static final String[] editCitydb = { "更新", "删除" };
	MyListAdapter adapter;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread; it is handed
	 * to UpdateAllCityThread and DownloadCityTask.
	 */
	Handler handler = new Handler();
	private Cursor cursor;
	/**
	 * The adapter reads this same list, so loadCity clears and refills it in place rather than
	 * replacing it.
	 */
	private ArrayList<City> citylist; // 包装数据库数据用

	private LinearLayout bgView;
	private TextView downStatus;
	private TextView empty_city;
	private TextView other_cities;

	ListView myList;

	/**
	 * True only when there is an active network and it reports itself available; checked before a
	 * download starts.
	 */
	public boolean isConnectInternet() {

		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		return networkInfo != null && networkInfo.isAvailable();
	}

	protected void loadCityData() {
		// When the resource is "0", every selected city except the one saved in preferences is
		// listed; otherwise only the city with that fixed id is listed.
		if (getString(R.string.current_city).equals("0")) {
			SharedPreferences sharedPreferences = getSharedPreferences("yp_data", Context.MODE_PRIVATE);
			String SelectCity = sharedPreferences.getString("SelectCity", null);

			if (SelectCity != null) {
				// SelectCity is concatenated into the SQL, so the saved value must be a bare
				// numeric id; that city is left out because setCurrentCity shows it at the top.
				loadCity("Select * from City WHERE Selected=1 and CityID != " + SelectCity);
			} else {
				loadCity("Select * from City WHERE Selected=1");

			}
		} else {
			loadCity("Select * from City WHERE CityID=" + getString(R.string.current_city) + "");
		}

	}

	/**
	 * onCreate loads no rows itself, so this first onResume fills the list; it runs again on each
	 * return, so cities added in CommonDownloadDbActivity show up.
	 */
	public void onResume() {
		super.onResume();
		loadCityData();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_city);

		empty_city = (TextView) findViewById(R.id.empty_city);
		other_cities = (TextView) findViewById(R.id.other_cities);

		// Starts a background refresh and gives it the main-thread handler.
		new UpdateAllCityThread(handler).start();
		bgView = (LinearLayout) findViewById(R.id.bgView);
		downStatus = (TextView) findViewById(R.id.btn_update_download);
		Button btn_get_more = (Button) findViewById(R.id.btn_get_more);

		btn_get_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inten = new Intent(SwitchCityActivity.this, CommonDownloadDbActivity.class);
				startActivity(inten);
			}
		});

		TextView tv_current_city = (TextView) findViewById(R.id.tv_current_city);

		SharedPreferences spf = getSharedPreferences("yp_data", Context.MODE_PRIVATE);
		String SelectCity = spf.getString("SelectCity", null);
		if (SelectCity != null) {
			setCurrentCity(tv_current_city, SelectCity);

		}

		// The adapter starts on an empty citylist and is filled by the onResume that follows
		// onCreate.
		adapter = new MyListAdapter(this);
		myList = (ListView) findViewById(R.id.lv_other_cities);
		myList.setAdapter(adapter);
		myList.setDivider(null);

		myList.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The list position indexes citylist directly; this holds because the adapter is
				// backed by the same list with no header rows.
				final City city = citylist.get(position);

				new AlertDialog.Builder(SwitchCityActivity.this)
						.setTitle(getResources().getString(R.string.hint))
						.setItems(editCitydb, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									if (isConnectInternet()) {
										// Option 0 re-downloads the city's data; while the task
										// runs, the status text changes to the cancel label.
										DownloadCityTask downloadCityTask = new DownloadCityTask(downStatus,
												SwitchCityActivity.this, handler, bgView);
										downloadCityTask.execute(city);
										downStatus.setText("取消");
									} else {
										new AlertDialog.Builder(SwitchCityActivity.this).setTitle("提示ʾ")
												.setMessage("请检查您的网络").setPositiveButton("确定", null).show();
									}
									break;
								case 1:
									// Option 1 deletes the city's database file and marks the city
									// unselected with version 0 in the info database. It then
									// removes the city from the list at the same position, so the
									// adapter stays in step without a new query.
									FileUtils utils = new FileUtils();
									utils.deleteFile(PublicContactActivity.DB_PATH + city.cityId + ".db");
									SQLiteDatabase city_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO,
											null, SQLiteDatabase.OPEN_READWRITE);
									city_db.execSQL("update city set Selected=0,DataVersion=0 where cityId="
											+ city.cityId);
									city_db.close();

									citylist.remove(position);
									adapter.notifyDataSetChanged();
								default:
									break;
								}
								dialog.dismiss();
							}
						}).setNeutralButton("取消", null).show();

				// The long press is consumed, so no click follows it.
				return true;

			}
		});

		myList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City city = citylist.get(position);

				// Indexes the chosen city's database in the background; the switch below does not
				// wait for it to finish.
				new create_Index_DB().execute(String.valueOf(city.cityId));
				// The new id goes both into these statics and into preferences, so back() and
				// onKeyDown both see a current city afterwards.
				PublicContactActivity.currentCityID = String.valueOf(city.cityId);
				PublicContactActivity.shouldReset = true;
				Editor editor = getSharedPreferences("yp_data", Context.MODE_PRIVATE).edit();
				// DATANOTNULL is committed on its own first; a second commit then saves
				// SelectCity.
				editor.putBoolean("DATANOTNULL", true).commit();
				editor.putString("SelectCity", PublicContactActivity.currentCityID);
				editor.commit();

				Toast.makeText(SwitchCityActivity.this, "正在切换城市...", Toast.LENGTH_SHORT).show();
				Log.e("myTag", "打开主界面");
				// If the tab activity is already alive, its public-contact tab is selected before
				// it is brought forward.
				if (VelrotoEngine.getInstance().maintabActivity != null) {
					VelrotoEngine.getInstance().maintabActivity.group.check(R.id.radioPublicContact);
				}
				startActivity(new Intent(SwitchCityActivity.this, MainTabActivity.class));
				Log.e("myTag", "publicActivity running status " + PublicContactActivity.isRunning);
				finish();
				// finish() only schedules teardown, so this call still runs.
				FavoriteActivity.initPublicLists();
			}
		});

	}

	/**
	 * Looks the name up only among selected cities; if the saved id is unselected or missing, the
	 * label keeps its layout text.
	 */
	private void setCurrentCity(TextView tv_current_city, String SelectCity) {
		String sql = "select CityName from City where Selected=1 and CityID=" + SelectCity;
		SQLiteDatabase city_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO, null,
				SQLiteDatabase.OPEN_READWRITE);
		Cursor cursor = city_db.rawQuery(sql, null);
		// The cursor is tied to the activity lifecycle until it is read; it is then taken back and
		// closed, as its database is, whether or not a row was found, so no restart requeries it.
		startManagingCursor(cursor);

		int cityNaCol;
		String cityName;
		if (cursor != null && cursor.moveToNext()) {
			cityNaCol = cursor.getColumnIndex("CityName");
			cityName = cursor.getString(cityNaCol);
			tv_current_city.setText(cityName);
		}
		stopManagingCursor(cursor);
		cursor.close();
		city_db.close();
	}

	/**
	 * Click handler named in the layout; a null id and "0" both mean no city is chosen, so the
	 * screen stays open and shows a notice.
	 */
	public void back(View view) {

		if (PublicContactActivity.currentCityID == null
				|| PublicContactActivity.currentCityID.equals("0")) {

			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			alertbBuilder.setIcon(0).setTitle("提示").setMessage("您必须选择一个当前城市").setPositiveButton("确定", null)
					.create();
			alertbBuilder.show();
		} else {
			finish();
		}
	}

	/**
	 * Returns the City row with this id, or null when no row matches; the info database is opened
	 * read-write on each call. If the first read throws, it waits 120 ms and queries once more,
	 * and an exception there passes to the caller, with finally still closing the database.
	 */
	public static City getCityById(int cityId) {
		Cursor cursor;
		City city;
		SQLiteDatabase city_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO, null,
				SQLiteDatabase.OPEN_READWRITE);
		try {
			cursor = city_db.rawQuery("Select * from City WHERE CityID=" + cityId, null);
			int seleCol = cursor.getColumnIndex("Selected");
			int cityCol = cursor.getColumnIndex("CityID");
			int cityNaCol = cursor.getColumnIndex("CityName");
			int numCol = cursor.getColumnIndex("NumRecords");
			int lastCol = cursor.getColumnIndex("LastUpdate");
			int versionCol = cursor.getColumnIndex("DataVersion");
			// On an empty result moveToFirst returns false, and the count check then sends it to
			// the null return.
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				city = new City();
				city.selected = cursor.getInt(seleCol) == 1;
				city.cityId = cursor.getInt(cityCol);
				city.cityName = cursor.getString(cityNaCol);
				city.numRecords = cursor.getInt(numCol);
				city.LastUpdate = cursor.getString(lastCol);
				city.dataVersion = cursor.getString(versionCol);
			} else {
				cursor.close();
				return null;
			}
			cursor.close();
			city_db.close();
		} catch (Exception e) {
			try {
				Thread.sleep(120);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			cursor = city_db.rawQuery("Select * from City WHERE CityID=" + cityId, null);
			int seleCol = cursor.getColumnIndex("Selected");
			int cityCol = cursor.getColumnIndex("CityID");
			int cityNaCol = cursor.getColumnIndex("CityName");
			int numCol = cursor.getColumnIndex("NumRecords");
			int lastCol = cursor.getColumnIndex("LastUpdate");
			int versionCol = cursor.getColumnIndex("DataVersion");
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				city = new City();
				city.selected = cursor.getInt(seleCol) == 1;
				city.cityId = cursor.getInt(cityCol);
				city.cityName = cursor.getString(cityNaCol);
				city.numRecords = cursor.getInt(numCol);
				city.LastUpdate = cursor.getString(lastCol);
				city.dataVersion = cursor.getString(versionCol);
			} else {
				cursor.close();
				return null;
			}
			cursor.close();
			city_db.close();
		} finally {
			if (city_db.isOpen()) {
				city_db.close();
			}
		}
		return city;
	}
//市州信息
	protected void loadCity(String sql) {
		// Columns are looked up by name, so the query must return Selected, CityID, CityName,
		// NumRecords, LastUpdate and DataVersion. An SQLiteException is only logged and can leave
		// the list empty or part-filled.
		if (citylist == null) {
			citylist = new ArrayList<City>();
		} else {
			citylist.clear();
		}
		SQLiteDatabase city_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO, null,
				SQLiteDatabase.OPEN_READWRITE);
		try {
			cursor = city_db.rawQuery(sql, null);
			startManagingCursor(cursor);

			cursor.moveToFirst();

			int seleCol = cursor.getColumnIndex("Selected");
			int cityCol = cursor.getColumnIndex("CityID");
			int cityNaCol = cursor.getColumnIndex("CityName");
			int numCol = cursor.getColumnIndex("NumRecords");
			int lastCol = cursor.getColumnIndex("LastUpdate");
			int versionCol = cursor.getColumnIndex("DataVersion");

			// Each pass reads the current row and then moves one row ahead, so each of the
			// getCount rows is read once.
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
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			city_db.close();
		}

	}
	
	/**
	 * On back, a stored SelectCity other than "0" reopens MainTabActivity and closes this screen;
	 * otherwise a dialog lets the user confirm leaving. super.onKeyDown runs for every key, yet
	 * false is always returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			SharedPreferences sp = getSharedPreferences("yp_data", Context.MODE_PRIVATE);
			String currentcity = sp.getString("SelectCity", "0");
			if (!currentcity.equals("0")) {
				Intent intent = new Intent(SwitchCityActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
				Log.e("finish掉了", "finish了");
			} else {
				new AlertDialog.Builder(SwitchCityActivity.this).setTitle("真的要离开？") // 提示框标题
																		.setMessage("你确定要离开?") // 提示框内容
																		.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 定义一个显示一般信息的提示框的按钮
																					// ,它的监听器的点击事件

																					public void onClick(DialogInterface dialog, int which) {// 退出应用程序
																						finish();
																					}
																				})
																		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int which) {
																			} // 点击取消后将对话框消失掉
																		}).show();
			}
		}
		super.onKeyDown(keyCode, event);
		return false;
	}

	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
			// Switches between the empty notice and the list header after each change; it reads
			// the outer adapter field, which is this same instance once onCreate has assigned it.
			if (adapter.getCount() < 1) {

				empty_city.setVisibility(View.VISIBLE);
				other_cities.setVisibility(View.GONE);

			} else {

				empty_city.setVisibility(View.GONE);
				other_cities.setVisibility(View.VISIBLE);
			}
		}

		public MyListAdapter(Context context) {

			inflater = LayoutInflater.from(context);

			// Keeps getCount from hitting a null list when the adapter is built before loadCity
			// has run.
			if (citylist == null)
				citylist = new ArrayList<City>();

		}

		@Override
		public int getCount() {

			return citylist.size();
		}

		@Override
		public Object getItem(int position) {
			return citylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, which matches the click listeners that look cities up by
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their Holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			Holder myHolder = null;
			if (convertView == null) {
				myHolder = new Holder();
				convertView = inflater.inflate(R.layout.switch_city_item, null);
				myHolder.tv_other_city = (TextView) convertView.findViewById(R.id.tv_other_city);
				myHolder.divide = convertView.findViewById(R.id.divide);
				
				convertView.setTag(myHolder);
			} else
				myHolder = (Holder) convertView.getTag();
			
			City city = citylist.get(position);

			myHolder.tv_other_city.setText(city.cityName);
			// Only the last row hides its divider, and the else branch shows it again on recycled
			// rows. Example: with 3 cities, only position 2 hides it.
			if (position == getCount()-1) {
				myHolder.divide.setVisibility(View.GONE);
			}else {
				myHolder.divide.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
		class Holder {

			TextView tv_other_city;
			View divide;

		}

	}

	/**
	 * Being static, it keeps no reference to the activity, which finishes right after starting it;
	 * params[0] is the city id that names the database file under DB_PATH.
	 */
	public static class create_Index_DB extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			SQLiteDatabase city_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_PATH + params[0] + ".db",
					null, SQLiteDatabase.OPEN_READWRITE);
			// Waits once for 123 ms if another thread holds the lock, then goes on whether or not
			// the lock has been released.
			if (city_db.isDbLockedByOtherThreads()) {
				try {
					Thread.sleep(123);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// IF NOT EXISTS makes repeat runs do nothing; pc_shopID is UNIQUE, so SQLite refuses
			// to create it if PublicContact holds duplicate ShopID values.
			String sql = "Create unique index if not exists  pc_shopID on PublicContact(ShopID ASC)";
			String sql2 = "Create index  if not exists  TN_shopID on TelNumbers(ShopID ASC)";
			city_db.execSQL(sql);
			city_db.execSQL(sql2);
			city_db.close();
			String result = "Over";
			Log.e("当前语句1", sql + "语句2" + sql2);
			return result;
		}

	}

}
