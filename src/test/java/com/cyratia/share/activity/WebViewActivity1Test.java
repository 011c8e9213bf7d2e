package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivity1Test {

    /** Started as sTracksBasic.openHelp starts it. */
    private static WebViewActivity1 start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity1.class);
        intent.putExtra("url", url);
        intent.putExtra("scale", 50);
        return Robolectric.buildActivity(WebViewActivity1.class, intent).setup().get();
    }

    @Test
    public void showsTheHelpPageGoesBackAndHandsDownloadsToAViewer() {
        WebViewActivity1 activity = start("file:///android_asset/help/index.html");
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("file:///android_asset/help/index.html", web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());

        web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "file:///android_asset/help/map.html");
        assertEquals("file:///android_asset/help/map.html", web.getLastLoadedUrl());
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.getDownloadListener().onDownloadStart("https://tracks.example/ride.gpx", "", "", "application/gpx+xml", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://tracks.example/ride.gpx", view.getDataString());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheError() {
        WebViewActivity1 activity = start("file:///android_asset/help/none.html");
        WebView webView = activity.webView;

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -1, "net::ERR_FILE_NOT_FOUND", "file:///android_asset/help/none.html");
        Ui.idle();
        assertEquals("Error: net::ERR_FILE_NOT_FOUND", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSiteThatAsksForALoginGetsNoCredentials() {
        WebViewActivity1 activity = start("file:///android_asset/help/index.html");
        final StringBuilder answer = new StringBuilder();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { answer.append("proceed ").append(user); }
            @Override public void cancel() { answer.append("cancel"); }
        };
        shadowOf(activity.webView).getWebViewClient().onReceivedHttpAuthRequest(activity.webView, handler, "tracks.example", "Tracks");
        assertEquals("cancel", answer.toString());
    }
}
