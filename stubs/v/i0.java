// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: a heart rate sensor.
package v;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.EnumSet;

import w.EventFlags;

public final class i0 extends x.g {

	g0 heartRates;
	f0 beats;
	x.q_2 operatingTimes;
	long beatCount;

	public i0(int number, String name) {
		super(number, name);
	}

	public static AsyncScanController startScan(Context context, x.w_2 receiver) {
		return new AsyncScanController(i0.class, receiver, null);
	}

	public final void H(g0 receiver) {
		heartRates = receiver;
	}

	public final void G(f0 receiver) {
		beats = receiver;
	}

	public final void C(x.q_2 receiver) {
		operatingTimes = receiver;
	}

	public final void D(x.r_2 receiver) {
	}

	public final void E(x.s_2 receiver) {
	}

	/** Driver: one heart beat, at the given rate (0: no heart rate found). */
	public final void heartRate(int bpm) {
		if (!held()) return;
		beatCount++;
		if (heartRates != null) heartRates.f(now(), EnumSet.of(EventFlags.ESTIMATED_TIMESTAMP), bpm, beatCount, null);
		if (beats != null) beats.a(now(), BigDecimal.valueOf(beatCount), bpm == 0 ? h0.HEART_RATE_ZERO_DETECTED : h0.LIVE_DATA);
	}

	/** Driver: the sensor's battery report, its operating time. */
	public final void operatingTime(long seconds) {
		if (held() && operatingTimes != null) operatingTimes.c(seconds);
	}
}
