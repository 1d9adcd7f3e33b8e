/*
 * Shows a chart of videos inside a tab. A horizontal gallery of category icons builds a chart URL
 * with a time filter and loads it into an embedded WebView. The WebViewClient catches every chart
 * URL, renders it with DomFeedParser.generatePage, caches the HTML to a file and reloads that file
 * on the next start or when about:blank arrives. Touches on video thumbnails go through a
 * GestureDetector that opens the last visited watch URL in a YouTube intent, and a JavaScript
 * bridge receives page HTML so a video title can be taken for bookmarks. The WebView callbacks,
 * the gesture handler and the button handlers share state through lastEnteredURL, touchURL and
 * youtubeTitle, and onCreate must run initWebView before LoadLastHTML because wv is assigned
 * there.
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

public class SearchActivityToday extends BaseActivity implements Runnable,
		View.OnClickListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	final static int MENU_GO_TO = 1;
	final static int MENU_RELOAD = 2;
	final static int MENU_SEARCH = 3;
	final static int MENU_BACK = 4;
	final static int MENU_NEXT = 5;
	final static int MENU_CAMERA = 6;
	final static int MENU_GALLERY = 22;
	final static int MENU_SHARE = 21;
	final static int MENU_REMOVE = 23;
	final static int MENU_DISMISS = 24;
	final static int MENU_GOTO = 25;
	final static int MENU_EXIT = 11;

	final static int MENU_COPY = 26;

	final static int MENU_DELETE_BOOKMARK = 27;
	final static int MENU_UPDATE_BOOKMARK = 29;

	final static int MENU_BOOKMARK = 7;
	final static int MENU_ADDBOOKMARK = 8;
	final static int MENU_TOGGLE = 9;
	final static int MENU_CLOSE = 10;
	final static int MENU_UPDATE_THUMBNAIL = 28;
	final static int MENU_HOMEPAGE = 29;
	final static int MENU_WALLPAPER = 30;

	/**
	 * Opened in onCreate on the "BESTYOUTUBE_PREFERENCE" file; holds the last chosen category
	 * label (PREF_CATEGORY_TODAY), the page layout index (PREF_LAYOUT) and the last offer time
	 * (PREF_LAST_OFFER).
	 */
	SharedPreferences prefs;

	private ImageAdapter imageAdapter;
	ImageButton imageButton;
	TextView sourceText;
	TextView countryText;

	/**
	 * imageid 0 means no image: browseGallery does nothing then, while delete and shareImage build
	 * a MediaStore URI from it whatever its value.
	 */
	int imageid;
	String title;
	String displayname;
	String description;
	String filename;

	/**
	 * Read here only to compose the message shown when a chart page cannot be generated.
	 */
	public static String feedFilter;
	public static String countryFilter;
	public static String timeFilter;

	/**
	 * Overwritten in the loader's doInBackground with the number of category icons (16).
	 */
	int size;

	/**
	 * Self reference used by anonymous classes that need this activity as a Context, such as the
	 * JavaScript dialog builders and the icon loader.
	 */
	SearchActivityToday parent;

	ImageButton backButton;
	ImageButton nextButton;
	ImageButton refreshButton;
	ImageButton shareButton;
	ImageButton youtubeButton;
	ImageButton addbookmarkButton;
	ImageButton bookmarkButton;

	LinearLayout instructionLayout;
	TextView instructionText;
	EditText urlField;
	String sourceHTML;

	/**
	 * Appended as is to the offer URL in showOffer; it stays null unless something assigns it, and
	 * string concatenation then adds the text "null".
	 */
	String additionalParams;

	private GestureDetector mDetector;
	/**
	 * Gallery index of the last clicked category. Both delete overloads also use it as the adapter
	 * index to remove.
	 */
	int selectedposition;

	/**
	 * Splits a path string at the last occurrence of each separator. For example
	 * "res/drawable/all_icon.png" with '/' and '.' gives extension "png", filename "all_icon" and
	 * path "res/drawable".
	 */
	class Filename {
		private String fullPath;
		private char pathSeparator;
		private char extensionSeparator;

		public Filename(String str, char sep, char ext) {
			fullPath = str;
			pathSeparator = sep;
			extensionSeparator = ext;
		}

		public String extension() {
			// With no extension separator, lastIndexOf returns -1, so substring(0) returns the
			// whole string.
			int dot = fullPath.lastIndexOf(extensionSeparator);
			return fullPath.substring(dot + 1);
		}

		public String filename() { // gets filename without extension
			int dot = fullPath.lastIndexOf(extensionSeparator);
			// Takes the text between the last path separator and the last dot, so the dot must
			// come after the separator.
			int sep = fullPath.lastIndexOf(pathSeparator);
			return fullPath.substring(sep + 1, dot);
		}

		public String path() {
			int sep = fullPath.lastIndexOf(pathSeparator);
			return fullPath.substring(0, sep);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.search_layout);

		// The detector reports to MyGestureDetector, not to this activity's own gesture methods.
		// It is fed only from the WebView touch listener that onPageFinished installs.
		mDetector = new GestureDetector(this, new MyGestureDetector());

		parent = this;
		prefs = getSharedPreferences("BESTYOUTUBE_PREFERENCE", MODE_PRIVATE);

		Gallery gallery = (Gallery) findViewById(R.id.gallery1);

		// sourceText
		sourceText = (TextView) findViewById(R.id.source_text);
		countryText = (TextView) findViewById(R.id.country_text);

		// ImageAdapter
		imageAdapter = new ImageAdapter(this, R.layout.grid_item);

		imageButton = (ImageButton) findViewById(R.id.image1);
		imageButton.setOnClickListener(this);
		// The context menu opens from onClick when this button is tapped.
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

		// The clicked position indexes both country_options and country_values, so those arrays
		// must line up with the 16 icons in their load order. Position 0 is the first icon, and
		// its value is appended to the chart URL unless it is "any".
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				String feed = "top_rated";
				selectedposition = position;

				Resources res = getResources();
				String countryoptions[] = res
						.getStringArray(R.array.country_options);
				countryText.setText(countryoptions[position]);

				String countryvalues[] = res
						.getStringArray(R.array.country_values);
				searchBestYoutube(feed, countryvalues[position],
						countryoptions[position]);

				return;
			}
		});

		// The saved category label is restored first, and then the icon loader starts in the
		// background.
		loadPreference();
		loadImages();
		setTitle("Best Youtube All Time");

		// initWebView must come before LoadLastHTML, which loads into wv.
		initWebView();
		LoadLastHTML();

		// The AdService is kept for MyJavaScriptInterface.showAppWall.
		AppBrain.init(this);
		appbrainads = AppBrain.getAds();

	}

	/**
	 * Saves the current page as a browser bookmark. The WebView's drawing cache becomes a JPEG
	 * thumbnail at quality 50, and the title comes from youtubeTitle on watch pages or from the
	 * page title otherwise. Any exception, including a null URL, ends in an "ERROR:" toast.
	 */
	private void addBookmark() {

		try {

			String url = wv.getUrl();

			// Accepts any URL that contains "youtube" anywhere, not only youtube.com hosts.
			if (url.indexOf("youtube") == -1) {
				showMsg("Can add only youtube bookmark");
			} else {

				ContentValues values = new ContentValues();

				wv.setDrawingCacheEnabled(true);
				Bitmap bm = wv.getDrawingCache();

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
				values.put("thumbnail", out.toByteArray());
				out.close();

				if (url.contains("youtube.com") && url.contains("watch?")) {
					// youtubeTitle is filled by processHTML after a watch page finishes, so it may
					// still be empty or belong to an earlier page.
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
			}

		} catch (Exception ex) {
			showMsg("ERROR:" + ex.getMessage());
		}

	}

	/**
	 * LASTFILE is the cache of the last generated chart page inside TabSample.mainfolder.
	 * timeIndex 1 makes searchBestYoutube append "?t=t".
	 */
	private WebView wv;
	private String LASTFILE = "youtube.today";
	int timeIndex = 1;
	AdService appbrainads;

	/**
	 * Shows the cached chart if it exists, otherwise requests the default chart for every
	 * category. The cast requires the activity to be hosted by TabSample; any other host throws.
	 */
	private void LoadLastHTML() {

		( (TabSample) getParent() ).createFolder();

		File path = new File(TabSample.mainfolder);
		// If the folder still does not exist after createFolder, nothing is loaded and the WebView
		// keeps its current page.
		if (path.exists()) {

			File last = new File(TabSample.mainfolder, LASTFILE);
			if (last.exists()) {
				loadFile(LASTFILE);

			} else {
				String feed = "top_rated";
				// "any" makes searchBestYoutube add no category segment to the URL.
				searchBestYoutube(feed, "any", "All Categories");
			}
		}
	}

	private void loadPreference() {
		countryText.setText(prefs.getString("PREF_CATEGORY_TODAY",
				"All Categories"));
	}

	/**
	 * Reads the whole file line by line and puts back the '\n' that readLine strips. A read error
	 * shows a toast and leaves the page as it was.
	 */
	public void loadFile(String filename) {

		File folder = new File(TabSample.mainfolder);

		File textFile = new File(folder, filename);

		// Read text from file
		StringBuilder text = new StringBuilder();

		try (BufferedReader br = new BufferedReader(new FileReader(textFile))) {
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			this.showMsg("Error:" + e.getMessage());
			return;
		}

		// FAKE_URL as the base URL lets onKeyDown recognise the cached chart page and hand Back to
		// the tab host.
		getWebView().loadDataWithBaseURL(FAKE_URL, text.toString(), "text/html",
				"UTF-8", "");

	}

	/**
	 * Shares the current YouTube URL as plain text with a fixed suffix. Any exception, including a
	 * null URL, only shows its message.
	 */
	public void share() {
		try {

			String url = wv.getUrl();

			if (url.indexOf("youtube") == -1) {
				showMsg("Can share only youtube URL");
			} else {

				url = url.replace("m.youtube.com/#", "youtube.com");
				String shareText = url;

				// This overwrites the description field that other code might read.
				this.description = " by BestYoutube (Android)";
				shareText = shareText + description;

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						shareText);

				startActivity(Intent.createChooser(sharingIntent,
						"Share Youtube"));

			}
		} catch (Exception ex) {
			showMsg(ex.getMessage());
		}

	}

	/**
	 * Overwrites the cached chart with the newly generated page. I/O errors are ignored, so after
	 * a failure LoadLastHTML finds the previous file, a partial one or none.
	 */
	private void saveLastHTML(String html) {
		try {

			File simpleFile = new File(TabSample.mainfolder, LASTFILE);
			FileWriter fw = new FileWriter(simpleFile);
			fw.append(html);
			fw.flush();
			fw.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Returns true unless the last offer was shown less than two hours ago; a stored 0 means no
	 * offer yet and returns true. Example: last offer at 10:00 and now 11:30 gives an expiry of
	 * 12:00; now is before that, so the result is false.
	 */
	private boolean isOffer() {
		boolean offer = true;
		long lastOfferTime = getLastOffer();
		if (lastOfferTime != 0) {
			Date dt = new Date(lastOfferTime);

			Calendar cal = Calendar.getInstance();
			Date curdt = cal.getTime();
			cal.setTime(dt);

			cal.add(Calendar.HOUR, 2);

			Date expdt = cal.getTime();

			if (curdt.compareTo(expdt) < 0) {
				offer = false;
			}

		}

		return offer;
	}

	private long getLastOffer() {
		return prefs.getInt("PREF_LAST_OFFER", 0);
	}

	/**
	 * Layout index passed to generatePage; it defaults to 2 when nothing is stored.
	 */
	private int getLayoutIndex() {
		return prefs.getInt("PREF_LAYOUT", 2);
	}

	/**
	 * Replaces the current page with the offer page and stores the current time under
	 * PREF_LAST_OFFER. Errors while saving are ignored.
	 */
	private void showOffer() {

		wv.stopLoading();
		wv.loadUrl("http://apps.gtoffers.com/entry.php?p=YOUR_PUBLISHER_ID"
				+ additionalParams);

		try {
			SharedPreferences.Editor editor = prefs.edit();

			editor.putLong("PREF_LAST_OFFER", new Date().getTime());

			editor.commit();
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns the first account name that looks like an email address, or null when none does. The
	 * case-insensitive pattern needs at least three characters before '@', one or more dotted
	 * domain labels and a final part of 2 to 4 letters.
	 */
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

	/**
	 * getLine1Number may return null when the number is unavailable.
	 */
	private String getPhoneNumber() {
		TelephonyManager tMgr = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr.getLine1Number();
	}

	/**
	 * Configures the WebView and installs the page, download and JavaScript-dialog handlers that
	 * run the rest of the screen.
	 */
	private void initWebView() {

		wv = (WebView) findViewById(R.id.browser);
		WebSettings websettings = wv.getSettings();

		websettings.setDomStorageEnabled(true);
		// Sets an 8 MiB application cache (1024 * 1024 * 8 bytes) stored in the app's cache
		// directory.
		websettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		websettings.setAppCachePath(appCachePath);
		websettings.setAllowFileAccess(true);
		websettings.setAppCacheEnabled(true);

		websettings.setJavaScriptEnabled(true);
		websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		websettings.setPluginsEnabled(true);

		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);

		websettings.setLightTouchEnabled(true);
		websettings.setSavePassword(false);
		websettings.setSaveFormData(true);

		websettings.setPluginsEnabled(true);
		websettings.setUseWideViewPort(true);
		websettings.setLoadWithOverviewMode(true);

		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setCurrentURL(url);

				if (url.contains("youtube.com") && url.contains("watch?")) {
					view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				} else if (url.contains("gdata.youtube.com")) {
					view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				}

				// Reinstalled after every page. The hit-test extra (the touched image or link URL)
				// goes into touchURL, and only touches on the two ytimg prefixes reach the gesture
				// detector. Any other touch, or a null extra that throws inside the try, returns
				// false so the WebView handles it normally.
				wv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent motion) {
						try {

							WebView.HitTestResult hr;
							WebView view = (WebView) v;
							hr = view.getHitTestResult();
							touchURL = hr.getExtra();

							if (touchURL.startsWith("http://i.ytimg.com/vi/")) {
								return mDetector.onTouchEvent(motion);
							} else if (touchURL
									.startsWith("http://s.ytimg.com/yt/")) {
								return mDetector.onTouchEvent(motion);
							}

						} catch (Exception ex) {
						}

						return false;
					}
				});

			}

			// Skips about:blank so that lastEnteredURL keeps the last real page for launchVideo
			// and the bookmark fallback.
			public void setCurrentURL(String url) {
				if (!url.equalsIgnoreCase("about:blank")) {

					lastEnteredURL = url;
				}

			}

			// A chart URL is never loaded from the network: loading stops, the page is generated
			// locally, cached and shown with the chart URL as its history URL. about:blank shows
			// the cached chart instead.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);

				setCurrentURL(url);
				// The bridge is exposed again at the start of every load, before the page's
				// scripts run.
				exposeBridge(wv, new MyJavaScriptInterface(), url);

				setTitle("Loading... " + url);

				if (url.equals("about:blank")) {
					wv.stopLoading();
					LoadLastHTML();
					return;
				} else if (url.contains(CHART_URL)) {

					wv.stopLoading();

					// The page is built from the requested URL with the saved layout index and the
					// fixed arguments 100 and "any".
					String watchHTML = DomFeedParser.generatePage(url,
							getLayoutIndex(), 100, "any");
					if (watchHTML == "") {

						String msg = "";
						msg = feedFilter + " Category: " + countryFilter
								+ " Time: " + timeFilter;

						showMsg("Cannot dispaly " + msg);

					} else {
						saveLastHTML(watchHTML);

						wv.loadDataWithBaseURL(null, watchHTML, "text/html",
								"UTF-8", url);
						setCurrentURL(url);
					}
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
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));

					startActivity(intent);

					wv.stopLoading();
					LoadLastHTML();
					return true;
				} else if (url.contains("youtube://")) {

					String videoID = url.replace("youtube://", "");
					final Uri videoUri = Uri.parse("vnd.youtube:" + videoID);
					final Intent intent = new Intent(Intent.ACTION_VIEW,
							videoUri);

					intent.putExtra("VIDEO_ID", videoID);
					startActivity(intent);
					return true;
				} else {
					return false;
				}

			}

		});

		// The empty listener means download links start nothing.
		wv.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		});

		// Shows page alert, confirm and prompt calls as native dialogs. Every path must end in
		// confirm or cancel on the JsResult, or the page's script stays blocked.
		wv.setWebChromeClient(new WebChromeClient() {

			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Made non-cancelable so OK is the only way out, and OK always confirms.
				new AlertDialog.Builder(parent).setTitle(R.string.title_dialog_alert)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}

			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				new AlertDialog.Builder(parent).setTitle(R.string.title_dialog_confirm)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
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

			// The input field is read when OK is pressed, so edits made in the dialog are what the
			// page receives.
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue,
					final JsPromptResult result) {
				final LayoutInflater factory = LayoutInflater
						.from(parent);
				final View v = factory.inflate(R.layout.javascript_prompt_dialog,
						null);
				((TextView) v.findViewById(R.id.prompt_message_text))
						.setText(message);
				((EditText) v.findViewById(R.id.prompt_input_field))
						.setText(defaultValue);

				new AlertDialog.Builder(parent).setTitle(R.string.title_dialog_prompt)
						.setView(v)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String value = ((EditText) v
												.findViewById(R.id.prompt_input_field))
												.getText().toString();

										result.confirm(value);
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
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

			// WebView progress runs from 0 to 100 and the window progress bar from 0 to 10000, so
			// updateProgress multiplies by 100: 45 becomes 4500.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				updateProgress(newProgress);

				super.onProgressChanged(view, newProgress);

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// currentTitle keeps the last page title.
				setTitle(title);
				currentTitle = title;
				super.onReceivedTitle(view, title);
			}

		});

	}

	public void updateProgress(int progress) {
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				progress * 100);
	}

	/**
	 * The image button opens its context menu, and then the switch runs on its id as well.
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
		{
			// Falls back to lastEnteredURL when the WebView reports no URL.
			String url = wv.getUrl();
			if (url == null)
				url = this.lastEnteredURL;
			if (url.indexOf("youtube") == -1) {
				showMsg("Can add only youtube bookmark");
			} else {
				// Inside a tab the bookmark is made through CommentDialog, which gets the
				// TabSample host and the WebView. Without a host, addBookmark saves it directly.
				if (this.getParent() != null) {
					Context context = this.getParent();
					TabSample s = (TabSample) context;
					CommentDialog dialog1 = new CommentDialog(s, wv);
					dialog1.show();
				} else {
					addBookmark();
				}
			}
		}
			break;
		case R.id.share_button:
			share();
			break;

		case R.id.youtube_button:
			launchVideo();
			break;
		default:
			break;
		}
	}

	public void launchVideo() {
		String url = this.lastEnteredURL;
		if (url.contains("youtube.com") && url.contains("watch?")) {

			Uri u = Uri.parse(url);

			String videoID = u.getQueryParameter("v");

			if (videoID == null) {
				int foundIndex = url.indexOf("v=");
				if (foundIndex != -1) {
					String temp = url.substring(foundIndex + 2);
					int foundIndex1 = temp.indexOf("&");
					if (foundIndex1 != -1) {
						videoID = temp.substring(0, foundIndex1);
					} else {
						videoID = temp;
					}
				}
			}

			final Uri videoUri = Uri.parse("vnd.youtube:" + videoID);

			final Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);

			intent.putExtra("VIDEO_ID", videoID);
			startActivity(intent);

		}
	}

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

	/**
	 * Deletes the MediaStore image with id imageid, then removes the gallery entry at
	 * selectedposition, hides the image views and decrements totalcount. Any exception shows its
	 * message.
	 */
	private void delete() {
		try {
			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageid);
			getContentResolver().delete(uri, null, null);
			getContentResolver().notifyChange(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
			imageAdapter.photos.remove(selectedposition);
			imageAdapter.notifyDataSetChanged();
			imageButton.setVisibility(View.GONE);
			sourceText.setVisibility(View.GONE);
			this.totalcount--;
			showTotal();
		} catch (Exception ex) {
			showMsg(ex.getMessage());
		}
	}

	/**
	 * The MediaStore id comes from the photo, but the adapter entry removed is still the one at
	 * selectedposition.
	 */
	private void delete(LoadedImage photo) {
		try {
			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
							+ photo.getID());
			getContentResolver().delete(uri, null, null);
			getContentResolver().notifyChange(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
			imageAdapter.photos.remove(selectedposition);
			imageAdapter.notifyDataSetChanged();
			this.totalcount--;
			showTotal();
		} catch (Exception ex) {
			showMsg(ex.getMessage());
		}
	}

	/**
	 * The viewer starts with request code 1.
	 */
	private void browseGallery() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		if (imageid != 0) {
			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageid);
			i.setData(uri);
			startActivityForResult(i, 1);
		}
	}

	private void browseGallery(LoadedImage photo) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		if (photo.getID() != 0) {
			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
							+ photo.getID());
			i.setData(uri);
			startActivityForResult(i, 1);
		}
	}

	/**
	 * Copies the display name to the clipboard so it can be pasted as a caption, as the long toast
	 * tells the user. The image is sent as image/jpeg through its MediaStore URI in EXTRA_STREAM.
	 */
	public void shareImage() {
		showMsg("Please use 'Paste' to insert comment -> caption (facebook)",
				true);

		String shareText = displayname;
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageid);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Top Youtube - " + shareText);

		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(shareText);

		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

		sharingIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(sharingIntent, "Share Top Youtube"));
	}

	public void shareImage(LoadedImage photo) {
		showMsg("Please use 'Paste' to insert comment -> caption (facebook)",
				true);

		String shareText = photo.getDisplayName();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
						+ photo.getID());
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Top Youtube - " + photo.getDisplayName());

		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(shareText);

		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

		sharingIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(sharingIntent, "Share Top Youtube"));
	}

	/**
	 * currentcount follows the adapter size through showTotal.
	 */
	int currentcount = 0;
	int totalcount = 0;

	/**
	 * An AsyncTask can run only once, so each reload creates a new loader. A running one is
	 * stopped through its own canceled flag, which it checks after each icon.
	 */
	private void loadImages() {
		clearTotal();
		if (task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel();
		}
		imageAdapter.clearPhoto();

		imageAdapter.notifyDataSetChanged();

		this.task = new LoadImagesFromSDCard();

		task.execute();

	}

	/**
	 * Starts as an unexecuted task, so the status check in the first loadImages call sees PENDING
	 * and skips the cancel.
	 */
	LoadImagesFromSDCard task = new LoadImagesFromSDCard();

	public WebView getWebView() {
		return wv;

	}

	/**
	 * Holds the decoded category icons for the gallery. Item ids are just positions, so position,
	 * id and the selected index all mean the same thing.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private int itemBackground;
		int resource;
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		/**
		 * Reads the platform gallery item background from the Gallery1 styleable, falling back to
		 * 0. The TypedArray must be recycled after use.
		 */
		public ImageAdapter(Context c) {
			mContext = c;
			TypedArray attr = SearchActivityToday.this
					.obtainStyledAttributes(R.styleable.Gallery1);
			this.itemBackground = attr
					.getResourceId(
							R.styleable.Gallery1_android_galleryItemBackground,
							0);
			attr.recycle();
		}

		public ImageAdapter(Context context, int _resource) {
			mContext = context;
			resource = _resource;
			TypedArray attr = SearchActivityToday.this
					.obtainStyledAttributes(R.styleable.Gallery1);
			this.itemBackground = attr
					.getResourceId(
							R.styleable.Gallery1_android_galleryItemBackground,
							0);
			attr.recycle();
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

		/**
		 * Builds a new 80x60 dp ImageView on every call rather than reusing convertView. FIT_XY
		 * stretches the icon to exactly that size.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(SearchActivityToday.this);
			imageView.setImageBitmap(photos.get(position).getBitmap());

			int wid = DisplayHelper.GetPixcelFromDIP(getResources(), 80);
			int ht = DisplayHelper.GetPixcelFromDIP(getResources(), 60);
			imageView.setLayoutParams(new Gallery.LayoutParams(wid, ht));

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(itemBackground);
			return imageView;
		}
	}

	/**
	 * Only records the adapter size in currentcount; nothing is displayed.
	 */
	private void showTotal() {
		currentcount = this.imageAdapter.getCount();
	}

	private void clearTotal() {
	}

	/**
	 * Holds one decoded icon with its metadata. Here the id is the drawable resource id, title is
	 * the resource name without extension, and displayname is its directory part.
	 */
	private static class LoadedImage {
		Bitmap mBitmap;
		String description;
		private int id;
		private String data;
		private String title;
		private String displayname;

		LoadedImage(Bitmap bitmap) {
			mBitmap = bitmap;
			this.description = "";
		}

		LoadedImage(Bitmap bitmap, String description) {
			mBitmap = bitmap;
			this.description = description;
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

		public void updateDescription(String description) {
			this.description = description;
		}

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
	 * Decodes the bundled category icon drawables on a background thread and publishes them one at
	 * a time to the gallery. Their order must match the country_options and country_values arrays.
	 */
	class LoadImagesFromSDCard extends
			AsyncTask<Object, LoadedImage, Object> {
		ArrayList imageHolder = new ArrayList();

		/**
		 * Appends on every call, which works because loadImages creates a fresh task each time.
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

		private boolean canceled = false;

		/**
		 * For each icon, the string for its resource id is split by Filename into title and
		 * displayname. The icon is scaled to 100x80 dp, the full-size bitmap is recycled, and the
		 * result is published to the UI thread.
		 */
		protected Object doInBackground(Object... args) {
			initArrayList();
			int id = 0;
			totalcount = size;
			currentcount = 0;
			size = imageHolder.size();
			for (int i = 0; i < size; i++) {
				id = Integer.parseInt(imageHolder.get(i).toString());
				String description = parent.getResources().getString(id);

				Filename filename = new Filename(description, '/', '.');
				String title = filename.filename();
				String displayname = filename.path();
				String data = "";

				try {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), id);

					if (bitmap != null) {
						int wid = DisplayHelper.GetPixcelFromDIP(getResources(),
								100);
						int ht = DisplayHelper.GetPixcelFromDIP(getResources(),
								80);

						Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap,
								wid, ht, true);

						bitmap.recycle();
						if (tempBitmap != null) {
							LoadedImage image = new LoadedImage(tempBitmap, id,
									data, title, displayname, description);

							publishProgress(image);

						}
					}
					// The check sits inside the try after each icon, so a cancel stops the loop
					// before the next decode.
					if (canceled) {
						return null;
					}
				} catch (Exception ex) {

				}

			}

			return null;

		}

		public void cancel() {
			canceled = true;
		}

		/**
		 * Runs on the UI thread, so adding to the adapter here is safe for the gallery.
		 */
		public void onProgressUpdate(LoadedImage... value) {
			addImage(value);

		}

		/**
		 * After a canceled run its partial icons are removed, even if loadImages has already
		 * started a new task.
		 */
		protected void onPostExecute(Object result) {
			if (canceled) {
				imageAdapter.clearPhoto();
			}
		}

	}

	/**
	 * Notifies after each image so that the gallery grows as icons arrive.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			imageAdapter.addPhoto(image);
			imageAdapter.notifyDataSetChanged();
			showTotal();
		}
	}

	private void showMsg(String msg) {
		showMsg(msg, false);
	}

	/**
	 * Centres the toast and halves its default offsets.
	 */
	private void showMsg(String msg, boolean lengthLong) {
		Toast t;

		if (lengthLong) {
			t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		} else {
			t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
		t.show();

	}

	/**
	 * The activity's own gesture methods are never driven, because mDetector reports to
	 * MyGestureDetector; they all return false.
	 */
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
	 * A confirmed single tap, or the up event of a double tap, runs showVideo. Both return false
	 * so the WebView still gets the touch.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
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
		 * Same ID extraction as the activity's launchVideo, but every exception, including a null
		 * URL or no matching activity, is swallowed.
		 */
		public void launchVideo() {
			try {

				String url = lastEnteredURL;
				if (url.contains("youtube.com") && url.contains("watch?")) {

					Uri u = Uri.parse(url);

					String videoID = u.getQueryParameter("v");

					if (videoID == null) {
						int foundIndex = url.indexOf("v=");
						if (foundIndex != -1) {
							String temp = url.substring(foundIndex + 2);
							int foundIndex1 = temp.indexOf("&");
							if (foundIndex1 != -1) {
								videoID = temp.substring(0, foundIndex1);
							} else {
								videoID = temp;
							}
						}
					}

					final Uri videoUri = Uri.parse("vnd.youtube:" + videoID);

					final Intent intent = new Intent(Intent.ACTION_VIEW,
							videoUri);

					intent.putExtra("VIDEO_ID", videoID);
					startActivity(intent);

				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Launches only when the last touched element was a ytimg thumbnail. The video comes from
		 * lastEnteredURL, not from the thumbnail itself.
		 */
		private void showVideo() {
			try {
				if (touchURL.startsWith("http://i.ytimg.com/vi/")) {
					launchVideo();
				}
				if (touchURL.startsWith("http://s.ytimg.com/yt/")) {
					launchVideo();
				}

			} catch (Exception ex) {

			}

		}
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * On the cached chart (FAKE_URL) or a blank page, Back goes to the tab host; otherwise it
	 * walks the WebView history and only then falls back to the host. Any exception, such as a
	 * null URL or a host that is not TabSample, gives the default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		try {
			TabSample s = (TabSample) getParent();

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (wv.getUrl().equals(FAKE_URL)
						|| wv.getUrl().equals("about:blank")) {
					s.onBackPressed();
				} else if (wv.canGoBack()) {
					wv.goBack();
				} else {
					s.onBackPressed();
				}

			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} catch (Exception ex) {
			flag = super.onKeyDown(keyCode, event);

		}

		return flag;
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

	/**
	 * Shared between the WebView callbacks, the gesture handler and the button handlers. Empty
	 * strings keep the startsWith and contains checks from failing before the first page.
	 */
	String touchURL = "";
	String lastEnteredURL = "";
	String youtubeTitle = "";
	String currentTitle = "";

	/**
	 * Methods called from page JavaScript. WebView invokes them off the UI thread, so any work on
	 * the UI is posted with runOnUiThread.
	 */
	class MyJavaScriptInterface {
		public void showAppWall() {
			appbrainads.showInterstitial(SearchActivityToday.this);
		}

		/**
		 * Empty HTML brings back the cached chart. Otherwise the title is the text after the first
		 * "dm" marker up to the next </div>, and the "km" and then "bt" markers are tried only
		 * while the title is still empty. All three markers have the same length, so the dm
		 * marker's length skips any of them: "<div class=\"dm\"><div>My Song</div>" yields "My
		 * Song".
		 */
		@SuppressWarnings("unused")
		public void processHTML(final String html)

		{
			// process the html

			Log.v("HTML", html);
			sourceHTML = html;

			if (html.trim().equals("")) {

				runOnUiThread(new Runnable() {
					public void run() {
						LoadLastHTML();
					}
				});
				return;
			}

			youtubeTitle = "";
			int foundIndex = html.indexOf("<div class=\"dm\"><div>");

			if (foundIndex != -1) {
				String temp = html.substring(foundIndex
						+ "<div class=\"dm\"><div>".length());
				int foundIndex1 = temp.indexOf("</div>");
				if (foundIndex1 != -1) {
					youtubeTitle = temp.substring(0, foundIndex1);
				} else {
					youtubeTitle = temp;
				}
			}

			if (youtubeTitle.equals("")) {
				foundIndex = html.indexOf("<div class=\"km\"><div>");
			}
			if (foundIndex != -1) {
				String temp = html.substring(foundIndex
						+ "<div class=\"dm\"><div>".length());
				int foundIndex1 = temp.indexOf("</div>");
				if (foundIndex1 != -1) {
					youtubeTitle = temp.substring(0, foundIndex1);
				} else {
					youtubeTitle = temp;
				}
			}
			if (youtubeTitle.equals("")) {
				foundIndex = html.indexOf("<div class=\"bt\"><div>");
			}
			if (foundIndex != -1) {
				String temp = html.substring(foundIndex
						+ "<div class=\"dm\"><div>".length());
				int foundIndex1 = temp.indexOf("</div>");
				if (foundIndex1 != -1) {
					youtubeTitle = temp.substring(0, foundIndex1);
				} else {
					youtubeTitle = temp;
				}

			}

		}
	}

	/**
	 * Does the same title extraction as MyJavaScriptInterface, but returns early on null HTML and
	 * does not reload the cached chart on empty input.
	 */
	class OfferInterface {

		public OfferInterface(SearchActivityToday activity) {
			mActivity = activity;
		}

		@SuppressWarnings("unused")
		public void closeOffer()
		{
		}

		SearchActivityToday mActivity;

		public void processHTML(String html)

		{
			// process the html

			Log.v("HTML", html);
			sourceHTML = html;

			youtubeTitle = "";
			if (html == null) {
				return;
			}
			int foundIndex = html.indexOf("<div class=\"dm\"><div>");
			if (foundIndex != -1) {
				String temp = html.substring(foundIndex
						+ "<div class=\"dm\"><div>".length());
				int foundIndex1 = temp.indexOf("</div>");
				if (foundIndex1 != -1) {
					youtubeTitle = temp.substring(0, foundIndex1);
				} else {
					youtubeTitle = temp;
				}
			}

			if (youtubeTitle.equals("")) {
				foundIndex = html.indexOf("<div class=\"km\"><div>");
			}
			if (foundIndex != -1) {
				String temp = html.substring(foundIndex
						+ "<div class=\"dm\"><div>".length());
				int foundIndex1 = temp.indexOf("</div>");
				if (foundIndex1 != -1) {
					youtubeTitle = temp.substring(0, foundIndex1);
				} else {
					youtubeTitle = temp;
				}
			}
			if (youtubeTitle.equals("")) {
				foundIndex = html.indexOf("<div class=\"bt\"><div>");
			}
			if (foundIndex != -1) {
				String temp = html.substring(foundIndex
						+ "<div class=\"dm\"><div>".length());
				int foundIndex1 = temp.indexOf("</div>");
				if (foundIndex1 != -1) {
					youtubeTitle = temp.substring(0, foundIndex1);
				} else {
					youtubeTitle = temp;
				}

			}

		}

	}

	@Override
	public void run() {

	}

	/**
	 * Builds the chart URL from CHART_URL plus "/" and the category value unless it is "any", then
	 * the time code for timeIndex 0 to 3 (a, t, w, m). For value c and timeIndex 1 the URL is
	 * CHART_URL/c?t=t; any other index adds no query. onPageStarted then catches the load and
	 * renders it locally.
	 */
	private void searchBestYoutube(String feed, String country,
			String countrydisplay) {

		String url = CHART_URL;

		if (!country.equals("any")) {
			url = url + "/" + country;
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
	 * Stores the category label that loadPreference shows on the next start. Errors are ignored.
	 */
	private void updatePreference(String countryfilter) {

		try {
			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("PREF_CATEGORY_TODAY", countryfilter);

			editor.commit();
		} catch (Exception ex) {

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
				if (targetURL.indexOf("http") == 0
						|| targetURL.indexOf("file:") == 0) {
					getWebView().loadUrl(targetURL);
				} else {
					getWebView().loadUrl("http://" + targetURL);
				}

			} catch (Exception ex) {

				showMsg(ex.getMessage(), true);
			}
		}
	}

}
