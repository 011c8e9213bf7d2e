// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver of a device's state changes.
package x;

public interface e_2 {
	void d(w.b newState);
}
