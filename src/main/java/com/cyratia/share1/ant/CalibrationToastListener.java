/*
 * Implements a group of bike-power callbacks for one connect listener. The calibration-message
 * handler builds a multi-line description of the message and shows it as a short toast, but only
 * while the sensor manager's calibrationTime counter has not yet gone above zero. The
 * crank-parameter and measurement handlers only read their arguments.
 */
package com.cyratia.share1.ant;

import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

import java.math.BigDecimal;

import v.q_2;
import v.r_2;
import v.t_2;
import v.u;
import v.v_2;
import v.w_2;

import x.m_2;
import x.n_2;

/** Shows the first calibration message in a toast; most other power events are ignored. */

final class CalibrationToastListener implements
        v_2, q_2, r_2, m_2, n_2, v.n_2,
        w_2, t_2, u
{
	
	final DeviceConnectListener owner;
	
	public CalibrationToastListener(DeviceConnectListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void b(AntPlusBikePowerPcc.CrankParameters crankParameters)
	{
        v.k_2.a(crankParameters.a());
	}

	@Override
	public final void a(AntPlusBikePowerPcc.CalibrationMessage calibrationMessage)
	{
        final AntPlusBikePowerPcc.CalibrationMessage msg = calibrationMessage;
        final Integer data = msg.a;
		final Enum<?> id = msg.b;
        final Integer offset = msg.c;
        String values = "";
        // Only the two custom calibration identifiers carry a byte payload.
        final int ordinal = id.ordinal();
        if (ordinal == 7 || ordinal == 8) {
                byte b[] = msg.d;
                // Each payload byte is appended as its signed int value in brackets; for example,
                // bytes 3 and -1 give [3][-1].
                for (int i = 0; i < b.length; ++i) {
                    values += "[" + (int) b[i] + "]";
                }
        }

		// The counter is incremented on every message, including those not shown, and the payload
		// is built before this check. With a starting value of 0, only the first message reaches
		// the toast.
		if (owner.owner.calibrationTime++ > 0L) return;
		
		String text = "" + id.toString();

        // A null data field, a null offset and an empty payload are each left out of the text, so
        // a message with none of them shows only the identifier.
        if (data != null)
            text += "\n data = " + data.toString();
        if (values.length() > 0)
            text += "\n bytes = " + values;
        if (offset != null)
            text += "\n offset = " + offset.toString();

		Toast.makeText(owner.owner.context, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void c(v.l_2 measurementType, BigDecimal accumulatedTime)
	{
		measurementType.toString();
		accumulatedTime.floatValue();
		measurementType.ordinal();
	}

}
