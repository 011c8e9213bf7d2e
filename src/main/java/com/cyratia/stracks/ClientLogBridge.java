/*
 * TracksClient subclass that forwards every log call to the owner's logMessage.
 */
package com.cyratia.stracks;

import app.net.TracksClient;

final class ClientLogBridge extends TracksClient {
	public final int messageKind;
	final sTracksBasic basic;

	public ClientLogBridge(sTracksTrack basic, sTracksTrack context, float value, int messageKind) {
		super(context, value);
		this.messageKind = messageKind;
		this.basic = basic;
	}

	public final void log(String message) {
		// Kind 0 passes the message unchanged, and any other kind adds a client prefix first.
		switch (this.messageKind) {
			case 0:
				basic.logMessage(message);
				break;
			default:
				basic.logMessage("sTracksClient: " + message);
		}
	}
}
