package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AltitudeTest {

    @Test
    public void theBarometerIsCalibratedFromGpsAndItsClimbIsSummed() {
        ServiceRun run = new ServiceRun();
        SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        run.prefs.edit().putFloat("ascent_eps", 1f).apply();
        run.create();
        run.send("begin", "2024-05-01-10-00", null);
        run.send("start", null, null);
        // GPS calibrates the barometer during the first ten fixes, then the barometer alone gives the climb
        float[] hPa = {950, 950, 950, 950, 950, 950, 950, 950, 950, 950, 950, 945, 940, 935};
        for (int i = 0; i < hPa.length; i++) {
            for (int k = 0; k < 40; k++) pressure(sensors, hPa[i]);   // fill the 40 sample average
            run.fix(47.0 + i * 0.001, 11.0, 648);                     // GPS says 600 m after the geoid
            ServiceRun.idle(1);
        }
        ServiceRun.idle(1);
        List<Intent> points = run.broadcasts("STRACKS_UPDATE_TRACKPOINT");
        Intent last = points.get(points.size() - 1);
        double seaLevel = 950 / Math.pow(1 - 600 / 44330.0, 5.255);       // 950 hPa at 600 m
        double up = 44330.0 * (1 - Math.pow(935 / seaLevel, 1 / 5.255)) - 600;
        assertEquals(10, last.getIntExtra("cali", 0));
        assertEquals(600 + up, last.getDoubleExtra("baro_alt", 0), 0.5);
        assertEquals(up, run.service.ascentTracker.getAscent(2), 0.5);
    }

    static void pressure(SensorManager sensors, float hPa) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PRESSURE)).setValues(new float[] {hPa}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }
}
