/*
 * Socket progress callbacks that convert byte counts to whole kilobytes and post dialog updates
 * through the owner's uiHandler.
 */
package com.cyratia.stracks;

import app.dialog.ProgressDialogBuilder;
import app.net2.LengthPrefixedSocket;

final class DownloadProgressListener extends LengthPrefixedSocket {
	final sTracksBasic basic;
	final ProgressDialogBuilder listener;
	int lastKilobytes = 0;

	DownloadProgressListener(sTracksActivity activity, ProgressDialogBuilder listener) {
		this.basic = activity;
		this.listener = listener;
	}

	public final void onProgress(int bytesDone, int bytesTotal) {
		int i = bytesDone / 1024;
		int j = bytesTotal / 1024;
		// An update is posted only when the kilobyte count changes; for example, 2048 and then
		// 2500 bytes both give 2, so only the first posts. Because the count starts at 0, anything
		// under 1024 bytes posts nothing.
		if (i == this.lastKilobytes) {
			return;
		}
		this.basic.uiHandler.post(new UpdateRunnable(i, j, 0, this));
		this.lastKilobytes = i;
	}

	public final void onStart(int totalBytes) {
		// The total is logged in bytes but handed to PositionRunnable in kilobytes.
		int i = totalBytes / 1024;
		this.basic.logMessage("total bytes: " + totalBytes);
		this.basic.uiHandler.post(new PositionRunnable(this, i));
	}
}
