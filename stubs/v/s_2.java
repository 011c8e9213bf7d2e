// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a power meter's auto zero status.
package v;

public interface s_2 {
	void g(g status);
}
