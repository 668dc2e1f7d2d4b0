/*
 * Shows the about screen with the installed version name and routes taps on its help controls. Two
 * controls open a mail composer, one places a phone call, and one opens the suggestion form. Each
 * mail body carries the device ID and the current city ID.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

public class AboutUSActivity extends Activity implements View.OnClickListener {
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById(R.id.call_help).setOnClickListener(this);
		findViewById(R.id.mailTo_enquiry).setOnClickListener(this);
		findViewById(R.id.mailTo_help).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// The version text comes from the installed package; if the package lookup fails, the text
		// view keeps whatever text the layout gave it.
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager
					.getPackageInfo(getPackageName(), 0);
			tv_version.setText("软件版本:"+packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// Read on every click before the switch, so even the suggestion button queries the
		// telephony service.
		String DEVICE_ID = tm.getDeviceId();
		switch (id) {
		case R.id.mailTo_help: {
			// Both mail cases build the same body and subject and differ only in the view that
			// triggered them.
			String content1 = "客户号码:" + DEVICE_ID + "\n软件版本：1.0\n城市"
					+ PublicContactActivity.currentCityID + "\n";
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("text/plain");
			mailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "help@example.com" });
			mailIntent.putExtra(Intent.EXTRA_SUBJECT,
					"《号码通》用户发送的电话");
			mailIntent.putExtra(Intent.EXTRA_TEXT, content1);
			startActivity(mailIntent);
			break;
		}
		case R.id.call_help: {
			// ACTION_CALL dials at once instead of showing the dialer, which needs the call-phone
			// permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:55501234"));
			startActivity(intent);
			break;
		}
		case R.id.mailTo_enquiry: {
			String content = "客户号码:" + DEVICE_ID + "\n软件版本：1.0\n城市"
					+ PublicContactActivity.currentCityID + "\n";
			Intent mailIntent1 = new Intent(Intent.ACTION_SEND);
			mailIntent1.setType("text/plain");
			mailIntent1.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "help@example.com" });
			mailIntent1.putExtra(Intent.EXTRA_SUBJECT, "《号码通》用户发送的电话");
			mailIntent1.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(mailIntent1);
			break;
		}

		case R.id.btn_submit:
			startActivity(new Intent(this, SuggestionSubmitActivity.class));
			break;
		default:
			break;
		}
	}
}
