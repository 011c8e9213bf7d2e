/*
 * Receives cadence-device callbacks for one device number and forwards them to the sensor manager,
 * reached through the connect listener's owner.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

import x.q_2;

final class CadenceListener implements v.a_2, q_2 {
	final int deviceNum;
	final DeviceConnectListener owner;
	
	public CadenceListener(DeviceConnectListener owner, int deviceNum) {
		this.owner = owner;
		this.deviceNum = deviceNum;
	}

	@Override
	public final void a(long estCumulativeTicks, BigDecimal cumulativeOperatingTime) {
		final float value = cumulativeOperatingTime.floatValue();
        // The cumulative operating time, as a float, goes unchanged to the manager's onTemperature
        // handler.
        owner.owner.onTemperature(value);
	}

    /** Operating time, reported as battery status at most once per timeout. */
    @Override
    public void c(long estCumulativeTicks)
    {
        // Reports are skipped until the ticks reach temperatureLastTime plus timeoutSeconds. For
        // example, a mark of 100 with a timeout of 60 drops 159 and reports 160, which becomes the
        // new mark.
        if (estCumulativeTicks < owner.owner.temperatureLastTime + owner.owner.timeoutSeconds)
            return;
        else owner.owner.temperatureLastTime = estCumulativeTicks;
        // For example, 3725 ticks gives hour 1, min 2 and sec 5, formatted as Time: 1:02:05.
        final long hour = estCumulativeTicks / 3600, min = (estCumulativeTicks % 3600) / 60, sec = estCumulativeTicks % 60;
        final String status = String.format("Time: %d:%02d:%02d", hour, min, sec);
        owner.owner.onStatusChanged("ant_cadence", deviceNum, "battery", status);
    }
}
