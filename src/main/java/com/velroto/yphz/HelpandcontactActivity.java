package com.velroto.yphz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 设置：帮助和帮助客服 帮助客户 访问外部网页
 */

public class HelpandcontactActivity extends Activity {
	protected WebView webview;
	protected String defaultURL = "";
	protected int cityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.helpandcontact);
		Intent intent = getIntent();
		String defaultTitle = intent.getStringExtra("titlename");
		defaultURL = intent.getStringExtra("url");
		cityid = intent.getIntExtra("cityid", 0);
		String deviceID = intent.getStringExtra("deviceid");
		String bid = intent.getStringExtra("bid");
		String bver = intent.getStringExtra("bver");

		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(defaultTitle);

		Log.e("转过来的URL", defaultURL);
		// Assumes the given URL is at least 4 characters long. An ".apk" link is handed to the
		// browser for download instead of being shown, so it is checked before the device
		// parameters are appended.
		if (defaultURL.substring(defaultURL.length() - 4, defaultURL.length())
				.equals(".apk")) {
			Intent intent_ = new Intent(Intent.ACTION_VIEW,
					Uri.parse(defaultURL));
			HelpandcontactActivity.this.startActivity(intent_);
			Toast.makeText(HelpandcontactActivity.this, "请查看浏览器当前下载",
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Expects the "url" extra to end with a parameter that takes the device ID, because
			// the ID is appended directly. A link opened from a page comes without a "deviceid"
			// extra and loads as given.
			if (intent.hasExtra("deviceid"))
				defaultURL += deviceID + "&bid=" + bid + "&bver=" + bver;
			webView(defaultURL);
		}

	}

	protected void webView(String url) {

		webview = (WebView) findViewById(R.id.webView);

		webview.getSettings().setJavaScriptEnabled(true);

		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The progress bar is hidden only when the page has a non-empty title.
				if (view.getTitle() != null && view.getTitle().length() > 0) {
					TextView title = (TextView) findViewById(R.id.title);
					title.setText(view.getTitle());
					ProgressBar pgbar = (ProgressBar) findViewById(R.id.progressBar);
					pgbar.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean overrideLoading = false;
				ProgressBar pgbar = (ProgressBar) findViewById(R.id.progressBar);

				// The same URL, or one with the same path, loads in place. Any other link opens a
				// new instance of this activity, and true stops this WebView from loading it.
				if (defaultURL.equals(url)) {
					pgbar.setVisibility(View.VISIBLE);
					overrideLoading = false;
				} else {
					try {
						URL link1 = new URL(defaultURL);
						URL link2 = new URL(url);
						if (link1.getPath().equals(link2.getPath())) {
							pgbar.setVisibility(View.VISIBLE);
						} else {
							Intent intent = new Intent();
							intent.setClass(HelpandcontactActivity.this,
									HelpandcontactActivity.class);
							// The new instance gets no "deviceid", "bid", "bver" or "titlename"
							// extras, so it loads the link as given.
							intent.putExtra("url", url);
							intent.putExtra("cityid", cityid);
							startActivity(intent);
							overrideLoading = true;
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						// URLs that cannot be parsed are blocked rather than loaded.
						overrideLoading = true;
					}
				}

				return overrideLoading;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);

			}

		});
		webview.loadUrl(url);
	}
}
