package com.cyratia.share.activity;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewClientImpl extends WebViewClient {
    
    final WebViewActivity1 activity;

    WebViewClientImpl(WebViewActivity1 actv) {
        activity = actv;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        new PageReadyCallback(this).start();
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap icon) {
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, 
        String description, String failingUrl) 
    {
        String format = "Error: " + description;

        activity.runOnUiThread(new ToastRunnable(activity, format, 1));
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webView, 
        HttpAuthHandler handler, String host, String realm) 
    {
        handler.cancel();   // no built-in credentials for whatever host asks
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        webView.loadUrl(url);
        return true;
    }

}
