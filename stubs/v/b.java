// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: a bike cadence sensor.
package v;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;

public final class b extends x.g {

	a_2 cadences;
	x.q_2 operatingTimes;

	public b(int number, String name) {
		super(number, name);
	}

	public static AsyncScanController startScan(Context context, x.j_2 receiver) {
		return new AsyncScanController(b.class, null, receiver);
	}

	public final void I(a_2 receiver) {
		cadences = receiver;
	}

	public final void C(x.q_2 receiver) {
		operatingTimes = receiver;
	}

	/** Driver: the cadence in rpm. */
	public final void cadence(double rpm) {
		if (held() && cadences != null) cadences.a(now(), BigDecimal.valueOf(rpm));
	}

	/** Driver: the sensor's battery report, its operating time. */
	public final void operatingTime(long seconds) {
		if (held() && operatingTimes != null) operatingTimes.c(seconds);
	}
}
