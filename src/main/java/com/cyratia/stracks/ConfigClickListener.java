/*
 * Handles clicks on the host configuration screen, with cmd picking the action: cmd 0 links or
 * unlinks Strava, cmd 1 restarts athlete sync from time zero, and any other value asks the service
 * for an ANT+ status update.
 */
package com.cyratia.stracks;

import android.view.View;

final class ConfigClickListener implements View.OnClickListener {
			public final int cmd;

			final sTracksConfig host;

			public ConfigClickListener(sTracksInit host, int cmd) {
				this.cmd = cmd;
				this.host = host;
			}

			@Override
			public final void onClick(View v) {
				switch (cmd) {
				case 0:
					// An empty access token means no link, so the click starts authorization;
					// otherwise it unlinks by clearing the client tokens and every cached Strava
					// field.
					if (host.stravaAccessToken.equals("")) {
						host.openStravaAuth();
					} else {
						host.stravaClient.clearTokens();
						host.stravaAccessToken = "";
						host.stravaRefreshToken = "";
						host.stravaUser = "";
						host.stravaExpiresAt = 0L;
						if (host.accountNameView != null) {
							new ActionTask(4, host).start();
						}
					}
					break;
				case 1:
					host.accountActionView.setEnabled(false);
					host.validUntilView.setText("bis");
					host.stravaClient.setSyncStart(0L);
					host.stravaClient.syncAthlete();
					break;
				default:
					host.showMessage("ANT+ Status Update");
					host.sendServiceCommand("ant_update", "", null);
				}

			}
		}
