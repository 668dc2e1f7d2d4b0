/*
 * Wraps an ad display in a LinearLayout that forwards loading, clicks and sizing to an inner
 * AdView or to a native-partner adapter, and reports lifecycle events to the registered GHView
 * listeners. The constructor creates the AdView, Activity reference and Utils only when the
 * WebView database is reachable. Otherwise mAdView stays null and the guarded methods do nothing
 * or return 0 or null. A native adapter that cannot be built falls back to loadFailUrl. adLoaded
 * runs uploadUserInfo, which uses shared preferences to limit how often activation, daily and
 * weekly reports go out. destroy releases the AdView, after which the guarded calls stop working.
 */
package com.mirerio.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;

import com.mirerio.sdk.data.GHDataGrub;
import com.mirerio.sdk.utils.Logger;
import com.mirerio.sdk.utils.Utils;

import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;

public class GHAdView extends LinearLayout {

	/**
	 * Only stored and returned by this class; the constructor sets NORMAL.
	 */
	public static enum LocationAwareness {
		LOCATION_AWARENESS_NORMAL, LOCATION_AWARENESS_TRUNCATED, LOCATION_AWARENESS_DISABLED;
	}

	static final String HOST = "ads.mirerio.com";
	static final String AD_HANDLER = "/getad.php";
	static final String APPINFO_HANDLER = "/appinfo.php?";
	static final String USER_INFO_AU_START_HANDLER = "/userinfo.php?type=au_start&client=2";
	static final String USER_INFO_STATS_APP_LIST_HANDLER = "/userinfo.php?type=stats_app_list&client=2";
	static final String USER_INFO_STATS_HANDLER = "/userinfo.php?type=stats&client=2";

	static final String USER_INFO_AU_STOP_HANDLER = "/userinfo.php?type=au_end&client=2";
	static final int DEFAULT_LOCATION_PRECISION = 6;
	/**
	 * Defaults to DEFAULT_LOCATION_PRECISION; the setter turns negative values into 0.
	 */
	private int mLocationPrecision;
	private LocationAwareness mLocationAwareness;
	private long refresh_time_ms;
	static final long FAILURE_RECEIVED_REFRESH_TIME_MILLISECONDS = 1000 * 60;
	static final int FAILURE_RECEIVED_LIMIT = 10;
	// 缓存时间(1week)
	static final int TIME_SPAN = 1000 * 60 * 60 * 24 * 7;
	int failCount = 0;
	/**
	 * Reset to zero each time the view is attached to a window.
	 */
	int impresions_sum = 0;
	/**
	 * Incremented in onClick for web and native ads alike, and reset on attach.
	 */
	int clicks_sum = 0;
	public Activity getActivity() {
		return mActivity;
	}

	private Activity mActivity;
	protected AdView mAdView;
	GHView ghView;
	Utils utils;
	private Context mContext;

	/**
	 * Holds the visibility at construction time only; nothing here updates it afterwards.
	 */
	boolean mIsInForeground;

	public GHAdView(Context context) {
		this(context, null);
	}

	public GHAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// VISIBLE gives true; INVISIBLE or GONE at construction gives false.
		mIsInForeground = getVisibility() == View.VISIBLE;
		mLocationAwareness = LocationAwareness.LOCATION_AWARENESS_NORMAL;
		mLocationPrecision = DEFAULT_LOCATION_PRECISION;
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		// When no database instance is returned, none of the AdView, mActivity or utils fields is
		// created, so every mAdView-guarded method becomes a no-op.
		if (WebViewDatabase.getInstance(context) == null) {
			Logger.e("Disabling GH. Local cache file is inaccessible so GH will"
					+ " fail if we try to create a WebView. Details of this"
					+ " Android bug found at:"
					+ "http://code.google.com/p/android/issues/detail?id=10789");

		} else {
			mAdView = new AdView(context, this);

			registerScreenStateBroadcastReceiver();
			// The cast throws ClassCastException unless the context is an Activity.
			mActivity = (Activity) context;
			utils = new Utils(context);
			GHDataGrub.init(context);
		}

	}

	private void registerScreenStateBroadcastReceiver() {
	}

	private void unregisterScreenStateBroadcastReceiver() {
	}

	/**
	 * Loads a new ad from GH servers.
	 * 
	 * @see com.mirerio.sdk.GHAdView#setAdUnitId(String)
	 */
	protected void loadAd() {
		if (mAdView != null) {
			mAdView.loadAd();
		}
	}

	/**
	 * The AU stop event is recorded before cleanup, and the field is nulled so a later call only
	 * reaches the unregister step.
	 */
	protected void destroy() {
		unregisterScreenStateBroadcastReceiver();

		if (mAdView != null) {
			mAdView.recordUserInfoStatsAUStop();
			mAdView.cleanup();
			mAdView = null;
		}
	}

	protected void loadFailUrl() {
		if (mAdView != null) {
			mAdView.loadFailUrl();
		}
	}

	/**
	 * Loads a native partner SDK ad.
	 */
	protected void loadNativeSDK(HashMap<String, String> paramsHash) {
		// The previous adapter is invalidated before its reference is replaced.
		if (mAdapter != null) {
			mAdapter.invalidate();
		}
		// Uses ghView, which is null until setGhView is called; a null adapter sends the view to
		// the fail URL instead.
		mAdapter = BaseAdapter.getAdapterForType(ghView, paramsHash);
		if (mAdapter != null) {
			mAdapter.loadAd();
		} else {
			Log.i("GH", "Couldn't load native adapter. Trying next ad...");
			loadFailUrl();
		}
	}

	/**
	 * Registers a click on the currently displayed ad.
	 */
	public void registerClick() {
		// The click listener fires only when an AdView exists, right after the AdView records the
		// click.
		if (mAdView != null) {
			mAdView.registerClick();
			adClicked();
		}
	}

	protected void loadHtmlString(String str) {
		if (mAdView != null) {
			mAdView.loadResponseString(str);
		}
	}

	/**
	 * If a native partner SDK successfully loads an ad then it should immediate
	 * retrieve and display the corresponding view and call this method
	 * (trackNativeImpression).
	 */
	public void trackNativeImpression() {
		Log.d("GH", "Tracking impression for native adapter.");
		if (mAdView != null) {
			mAdView.trackImpression();
		}
	}

	protected void setAdUnitId(String adUnitId) {
		if (mAdView != null) {
			// The id is kept only when there is an AdView to pass it to.
			mAdUnitId = adUnitId;
			mAdView.setAdUnitId(adUnitId);
		}
	}

	protected void setTimeout(int milliseconds) {
		if (mAdView != null) {
			mAdView.setTimeout(milliseconds);
		}
	}

	protected int getAdWidth() {
		// Returns 0 when the AdView was never created or has been destroyed.
		return mAdView == null ? 0 : mAdView.getAdWidth();
	}

	protected int getAdHeight() {
		return mAdView == null ? 0 : mAdView.getAdHeight();
	}

	protected HttpResponse getResponse() {
		return mAdView == null ? null : mAdView.getResponse();
	}

	protected String getResponseString() {
		return mAdView == null ? null : mAdView.getResponseString();
	}

	private GHView.OnAdWillLoadListener mOnAdWillLoadListener;
	private GHView.OnAdLoadedListener mOnAdLoadedListener;
	private GHView.OnAdFailedListener mOnAdFailedListener;
	private GHView.OnAdClosedListener mOnAdClosedListener;
	private GHView.OnAdClickedListener mOnAdClickedListener;
	private String mAdUnitId;

	protected void adWillLoad(String url) {
		if (mOnAdWillLoadListener != null)
			mOnAdWillLoadListener.OnAdWillLoad(ghView);
	}

	protected void adLoaded() {
		// Any exception from uploading, including a NullPointerException when utils was never
		// created, is swallowed so the loaded listener still fires.
		try {
			uploadUserInfo();
			Log.d("GH", "adLoaded");
		} catch (Exception e) {
		}
		// Listeners receive ghView rather than this container.
		if (mOnAdLoadedListener != null)
			mOnAdLoadedListener.OnAdLoaded(ghView);

	}

	public void adFailed() {
		if (mOnAdFailedListener != null)
			mOnAdFailedListener.OnAdFailed(ghView);
	}

	protected void adClosed() {
		if (mOnAdClosedListener != null)
			mOnAdClosedListener.OnAdClosed(ghView);
	}

	protected void adClicked() {
		if (mOnAdClickedListener != null)
			mOnAdClickedListener.OnAdClicked(ghView);
	}

	public void nativeAdLoaded() {
		if (mAdView != null) {
			// Native ads go through this path, so the refresh timer is scheduled here before the
			// usual loaded handling.
			mAdView.scheduleRefreshTimerIfEnabled();
		}
		adLoaded();
	}

	protected void setOnAdWillLoadListener(GHView.OnAdWillLoadListener listener) {
		mOnAdWillLoadListener = listener;
	}

	protected void setOnAdLoadedListener(GHView.OnAdLoadedListener listener) {
		mOnAdLoadedListener = listener;
	}

	protected void setOnAdFailedListener(GHView.OnAdFailedListener listener) {
		mOnAdFailedListener = listener;
	}

	protected void setOnAdClosedListener(GHView.OnAdClosedListener listener) {
		mOnAdClosedListener = listener;
	}

	protected void setOnAdClickedListener(GHView.OnAdClickedListener listener) {
		mOnAdClickedListener = listener;
	}

	protected void setLocationAwareness(LocationAwareness awareness) {
		mLocationAwareness = awareness;
	}

	protected LocationAwareness getLocationAwareness() {
		return mLocationAwareness;
	}

	protected void setLocationPrecision(int precision) {
		// For example -3 is stored as 0, while 8 stays 8.
		mLocationPrecision = precision < 0 ? 0 : precision;
	}

	protected int getLocationPrecision() {
		return mLocationPrecision;
	}

	public long getRefreshTimeMilliseconds() {
		return refresh_time_ms;
	}

	protected void setRefreshTimeMilliseconds(long time) {
		refresh_time_ms = time;
	}

	protected BaseAdapter mAdapter;
	View curAdView;

	void setCurAdView(View curAdView) {
		this.curAdView = curAdView;
	}

	View getCurAdView() {
		return this.curAdView;
	}

	void setGhView(GHView ghView) {
		this.ghView = ghView;
	}

	HashMap<Integer, BaseAdapter> adaptersHashMap = new HashMap<Integer, BaseAdapter>();

	/**
	 * Set on ACTION_DOWN and cleared on every ACTION_UP, so a click counts only after a down this
	 * view observed.
	 */
	boolean pressed = false;

	/**
	 * Only observes touches and always returns the superclass's interception decision, except for
	 * a null event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				Log.d("GH", "touch:action_down");
				return super.onInterceptTouchEvent(ev);
			case MotionEvent.ACTION_UP:
				if (pressed) {
					float currentXPosition = ev.getX();
					float currentYPosition = ev.getY();
					float leftX = this.getLeft();
					float rightX = this.getRight();
					float topY = this.getTop();
					float bottomY = this.getBottom();
					// The view-local touch is shifted into parent coordinates, as getLeft(),
					// getRight(), getTop() and getBottom() are.
					currentXPosition += leftX;
					currentYPosition += topY;
					// The bounds are strict: with left 0, right 100, top 50, bottom 150, a local
					// touch (30, 20) becomes (30, 70) and counts, but a local x of 0 becomes 0,
					// which is not greater than left, so no click.
					if (currentXPosition > leftX && currentXPosition < rightX
							&& currentYPosition > topY
							&& currentYPosition < bottomY) {
						onClick(ev);
					}
				}
				pressed = false;
				return super.onInterceptTouchEvent(ev);
			}
			return super.onInterceptTouchEvent(ev);
		}
		// A null event is reported as intercepted.
		return true;
	}

	boolean isNativeAd = false;

	void onClick(MotionEvent ev) {
		clicks_sum++;
		if (isNativeAd) {
			// For native ads the click reaches the AdView and the click listener through
			// registerClick, then the current adapter.
			registerClick();
			mAdapter.onClick();
		} else {
			Logger.i("web ad clicked.");
		}
	}

	/**
	 * Three reports, each gated by its own preference key; it needs utils and mAdView, so adLoaded
	 * wraps the call in a try.
	 */
	void uploadUserInfo() {
		// 首次运行时记录应用激活
		if (!utils.sp.getBoolean("app_activity1", false)) {
			mAdView.trackAppActivity();
			// The flag is written after tracking, so activation is reported once per install's
			// preferences.
			utils.sp.edit().putBoolean("app_activity1", true).commit();
		}
		// 天到天
		String tempDate = utils.sp.getString("day_activity", "");
		// Compares the formatted date with the stored one, so the day report goes out once per
		// distinct date string and the new date is then saved.
		if (!Utils.getStringDateFromDate(new Date()).equals(tempDate)) {
			mAdView.trackDayActivity();
			utils.sp.edit()
					.putString("day_activity",
							Utils.getStringDateFromDate(new Date())).commit();
		}
		// 一周一次
		long lastTime = utils.sp.getLong("luu" + mAdView.getAdUnitId(), 0);
		long curTime = System.currentTimeMillis();
		// TIME_SPAN is 604,800,000 ms, within int range; the stored default of 0 makes the first
		// check pass, and the key includes the ad unit id, so each unit keeps its own weekly
		// timer.
		if (curTime - lastTime > TIME_SPAN) {
			try {
				mAdView.registerUserInfoStatsAppList();
				mAdView.registerUserInfoStats();
				mAdView.registerAppInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The timestamp is written even when a registration call threw, so the next attempt
			// waits another full week.
			utils.sp.edit().putLong("luu" + mAdView.getAdUnitId(), curTime)
					.commit();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d("GH", "Detached-----------------");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d("GH", "Attached++++++++++++++++");
		impresions_sum = 0;
		clicks_sum = 0;
		if (mAdView != null) {
			// Each attach records an AU start followed at once by an AU stop.
			mAdView.registerUserInfoStatsAUStart();
			mAdView.registerUserInfoStatsAUStop();
		}
	}

	public int getRefreshTimeSeconds() {

		// The cast applies to refresh_time_ms before the division, so 30,000 ms becomes 30.
		return (int) refresh_time_ms / 1000;
	}

	boolean isYYView;

	protected void setIsYYView(boolean isYYView) {
		this.isYYView = isYYView;
	}

	BaseAdapter baseAdapter;
}
