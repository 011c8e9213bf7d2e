// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a power meter's cadence as a whole number.
package v;

public interface o_2 {
	void e(long timestamp, l_2 source, int cadence);
}
