// Stand-in for the ANT+ plugin library (the phone's ANT+ plugin service) under the obfuscated name v = pcc: a bike power meter.
package v;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;

public final class x_2 extends x.g {

	m_2 powers;
	o_2 cadences;
	p_2 rpms;
	s_2 autoZeros;
	x.l_2 batteries;
	i_2 speeds;
	h_2 distances;
	q_2 calibrations;
	long revolutions;

	public x_2(int number, String name) {
		super(number, name);
	}

	public static AsyncScanController startScan(Context context, x.w_2 receiver) {
		return new AsyncScanController(x_2.class, receiver, null);
	}

	public final void Q(m_2 receiver) {
		powers = receiver;
	}

	public final void R(o_2 receiver) {
		cadences = receiver;
	}

	public final void W(p_2 receiver) {
		rpms = receiver;
	}

	public final void O(s_2 receiver) {
		autoZeros = receiver;
	}

	public final void F(x.l_2 receiver) {
		batteries = receiver;
	}

	public final void T(i_2 receiver) {
		speeds = receiver;
	}

	public final void S(h_2 receiver) {
		distances = receiver;
	}

	public final void b0(q_2 receiver) {
		calibrations = receiver;
	}

	public final void P(v_2 receiver) {
	}

	public final void X(r_2 receiver) {
	}

	public final void Y(x.m_2 receiver) {
	}

	public final void Z(x.n_2 receiver) {
	}

	public final void U(n_2 receiver) {
	}

	public final void V(w_2 receiver) {
	}

	public final void G(t_2 receiver) {
	}

	public final void H(u receiver) {
	}

	/** Sends a manual calibration request; the meter takes it. */
	public final void requestManualCalibration(x.o_2 receiver) {
		receiver.a(w.e_2.SUCCESS);
	}

	/** Sends an auto zero request; the meter takes it. */
	public final void requestAutoZero(x.o_2 receiver) {
		receiver.a(w.e_2.SUCCESS);
	}

	/** Driver: power in watts and pedal cadence in rpm. */
	public final void power(double watts, int rpm) {
		if (!held()) return;
		if (powers != null) powers.h(now(), l_2.POWER_ONLY_DATA, BigDecimal.valueOf(watts));
		if (cadences != null) cadences.e(now(), l_2.POWER_ONLY_DATA, rpm);
		if (rpms != null) rpms.d(now(), l_2.POWER_ONLY_DATA, BigDecimal.valueOf(rpm));
	}

	/** Driver: the wheel turned this many times in this many seconds; speed and distance follow from the circumference. */
	public final void wheel(long turns, double seconds) {
		if (!held()) return;
		revolutions += turns;
		if (speeds != null) speeds.a(now(), l_2.POWER_ONLY_DATA, speeds.circumference.multiply(BigDecimal.valueOf(turns * 3.6 / seconds)));
		if (distances != null) distances.a(now(), l_2.POWER_ONLY_DATA, distances.circumference.multiply(BigDecimal.valueOf(revolutions)));
	}

	/** Driver: the meter's battery report. */
	public final void battery(double volts, w.a_2 status, int operatingTime) {
		if (held() && batteries != null) batteries.b(now(), BigDecimal.valueOf(volts), status, operatingTime);
	}

	/** Driver: the meter's answer to a calibration. */
	public final void calibration(AntPlusBikePowerPcc.CalibrationMessage message) {
		if (held() && calibrations != null) calibrations.a(message);
	}

	/** Driver: the meter's auto zero status. */
	public final void autoZero(g status) {
		if (held() && autoZeros != null) autoZeros.g(status);
	}
}
