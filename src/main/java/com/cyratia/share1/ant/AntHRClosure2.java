/*
 * Device-state callback holding a sensor; each state change raises a NullPointerException.
 */
package com.cyratia.share1.ant;

class AntHRClosure2 implements x.e_2
{
    AntSensorBase sensor;

    @Override
    public final void d(w.b newDeviceState)
    {
        // This listener always fails.
        throw new NullPointerException();
    }
}
