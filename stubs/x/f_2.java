// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver of the result of an access request.
package x;

public interface f_2 {
	void a(g device, w.d_2 result, w.b initialState);
}
