// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of heart rate data.
package v;

import java.util.EnumSet;

public interface g0 {
	void f(long timestamp, EnumSet flags, int heartRate, long beatCount, e0 beatTime);
}
