// The host that runs the app here in place of a device, for the start and the tests:
// it starts the video feed stand-in and registers the browser's bookmarks stand-in,
// creates TabSample, opens a tab's activity as the TabHost would, and plays the browser
// engine's part (Robolectric's TabHost starts no activity and its WebView calls no client).
package com.js.youtube.youtubechart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.webkit.WebView;
import android.widget.Gallery;

import browser.BookmarksProvider;
import com.sun.net.httpserver.HttpServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import videofeed.VideoFeedServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Host {

	/**
	 * This is a relative path, so the start and the tests must run with the project directory as
	 * the working directory.
	 */
	public static final File SAMPLE_VIDEOS = new File("stubs/videofeed/videos.tsv");

	// starts the video feed on this machine, points the app at it and registers
	// the bookmarks provider
	public static HttpServer startServices(File videos) throws Exception {
		HttpServer feed = VideoFeedServer.start(videos);
		// From here on, the static feedUrl points every generatePage call in this JVM at this
		// server, until something sets it again.
		DomFeedParser.feedUrl = "http://127.0.0.1:" + feed.getAddress().getPort()
				+ "/feeds/api/standardfeeds";
		Robolectric.setupContentProvider(BookmarksProvider.class, "browser");
		return feed;
	}

	public static TabSample startTabSample() {
		// setup runs create, start, resume and visible, so onCreate has already built the tabs and
		// set mainfolder.
		return Robolectric.buildActivity(TabSample.class).setup().get();
	}

	// opens the activity of the tab as the TabHost would
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openTab(TabSample tabSample, String tag) throws Exception {
		Intent intent = shadowOf(shadowOf(tabSample.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<Activity> controller = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		// The parent is set before setup so the tab can reach its TabSample through getParent from
		// its first callbacks on, which the back-key test needs.
		shadowOf(controller.get()).setParent(tabSample);
		return (T) controller.setup().get();
	}

	public static WebView webView(Activity tab) {
		return (WebView) tab.findViewById(R.id.browser);
	}

	// the page that the tab's web view shows
	public static String page(Activity tab) {
		// Only pages given through loadDataWithBaseURL are seen here, not addresses loaded with
		// loadUrl.
		return shadowOf(webView(tab)).getLastLoadDataWithBaseURL().data;
	}

	// the titles of a chart page, in its order
	public static List<String> titles(String page) {
		List<String> titles = new ArrayList<String>();
		// A title is the link text after a watch?v= address. fromHtml undoes DomFeedParser's
		// htmlEncode, so "Rock &amp; Roll" reads "Rock & Roll".
		Matcher title = Pattern.compile("watch\\?v=[^\"]*\">([^<]*)</a>").matcher(page);
		while (title.find()) {
			titles.add(Html.fromHtml(title.group(1)).toString());
		}
		return titles;
	}

	// the engine starts on the address just given to the web view
	public static void pageStarted(WebView webView) {
		shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
	}

	// a tapped link: the engine loads it unless the app takes it
	public static void tap(WebView webView, String link) {
		// true means the app took the link itself, as it does with video and store addresses.
		// Otherwise the web view loads the link and its start is reported.
		if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link)) {
			webView.loadUrl(link);
			pageStarted(webView);
		}
	}

	// waits, at most ten seconds, until the category gallery has its 16 icons
	public static Gallery gallery(Activity tab) throws InterruptedException {
		Gallery gallery = (Gallery) tab.findViewById(R.id.gallery1);
		// 200 rounds of 50 ms make up the ten seconds. Each round drains the main looper so that
		// work posted to fill the gallery can run. If the limit passes first, the gallery is
		// returned with whatever it holds.
		for (int wait = 0; wait < 200 && gallery.getCount() < 16; wait++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return gallery;
	}
}
