/*
 * Scan callbacks holding a sensor: the found-device handler reads the scan result's two accessors,
 * and the stopped handler stringifies the result code. Both then throw a NullPointerException.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import x.w_2;

class AntHRClosure3 implements w_2
{
    AntSensorBase sensor;

    @Override
    public final void b(AsyncScanController.AsyncScanResultDeviceInfo scanResult)
    {
        scanResult.a();
        scanResult.b();
        // This listener always fails.
        throw new NullPointerException();
    }

    @Override
    public final void a(w.d_2 resultCode)
    {
        resultCode.toString();
        // This listener always fails.
        throw new NullPointerException();
    }
}
