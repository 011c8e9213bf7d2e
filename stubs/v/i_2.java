// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of the wheel speed in km/h, worked out from the wheel circumference.
package v;

import java.math.BigDecimal;

public abstract class i_2 {

	final BigDecimal circumference;

	public i_2(BigDecimal wheelCircumference) {
		circumference = wheelCircumference;
	}

	public abstract void a(long timestamp, l_2 source, BigDecimal kmh);
}
