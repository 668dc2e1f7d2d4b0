/*
 * Sets up a city screen with a vertical A–Z index bar and a popup for showing a letter in the
 * center. onCreate registers the activity with the shared engine instance and stores the screen
 * height there. It sizes the bar as that height minus the engine's tab and header heights and 50
 * dp, then builds the bar. Tapping an index letter highlights it and clears the highlight on every
 * other entry. The list, scroll and item callbacks have empty bodies.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.commend.VelrotoEngine;

public class SelectMoreCityActivity extends Activity implements OnClickListener, OnScrollListener, OnItemClickListener,
		OnItemLongClickListener {
	
	private ListView morecityslv;
	/**
	 * Filled once by the static block: 28 entries, "*" at 0, "A" to "Z" at 1 to 26, and "#" at 27.
	 */
	public static final String[] letters = new String[28];
	private ScrollView sc_letter;
	private LinearLayout linearScrollview;
	private int scHeight;
	public PopupWindow popTip;
	public PopupWindow popDial;
	private TextView tvCenterChar;

	// Index bar entries: "*", then A to Z, then "#"
	static {
		letters[0] = "*";
		// Char codes 65 to 90 are 'A' to 'Z', shifted by one index to leave slot 0 for "*".
		for (int i = 65; i <= 90; i++) {
			letters[i - 65 + 1] = String.valueOf((char) i);
		}
		letters[27] = "#";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_db);
		VelrotoEngine.getInstance().selectmorecity = this;
		VelrotoEngine.getInstance().screenY = getResources().getDisplayMetrics().heightPixels;
		// For example, a 1280 px screen with tab 100, header 120 and 50 dp = 100 px gives a 960 px
		// bar.
		scHeight = VelrotoEngine.getInstance().screenY
				- (VelrotoEngine.getInstance().tabY + VelrotoEngine.getInstance().tonghuaLogTopHeight + VelrotoEngine
						.getInstance().dip2px(this, 50.0f));
		findViewById();
	}

	/**
	 * Sets up the index bar and the letter popup.
	 */
	private void findViewById() {
		morecityslv = (ListView) findViewById(R.id.lv_contanct);
		sc_letter = (ScrollView) findViewById(R.id.sc_letter);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, scHeight);
		sc_letter.setLayoutParams(params);
		linearScrollview = (LinearLayout) findViewById(R.id.linear_scrollview);
		for (int i = 0; i < letters.length; i++) {
			final TextView tv = new TextView(this);
			ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, scHeight / (letters.length + 1));
			tv.setLayoutParams(param);
			tv.setText(letters[i]);
			tv.setTextSize(VelrotoEngine.getInstance().dip2px(this, 7.0f));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setClickable(true);
			tv.setTag(letters[i]);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Indexes 0 to 27 are the letter views only because the loop below adds them
					// as the layout's first children.
					for (int j = 0; j < letters.length; j++) {
						linearScrollview.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
					}
					tv.setBackgroundResource(R.drawable.bg_indexbar_selectpoint);
				}
			});
			linearScrollview.addView(tv);
		}
		initPopupWindow();
	}

	private void initPopupWindow() {
		View view = View.inflate(this, R.layout.layout_textcenter, null);
		// Only created and wired to tvCenterChar here; nothing in this class shows it.
		popTip = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		tvCenterChar = (TextView) view.findViewById(R.id.tv_CenterChar);
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Returning false leaves the long click unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
