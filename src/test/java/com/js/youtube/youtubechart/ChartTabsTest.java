/*
 * Robolectric tests of the four chart tabs against the local video feed and its sample data. They
 * cover each tab's chart and its saved file, the category gallery, the saved chart on the next
 * start, empty and unreadable feeds, link handling, the HTMLOUT bridge, sharing, the navigation
 * buttons, the back key and the page's JavaScript dialogs. Each test starts the feed and a
 * TabSample and stops the feed afterwards. BookmarksTest also uses openChart and link.
 */
package com.js.youtube.youtubechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ChartTabsTest {

	private HttpServer feed;
	private TabSample tabSample;

	@Before
	public void setUp() throws Exception {
		feed = Host.startServices(Host.SAMPLE_VIDEOS);
		tabSample = Host.startTabSample();
	}

	@After
	public void tearDown() {
		feed.stop(0);
	}

	// opens a tab, the engine starting on the chart address that it loads
	static Activity openChart(TabSample tabSample, String tag) throws Exception {
		Activity tab = Host.openTab(tabSample, tag);
		// Host.pageStarted reports the start of the address the tab loaded, as the engine would.
		// The tests read the chart page only after this.
		Host.pageStarted(Host.webView(tab));
		return tab;
	}

	// the first link of the page that starts with prefix
	static String link(String page, String prefix) {
		Matcher link = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
		// A page without such a link fails the test here instead of returning null.
		assertTrue(link.find());
		return link.group(1);
	}

	@Test
	public void eachTabOpensOnItsWindowsAllCategoriesChartAndSavesIt() throws Exception {
		// Each row holds the tab tag, the file under mainfolder that keeps the tab's chart, the
		// expected entry count and the top title. The counts 4, 8, 11 and 14 grow with the window
		// because the feed filters videos by upload age.
		String[][] tabs = { { "all", "youtube.all", "14", "Guitar Basics Live" },
				{ "today", "youtube.today", "4", "Morning Piano Session" },
				{ "week", "youtube.week", "8", "Street Drum Circle" },
				{ "month", "youtube.month", "11", "Street Drum Circle" } };
		for (String[] expected : tabs) {
			String page = Host.page(openChart(tabSample, expected[0]));

			assertEquals(expected[0], Integer.parseInt(expected[2]), Host.titles(page).size());
			assertEquals(expected[0], expected[3], Host.titles(page).get(0));
			// The saved file, read as UTF-8, must hold exactly the page that is shown.
			assertEquals(page, new String(Files.readAllBytes(
					new File(TabSample.mainfolder, expected[1]).toPath()), "UTF-8"));
		}
	}

	@Test
	public void galleryTapShowsTheCategoryChartInRankOrderAndRemembersIt() throws Exception {
		Activity tab = openChart(tabSample, "week");

		// Gallery position 1 is the category that the tab then labels Music. Its week chart has
		// two entries, best-rated first.
		Host.gallery(tab).performItemClick(null, 1, 1);
		Host.pageStarted(Host.webView(tab));

		assertEquals(Arrays.asList("Street Drum Circle", "Morning Piano Session"),
				Host.titles(Host.page(tab)));
		assertEquals("Music", ((TextView) tab.findViewById(R.id.country_text)).getText().toString());
		// A fresh TabSample's week tab shows Music again, so the chosen category outlives the
		// activity.
		Activity next = Host.openTab(Host.startTabSample(), "week");
		assertEquals("Music", ((TextView) next.findViewById(R.id.country_text)).getText().toString());
	}

	@Test
	public void theSavedChartIsShownAgainOnTheNextStart() throws Exception {
		String page = Host.page(openChart(tabSample, "month"));

		// There is no pageStarted here, so what shows is the chart saved by the first start.
		WebView next = Host.webView(Host.openTab(Host.startTabSample(), "month"));

		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(next).getLastLoadDataWithBaseURL();
		assertEquals(BaseActivity.FAKE_URL, shown.baseUrl);
		// The saved chart comes back under FAKE_URL as its base, with one newline added at the
		// end.
		assertEquals(page + "\n", shown.data);
	}

	@Test
	public void aCategoryWithNoVideoInTheWindowCannotDisplayAndSavesNothing() throws Exception {
		// The tab is opened without pageStarted, so the only chart requested is the category's
		// empty one. The missing file then shows that an empty result saves nothing.
		Activity tab = Host.openTab(tabSample, "today");

		// Position 4 names a category with no video uploaded in the last day.
		Host.gallery(tab).performItemClick(null, 4, 4);
		Host.pageStarted(Host.webView(tab));

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot dispaly"));
		assertFalse(new File(TabSample.mainfolder, "youtube.today").exists());
	}

	@Test
	public void theAllWordMeansAllCategoriesAndMaxResultsCutsTheChart() {
		// With allWord "all", the path /all means every category and t=w means the week.
		// maxResults 3 keeps the three best-rated of the week's eight videos.
		String page = DomFeedParser.generatePage(BaseActivity.CHART_URL + "/all?t=w", 2, 3, "all");

		assertEquals(Arrays.asList("Street Drum Circle", "Building a Tiny Robot", "Morning Piano Session"),
				Host.titles(page));
	}

	@Test
	public void anUnreadableFeedGivesNoPage() {
		// No server context answers /missing, so the request gets a 404 and openStream throws. The
		// catch then returns the literal "", and assertSame checks for that very constant.
		DomFeedParser.feedUrl = "http://127.0.0.1:" + feed.getAddress().getPort() + "/missing";

		assertSame("", DomFeedParser.generatePage(BaseActivity.CHART_URL + "?t=a", 2, 100, "any"));
	}

	@Test
	public void videoLinksAndThePlayButtonStartTheVideoAndMarketLinksTheStore() throws Exception {
		Activity tab = openChart(tabSample, "all");
		WebView webView = Host.webView(tab);
		String page = Host.page(tab);

		Host.tap(webView, link(page, "youtube://"));
		assertEquals("vnd.youtube:aaMusic0004", shadowOf(tab).getNextStartedActivity().getDataString());

		Host.tap(webView, link(page, "https://m.youtube.com/watch?v=aaMusic0002"));
		// On a watch page, the play button starts the same kind of address for that page's id.
		tab.findViewById(R.id.youtube_button).performClick();
		assertEquals("vnd.youtube:aaMusic0002", shadowOf(tab).getNextStartedActivity().getDataString());

		// A market: address goes to the system as a plain view intent.
		Host.tap(webView, "market://details?id=com.js.youtube.youtubechart");
		Intent store = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.js.youtube.youtubechart", store.getDataString());
	}

	@Test
	public void onlyTheVideoSitesPagesOverHttpsGetThePageBridge() throws Exception {
		for (String tag : new String[] { "all", "today", "week", "month" }) {
			WebView webView = Host.webView(openChart(tabSample, tag));
			// In every tab, the chart page has no bridge, the https watch page gets it, and the
			// http version of that page loses it again.
			assertNull(tag, shadowOf(webView).getJavascriptInterface("HTMLOUT"));

			Host.tap(webView, "https://m.youtube.com/watch?v=aaMusic0002");
			assertNotNull(tag, shadowOf(webView).getJavascriptInterface("HTMLOUT"));

			Host.tap(webView, "http://m.youtube.com/watch?v=aaMusic0002");
			assertNull(tag, shadowOf(webView).getJavascriptInterface("HTMLOUT"));
		}
	}

	@Test
	public void aWatchPageFromTheChartReadsItsTitleOrBringsBackTheChartThroughTheBridge() throws Exception {
		SearchActivity tab = (SearchActivity) openChart(tabSample, "all");
		String page = Host.page(tab);

		Host.tap(Host.webView(tab), link(page, "https://m.youtube.com/watch?v=aaMusic0002"));
		SearchActivity.MyJavaScriptInterface bridge = (SearchActivity.MyJavaScriptInterface)
				shadowOf(Host.webView(tab)).getJavascriptInterface("HTMLOUT");
		assertNotNull(bridge);

		// The bridge takes the title from the text of the page's div with class dm. An empty page
		// instead puts the saved chart back under FAKE_URL.
		bridge.processHTML("<html><body><div class=\"dm\"><div>Street Drum Circle</div></div></body></html>");
		assertEquals("Street Drum Circle", tab.youtubeTitle);

		bridge.processHTML("");
		ShadowWebView.LoadDataWithBaseURL shown = shadowOf(Host.webView(tab)).getLastLoadDataWithBaseURL();
		assertEquals(BaseActivity.FAKE_URL, shown.baseUrl);
		assertEquals(page + "\n", shown.data);
	}

	@Test
	public void shareOffersAWatchPageAndRefusesAChartPage() throws Exception {
		Activity tab = openChart(tabSample, "all");

		tab.findViewById(R.id.share_button).performClick();
		assertEquals("Can share only youtube URL", ShadowToast.getTextOfLatestToast());

		String watch = link(Host.page(tab), "https://m.youtube.com/watch");
		Host.tap(Host.webView(tab), watch);
		tab.findViewById(R.id.share_button).performClick();
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does. Its text
		// is the watch address plus a fixed suffix.
		Intent send = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(watch + " by BestYoutube (Android)", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backAndNextWithoutHistorySaySoAndReloadReloads() throws Exception {
		Activity tab = openChart(tabSample, "today");

		// A chart that was just opened has no history in either direction, so back and next only
		// show a toast, and refresh calls reload once.
		tab.findViewById(R.id.back_button).performClick();
		assertEquals("Page cannot navigate back!", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.next_button).performClick();
		assertEquals("Page cannot navigate forward!", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.refresh_button).performClick();
		assertEquals(1, shadowOf(Host.webView(tab)).getReloadInvocations());
	}

	@Test
	public void theBackKeyOnASavedChartLeavesThroughTabSample() throws Exception {
		openChart(tabSample, "week");
		TabSample next = Host.startTabSample();
		// The first TabSample saved the week chart, so this tab opens on it. The back key then
		// finishes the parent TabSample rather than only the tab.
		Activity tab = Host.openTab(next, "week");

		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(next.isFinishing());
	}

	@Test
	public void thePagesJavaScriptAlertConfirmAndPromptOpenTheirDialogs() throws Exception {
		WebView webView = Host.webView(openChart(tabSample, "month"));
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// Results reach this receiver and are ignored; the test reads the prompt's answer from its
		// JsPromptResult.
		JsResult.ResultReceiver page = result -> { };

		chrome.onJsAlert(webView, webView.getUrl(), "Hello", new JsResult(page));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert", shadowOf(alert).getTitle().toString());
		assertEquals("Hello", shadowOf(alert).getMessage().toString());

		chrome.onJsConfirm(webView, webView.getUrl(), "Sure?", new JsResult(page));
		assertEquals("Confirm", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		JsPromptResult answer = new JsPromptResult(page);
		chrome.onJsPrompt(webView, webView.getUrl(), "Name?", "Bob", answer);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Prompt", shadowOf(prompt).getTitle().toString());
		assertEquals("Bob", ((EditText) prompt.findViewById(R.id.prompt_input_field)).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The OK click posts its work to the main looper. Idling runs that work, so the answer
		// then holds the field's text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bob", answer.getStringResult());
	}
}
