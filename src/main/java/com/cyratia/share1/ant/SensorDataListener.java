/*
 * Implements the heart-rate and power-meter data callbacks registered by the connect listener and
 * forwards each value to the sensor manager through owner.owner. Status reports are throttled: a
 * report goes through only when its tick or time count reaches the per-kind last-report mark plus
 * timeoutSeconds, and that count then becomes the new mark.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Locale;

import v.e0;
import v.f0;
import v.g0;
import v.h0;
import v.m_2;
import v.o_2;
import v.p_2;
import v.s_2;

import x.q_2;

/** A lot of generic data listeners here. */

final class SensorDataListener implements g0, f0, q_2, m_2, x.l_2, o_2, p_2, s_2
{
    final DeviceConnectListener owner;
    final int deviceNum;

    SensorDataListener(DeviceConnectListener owner, int deviceNum)
    {
        this.owner = owner;
        this.deviceNum = deviceNum;
    }

    /** Heart beat event: forwards the beat count and the computed heart rate. */
    @Override
    public void f(long estTimestamp, EnumSet eventFlags, int value, long heartBeatCount, e0 heartBeatEventTime)
    {
        owner.owner.onDeviceData(heartBeatCount, value);
    }

    /** Heart rate operating time, reported as battery status at most once per timeout. */
    @Override
    public void c(long estCumulativeTicks)
    {
        // For example, with hrateLastTime 0 and timeoutSeconds 60, a count of 59 is dropped and 60
        // is reported.
        if (estCumulativeTicks < owner.owner.hrateLastTime + owner.owner.timeoutSeconds)
            return;
        else owner.owner.hrateLastTime = estCumulativeTicks;
        final long hour = estCumulativeTicks / 3600, min = (estCumulativeTicks % 3600) / 60, sec = estCumulativeTicks % 60;
        // Only hours and minutes appear in the text; for example, 3725 ticks gives 1:02.
        final String status = String.format("%d:%02d", hour, min);
        owner.owner.onStatusChanged("ant_hrate", deviceNum, "battery", status);
    }

    @Override
    public void a(long estHRBeatTimestamp, BigDecimal accumulatedHeartBeats, h0 displayHeartRate)
    {
        final float fAccumulatedHeartBeats = accumulatedHeartBeats.floatValue();
        // Only the zero-detected display state stops the heart rate; every other state returns
        // without a call.
        if (displayHeartRate != h0.HEART_RATE_ZERO_DETECTED)
            return;
        owner.owner.onStopHeartRate();
    }

    /** Power meter battery status, reported at most once per timeout. */
    @Override
    public void b(long estTimestamp, BigDecimal voltage, w.a_2 batteryStatus, int cumulativeOperatingTime)
    {
        // The int operating time is widened to long so it goes through the same throttle
        // arithmetic, using the powerLastTime mark.
        final long estCumulativeTicks = cumulativeOperatingTime;
        if (estCumulativeTicks < owner.owner.powerLastTime + owner.owner.timeoutSeconds)
            return;
        else owner.owner.powerLastTime = estCumulativeTicks;
        final long hour = estCumulativeTicks / 3600, min = (estCumulativeTicks % 3600) / 60, sec = estCumulativeTicks % 60;
        String status = "Status: " + batteryStatus.toString();
        // Locale.US forces a dot as the decimal separator, so the full text looks like Status:
        // X;Voltage: 12.3 V;Time: 1:02:05 for 12.34 V and 3725 seconds.
        status += String.format(Locale.US, ";Voltage: %.1f V", voltage.floatValue());
        status += String.format(";Time: %d:%02d:%02d", hour, min, sec);
        owner.owner.onStatusChanged("ant_power", deviceNum, "battery", status);
    }

    @Override
    public void h(long estTimestamp, v.l_2 powerSourceType, BigDecimal powerW)
    {
        powerSourceType.toString();
        powerSourceType.ordinal();
        final float watts = powerW.floatValue();
        owner.owner.onPower(watts);
    }

    @Override
    public void e(long estTimestamp, v.l_2 measurementType, int rawCadence)
    {
        measurementType.toString();
        measurementType.ordinal();
        owner.owner.onHeartRate(rawCadence);
    }

    @Override
    public void d(long estTimestamp, v.l_2 measurementType, BigDecimal rpm)
    {
        measurementType.toString();
        measurementType.ordinal();
        final float rpmPedal = rpm.floatValue();
        owner.owner.onCadence(rpmPedal);
    }

    @Override
    public void g(v.g autoZeroState)
    {
        // Auto-zero state changes are reported as an ant_power status under the auto_zero key.
        owner.owner.onStatusChanged("ant_power", deviceNum, "auto_zero", autoZeroState.toString());
    }

}
