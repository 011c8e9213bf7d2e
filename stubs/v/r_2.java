// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a power meter measurement this stand-in never sends.
package v;

import java.math.BigDecimal;

public interface r_2 {
	void c(l_2 source, BigDecimal value);
}
