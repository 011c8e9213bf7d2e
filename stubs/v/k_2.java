// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: status of a power meter's crank parameters.
package v;

public enum k_2 {
	INVALID, VALID;

	public static k_2 a(int value) {
		return value == 0 ? INVALID : VALID;
	}
}
