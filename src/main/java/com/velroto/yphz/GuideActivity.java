/*
 * Shows a full-screen paged guide and decides where the app's data files live. initDB_PATH reads
 * the saved root under "DB_PATH" in the "yp_data" preferences and checks whether external storage
 * is mounted. It writes the static PublicContactActivity.DB_PATH and DB_INFO, then starts a
 * background thread that runs initDBFile. The paths must be assigned before that thread starts,
 * because initDBFile reads them. initDBFile unpacks bundled asset archives into DB_PATH and, when
 * WelcomeActivity.CURRENT_CITY is "0", runs the WelcomeActivity update checks. startDownload
 * leaves the guide for the main tabs or for city selection.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 引导界面
 */
public class GuideActivity extends Activity implements OnViewChangeListener {
	/**
	 * The paged guide container; count holds its number of pages, taken in initView.
	 */
	private MyScrollLayout mScrollLayout;
	private int count;
	private int currentItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide);
		initView();
		// Runs after initView. Each branch either assigns the static paths and starts the
		// unpacking thread, or shows a dialog and leaves them unset until the user answers.
		initDB_PATH();
	}

	public void initDB_PATH() {
		Log.i("myTag", "初始化数据库路径");
		SharedPreferences sp = GuideActivity.this.getSharedPreferences(
				"yp_data", Context.MODE_PRIVATE);
		// 取出保存的配置信息
		String db_path_config = sp.getString("DB_PATH", null);
		final SharedPreferences.Editor edit = sp.edit();
		// 根据用户选择目录地址初始化数据存储位置
		if (db_path_config != null && !db_path_config.trim().equals("")) {
			// Only a saved root equal to the external storage directory gets a mount check. Any
			// other saved root, such as the internal files directory stored on first run, is used
			// unchecked.
			if (db_path_config.equals(Environment.getExternalStorageDirectory()
					.getAbsolutePath())) {
				if (SdCardMounted()) {
					PublicContactActivity.DB_PATH = db_path_config
							+ "/velroto/";
					PublicContactActivity.DB_INFO = db_path_config
							+ "/velroto/ypdata";
					new Thread(new Runnable() {

						@Override
						public void run() {
							initDBFile();
						}
					}).start();
				} else {
					// "是" switches to the internal files directory, clears SelectCity, saves the
					// new root and starts unpacking. "否" opens a second dialog whose button ends
					// the whole process.
					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("存储卡异常,是否将数据重置于手机内部?")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											String db_path_config = GuideActivity.this
													.getFilesDir()
													.getAbsolutePath();
											PublicContactActivity.DB_PATH = db_path_config
													+ "/velroto/";
											PublicContactActivity.DB_INFO = db_path_config
													+ "/velroto/ypdata";
											edit.putString("SelectCity", null);
											edit.putString("DB_PATH",
													db_path_config);
											// commit writes synchronously, so the new root is
											// stored before the unpacking thread starts.
											edit.commit();
											new Thread(new Runnable() {

												@Override
												public void run() {
													initDBFile();
												}
											}).start();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											new AlertDialog.Builder(
													GuideActivity.this)
													.setTitle("提示")
													.setMessage("请插入存储卡")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	System.exit(0);
																}
															}).show();
										}
									}).show();

				}
			} else {
				// For example, a saved root "/x/files" gives DB_PATH "/x/files/velroto/" and
				// DB_INFO "/x/files/velroto/ypdata".
				PublicContactActivity.DB_PATH = db_path_config + "/velroto/";
				PublicContactActivity.DB_INFO = db_path_config
						+ "/velroto/ypdata";
				new Thread(new Runnable() {

					@Override
					public void run() {
						initDBFile();
					}
				}).start();
			}

		} else {
			// First run: external storage is preferred when mounted, otherwise the internal files
			// directory is used. Either way the root is saved.
			if (SdCardMounted()) {
				PublicContactActivity.DB_PATH = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/velroto/";
				PublicContactActivity.DB_INFO = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/velroto/ypdata";
				// Saves the chosen root, without the "/velroto/" suffix, so the next launch takes
				// the saved-path branch.
				edit.putString("DB_PATH", Environment
						.getExternalStorageDirectory().getAbsolutePath());
				edit.commit();
				new Thread(new Runnable() {

					@Override
					public void run() {
						initDBFile();
					}
				}).start();
			} else {
				String filesDir = GuideActivity.this.getFilesDir()
						.getAbsolutePath();
				PublicContactActivity.DB_PATH = filesDir + "/velroto/";
				PublicContactActivity.DB_INFO = filesDir
						+ "/velroto/ypdata";
				edit.putString("DB_PATH", filesDir);
				edit.commit();
				new Thread(new Runnable() {

					@Override
					public void run() {
						initDBFile();
					}
				}).start();
			}
		}
	}

	/*
	 * 判断sdcard卡是不是 是可用的
	 */
	public boolean SdCardMounted() {
		// Any exception is reported as false, so callers treat the card as unmounted.
		try {
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs on a worker thread and depends on DB_PATH and DB_INFO being set. Whether the DB_INFO
	 * file exists decides whether the preload archive is copied to DB_PATH + "tmp.zip" and
	 * unzipped into DB_PATH.
	 */
	private void initDBFile() {
		// 判断是否初始化，找不到ypdata文件就初始化
		File file = new File(PublicContactActivity.DB_INFO);
		if (!file.exists()) {
			File fu = new File(PublicContactActivity.DB_PATH);
			// mkdirs also creates missing parent directories; copyZip writes its output file
			// inside this directory.
			if (!fu.exists())
				fu.mkdirs();
			copyZip();
			PublicContactActivity.unzipFile(PublicContactActivity.DB_PATH,
					PublicContactActivity.DB_PATH + "tmp.zip");
		}
		// 判断DB文件是否存在
		if (!(WelcomeActivity.CURRENT_CITY.equals("0"))) {
			// For example, CURRENT_CITY "12" checks DB_PATH + "12.db". If it is missing, the asset
			// "12.zip" is copied to DB_PATH + "tmp12.zip" and unzipped into DB_PATH.
			File file1 = new File(PublicContactActivity.DB_PATH
					+ WelcomeActivity.CURRENT_CITY + ".db");
			if (!file1.exists()) {
				InputStream assetsDB;
				try {
					assetsDB = getAssets().open(
							WelcomeActivity.CURRENT_CITY + ".zip");
					OutputStream dbOut = new FileOutputStream(
							PublicContactActivity.DB_PATH + "tmp"
									+ WelcomeActivity.CURRENT_CITY + ".zip");

					byte[] buffer = new byte[1024];
					int length;
					// Copies 1024 bytes at a time; read returns -1 at the end of the stream, which
					// stops the loop.
					while ((length = assetsDB.read(buffer)) > 0) {
						dbOut.write(buffer, 0, length);
						dbOut.flush();
					}
					assetsDB.close();
					dbOut.close();
					PublicContactActivity.unzipFile(
							PublicContactActivity.DB_PATH,
							PublicContactActivity.DB_PATH + "tmp"
									+ WelcomeActivity.CURRENT_CITY + ".zip");
				} catch (Exception e2) {
					// Any failure here, such as a missing city asset, is printed and the city
					// database stays absent.
					e2.printStackTrace();
				}
			}
		}
		// "0" is also the value for which startDownload opens city selection instead of the main
		// tabs.
		if (WelcomeActivity.CURRENT_CITY.equals("0")) {
			WelcomeActivity.checkFileIsExist();
			if (WelcomeActivity.isConnectInternet()) {
				WelcomeActivity.updateAllCityInfo();
				WelcomeActivity.initUpdateStatus();
			}
		}
	}

	/**
	 * Copies the asset preload_data_0.zip to DB_PATH + "tmp.zip"; an exception ends the copy with
	 * nothing logged.
	 */
	public void copyZip() {
		InputStream assetsDB;
		try {
			assetsDB = GuideActivity.this.getAssets().open(
					"preload_data_0.zip");
			OutputStream dbOut = new FileOutputStream(
					PublicContactActivity.DB_PATH + "tmp.zip");
			byte[] buffer1 = new byte[1024];
			int length1;
			Log.e("拷贝开始", "开始了啊");
			while ((length1 = assetsDB.read(buffer1)) > 0) {
				dbOut.write(buffer1, 0, length1);
			}
			Log.e("拷贝完毕\t", "结束了啊");
			dbOut.flush();
			dbOut.close();
			assetsDB.close();
		} catch (Exception e1) {
		}
	}

	private void initView() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);

		// setcurrentPoint uses this page count as its upper bound for positions.
		count = mScrollLayout.getChildCount();

		currentItem = 0;

		mScrollLayout.SetOnViewChangeListener(this);
	}

	/**
	 * Takes a View so it matches a click callback. Either branch calls finish, so Back does not
	 * return to the guide.
	 */
	public void startDownload(View view) {
		if (!(WelcomeActivity.CURRENT_CITY.equals("0"))) {
			Log.e("Intent+++++++++++++++++++++++", "MainTabActivity");
			startActivity(new Intent(this, MainTabActivity.class));
			finish();
		} else {
			startActivity(new Intent(this, SwitchCityActivity.class));
			finish();
		}
	}

	/**
	 * Receives page positions through the listener registered in initView.
	 */
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	private void setcurrentPoint(int position) {
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
	}

}
