/*
 * Converts dip to pixels using r's display density and drops any fraction, so 10 dip at density
 * 1.5 gives 15.
 */
package com.js.youtube.youtubechart.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayHelper {

	public static int GetPixcelFromDIP(Resources r, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, r.getDisplayMetrics());
	}
}
