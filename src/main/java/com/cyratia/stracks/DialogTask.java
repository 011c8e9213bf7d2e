package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;
import app.net.TracksClient;
import fit.GpsLogReader;
import fit.TrackReader;
import task.BackgroundTask;

/**
 * Work behind an open dialog. A login: connects with the name and password, keeps them
 * and has the dialog closed (DeferredAction 3). A track: reads it, its reader feeding
 * the activity, then shows it on the map and closes the dialog (DeferredAction 13).
 */
final class DialogTask extends BackgroundTask {
	final Object owner;
	final Object dialog;
	final Object source;
	final sTracksAccount account;
	final String user;
	final String password;

	// a login from the login dialog's OK (owner); DeferredAction 3 names the user
	DialogTask(Object owner, sTracksAccount account, TracksClient client, String user, String password, DialogInterface dialog) {
		this.owner = owner;
		this.account = account;
		this.source = client;
		this.user = user;
		this.password = password;
		this.dialog = dialog;
	}

	// a track (GpsLogReader for a .gps log, TrackReader for a .trk file) loaded by the activity (owner)
	DialogTask(sTracksTrack owner, Object reader, DialogFragmentBuilder dialog) {
		this.owner = owner;
		this.account = null;
		this.source = reader;
		this.user = null;
		this.password = null;
		this.dialog = dialog;
	}

	@Override
	public final void execute() {
		if (account != null) {
			TracksClient client = (TracksClient) source;
			client.setUser(user);
			client.setPassword(password);
			if (client.connect() != 0)
				return;
			account.userName = user;
			account.password = password;
			account.saveConfig(true);
			account.uiHandler.post(new DeferredAction(3, this));
			return;
		}

		sTracksTrack track = (sTracksTrack) owner;
		if (source instanceof GpsLogReader)
			((GpsLogReader) source).load();
		else
			((TrackReader) source).parseAll();
		track.loadingTrack = false;
		track.uiHandler.post(new DeferredAction(13, this));
	}
}
