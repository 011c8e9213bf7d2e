/*
 * Calibration-result callback that reports the result's text as an ant_power status for a fixed
 * device number, under a label chosen by whoever constructs it.
 */
package com.cyratia.share1.ant;

import x.o_2;

final class PowerStatusListener implements o_2 {
	final AntSensorManager owner;
	final int deviceNum;
    final String label;

    PowerStatusListener(AntSensorManager owner, int deviceNum, String label) {
        this.owner = owner;
        this.deviceNum = deviceNum;
        this.label = label;
    }

    @Override
    public void a(w.e_2 calibrationResult)
    {
        owner.onStatusChanged("ant_power", deviceNum, label, calibrationResult.toString());
    }
}
