/*
 * Device-access callback holding a sensor and a scan result; it casts the device, stringifies the
 * result code, then throws a NullPointerException.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import v.i0;

class AntHRClosure implements x.f_2
{
    AntSensorBase sensor;
    AsyncScanController.AsyncScanResultDeviceInfo deviceInfo;

    @Override
    public final void a(x.g device, w.d_2 resultCode, w.b initialDeviceState)
    {
        final i0 hrateDevice = (i0) device;
        resultCode.toString();
        // This listener always fails.
        throw new NullPointerException();
    }
}
