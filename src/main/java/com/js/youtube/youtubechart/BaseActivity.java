/*
 * Shared base of the chart tab activities. DomFeedParser reads a chart's category from whatever
 * follows CHART_URL, and a saved chart is shown with FAKE_URL as its base. BookmarkGridDialog
 * calls loadWebPage with a bookmark's address, row id and visit count, and exposeBridge is called
 * for each page to give or withdraw the HTMLOUT bridge.
 */
package com.js.youtube.youtubechart;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

public abstract class BaseActivity extends Activity {

	// chart address that each tab renders itself from the video feed
	public static final String CHART_URL = "http://chart.local/top_rated";

	// base address of a saved chart
	public static final String FAKE_URL = "http://chart.local/saved";

	public abstract void loadWebPage(String targetURL, String _bookmarkID,
			String _visitCount);

	// the page bridge, whose calls read a watch page's HTML, goes only to the
	// video site's own pages over https; any other page starts without it.
	// Before Android 3.0 a bridge once given can't be taken back: none is given
	static void exposeBridge(WebView wv, Object bridge, String url) {
		// The early return also keeps removeJavascriptInterface, which exists only from API level
		// 11, off older devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		Uri page = Uri.parse(url);
		String host = page.getHost();

		// The host must be youtube.com itself or end in .youtube.com, so m.youtube.com passes and
		// notyoutube.com fails; a null host, as in an address without an authority, gets no
		// bridge.
		if ("https".equals(page.getScheme()) && host != null
				&& (host.equals("youtube.com") || host.endsWith(".youtube.com"))) {
			wv.addJavascriptInterface(bridge, "HTMLOUT");
		} else {
			// A bridge added to a WebView stays for its later loads, so without this an http page
			// opened after an https watch page would still reach it.
			wv.removeJavascriptInterface("HTMLOUT");
		}
	}
}
