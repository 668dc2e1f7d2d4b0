// A plain stand-in for the ad SDK's AdView, not the real one: it contacts no ad server. Loading
// shows a plain placeholder banner in the GHAdView and fires the GHAdView callbacks; the
// tracking and stats calls only write to the log.
package com.mirerio.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mirerio.sdk.utils.Logger;

import org.apache.http.HttpResponse;

public class AdView extends View {
	private static final String PLACEHOLDER_AD = "<html><body>AD</body></html>";

	private GHAdView mGHAdView;
	private String mAdUnitId;
	private String mResponseString;
	private int mTimeout;

	private Runnable mRefresh = new Runnable() {
		public void run() {
			loadAd();
		}
	};

	public AdView(Context context, GHAdView ghAdView) {
		super(context);
		mGHAdView = ghAdView;
		setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
		// Clickable, so a touch on the banner reaches GHAdView's click counting on release.
		setClickable(true);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void setTimeout(int milliseconds) {
		mTimeout = milliseconds;
	}

	/**
	 * Requests nothing: the placeholder banner is the ad.
	 */
	public void loadAd() {
		mGHAdView.adWillLoad(null);
		loadResponseString(PLACEHOLDER_AD);
	}

	/**
	 * Shows the banner in the GHAdView and tells it the ad loaded.
	 */
	public void loadResponseString(String str) {
		mResponseString = str;
		if (getParent() != mGHAdView) {
			mGHAdView.removeAllViews();
			float density = getResources().getDisplayMetrics().density;
			mGHAdView.addView(this, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					(int) (50 * density + 0.5f)));
		}
		mGHAdView.adLoaded();
	}

	/**
	 * There is no next ad without a server, so the load fails.
	 */
	public void loadFailUrl() {
		mGHAdView.adFailed();
	}

	public void scheduleRefreshTimerIfEnabled() {
		removeCallbacks(mRefresh);
		if (mGHAdView.getRefreshTimeMilliseconds() > 0) {
			postDelayed(mRefresh, mGHAdView.getRefreshTimeMilliseconds());
		}
	}

	public void cleanup() {
		removeCallbacks(mRefresh);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public int getAdWidth() {
		return getWidth();
	}

	public int getAdHeight() {
		return getHeight();
	}

	/**
	 * No server response exists.
	 */
	public HttpResponse getResponse() {
		return null;
	}

	public String getResponseString() {
		return mResponseString;
	}

	public void registerClick() {
		Logger.i("click on " + mAdUnitId);
	}

	public void trackImpression() {
		Logger.i("impression of " + mAdUnitId);
	}

	public void trackAppActivity() {
		Logger.i("app activity");
	}

	public void trackDayActivity() {
		Logger.i("day activity");
	}

	public void registerUserInfoStatsAppList() {
		Logger.i("user info stats app list");
	}

	public void registerUserInfoStats() {
		Logger.i("user info stats");
	}

	public void registerAppInfo() {
		Logger.i("app info");
	}

	public void registerUserInfoStatsAUStart() {
		Logger.i("user info au start");
	}

	public void registerUserInfoStatsAUStop() {
		Logger.i("user info au stop");
	}

	public void recordUserInfoStatsAUStop() {
		Logger.i("record user info au stop");
	}
}
