// A plain stand-in for the ad SDK's GHView, not the real one: it holds only the listener
// interfaces GHAdView uses and contacts no ad server.
package com.mirerio.sdk;

public class GHView {

	public interface OnAdWillLoadListener {
		public void OnAdWillLoad(GHView view);
	}

	public interface OnAdLoadedListener {
		public void OnAdLoaded(GHView view);
	}

	public interface OnAdFailedListener {
		public void OnAdFailed(GHView view);
	}

	public interface OnAdClosedListener {
		public void OnAdClosed(GHView view);
	}

	public interface OnAdClickedListener {
		public void OnAdClicked(GHView view);
	}
}
