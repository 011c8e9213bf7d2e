// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name x = pccbase: receiver of a power meter's battery status.
package x;

import java.math.BigDecimal;

public interface l_2 {
	void b(long timestamp, BigDecimal voltage, w.a_2 status, int operatingTime);
}
