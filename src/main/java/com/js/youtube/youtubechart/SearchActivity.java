/*
 * Shows YouTube chart pages in a WebView, with a horizontal gallery of category icons that a
 * background task decodes and scales from drawables. Tapping an icon builds a chart URL in
 * searchBestYoutube and loads it. onPageStarted intercepts any URL containing CHART_URL, generates
 * the HTML locally with DomFeedParser, displays it and saves it to LASTFILE, so LoadLastHTML can
 * show it again on the next start or whenever the view goes blank. After watch pages finish
 * loading, injected JavaScript hands the page HTML to MyJavaScriptInterface, which scrapes the
 * video title into youtubeTitle for bookmarks. Touches on video thumbnails go to a gesture
 * detector that opens the external YouTube player for lastEnteredURL, and the toolbar buttons
 * drive navigation, reload, sharing and bookmarking.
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

public class SearchActivity extends BaseActivity implements Runnable,
		View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/**
	 * Preference store opened in onCreate; it holds the chosen category label under
	 * PREF_CATEGORY_ALL and the chart layout index under PREF_LAYOUT.
	 */
	SharedPreferences prefs;
	EditText urlField;
	LinearLayout instructionLayout;
	ImageButton backButton;
	ImageButton bookmarkButton;
	ImageButton addbookmarkButton;
	ImageButton nextButton;
	ImageButton refreshButton;
	ImageButton youtubeButton;
	ImageButton imageButton;
	ImageButton shareButton;
	String filename;
	AdService appbrainads;
	/**
	 * Replaced with a fresh instance on every loadImages call, because an AsyncTask instance can
	 * execute only once.
	 */
	LoadImagesFromSDCard task = new LoadImagesFromSDCard();
	private ImageAdapter imageAdapter;
	/**
	 * Gallery position of the category icon tapped last.
	 */
	int selectedposition;
	int currentcount = 0;
	int totalcount = 0;
	/**
	 * Hit-test extra of the most recent touch on the WebView; MyGestureDetector.showVideo reads it
	 * to decide whether a tap landed on a video thumbnail.
	 */
	String touchURL = "";
	/**
	 * Last URL other than "about:blank" seen when a page started or finished; launchVideo and the
	 * add-bookmark button fall back on it when the WebView has no URL of its own.
	 */
	String lastEnteredURL = "";
	int imageid;
	String description;
	TextView instructionText;
	TextView sourceText;
	TextView countryText;
	int size;
	/**
	 * The activity itself, kept so the anonymous WebChromeClient, where "this" is the client, can
	 * use it as the dialog context.
	 */
	SearchActivity parent;
	/**
	 * Most recent document HTML delivered through the JavaScript bridge.
	 */
	String sourceHTML;
	/**
	 * Video title scraped from a watch page; bookmarks are titled "Youtube:" followed by this
	 * value.
	 */
	String youtubeTitle = "";
	String currentTitle = "";
	private WebView wv;
	private GestureDetector mDetector;
	/**
	 * Name of the file in TabSample.mainfolder that caches the last chart page generated by
	 * onPageStarted.
	 */
	private String LASTFILE = "youtube.all";

	String title;

	String displayname;

	String additionalParams;
	/**
	 * Shows the saved category label, or "All Categories" until updatePreference has stored one.
	 */
	private void loadPreference() {
		countryText.setText(prefs.getString("PREF_CATEGORY_ALL",
				"All Categories"));

	}

	public void loadFile(String filename) {
		// Reads the file line by line and appends '\n' after each line, because readLine strips
		// line terminators. Any read failure shows a toast and returns, leaving the WebView
		// unchanged.
		File folder = new File(TabSample.mainfolder);
		//Get the text file
		File file = new File(folder, filename);
		//read text from file
		StringBuilder text = new StringBuilder();

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			showMsg("Error:"+e.getMessage());
			return;
		}
		// FAKE_URL is used as the base URL, and onKeyDown compares against it to recognise this
		// cached page as the start page when Back is pressed.
		wv.loadDataWithBaseURL(FAKE_URL, text.toString(), "text/html", "UTF-8","");
	}

	@Override
	public void run() {
	}

	public void share() {
		// Only URLs that contain "youtube" are shared. A null URL from getUrl throws inside the
		// try, and the catch shows the exception message as a toast.
		try {
			String curURL = wv.getUrl();

			if (curURL.indexOf("youtube") == -1) {
				showMsg("Can share only youtube URL");
				return;
			}

			// Rewrites the mobile host followed by its '#' fragment marker to the desktop host, so
			// a fragment-style watch path becomes an ordinary path before it is sent.
			curURL = curURL.replace("m.youtube.com/#", "youtube.com");
			description = " by BestYoutube (Android)";

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, curURL + description);
			startActivity(Intent.createChooser(sharingIntent,
					"Share Youtube"));
		} catch (Exception ex) {
			showMsg(ex.getMessage());
		}
	}

	private void saveLastHTML(String html) {
		// Overwrites LASTFILE with the generated page. Write failures are ignored, so the page
		// still shows, but the next start falls back to a fresh chart request.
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
	 * Casts getParent() to TabSample, so this activity must be hosted in that tab container, and
	 * asks it to create the storage folder first. If the folder still does not exist afterwards,
	 * nothing is loaded.
	 */
	private void LoadLastHTML() {
		((TabSample) getParent()).createFolder();
		File path = new File(TabSample.mainfolder);		
		if (path.exists()) {
			File last = new File(TabSample.mainfolder, LASTFILE);

			if (last.exists()) {
				// A cached chart exists, so it is shown without generating a new one.
				loadFile(LASTFILE);
			} else {
				String feed = "top_rated";
				String timebound = "any";

				// timebound is passed as the country argument, and because its value is "any",
				// searchBestYoutube adds no category segment and requests the all-categories
				// chart.
				searchBestYoutube(feed, timebound, "All Categories");
			}
		}		
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.search_layout);
		
		// Touches forwarded to this detector are handled by MyGestureDetector. The activity's own
		// OnGestureListener callbacks are not used by it.
		mDetector = new GestureDetector(this, new MyGestureDetector());

		this.parent = this;

		prefs = getSharedPreferences("BESTYOUTUBE_PREFERENCE", MODE_PRIVATE);

		// add context menu for movie play
		Gallery gallery = (Gallery) findViewById(R.id.gallery1);
		sourceText = (TextView) findViewById(R.id.source_text);
		countryText = (TextView) findViewById(R.id.country_text);

		imageAdapter = new ImageAdapter(this, R.layout.grid_item);
		imageButton = (ImageButton) this.findViewById(R.id.image1);
		imageButton.setOnClickListener(this);			
		registerForContextMenu(this.imageButton);
		this.imageButton.setOnCreateContextMenuListener(this);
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
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The tapped position indexes both the country_options and country_values arrays, so
			// the code assumes they have the same order and length as the icon list in
			// initArrayList. For example, position 1 (the music icon) shows countryoptions[1] as
			// the label and puts countryvalues[1] in the chart URL.
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				String feed = "top_rated";


				selectedposition = position;

				// set the category
				Resources r = getResources();
				String[] countryoptions = r
						.getStringArray(R.array.country_options);

				countryText.setText(countryoptions[position]);

				String[] countryvalues = r.getStringArray(R.array.country_values);

				searchBestYoutube(feed, countryvalues[position], countryoptions[position]);
			}
		});

		loadPreference();
		loadImages();

		setTitle("Best Youtube All Time");
		initWebView();
		
		// Restores the cached chart page rather than fetching one on every start.
		LoadLastHTML();
		
		// AppBrain must be initialised before getAds; the ads object is later used by
		// MyJavaScriptInterface.showAppWall.
		AppBrain.init(this);
		appbrainads = AppBrain.getAds();
	}
	
	
	private void addBookmark() {
		// Reached only when there is no parent activity; otherwise onClick shows a CommentDialog
		// instead. Any exception, such as a null URL or a null drawing cache, is reported as an
		// "ERROR:" toast, and nothing is inserted.
		try {
			String curURL = wv.getUrl();

			if (curURL.indexOf("youtube") == -1) {
				showMsg("Can add only youtube bookmark");
				return;
			}

			ContentValues values = new ContentValues();
			// Captures the WebView's current rendering as the bookmark thumbnail and stores it as
			// a JPEG at quality 50 to keep the stored blob small.
			wv.setDrawingCacheEnabled(true);
			Bitmap bm = wv.getDrawingCache();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 50, output);
			values.put(Browser.BookmarkColumns.THUMBNAIL, output.toByteArray());
			output.close();

			// Watch pages use the title scraped by processHTML; any other page uses the WebView's
			// own title.
			if (curURL.contains("youtube.com") && curURL.contains("watch?")) {
				values.put(Browser.BookmarkColumns.TITLE, "Youtube:"
						+ youtubeTitle);
			} else {
				values.put(Browser.BookmarkColumns.TITLE, wv.getTitle());
			}

			values.put(Browser.BookmarkColumns.URL, curURL);
			values.put(Browser.BookmarkColumns.DATE, System.currentTimeMillis());
			values.put(Browser.BookmarkColumns.CREATED,
					System.currentTimeMillis());
			values.put(Browser.BookmarkColumns.BOOKMARK, "1");
			values.put("folder", "0");
			values.put(Browser.BookmarkColumns.VISITS, 1);
			getContentResolver().insert(Browser.BOOKMARKS_URI, values);
			showMsg("Bookmark saved!");
		} catch (Exception ex) {
			showMsg("ERROR:" + ex.getMessage());
		}
	}

	private int getLayoutIndex() {
		// Falls back to layout 2 when no preference is saved; onPageStarted passes this value to
		// DomFeedParser.generatePage.
		return prefs.getInt("PREF_LAYOUT", 2);
	}

	private long getLastOffer() {
		return prefs.getInt("PREF_LAST_OFFER", 0);
	}
	
	private boolean isOffer() {
		
		boolean result = true;
		long lastOffer = getLastOffer();
		
		if (lastOffer == 0) {
			return result;
		}
		
		Date dt = new Date(lastOffer);
		Calendar cal = Calendar.getInstance();
		
		Date curdt = cal.getTime();
		
		cal.setTime(dt);
		
		cal.add(Calendar.HOUR, 2);
		
		Date expdt = cal.getTime();
		
		if (curdt.compareTo(expdt) < 0) {
			result = false;
		}
				
		return result;
	}
	
	private void showOffer() {
			
		wv.stopLoading();
		
		wv.loadUrl("http://apps.gtoffers.com/entry.php?p=YOUR_APP_ID" + additionalParams);
		
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("PREF_LAST_OFFER", new Date().getTime());
			editor.commit();
		} catch (Exception ex) {
		}		
	}
	
	private String getEmailAddress() {

		String possibleEmail = null;
				
		String expression = "^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
						
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			possibleEmail = account.name;
			
			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(possibleEmail);
			if (matcher.matches()) {				
				return possibleEmail;
			}
		}
		
		return null;
	}
	
	private String getPhoneNumber() {

		TelephonyManager tMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr.getLine1Number();
	}
	
	private void initWebView() {
		// JavaScript must stay enabled, because onPageFinished injects a script that reports page
		// HTML back through the bridge. The application cache is capped at 8 MB and kept in the
		// app's cache directory.
		wv = (WebView) findViewById(R.id.browser);

		WebSettings websettings = wv.getSettings();
		websettings.setDomStorageEnabled(true);
		// Set cache size to 8 mb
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

		// A wide viewport combined with overview mode zooms pages out to fit their full width on
		// screen.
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
				
				// video thumbnails are routed to the gesture detector
				wv.setOnTouchListener(new View.OnTouchListener() {
								      
				    @Override
				    public boolean onTouch(View v, MotionEvent event) {
				        
				    	try {
				    		// getExtra returns null when nothing is under the finger, so
				    		// startsWith throws; the catch then lets the touch fall through to the
				    		// WebView.
				    		WebView.HitTestResult hr = ((WebView)v).getHitTestResult();		        
				    		touchURL = hr.getExtra();
				    		
				    		if (touchURL.startsWith("http://i.ytimg.com/vi/")) {
				    			return mDetector.onTouchEvent(event);		     
				    		}
				    		
				    		if (touchURL.startsWith("http://s.ytimg.com/yt/")) {
				    			return mDetector.onTouchEvent(event);		     
				    		}

				    	} catch (Exception ex) {				    		
				    	}
				        
				        return false;
				    }
				}); 
				
			}

			public void setCurrentURL(String url) {

				if (!url.equalsIgnoreCase("about:blank")) {
					lastEnteredURL = url;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setCurrentURL(url);
				exposeBridge(wv, new MyJavaScriptInterface(), url);
				setTitle("Loading... " + url);

				if (url.equals("about:blank")) {
					wv.stopLoading();
					LoadLastHTML();				
				} else if (url.contains(CHART_URL)) {

					wv.stopLoading();
					
					// Arguments are the chart URL, the saved layout index, 100 and "any";
					// generatePage builds the complete HTML for the chart.
					String page = DomFeedParser.generatePage(url,
							getLayoutIndex(), 100, "any");
					
					if (page == "") {
						String title = feedFilter + " Category: " + countryFilter + " Time: " + timeFilter;
						showMsg("Cannot dispaly " + title);
					} else {
						
						saveLastHTML(page);			
						
						wv.loadDataWithBaseURL(null, page, "text/html", "UTF-8", url);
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

				boolean handled = false;

				// Market links are sent to the system, and the WebView then restores the cached
				// chart so it does not stay on the link.
				if (url.contains("market://")) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					handled = true;
					
					wv.stopLoading();
					LoadLastHTML();					

				} else if (url.contains("youtube://")) {

					String videoID = url.replace("youtube://", "");
					Uri uri = Uri.parse("vnd.youtube:" + videoID);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.putExtra("VIDEO_ID", videoID);

					startActivity(intent);

					handled = true;
				}

				return handled;
			}

		});

		wv.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, final String url,
					final String message, final JsResult result) {

				// The alert cannot be cancelled, so OK, which confirms the result, is the only way
				// to close it.
				new AlertDialog.Builder(parent)
						.setTitle(R.string.title_dialog_alert)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {

				new AlertDialog.Builder(parent)
						.setTitle(R.string.title_dialog_confirm)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create().show();

				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {

				LayoutInflater factory = LayoutInflater.from(parent);

				final View v = factory.inflate(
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
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).show();

				return true;
			}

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

	public void updateProgress(int progress) {
		// FEATURE_PROGRESS expects values from 0 to 10000, so the WebView percentage is multiplied
		// by 100; for example, 45 percent becomes 4500.
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				progress * 100);
	}

	@Override
	public void onClick(View v) {

		if (v == imageButton) {
			v.showContextMenu();
		}

		switch (v.getId()) {
		case R.id.bookmark_button:
			BookmarkGridDialog mDialog = new BookmarkGridDialog(this,
					R.style.Dialog_Fullscreen);
			mDialog.show();
			return;
		
		case R.id.back_button:
			navigateBack();
			return;

		case R.id.next_button:
			navigateForward();
			return;

		case R.id.refresh_button:
			showMsg("Reloading");
			wv.stopLoading();
			wv.reload();
			return;

		case R.id.addbookmark_button:
			// getUrl can be null before any page has loaded, so the last URL recorded by the
			// WebViewClient is used instead.
			String url = wv.getUrl();
			
			if (url == null) {
				url = lastEnteredURL;
			}

			if (url.indexOf("youtube") == -1) {
				showMsg("Can add only youtube bookmark");
				return;
			}
			
			// When hosted inside a TabSample, bookmarking is handed to a CommentDialog; a
			// standalone activity saves the bookmark directly.
			if (getParent() != null) {
				Context context = getParent();
				CommentDialog cd = new CommentDialog((TabSample) context, wv);
				cd.show();
			} else {
				addBookmark();
			}
			return;
			
		case R.id.share_button:
			share();
			return;
			
		case R.id.youtube_button:
			launchVideo();
			return;

		}
		return;

	}

	public void launchVideo() {
		// Acts only when the current page is a watch page. The video id comes from the "v" query
		// parameter; if Uri finds none, for example because the query comes after a '#' fragment,
		// the URL is scanned by hand. In "…#/watch?v=abc&f=1", the text after the first "v=" up to
		// the next "&" gives "abc".
		String url = lastEnteredURL;

		if (url.contains("youtube.com") && url.contains("watch?")) {
			String videoID = Uri.parse(url).getQueryParameter("v");
			
			if (videoID == null) {
				int found = url.indexOf("v=");
				if (found != -1) {
					String videoIDs = url.substring(found+2);
					found = videoIDs.indexOf("&");
					if (found != -1) {
						videoID = videoIDs.substring(0, found);
					} else {
						videoID = videoIDs;
					}
				}
			}
			
			Uri uri = Uri.parse("vnd.youtube:" + videoID);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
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

	private void delete() {

		try {

			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
							+ imageid);
			getContentResolver().delete(uri, null, null);

			getContentResolver()
					.notifyChange(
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

	private void delete(LoadedImage photo) {

		try {

			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
							+ photo.getID());
			getContentResolver().delete(uri, null, null);

			getContentResolver()
					.notifyChange(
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
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if (imageid != 0) {

			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
							+ imageid);
			intent.setData(uri);
			startActivityForResult(intent, 1);
		}
	}

	private void browseGallery(LoadedImage photo) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if (photo.getID() != 0) {

			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
							+ photo.getID());
			intent.setData(uri);
			startActivityForResult(intent, 1);
		}
	}

	public void shareImage() {

		showMsg(
				"Please use 'Paste' to insert comment -> caption (facebook)",
				true);

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		Uri uri = Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
						+ imageid);

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Top Youtube - "
				+ displayname);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, displayname);

		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		clipboard.setText(displayname);

		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(sharingIntent, "Share Top Youtube"));

	}

	public void shareImage(LoadedImage photo) {

		showMsg(
				"Please use 'Paste' to insert comment -> caption (facebook)",
				true);

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		Uri uri = Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
						+ photo.getID());

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Top Youtube - "
				+ photo.getDisplayName());
		sharingIntent.putExtra(Intent.EXTRA_TEXT, photo.getDisplayName());

		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		clipboard.setText(photo.getDisplayName());

		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(sharingIntent, "Share Top Youtube"));

	}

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

	private void addImage(LoadedImage... value) {
		// Runs on the UI thread through onProgressUpdate; notifying after each image makes the
		// gallery grow one icon at a time.
		for (LoadedImage image : value) {
			imageAdapter.addPhoto(image);
			imageAdapter.notifyDataSetChanged();
			showTotal();
		}
	}

	private void showTotal() {
		// Only records the adapter's current size in currentcount; nothing is displayed.
		currentcount = imageAdapter.getCount();
	}

	private void clearTotal() {
	}

	private void showMsg(String message) {
		// Short toast by default.
		showMsg(message, false);
	}

	private void showMsg(String message, boolean lengthLong) {
		Toast msg;

		if (lengthLong) {
			msg = Toast.makeText(this, message, Toast.LENGTH_LONG);

		} else {
			msg = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		}

		// Centres the toast and halves its default offsets.
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2,
				msg.getYOffset() / 2);
		msg.show();
	}

	

	/**
	 * Holds one scaled icon bitmap together with its metadata. For gallery icons, id holds the
	 * drawable resource id and data is empty.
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
	 * Decodes the category icon drawables off the UI thread and publishes each scaled bitmap as
	 * progress, so the adapter is only changed on the UI thread.
	 */
	class LoadImagesFromSDCard extends AsyncTask<Object, LoadedImage, Object> {

		private boolean canceled = false;

		/**
		 * Drawable ids in gallery order; the position of an icon in this list becomes its position
		 * in the gallery.
		 */
		ArrayList imageHolder = new ArrayList();

		/**
		 * Called once at the start of each task's doInBackground, and every task is a new
		 * instance, so the list always holds exactly these 16 ids.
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
		protected Object doInBackground(Object... parms) {

			initArrayList();

			totalcount = size;
			currentcount = 0;

			int imageID = 0;
			size = imageHolder.size();

			for (int i = 0; i < size; i++) {

				imageID = Integer.parseInt(imageHolder.get(i).toString());

				String desc = "";
				desc = parent.getResources().getString(imageID);				
				Filename file = new Filename(desc, '/', '.');
				String title = file.filename();				
				String displayname = file.path();

				String data = "";

				// A failure while decoding or scaling one icon is swallowed, so that icon is
				// skipped and the loop carries on with the next.
				try {
									
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),imageID);
					
					if (bitmap != null) {
	
						int width = DisplayHelper.GetPixcelFromDIP(
								getResources(), 100);
	
						int height = DisplayHelper.GetPixcelFromDIP(
								getResources(), 80);
	
						Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width,
								height, true);
	
						bitmap.recycle();
	
						if (newBitmap != null)
							publishProgress(new LoadedImage(newBitmap, imageID,
									data, title, displayname, desc));
					}
				  
					// Cancellation is checked only after each icon, so at most one more icon is
					// published after cancel() is called.
					if (canceled)
						return null;
				} catch (Exception ex) {
				}
			}

			return null;
		}

		/**
		 * Sets a flag polled by doInBackground and onPostExecute; this no-argument overload is
		 * separate from AsyncTask.cancel(boolean) and does not interrupt the task.
		 */
		public void cancel() {
			canceled = true;
		}

		@Override
		public void onProgressUpdate(LoadedImage... value) {
			addImage(value);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (canceled) {
				imageAdapter.clearPhoto();
			}
		}

	}

	/**
	 * Backs the category gallery with the photos list. Each item gets the theme's Gallery1
	 * galleryItemBackground, or no background when the attribute resolves to 0.
	 */
	class ImageAdapter extends BaseAdapter {

		int resource;

		public ImageAdapter(Context context) {
			mContext = context;

			// obtainStyledAttributes is the enclosing activity's method and resolves against its
			// theme; the TypedArray must be recycled after use.
			TypedArray attrs = obtainStyledAttributes(R.styleable.Gallery1);
			itemBackground = attrs.getResourceId(
					R.styleable.Gallery1_android_galleryItemBackground, 0);
			attrs.recycle();
		}

		public ImageAdapter(Context context, int _resource) {
			mContext = context;

			resource = _resource;

			TypedArray attrs = obtainStyledAttributes(R.styleable.Gallery1);
			itemBackground = attrs.getResourceId(
					R.styleable.Gallery1_android_galleryItemBackground, 0);
			attrs.recycle();
		}

		public void clearPhoto() {
			photos.clear();
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(photos.get(position).getBitmap());

			int width = DisplayHelper.GetPixcelFromDIP(getResources(), 80);
			int height = DisplayHelper.GetPixcelFromDIP(getResources(), 60);

			imageView
					.setLayoutParams(new Gallery.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(itemBackground);
			return imageView;
		}

		private Context mContext;
		private int itemBackground;
		/**
		 * Filled only through addPhoto and emptied through clearPhoto, both called on the UI
		 * thread.
		 */
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {			
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		return false;
	}	

	public WebView getWebView() {
		return this.wv;
	}

	public static String countryFilter;
	public static String feedFilter;
	public static String timeFilter;
	/**
	 * Selects the time window query in searchBestYoutube; 0, the initial value, means all time.
	 */
	int timeIndex = 0;
	
	private void searchBestYoutube(String feed, String country, String countrydisplay) {
					
		String url = CHART_URL;
		
		if (!country.equals("any")) {
			url = url + "/" + country;
		}
		
		switch (timeIndex) {
		case 0:	//all time
			url = url + "?t=a";
			break;
		case 1:	//day
			url = url + "?t=t";
			break;
		case 2:	//week
			url = url + "?t=w";
			break;
		case 3:	//month
			url = url + "?t=m";
			break;
		}
		
		updatePreference(countrydisplay);
		
		loadWebPage(url);
	}
	
	private void updatePreference(String country) {
		// commit writes synchronously; any failure is ignored and only means the label is not
		// restored on the next start.
		try {
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("PREF_CATEGORY_ALL", country);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	
	public void loadWebPage(String targetURL) {
		
		loadWebPage(targetURL, "0", "0");
	}
	
	public void loadWebPage(String targetURL, String _bookmarkID, String _visitCount) {

		loadWebPage(targetURL, _bookmarkID, _visitCount, false);
	}
	
	public void loadWebPage(String targetURL, String _bookmarkID,
			String _visitCount, boolean _updateThumbnail) {

		// A null target does nothing. Any exception from loading is shown as a long toast.
		if (targetURL != null) {
			try {

				
				this.getWebView().setVisibility(View.VISIBLE);							
				
				String s;
				if (targetURL.indexOf("http") != 0
						&& targetURL.indexOf("file:") != 0) {
					s = "http://" + targetURL;
				} else {
					s = targetURL;
				}

				this.getWebView().loadUrl(s);

			} catch (Exception ex) {
				showMsg(ex.getMessage(), true);
			}
		}
	}

	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		try {
			TabSample parent = (TabSample) this.getParent();

			switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				if (wv.getUrl().equals(FAKE_URL) || wv.getUrl().equals("about:blank")) {
					parent.onBackPressed();
				} else {
					if (wv.canGoBack()) {
						wv.goBack();
					} else {
						parent.onBackPressed();
					}
				}
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;

			}

		} catch (Exception ex) {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}	

	/**
	 * Receives touches that the WebView listener has already limited to video thumbnails.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent ev) {			
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showVideo();
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {			
			showVideo();
			return false;
		}
		
		public void launchVideo() {
			// Works like the activity's launchVideo, but any exception is swallowed so a tap
			// cannot crash the activity.
			try {
				String url = lastEnteredURL;

				if (url.contains("youtube.com") && url.contains("watch?")) {
					String videoID = Uri.parse(url).getQueryParameter("v");
					
					if (videoID == null) {
						int found = url.indexOf("v=");
						if (found != -1) {
							String videoIDs = url.substring(found+2);
							found = videoIDs.indexOf("&");
							if (found != -1) {
								videoID = videoIDs.substring(0, found);
							} else {
								videoID = videoIDs;
							}
						}
					}
					
					Uri uri = Uri.parse("vnd.youtube:" + videoID);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.putExtra("VIDEO_ID", videoID);

					startActivity(intent);
				}
			} catch (Exception ex) {				
			}
		}
		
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

	/**
	 * Its methods are called by page JavaScript on a WebView background thread, not the UI thread,
	 * so anything that touches views must go through runOnUiThread.
	 */
	class MyJavaScriptInterface {

		@SuppressWarnings("unused")
		public void showAppWall() {
			appbrainads.showInterstitial(SearchActivity.this);
		}
		
	    @SuppressWarnings("unused")
	    public void processHTML(final String html)
	    {
	        // process the html as needed by the app
	    		    	
			Log.v("HTML", html);

			sourceHTML = html;
			
			if (html.trim().equals("")) {
				runOnUiThread(new Runnable() {
					public void run() {
						LoadLastHTML();
					}
				});
			} else {
	
				youtubeTitle = "";
	
				int found = html.indexOf("<div class=\"dm\"><div>");
				if (found != -1) {
						String sub = html.substring(("<div class=\"dm\"><div>")
								.length() + found);
						int end = sub.indexOf("</div>");
						if (end != -1) {
							sub = sub.substring(0, end);
						}
	
						youtubeTitle = sub;
				}
	
				if (youtubeTitle.equals("")) {
					found = html.indexOf("<div class=\"km\"><div>");
				}
				if (found != -1) {
						String sub = html.substring(("<div class=\"dm\"><div>")
								.length() + found);
						int end = sub.indexOf("</div>");
						if (end != -1) {
							sub = sub.substring(0, end);
						}
	
						youtubeTitle = sub;
				}
	
				if (youtubeTitle.equals("")) {
					found = html.indexOf("<div class=\"bt\"><div>");
				}
				if (found != -1) {
					String sub = html.substring(("<div class=\"dm\"><div>")
							.length() + found);
					int end = sub.indexOf("</div>");
					if (end != -1) {
						sub = sub.substring(0, end);
					}
	
					youtubeTitle = sub;
				}
			}
	    }
	    
	}

	class OfferInterface {

		SearchActivity mActivity;

		public OfferInterface(SearchActivity a) {
			mActivity = a;
		}
		
		@SuppressWarnings("unused")
		public void closeOffer() {
		}
		
		@SuppressWarnings("unused")
		public void processHTML(final String html) {
			// process the html as needed by the app

			Log.v("HTML", html);

			sourceHTML = html;

			youtubeTitle = "";

			if (html != null) {
			
				int found = html.indexOf("<div class=\"dm\"><div>");
				if (found != -1) {
						String sub = html.substring(("<div class=\"dm\"><div>")
								.length() + found);
						int end = sub.indexOf("</div>");
						if (end != -1) {
							sub = sub.substring(0, end);
						}
	
						youtubeTitle = sub;
				}
	
				if (youtubeTitle.equals("")) {
					found = html.indexOf("<div class=\"km\"><div>");
				}
				if (found != -1) {
						String sub = html.substring(("<div class=\"dm\"><div>")
								.length() + found);
						int end = sub.indexOf("</div>");
						if (end != -1) {
							sub = sub.substring(0, end);
						}
	
						youtubeTitle = sub;
				}
	
				if (youtubeTitle.equals("")) {
					found = html.indexOf("<div class=\"bt\"><div>");
				}
				if (found != -1) {
					String sub = html.substring(("<div class=\"dm\"><div>")
							.length() + found);
					int end = sub.indexOf("</div>");
					if (end != -1) {
						sub = sub.substring(0, end);
					}
	
					youtubeTitle = sub;
				}
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
	 * This class is used to seperate the filename, parent filename and extension.
	 *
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
	        // Returns the text after the last extension separator. With no separator, lastIndexOf
	        // gives -1 and the whole string is returned.
	        int dot = fullPath.lastIndexOf(extensionSeparator);
	        return fullPath.substring(dot + 1);
	    }

	    // gets filename without extension
	    public String filename() {
	        // For "res/drawable/all_icon.png", the last '/' is at index 12 and the last '.' at 21,
	        // so substring(13, 21) returns "all_icon". substring throws when no dot follows the
	        // last separator.
	        int dot = fullPath.lastIndexOf(extensionSeparator);
	        int sep = fullPath.lastIndexOf(pathSeparator);
	        return fullPath.substring(sep + 1, dot);
	    }

	    public String path() {
	        // For the same example, this returns "res/drawable"; with no separator, substring(0,
	        // -1) throws.
	        int sep = fullPath.lastIndexOf(pathSeparator);
	        return fullPath.substring(0, sep);
	    }
	}
}
