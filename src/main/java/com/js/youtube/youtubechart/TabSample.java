/*
 * Main screen: a TabHost of four tabs, all, today, week and month, each opening its own search
 * activity through an intent. onCreate also sets the static mainfolder to a charts folder under
 * the app's files directory. mainfolder is null until then, so createFolder and every other reader
 * must run after onCreate.
 */
package com.js.youtube.youtubechart;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import java.io.File;

public class TabSample extends TabActivity {

	public static String mainfolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainfolder = new File(getFilesDir(), "charts").getPath();

		TabHost tabHost = getTabHost();
		addTab(tabHost, "all", "All Time", SearchActivity.class);
		addTab(tabHost, "today", "Today", SearchActivityToday.class);
		addTab(tabHost, "week", "This Week", SearchActivityWeek.class);
		addTab(tabHost, "month", "This Month", SearchActivityMonth.class);
	}

	private void addTab(TabHost tabHost, String tag, String label, Class<?> activity) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label)
				.setContent(new Intent(this, activity)));
	}

	public void createFolder() {
		// mkdirs also creates missing parent folders, and it returns false without an error when
		// the folder already exists.
		new File(mainfolder).mkdirs();
	}
}
