// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: source of a power meter's data.
package v;

public enum l_2 {
	POWER_ONLY_DATA
}
