// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver of a cadence sensor scan's results.
package x;

public interface j_2 {
	void c(i_2 device);

	void a(w.d_2 stopReason);
}
