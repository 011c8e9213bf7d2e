// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver of a sensor's cumulative operating time.
package x;

public interface q_2 {
	void c(long operatingSeconds);
}
