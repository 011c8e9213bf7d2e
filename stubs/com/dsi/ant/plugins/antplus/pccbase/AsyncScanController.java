// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service): a scan for one kind of sensor.
// The sensors in range are the ones a run or a test puts there (putInRange); a scan reports each one of its
// kind, on the main looper as the plugin service would, and grants access to it.
package com.dsi.ant.plugins.antplus.pccbase;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AsyncScanController {

	static final List<x.g> inRange = new ArrayList<>();
	static final List<AsyncScanController> scans = new ArrayList<>();

	final Class<? extends x.g> kind;
	final x.w_2 receiver;
	final x.j_2 cadenceReceiver;
	final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncScanController(Class<? extends x.g> kind, x.w_2 receiver, x.j_2 cadenceReceiver) {
		this.kind = kind;
		this.receiver = receiver;
		this.cadenceReceiver = cadenceReceiver;
		scans.add(this);
		for (x.g device : new ArrayList<>(inRange)) {
			found(device);
		}
	}

	/** Driver: a sensor comes in range; the open scans of its kind find it. */
	public static void putInRange(x.g device) {
		inRange.add(device);
		for (AsyncScanController scan : new ArrayList<>(scans)) {
			scan.found(device);
		}
	}

	/** Driver: no sensor is in range any more. */
	public static void clearRange() {
		inRange.clear();
	}

	void found(x.g device) {
		if (!kind.isInstance(device)) return;
		final AsyncScanResultDeviceInfo info = new AsyncScanResultDeviceInfo(device.h(), device.j(), device.held());
		handler.post(() -> {
			if (!scans.contains(this)) return;
			if (receiver != null) receiver.b(info);
			else cadenceReceiver.c(new x.i_2(info));
		});
	}

	/** Asks for the found sensor: hands it back with SUCCESS, or with SEARCH_TIMEOUT when it is no longer in range. */
	public void requestAccess(AsyncScanResultDeviceInfo info, x.f_2 result, x.e_2 stateReceiver) {
		for (x.g device : inRange) {
			if (kind.isInstance(device) && device.h() == info.a()) {
				device.grant(stateReceiver);
				result.a(device, w.d_2.SUCCESS, w.b.TRACKING);
				return;
			}
		}
		result.a(null, w.d_2.SEARCH_TIMEOUT, w.b.DEAD);
	}

	/** Stops the scan; the stop is not reported. */
	public void close() {
		scans.remove(this);
	}

	public static class AsyncScanResultDeviceInfo {

		final int number;
		final String name;
		final boolean connected;

		public AsyncScanResultDeviceInfo(int number, String name, boolean connected) {
			this.number = number;
			this.name = name;
			this.connected = connected;
		}

		/** The device number. */
		public int a() {
			return number;
		}

		/** The device name. */
		public String b() {
			return name;
		}

		/** Whether the device is in use already. */
		public boolean c() {
			return connected;
		}
	}
}
