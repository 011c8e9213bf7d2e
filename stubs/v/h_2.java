// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: receiver of the wheel distance in metres, worked out from the wheel circumference.
package v;

import java.math.BigDecimal;

public abstract class h_2 {

	final BigDecimal circumference;

	public h_2(BigDecimal wheelCircumference) {
		circumference = wheelCircumference;
	}

	public abstract void a(long timestamp, l_2 source, BigDecimal metres);
}
