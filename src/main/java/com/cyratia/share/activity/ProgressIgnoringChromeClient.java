/*
 * Chrome client whose onProgressChanged is empty, so load progress updates cause nothing.
 */
package com.cyratia.share.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressIgnoringChromeClient extends WebChromeClient {

    @Override 
    public final void onProgressChanged(WebView webView, int progress) {
    }

}
