// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name w = pcc.defines: state of a device.
package w;

public enum b {
	DEAD, TRACKING
}
