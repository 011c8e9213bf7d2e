package com.cyratia.stracks;

import strava.StravaApi;

/**
 * The main screen's Strava client: a refreshed token is kept in the settings.
 */
final class StravaSession extends StravaApi {
    final sTracksBasic owner;

    StravaSession(sTracksBasic owner) {
        this.owner = owner;
    }

    @Override
    public final void onTokensRefreshed(String accessToken, String refreshToken, long expiresAt) {
        // All three values are stored and then saved at once, so the next start uses the refreshed
        // pair.
        owner.stravaAccessToken = accessToken;
        owner.stravaRefreshToken = refreshToken;
        owner.stravaExpiresAt = expiresAt;
        owner.saveConfig(false);
    }

    @Override
    public final void onComplete() {
        owner.logMessage("strava: done");
    }

    @Override
    public final void log(String message) {
        owner.logMessage(message);
    }
}
