// A plain stand-in for the ad SDK's GHDataGrub, not the real one: it gathers nothing and
// contacts no ad server.
package com.mirerio.sdk.data;

import android.content.Context;

public class GHDataGrub {

	public static void init(Context context) {
	}
}
