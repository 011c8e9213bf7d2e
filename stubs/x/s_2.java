// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver of an event this stand-in never sends.
package x;

public interface s_2 {
	void b();
}
