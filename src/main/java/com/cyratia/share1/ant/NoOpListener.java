package com.cyratia.share1.ant;

import x.r_2;
import x.s_2;

/** Listener that ignores its events. */

final class NoOpListener implements r_2, s_2 {

	/**
	 * Stateless, so a new instance per registration changes nothing.
	 */
	public NoOpListener() { }

	@Override
	public final void a() { }

	@Override
	public final void b() { }

}
