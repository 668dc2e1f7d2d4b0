/*
 * Runs the ad view inside a Robolectric activity. One test places it under a padded parent, loads
 * an ad and checks the load callback, the child it adds and a stored flag, then replays a tap and
 * checks the click counter. The other test swaps in a shadow whose WebView database lookup returns
 * null and checks that loading then adds no child.
 */
package com.mirerio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Job 27: the ad view in an activity, through the plain ad stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class GHAdViewTest {

	@Test
	public void adViewLoadsAndCountsClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GHAdView ad = new GHAdView(activity);
		// A one-element array lets the anonymous listener raise the count, since a captured local
		// must be effectively final.
		final int[] loaded = new int[1];
		ad.setOnAdLoadedListener(new GHView.OnAdLoadedListener() {
			public void OnAdLoaded(GHView view) {
				loaded[0]++;
			}
		});
		FrameLayout parent = new FrameLayout(activity);
		parent.setPadding(100, 0, 0, 0); // the banner does not start at the parent's left edge
		parent.addView(ad);
		activity.setContentView(parent);
		assertTrue(ad.isAttachedToWindow());
		ad.loadAd();
		assertEquals(1, loaded[0]);
		assertTrue(ad.getChildAt(0) instanceof AdView);
		assertTrue(ad.utils.sp.getBoolean("app_activity1", false));
		// Advancing the main looper by 100 ms runs any messages posted during the load before the
		// touch events are sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		long now = SystemClock.uptimeMillis();
		// A down and an up at (10, 10), 50 ms apart, make one tap, so this pair must raise
		// clicks_sum to exactly 1.
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(1, ad.clicks_sum);
	}

	/** A device whose WebView database can't be opened. */
	@Implements(WebViewDatabase.class)
	public static class ShadowMissingWebViewDatabase {
		@Implementation
		protected static WebViewDatabase getInstance(Context context) {
			return null;
		}
	}

	@Test
	@Config(shadows = ShadowMissingWebViewDatabase.class)
	public void adViewWithoutWebViewDatabaseStaysEmptyWhenAttached() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GHAdView ad = new GHAdView(activity);
		activity.setContentView(ad);
		assertTrue(ad.isAttachedToWindow());
		ad.loadAd();
		assertEquals(0, ad.getChildCount());
	}
}
