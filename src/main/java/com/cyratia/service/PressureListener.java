/*
 * Smooths barometer readings into the service's currentPressure with a moving average over the
 * pressureSamples ring buffer. Readings are skipped while unusedFlag shows that pressure comes
 * from mock GPS altitude.
 */
package com.cyratia.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class PressureListener implements SensorEventListener {
  final DataService service;

  PressureListener(DataService service) {
    this.service = service;
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public final void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() != Sensor.TYPE_PRESSURE)
      return;
    float value = event.values[0];
    if (service.unusedFlag)
      return;
    //  moving average over a ring buffer of samples
    int index = service.pressureIndex;
    float oldest = service.pressureSamples[index % service.pressureSamples.length];
    service.pressureSum += value - oldest;
    service.pressureSamples[index % service.pressureSamples.length] = value;
    index++;
    service.pressureIndex = index;
    // Until the buffer has filled once, the sum is divided by the number of samples taken so far
    // (e.g. 2 after two readings) instead of by the buffer length.
    if (index < service.pressureSamples.length)
      service.currentPressure = service.pressureSum / index;
    else
      service.currentPressure = service.pressureSum / (float) service.pressureSamples.length;
  }
}
