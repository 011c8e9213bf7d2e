package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestartIndoorTest {

    @Test
    public void aNewServiceResumesTheCurrentTrack() throws Exception {
        ServiceRun run = new ServiceRun();
        run.file("gps").mkdirs();
        // The start time is set a minute in the past, so the reloaded points come before any new
        // fix.
        long t = System.currentTimeMillis() - 60000;
        try (FileWriter w = new FileWriter(run.file("gps/current_track.gps"))) {
            w.write("2024-05-01-10-00\ngps:enabled\n# t lon lat alt acc gps_alt srtm3_alt baro_alt dst spd prs hrt pwr cad tmp\n#start " + t + "\n");
            w.write(t + " 11.000000 47.000000 552.0 5.0 552.0 -9999.0 -9999.0 0.00 8.00 0.0 0 0 0.0 0.0\n");
            // The second point's running distance of 332.18 m is what a reload must restore.
            w.write((t + 1000) + " 11.000000 47.003000 652.0 5.0 602.0 -9999.0 -9999.0 332.18 8.00 0.0 0 0 0.0 0.0\n");
        }
        run.create();
        assertEquals("2024-05-01-10-00", run.service.trackName);
        assertEquals(332.18, run.service.totalDistance, 0.01);
        // Another 0.003° north, so the distance should double.
        run.fix(47.006, 11.0, 752);
        ServiceRun.idle(2);
        List<Intent> points = run.broadcasts("STRACKS_UPDATE_TRACKPOINT");
        assertEquals(2 * 332.18, points.get(points.size() - 1).getDoubleExtra("dst", 0), 1.0);
        String track = new String(Files.readAllBytes(run.file("gps/current_track.gps").toPath()));
        assertTrue(track.startsWith("2024-05-01-10-00\n"));
        // 752 − 48 = 704, with the same offset as 648 → 600 elsewhere.
        assertTrue(track.contains(" 11.000000 47.006000 704.0 "));   // appended after the reloaded points
    }

    @Test
    public void indoorModeMovesAVirtualPositionAtTheGivenSpeed() throws Exception {
        ServiceRun run = new ServiceRun();
        run.create();
        run.send("begin", "indoor-ride", null);
        // "indoor" with "10" gives a virtual speed of 10, which wheel_spd reports.
        run.send("start", "indoor", "10");
        ServiceRun.idle(3);
        run.fix(47.5, 11.5, 600);                       // GPS fixes are ignored indoors
        ServiceRun.idle(1);
        List<Intent> points = run.broadcasts("STRACKS_UPDATE_TRACKPOINT");
        Intent last = points.get(points.size() - 1);
        assertEquals(10f, last.getFloatExtra("wheel_spd", 0), 0.001);
        // 10 × 4 s: both idles count, the three seconds and the one after the ignored fix.
        assertEquals(40f, last.getFloatExtra("wheel_dst", 0), 0.001);
        assertEquals(0.0, last.getDoubleExtra("lat", 1), 0.01);  // on a 1 km circle around the last known location
        assertEquals(3 * 10 * 0.996, run.service.totalDistance, 0.5);
        // No barometer value indoors: the -9999 that the track file also uses where a value is
        // missing.
        assertEquals(-9999.0, last.getDoubleExtra("baro_alt", 0), 0.0);

        // an outdoor ride after it follows the GPS again
        run.send("stop", null, null);
        run.send("begin", "outdoor-ride", null);
        run.send("start", null, null);
        run.fix(47.6, 11.6, 600);
        ServiceRun.idle(1);
        assertEquals(47.6, run.lastPoint().getDoubleExtra("lat", 0), 0.0001);
    }

    @Test
    public void startWithoutBeginIsRefused() {
        ServiceRun run = new ServiceRun();
        // Without begin there is no track file, so start is refused with a toast and no writer is
        // opened.
        run.send("start", null, null);
        assertEquals("GPS FILE NOT EXISTING", ServiceRun.toast());
        assertTrue(run.service.gpsWriter == null);
    }
}
