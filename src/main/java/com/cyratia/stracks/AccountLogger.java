/*
 * Passes TracksClient log and error callbacks to the host account screen; cmd, fixed at
 * construction, decides which callbacks reach the host and how.
 */
package com.cyratia.stracks;

import android.content.Context;

import app.net.TracksClient;

final class AccountLogger extends TracksClient {

			public final int cmd;

			final sTracksAccount host;

			public AccountLogger(sTracksAccount host, Context context, float timeout, int cmd) {
				super(context, timeout);
				this.cmd = cmd;
				this.host = host;
			}

			@Override
			public final void log(String message) {
				// Only cmd 1 forwards log lines; all other values drop them.
				switch (cmd) {
				case 1:
					host.logMessage(message);
					break;
				default:
					break;
				}
			}

			@Override
			public final void onError(String message) {
				switch (cmd) {
				case 0:
					// For cmd 0 the error is posted through the host's uiHandler; every other cmd
					// shows it straight away.
					host.uiHandler.post(new UiUpdateRunnable(this, message, 0));
					break;
				default:
					host.showMessage(message);
				}
			}
		}
