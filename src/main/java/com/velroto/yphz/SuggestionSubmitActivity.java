/*
 * Collects a suggestion and a contact, sends them to the server's report.php as a GET request on a
 * background thread, and shows the outcome as a toast posted to the main thread through handler.
 * An empty or whitespace-only suggestion is stopped with a dialog before any request; otherwise
 * the activity finishes right after starting the thread.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SuggestionSubmitActivity extends Activity implements View.OnClickListener {
	private EditText et_suggestion;
	private EditText et_contact;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.suggestion_submit);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		et_suggestion = (EditText) findViewById(R.id.et_suggestion);
		et_contact = (EditText) findViewById(R.id.et_contact);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		final String contact = et_contact.getText().toString();
		final String suggestion = et_suggestion.getText().toString();
		
		// Only the suggestion is required; an empty contact is still sent.
		if (suggestion == null || suggestion.trim().equals("")) {
			new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("意见不能为空")
					.setPositiveButton("确定", null).create().show();
		}
		else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String add = getString(R.string.server_api);
						
						// Both fields are URL-encoded as UTF-8 so spaces, ampersands and non-ASCII
						// text survive in the query string.
						String URL = "http://"+ add+ "/report.php?" + "comment=" + URLEncoder.encode(suggestion, "UTF-8")
								+ "&" + "contact=" + URLEncoder.encode(contact, "UTF-8") + "&"
								+ WelcomeActivity.uniteAccess;
						URL url  = new URL(URL);
						Log.i("myTag", "http://api.vendor.example/report.php?" + "comment=" + suggestion
								+ "&" + "contact=" + contact
								+ WelcomeActivity.uniteAccess);
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestMethod("GET");
						con.setConnectTimeout(5 * 1000);
						// A response other than 200 ends the thread with no toast.
						if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = con.getInputStream();
							byte[] bt = new byte[1024];
							int len = 0;
							String info = "";
							// Reads the body in chunks of up to 1024 bytes; a 1500-byte reply
							// arrives as 1024 then 476.
							while((len = is.read(bt) )!=-1){
								info += new String(bt,0,len);
							}
							is.close();
							Log.i("myTag", info);
							final CharSequence infoTemp;
							// Success is judged only by whether the body contains OK anywhere.
							if (info.indexOf("OK")==-1) 
								infoTemp = "意见提交失败";
							else
								infoTemp = "意见提交成功";
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									Log.i("myTag", infoTemp.toString());
									// Uses the application context because the activity may
									// already have finished when the reply arrives.
									Toast.makeText(getApplicationContext(), infoTemp, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}catch(Exception e) {
						// Any failure, such as a timeout or a bad URL, shows the network toast.
						e.printStackTrace();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
			finish();
		}
	}
}
