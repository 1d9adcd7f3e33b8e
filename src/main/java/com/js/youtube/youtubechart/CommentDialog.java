/*
 * Add-bookmark dialog for the page a WebView shows. The description starts as the page title. Save
 * writes the edited title, the page url, the save time, a visit count and, when the view can be
 * drawn, a JPEG snapshot of it into the browser bookmarks provider, which BookmarkGridDialog then
 * lists. Both buttons close the dialog, and a failing save only shows its message in a toast.
 */
package com.js.youtube.youtubechart;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.Browser;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class CommentDialog extends Dialog implements View.OnClickListener {

	private WebView wv;
	private EditText descriptionText;

	public CommentDialog(TabSample context, WebView webView) {
		super(context);
		wv = webView;

		setContentView(R.layout.comment_dialog);
		setTitle("Add bookmark");

		descriptionText = (EditText) findViewById(R.id.description_text);
		descriptionText.setText(wv.getTitle());

		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_button) {
			saveBookmark();
		}
		dismiss();
	}

	private void saveBookmark() {
		try {
			ContentValues values = new ContentValues();
			wv.setDrawingCacheEnabled(true);
			Bitmap bm = wv.getDrawingCache();
			if (bm != null) { // none while the page has no size on screen
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// Quality 50 of 100 keeps the stored thumbnail blob small.
				bm.compress(Bitmap.CompressFormat.JPEG, 50, output);
				values.put("thumbnail", output.toByteArray());
			}

			values.put("title", descriptionText.getText().toString());
			values.put("url", wv.getUrl());
			values.put("date", System.currentTimeMillis());
			// BookmarkGridDialog sorts on created, newest first, so a later save is listed before
			// an earlier one.
			values.put("created", System.currentTimeMillis());
			// BookmarkGridDialog lists only the rows whose bookmark column matches "1".
			values.put("bookmark", "1");
			values.put("folder", "0");
			// When the bookmark is tapped, this count goes back to loadWebPage as the visit count.
			values.put("visits", 1);
			getContext().getContentResolver().insert(Browser.BOOKMARKS_URI, values);
			showMsg("Bookmark saved!");
		} catch (Exception ex) {
			showMsg("ERROR:" + ex.getMessage());
		}
	}

	private void showMsg(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
