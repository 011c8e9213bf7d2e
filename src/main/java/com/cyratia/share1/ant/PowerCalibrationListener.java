/*
 * Calibration callbacks for one device number that forward a calibrated torque and calibration
 * results to the manager.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

import v.y_2;

import x.o_2;

/** Reports calibration results and a halved value report. */

final class PowerCalibrationListener implements y_2, o_2 {

    /**
     * b() needs a DeviceConnectListener owner and a() needs an AntSensorManager owner; with the
     * other type, the cast throws ClassCastException.
     */
    final Object owner;  // AntSensorManager or DeviceConnectListener
	final int deviceNum;
	
	PowerCalibrationListener(int deviceNum, Object owner)
	{
		this.owner = owner;
		this.deviceNum = deviceNum;
	}
	
	@Override
    public void b(long estTimestamp, BigDecimal calibratedTorque)
	{
        // For example, a calibrated torque of 12.4 is reported as 6.2.
        final float torque = calibratedTorque.floatValue() * 0.5f;
		((DeviceConnectListener) owner).owner.onCalibrated(torque);
	}

    @Override
    public void a(w.e_2 calibrationResult)
    {
        ((AntSensorManager) owner).onStatusChanged("ant_power", deviceNum, "calibration", calibrationResult.toString());
    }
}
