// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a power meter's power.
package v;

import java.math.BigDecimal;

public interface m_2 {
	void h(long timestamp, l_2 source, BigDecimal watts);
}
