/*
 * Handles the access result for one device of a sensor kind chosen at construction and wires that
 * device into the sensor manager. On failure it clears the manager's device field for the kind and
 * reports connect_failed with the scan result's device number and the result code. On success it
 * stores the device, calls j() and h() on it and reports connected with the initial state. It then
 * registers data listeners that hold this object, so they can reach the manager through
 * owner.owner.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import v.i0;
import v.x_2;
import v.z_2;

/** The connect listener: stores the connected device and registers its data listeners. */

final class DeviceConnectListener implements x.f_2 {

    /**
     * Kinds 0, 1 and 2 have their own branches; every other value, 3 included, takes the cadence
     * branch.
     */
    public final int kind;  // 0 temperature, 1 hrate, 2 power, 3 cadence
    final AntSensorManager owner;
    final AsyncScanController.AsyncScanResultDeviceInfo deviceInfo;

    /**
     * deviceInfo is read only on failure, to give the device number for the connect_failed report.
     */
    public DeviceConnectListener(AntSensorManager owner, AsyncScanController.AsyncScanResultDeviceInfo deviceInfo, int deviceClass) {
        this.kind = deviceClass;
        this.owner = owner;
        this.deviceInfo = deviceInfo;
    }

    /// Result of the access request for the device of this kind.
    @Override
    public void a(
            x.g dev,
            w.d_2 resultCode,
            w.b initialDeviceState)
    {
        switch (kind) {
            case 0:
                // Each cast runs before the result check. A null dev casts without error, but an
                // object of another type throws ClassCastException even when access failed.
                z_2 temperatureDevice = (z_2) dev;
                if (resultCode != w.d_2.SUCCESS) {
                    // Handle fails
                    owner.temperatureDevice = null;
                    int channel = deviceInfo.a();
                    owner.onStatusChanged("ant_temperature", channel, "connect_failed", resultCode.toString());
                } else {
                    // Good, initialize listeners:
                    owner.temperatureDevice = temperatureDevice;
                    // j() runs before the status report and before any listener is registered. h()
                    // supplies the channel number passed to the report and to every listener.
                    temperatureDevice.j();
                    int channel = temperatureDevice.h();
                    owner.onStatusChanged("ant_temperature", channel, "connected", initialDeviceState.toString());
                    // The temperature device gets a PowerCalibrationListener owned by this object;
                    // its torque callback reaches the manager through owner.owner.
                    owner.temperatureDevice.J(new PowerCalibrationListener(channel, this));
                }
                break;

            case 1:
                i0 hrateDevice = (i0) dev;
                if (resultCode != w.d_2.SUCCESS) {
                    // Handle fails
                    owner.hrateDevice = null;
                    int channel = deviceInfo.a();
                    owner.onStatusChanged("ant_hrate", channel, "connect_failed", resultCode.toString());
                } else {
                    // Good, initialize listeners:
                    owner.hrateDevice = hrateDevice;
                    hrateDevice.j();
                    int channel = hrateDevice.h();
                    owner.onStatusChanged("ant_hrate", channel, "connected", initialDeviceState.toString());
                    // Each registration gets its own SensorDataListener instance with the same
                    // channel, and the two remaining hooks take NoOpListener instances.
                    owner.hrateDevice.H(new SensorDataListener(this, channel));
                    owner.hrateDevice.G(new SensorDataListener(this, channel));
                    owner.hrateDevice.C(new SensorDataListener(this, channel));
                    owner.hrateDevice.D(new NoOpListener());
                    owner.hrateDevice.E(new NoOpListener());
                }
                break;

            case 2:
                x_2 powerDevice = (x_2) dev;
                if (resultCode != w.d_2.SUCCESS) {
                    // Handle fails
                    owner.powerDevice = null;
                    int channel = deviceInfo.a();
                    owner.onStatusChanged("ant_power", channel, "connect_failed", resultCode.toString());
                } else {
                    // Good, initialize listeners:
                    owner.powerDevice = powerDevice;
                    powerDevice.j();
                    // h() is read back through the manager field, which at this point holds the
                    // same powerDevice object.
                    int channel = owner.powerDevice.h();
                    owner.onStatusChanged("ant_power", channel, "connected", initialDeviceState.toString());
                    owner.powerDevice.Q(new SensorDataListener(this, channel));
                    owner.powerDevice.R(new SensorDataListener(this, channel));
                    // The speed and distance listeners receive the manager's calibrationFactor,
                    // which their base classes take as the wheel circumference.
                    owner.powerDevice.T(new SpeedListener(this, owner.calibrationFactor, channel));
                    owner.powerDevice.S(new DistanceListener(this, owner.calibrationFactor, channel));
                    // These separate CalibrationToastListener instances share the manager's
                    // calibrationTime counter, so the one-toast gate counts messages from all of
                    // them together.
                    owner.powerDevice.P(new CalibrationToastListener(this));
                    owner.powerDevice.W(new SensorDataListener(this, channel));
                    owner.powerDevice.b0(new CalibrationToastListener(this));
                    owner.powerDevice.X(new CalibrationToastListener(this));
                    owner.powerDevice.Y(new CalibrationToastListener(this));
                    owner.powerDevice.Z(new CalibrationToastListener(this));
                    owner.powerDevice.U(new CalibrationToastListener(this));
                    owner.powerDevice.O(new SensorDataListener(this, channel));
                    owner.powerDevice.V(new CalibrationToastListener(this));
                    owner.powerDevice.F(new SensorDataListener(this, channel));
                    owner.powerDevice.G(new CalibrationToastListener(this));
                    owner.powerDevice.H(new CalibrationToastListener(this));
                }
                break;

            default:
            {
                v.b cadenceDevice = (v.b) dev;
                if (resultCode != w.d_2.SUCCESS) {
                    // Handle fails
                    owner.cadenceDevice = null;
                    int channel = deviceInfo.a();
                    owner.onStatusChanged("ant_cadence", channel, "connect_failed", resultCode.toString());
                } else {
                    // Good, initialize listeners:
                    owner.cadenceDevice = cadenceDevice;
                    cadenceDevice.j();
                    int channel = owner.cadenceDevice.h();
                    owner.onStatusChanged("ant_cadence", channel, "connected", initialDeviceState.toString());
                    // Both cadence hooks get a CadenceListener with the same channel, and their
                    // status throttling uses the manager's temperatureLastTime mark.
                    owner.cadenceDevice.I(new CadenceListener(this, channel));
                    owner.cadenceDevice.C(new CadenceListener(this, channel));
                }
                break;
            }
        }
    }

}
