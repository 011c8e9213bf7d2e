// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: auto zero status of a power meter.
package v;

public enum g {
	NOT_SUPPORTED, ON, OFF
}
