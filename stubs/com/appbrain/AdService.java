// Stand-in for the AppBrain ad service: it shows no ad.
package com.appbrain;

import android.content.Context;

public class AdService {

	/**
	 * Fixed false; the context is ignored.
	 */
	public boolean showInterstitial(Context context) {
		return false;
	}
}
