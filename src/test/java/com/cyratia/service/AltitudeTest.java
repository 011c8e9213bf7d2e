package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AltitudeTest {

    /**
     * GPS altitudes come in as 648, which the service reads as 600 m, so 648 − 48 = 600. The same
     * 48 m offset shows up as 752 → 704 in the restart test.
     */
    @Test
    public void theBarometerIsCalibratedFromGpsAndItsClimbIsSummed() {
        ServiceRun run = new ServiceRun();
        SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        // The preference is written before create(), so the service starts with it already set.
        run.prefs.edit().putFloat("ascent_eps", 1f).apply();
        run.create();
        run.send("begin", "2024-05-01-10-00", null);
        run.send("start", null, null);
        // GPS calibrates the barometer during the first ten fixes, then the barometer alone gives the climb
        float[] hPa = {950, 950, 950, 950, 950, 950, 950, 950, 950, 950, 950, 945, 940, 935};
        for (int i = 0; i < hPa.length; i++) {
            // Each fix gets 40 fresh samples, so the averaged pressure is exactly this step's
            // value and not a mix with the one before.
            for (int k = 0; k < 40; k++) pressure(sensors, hPa[i]);   // fill the 40 sample average
            run.fix(47.0 + i * 0.001, 11.0, 648);                     // GPS says 600 m after the geoid
            ServiceRun.idle(1);
        }
        ServiceRun.idle(1);
        List<Intent> points = run.broadcasts("STRACKS_UPDATE_TRACKPOINT");
        Intent last = points.get(points.size() - 1);
        // Inverse barometric formula: 950 hPa at 600 m gives a sea-level pressure of about 1020.5
        // hPa.
        double seaLevel = 950 / Math.pow(1 - 600 / 44330.0, 5.255);       // 950 hPa at 600 m
        // With that sea-level pressure, 935 hPa works out to about 732 m, so the climb is about
        // 132 m.
        double up = 44330.0 * (1 - Math.pow(935 / seaLevel, 1 / 5.255)) - 600;
        // Ten calibrating fixes. The four fixes after them must not add to the count.
        assertEquals(10, last.getIntExtra("cali", 0));
        assertEquals(600 + up, last.getDoubleExtra("baro_alt", 0), 0.5);
        assertEquals(up, run.service.ascentTracker.getAscent(2), 0.5);
    }

    @Test
    public void theBarometerIsCalibratedFromSrtm3AndThenFromANearbyWaypoint() throws Exception {
        ServiceRun run = new ServiceRun();
        SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        run.prefs.edit().putBoolean("use_srtm3_altitude", true).apply();
        run.file("srtm3").mkdirs();
        // The tile is named for its south-west corner, 47° N 11° E, which holds every fix below.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(run.file("srtm3/N47E011.hgt.zip")))) {
            zip.putNextEntry(new ZipEntry("N47E011.hgt"));
            // A tile is 1201 × 1201 samples, each two bytes.
            byte[] row = new byte[2 * 1201];
            // 700 = 2 × 256 + 188, so each sample is the byte pair 2, 188.
            for (int x = 0; x < 1201; x++) { row[2 * x] = 700 >> 8; row[2 * x + 1] = (byte) (700 & 0xff); }   // 700 m, big-endian
            for (int y = 0; y < 1201; y++) zip.write(row);
        }
        run.file("WayPoints").mkdirs();
        // Fields read as id, kind, name, lon, lat, altitude. The altitude sits 12 m above the
        // tile's 700 m.
        Files.write(run.file("WayPoints/hut.wpt").toPath(), "1 flag Mountain~Hut 11.51000 47.50400 712.0\n".getBytes());
        run.create();
        // Commands are sent only after the service's background setup has set btDevices.
        ServiceRun.await(() -> run.service.btDevices != null);
        run.send("begin", "2024-05-01-10-00", null);
        run.send("start", null, null);
        double[][] fixes = {{47.5004, 11.5004}, {47.5005, 11.5006}, {47.50405, 11.51005}};   // the last one 6 m from the hut
        double[] baro = new double[fixes.length];
        for (int i = 0; i < fixes.length; i++) {
            for (int k = 0; k < 40; k++) pressure(sensors, 950);
            run.fix(fixes[i][0], fixes[i][1], 648);
            ServiceRun.idle(1);
            if (i > 0) baro[i] = run.lastPoint().getDoubleExtra("baro_alt", 0);   // none while the tile is read at the first fix
        }
        assertEquals(700.0, baro[1], 0.01);      // SRTM3
        assertEquals(712.0, baro[2], 0.01);      // the waypoint
        // One calibration from the tile, one from the waypoint.
        assertEquals(2, run.service.calibrationSamples);
        String track = new String(Files.readAllBytes(run.file("gps/current_track.gps").toPath()));
        // 712 − 700 = 12 m, the correction the waypoint applies to the SRTM3 value.
        assertTrue(track, track.contains("#calibration 12.0"));
    }

    /**
     * Delivers one pressure reading to the registered listeners. The pressure sensor must already
     * have been added with addSensor.
     */
    static void pressure(SensorManager sensors, float hPa) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PRESSURE)).setValues(new float[] {hPa}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }
}
