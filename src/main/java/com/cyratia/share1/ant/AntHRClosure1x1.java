/*
 * Heart-beat event callback carrying a device number and a parent closure, whose handler throws a
 * NullPointerException without reading any argument.
 */
package com.cyratia.share1.ant;

import java.util.EnumSet;

import v.e0;
import v.g0;

class AntHRClosure1x1 implements g0
{
    int deviceNum;
    AntHRClosure parent;

    @Override
    public final void f(long estTimestamp, EnumSet eventFlags, int computedHeartRate, long heartBeatCounter, e0 priorHeartBeatEventTime)
    {
        // This listener always fails.
        throw new NullPointerException();
    }
}
