package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a download that a web page starts to the app that views its url.
 */
public class DownloadListener implements android.webkit.DownloadListener
{
    final Activity activity;

    public DownloadListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
