// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: a sensor the phone can reach, the base of the four kinds. A run or a test makes one, puts it in range
// (AsyncScanController.putInRange) and feeds it data through its kind's methods.
package x;

public abstract class g {

	final int number;
	final String name;
	e_2 stateReceiver;
	boolean held;

	protected g(int number, String name) {
		this.number = number;
		this.name = name;
	}

	/** The device number. */
	public final int h() {
		return number;
	}

	/** The device name. */
	public final String j() {
		return name;
	}

	/** Releases the access: the device sends no more data to the listeners registered so far. */
	public final void r() {
		held = false;
		stateReceiver = null;
	}

	public final int getDeviceNumber() {
		return h();
	}

	public final String getDeviceName() {
		return j();
	}

	public final void release() {
		r();
	}

	/** Access granted (by the scan controller): state changes go to the receiver. */
	public final void grant(e_2 receiver) {
		held = true;
		stateReceiver = receiver;
	}

	/** Whether an access holds the device now. */
	public final boolean held() {
		return held;
	}

	/** Driver: the device reports a new state, e.g. DEAD when it is lost. */
	public final void state(w.b newState) {
		if (stateReceiver != null) stateReceiver.d(newState);
	}

	protected static long now() {
		return System.currentTimeMillis();
	}
}
