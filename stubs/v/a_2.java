// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a cadence sensor's cadence.
package v;

import java.math.BigDecimal;

public interface a_2 {
	void a(long timestamp, BigDecimal rpm);
}
