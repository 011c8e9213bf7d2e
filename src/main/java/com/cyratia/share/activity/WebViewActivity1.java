/*
 * Opens the URL from the "url" extra in a full-screen WebView, starting at the zoom percentage
 * from the "scale" extra. JavaScript and pinch zoom are enabled, while on-screen zoom buttons and
 * scroll bars are hidden. Page callbacks go to WebViewClientImpl, downloads go to
 * DownloadListener, and back steps through the page history before closing.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

// ========================================================
public class WebViewActivity1 extends Activity
// ========================================================
{
    WebView webView ;
    /**
     * Replaced in onCreate by the "url" extra.
     */
    String url = "http://www.google.de" ;
    /**
     * Percentage for setInitialScale; onCreate replaces it with the "scale" extra or 100.
     */
    int scale = 200 ;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        webView = new WebView(this) ;
        setContentView(webView);

        View decorView = getWindow().getDecorView();

        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // start parameters
        //
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        scale = intent.getIntExtra("scale", 100);

        // webview configuration
        //
        webView.setWebViewClient(new WebViewClientImpl(this)) ;
        webView.setWebChromeClient(new ProgressIgnoringChromeClient()) ;

        // view settings
        //
        webView.getSettings().setJavaScriptEnabled(true) ;
        webView.getSettings().setBuiltInZoomControls(true) ;
        // Pinch zoom stays available without the floating zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(false) ;
        webView.setHorizontalScrollBarEnabled(false) ;
        // The value is a percentage, so 200 starts the page at twice its size.
        webView.setInitialScale(scale);

        webView.setDownloadListener(new DownloadListener(this)) ;


        // load the web application
        //
        webView.loadUrl(url);
    }

    @Override
    public final void onResume()
    {
        super.onResume() ;
    }
    // ================================================================
    // back navigation inside the webview history
    // ================================================================
    //
    @Override
    @SuppressWarnings("FinalMethod")
    public final void onBackPressed()
    {
        // Each back press goes one page back while history exists; after that it closes the
        // activity.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
