/*
 * Reacts to Strava API events for the track list. Refreshed tokens are copied into the activity
 * and announced with a toast showing the new expiry. They are also saved to shared preferences,
 * where they outlive the activity.
 */
package com.cyratia.activity;

import android.content.SharedPreferences;

import app.dialog.ToastMaker;
import strava.StravaApi;

import java.text.SimpleDateFormat;

final class StravaTokenListener extends StravaApi
{
    final TrackListActivity activity;

    @Override
    public final void onTokensRefreshed(String accessToken, String refreshToken, long expiresAt)
    {
        this.activity.stravaAccessToken = accessToken;
        this.activity.stravaRefreshToken = refreshToken;
        this.activity.stravaExpiresAt = expiresAt;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String message = "Strava Token Refresh\n";
        // expiresAt is treated as seconds while SimpleDateFormat needs milliseconds, so 3600
        // becomes 3,600,000 before formatting.
        String expiry = dateFormat.format(expiresAt * 1000L);
        message = androidx.core.widget.d_2.s(message).append(expiry).toString();
        TrackListActivity target = this.activity;
        ToastMaker toast = new ToastMaker(target.activity, message);
        target.uiHandler.post(new DelegatingRunnable(toast, 1));
        SharedPreferences.Editor editor = this.activity.prefs.edit();
        editor.putString("strava_access_token", this.activity.stravaAccessToken);
        editor.putString("strava_refresh_token", this.activity.stravaRefreshToken);
        editor.putLong("strava_expires_at", this.activity.stravaExpiresAt);
        // commit writes the preferences synchronously before returning, unlike apply.
        editor.commit();
    }

    @Override
    public final void onComplete()
    {
        this.activity.showToast("downloadActivity: txt =  null");
    }

    StravaTokenListener(TrackListActivity activity)
    {
        this.activity = activity;
    }
}
