// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of heart beat counts.
package v;

import java.math.BigDecimal;

public interface f0 {
	void a(long timestamp, BigDecimal beatCount, h0 state);
}
