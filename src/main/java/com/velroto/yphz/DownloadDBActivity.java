/*
 * Lists city directory databases and lets the user download, update, cancel or delete them.
 * WelcomeActivity.CURRENT_CITY picks one of two screens in onCreate: any value other than "0"
 * shows one city whose button is enabled only after a background version check through parseXml.
 * "0" shows two lists: MyListAdapter for cities with Selected=1 and UnDownloadListAdapter for the
 * other cities with CityID>0. Queries run on worker threads in loadCity and hand their cursors to
 * the main thread through handler. Running DownloadCityTask objects sit on each button's tag and
 * in downloadList, and isDownload and isUpdate block a second download or update while one is
 * running.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownloadDBActivity extends Activity {

	/**
	 * Stays null on the single-city screen, and handler tests it to tell which lists exist to
	 * reload.
	 */
	private MyListAdapter adapter;
	/**
	 * Column positions matching the select list used by loadCity: selected, cityId as _id,
	 * cityName, numRecords, LastUpdate, dataVersion. onCreate reads its Select * row with the same
	 * indexes, so that read depends on the City table's own column order.
	 */
	public static final int SELECTED_INDEX = 0;
	public static final int CITY_ID_INDEX = 1;
	public static final int CITY_NAME_INDEX = 2;
	public static final int NUM_RECORDS_INDEX = 3;
	public static final int LAST_UPDATE_INDEX = 4;
	public static final int DATA_VERSION_INDEX = 5;
	private UnDownloadListAdapter unDownloadAdapter;
	/**
	 * Both are set by parseXml from the server reply. checkCURRENT_CITY compares dbVersion with
	 * the city's stored version and then resets both.
	 */
	private String urladd;
	private String dbVersion;
	private ListView lv_update_cities;
	private ListView lv_download_cities;
	private String currentCityID;
	private TextView empty_update_city_tip;
	private TextView empty_download_city_tip;
	/**
	 * onCreate replaces this with the map held by WelcomeActivity, so both activities share one
	 * map. MyListAdapter treats its values as city ids (Long) to decide which rows get an update
	 * button, while the update confirm removes the entry whose key equals the row position.
	 */
	private Map<Integer, Long> updateStatus = new HashMap<Integer, Long>();
	/**
	 * Maps city id to the running task, so a recycled row can restore its tag and its "取消" label.
	 * Entries are removed on cancel, and on handler message 1 by msg.arg1.
	 */
	private Map<Integer, DownloadCityTask> downloadList = new HashMap<Integer, DownloadCityTask>();
	public boolean cursorStatus = false;
	/**
	 * isDownload guards downloads and isUpdate guards updates. Each is set when a task starts and
	 * cleared on cancel or on handler message 1, so each kind allows one task at a time.
	 */
	private boolean isDownload = false;
	private boolean isUpdate = false;
	/**
	 * Built while the activity is created on the main thread, so its messages and the runnables
	 * posted to it by loadCity and checkCURRENT_CITY run there and may touch views.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 marks a finished task. The flags are cleared, the task leaves downloadList
			// and the lists reload so the city moves to its new list.
			if (msg.what == 1) {
				Toast.makeText(DownloadDBActivity.this, "数据库更新完毕", Toast.LENGTH_SHORT)
						.show();
				if (isDownload) {
					isDownload = false;
				}
				if (isUpdate) {
					isUpdate = false;
				}
				// arg1 is taken as the city id, the same key the click handlers use with
				// downloadList.
				downloadList.remove(Integer.valueOf(msg.arg1));
				if (adapter != null) {
					loadCity(
							"Select selected,cityId as _id,cityName,numRecords,LastUpdate,dataVersion from City WHERE Selected=1",
							true);
				}
				if (unDownloadAdapter != null) {
					loadCity(
							"Select selected,cityId as _id,cityName,numRecords,LastUpdate,dataVersion from City WHERE Selected!=1 and CityID>0",
							false);
				}
				// Both adapters are null only on the single-city screen, where the finished update
				// turns the button back into the grey, unclickable "最新" state.
				if (adapter == null && unDownloadAdapter == null) {
					if (btn_update_download != null && bgView != null) {
						btn_update_download.setClickable(false);
						btn_update_download.setTextColor(Color.GRAY);
						btn_update_download.setText("最新");
						bgView.setBackgroundResource(R.drawable.btn_invalid);
					}
				}
			} else if (msg.what == 2) {
				// What 2 only shows a network error toast and changes no state.
				Toast.makeText(DownloadDBActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private LinearLayout bgView;
	private TextView btn_update_download;
	/**
	 * Toggled by edit and read by both bindView methods. EDIT hides download buttons and turns
	 * update buttons into delete buttons.
	 */
	private WindowStatus displayStatus = WindowStatus.DISPALY;
	private Button btn_edit;
	City city;

	enum WindowStatus {
		DISPALY, EDIT;
	}

	/**
	 * Returns false when there is no active network, otherwise whether that network is available.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "0" selects the two-list screen. Any other value is a city id and gets the single-city
		// screen.
		if (!WelcomeActivity.CURRENT_CITY.equals("0")) {
			setContentView(R.layout.single_city_download_db);
			// The id is joined into the SQL text, for example CURRENT_CITY "12" gives "Select *
			// from City WHERE cityID=12".
			String sql = "Select * from City WHERE cityID="
					+ WelcomeActivity.CURRENT_CITY;

			SQLiteDatabase cityDb = SQLiteDatabase.openDatabase(
					PublicContactActivity.DB_INFO, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursor = cityDb.rawQuery(sql, null);
			startManagingCursor(cursor);
			// When no row matches, city stays null, the name is never set and no version check
			// runs.
			if (cursor != null && cursor.moveToFirst()) {
				city = new City();
				int select = cursor.getInt(SELECTED_INDEX);
				int cityId = cursor.getInt(CITY_ID_INDEX);
				String cityName = cursor.getString(CITY_NAME_INDEX);
				int numRecords = cursor.getInt(NUM_RECORDS_INDEX);
				String LastUpdate = cursor.getString(LAST_UPDATE_INDEX);
				String dataVersion = cursor.getString(DATA_VERSION_INDEX);
				city.selected = (select == 1);
				city.cityId = cityId;
				city.cityName = cityName;
				city.numRecords = numRecords;
				city.LastUpdate = LastUpdate;
				city.dataVersion = dataVersion;
			}
			TextView tv_city_name = (TextView) this
					.findViewById(R.id.tv_city_name);
			if (city != null) {
				tv_city_name.setText(city.cityName);
				bgView = (LinearLayout) findViewById(R.id.bgView);
				// The button starts grey and unclickable as "最新". checkCURRENT_CITY enables it
				// only when the server reports a different version.
				bgView.setBackgroundResource(R.drawable.btn_invalid);
				btn_update_download = (TextView) findViewById(R.id.btn_update_download);
				btn_update_download.setClickable(false);
				btn_update_download.setTextColor(Color.GRAY);
				btn_update_download.setText("最新");
				// Without a network the version check is skipped and the button stays "最新".
				if (isConnectInternet()) {
					checkCURRENT_CITY();
				}
			}

		} else {
			setContentView(R.layout.download_db);
			btn_edit = (Button) findViewById(R.id.btn_edit);
			empty_update_city_tip = (TextView) findViewById(R.id.empty_update_city_tip);
			empty_download_city_tip = (TextView) findViewById(R.id.empty_download_city_tip);
			// The adapter must exist before loadCity's posted runnable runs. That runnable waits
			// on the main thread until onCreate returns, so the list views and unDownloadAdapter
			// assigned below are also set by then.
			this.adapter = new MyListAdapter(DownloadDBActivity.this, null);
			loadCity(
					"Select selected,cityId as _id,cityName,numRecords,LastUpdate,dataVersion from City WHERE Selected=1",
					true);
			updateStatus = WelcomeActivity.updateStatus;
			lv_update_cities = (ListView) this
					.findViewById(R.id.lv_update_cities);
			lv_update_cities.setDivider(null);
			lv_update_cities.setAdapter(adapter);
			lv_update_cities.setFocusable(false);
			loadCity(
					"Select selected,cityId as _id,cityName,numRecords,LastUpdate,dataVersion from City WHERE Selected!=1 and CityID>0",
					false);
			this.unDownloadAdapter = new UnDownloadListAdapter(
					DownloadDBActivity.this, null);
			lv_download_cities = (ListView) this
					.findViewById(R.id.lv_download_cities);
			lv_download_cities.setDivider(null);
			lv_download_cities.setAdapter(unDownloadAdapter);
			lv_download_cities.setFocusable(false);
		}

	}

	// Asks the server whether a newer database exists for the current city
	// and, if so, turns the button into an update button.
	private void checkCURRENT_CITY() {
		// Network access runs on a worker thread. Only the posted runnable touches the views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String version_code = city.dataVersion;
				int city_id = city.cityId;
				String cityxml = "http://"
						+ getString(R.string.server_api)
						+ "/update.php?city=" + city_id
						+ "&dv=" + version_code + "&" + WelcomeActivity.uniteAccess;
				// parseXml fills urladd and dbVersion as a side effect. urladd stays null when
				// the reply has no url tag or the request fails.
				parseXml(cityxml);
				// Equal versions leave the button as "最新".
				if (urladd != null
						&& !dbVersion.equals(version_code)) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							bgView.setBackgroundResource(R.drawable.btn_refresh);
							btn_update_download.setClickable(true);
							btn_update_download.setTextColor(Color.WHITE);
							btn_update_download.setText("更新");
							btn_update_download.setOnClickListener(new View.OnClickListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onClick(View v) {
									// A null tag means no task is running for this button.
									// Otherwise the tag holds the task, and this click cancels it.
									if (btn_update_download.getTag() == null) {
										if (isDownload) {
											new AlertDialog.Builder(
													DownloadDBActivity.this)
													.setTitle("提示")
													.setMessage(
															"请等待其他城市下载完成")
													.setPositiveButton("确定", null)
													.show();
										} else {
											new AlertDialog.Builder(
													DownloadDBActivity.this)
													.setTitle(
															"要更新"
																	+ city.cityName
																	+ "的数据库")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	if (isConnectInternet()) {
																		// The task gets the button and background view so it
																		// can update them, and the handler so it can report
																		// back with message 1 or 2.
																		DownloadCityTask downloadCityTask = new DownloadCityTask(
																				btn_update_download,
																				DownloadDBActivity.this,
																				handler,
																				bgView);
																		downloadCityTask
																				.execute(city);
																		// The tag is set so the next click takes the cancel
																		// branch. This screen does not record the task in
																		// downloadList.
																		isDownload = true;
																		btn_update_download
																				.setTag(downloadCityTask);
																		btn_update_download
																				.setText("取消");
																	} else {
																		new AlertDialog.Builder(
																				DownloadDBActivity.this)
																				.setTitle(
																						"提示ʾ")
																				.setMessage(
																						"请检查您的网络")
																				.setPositiveButton(
																						"确定",
																						null)
																				.show();
																	}
																}
															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).show();
										}
									} else {
										DownloadCityTask downloadCityTask = (DownloadCityTask) btn_update_download
												.getTag();
										btn_update_download.setText("下载");
										// The true argument is passed for download cancels. The
										// update cancel in MyListAdapter passes false.
										downloadCityTask.cancelDownload(
												city.cityId, true);
										downloadList
												.remove(Integer
														.valueOf(city.cityId));
										isDownload = false;
										btn_update_download.setTag(null);
									}
								}
							});
						}
					});
					// Reset only on this branch, after the button has been switched to "更新".
					urladd = null;
					dbVersion = "";
				}

			}
		}).start();
	}

	/**
	 * Switches between display and edit. Entering edit reads the saved SelectCity id into
	 * currentCityID, which MyListAdapter uses to mark that city "当前" and keep it from being
	 * deleted. Both adapters then rebind their rows in the new mode.
	 */
	@SuppressWarnings("deprecation")
	public void edit(View view) {
		if (displayStatus == WindowStatus.DISPALY) {
			displayStatus = WindowStatus.EDIT;
			SharedPreferences settings = getSharedPreferences(
					"yp_data", Context.MODE_PRIVATE);
			String selectCity = settings.getString(
					"SelectCity", null);
			currentCityID = selectCity;
			btn_edit.setText("完成");
		} else {
			displayStatus = WindowStatus.DISPALY;
			btn_edit.setText("编辑");
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (unDownloadAdapter != null) {
			unDownloadAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back always finishes, without the SelectCity check that back(View) makes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * On the two-list screen, if no SelectCity is saved yet, SwitchCityActivity is started before
	 * this activity finishes, so the user still has a city to pick.
	 */
	public void back(View view) {
		if (!WelcomeActivity.CURRENT_CITY.equals("0")) {
			finish();
		} else {
			SharedPreferences settings = getSharedPreferences(
					"yp_data", Context.MODE_PRIVATE);
			currentCityID = settings.getString(
					"SelectCity", null);
			if (currentCityID == null) {
				startActivity(new Intent(DownloadDBActivity.this, SwitchCityActivity.class));
			}
			finish();
		}
	}

	/**
	 * Marks a city as downloaded. It stores the new version as a bound argument, sets Selected=1
	 * and stamps LastUpdate with local time, then starts the index task for that city. The city id
	 * is joined into the SQL text.
	 */
	@SuppressWarnings("deprecation")
	public static void modiCity(String version, int cityid) {
		SQLiteDatabase citydb = SQLiteDatabase.openDatabase(
				PublicContactActivity.DB_INFO, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		citydb.execSQL("Update City Set DataVersion = ?"
				+ ",Selected =1" + ",LastUpdate=DATETIME('now','localtime')"
				+ " Where CityID = " + cityid + "", new Object[] { version });

		// The task needs no SwitchCityActivity, so none is made here on the download thread, which
		// has no looper for an activity's handler.
		SwitchCityActivity.create_Index_DB create_index = new SwitchCityActivity.create_Index_DB();
		create_index.execute(String.valueOf(cityid));
		// Closes this handle right after execute returns.
		citydb.close();
	}

	/**
	 * Runs sql on a new thread and hands the cursor to the main thread. isUpdateList true feeds
	 * adapter, and false feeds unDownloadAdapter. The query must return the six columns in the
	 * order of the *_INDEX constants, with cityId named _id because CursorAdapter requires that
	 * column.
	 */
	public void loadCity(final String sql, final boolean isUpdateList) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database is left open because the cursor handed to the adapter still reads
				// from it.
				final SQLiteDatabase city_db = SQLiteDatabase.openDatabase(
						PublicContactActivity.DB_INFO, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				final Cursor cursor = city_db.rawQuery(sql, null);
				startManagingCursor(cursor);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (isUpdateList) {
							// An empty result replaces the cursor too; changeCursor re-runs
							// notifyDataSetChanged, which updates the empty-list tip.
							if (cursor != null) {
								// changeCursor swaps in the new cursor and closes the old one.
								adapter.changeCursor(cursor);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							if (cursor != null) {
								unDownloadAdapter.changeCursor(cursor);
							} else {
								unDownloadAdapter.notifyDataSetChanged();
							}
						}
					}
				});

			}
		}).start();
	}

	/**
	 * Requests cityxml and pull-parses the reply as GBK. The text of each url tag goes to urladd
	 * and the text of each version tag goes to dbVersion, so the last one of each wins. Any
	 * exception is printed and the method returns whatever urladd already held. It blocks on the
	 * network, so callers run it off the main thread.
	 */
	public String parseXml(String cityxml) {
		InputStream ins;
		int evtType;
		try {
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullFactory.newPullParser();
			URL url = new URL(cityxml);
			URLConnection connection = url.openConnection();
			ins = connection.getInputStream();
			parser.setInput(ins, "gbk");
			evtType = parser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if ("url".equals(nodeName)) {
						urladd = parser.nextText();
						System.out.println(urladd);
					}
					if ("version".equals(nodeName)) {
						dbVersion = parser.nextText();

					}
					break;
				}
				// next() moves to the following event. The nextText() calls above already consume
				// each tag's text.
				evtType = parser.next();
			}
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urladd;
	}

	/**
	 * Rows for cities not yet downloaded. In display mode both the row and its button start or
	 * cancel a download, and in edit mode the button is hidden.
	 */
	public class UnDownloadListAdapter extends CursorAdapter {
		private LayoutInflater inflater;

		public UnDownloadListAdapter(Context context, Cursor c) {
			super(context, c);
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Views are inflated once per row and kept in a Holder on the view's tag, so bindView
			// can reuse them when rows recycle.
			final View view = inflater.inflate(R.layout.download_db_item2, null);
			Holder myHolder = new Holder();
			myHolder.tv_city_name = (TextView) view
					.findViewById(R.id.tv_city_name);
			myHolder.btn_update_download = (TextView) view
					.findViewById(R.id.btn_update_download);
			myHolder.divide = view.findViewById(R.id.divide);
			myHolder.bgView = (LinearLayout) view.findViewById(R.id.bgView);
			view.setTag(myHolder);
			return view;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final City city = new City();
			int select = cursor.getInt(SELECTED_INDEX);
			int cityId = cursor.getInt(CITY_ID_INDEX);
			String cityName = cursor.getString(CITY_NAME_INDEX);
			int numRecords = cursor.getInt(NUM_RECORDS_INDEX);
			String LastUpdate = cursor.getString(LAST_UPDATE_INDEX);
			String dataVersion = cursor.getString(DATA_VERSION_INDEX);
			city.selected = (select == 1);
			city.cityId = cityId;
			city.cityName = cityName;
			city.numRecords = numRecords;
			city.LastUpdate = LastUpdate;
			city.dataVersion = dataVersion;
			final Holder myHolder = (Holder) view.getTag();
			final int position = cursor.getPosition();
			// The divider is hidden on the last row only, for example row 4 of 5 rows.
			if (position == getCount() - 1) {
				myHolder.divide.setVisibility(View.GONE);
			} else {
				myHolder.divide.setVisibility(View.VISIBLE);
			}
			myHolder.tv_city_name.setText(city.cityName);
			if (displayStatus == WindowStatus.EDIT) {
				myHolder.bgView.setVisibility(View.GONE);
				myHolder.btn_update_download.setVisibility(View.GONE);
			} else {
				// A row click sets the label to "下载" and then branches on the button's tag just as
				// the button click does.
				view.setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						myHolder.bgView.setVisibility(View.VISIBLE);
						myHolder.btn_update_download.setVisibility(View.VISIBLE);
						Log.i("myTag", "downloadList---"
								+ downloadList.toString());
						myHolder.btn_update_download.setText("下载");
						if (myHolder.btn_update_download.getTag() == null) {
							// Only one download may run. isDownload stays set until cancel or
							// handler message 1 clears it.
							if (isDownload) {
								new AlertDialog.Builder(DownloadDBActivity.this)
										.setTitle("提示")
										.setMessage("请等待其他城市下载完成")
										.setPositiveButton("确定", null).show();
							} else {
								new AlertDialog.Builder(DownloadDBActivity.this)
										.setTitle("要下载 " + city.cityName + " 的数据库")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (isConnectInternet()) {
															DownloadCityTask downloadCityTask = new DownloadCityTask(
																	myHolder.btn_update_download,
																	DownloadDBActivity.this,
																	handler,
																	myHolder.bgView);
															downloadCityTask
																	.execute(city);
															isDownload = true;
															myHolder.btn_update_download
																	.setTag(downloadCityTask);
															// Recording the task by city id lets a later
															// bindView restore the cancel state on whichever
															// view shows this city.
															downloadList.put(city.cityId, downloadCityTask);
															myHolder.btn_update_download
																	.setText("取消");
														} else {
															new AlertDialog.Builder(
																	DownloadDBActivity.this)
																	.setTitle(
																			"提示ʾ")
																	.setMessage(
																			"请检查您的网络")
																	.setPositiveButton(
																			"确定",
																			null)
																	.show();
														}
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
							}
						} else {
							DownloadCityTask downloadCityTask = (DownloadCityTask) myHolder.btn_update_download
									.getTag();
							myHolder.btn_update_download.setText("下载");
							// The cancel undoes the start: the task is cancelled, its map entry,
							// flag and tag are cleared, and the label goes back to "下载".
							downloadCityTask.cancelDownload(city.cityId, true);
							downloadList.remove(Integer.valueOf(city.cityId));
							isDownload = false;
							myHolder.btn_update_download.setTag(null);
						}

					}
				});
				// The button is forced visible again because a reused view may come from edit
				// mode, where it was hidden. A reused view may also carry another city's task, so
				// the tag and label are taken from this city's entry in downloadList.
				myHolder.bgView.setVisibility(View.VISIBLE);
				myHolder.btn_update_download.setVisibility(View.VISIBLE);
				Log.i("myTag", "downloadList---" + downloadList.toString());
				myHolder.btn_update_download.setTag(downloadList.get(city.cityId));
				myHolder.btn_update_download.setText(downloadList.containsKey(city.cityId) ? "取消" : "下载");
				myHolder.btn_update_download.setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						if (myHolder.btn_update_download.getTag() == null) {
							if (isDownload) {
								new AlertDialog.Builder(DownloadDBActivity.this)
										.setTitle("提示")
										.setMessage("请等待其他城市下载完成")
										.setPositiveButton("确定", null).show();
							} else {
								new AlertDialog.Builder(DownloadDBActivity.this)
										.setTitle("要下载" + city.cityName + "的数据库")
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (isConnectInternet()) {
															DownloadCityTask downloadCityTask = new DownloadCityTask(
																	myHolder.btn_update_download,
																	DownloadDBActivity.this,
																	handler,
																	myHolder.bgView);
															downloadCityTask
																	.execute(city);
															isDownload = true;
															myHolder.btn_update_download
																	.setTag(downloadCityTask);
															downloadList.put(city.cityId, downloadCityTask);
															myHolder.btn_update_download
																	.setText("取消");
														} else {
															new AlertDialog.Builder(
																	DownloadDBActivity.this)
																	.setTitle(
																			"提示ʾ")
																	.setMessage(
																			"请检查您的网络")
																	.setPositiveButton(
																			"确定",
																			null)
																	.show();
														}
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
							}
						} else {
							DownloadCityTask downloadCityTask = (DownloadCityTask) myHolder.btn_update_download
									.getTag();
							myHolder.btn_update_download.setText("下载");
							downloadCityTask.cancelDownload(city.cityId, true);
							downloadList.remove(Integer.valueOf(city.cityId));
							isDownload = false;
							myHolder.btn_update_download.setTag(null);
						}
					}
				});
			}
		}

		class Holder {
			TextView btn_update_download;
			LinearLayout bgView;
			TextView tv_city_name;
			View divide;
		}

		/**
		 * Runs after every cursor change. An empty list is hidden and the empty-download tip is
		 * shown in its place.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (DownloadDBActivity.this.unDownloadAdapter.getCount() < 1) {
				empty_download_city_tip.setVisibility(View.VISIBLE);
				lv_download_cities.setVisibility(View.GONE);
			} else {
				empty_download_city_tip.setVisibility(View.GONE);
				lv_download_cities.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Rows for downloaded cities. Edit mode offers deletion except for the saved current city.
	 * Display mode offers an update only when updateStatus lists the city, and otherwise shows a
	 * grey "最新".
	 */
	public class MyListAdapter extends CursorAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context, Cursor c) {
			super(context, c);
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.download_db_item2, null);
			Holder myHolder = new Holder();
			myHolder.tv_city_name = (TextView) view
					.findViewById(R.id.tv_city_name);
			myHolder.btn_update_download = (TextView) view
					.findViewById(R.id.btn_update_download);
			myHolder.divide = view.findViewById(R.id.divide);
			myHolder.bgView = (LinearLayout) view.findViewById(R.id.bgView);
			view.setTag(myHolder);
			return view;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final Holder myHolder = (Holder) view.getTag();
			final int position = cursor.getPosition();
			if (position == getCount() - 1) {
				myHolder.divide.setVisibility(View.GONE);
			} else {
				myHolder.divide.setVisibility(View.VISIBLE);
			}
			final City city = new City();
			int select = cursor.getInt(SELECTED_INDEX);
			int cityId = cursor.getInt(CITY_ID_INDEX);
			String cityName = cursor.getString(CITY_NAME_INDEX);
			int numRecords = cursor.getInt(NUM_RECORDS_INDEX);
			String LastUpdate = cursor.getString(LAST_UPDATE_INDEX);
			String dataVersion = cursor.getString(DATA_VERSION_INDEX);
			city.selected = (select == 1);
			city.cityId = cityId;
			city.cityName = cityName;
			city.numRecords = numRecords;
			city.LastUpdate = LastUpdate;
			city.dataVersion = dataVersion;
			myHolder.tv_city_name.setText(city.cityName);
			// Edit mode compares the city id as text with currentCityID. A null currentCityID
			// matches no row, so every row gets "删除".
			if (displayStatus == WindowStatus.EDIT) {
				String cityIdString = String.valueOf(city.cityId);
				if (cityIdString.equals(currentCityID)) {
					myHolder.bgView.setBackgroundResource(R.drawable.btn_invalid);
					myHolder.btn_update_download.setTextColor(Color.GRAY);
					myHolder.btn_update_download.setText("当前");
					// The listener is removed so the current city's button does nothing when
					// clicked.
					myHolder.btn_update_download.setOnClickListener(null);
				} else {
					myHolder.bgView.setBackgroundResource(R.drawable.btn_refresh);
					myHolder.btn_update_download.setTextColor(Color.WHITE);
					myHolder.btn_update_download.setText("删除");
					myHolder.btn_update_download
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new AlertDialog.Builder(
											DownloadDBActivity.this)
											.setTitle(
													"要删除" + city.cityName
															+ "的数据库")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Deletion removes the city's file named after its
															// id, for example DB_PATH + "12.db", and resets
															// Selected and DataVersion to 0. It then reloads
															// both lists, so the city moves to the download
															// list.
															FileUtils fileUtils = new FileUtils();
															fileUtils
																	.deleteFile(PublicContactActivity.DB_PATH
																			+ city.cityId
																			+ ".db");
															SQLiteDatabase city_db = SQLiteDatabase
																	.openDatabase(
																			PublicContactActivity.DB_INFO,
																			null,
																			SQLiteDatabase.NO_LOCALIZED_COLLATORS);
															city_db.execSQL("update city set Selected=0,DataVersion=0 where cityId="
																	+ city.cityId);
															city_db.close();
															loadCity(
																	"Select selected,cityId as _id,cityName,numRecords,LastUpdate,dataVersion from City WHERE Selected=1",
																	true);
															loadCity(
																	"Select selected,cityId as _id,cityName,numRecords,LastUpdate,dataVersion from City WHERE Selected!=1 and CityID>0",
																	false);
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
								}
							});
				}
			} else {
				myHolder.bgView.setVisibility(View.VISIBLE);
				myHolder.btn_update_download.setVisibility(View.VISIBLE);
				Log.d("myTag", updateStatus.toString());
				Log.d("myTag", cityId + "");
				// A city gets an active update button only when its id appears among
				// updateStatus's values.
				if (updateStatus.containsValue(Long.valueOf(cityId))) {
					myHolder.bgView.setBackgroundResource(R.drawable.btn_refresh);
					myHolder.btn_update_download.setClickable(true);
					myHolder.btn_update_download.setTextColor(Color.WHITE);
					// Tag and label come from downloadList, so a row rebound during an update
					// still shows "取消" and cancels the right task.
					myHolder.btn_update_download.setTag(downloadList.get(cityId));
					myHolder.btn_update_download.setText(downloadList.containsKey(cityId) ? "取消" : "更新");
					myHolder.btn_update_download
							.setOnClickListener(new View.OnClickListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onClick(View v) {
									if (myHolder.btn_update_download.getTag() == null) {
										// Updates are blocked by isUpdate alone, so an update may
										// start while a download runs.
										if (isUpdate) {
											new AlertDialog.Builder(
													DownloadDBActivity.this)
													.setTitle("提示ʾ")
													.setMessage(
															"请等待其他城市更新完成")
													.setPositiveButton("确定", null)
													.show();
										} else {
											new AlertDialog.Builder(
													DownloadDBActivity.this)
													.setTitle(
															"要下载"
																	+ city.cityName
																	+ "的数据库")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// This offline dialog has no button and is closed by
																	// going back.
																	if (!isConnectInternet()) {
																		new AlertDialog.Builder(
																				DownloadDBActivity.this)
																				.setTitle(
																						"提示ʾ")
																				.setMessage(
																						"请检查您的网络")
																				.show();
																	} else {
																		Log.i("myTag",
																				updateStatus
																						.toString());
																		// The key removed is the row position captured when
																		// the row was bound, not the city id.
																		updateStatus
																				.remove(Integer
																						.valueOf(position));
																		Log.i("myTag",
																				updateStatus
																						.toString());
																		DownloadCityTask downloadCityTask = new DownloadCityTask(
																				myHolder.btn_update_download,
																				DownloadDBActivity.this,
																				handler,
																				myHolder.bgView);
																		downloadCityTask
																				.execute(city);
																		isUpdate = true;
																		myHolder.btn_update_download
																				.setTag(downloadCityTask);
																		downloadList.put(city.cityId, downloadCityTask);
																		myHolder.btn_update_download
																				.setText("取消");
																	}
																}
															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).show();
										}
									} else {
										DownloadCityTask downloadCityTask = (DownloadCityTask) myHolder.btn_update_download
												.getTag();
										myHolder.btn_update_download
												.setText("更新");
										// Passes false here, where download cancels pass true, and
										// restores the "更新" label.
										downloadCityTask.cancelDownload(
												city.cityId, false);
										downloadList.remove(Integer.valueOf(city.cityId));
										myHolder.btn_update_download.setTag(null);
										isUpdate = false;
									}
								}
							});
				} else {
					// This branch sets no listener or tag, and setClickable(false) keeps the grey
					// button from responding while no listener is set.
					myHolder.bgView.setBackgroundResource(R.drawable.btn_invalid);
					myHolder.btn_update_download.setClickable(false);
					myHolder.btn_update_download.setTextColor(Color.GRAY);
					myHolder.btn_update_download.setText("最新");
				}
			}
		}

		class Holder {
			TextView btn_update_download;
			LinearLayout bgView;
			TextView tv_city_name;
			View divide;
		}

		/**
		 * Same empty-list handling as the download list, using the update tip and list view.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (DownloadDBActivity.this.adapter.getCount() < 1) {
				empty_update_city_tip.setVisibility(View.VISIBLE);
				lv_update_cities.setVisibility(View.GONE);
			} else {
				empty_update_city_tip.setVisibility(View.GONE);
				lv_update_cities.setVisibility(View.VISIBLE);
			}
		}
	}
}
