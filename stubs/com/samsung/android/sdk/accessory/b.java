// Stand-in for the Samsung accessory SDK (the phone's accessory framework): the SDK's entry point.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import sdk.SsdkUnsupportedException;

/**
 * b never throws here, unlike the SDK on an unsupported device.
 */
public class b {

	/** Initialises the SDK for the context; the stand-in needs nothing. */
	public void b(Context context) throws SsdkUnsupportedException {
	}
}
