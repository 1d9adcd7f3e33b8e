package com.js.youtube.youtubechart;

import android.app.Activity;

public abstract class BaseActivity extends Activity {

	// chart address that each tab renders itself from the video feed
	public static final String CHART_URL = "http://chart.local/top_rated";

	// base address of a saved chart
	public static final String FAKE_URL = "http://chart.local/saved";

	public abstract void loadWebPage(String targetURL, String _bookmarkID,
			String _visitCount);
}
