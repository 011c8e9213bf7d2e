// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: state of heart rate data.
package v;

public enum h0 {
	LIVE_DATA, HEART_RATE_ZERO_DETECTED
}
