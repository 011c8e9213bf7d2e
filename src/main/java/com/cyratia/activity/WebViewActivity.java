/*
 * Full-screen in-app browser. onCreate hides the system bars, computes the width left after a 45
 * dp margin and parses bookmarks from an intent extra. It then wires six toolbar icons to one
 * ButtonTouchListener, configures the WebView with JavaScript and wide-viewport overview mode, and
 * starts a DelayedReloadThread. Page loads go through loadUrl, which picks a zoom percentage,
 * posts the load to the WebView and posts a MessageTask to the handler. The options menu offers
 * bookmarks, a cache reset, a fixed page and close.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.dialog.CustomAlertBuilder;

public class WebViewActivity extends Activity {

	public static final int defaultMode = 0;

	Display display;

	View decorView;
    /**
     * Screen width minus 45 dp, in pixels; loadUrl uses it to size the zoom.
     */
    int availableWidth;

	ImageView[] toolbarIcons;
	WebView webView;

	Handler handler;
	String startUrl = "http://www.google.de";
	int zoomPercent = 100; // ohne zoom
    /**
     * Parallel arrays sized to the number of ';'-separated items; only the first bookmarkCount
     * entries are filled.
     */
    String[] bookmarkNames;
    String[] bookmarkUrls;
    int bookmarkCount;

	/**
	 * Set to 2 in the constructor and copied into CustomAlertBuilder.defaultTheme in onCreate, so
	 * later dialogs use that theme.
	 */
	int menuMode;

	public WebViewActivity() {
		toolbarIcons = new ImageView[6];
		menuMode = 2;
	}

    /**
     * Copies the parsed names into an array of exact size and shows them as a list.
     * ClearFilesListener in mode 1 receives the names, and CancelListener in mode 1 handles
     * cancel.
     */
    public final void showBookmarks () {
		String[] headlines = new String[bookmarkCount];
        for (int i = 0; i < bookmarkCount; i++) {
        	headlines[i] = bookmarkNames[i];
        }
		CustomAlertBuilder ab = new CustomAlertBuilder(this);
		ab.setItems(headlines, new ClearFilesListener(this, headlines, 1));
		ab.setOnCancelListener(new CancelListener(1, this));
		ab.show();
    }

    /**
     * Zoom stays at 100% unless the URL contains "biking". Then it scales a 569-pixel-wide page to
     * fill availableWidth, e.g. 1035 px gives 182%. The load is posted to the WebView as
     * UiActionTask mode 10.
     */
    final void loadUrl (String url) {
    	zoomPercent = 100;
    	if (url.indexOf("biking") != -1)
		    zoomPercent = (int) (100 * availableWidth / 569f + 0.5);
		webView.post(new UiActionTask(this, url, 10));
		handler.post(new MessageTask(this, this, url));
    }

	@Override
	public final void onBackPressed() {
	    super.onBackPressed();
		finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
        CustomAlertBuilder.defaultTheme = menuMode;

        decorView = getWindow().getDecorView();
        // Hide both the navigation bar and the status bar.
        {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        {
            // The 45 dp margin converted to pixels, e.g. 135 px at density 3, so a 1080-pixel
            // screen leaves 945.
            int dps = 45;
            int r = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dps, getResources().getDisplayMetrics());
            int offsetX = r;
            Point size = new Point();
            display.getSize(size);
            availableWidth = size.x - offsetX;
        }

        Intent intent = getIntent();
        if (intent.hasExtra("url")) startUrl = intent.getStringExtra("url");
        String bookmarks = "";
        if (intent.hasExtra("bookmarks"))
        	bookmarks = intent.getStringExtra("bookmarks");

        // Bookmarks are "name url=address" items separated by ';'. Items without "url=" are
        // skipped, so "A url=b;c" gives one bookmark named A with URL b, and an empty extra gives
        // none.
        String[] items = bookmarks.split(";");
        bookmarkNames = new String[items.length];
        bookmarkUrls = new String[items.length];
        int pos;
        bookmarkCount = 0;
        for (int i = 0; i < items.length; i++) {
        	String item = items[i];
        	pos = item.indexOf("url=");
        	if (pos != -1) {
            	bookmarkNames[bookmarkCount] = item.substring(0, pos).trim();
            	bookmarkUrls[bookmarkCount] = item.substring(pos + 4).trim();
            	bookmarkCount++;
        	}
        }

		// Created here, before loadUrl or the reload thread can post to it.
		handler = new Handler();

        toolbarIcons[0] = (ImageView)findViewById(R.id.bt_back);
        toolbarIcons[1] = (ImageView)findViewById(R.id.bt_bookmarks);
        toolbarIcons[2] = (ImageView)findViewById(R.id.bt_start);
        toolbarIcons[3] = (ImageView)findViewById(R.id.bt_refresh);
        toolbarIcons[4] = (ImageView)findViewById(R.id.bt_zoom_in);
        toolbarIcons[5] = (ImageView)findViewById(R.id.bt_zoom_out);

        // A single ButtonTouchListener instance in mode 0 is attached to all six icons.
        ButtonTouchListener l = new ButtonTouchListener(this, 0);
        for (int i = 0; i < 6; i++)
        	toolbarIcons[i].setOnTouchListener(l);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.webViewProgress);
        progressBar.setVisibility(View.INVISIBLE);

		webView = (WebView) findViewById(R.id.webView);

		webView.setWebViewClient(new TrackWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setDownloadListener(new com.cyratia.share.activity.DownloadListener(this));

        // Started last, once webView, handler, startUrl and the bookmarks are set.
        Thread rt = new DelayedReloadThread(this);
        rt.start();
	}

	@Override
	public final boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.webview_menu, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case (R.id.item_bookmarks) :
	        	showBookmarks();
			    break;

		    // Deletes the WebView databases, clears history and cache, then reloads the current
		    // page through loadUrl.
		    case (R.id.item_reset) :
				getApplicationContext().deleteDatabase("webview.db");
				getApplicationContext().deleteDatabase("webviewCache.db");
				webView.clearHistory();
				webView.clearCache(true);
				loadUrl(webView.getUrl());
			    break;

	        case (R.id.item_google) :
	        	loadUrl("http://www.google.de");
			    break;

	        case (R.id.item_close) :
	        	finish();
			    break;

		}
		// Every item, including unknown ones, reports the event as handled.
		return true;
	}

}
