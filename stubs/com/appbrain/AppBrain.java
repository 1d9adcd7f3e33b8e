// Stand-in for the AppBrain ad SDK, which Maven Central does not serve:
// it lets the tabs start and shows no ad.
package com.appbrain;

import android.content.Context;

public class AppBrain {

	private static final AdService ADS = new AdService();

	/**
	 * Empty body, whereas AppBrain's init sets up its SDK.
	 */
	public static void init(Context context) {
	}

	public static AdService getAds() {
		return ADS;
	}
}
