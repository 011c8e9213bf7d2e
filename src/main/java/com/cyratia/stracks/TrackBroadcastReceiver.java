/*
 * Receives the service's broadcasts and copies their extras into the shared fields of a single
 * owner object, which all display, export and configuration calls then read. Three actions are
 * handled: a recording command, per-device status messages keyed by a device string, and
 * track-point updates carrying position and sensor readings. Bluetooth device branches update a
 * state code, name, address and battery text, persist the configuration on connect, and refresh
 * the chart listener only when its sensor filter matches that device. ANT+ branches keep a list of
 * discovered devices and end by calling the matching panel update on the owner. Every broadcast is
 * ignored while the owner is loading a track.
 */
package com.cyratia.stracks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;

/**
 * Holds no state of its own; every value it reads or writes lives on the owner, so it must be
 * registered with the same owner that the UI reads from.
 */
final class TrackBroadcastReceiver extends BroadcastReceiver {
    /**
     * Shared target of every update; all branches write its fields directly, so this receiver and
     * the owner share one set of mutable state.
     */
    final sTracksInit owner;

    /**
     * Stores the activity as the owner; nothing else is set up, so the receiver is ready as soon
     * as it is constructed.
     */
    TrackBroadcastReceiver(sTracksActivity owner) {
        super();
        this.owner = owner;
    }

/**
 * Dispatches on the intent action and then on the device extra, returning after the first matching
 * branch, so one broadcast updates exactly one device or one track point; unknown actions and
 * unknown devices fall through with no effect.
 */
@Override
public void onReceive(Context context, Intent intent) {

    // While a track is loading every broadcast is dropped, so device states and track points sent
    // during loading are lost rather than queued.
    if (owner.loadingTrack == true) {
        return;
    }

    String action = intent.getAction();
    // Only the value "start" triggers startRecording2; any other value, or a missing one, is
    // ignored, and the null check keeps a missing extra from throwing.
    if (action.equals("sTracks_Provider_Track_Cmd")) {
        String cmd = intent.getStringExtra("value");
        if (cmd != null && cmd.equals("start") == true) {
            owner.startRecording2();
        }
        return;
    }

    if (action.equals("STRACKS_UPDATE_DEVICE_MESSAGE")) {
        // All four extras are read as strings; only the command extra above is null-checked, so
        // device messages are expected to carry device, name, msg and val.
        String device = intent.getStringExtra("device");
        String name = intent.getStringExtra("name");
        String msg = intent.getStringExtra("msg");
        String val = intent.getStringExtra("val");

        // Logs a block headed by a blank line; the name line is left out when the name is empty,
        // which lets status messages without a device name stay short.
        owner.logMessage("");
        owner.logMessage("UPDATE_DEVICE_MESSAGE");
        owner.logMessage("device: " + device);
        if (name.equals("") == false) {
            owner.logMessage("name:   " + name);
        }
        owner.logMessage("msg:    " + msg);
        owner.logMessage("value:  " + val);

        if (device.equals("network")) {
            // network availability is evaluated but not stored
            if (val.equals("wifi") == true) {
                msg.equals("available");
            } else if (val.equals("mobile") == true) {
                msg.equals("available");
            }
            return;
        }

        if (device.equals("gps")) {
            // Any msg other than "available" clears the fix flag, so "unavailable" and unknown
            // messages both count as no fix.
            owner.gpsFix = msg.equals("available");
            return;
        }

        // Each msg test is a separate if rather than else-if, but the strings differ, so at most
        // one matches; val is reused as the address on "connected", the level on "battery" and the
        // text on "message".
        if (device.equals("bt_hrate")) {

            // State 0 is shared by connected and disconnected; the two cases are told apart only
            // by whether the connect name and address are filled or empty.
            if (msg.equals("connected") == true) {
                owner.hrState = 0; // connected to device
                owner.btHrateConnectName = name;
                owner.hrDevice = name;
                owner.btHrateConnectAddress = val;

                // The configuration is saved and the sensor file gets a line keyed "hrt" with the
                // address and name, so a device that connects again is written over rather than
                // added twice.
                owner.saveConfig(true);
                sTracksBasic.upsertLine(owner.sensorFile, "hrt", val, name);
            }
            if (msg.equals("available") == true) {
                owner.hrState = 2; // device available
            }
            if (msg.equals("unavailable") == true) {
                owner.hrState = 1; // device not available
            }
            if (msg.equals("disconnected") == true) {
                owner.hrState = 0;
                owner.btHrateConnectName = "";
                owner.btHrateConnectAddress = "";
                owner.hrBattery = "";
            }
            if (msg.equals("battery") == true) {
                owner.hrBattery = val;
            }
            if (msg.equals("message") == true) {
                owner.showMessage(val);
            }

            // The panel is refreshed only when the chart listener exists and is currently filtered
            // to heart rate; otherwise the new state waits in the owner fields until the next
            // refresh.
            if (owner.chart_listener != null && owner.chart_listener.getSensorFilter().equals("hrt") == true) {
                owner.chart_listener.setPrimaryText(owner.hrDevice);
                owner.chart_listener.setSecondaryText(owner.btHrateConnectAddress);
                owner.chart_listener.setConnectionState(owner.hrState);
                owner.chart_listener.setBatteryText(owner.hrBattery);
                owner.chart_listener.refresh();
            }
            return;
        }

        if (device.equals("bt_power")) {

            // message collects text for the chart's pending message and textColor its ARGB color;
            // both keep their defaults unless a message or zero-offset result sets them.
            String message = "";
            int textColor = 0xff0000aa;

            if (msg.equals("connected") == true) {
                owner.pwrState = 0; // connected to device
                owner.btPowerConnectName = name;
                owner.pwrDevice = name;
                owner.btPowerConnectAddress = val;

                owner.saveConfig(true);
                sTracksBasic.upsertLine(owner.sensorFile, "pwr", val, name);
            }
            if (msg.equals("unavailable") == true) {
                owner.pwrState = 1; // device not available
            }
            if (msg.equals("available") == true) {
                owner.pwrState = 2; // device available
            }
            if (msg.equals("disconnected") == true) {
                owner.pwrState = 0;
                owner.btPowerConnectName = "";
                owner.btPowerConnectAddress = "";
                owner.pwrBattery = "";
            }
            if (msg.equals("battery") == true) {
                owner.pwrBattery = val;
            }
            if (msg.equals("message") == true) {
                // Errors are shown at once, while other messages are held in message and shown
                // through the chart or the fallback below.
                if (val.startsWith("Error") == true) {
                    owner.showMessage(val);
                } else {
                    message = val;
                }
            }
            // Three outcomes from val: no "20" prefix means the offset is not available, a "20"
            // prefix with any other value than "200C01" is reported as failed with val included,
            // and exactly "200C01" is reported as completed.
            if (msg.equals("zero offset") == true) {
                if (val.startsWith("20") == false) {
                    message = "Zero Offset not available.";
                    textColor = Color.RED;
                } else if (val.equals("200C01") == false) {
                    message = "Zero Offset failed (" + val + ")";
                    textColor = Color.RED;
                } else {
                    message = "Zero Offset completed";
                    textColor = 0xff0000aa;
                }
            }

            // Without a chart listener a non-empty message is shown directly; with one whose
            // filter is not "pwr", the message is not shown and the state is not pushed to the
            // chart.
            if (owner.chart_listener == null) {
                if (!message.equals("")) {
                    owner.showMessage(message);
                }

            } else {
                if (owner.chart_listener.getSensorFilter().equals("pwr") == true) {
                    // The pending message is set before refresh so the chart draws it together
                    // with the new device text, state and battery.
                    owner.chart_listener.setPendingMessage(message, textColor);
                    owner.chart_listener.setPrimaryText(owner.pwrDevice);
                    owner.chart_listener.setSecondaryText(owner.btPowerConnectAddress);
                    owner.chart_listener.setConnectionState(owner.pwrState);
                    owner.chart_listener.setBatteryText(owner.pwrBattery);
                    owner.chart_listener.refresh();
                }
            }
            return;
        }

        // Same state codes as heart rate; on disconnect the name is kept and only the address and
        // battery are cleared, and the panel shows the connect name directly.
        if (device.equals("bt_cadence") == true) {
            if (msg.equals("connected") == true) {
                owner.cadState = 0; // connected to device
                owner.btCadenceConnectName = name;
                owner.btCadenceConnectAddress = val;

                owner.saveConfig(true);
                sTracksBasic.upsertLine(owner.sensorFile, "cad", val, name);
            }
            if (msg.equals("available") == true) {
                owner.cadState = 2; // device available
            }
            if (msg.equals("unavailable") == true) {
                owner.cadState = 1; // device not available
            }
            if (msg.equals("disconnected") == true) {
                owner.cadState = 0;
                owner.btCadenceConnectAddress = "";
                owner.cadBattery = "";
            }
            if (msg.equals("battery") == true) {
                owner.cadBattery = val;
            }
            if (msg.equals("message") == true) {
                owner.showMessage(val);
            }

            if (owner.chart_listener != null && owner.chart_listener.getSensorFilter().equals("cad") == true) {
                owner.chart_listener.setPrimaryText(owner.btCadenceConnectName);
                owner.chart_listener.setSecondaryText(owner.btCadenceConnectAddress);
                owner.chart_listener.setConnectionState(owner.cadState);
                owner.chart_listener.setBatteryText(owner.cadBattery);
                owner.chart_listener.refresh();
            }
            return;
        }

        // Mirrors the cadence branch with the "tmp" sensor key and the temperature fields, keeping
        // the name on disconnect.
        if (device.equals("bt_temperature") == true) {
            if (msg.equals("connected") == true) {
                owner.tempState = 0; // connected to device
                owner.btTempConnectName = name;
                owner.btTempConnectAddress = val;

                owner.saveConfig(true);
                sTracksBasic.upsertLine(owner.sensorFile, "tmp", val, name);
            }
            if (msg.equals("available") == true) {
                owner.tempState = 2; // device available
            }
            if (msg.equals("unavailable") == true) {
                owner.tempState = 1; // device not available
            }
            if (msg.equals("disconnected") == true) {
                owner.tempState = 0;
                owner.btTempConnectAddress = "";
                owner.tempBattery = "";
            }
            if (msg.equals("battery") == true) {
                owner.tempBattery = val;
            }
            if (msg.equals("message") == true) {
                owner.showMessage(val);
            }

            if (owner.chart_listener != null && owner.chart_listener.getSensorFilter().equals("tmp") == true) {
                owner.chart_listener.setPrimaryText(owner.btTempConnectName);
                owner.chart_listener.setSecondaryText(owner.btTempConnectAddress);
                owner.chart_listener.setConnectionState(owner.tempState);
                owner.chart_listener.setBatteryText(owner.tempBattery);
                owner.chart_listener.refresh();
            }
            return;
        }

        // Mirrors the cadence branch with the "fit" sensor key and the fitness fields.
        if (device.equals("bt_fitness") == true) {
            if (msg.equals("connected") == true) {
                owner.fitState = 0; // connected to device
                owner.btFitnessConnectName = name;
                owner.btFitnessConnectAddress = val;

                owner.saveConfig(true);
                sTracksBasic.upsertLine(owner.sensorFile, "fit", val, name);
            }
            if (msg.equals("available") == true) {
                owner.fitState = 2; // device available
            }
            if (msg.equals("unavailable") == true) {
                owner.fitState = 1; // device not available
            }
            if (msg.equals("disconnected") == true) {
                owner.fitState = 0;
                owner.btFitnessConnectAddress = "";
                owner.fitBattery = "";
            }
            if (msg.equals("battery") == true) {
                owner.fitBattery = val;
            }
            if (msg.equals("message") == true) {
                owner.showMessage(val);
            }
            if (owner.chart_listener != null && owner.chart_listener.getSensorFilter().equals("fit") == true) {
                owner.chart_listener.setPrimaryText(owner.btFitnessConnectName);
                owner.chart_listener.setSecondaryText(owner.btFitnessConnectAddress);
                owner.chart_listener.setConnectionState(owner.fitState);
                owner.chart_listener.setBatteryText(owner.fitBattery);
                owner.chart_listener.refresh();
            }
            return;
        }

        if (device.equals("ant") == true) {
            // Any msg other than "available" marks ANT+ as unavailable; the flag is also cleared
            // by the ANT+ device branches when they stop for a missing dependency or adapter.
            owner.antAvailable = msg.equals("available");
            owner.logMessage("ant_available = " + owner.antAvailable);
            return;
        }

        // ANT+ state codes differ from the Bluetooth ones: 0 stopped or disconnected, 1 scanning,
        // 2 connected.
        if (device.equals("ant_hrate") == true) {
            // "stopped" clears the device list and the current device, and with one of the two
            // listed reasons also marks ANT+ unavailable; it then also matches the
            // disconnected-or-stopped test below, which resets the same fields again.
            if (msg.equals("stopped") == true) {
                owner.antHrState = 0;
                owner.antHrDevice = "";
                owner.antHrDevices.clear();
                if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED")) {
                    owner.antAvailable = false;
                    owner.logMessage("hr: ant_available = false");
                }
            }
            // A new scan empties the list so it holds only devices found since the scan began.
            if (msg.equals("scanning") == true) {
                owner.antHrState = 1;
                owner.antHrDevice = "";
                owner.antHrDevices.clear();
            }
            // Every reported device is added to the list; antNewCount is shared by all ANT+ types
            // and post-incremented, so the notice appears only when it was 0, e.g. count 0 shows
            // it and becomes 1, the next new device at 1 shows nothing.
            if (msg.equals("device") == true) {
                owner.antHrDevices.add(name);
                if (owner.antHrateConnectName.equals(name) == false) {
                    if (owner.antNewCount++ == 0) {
                        owner.showMessage("New ANT+ Devices");
                    }
                }
            }
            if (msg.equals("connected") == true) {
                owner.antHrState = 2;
                owner.antHrDevice = name;
                owner.antHrateConnectName = name;
                owner.antHrValue = val;

                owner.saveConfig(true);

                // Adding the connected name only when the list is empty ensures the list has at
                // least the connected device without adding a duplicate when it was found by a
                // scan.
                if (owner.antHrDevices.isEmpty() == true) {
                    owner.antHrDevices.add(name);
                }
            }
            if (msg.equals("disconnected") == true || msg.equals("stopped") == true) {
                owner.antHrState = 0;
                owner.antHrDevice = "";
            }
            if (msg.equals("state") == true) {
                owner.antHrValue = val;
            }
            if (msg.equals("battery") == true) {
                owner.antHrBattery = val;
            }
            // The panel update runs for every heart-rate message, whichever msg matched, after all
            // fields are set.
            owner.updateHrPanel();
            return;
        }

        // Same flow as heart rate, plus calibration and auto-zero results shown as messages with
        // val appended.
        if (device.equals("ant_power") == true) {
            if (msg.equals("stopped") == true) {
                owner.antPwrState = 0;
                owner.antPwrDevice = "";
                owner.antPwrDevices.clear();
                if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED")) {
                    owner.antAvailable = false;
                    owner.logMessage("pwr: ant_available = false");
                }
            }
            if (msg.equals("scanning") == true) {
                owner.antPwrState = 1;
                owner.antPwrDevice = "";
                owner.antPwrDevices.clear();
            }
            if (msg.equals("device") == true) {
                owner.antPwrDevices.add(name);
                if (owner.antPowerConnectName.equals(name) == false) {
                    if (owner.antNewCount++ == 0) {
                        owner.showMessage("New ANT+ Devices");
                    }
                }
            }
            if (msg.equals("connected") == true) {
                owner.antPwrState = 2;
                owner.antPwrDevice = name;
                owner.antPowerConnectName = name;
                owner.antPwrValue = val;

                owner.saveConfig(true);

                if (owner.antPwrDevices.isEmpty() == true) {
                    owner.antPwrDevices.add(name);
                }
            }
            if (msg.equals("disconnected") == true || msg.equals("stopped") == true) {
                owner.antPwrState = 0;
                owner.antPwrDevice = "";
            }
            if (msg.equals("battery") == true) {
                owner.antPwrBattery = val;
            }
            // These three messages only show text; they change no owner state.
            if (msg.equals("calibration") == true) {
                owner.showMessage("Manual Calibration: " + val);
            }
            if (msg.equals("auto_zero_on") == true) {
                owner.showMessage("Auto Zero On: " + val);
            }
            if (msg.equals("auto_zero_off") == true) {
                owner.showMessage("Auto Zero Off: " + val);
            }
            if (msg.equals("state") == true) {
                owner.antPwrValue = val;
            }
            if (msg.equals("battery") == true) {
                owner.antPwrBattery = val;
            }

            // Runs after every power message so the panel reflects any field changed above.
            owner.updatePowerPanel();
            return;
        }

        // Same flow as heart rate with the cadence fields and cadence panel update.
        if (device.equals("ant_cadence") == true) {
            if (msg.equals("stopped") == true) {
                owner.antCadState = 0;
                owner.antCadDevice = "";
                owner.antCadDevices.clear();
                if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED")) {
                    owner.antAvailable = false;
                    owner.logMessage("cad: ant_available = false");
                }
            }
            if (msg.equals("scanning") == true) {
                owner.antCadState = 1;
                owner.antCadDevice = "";
                owner.antCadDevices.clear();
            }
            if (msg.equals("device") == true) {
                owner.antCadDevices.add(name);
                if (owner.antCadenceConnectName.equals(name) == false) {
                    if (owner.antNewCount++ == 0) {
                        owner.showMessage("New ANT+ Devices");
                    }
                }
            }
            if (msg.equals("connected") == true) {
                owner.antCadState = 2;
                owner.antCadDevice = name;
                owner.antCadenceConnectName = name;
                owner.antCadValue = val;

                owner.saveConfig(true);

                if (owner.antCadDevices.isEmpty() == true) {
                    owner.antCadDevices.add(name);
                }
            }
            if (msg.equals("disconnected") == true || msg.equals("stopped") == true) {
                owner.antCadState = 0;
                owner.antCadDevice = "";
            }
            if (msg.equals("state") == true) {
                owner.antCadValue = val;
            }
            if (msg.equals("battery") == true) {
                owner.antCadBattery = val;
            }
            owner.updateCadencePanel();
            return;
        }

        // Same flow as heart rate with the temperature fields and temperature panel update.
        if (device.equals("ant_temperature") == true) {
            if (msg.equals("stopped") == true) {
                owner.antTempState = 0;
                owner.antTempDevice = "";
                owner.antTempDevices.clear();
                if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED")) {
                    owner.antAvailable = false;
                    owner.logMessage("temp: ant_available = false");
                }
            }
            if (msg.equals("scanning") == true) {
                owner.antTempState = 1;
                owner.antTempDevice = "";
                owner.antTempDevices.clear();
            }
            if (msg.equals("device") == true) {
                owner.antTempDevices.add(name);
                if (owner.antTempConnectName.equals(name) == false) {
                    if (owner.antNewCount++ == 0) {
                        owner.showMessage("New ANT+ Devices");
                    }
                }
            }
            if (msg.equals("connected") == true) {
                owner.antTempState = 2;
                owner.antTempDevice = name;
                owner.antTempConnectName = name;
                owner.antTempValue = val;

                owner.saveConfig(true);

                if (owner.antTempDevices.isEmpty() == true) {
                    owner.antTempDevices.add(name);
                }
            }
            if (msg.equals("disconnected") == true || msg.equals("stopped") == true) {
                owner.antTempState = 0;
                owner.antTempDevice = "";
            }
            if (msg.equals("state") == true) {
                owner.antTempValue = val;
            }
            if (msg.equals("battery") == true) {
                owner.antTempBattery = val;
            }
            owner.updateTempPanel();
            return;
        }

        // Device messages with an unknown device string end here without changing state.
        return;
    }
    // Reads the track point and every sensor value, updates the owner's running extremes, builds a
    // Location and hands it to setLocation, then advances elapsed time.
    if (action.equals("STRACKS_UPDATE_TRACKPOINT")) {

        long _time = intent.getLongExtra("time", 0);
        double _lon = intent.getDoubleExtra("lon", 0);
        double _lat = intent.getDoubleExtra("lat", 0);
        double _alt = intent.getDoubleExtra("alt", 0);
        double _dst = intent.getDoubleExtra("dst", 0);
        float _spd = intent.getFloatExtra("spd", 0);
        // Accuracy defaults to -1 rather than 0 when the extra is absent.
        float _acc = intent.getFloatExtra("acc", -1);

        owner.courseLon = intent.getDoubleExtra("crs_lon", 0);
        owner.courseLat = intent.getDoubleExtra("crs_lat", 0);
        owner.courseDist = intent.getDoubleExtra("crs_dst", 0);
        owner.courseAsc = intent.getDoubleExtra("crs_asc", 0);
        // Remaining distance on the course, e.g. totalDistance 12000 with crs_dst 8500 gives
        // distanceB 3500.
        owner.distanceB = owner.totalDistance - owner.courseDist;
        owner.courseAscDelta = owner.getAverageSpeed() - owner.courseAsc;

        // -9999 is the default when the closest-distance extra is missing.
        owner.distanceC = intent.getDoubleExtra("crs_closest_dst", -9999);

        // A course target is created only when a previous location exists and both course
        // coordinates are nonzero; otherwise it is set to null.
        if (owner.previousLocation != null && owner.courseLon != 0 && owner.courseLat != 0) {
            owner.startLocation = new Location("GPS");
            owner.startLocation.setLatitude(owner.courseLat);
            owner.startLocation.setLongitude(owner.courseLon);
        } else {
            owner.startLocation = null;
        }
        // The export writer's target is updated on every point, including to null, so a target is
        // cleared once the conditions above fail.
        if (owner.exportWriter != null) {
            owner.exportWriter.setTargetLocation(owner.startLocation);
        }

        owner.pressure = intent.getFloatExtra("prs", 0);
        owner.seaLevelPressure = intent.getFloatExtra("prsnn", 0);

        int _cali = intent.getIntExtra("cali", 0);
        // calibrationCount only rises; each increase adds the previous location as a secondary
        // point once, e.g. count 2 with extra 3 adds a point and stores 3, and a later point with
        // 3 adds none.
        if (_cali > owner.calibrationCount) {
            owner.calibrationCount = _cali;
            if (owner.previousLocation != null) {
                owner.exportWriter.addSecondaryPoint(owner.previousLocation);
            }
        }

        // -9999 is the default for each altitude and distance extra that the broadcast leaves out;
        // they are passed on unchanged to setLocation.
        double _svc_alt = intent.getDoubleExtra("gps_alt", -9999);
        double _svc_srtm3_alt = intent.getDoubleExtra("srtm3_alt", -9999);
        double _svc_srtm3_dist = intent.getDoubleExtra("srtm3_dist", -9999);
        double _svc_home_dist = intent.getDoubleExtra("home_dist", -9999);
        double _svc_baro_alt = intent.getDoubleExtra("baro_alt", -9999);
        float _svc_speed = intent.getFloatExtra("speed", 0);
        float _svc_compass_bearing = intent.getFloatExtra("heading", 0);
        float _svc_temperature = intent.getFloatExtra("temp", -100);

        // -100 is the default for a missing temperature, so only readings above it are kept;
        // tempMin equal to -100 is treated as not yet set, so the first reading becomes the
        // minimum.
        if (_svc_temperature > -100) {
            owner.temperature = _svc_temperature;
            if (owner.temperature > owner.tempMax) {
                owner.tempMax = owner.temperature;
            }
            if (owner.temperature < owner.tempMin || owner.tempMin == -100) {
                owner.tempMin = owner.temperature;
            }
        }

        int _hrt = intent.getIntExtra("hrt", 0);
        // A missing heart-rate extra yields 0, which passes this check; heartRateMin equal to 0
        // counts as unset, so the first reading becomes the minimum.
        if (_hrt >= 0) {
            owner.heartRate = _hrt;
            if (owner.heartRate > owner.maxHeartRate) {
                owner.maxHeartRate = owner.heartRate;
            }
            if (owner.heartRate < owner.heartRateMin || owner.heartRateMin == 0) {
                owner.heartRateMin = owner.heartRate;
            }
        }

        // Values are copied as received from the "hrvt" and "artefacts" extras without range
        // checks.
        owner.restSeconds = intent.getIntExtra("hrvt", 0);
        owner.counterValue = intent.getIntExtra("artefacts", 0);

        float _hrv_hrr = intent.getFloatExtra("hrr", 0);
        // Same pattern as heart rate: negative values are skipped and a minimum of 0 counts as
        // unset.
        if (_hrv_hrr >= 0) {
            owner.hrr = _hrv_hrr;
            if (owner.hrr > owner.hrrMax) {
                owner.hrrMax = owner.hrr;
            }
            if (owner.hrr < owner.hrrMin || owner.hrrMin == 0) {
                owner.hrrMin = owner.hrr;
            }
        }
        owner.auxValue = intent.getFloatExtra("sdnn", 0);

        float _hrv_rmssd = intent.getFloatExtra("rmssd", 0);
        if (_hrv_rmssd >= 0) {
            owner.rmssd = _hrv_rmssd;
            // The log is taken only for positive rmssd, since the log of 0 would be negative
            // infinity; e.g. rmssd 40 gives lnRmssd about 3.689 and secondaryValue about 56.75.
            owner.lnRmssd = (owner.rmssd > 0) ? (float)Math.log(owner.rmssd) : 0;
            owner.secondaryValue = 15.384615f * owner.lnRmssd;

            if (owner.rmssd > owner.rmssdMax) {
                owner.rmssdMax = owner.rmssd;
            }
            if (owner.rmssd < owner.rmssdMin || owner.rmssdMin == 0) {
                owner.rmssdMin = owner.rmssd;
            }
        }
        owner.extraValue = intent.getFloatExtra("pnn50", 0);

        // Power and cadence update their maximums only; no minimum is tracked.
        owner.power = intent.getIntExtra("pwr", 0);
        if (owner.power > owner.powerMax) {
            owner.powerMax = owner.power;
        }
        owner.distanceNm = intent.getFloatExtra("trq", 0);
        owner.cadence = intent.getFloatExtra("cad", 0);
        if (owner.cadence > owner.maxCadence) {
            owner.maxCadence = owner.cadence;
        }

        // Wheel speed and wheel distance are stored in gpsSpeed and rawDistance as they arrive.
        owner.gpsSpeed = intent.getFloatExtra("wheel_spd", 0);
        owner.rawDistance = intent.getFloatExtra("wheel_dst", 0);

        // A lap extra other than -1 marks a lap boundary; the summary is shown for owner.lapCount,
        // not for the received index.
        int _svc_lap_index = intent.getIntExtra("lap", -1);
        if (_svc_lap_index != -1) {
            owner.showLapSummary(owner.lapCount);
        }

        // The Location is built from the primary track-point extras; the extra altitude, distance,
        // speed and bearing values travel as separate setLocation arguments.
        Location location = new Location("GPS");
        location.setTime(_time);
        location.setLongitude(_lon);
        location.setLatitude(_lat);
        location.setAltitude(_alt);
        location.setSpeed(_spd);
        location.setAccuracy(_acc);

        // Called after all sensor fields above are stored, so any of them that setLocation reads
        // from the owner already hold this point's values.
        owner.setLocation(location, _svc_alt, _svc_srtm3_alt, _svc_baro_alt, _svc_srtm3_dist, _svc_home_dist, _dst, _svc_speed, _svc_compass_bearing);

        // loadingTrack is checked again after setLocation; when set, the elapsed-time update is
        // skipped and the skip is logged.
        if (owner.loadingTrack == true) {
            owner.logMessage("TRACK LOADING: NO TIMER ACTION");
            return;
        }
        // Elapsed time advances from this point's timestamp, which defaults to 0 when the time
        // extra is missing.
        owner.updateElapsedTime(_time);
        return;
    }
}
}
