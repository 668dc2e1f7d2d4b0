/*
 * Lists cities with a button per row whose label holds its state: "下载" starts a download, "取消"
 * cancels it. Starting creates a DownloadCityTask, sets the activity's isDownload and index, and
 * keeps the task in the button tag and in downloadTask. Rows are inflated anew on every getView,
 * so the cancel label and task tag are restored from ac.index and downloadTask. While isDownload
 * is set, pressing download on another row shows a wait dialog instead.
 */
package com.mirerio.sdk.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.yphz.City;
import com.velroto.yphz.CommonDownloadDbActivity;
import com.velroto.yphz.DownloadCityTask;
import com.velroto.yphz.R;

import java.util.List;

/**
 * 下载数据库适配器
 */
public class DownloadAdatper extends BaseAdapter {

	private List<City> allCity;
	private CommonDownloadDbActivity ac;
	// the running download, handed to the rebuilt row that shows its cancel label
	private DownloadCityTask downloadTask;

	public DownloadAdatper(CommonDownloadDbActivity ac, List<City> allCity) {
		this.allCity = allCity;
		this.ac = ac;
	}

	@Override
	public int getCount() {
		return allCity.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a fresh row whose button state comes only
		// from ac.index.
		View view = View.inflate(ac, R.layout.download_db_item2, null);
		TextView tv_city_name = (TextView) view
				.findViewById(R.id.tv_city_name);
		final TextView btn_update_download = (TextView) view
				.findViewById(R.id.btn_update_download);
		final LinearLayout bg_view = (LinearLayout) view.findViewById(R.id.bgView);
		final City city = allCity.get(position);
		btn_update_download.setClickable(true);
		btn_update_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's current text decides the action, so the label strings double as
				// state.
				if ("下载".equals(((TextView) v).getText())
						&& ac.isDownload) {
					new AlertDialog.Builder(ac).setTitle("提示")
							.setMessage("请等待其他城市下载完成")
							.setPositiveButton("确定", null).show();
				} else if ("取消".equals(((TextView) v).getText())) {
					// The running task is in the button tag, put there when the download started or
					// when the row was rebuilt; the tag is cleared after cancelling.
					DownloadCityTask downloadCityTask = (DownloadCityTask) v
							.getTag();
					((TextView) v).setText("下载");
					downloadCityTask.cancelDownload(city.cityId, true);
					ac.isDownload = false;
					ac.index = -1;
					v.setTag(null);
				} else {
					// Without an active, available network a dialog is shown and nothing else
					// changes.
					if (isConnectInternet()) {
						DownloadCityTask downloadCityTask = new DownloadCityTask(
								(TextView) v, ac, ac.handler, bg_view);
						downloadCityTask.execute(city);
						ac.isDownload = true;
						// The tag serves this button; the field lets a rebuilt row for the same
						// position get the task back.
						v.setTag(downloadCityTask);
						downloadTask = downloadCityTask;
						((TextView) v).setText("取消");
						ac.index = position;
					} else {
						new AlertDialog.Builder(ac).setTitle("提示")
								.setMessage("请检查您的网络")
								.setPositiveButton("确定", null).show();
					}
				}
			}
		});

		if(position==allCity.size()-1){
			// INVISIBLE hides the last row's divider but keeps its space in the layout.
			view.findViewById(R.id.divide).setVisibility(View.INVISIBLE);
		}
		tv_city_name.setText(city.cityName);
		// Every row starts as "下载"; only the row at ac.index is switched back to cancel.
		btn_update_download.setText("下载");
		System.out.println(ac.index + ":::" + position);
		// ac.index is -1 when nothing is downloading and holds the row position once a download
		// starts.
		if (ac.index >= 0) {
			if (ac.index == position) {
				btn_update_download.setText("取消");
				btn_update_download.setTag(downloadTask);
			}
		}
		return view;
	}

	/**
	 * 判断手机网络是否通
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) ac
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// A null active network yields false; otherwise the result is that network's isAvailable.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		} else {
			return false;
		}
	}

}
