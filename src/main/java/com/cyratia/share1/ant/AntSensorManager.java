/*
 * Runs scanning and connection for four sensor kinds (temperature, heart rate, power and cadence)
 * through the ANT+ plugin library's AsyncScanController. Each kind has its own scan controller,
 * connected-device field and list of discovered devices. A caller starts scans, either per kind or
 * through startScan, and then picks a found device by number with a connect method. Stop and
 * disconnect methods release the devices and close the scans. Every state change in these methods
 * goes to the abstract onStatusChanged, which a subclass implements along with the data callbacks.
 */
package com.cyratia.share1.ant;

import android.content.Context;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;
import java.util.ArrayList;

import v.b;
import v.i0;
import v.x_2;
import v.z_2;

public abstract class AntSensorManager {
    /**
     * Used to start scans and show toasts, and held for the manager's whole lifetime.
     */
    Context context;

    public AntSensorManager(Context context) {
        this.context = context;

        // instanceCounter is static and pre-incremented, so the first manager gets 1 and the next
        // gets 2; this id is what the scanning status reports carry.
        instanceId = ++instanceCounter;

        // The lists must exist before any start, stop or connect call, since those methods clear
        // and search them without null checks.
        temperatureDevices = new ArrayList();
        hrateDevices = new ArrayList();
        powerDevices = new ArrayList();
        cadenceDevices = new ArrayList();
        }

    int instanceId;
    static int instanceCounter = 0;

    z_2 temperatureDevice = null; // null=disconnected, non-null=connected
    AsyncScanController temperatureScan = null; // null=scan stopped

    i0 hrateDevice = null;
    AsyncScanController hrateScan = null;

    x_2 powerDevice = null;
    AsyncScanController powerScan = null;

    b cadenceDevice = null;
    AsyncScanController cadenceScan = null;

    /**
     * Cleared on every start or stop of the temperature scan; connectTemperature looks up the
     * device to connect in this list.
     */
    ArrayList<AsyncScanController.AsyncScanResultDeviceInfo> temperatureDevices;
    BigDecimal calibrationFactor = new BigDecimal("2.07");

    ArrayList<AsyncScanController.AsyncScanResultDeviceInfo> hrateDevices;

    ArrayList<AsyncScanController.AsyncScanResultDeviceInfo> powerDevices;

    /**
     * hrateLastTime and powerLastTime are set to 0 by their connect methods once a matching device
     * is found.
     */
    long hrateLastTime = 0;

    ArrayList<AsyncScanController.AsyncScanResultDeviceInfo> cadenceDevices;
    long powerLastTime = 0;

    long temperatureLastTime = 0;

    long timeoutSeconds = 300;

    /**
     * Zeroed by manualCalibrate just before it sends a calibration request.
     */
    long calibrationTime = 0;
    /**
     * zeroOffset holds the applied value; pendingZeroOffset is kept separately and is copied in
     * only by applyZeroOffset.
     */
    float zeroOffset = 0;
    float pendingZeroOffset = 0;

    /**
     * Restarts the temperature scan from scratch: any connected device is released and the old
     * controller is closed first, so calling it while already scanning discards every device found
     * so far.
     */
    public final void startTemperatureScan() {
        // clean up, if anything hanging
        if (temperatureScan != null) {
            disconnectTemperature();
            temperatureScan.close();
            temperatureScan = null;
            }

        // start Temperature scan
        temperatureDevices.clear();
        temperatureScan = null;

        String msg = null;
        try {
            // If startScan throws, temperatureScan stays null and msg keeps the exception text, so
            // the null check below reports a thrown exception and a null return alike as an error.
            temperatureScan = z_2.startScan(context, new DeviceScanListener(this, 0));
            }
        catch (Exception e) {
            msg = e.toString();
            }

        if (temperatureScan == null) {
            // Errors report id 0, while a successful start reports this manager's instanceId
            // rather than a device number.
            onStatusChanged("ant_temperature", 0, "error", msg);
            }
        else {
            onStatusChanged("ant_temperature", instanceId, "scanning", "");
            }
        }

    /**
     * Same steps as startTemperatureScan, for heart rate, with scan listener code 1.
     */
    public final void startHrateScan() {
        // clean up, if anything hanging
        if (hrateScan != null) {
            disconnectHrate();
            hrateScan.close();
            hrateScan = null;
            }

        // start Hrate scan
        hrateDevices.clear();
        hrateScan = null;

        String msg = null;
        try {
            hrateScan = i0.startScan(context, new DeviceScanListener(this, 1));
            }
        catch (Exception e) {
            msg = e.toString();
            }

        if (hrateScan == null) {
            onStatusChanged("ant_hrate", 0, "error", msg);
            }
        else {
            onStatusChanged("ant_hrate", instanceId, "scanning", "");
            }
        }

    /**
     * Same steps as startTemperatureScan, for power, with scan listener code 2.
     */
    public final void startPowerScan() {
        // clean up, if anything hanging
        if (powerScan != null) {
            disconnectPower();
            powerScan.close();
            powerScan = null;
            }

        // start Power scan
        powerDevices.clear();
        powerScan = null;

        String msg = null;
        try {
            powerScan = x_2.startScan(context, new DeviceScanListener(this, 2));
            }
        catch (Exception e) {
            msg = e.toString();
            }

        if (powerScan == null) {
            onStatusChanged("ant_power", 0, "error", msg);
            }
        else {
            onStatusChanged("ant_power", instanceId, "scanning", "");
            }
        }

    /**
     * Each check is independent, so "all" starts all four scans in the order temperature, heart
     * rate, power, cadence. Temperature answers to "temp", an unrecognised word starts nothing,
     * and a null argument throws NullPointerException at the first equals.
     */
    public final void startScan(String which) {
        if (which.equals("temp") || which.equals("all")) {
            startTemperatureScan();
            }

        if (which.equals("hrate") || which.equals("all")) {
            startHrateScan();
            }

        if (which.equals("power") || which.equals("all")) {
            startPowerScan();
            }

        if (which.equals("cadence") || which.equals("all")) {
            startCadenceScan();
            }
        }

    /**
     * Releases the device before closing the scan. Each step checks for null, so this also runs
     * when nothing is active, and the cleared list leaves no stale entries for connectHrate to
     * match.
     */
    public final void stopHrateScan() {
        disconnectHrate();

        if (hrateScan != null) {
            hrateScan.close();
            }

        hrateScan = null;
        hrateDevices.clear();
        }

    public final void stopAll() {
        // Temperature is torn down inline with the same steps the stop*Scan methods use: release
        // the device, close the scan, clear the list.
        disconnectTemperature();

        if (temperatureScan != null) {
            temperatureScan.close();
            }

        temperatureScan = null;
        temperatureDevices.clear();

        stopHrateScan();
        stopPowerScan();
        stopCadenceScan();
        }

    /**
     * Sends one status per sensor: connected with the device number and name, or stopped when
     * there is no scan. While a scan is running but nothing is connected, the scan is restarted
     * instead, which clears its found devices and reports scanning or error again.
     */
    public final void reportStatus() {
        // report each sensor's status
        if (temperatureDevice != null) {
            onStatusChanged("ant_temperature", temperatureDevice.getDeviceNumber(), "connected", temperatureDevice.getDeviceName().toString());
            }
        else if (temperatureScan == null) {
            onStatusChanged("ant_temperature", 0, "stopped", "");
            }
        // scanning
        else {
            startTemperatureScan();
            }

        if (hrateDevice != null) {
            onStatusChanged("ant_hrate", hrateDevice.getDeviceNumber(), "connected", hrateDevice.getDeviceName().toString());
            }
        else if (hrateScan == null) {
            onStatusChanged("ant_hrate", 0, "stopped", "");
            }
        // scanning
        else {
            startHrateScan();
            }

        if (powerDevice != null) {
            onStatusChanged("ant_power", powerDevice.getDeviceNumber(), "connected", powerDevice.getDeviceName().toString());
            }
        else if (powerScan == null) {
            onStatusChanged("ant_power", 0, "stopped", "");
            }
        // scanning
        else {
            startPowerScan();
            }

        if (cadenceDevice != null) {
            onStatusChanged("ant_cadence", cadenceDevice.getDeviceNumber(), "connected", cadenceDevice.getDeviceName().toString());
            }
        else if (cadenceScan == null) {
            onStatusChanged("ant_cadence", 0, "stopped", "");
            }
        // scanning
        else {
            startCadenceScan();
            }
        }

    /**
     * Parses the id first; a non-numeric string such as "abc" throws NumberFormatException here,
     * outside the try. The loop has no break, so if several entries match, the last one is used;
     * with no match nothing happens and no status is sent.
     */
    public final void connectCadence(String instanceId) {
        int iid = Integer.parseInt(instanceId);

        AsyncScanController.AsyncScanResultDeviceInfo deviceInfo = null;

        for (int i = 0; i < cadenceDevices.size(); i++) {
            AsyncScanController.AsyncScanResultDeviceInfo thisDeviceInfo = (AsyncScanController.AsyncScanResultDeviceInfo) cadenceDevices.get(i);

            if (thisDeviceInfo.a() == iid) {
                deviceInfo = thisDeviceInfo;
                }
            }

        if (deviceInfo != null) {
            // reset timeout
            temperatureLastTime = 0;

            // Access is requested only when c() is false on the entry, pairing a connect listener
            // with code 3 and a scan listener with code 7.
            if (!deviceInfo.c()) {
                try {
                    cadenceScan.requestAccess(deviceInfo, new DeviceConnectListener(this, deviceInfo, 3), new DeviceScanListener(this, 7));
                    }
                catch (Exception e) {
                    e.toString();
                    }
                }
            }
        }

    /**
     * Same lookup as connectCadence over hrateDevices, with connect listener code 1 and scan
     * listener code 5.
     */
    public final void connectHrate(String instanceId) {
        int iid = Integer.parseInt(instanceId);

        AsyncScanController.AsyncScanResultDeviceInfo deviceInfo = null;

        for (int i = 0; i < hrateDevices.size(); i++) {
            AsyncScanController.AsyncScanResultDeviceInfo thisDeviceInfo = (AsyncScanController.AsyncScanResultDeviceInfo) hrateDevices.get(i);

            if (thisDeviceInfo.a() == iid) {
                deviceInfo = thisDeviceInfo;
                }
            }

        if (deviceInfo != null) {
            // reset timeout
            hrateLastTime = 0;

            if (!deviceInfo.c()) {
                try {
                    hrateScan.requestAccess(deviceInfo, new DeviceConnectListener(this, deviceInfo, 1), new DeviceScanListener(this, 5));
                    }
                catch (Exception e) {
                    e.toString();
                    }
                }
            }
        }

    /**
     * Same lookup as connectCadence over powerDevices, with connect listener code 2 and scan
     * listener code 6.
     */
    public final void connectPower(String instanceId) {
        int iid = Integer.parseInt(instanceId);

        AsyncScanController.AsyncScanResultDeviceInfo deviceInfo = null;

        for (int i = 0; i < powerDevices.size(); i++) {
            AsyncScanController.AsyncScanResultDeviceInfo thisDeviceInfo = (AsyncScanController.AsyncScanResultDeviceInfo) powerDevices.get(i);

            if (thisDeviceInfo.a() == iid) {
                deviceInfo = thisDeviceInfo;
                }
            }

        if (deviceInfo != null) {
            // reset timeout
            powerLastTime = 0;

            if (!deviceInfo.c()) {
                try {
                    powerScan.requestAccess(deviceInfo, new DeviceConnectListener(this, deviceInfo, 2), new DeviceScanListener(this, 6));
                    }
                catch (Exception e) {
                    e.toString();
                    }
                }
            }
        }

    /**
     * Same lookup over temperatureDevices with codes 0 and 4, but this method sets no last-time
     * field to zero.
     */
    public final void connectTemperature(String instanceId) {
        int iid = Integer.parseInt(instanceId);

        AsyncScanController.AsyncScanResultDeviceInfo deviceInfo = null;

        for (int i = 0; i < temperatureDevices.size(); i++) {
            AsyncScanController.AsyncScanResultDeviceInfo thisDeviceInfo = (AsyncScanController.AsyncScanResultDeviceInfo) temperatureDevices.get(i);

            if (thisDeviceInfo.a() == iid) {
                deviceInfo = thisDeviceInfo;
                }
            }

        if (deviceInfo != null && !deviceInfo.c()) {
            try {
                temperatureScan.requestAccess(deviceInfo, new DeviceConnectListener(this, deviceInfo, 0), new DeviceScanListener(this, 4));
                }
            catch (Exception e) {
                e.toString();
                }
            }
        }

    /**
     * The device number is read before release() and the nulling, so the disconnected status can
     * still name the device. When nothing is connected, no status is sent.
     */
    public final void disconnectCadence() {
        if (cadenceDevice != null) {
            int instanceId = cadenceDevice.getDeviceNumber();

            cadenceDevice.release();
            cadenceDevice = null;

            onStatusChanged("ant_cadence", instanceId, "disconnected", "");
            }
        }

    public final void disconnectHrate() {
        if (hrateDevice != null) {
            int instanceId = hrateDevice.getDeviceNumber();

            hrateDevice.release();
            hrateDevice = null;

            onStatusChanged("ant_hrate", instanceId, "disconnected", "");
            }
        }

    public final void disconnectPower() {
        if (powerDevice != null) {
            int instanceId = powerDevice.getDeviceNumber();

            powerDevice.release();
            powerDevice = null;

            onStatusChanged("ant_power", instanceId, "disconnected", "");
            }
        }

    public final void disconnectTemperature() {
        if (temperatureDevice != null) {
            int instanceId = temperatureDevice.getDeviceNumber();

            temperatureDevice.release();
            temperatureDevice = null;

            onStatusChanged("ant_temperature", instanceId, "disconnected", "");
            }
        }

    /**
     * Without a power device the user sees a short toast and no status is sent. Otherwise the
     * request's listener carries the device number and this manager.
     */
    public final void manualCalibrate() {
        if (powerDevice == null) {
            Toast.makeText(context, "Manual Calibration: not connected.", Toast.LENGTH_SHORT).show();
            }
        else {
            int instanceId = powerDevice.getDeviceNumber();

            // reset timers
            calibrationTime = 0;

            powerDevice.requestManualCalibration(new PowerCalibrationListener(instanceId, this));
            }
        }

    /**
     * Unlike manualCalibrate, the not-connected case goes through onStatusChanged with id 0,
     * status auto_zero_on and message "not connected". When connected, the listener gets the
     * device number and the same status word.
     */
    public final void autoZero() {
        if (powerDevice == null) {
            onStatusChanged("ant_power", 0, "auto_zero_on", "not connected");
            }
        // request auto zero from the power meter
        else {
            int instanceId = powerDevice.getDeviceNumber();
            powerDevice.requestAutoZero(new PowerStatusListener(this, instanceId, "auto_zero_on"));
            }
        }

    /**
     * The pending value replaces the active one outright; calling it twice with no new pending
     * value changes nothing.
     */
    public final void applyZeroOffset() {
        zeroOffset = pendingZeroOffset;
        }

    /**
     * Same steps as startTemperatureScan, for cadence, with scan listener code 3.
     */
    public final void startCadenceScan() {
        // clean up, if anything hanging
        if (cadenceScan != null) {
            disconnectCadence();
            cadenceScan.close();
            cadenceScan = null;
            }

        // start Cadence scan
        cadenceDevices.clear();
        cadenceScan = null;

        String msg = null;
        try {
            cadenceScan = b.startScan(context, new DeviceScanListener(this, 3));
            }
        catch (Exception e) {
            msg = e.toString();
            }

        if (cadenceScan == null) {
            onStatusChanged("ant_cadence", 0, "error", msg);
            }
        else {
            // start scanning
            onStatusChanged("ant_cadence", instanceId, "scanning", "");
            }
        }

    public abstract void onTemperature(float cel);

    /**
     * In this class, name is ant_temperature, ant_hrate, ant_power or ant_cadence, and status is
     * scanning, error, connected, stopped, disconnected or auto_zero_on. instanceId is 0 for
     * error, stopped and the not-connected auto-zero case, the manager id for scanning, and a
     * device number otherwise.
     */
    public abstract void onStatusChanged(String name, int instanceId, String status, String msg);

    public abstract void onDeviceData(long time, int instanceId);

    public abstract void onHeartRate(float bps);

    public abstract void onPower(float watts);

    public abstract void onCadence(float rpm);

    public abstract void onDistance(float km);

    public abstract void onCalories(float kj);

    public abstract void onReset();

    public abstract void onCalibrated(float offset);

    /**
     * Same order as stopHrateScan: release the power device, close the scan, clear the found list.
     */
    public final void stopPowerScan() {
        disconnectPower();

        if (powerScan != null) {
            powerScan.close();
            }

        powerScan = null;
        powerDevices.clear();
        }

    public final void stopCadenceScan() {
        disconnectCadence();

        if (cadenceScan != null) {
            cadenceScan.close();
            }

        cadenceScan = null;
        cadenceDevices.clear();
        }

    /**
     * The short methods below only forward to the methods above under other names.
     */
    public final void stopHrate() { stopHrateScan(); }

    public final void stopPower() { stopPowerScan(); }

    public final void stopCadence() { stopCadenceScan(); }

    public final void connectTemp(String instanceId) { connectTemperature(instanceId); }

    public final void disconnectTemp() { disconnectTemperature(); }

    public final void calibratePower() { manualCalibrate(); }

    public final void setPowerAutoZero() { autoZero(); }

    /**
     * Copies pendingZeroOffset into zeroOffset through applyZeroOffset.
     */
    public final void onGpsDisabled() { applyZeroOffset(); }

    /**
     * Calls only onReset; the heart-rate scan and device are left as they are.
     */
    public final void onStopHeartRate() { onReset(); }
    }
