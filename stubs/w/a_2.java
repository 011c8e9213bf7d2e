// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name w = pcc.defines: battery status of a sensor.
package w;

public enum a_2 {
	GOOD, LOW, CRITICAL
}
