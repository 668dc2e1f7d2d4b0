/*
 * Lists downloadable cities, filters them as the user types, and lets the user switch to a city
 * once its data is ready. CityThread fills the list through the handler, then CityPinYinThread
 * adds search spellings to the same City objects. A message with what 1 removes the finished city
 * from both lists, remembers it in city, and asks whether to switch. forward then saves the
 * choice, builds indexes in that city's database and opens the main tabs.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mirerio.sdk.adapters.DownloadAdatper;
import com.velroto.commend.VelrotoEngine;
import com.velroto.thread.CityPinYinThread;
import com.velroto.thread.CityThread;

import java.util.ArrayList;
import java.util.List;

public class CommonDownloadDbActivity extends Activity implements
		TextWatcher, AdapterView.OnItemClickListener {
	private ListView lv;
	/**
	 * Rows the adapter shows; rebuilt on each filter pass.
	 */
	private List<City> allCity = new ArrayList<City>();
	/**
	 * Full list the filter searches; allCity is refilled from it.
	 */
	private List<City> finalCity = new ArrayList<City>();
	private DownloadAdatper adapter;
	private EditText etWord;
	/**
	 * City to switch to; set only by a what-1 message and read by forward, which needs it
	 * non-null.
	 */
	public City city;
	public boolean isDownload = false;
	public int index = -1;

	/**
	 * Created on the main thread, so its messages change the lists and adapter on the same thread
	 * as the UI callbacks.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if(msg.obj!=null){
				List<City> tmpCitys = (List<City>) msg.obj;
				allCity.clear();
				allCity.addAll(tmpCitys);
				finalCity.addAll(tmpCitys);
				}
				adapter.notifyDataSetChanged();
				// Pinyin is filled in on a background thread, so a search typed before it finishes
				// matches names only for the cities still without cityNamePinyin.
				new CityPinYinThread(finalCity).start();
				break;
			case 1:
				Toast.makeText(CommonDownloadDbActivity.this, "数据库更新完毕", Toast.LENGTH_SHORT).show();
				index = -1;
				if(isDownload)
				isDownload = false;
				// The break right after the removal is required; going on with the for-each after
				// remove would throw ConcurrentModificationException.
				for (City city : finalCity) {
					if(city.cityId==msg.arg1){
					CommonDownloadDbActivity.this.city=city;
					allCity.remove(city);
					finalCity.remove(city);
					adapter.notifyDataSetChanged();
					break ;
					}
				}
				// A dialog can't be shown once the activity is finishing, for example after Back.
				if(!isFinishing()){
				showChooseDialog();
				}
				break;
			case 2:
				Toast.makeText(CommonDownloadDbActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_db_ac);
		lv = (ListView) findViewById(R.id.listView1);
		adapter = new DownloadAdatper(this, allCity);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		etWord = (EditText) findViewById(R.id.et_word);
		etWord.addTextChangedListener(this);
		loadCity(1);
	}

	private void showChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否立即切换到该城市");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				forward();
			}
		});
		builder.setNegativeButton("否", null);
		builder.show();

	}
	
	private void  loadCity(int type) {
		if(type==1){
			new CityThread(1,handler).start();
		}
	}

	private void forward() {
		// The index task runs in the background while this method goes on; both statements create
		// an index only if it is missing, so switching to the same city again adds nothing.
		new create_Index_DB().execute(String.valueOf(city.cityId));
		PublicContactActivity.currentCityID = String.valueOf(city.cityId);
		PublicContactActivity.shouldReset = true;
		// commit writes synchronously, so the saved city is stored before the main screen starts.
		SharedPreferences.Editor editor = getSharedPreferences("yp_data", MODE_PRIVATE).edit();
		editor.putBoolean("DATANOTNULL", true);
		editor.putString("SelectCity", PublicContactActivity.currentCityID);
		editor.commit();
		Toast.makeText(this, "正在切换城市...", Toast.LENGTH_SHORT).show();

		Log.e("myTag", "打开主界面");
		Intent it = new Intent(this, MainTabActivity.class);
		startActivity(it);
		// The tab screen may not exist yet, in which case no tab is checked here.
		if(VelrotoEngine.getInstance().maintabActivity!=null)
		VelrotoEngine.getInstance().maintabActivity.group.check(R.id.radioPublicContact);
		Log.e("myTag", "publicActivity running status "
				+ PublicContactActivity.isRunning);
		/**
		 * 初始化公用联系人信息
		 */
		FavoriteActivity.initPublicLists();
		finish();
	}



	/**
	 * Back is consumed here; every other key goes on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			Log.e("Back键", "Back键");
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			String userwhere = "'AP',2)";
			ErrorCorrectionActivity.Db_yp(userwhere);
			Log.e("Home键", "Home键");
		}

		// A held Back key (repeat count above zero) still returns true but does not finish.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each change starts from an empty list and refills it from finalCity.
		allCity.clear();
		adapter.notifyDataSetChanged();
		if (s != null && s.length() > 0) {
			String val = String.valueOf(s);
			for (int i = 0; i < finalCity.size(); i++) {
				System.out.println(finalCity.get(i).cityName + "----"
						+ finalCity.get(i).cityNamePinyin);
				// Substring match on the name or on the spelling-plus-initials, case-sensitive as
				// indexOf is; for example "bj" matches "beijingbj".
				if (finalCity.get(i).cityName.indexOf(val) != -1
						|| (finalCity.get(i).cityNamePinyin != null
								&& finalCity.get(i).cityNamePinyin.indexOf(val) != -1)) {
					allCity.add(finalCity.get(i));
					lv.setSelection(0);
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			allCity.addAll(finalCity);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认下载该城市数据");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create();
		return super.onCreateDialog(id);
	}
	
	/**
	 * Adds ShopID indexes to the chosen city's database, whose file is named by city ID under
	 * DB_PATH.
	 */
	public class create_Index_DB   extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			SQLiteDatabase city_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_PATH + params[0] + ".db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// If another thread holds the database, the task waits once and then goes on
			// regardless.
			if(city_db.isDbLockedByOtherThreads()){
				try {
					Thread.sleep(123);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The unique index throws if PublicContact already holds duplicate ShopID values.
			String s1 = "Create unique index if not exists  pc_shopID on PublicContact(ShopID ASC)";
			String s2 = "Create index  if not exists  TN_shopID on TelNumbers(ShopID ASC)";
		   city_db.execSQL(s1);
		   city_db.execSQL(s2);
		   city_db.close();
		   String msg="Over";
		   Log.e("当前语句1", s1+"语句2"+s2);
			return msg;
		}
		
	}

}
