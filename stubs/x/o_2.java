// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver of the answer to a request sent to a device.
package x;

public interface o_2 {
	void a(w.e_2 status);
}
