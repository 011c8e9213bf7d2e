/*
 * Routes scan-stop, found-device, cadence-found and device-state callbacks to the sensor manager,
 * choosing the sensor kind from a number fixed at construction. A stop reports the result code and
 * clears the manager's scan field for that kind. A state change reports the new state and, on
 * DEAD, releases the stored device and clears its field. A found device is appended to the kind's
 * list of scan results once per device number and announced with a device status.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import x.w_2;

// Scan, cadence scan and device state events of all sensor kinds are under the same class
final class DeviceScanListener implements w_2, x.j_2, x.e_2 {

    /**
     * a() and d() send any unmatched kind to their cadence branch, and b() sends any kind other
     * than 0 and 1 to the power list.
     */
    public final int kind;  // 0 temp, 1 hrate, 2 power, 3 cadence; 4 to 7 the same for device states
    final AntSensorManager owner;

    /** Scan stopped: reports the result code and drops the scan controller. */
    @Override
    public void a(w.d_2 resultCode)
    {
        // A stop is not tied to a device, so every stop report uses device number 0. After it, the
        // scan field for the kind is null.
        switch (kind) {
            case 0:
                owner.onStatusChanged("ant_temperature", 0, "stopped", resultCode.toString());
                owner.temperatureScan = null;
                break;

            case 1:
                owner.onStatusChanged("ant_hrate", 0, "stopped", resultCode.toString());
                owner.hrateScan = null;
                break;

            case 2:
                owner.onStatusChanged("ant_power", 0, "stopped", resultCode.toString());
                owner.powerScan = null;
                break;

            default:
            {
                owner.onStatusChanged("ant_cadence", 0, "stopped", resultCode.toString());
                owner.cadenceScan = null;
            }
            break;
        }
    }

    /** Device state changed; a dead device is released. */
    @Override
    public void d(w.b newDeviceState)
    {
        // The number is read before a DEAD state releases the device, so the report still names
        // it; with no stored device it is 0.
        int deviceNum;

        switch (kind) {
            case 4:
                deviceNum = owner.temperatureDevice != null ? owner.temperatureDevice.h() : 0;
                if (newDeviceState == w.b.DEAD) {
                    // r() runs on the stored device before the field is cleared. The null check
                    // covers state events that arrive after the device is gone.
                    if (owner.temperatureDevice != null) owner.temperatureDevice.r();
                    owner.temperatureDevice = null;
                }

                // Every state is reported, not only DEAD.
                owner.onStatusChanged("ant_temperature", deviceNum, "state", newDeviceState.toString());
                break;

            case 5:
                deviceNum = owner.hrateDevice != null ? owner.hrateDevice.h() : 0;
                if (newDeviceState == w.b.DEAD) {
                    if (owner.hrateDevice != null) owner.hrateDevice.r();
                    owner.hrateDevice = null;
                }

                owner.onStatusChanged("ant_hrate", deviceNum, "state", newDeviceState.toString());
                break;

            case 6:
                deviceNum = owner.powerDevice != null ? owner.powerDevice.h() : 0;
                if (newDeviceState == w.b.DEAD) {
                    if (owner.powerDevice != null) owner.powerDevice.r();
                    owner.powerDevice = null;
                }

                owner.onStatusChanged("ant_power", deviceNum, "state", newDeviceState.toString());
                break;

            default:
            {
                deviceNum = owner.cadenceDevice != null ? owner.cadenceDevice.h() : 0;
                if (newDeviceState == w.b.DEAD) {
                    if (owner.cadenceDevice != null) owner.cadenceDevice.r();
                    owner.cadenceDevice = null;
                }

                owner.onStatusChanged("ant_cadence", deviceNum, "state", newDeviceState.toString());
            }
            break;
        }
    }

    /** A sensor was found by the scan; new devices are registered. */
    @Override
    public void b(AsyncScanController.AsyncScanResultDeviceInfo scanResult)
    {
        switch (kind) {
            case 0:
                int deviceNum = scanResult.a();
                scanResult.b();

                // Double check this isn't a duplicate.
                int incRegisteredCount = 0;
                for (AsyncScanController.AsyncScanResultDeviceInfo deviceInfo : owner.temperatureDevices) {
                    if (deviceInfo.a() == deviceNum) incRegisteredCount++;
                }

                if (incRegisteredCount <= 0) {
                    owner.temperatureDevices.add(scanResult);
                    owner.onStatusChanged("ant_temperature", deviceNum, "device", "");
                }
                break;

            case 1:
                deviceNum = scanResult.a();
                scanResult.b();

                incRegisteredCount = 0;
                for (AsyncScanController.AsyncScanResultDeviceInfo deviceInfo : owner.hrateDevices) {
                    if (deviceInfo.a() == deviceNum) incRegisteredCount++;
                }

                if (incRegisteredCount <= 0) {
                    owner.hrateDevices.add(scanResult);
                    owner.onStatusChanged("ant_hrate", deviceNum, "device", "");
                }
                break;

            // Every kind other than 0 and 1, cadence included, is recorded in powerDevices and
            // reported as ant_power.
            default:
                deviceNum = scanResult.a();
                scanResult.b();

                // Double check this isn't a duplicate.
                incRegisteredCount = 0;
                for (AsyncScanController.AsyncScanResultDeviceInfo deviceInfo : owner.powerDevices) {
                    if (deviceInfo.a() == deviceNum) incRegisteredCount++;
                }

                if (incRegisteredCount <= 0) {
                    owner.powerDevices.add(scanResult);
                    owner.onStatusChanged("ant_power", deviceNum, "device", "");
                }
                break;
        }
    }

    @Override
    public void c(x.i_2 _cadenceResult)
    {
        // Cadence results arrive wrapped. The inner scan result in field a is deduplicated against
        // cadenceDevices the same way, and the kind is not checked.
        AsyncScanController.AsyncScanResultDeviceInfo scanResult = _cadenceResult.a;
        int deviceNum = scanResult.a();
        scanResult.b();

        int incRegisteredCount = 0;
        for (AsyncScanController.AsyncScanResultDeviceInfo deviceInfo : owner.cadenceDevices) {
            if (deviceInfo.a() == deviceNum) incRegisteredCount++;
        }

        if (incRegisteredCount <= 0) {
            // Add new device
            owner.cadenceDevices.add(scanResult);
            owner.onStatusChanged("ant_cadence", deviceNum, "device", "");
        }
    }

    public DeviceScanListener(AntSensorManager owner, int deviceClass) {
        this.kind = deviceClass;
        this.owner = owner;
    }
};
