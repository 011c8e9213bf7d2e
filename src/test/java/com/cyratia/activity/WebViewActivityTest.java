package com.cyratia.activity;

import static com.cyratia.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The help browser with bookmarks, toolbar, downloads and menu, on Robolectric's shadow WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    static final String HELP = "file:///android_asset/help/track_list.html";
    static final String NOTES = "file:///android_asset/help/notes.html";

    @Test
    public void loadsItsUrlAndBrowsesWithToolbarAndMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", HELP).putExtra("bookmarks", "Help url=" + HELP + ";Notes url=" + NOTES);
        // resolveActivity finds the activity only if the manifest declares it.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));   // declared
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.webView);
        waitFor(() -> HELP.equals(shadowOf(web).getLastLoadedUrl()));

        touch(a.findViewById(R.id.bt_bookmarks));
        AlertDialog bookmarks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notes", bookmarks.getListView().getAdapter().getItem(1));
        bookmarks.getListView().performItemClick(null, 1, 1);
        // Lets the bookmark's load run before checking the URL.
        ShadowLooper.idleMainLooper();
        assertEquals(NOTES, shadowOf(web).getLastLoadedUrl());

        touch(a.findViewById(R.id.bt_start));
        assertEquals(HELP, shadowOf(web).getLastLoadedUrl());
        touch(a.findViewById(R.id.bt_zoom_in));
        touch(a.findViewById(R.id.bt_zoom_out));

        // Downloads are handed on as an ACTION_VIEW intent for the URL.
        shadowOf(web).getDownloadListener().onDownloadStart(NOTES, "", "", "text/html", 10);
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(NOTES, download.getDataString());

        // Back goes back in history while there is one and finishes the activity otherwise.
        shadowOf(web).setCanGoBack(true);
        touch(a.findViewById(R.id.bt_back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);

        shadowOf(a).clickMenuItem(R.id.item_reset);
        ShadowLooper.idleMainLooper();
        // Reset clears the cache but keeps the activity open.
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertFalse(a.isFinishing());
        touch(a.findViewById(R.id.bt_back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutUrlItStartsAtItsStartPage() {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent()).setup().get();
        touch(a.findViewById(R.id.bt_start));
        // With no url extra, the start button loads this page.
        assertEquals("http://www.google.de", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        shadowOf(a).clickMenuItem(R.id.item_close);
        assertTrue(a.isFinishing());
    }
}
