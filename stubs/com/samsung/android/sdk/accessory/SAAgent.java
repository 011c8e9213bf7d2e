// Stand-in for the Samsung accessory SDK (the phone's accessory framework, which links a watch): the agent a
// service extends. A peer's connection request (requestConnection) reaches the agent, which accepts it with a
// socket of its own socket class.
package com.samsung.android.sdk.accessory;

import android.app.Service;

public abstract class SAAgent extends Service {

	/** A peer asks to connect: accepted by default. */
	protected void F(SAPeerAgent peer) {
		k(peer);
	}

	/** The answer to a connection: result 0 and the socket when it succeeded. */
	protected void G(SAPeerAgent peer, a0_2 socket, int result) {
	}

	/** The answer to an authentication request. */
	protected void C(int result) {
	}

	/** An error of the framework. */
	protected void D(String message, int code) {
	}

	/** The answer to a search for peers. */
	protected void E(int result) {
	}

	/** Accepts a peer's connection: makes the agent's socket (its inner class that extends a0_2) and answers G. */
	protected final void k(SAPeerAgent peer) {
		a0_2 socket = null;
		int result = 0;
		try {
			for (Class<?> type : getClass().getDeclaredClasses()) {
				if (a0_2.class.isAssignableFrom(type)) {
					socket = (a0_2) type.getDeclaredConstructor(getClass()).newInstance(this);
				}
			}
		} catch (ReflectiveOperationException e) {
			D(e.toString(), 1);
		}
		if (socket == null) result = 1028;
		G(peer, socket, result);
	}

	/** Driver: a peer (the watch) asks to connect. */
	public final void requestConnection(SAPeerAgent peer) {
		F(peer);
	}
}
