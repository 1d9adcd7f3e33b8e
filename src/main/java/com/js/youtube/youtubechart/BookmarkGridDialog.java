/*
 * Shows the saved browser bookmarks in a grid and hands a tapped one to the activity that opened
 * the dialog. The constructor queries the bookmarks provider once and binds each row's title and
 * url to a cell. onItemClick rereads the tapped row, dismisses the dialog and passes the row's
 * url, id and visit count to BaseActivity.loadWebPage. The context must be a BaseActivity, or the
 * cast throws ClassCastException.
 */
package com.js.youtube.youtubechart;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.Browser;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;

public class BookmarkGridDialog extends Dialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private BaseActivity activity;
	private Cursor cursor;

	public BookmarkGridDialog(Context context, int theme) {
		super(context, theme);
		activity = (BaseActivity) context;

		setContentView(R.layout.bookmark_grid_dialog);

		// saved bookmarks, newest first
		cursor = context.getContentResolver().query(Browser.BOOKMARKS_URI,
				new String[] { "_id", "title", "url", "visits" }, "bookmark = ?",
				new String[] { "1" }, "created DESC");

		GridView grid = (GridView) findViewById(R.id.grid);
		// The cursor adapter requires the _id column in the projection, and that value comes back
		// as the id argument of onItemClick.
		grid.setAdapter(new SimpleCursorAdapter(context, R.layout.bookmark_item,
				cursor, new String[] { "title", "url" }, new int[] {
						R.id.bookmarkTitle, R.id.bookmarkURL }));
		grid.setOnItemClickListener(this);

		findViewById(R.id.closeButton).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		cursor.moveToPosition(position);
		// These indexes follow the projection order: 0 _id, 1 title, 2 url, 3 visits.
		String url = cursor.getString(2);
		String visitCount = cursor.getString(3);

		dismiss();
		activity.loadWebPage(url, String.valueOf(id), visitCount);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
