/*
 * WebViewClient that keeps every link navigation inside the same WebView and reports page
 * completion and load errors back to the activity.
 */
package com.cyratia.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

    final class TrackWebViewClient extends WebViewClient {

        final WebViewActivity activity;

        TrackWebViewClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {}

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.runOnUiThread(new UiActionRunnable(10, this));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Posts the error description, prefixed with "Error: ", through the activity's
            // handler.
            activity.handler.post(new MessageTask(activity, activity, "Error: " + description));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here stops the system from handling it itself.
            view.loadUrl(url);
            return true;
        }

    }
