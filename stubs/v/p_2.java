// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a power meter's cadence.
package v;

import java.math.BigDecimal;

public interface p_2 {
	void d(long timestamp, l_2 source, BigDecimal rpm);
}
