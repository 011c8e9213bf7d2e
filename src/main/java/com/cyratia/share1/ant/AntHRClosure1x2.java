/*
 * Accumulated-heart-beat callback carrying a device number and a parent closure; it converts the
 * beat count to a float, then throws a NullPointerException whatever the display heart-rate state.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

import v.f0;
import v.h0;

class AntHRClosure1x2 implements f0
{
    int deviceNum;
    AntHRClosure parent;

    @Override
    public final void a(long estHRBeatTimestamp, BigDecimal accumulatedHeartBeats, h0 displayHeartRate)
    {
        // Calling floatValue on a null accumulatedHeartBeats would throw here, before either
        // explicit throw.
        final float fAccumulatedHeartBeats = accumulatedHeartBeats.floatValue();
        // This listener always fails.
        if (displayHeartRate == h0.HEART_RATE_ZERO_DETECTED) {
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }
}
