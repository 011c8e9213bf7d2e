// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name w = pcc.defines: status of a request sent to a device.
package w;

public enum e_2 {
	SUCCESS
}
