/*
 * Shows a search screen that keeps a per-city history of typed keywords and returns the chosen
 * keyword to the caller as the "searchkeyword" extra with result code 0. The history is one
 * semicolon-joined string in shared preferences, keyed by the current city ID. onCreate copies
 * that city ID first, then readSharedpref fills searchList and sets sp and editor. Only after that
 * can showSearchKeywords lay out the rows or writeSharedpref save a new search. Tapping a stored
 * keyword or searching returns that keyword, while back and the title icon return an empty one.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SearchActivity extends Activity implements OnClickListener {
	private EditText userInput;
	private ImageView back;
	private ArrayList<String> searchList;
	private String xmlFileName;
	private RelativeLayout search_contact;
	private LinearLayout searchkeyLayout;
	private String currentCity;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private StringBuilder sb;
	public static String userSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_searchactivity);
		// Copied before any preference access, because every read, write and clear below uses it
		// as the key.
		currentCity = PublicContactActivity.currentCityID;
		if (searchList == null) {
			searchList = new ArrayList<String>();
		}
		findViewByid();
		// Must run before showSearchKeywords and before any writeSharedpref call, because it fills
		// searchList and assigns sp and editor.
		readSharedpref();
		Log.e("数组长度", String.valueOf(searchList.size()));
		if (searchList.size() > 0) {
			showSearchKeywords();
		}
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// After 234 ms the timer thread toggles the soft keyboard, which shows it if it is hidden
		// once the layout is up.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 234);
	}

	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard tied to the input field's window whenever the screen leaves the
		// foreground.
		imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
		super.onPause();
	}

	/**
	 * Adapter over searchList that keeps each row's two text views in a Holder stored as the row's
	 * tag; both views of a row show the same keyword.
	 */
	public class LisAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		Holder myHolder;

		public LisAdapter(Context context) {
			inflater = LayoutInflater.from(SearchActivity.this);
		}

		@Override
		public int getCount() {
			return searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A new row is inflated only when no recycled view is passed in; otherwise the cached
			// Holder is reused.
			if (convertView == null) {
				myHolder = new Holder();
				convertView = inflater.inflate(R.layout.search_list_item, null);
				myHolder.Searchleft = (TextView) convertView.findViewById(R.id.searchname1);
				myHolder.Searchright = (TextView) convertView.findViewById(R.id.searchname2);
				convertView.setTag(myHolder);
			} else {
				myHolder = (Holder) convertView.getTag();
			}
			myHolder.Searchleft.setText(searchList.get(position));
			myHolder.Searchright.setText(searchList.get(position));
			return convertView;
		}

		class Holder {
			TextView Searchleft;
			TextView Searchright;
		}
	}

	/**
	 * Appends the keyword to the city's stored string with a ';' separator, for example "a;b" plus
	 * "c" gives "a;b;c". Repeated keywords are appended again, and commit writes synchronously.
	 */
	public void writeSharedpref(String userInput) {
		if (!sp.getString(currentCity, "").equals("")) {
			String newCityValue = sp.getString(currentCity, "") + ";" + userInput;
			Log.e("currentCityID", newCityValue);
			editor.putString(currentCity, newCityValue);
			editor.commit();
		} else {
			editor.putString(currentCity, userInput);
			editor.commit();
		}
		Log.e("currentCityID", sp.getString(currentCity, ""));
	}

	/**
	 * Splits the stored string on ';' and adds each non-empty piece to searchList in stored order,
	 * so an absent key (default "") leaves the list empty.
	 */
	public void readSharedpref() {
		editor = PublicContactActivity.sharedPreferences().edit();
		sp = PublicContactActivity.sharedPreferences();
		Log.e("currentCity", sp.getString(currentCity, ""));
		for (String _tag : sp.getString(currentCity, "").split(";")) {
			if (_tag.length() > 0) {
				searchList.add(_tag);
			}
		}
	}

	public void clearSharedpref() {
		// Takes its own editor and preferences, so it does not depend on readSharedpref having
		// run.
		editor = PublicContactActivity.sharedPreferences().edit();
		sp = PublicContactActivity.sharedPreferences();
		// Only the stored string is emptied; searchList keeps its entries.
		if (!sp.getString(currentCity, "").equals("")) {
			editor.putString(currentCity, "");
			editor.commit();
		}
	}

	/**
	 * Adds one inflated row per pair of keywords to the searchkeywords layout. Each keyword view
	 * carries its keyword as a tag, so a tap returns it as the result and closes the screen.
	 */
	private void showSearchKeywords() {
		final LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchkeyLayout = (LinearLayout) findViewById(R.id.searchkeywords);
		// Each row holds two keywords; a leftover odd keyword gets a row of its own
		for (int i = 0; i < searchList.size();) {
			View view = layoutinflater.inflate(R.layout.search_list_item, null);
			// True while at least two keywords remain; with 5 keywords the rows take indexes 0–1,
			// 2–3, then 4 alone in the else branch.
			if ((searchList.size() - i) / 2 >= 1) {
				TextView tv_1 = (TextView) view.findViewById(R.id.searchname1);
				TextView tv_2 = (TextView) view.findViewById(R.id.searchname2);
				tv_1.setVisibility(View.VISIBLE);
				tv_2.setVisibility(View.VISIBLE);
				tv_1.setText(searchList.get(i));
				tv_2.setText(searchList.get(i + 1));
				// The listener reads the keyword back from the tag instead of capturing the loop
				// index.
				tv_1.setTag(searchList.get(i));
				tv_2.setTag(searchList.get(i + 1));
				tv_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntents = new Intent();
						mIntents.putExtra("searchkeyword", (String) v.getTag());
						SearchActivity.this.setResult(0, mIntents);
						SearchActivity.this.finish();
					}
				});
				tv_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntents = new Intent();
						mIntents.putExtra("searchkeyword", (String) v.getTag());
						SearchActivity.this.setResult(0, mIntents);
						SearchActivity.this.finish();
					}
				});
				i += 2;
			} else {
				TextView tv_1 = (TextView) view.findViewById(R.id.searchname1);
				tv_1.setVisibility(View.VISIBLE);
				tv_1.setText(searchList.get(i));
				tv_1.setTag(searchList.get(i));
				tv_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntents = new Intent();
						mIntents.putExtra("searchkeyword", (String) v.getTag());
						SearchActivity.this.setResult(0, mIntents);
						SearchActivity.this.finish();
					}
				});
				i++;
			}
			searchkeyLayout.addView(view);
		}
		// The clear control appears only when keywords exist. Clearing empties storage and hides
		// the layout and the control, but leaves searchList as it is.
		if (searchList.size() > 0) {
			TextView clearContasts = (TextView) findViewById(R.id.clearContasts);
			clearContasts.setVisibility(View.VISIBLE);
			clearContasts.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSharedpref();
					searchkeyLayout.setVisibility(View.GONE);
					v.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Affects only the in-memory list; the stored history is unchanged.
	 */
	public void removeAllList() {
		searchList.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_icon:
			Intent mIntent = new Intent();
			mIntent.putExtra("searchkeyword", "");
			setResult(0, mIntent);
			finish();
			break;
		case R.id.Searching:
			// Kept in a static field, so the last submitted text stays readable from elsewhere
			// after this screen finishes.
			userSearch = userInput.getText().toString();
			Log.e("用户输入", userSearch);
			// Empty input only shows a toast, and the screen stays open.
			if (userSearch.length() > 0) {
				writeSharedpref(userSearch);
				Intent mIntents = new Intent();
				mIntents.putExtra("searchkeyword", userSearch);
				setResult(0, mIntents);
				finish();
			} else {
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void findViewByid() {
		userInput = (EditText) findViewById(R.id.userInput);
		// The input field's ID matches no case in onClick, so taps on it do nothing there.
		userInput.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.title_icon);
		back.setOnClickListener(this);
		Button searching = (Button) findViewById(R.id.Searching);
		searching.setOnClickListener(this);
		search_contact = (RelativeLayout) findViewById(R.id.search_contact);
	}

	/**
	 * Parses the file named by xmlFileName from app-private storage event by event. For each start
	 * tag whose name equals thisCity, it reads the element's text with nextText. Any exception is
	 * printed and ends the parse.
	 */
	private void readXml(String thisCity) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			File file = new File(xmlFileName);
			InputStream inputStream = openFileInput(xmlFileName);
			xmlPullParser.setInput(inputStream, "utf-8");
			int evtType = xmlPullParser.getEventType();
			searchList = null;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String nodeName = xmlPullParser.getName();
					if (thisCity.equals(nodeName)) {
						searchList.add(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a fixed, indented UTF-8 document to the file at xmlFileName: a searchContacts root
	 * with an empty child, a child with one attribute and a child with text. The outcome message
	 * is appended to sb.
	 */
	private void writeXml() {
		File xmlFile = new File(xmlFileName);
		try {
			// A failure to create the file or open the stream is only logged, and serialization is
			// still attempted.
			xmlFile.createNewFile();
		} catch (IOException e) {
			Log.e("IOException", "exception in createNewFile() method");
		}
		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(xmlFile);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
		}
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "searchContacts");
			serializer.startTag(null, "child1");
			serializer.endTag(null, "child1");
			serializer.startTag(null, "child2");
			serializer.attribute(null, "attribute", "value");
			serializer.endTag(null, "child2");
			serializer.startTag(null, "child3");
			serializer.text("some text inside child3");
			serializer.endTag(null, "child3");
			serializer.endTag(null, "searchContacts");
			serializer.endDocument();
			serializer.flush();
			fileos.close();
			sb.append("file has been created");
		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
			sb.append("Create file error");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event returns an empty keyword, like the title icon. True is
		// returned for every key, so no key reaches the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent mIntent = new Intent();
			mIntent.putExtra("searchkeyword", "");
			setResult(0, mIntent);
			finish();
		}
		return true;
	}

}
