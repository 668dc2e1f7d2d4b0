/*
 * Checks the server for a newer app version. CheckVersionTask reads the version tag from the XML
 * served at url and compares it, segment by segment, with the installed versionName. It then posts
 * UPDATA_CLIENT, NO_UPDATE or NETWORK_ERROR to the handler. showUpdataDialog shows the
 * serverVersion that the task stored and, on confirm, posts intentWeb. The task does blocking
 * network I/O, so it must run off the main thread.
 */
package com.velroto.yphz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 检测升级：chkupdate.php 返回 {@code <update><version>1.1</version></update>}，
 * 与已安装的 versionName 比较
 */
public class UpdateUtil {
	private Context mContext;
	private Handler handler;
	private String url;
	/**
	 * Stored by CheckVersionTask and shown by showUpdataDialog, so it stays null until a check has
	 * run.
	 */
	private String serverVersion;

	public UpdateUtil(Context context, Handler handler, String url) {
		this.mContext = context;
		this.handler = handler;
		this.url = url;
	}

	/**
	 * 判断手机网络是否通
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// With no active network, the result is null and false.
		return networkInfo != null && networkInfo.isAvailable();
	}

	/**
	 * 从服务器取最新版本号，与当前版本比较后通知handler
	 */
	public class CheckVersionTask implements Runnable {

		public void run() {
			Message msg = new Message();
			try {
				serverVersion = getServerVersion();
				String versionName = getVersionName();
				Log.i("UpdateUtil", "server:" + serverVersion + " local:"
						+ versionName);
				// Only the sign counts: "1.10" against "1.9" is positive, so an update is offered.
				if (compareVersion(serverVersion, versionName) > 0) {
					msg.what = SettingActivity.UPDATA_CLIENT;
				} else {
					msg.what = SettingActivity.NO_UPDATE;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure ends up as NETWORK_ERROR, including a non-numeric segment such as
				// "1.1b" reaching parseInt.
				msg.what = SettingActivity.NETWORK_ERROR;
			}
			handler.sendMessage(msg);
		}
	}

	private String getServerVersion() throws Exception {
		String version = null;
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		InputStream is = conn.getInputStream();
		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		parser.setInput(is, "utf-8");
		int evtType = parser.getEventType();
		while (evtType != XmlPullParser.END_DOCUMENT) {
			if (evtType == XmlPullParser.START_TAG
					&& "version".equals(parser.getName())) {
				// If several version tags appear, the last one wins.
				version = parser.nextText().trim();
			}
			evtType = parser.next();
		}
		is.close();
		conn.disconnect();
		// A reply with no version tag counts as a failure.
		if (version == null) {
			throw new Exception("no version in " + url);
		}
		return version;
	}

	private String getVersionName() throws Exception {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				mContext.getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * 按点分隔逐段比较版本号，如 "1.10" 新于 "1.9"
	 */
	private int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// A missing segment counts as 0, so "1.1" equals "1.1.0".
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				// Returns the difference at the first segment that differs: "1.10" against "1.9"
				// gives 10 - 9 = 1.
				return x - y;
			}
		}
		return 0;
	}

	/**
	 * 提示升级，确定后打开下载页面
	 */
	public void showUpdataDialog() {
		new AlertDialog.Builder(mContext).setTitle("版本升级")
				.setMessage("发现新版本 " + serverVersion + "，是否升级？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Message msg = new Message();
						msg.what = SettingActivity.intentWeb;
						handler.sendMessage(msg);
					}
				}).setNegativeButton("取消", null).show();
	}
}
