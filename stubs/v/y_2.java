// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of a temperature sensor's temperature.
package v;

import java.math.BigDecimal;

public interface y_2 {
	void b(long timestamp, BigDecimal celsius);
}
