// Stand-in for the Samsung accessory SDK (the phone's accessory framework): the socket of a connection to a peer.
// What it sends is kept in sent, for a run or a test to read; the peer's messages go in through n.
package com.samsung.android.sdk.accessory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class a0_2 {

	/** The messages sent to the peer, in order. */
	public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());

	public a0_2() {
	}

	/** A message from the peer. */
	public abstract void n(byte[] data);

	/** The connection is lost. */
	protected abstract void o();

	/** Sends a message to the peer. */
	public void send(String channel, byte[] data) throws IOException {
		// Keeps the data and ignores channel; the SDK transmits it.
		sent.add(data);
	}

	/** Driver: the peer goes away. */
	public final void lose() {
		o();
	}
}
