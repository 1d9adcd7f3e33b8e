// The start: runs the app under Robolectric, its host here. It starts the video feed
// stand-in with the sample data, creates TabSample, opens its first tab, plays the browser
// engine's part for the address that tab loads, saves a screenshot of the screen and the
// chart page it shows under target/ and prints the chart's titles.
package com.js.youtube.youtubechart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.startServices(Host.SAMPLE_VIDEOS);
		Activity tab = Host.openTab(Host.startTabSample(), "all");
		WebView webView = Host.webView(tab);
		Host.pageStarted(webView);
		// Waiting for the gallery's icons puts them into the screenshot.
		Host.gallery(tab);

		String page = Host.page(tab);
		// FileWriter doesn't create folders, so target/ must already exist.
		try (FileWriter out = new FileWriter("target/chart.html")) {
			out.write(page);
		}
		// The decor view covers the whole window, tab bar and toolbars included. NATIVE graphics
		// mode makes Robolectric actually draw it.
		View screen = tab.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so setup must have laid out the window
		// first.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("Saved target/screen.png and target/chart.html. The chart's titles:");
		// The titles come from the same page text that was written to chart.html.
		for (String title : Host.titles(page)) {
			System.out.println(title);
		}
	}
}
