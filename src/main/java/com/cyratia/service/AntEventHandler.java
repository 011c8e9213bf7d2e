/*
 * Bridges ANT+ sensor callbacks into the shared DataService. Measurement callbacks pass values to
 * the service's sample methods or fields. Status events decide whether ANT is restarted, which
 * configured sensor to connect, and what toast, sound or log entry to produce, before the event
 * goes to sendDeviceMessage. Sensor names and connection counters live on the service, and this
 * handler both reads and writes them.
 */
package com.cyratia.service;

import android.content.Context;

import com.cyratia.share1.ant.AntSensorManager;

final class AntEventHandler extends AntSensorManager {
  final DataService service;

  AntEventHandler(DataService paramService, Context paramContext) {
    super(paramContext);
    service = paramService;
  }

  @Override
  public final void onTemperature(float paramFloat) {
    service.addCadenceSample(paramFloat);
  }

  @Override
  public final void onStatusChanged(String type, int number, String event, String state) {
    // The device number becomes its decimal string, e.g. 12345 gives "12345", which is the form
    // used to store and compare sensor names on the service.
    String device = DataService.format2("%d", number);
    // Fatal channel stops restart ANT and return early, so the event never reaches
    // sendDeviceMessage.
    if (event.equals("stopped") && (state.equals("OTHER_FAILURE") || state.equals("CHANNEL_NOT_AVAILABLE"))) {
      service.logTimestamped(DataService.format2("ANT: %-7s %s", type, state));
      service.restartAnt(state);
      return;
    }
    // A failed connect is always logged, but only a search timeout restarts and returns; other
    // failures fall through and are still forwarded.
    if (event.equals("connect_failed")) {
      service.logTimestamped(DataService.format2("ANT: %-7s %s", type, event));
      if (state.equals("SEARCH_TIMEOUT")) {
        service.restartAnt(state);
        return;
      }
    }
    // A discovered device is connected once for each configured name it matches, so a number
    // configured for two sensor types is connected as both.
    if (event.equals("device") && device.equals(service.antHrateName))
      service.antService.connectHrate(device);
    if (event.equals("device") && device.equals(service.antPowerName))
      service.antService.connectPower(device);
    if (event.equals("device") && device.equals(service.antCadenceName))
      service.antService.connectCadence(device);
    if (event.equals("device") && device.equals(service.antTempName))
      service.antService.connectTemperature(device);
    if (event.equals("connected")) {

      if (type.equals("ant_hrate")) {
        service.showToast("ANT+ HR-Sensor: " + device);
        // The counter rises on every connection and is not reset here, so the sound plays only for
        // the first heart-rate connection.
        if (service.antHrateDisconnects == 0)
          service.playSound(0);
        service.antHrateName = device;
        service.antHrateDisconnects++;
      }
      if (type.equals("ant_power")) {
        service.showToast("ANT+ PWR-Sensor: " + device);
        if (service.antPowerDisconnects == 0)
          service.playSound(1);
        service.antPowerName = device;
        service.antPowerDisconnects++;
      }
      if (type.equals("ant_cadence")) {
        service.showToast("ANT+ CAD-Sensor: " + device);
        service.antCadenceName = device;
      }
      if (type.equals("ant_temperature")) {
        service.showToast("ANT+ Temp-Sensor: " + device);
        service.antTempName = device;
      }
    }
    if (event.equals("state")) {
      if (type.equals("ant_hrate"))
        service.showToast(DataService.format2("ANT+ HR %s : %s", device, state));
      if (type.equals("ant_power"))
        service.showToast(DataService.format2("ANT+ PWR %s : %s", device, state));
      // Cadence and temperature state toasts show the stored sensor name rather than the number
      // from this event.
      if (type.equals("ant_cadence"))
        service.showToast(DataService.format2("ANT+ CAD %s : %s", service.antCadenceName, state));
      if (type.equals("ant_temperature"))
        service.showToast(DataService.format2("ANT+ TEMP %s : %s", service.antTempName, state));
    }
    service.sendDeviceMessage(type, device, event, state);
  }

  @Override
  public final void onCalibrated(float paramFloat) {
    service.logTemperature(paramFloat);
  }

  @Override
  public final void onHeartRate(float paramFloat) {
    service.addCadenceSample(paramFloat);
  }

  @Override
  public final void onPower(float paramFloat) {
    service.addPowerSample(paramFloat);
  }

  @Override
  public final void onCadence(float paramFloat) {
    service.addTorqueSample(paramFloat);
  }

  @Override
  public final void onDeviceData(long paramLong, int paramInt) {
    service.getClass();
    DataService.currentTimeMillis();
    service.heartRate = paramInt;
    if (paramInt > service.heartRateMax)
      service.heartRateMax = paramInt;
  }

  @Override
  public final void onDistance(float paramFloat) {
    // Course interpolation runs only when no indoor speed is set, and it uses the value last saved
    // by onCalories.
    if (service.indoorSpeed == 0)
      service.interpolateCourse(paramFloat, service.lastAltitude);
  }

  @Override
  public final void onReset() {
    service.getClass();
  }

  @Override
  public final void onCalories(float paramFloat) {
    if (service.indoorSpeed == 0)
      service.lastAltitude = paramFloat;   // the wheel speed, for the next onDistance
  }
}
