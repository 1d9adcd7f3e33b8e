/*
 * Shows charts of popular YouTube videos by category inside a WebView, with a horizontal gallery
 * of category icons above it. Tapping an icon builds a chart URL from that category's value and
 * timeIndex, saves the category label in preferences and loads the URL. onPageStarted catches
 * chart URLs, builds the page locally with DomFeedParser, caches it in LASTFILE and displays it.
 * Watch pages send their HTML back through a JavaScript bridge, which pulls out a title for
 * bookmarks. The WebView callbacks write the shared fields lastEnteredURL, touchURL and
 * youtubeTitle, and the buttons and gesture handlers read them.
 */
package com.js.youtube.youtubechart;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AdService;
import com.appbrain.AppBrain;
import com.js.youtube.youtubechart.util.DisplayHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gesture-listener methods this class implements all do nothing. Real tap handling goes
 * through a separate MyGestureDetector fed by mDetector, and run() is empty.
 */
public class SearchActivityMonth extends BaseActivity implements Runnable,
		View.OnClickListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	/**
	 * A reference to this activity, used as the Context for dialogs built inside anonymous
	 * WebChromeClient callbacks and for resources in the background icon loader.
	 */
	SearchActivityMonth parent;
	/**
	 * Replaced by a fresh instance on every loadImages call, because an AsyncTask instance can
	 * only be executed once.
	 */
	LoadImagesFromSDCard task = new LoadImagesFromSDCard();
	String filename;
	/**
	 * Holds the last HTML the JavaScript bridge received.
	 */
	String sourceHTML;
	TextView sourceText;
	TextView countryText;
	ImageButton bookmarkButton;
	ImageButton addbookmarkButton;
	ImageButton backButton;
	ImageButton nextButton;
	ImageButton shareButton;
	ImageButton refreshButton;
	ImageButton youtubeButton;
	EditText urlField;
	SharedPreferences prefs;
	TextView instructionText;
	LinearLayout instructionLayout;

	private WebView wv;
	private ImageAdapter imageAdapter;
	ImageButton imageButton;
	int imageid;
	String displayname;
	/**
	 * Set by a gallery click to the tapped position. The same index selects entries in the
	 * country_options and country_values string arrays.
	 */
	int selectedposition;
	String title;
	String description;
	/**
	 * Set to the number of category icons once the loader has filled its list.
	 */
	int size;
	AdService appbrainads;

	int currentcount = 0;
	int totalcount = 0;
	/**
	 * The hit-test extra of the most recent touch on the WebView. showVideo checks it to decide
	 * whether a tap was on a video thumbnail.
	 */
	String touchURL = "";
	/**
	 * The last URL the WebView started or finished loading, never about:blank. It is the fallback
	 * when getUrl() returns null and the source URL for launchVideo.
	 */
	String lastEnteredURL = "";
	/**
	 * The video title parsed from a watch page's HTML; addBookmark puts it into the bookmark
	 * title.
	 */
	String youtubeTitle = "";
	String currentTitle = "";
	/**
	 * Name of the cache file in TabSample.mainfolder that holds the last chart HTML generated
	 * locally; LoadLastHTML reloads it.
	 */
	private String LASTFILE = "youtube.month";
	String additionalParams;

	/**
	 * These static filters are only read here, to build the message shown when chart generation
	 * returns an empty page.
	 */
	public static String feedFilter;
	public static String countryFilter;
	public static String timeFilter;

	/**
	 * searchBestYoutube maps this to the t query parameter: 0 gives "a", 1 "t", 2 "w", 3 "m". Any
	 * other value adds no parameter.
	 */
	int timeIndex = 3; // default is month

	/**
	 * Receives touch events only when the touch hit a thumbnail image (see the listener in
	 * onPageFinished).
	 */
	private GestureDetector mDetector;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);

		// Gestures go to MyGestureDetector, not to this activity's own OnGestureListener methods.
		mDetector = new GestureDetector(this, new MyGestureDetector());

		parent = this;

		prefs = getSharedPreferences("BESTYOUTUBE_PREFERENCE",
				MODE_PRIVATE);

		Gallery gallery = (Gallery) findViewById(R.id.gallery1);
		sourceText = (TextView) findViewById(R.id.source_text);
		countryText = (TextView) findViewById(R.id.country_text);

		imageAdapter = new ImageAdapter(this, R.layout.grid_item);

		imageButton = (ImageButton) findViewById(R.id.image1);
		imageButton.setOnClickListener(this);
		// The image button also opens this context menu on a plain click, through onClick.
		registerForContextMenu(imageButton);
		imageButton.setOnCreateContextMenuListener(this);

		instructionText = (TextView) findViewById(R.id.instruction_text);
		instructionLayout = (LinearLayout) findViewById(R.id.instruction_layout);

		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		nextButton = (ImageButton) findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		refreshButton = (ImageButton) findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(this);
		addbookmarkButton = (ImageButton) findViewById(R.id.addbookmark_button);
		addbookmarkButton.setOnClickListener(this);
		bookmarkButton = (ImageButton) findViewById(R.id.bookmark_button);
		bookmarkButton.setOnClickListener(this);
		shareButton = (ImageButton) findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		youtubeButton = (ImageButton) findViewById(R.id.youtube_button);
		youtubeButton.setOnClickListener(this);

		gallery.setAdapter(imageAdapter);

		// The position indexes both country_options and country_values. Both arrays must therefore
		// list categories in the same order as the icons in LoadImagesFromSDCard.imageHolder.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				String feed = "top_rated";


				selectedposition = position;
				Resources r = getResources();

				String[] countryoptions = r
						.getStringArray(R.array.country_options);
				countryText.setText(countryoptions[position]);

				String[] countryvalues = r
						.getStringArray(R.array.country_values);
				searchBestYoutube(feed, countryvalues[position],
						countryoptions[position]);

			}
		});

		// The saved category label is shown before the icons load and before the WebView shows
		// anything.
		loadPreference();

		loadImages();
		setTitle("Best Youtube All Time");

		// initWebView must run before LoadLastHTML, because LoadLastHTML and its fallback search
		// need wv and its client already in place.
		initWebView();

		LoadLastHTML();

		// AppBrain must be initialised before getAds(). The ad service it returns is used later by
		// the bridge's showAppWall.
		AppBrain.init(this);
		appbrainads = AppBrain.getAds();
	}

	/**
	 * Shows the last selected category label, or "All Categories" if none has been saved yet.
	 */
	private void loadPreference() {
		countryText.setText(prefs.getString("PREF_CATEGORY_MONTH",
				"All Categories"));
	}

	/**
	 * Reads the whole file line by line and adds back the '\n' that readLine strips. On an I/O
	 * error it shows a toast and returns without touching the WebView.
	 */
	public void loadFile(String filename) {
		File folder = new File(TabSample.mainfolder);

		File file = new File(folder, filename);
		StringBuilder text = new StringBuilder();

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}

		} catch (IOException e) {
			showMsg("Error:" + e.getMessage());
			return;
		}
		// FAKE_URL as the base URL lets onKeyDown recognise this locally loaded page and pass Back
		// to the tab host instead of going back in WebView history.
		getWebView().loadDataWithBaseURL(FAKE_URL, text.toString(),
				"text/html", "UTF-8", "");
	}

	/**
	 * A null URL from getUrl() throws here and ends in the catch, which shows a toast.
	 */
	public void share() {
		try {

			String url = wv.getUrl();

			if (url.indexOf("youtube") == -1) {
				showMsg("Can share only youtube URL");
				return;
			}

			url = url.replace("m.youtube.com/#", "youtube.com");

			description = " by BestYoutube (Android)";
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, url + description);
			startActivity(Intent.createChooser(sharingIntent, "Share Youtube"));

		} catch (Exception ex) {
			showMsg(ex.getMessage());
		}
	}

	/**
	 * Overwrites the cache file with the given HTML. I/O failures are dropped without a message.
	 */
	private void saveLastHTML(String html) {
		try {
			File file = new File(TabSample.mainfolder, LASTFILE);
			FileWriter writer = new FileWriter(file);
			writer.append(html);
			writer.flush();
			writer.close();
		} catch (IOException e) {

		}
	}

	/**
	 * Casts getParent() to TabSample, so this activity must be hosted in that tab activity. If the
	 * cache file exists it is shown; otherwise the all-categories chart is requested. If the
	 * folder still does not exist, nothing is loaded.
	 */
	private void LoadLastHTML() {
		((TabSample) getParent()).createFolder(); // make sure folder is created

		File path = new File(TabSample.mainfolder);
		if (path.exists()) {
			File last = new File(TabSample.mainfolder, LASTFILE);
			if (last.exists()) {
				loadFile(LASTFILE);
			} else {
				String feed = "top_rated";
				searchBestYoutube(feed, "any", "All Categories");
			}
		}
	}

	/**
	 * Runs only when the activity has no parent (see onClick). It inserts a row into the browser
	 * bookmark provider, and any failure, including a null URL, becomes an error toast.
	 */
	private void addBookmark() {
		try {
			String url = wv.getUrl();

			if (url.indexOf("youtube") == -1) {
				showMsg("Can add only youtube bookmark");
				return;
			}

			ContentValues values = new ContentValues();

			// capture the current page as thumbnail
			wv.setDrawingCacheEnabled(true);
			// The thumbnail is a snapshot of the WebView's drawing cache, compressed as JPEG at
			// quality 50.
			Bitmap bm = wv.getDrawingCache();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 50, output);
			values.put("thumbnail", output.toByteArray());
			output.close();

			// Watch pages use the parsed youtubeTitle with a "Youtube:" prefix, because the page
			// title of such pages is not used; any other page keeps the WebView's title.
			if (url.contains("youtube.com") && url.contains("watch?")) {
				values.put("title", "Youtube:" + youtubeTitle);
			} else {
				values.put("title", wv.getTitle());
			}
			values.put("url", url);
			values.put("date", System.currentTimeMillis());
			values.put("created", System.currentTimeMillis());
			values.put("bookmark", "1");
			values.put("folder", "0");
			values.put("visits", 1);

			getContentResolver().insert(Browser.BOOKMARKS_URI, values);
			showMsg("Bookmark saved!");
		} catch (Exception ex) {
			showMsg("ERROR:" + ex.getMessage());
		}
	}

	private long getLastOffer() {
		return prefs.getLong("PREF_LAST_OFFER", 0);
	}

	private boolean isOffer() {
		long lastOffer = getLastOffer();

		if (lastOffer != 0) {
			Date dt = new Date(lastOffer);
			Calendar cal = Calendar.getInstance();
			Date curdt = cal.getTime();

			// an offer expires two hours after it was shown
			cal.setTime(dt);
			cal.add(Calendar.HOUR, 2);
			Date expdt = cal.getTime();

			if (curdt.compareTo(expdt) < 0) {
				return false;
			}
		}

		return true;
	}

	private void showOffer() {
		wv.stopLoading();
		wv.loadUrl("http://apps.gtoffers.com/entry.php?p=YOUR_OFFER_ID"
				+ additionalParams);

		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("PREF_LAST_OFFER", new Date().getTime());
			editor.commit();
		} catch (Exception e) {

		}
	}

	private String getEmailAddress() {
		String expression = "^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

		Account[] accounts = AccountManager.get(this).getAccounts();

		for (Account account : accounts) {
			String possibleEmail = account.name;

			Pattern pattern = Pattern.compile(expression,
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(possibleEmail);

			if (matcher.matches()) {
				return possibleEmail;
			}
		}

		return null;
	}

	private String getPhoneNumber() {
		TelephonyManager tMgr = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tMgr.getLine1Number();
	}

	/**
	 * Scales 0-100 to the window progress range, dividing before multiplying. With PROGRESS_START
	 * 0 and PROGRESS_END 10000 the factor is 100, so a progress of 50 sets 5000.
	 */
	public void updateProgress(final int progress) {
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				(Window.PROGRESS_END - Window.PROGRESS_START) / 100 * progress);
	}

	/**
	 * The image-button check sits outside the switch, so that button opens its context menu and
	 * then also goes through the id switch.
	 */
	public void onClick(View v) {

		if (v == imageButton) {
			v.showContextMenu();
		}

		switch (v.getId()) {
		case R.id.bookmark_button:
			BookmarkGridDialog dialog = new BookmarkGridDialog(this,
					R.style.Dialog_Fullscreen);
			dialog.show();
			break;
		case R.id.back_button:
			navigateBack();
			break;
		case R.id.next_button:
			navigateForward();
			break;
		case R.id.refresh_button:
			showMsg("Reloading");
			wv.stopLoading();
			wv.reload();
			break;
		case R.id.addbookmark_button:

			String url = wv.getUrl();

			// getUrl() can be null before any page has committed, so the last URL seen by the
			// WebViewClient is used instead.
			if (url == null) {
				url = lastEnteredURL;
			}

			if (url.indexOf("youtube") == -1) {
				showMsg("Can add only youtube bookmark");
				return;
			}

			// Inside the tab host the bookmark goes through CommentDialog, which receives the tab
			// activity and the WebView. Without a host the bookmark is stored directly.
			if (getParent() != null) {
				TabSample parent = (TabSample) getParent();

				CommentDialog d = new CommentDialog(parent, wv);
				d.show();
			} else {
				addBookmark();
			}

			break;
		case R.id.share_button:
			share();
			break;
		case R.id.youtube_button:
			launchVideo();
			break;
		}

	}

	/**
	 * Works only for watch URLs held in lastEnteredURL. It hands the video id to an external
	 * player through a vnd.youtube intent.
	 */
	public void launchVideo() {
		String url = lastEnteredURL;

		if (url.contains("youtube.com") && url.contains("watch?")) {
			Uri myURI = Uri.parse(url);
			String videoID = myURI.getQueryParameter("v");

			if (videoID == null) {
				// try another method
				int found = url.indexOf("v=");

				if (found != -1) {
					String sub = url.substring(found + 2);
					int found1 = sub.indexOf("&");

					if (found1 != -1) {
						videoID = sub.substring(0, found1);
					} else {
						videoID = sub;
					}

				}
			}

			Uri uri = Uri.parse("vnd.youtube:" + videoID);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra("VIDEO_ID", videoID);
			startActivity(intent);
		}
	}

	/**
	 * Each navigation button shows a toast instead of acting when the WebView has no history in
	 * that direction.
	 */
	private void navigateBack() {
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			showMsg("Page cannot navigate back!");
		}
	}

	private void navigateForward() {
		if (wv.canGoForward()) {
			wv.goForward();
		} else {
			showMsg("Page cannot navigate forward!");
		}
	}

	private void delete() {
		try {
			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageid);
			getContentResolver().delete(uri, null, null);
			// notify to reload database
			getContentResolver().notifyChange(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

			imageAdapter.photos.remove(selectedposition);
			imageAdapter.notifyDataSetChanged();

			imageButton.setVisibility(View.GONE);
			sourceText.setVisibility(View.GONE);
			totalcount--;
			showTotal();
		} catch (Exception e) {
			showMsg(e.getMessage());
		}
	}

	private void delete(final LoadedImage photo) {
		try {
			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
							+ photo.getID());
			getContentResolver().delete(uri, null, null);
			// notify to reload database
			getContentResolver().notifyChange(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

			imageAdapter.photos.remove(selectedposition);
			imageAdapter.notifyDataSetChanged();

			totalcount--;
			showTotal();
		} catch (Exception e) {
			showMsg(e.getMessage());
		}
	}

	private void browseGallery() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		if (imageid != 0) {
			final Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageid);
			intent.setData(uri);
			startActivityForResult(intent, 1);
		}
	}

	private void browseGallery(LoadedImage photo) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		if (photo.getID() != 0) {
			final Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
							+ photo.getID());
			intent.setData(uri);
			startActivityForResult(intent, 1);
		}
	}

	public void shareImage() {
		showMsg("Please use 'Paste' to insert comment -> caption (facebook)",
				true);

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageid);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Top Youtube - "
				+ displayname);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, displayname);
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(displayname);

		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(sharingIntent, "Share Top Youtube"));
	}

	public void shareImage(LoadedImage photo) {
		showMsg("Please use 'Paste' to insert comment -> caption (facebook)",
				true);

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + photo.getID());
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Top Youtube - "
				+ photo.getDisplayName());
		sharingIntent.putExtra(Intent.EXTRA_TEXT, photo.getDisplayName());
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(photo.getDisplayName());

		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(sharingIntent, "Share Top Youtube"));
	}

	/**
	 * The task's own cancel() only sets a flag, which the running loop checks after each icon. The
	 * adapter is cleared at once so the new task starts from an empty gallery.
	 */
	private void loadImages() {

		clearTotal();

		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel();
		}
		imageAdapter.clearPhoto();
		imageAdapter.notifyDataSetChanged();
		task = new LoadImagesFromSDCard();
		task.execute();
	}

	/**
	 * Runs on the UI thread through onProgressUpdate. It notifies after every image so the gallery
	 * grows as each icon is decoded.
	 */
	private void addImage(final LoadedImage... value) {
		for (LoadedImage image : value) {
			imageAdapter.addPhoto(image);
			imageAdapter.notifyDataSetChanged();
			showTotal();
		}
	}

	private void showTotal() {
		currentcount = imageAdapter.getCount();

	}

	private void clearTotal() {

	}

	private void showMsg(String message) {
		showMsg(message, false);
	}

	/**
	 * Centres the toast and halves its default offsets.
	 */
	private void showMsg(String message, boolean lengthLong) {

		Toast msg;

		if (lengthLong) {
			msg = Toast.makeText(this, message, Toast.LENGTH_LONG);
		} else {
			msg = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		}

		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
				msg.getYOffset() / 2);
		msg.show();
	}

	/**
	 * The gallery adapter over the decoded category icons. An item's id is simply its position.
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		int resource;

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the theme's galleryItemBackground from the Gallery1 styleable, falling back to
			// 0. recycle() returns the TypedArray to the system once the id is copied out.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(
					R.styleable.Gallery1_android_galleryItemBackground, 0);
			a.recycle();
		}

		public ImageAdapter(Context context, int _resource) {
			mContext = context;

			resource = _resource;

			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(
					R.styleable.Gallery1_android_galleryItemBackground, 0);
			a.recycle();
		}

		public void clearPhoto() {
			photos.clear();
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call, ignoring convertView. Each one is 80x60 dp,
			// stretched with FIT_XY over the themed background.
			ImageView imageView = new ImageView(SearchActivityMonth.this);
			imageView.setImageBitmap(photos.get(position).getBitmap());

			int width = DisplayHelper.GetPixcelFromDIP(getResources(), 80);
			int height = DisplayHelper.GetPixcelFromDIP(getResources(), 60);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);

			return imageView;
		}

		private Context mContext;

		private int mGalleryItemBackground;

	}

	public void run() {

	}

	/**
	 * One decoded icon and its metadata. Only the description can change after construction.
	 */
	private static class LoadedImage {
		LoadedImage(Bitmap bitmap) {
			mBitmap = bitmap;
			description = "";
		}

		LoadedImage(Bitmap bitmap, String _description) {
			mBitmap = bitmap;
			description = _description;
		}

		LoadedImage(Bitmap bitmap, int _id, String _data, String _title,
				String _displayname, String _description) {
			mBitmap = bitmap;
			id = _id;
			data = _data;
			title = _title;
			displayname = _displayname;
			description = _description;
		}

		public void updateDescription(String _description) {
			description = _description;
		}

		Bitmap mBitmap;
		String description;
		private int id;
		private String data;
		private String title;
		private String displayname;

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public String getDescription() {
			return description;
		}

		public int getID() {
			return id;
		}

		public String getData() {
			return data;
		}

		public String getTitle() {
			return title;
		}

		public String getDisplayName() {
			return displayname;
		}
	}

	/**
	 * Decodes the bundled category drawables in the background and publishes each scaled bitmap as
	 * it is ready. The order of imageHolder sets the gallery positions.
	 */
	class LoadImagesFromSDCard extends AsyncTask<Object, LoadedImage, Object> {
		private boolean canceled = false;
		ArrayList imageHolder = new ArrayList();

		/**
		 * Called at the start of doInBackground. Each task instance runs once, so the list is
		 * filled once per load.
		 */
		public void initArrayList() {
			imageHolder.add(R.drawable.all_icon);
			imageHolder.add(R.drawable.music_icon);
			imageHolder.add(R.drawable.auto_vehicle_icon);
			imageHolder.add(R.drawable.news_politic_icon);
			imageHolder.add(R.drawable.comedy_icon);
			imageHolder.add(R.drawable.nonprofits_icon);
			imageHolder.add(R.drawable.education_icon);
			imageHolder.add(R.drawable.people_icon);
			imageHolder.add(R.drawable.entertain_icon);
			imageHolder.add(R.drawable.animals_icon);
			imageHolder.add(R.drawable.film_icon);
			imageHolder.add(R.drawable.technology_icon);
			imageHolder.add(R.drawable.gaming_icon);
			imageHolder.add(R.drawable.sports_icon);
			imageHolder.add(R.drawable.howto_icon);
			imageHolder.add(R.drawable.events_icon);
		}

		@Override
		protected Object doInBackground(Object... params) {

			initArrayList();

			totalcount = size;
			currentcount = 0;

			size = imageHolder.size();

			for (int i = 0; i < size; i++) {
				// The list holds boxed Integer resource ids, so toString and parseInt turn them
				// back into an int.
				int imageID = Integer.parseInt(imageHolder.get(i).toString());

				// The string value of the drawable resource is split by Filename at '/' and '.'.
				// The part between the last '/' and the last '.' becomes the title, and everything
				// before the last '/' becomes the display name.
				String desc = parent.getResources().getString(imageID);
				Filename file = new Filename(desc, '/', '.');

				String title = file.filename();
				String displayname = file.path();

				String data = "";

				try {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), imageID);

					if (bitmap != null) {

						int width = DisplayHelper.GetPixcelFromDIP(
								getResources(), 100);
						int height = DisplayHelper.GetPixcelFromDIP(
								getResources(), 80);

						// The icon is scaled to 100x80 dp, and the full-size original is recycled
						// right away to free its memory before the next decode.
						Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
								width, height, true);
						bitmap.recycle();

						if (newBitmap != null) {
							publishProgress(new LoadedImage(newBitmap, imageID,
									data, title, displayname, desc));
						}
					}
					// Cancellation is checked only after an icon is processed. An exception on one
					// icon is swallowed, so only that icon is skipped.
					if (canceled) {
						break;
					}
				} catch (Exception e) {

				}
			}

			return null;
		}

		public void cancel() {
			canceled = true;
		}

		@Override
		public void onProgressUpdate(LoadedImage... value) {
			addImage(value);
		}

		@Override
		protected void onPostExecute(final Object result) {
			if (canceled) {
				imageAdapter.clearPhoto();
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Back goes back in WebView history unless the page is the local FAKE_URL page or about:blank,
	 * or there is no history; in those cases TabSample.onBackPressed handles it. If an exception
	 * occurs, such as a null URL or no TabSample parent, Back gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			TabSample parent = (TabSample) getParent();

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!wv.getUrl().equals(FAKE_URL)
						&& !wv.getUrl().equals("about:blank")) {
					if (wv.canGoBack()) {
						wv.goBack();
					} else {
						parent.onBackPressed();
					}
				} else {
					parent.onBackPressed();
				}
				return true;
			}

			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * A confirmed single tap, or the release of a double tap's second touch, both open the touched
	 * video.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Acting only on ACTION_UP stops the double-tap event stream from firing once each for
			// down, move and up.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				showVideo();
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			showVideo();
			return false;
		}

		/**
		 * Same extraction as the activity's launchVideo, but any exception here, for example when
		 * no player handles the intent, is swallowed.
		 */
		public void launchVideo() {
			try {
				String url = lastEnteredURL;

				if (url.contains("youtube.com") && url.contains("watch?")) {
					Uri myURI = Uri.parse(url);
					String videoID = myURI.getQueryParameter("v");

					if (videoID == null) {
						// try another method
						int found = url.indexOf("v=");

						if (found != -1) {
							String sub = url.substring(found + 2);
							int found1 = sub.indexOf("&");

							if (found1 != -1) {
								videoID = sub.substring(0, found1);
							} else {
								videoID = sub;
							}

						}
					}

					Uri uri = Uri.parse("vnd.youtube:" + videoID);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.putExtra("VIDEO_ID", videoID);
					startActivity(intent);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Launches only when the last touch hit an image whose URL starts with one of the two
		 * thumbnail prefixes. No URL can start with both, so at most one launch happens per tap.
		 */
		private void showVideo() {

			try {

				if (touchURL.startsWith("http://i.ytimg.com/vi/")) {
					launchVideo();
				}

				if (touchURL.startsWith("http://s.ytimg.com/yt/")) {
					launchVideo();
				}

			} catch (Exception e) {

			}

		}

	}

	public WebView getWebView() {
		return wv;
	}

	private void initWebView() {
		wv = (WebView) findViewById(R.id.browser);

		WebSettings settings = wv.getSettings();

		settings.setDomStorageEnabled(true);
		// The app cache limit is 1024*1024*8 = 8,388,608 bytes, stored in the application's cache
		// directory.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);

		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);

		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		settings.setPluginsEnabled(true);

		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLightTouchEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(true);
		settings.setPluginsEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		wv.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Records the finished URL, so lastEnteredURL follows redirects as well as the URL
				// a load started with.
				setCurrentURL(url);

				if (url.contains("youtube.com") && url.contains("watch?")) {
					// The script sends the whole document to processHTML on a page object named
					// HTMLOUT, the method MyJavaScriptInterface provides. This happens only for
					// watch pages and gdata pages.
					view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				} else if (url.contains("gdata.youtube.com")) {
					view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

				}

				// The listener is installed again after every finished page. When getExtra() is
				// null, startsWith throws and the catch returns false. Returning false for all
				// other touches lets the WebView handle scrolling and link clicks itself.
				wv.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							WebView.HitTestResult hr = ((WebView) v).getHitTestResult();

							touchURL = hr.getExtra();
							if (touchURL.startsWith("http://i.ytimg.com/vi/")
									|| touchURL
											.startsWith("http://s.ytimg.com/yt/")) {
								return mDetector.onTouchEvent(event);
							}

							return false;
						} catch (Exception e) {
							return false;
						}
					}
				});

			}

			// Ignores about:blank so that launchVideo and the add-bookmark fallback keep the last
			// real page.
			public void setCurrentURL(String url) {
				if (!url.equalsIgnoreCase("about:blank")) {
					lastEnteredURL = url;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				setCurrentURL(url);
				// The bridge is exposed again at the start of each page load, before the page's
				// scripts could call it.
				exposeBridge(wv, new MyJavaScriptInterface(), url);

				setTitle("Loading... " + url);

				// A blank page is replaced by the cached chart, or by a fresh all-categories
				// request if no cache exists.
				if (url.equals("about:blank")) {
					wv.stopLoading();
					LoadLastHTML();
				} else if (url.contains(CHART_URL)) {
					// render the chart page locally instead
					wv.stopLoading();

					// The page is built from the chart URL with the saved layout index (default
					// 2), 100 and "any".
					String page = DomFeedParser.generatePage(url,
							getLayoutIndex(), 100, "any");

					if (page == "") {
						String title = feedFilter + " Category: "
								+ countryFilter + " Time: " + timeFilter;
						showMsg("Cannot dispaly " + title);
						return;
					}

					// The page is cached before it is shown, so a later blank page or empty bridge
					// result restores exactly this chart.
					saveLastHTML(page);

					// The chart URL is passed as the history URL, so this generated page takes the
					// chart's place in back history.
					wv.loadDataWithBaseURL(null, page, "text/html", "UTF-8", url);
					setCurrentURL(url);
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					wv.stopLoading();
					LoadLastHTML();
					return true;
				} else if (url.contains("youtube://")) {
					String videoID = url.replace("youtube://", "");

					Uri uri = Uri.parse("vnd.youtube:" + videoID);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.putExtra("VIDEO_ID", videoID);
					startActivity(intent);

					return true;
				}

				return false;
			}

		});

		// Downloads are accepted and ignored, so download links have no effect.
		wv.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

			}
		});

		// Page JavaScript dialogs are shown as native AlertDialogs. Every way out must call
		// confirm or cancel on the JsResult, or the page's script stays blocked.
		wv.setWebChromeClient(new WebChromeClient() {
			// alert() ///////////////////////////
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				// The alert cannot be cancelled, so OK, which confirms, is the only way to close
				// it.
				new AlertDialog.Builder(parent)
						.setTitle(R.string.title_dialog_alert)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}

			// confirm() ///////////////////////////
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {

				// Both the Cancel button and dismissing the dialog with Back report cancel to the
				// page.
				new AlertDialog.Builder(parent)
						.setTitle(R.string.title_dialog_confirm)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										result.cancel();
									}
								}).create().show();
				return true;
			}

			// prompt() ///////////////////////////
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {

				// The dialog shows the page's message with the default value already in the input
				// field. OK returns whatever text the field holds at that moment.
				final View v = LayoutInflater.from(parent).inflate(
						R.layout.javascript_prompt_dialog, null);
				((TextView) v.findViewById(R.id.prompt_message_text))
						.setText(message);
				((EditText) v.findViewById(R.id.prompt_input_field))
						.setText(defaultValue);

				new AlertDialog.Builder(parent)
						.setTitle(R.string.title_dialog_prompt)
						.setView(v)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String value = ((EditText) v
												.findViewById(R.id.prompt_input_field))
												.getText().toString();
										result.confirm(value);
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										result.cancel();
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										result.cancel();
									}
								}).show();
				return true;
			}

			// progress 0-100
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				updateProgress(newProgress);

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
				currentTitle = title;
				super.onReceivedTitle(view, title);
			}

		});

	}

	/**
	 * With timeIndex 3, the country "any" gives CHART_URL + "?t=m", and a country "xyz" gives
	 * CHART_URL + "/xyz?t=m". The label is saved before the load, and onPageStarted then catches
	 * the URL because it contains CHART_URL.
	 */
	private void searchBestYoutube(String feed, String country,
			String countrydisplay) {

		String url = CHART_URL;

		if (!country.equals("any")) {
			url += "/" + country;
		}

		switch (timeIndex) {
		case 0:
			url = url + "?t=a";
			break;
		case 1:
			url = url + "?t=t";
			break;
		case 2:
			url = url + "?t=w";
			break;
		case 3:
			url = url + "?t=m";
			break;
		}

		updatePreference(countrydisplay);

		loadWebPage(url);

	}

	/**
	 * commit() writes the label at once. Any exception from the editor is ignored.
	 */
	private void updatePreference(String country) {

		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("PREF_CATEGORY_MONTH", country);

			editor.commit();
		} catch (Exception e) {

		}

	}

	public void loadWebPage(String targetURL) {
		loadWebPage(targetURL, "0", "0", false);
	}

	public void loadWebPage(String targetURL, String _bookmarkID,
			String _visitCount) {
		loadWebPage(targetURL, _bookmarkID, _visitCount, false);
	}

	public void loadWebPage(String targetURL, String _bookmarkID,
			String _visitCount, boolean _updateThumbnail) {
		if (targetURL != null) {
			try {
				getWebView().setVisibility(View.VISIBLE);
				targetURL = targetURL.indexOf("http") == 0
						|| targetURL.indexOf("file:") == 0 ? targetURL
						: "http://" + targetURL;

				getWebView().loadUrl(targetURL);
			} catch (Exception ex) {
				showMsg(ex.getMessage(), true);
			}
		}
	}

	/**
	 * Layout variant for DomFeedParser.generatePage; it is 2 when no preference has been saved.
	 */
	private int getLayoutIndex() {
		return prefs.getInt("PREF_LAYOUT", 2);
	}

	/**
	 * Splits a path at the last path separator and the last extension separator. For "a/b/c.png"
	 * with '/' and '.', extension() gives "png", filename() gives "c" and path() gives "a/b". If
	 * the '/' is missing, path() throws; if the '.' is missing, filename() throws.
	 */
	class Filename {
		private String fullPath;
		private char pathSeparator, extensionSeparator;

		public Filename(String str, char sep, char ext) {
			fullPath = str;
			pathSeparator = sep;
			extensionSeparator = ext;
		}

		public String extension() {
			int dot = fullPath.lastIndexOf(extensionSeparator);
			return fullPath.substring(dot + 1);
		}

		public String filename() {
			int dot = fullPath.lastIndexOf(extensionSeparator);
			int sep = fullPath.lastIndexOf(pathSeparator);
			return fullPath.substring(sep + 1, dot);
		}

		public String path() {
			int sep = fullPath.lastIndexOf(pathSeparator);
			return fullPath.substring(0, sep);
		}
	}

	class OfferInterface {
		SearchActivityMonth mActivity;

		public OfferInterface(SearchActivityMonth activity) {
			mActivity = activity;
		}

		public void processHTML(String html) {

			Log.v("HTML", html);

			sourceHTML = html;
			youtubeTitle = "";

			if (html != null) {

				int found = html.indexOf("<div class=\"dm\"><div>");

				if (found != -1) {
					String sub = html
							.substring("<div class=\"dm\"><div>".length()
									+ found);

					int found1 = sub.indexOf("</div>");

					if (found1 != -1) {
						sub = sub.substring(0, found1);
					}

					youtubeTitle = sub;
				}

				if (youtubeTitle.equals("")) {
					found = html.indexOf("<div class=\"km\"><div>");
				}

				if (found != -1) {
					String sub = html
							.substring("<div class=\"dm\"><div>".length()
									+ found);

					int found1 = sub.indexOf("</div>");

					if (found1 != -1) {
						sub = sub.substring(0, found1);
					}

					youtubeTitle = sub;
				}

				if (youtubeTitle.equals("")) {
					found = html.indexOf("<div class=\"bt\"><div>");
				}

				if (found != -1) {
					String sub = html
							.substring("<div class=\"dm\"><div>".length()
									+ found);

					int found1 = sub.indexOf("</div>");

					if (found1 != -1) {
						sub = sub.substring(0, found1);
					}

					youtubeTitle = sub;
				}
			}

		}

		public void closeOffer() {

		}
	}

	/**
	 * The methods are called from page JavaScript on a WebView thread, not the UI thread. That is
	 * why LoadLastHTML is posted through runOnUiThread.
	 */
	class MyJavaScriptInterface {

		public void showAppWall() {
			// Shows an AppBrain interstitial ad over this activity.
			appbrainads.showInterstitial(SearchActivityMonth.this);
		}

		public void processHTML(String html) {

			Log.v("HTML", html);

			sourceHTML = html;

			// A document that is blank after trimming makes the WebView show the cached chart
			// again.
			if (html.trim().equals("")) {
				runOnUiThread(new Runnable() {
					public void run() {
						LoadLastHTML();
					}
				});
			} else {

				youtubeTitle = "";

				// For HTML containing `<div class="dm"><div>Song</div>`, the text after the marker
				// starts "Song</div>…" and is cut at the first "</div>", leaving "Song". If there
				// is no closing tag, the rest of the document is kept.
				int found = html.indexOf("<div class=\"dm\"><div>");

				if (found != -1) {
					String sub = html
							.substring("<div class=\"dm\"><div>".length()
									+ found);

					int found1 = sub.indexOf("</div>");

					if (found1 != -1) {
						sub = sub.substring(0, found1);
					}

					youtubeTitle = sub;
				}

				if (youtubeTitle.equals("")) {
					found = html.indexOf("<div class=\"km\"><div>");
				}

				if (found != -1) {
					String sub = html
							.substring("<div class=\"dm\"><div>".length()
									+ found);

					int found1 = sub.indexOf("</div>");

					if (found1 != -1) {
						sub = sub.substring(0, found1);
					}

					youtubeTitle = sub;
				}

				if (youtubeTitle.equals("")) {
					found = html.indexOf("<div class=\"bt\"><div>");
				}

				if (found != -1) {
					String sub = html
							.substring("<div class=\"dm\"><div>".length()
									+ found);

					int found1 = sub.indexOf("</div>");

					if (found1 != -1) {
						sub = sub.substring(0, found1);
					}

					youtubeTitle = sub;
				}

			}
		}
	}
}
