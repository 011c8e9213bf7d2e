// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: a temperature sensor.
package v;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;

public final class z_2 extends x.g {

	y_2 temperatures;

	public z_2(int number, String name) {
		super(number, name);
	}

	public static AsyncScanController startScan(Context context, x.w_2 receiver) {
		return new AsyncScanController(z_2.class, receiver, null);
	}

	public final void J(y_2 receiver) {
		temperatures = receiver;
	}

	/** Driver: the temperature in degrees Celsius. */
	public final void temperature(double celsius) {
		if (held() && temperatures != null) temperatures.b(now(), BigDecimal.valueOf(celsius));
	}
}
