package com.cyratia.stracks;

import java.io.File;

import app.net.TracksClient;
import task.BackgroundTask;

/**
 * Sends the logs of a finished track (service, app and track list logs) to the track server
 * as one log under the track's name.
 */
final class LogUploadTask extends BackgroundTask {
    final sTracksTrack track;
    final TracksClient client;
    final File[] files;
    final String name;

    LogUploadTask(sTracksTrack track, TracksClient client, File[] files, String name) {
        this.track = track;
        this.client = client;
        this.files = files;
        this.name = name;
    }

    @Override
    public final void execute() {
        if (client.connect() != 0 || !client.putLog(files, name))
            track.logMessage("log upload: " + client.getErrorMessage());
    }
}
