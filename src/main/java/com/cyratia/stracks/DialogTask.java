package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import app.dialog.DialogFragmentBuilder;
import app.net.TracksClient;
import fit.GpsLogReader;
import fit.TrackWriter;
import task.BackgroundTask;

/**
 * The work behind a dialog, on its own thread, then DeferredAction closes the dialog:
 * replaying a .gps log (resume the recording, or import it as a finished track), resuming
 * a .trk track, or logging in to the track server.
 */
final class DialogTask extends BackgroundTask {
    final Object owner;
    final Object dialog;
    final Object reader;
    final boolean resume;
    String name;

    // a .gps log read by a TrackRecordingCallback (sTracksTrack.copyFile)
    DialogTask(sTracksTrack track, boolean resume, File targetFile, GpsLogReader parser,
               ProgressBar progressBar, TextView statusView, DialogFragmentBuilder dialog) {
        this.owner = track;
        this.dialog = dialog;
        this.reader = parser;
        this.resume = resume;
    }

    // a .trk track read by a TrackRecorder: the recording goes on from its end
    DialogTask(sTracksActivity activity, String name, TrackRecorder recorder, DialogFragmentBuilder dialog, int mode) {
        this.owner = activity;
        this.dialog = dialog;
        this.reader = recorder;
        this.resume = true;
        this.name = name;
    }

    // the login of sTracksAccount.showLoginDialog
    DialogTask(DialogClickAction login, DialogInterface dialog) {
        this.owner = login;
        this.dialog = dialog;
        this.reader = null;
        this.resume = false;
    }

    @Override
    public final void execute() {
        if (owner instanceof DialogClickAction) {
            login((DialogClickAction) owner);
            return;
        }
        // Every owner that is not a DialogClickAction is cast to sTracksTrack here, including the
        // activity given by the .trk constructor.
        sTracksTrack track = (sTracksTrack) owner;
        // Both flags stay set for the whole replay and are cleared before the dialog is closed.
        track.loadingTrack = true;
        track.busy = true;
        if (reader instanceof TrackRecorder) {
            TrackRecorder recorder = (TrackRecorder) reader;
            // resumeTrack names the .trk file only while it is replayed; it is set back to null
            // below.
            track.resumeTrack = new File(track.trackFolder, name + ".trk");
            track.beginTrack(name, false);
            track.startRecording2();
            // parseAll must come first, so that countPoints is the full count the writer appends
            // after.
            recorder.parseAll();
            // the recording goes on at the track's end, and the service counts on from its distance
            track.recorder = new TrackWriter(track.resumeTrack, recorder.countPoints());
            track.sendServiceCommand("begin", name, String.valueOf(track.totalDistance));
            track.sendServiceCommand("start", null, null);
        }
        else {
            ((GpsLogReader) reader).load();
            if (!resume)
                track.finishTrack(sTracksTrack.NO_UPLOAD, "", "");
        }
        track.resumeTrack = null;
        track.loadingTrack = false;
        track.busy = false;
        // DeferredAction 13 closes the dialog on the UI thread.
        track.uiHandler.post(new DeferredAction(13, this));
    }

    final void login(DialogClickAction login) {
        sTracksDialog account = login.owner;
        TracksClient client = (TracksClient) login.arg3;
        // A nonzero result is a failure: the message is shown, nothing is saved and the dialog is
        // not closed.
        if (client.connect() != 0) {
            account.showMessage(client.getErrorMessage());
            return;
        }
        // The user name is kept trimmed and lower-cased, the password exactly as typed.
        account.userName = ((android.widget.EditText) login.arg1).getText().toString().trim().toLowerCase();
        account.password = ((android.widget.EditText) login.arg2).getText().toString();
        account.saveConfig(true);
        account.uiHandler.post(new DeferredAction(3, this));
    }
}
