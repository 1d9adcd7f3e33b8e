/*
 * Robolectric tests of bookmarking on the all tab: saving a watch page through the add-bookmark
 * dialog, listing and opening it from the bookmarks grid, cancelling, and the refusal on a chart
 * page. setUp starts the local feed, registers the bookmarks provider and opens the chart.
 * addBookmark first taps a watch link on that chart, so the add button acts on a watch page.
 */
package com.js.youtube.youtubechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	private HttpServer feed;
	private Activity tab;

	@Before
	public void setUp() throws Exception {
		feed = Host.startServices(Host.SAMPLE_VIDEOS);
		tab = ChartTabsTest.openChart(Host.startTabSample(), "all");
	}

	@After
	public void tearDown() {
		feed.stop(0);
	}

	// opens the watch page of the chart's video and the add-bookmark dialog on it
	private Dialog addBookmark(String video) {
		Host.tap(Host.webView(tab), ChartTabsTest.link(Host.page(tab), "https://m.youtube.com/watch?v=" + video));
		tab.findViewById(R.id.addbookmark_button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private GridView openBookmarks() {
		tab.findViewById(R.id.bookmark_button).performClick();
		return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
	}

	private static String text(ListAdapter adapter, GridView grid, int position, int id) {
		// Builds the cell view for a position and reads the text of one of its views.
		return ((TextView) adapter.getView(position, null, grid).findViewById(id)).getText().toString();
	}

	@Test
	public void aBookmarkedWatchPageIsListedNewestFirstAndOpens() {
		Dialog comment = addBookmark("aaMusic0002");
		((EditText) comment.findViewById(R.id.description_text)).setText("Drums");
		comment.findViewById(R.id.save_button).performClick();
		assertEquals("Bookmark saved!", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isShowing());
		// Moving the clock on by a second gives the two saves different created times, so the
		// newest-first order is fixed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// This save keeps the prefilled description, which is the web view's title for that page.
		addBookmark("aaTech00001").findViewById(R.id.save_button).performClick();

		GridView grid = openBookmarks();
		ListAdapter bookmarks = grid.getAdapter();
		assertEquals(2, bookmarks.getCount());
		// created DESC puts the later aaTech00001 save at position 0 and the earlier save, titled
		// Drums, at position 1.
		assertEquals("https://m.youtube.com/watch?v=aaTech00001", text(bookmarks, grid, 0, R.id.bookmarkURL));
		assertEquals("Drums", text(bookmarks, grid, 1, R.id.bookmarkTitle));

		// Tapping position 1 closes the grid and loads the first saved watch page through
		// loadWebPage.
		grid.performItemClick(null, 1, bookmarks.getItemId(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("https://m.youtube.com/watch?v=aaMusic0002", shadowOf(Host.webView(tab)).getLastLoadedUrl());
	}

	@Test
	public void cancelStoresNothing() {
		addBookmark("aaMusic0002").findViewById(R.id.cancel_button).performClick();

		// Cancel only dismisses, so nothing reaches the provider and the grid stays empty.
		assertEquals(0, openBookmarks().getAdapter().getCount());
	}

	@Test
	public void aChartPageCannotBeBookmarked() {
		// The tab still shows its chart rather than a watch page, so it answers with a toast and
		// opens no dialog.
		tab.findViewById(R.id.addbookmark_button).performClick();

		assertEquals("Can add only youtube bookmark", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
