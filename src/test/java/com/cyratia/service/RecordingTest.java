package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Test
    public void beginStartLapStopFinishRecordsTheFixesAndKeepsTheTrack() throws Exception {
        ServiceRun run = new ServiceRun();
        // Automatic laps are set to trigger after 1 km. The assertion on lap 1 below depends on
        // this.
        run.prefs.edit().putInt("lap_auto_mode", 2).putInt("lap_auto_dist", 1).apply();
        run.create();
        run.send("begin", "2024-05-01-10-00", null);
        run.send("start", null, null);
        for (int i = 0; i < 5; i++) {
            // Each step is 0.003° north (about 333.6 m) and 100 m higher.
            run.fix(47.0 + i * 0.003, 11.0, 600 + i * 100);
            ServiceRun.idle(1);
        }
        // One more second, so the last fix's trackpoint is broadcast and written.
        ServiceRun.idle(1);
        run.send("lap", null, null);
        String track = new String(Files.readAllBytes(run.file("gps/current_track.gps").toPath()));
        assertTrue(track.startsWith("2024-05-01-10-00\ngps:enabled\n"));
        assertTrue(track.contains("#start "));
        assertTrue(track.contains(" 11.000000 47.012000 "));
        // The lap is sent after all the fixes, so its marker is the last line of the file.
        assertTrue(track.endsWith("#lap\n"));

        List<Intent> points = run.broadcasts("STRACKS_UPDATE_TRACKPOINT");
        Intent last = points.get(points.size() - 1);
        double dst = last.getDoubleExtra("dst", 0);
        // Roughly 1329 m, which the notification below shows as 1.33 km.
        assertEquals(4 * 333.6 * 0.996, dst, 1.0);           // four steps of 0.003 degrees
        assertEquals(8f, last.getFloatExtra("spd", 0), 0.01);
        assertTrue(last.getLongExtra("time", 0) > 0);
        assertEquals(300.0, run.service.currentAscent(), 0.01); // three climbs of 100 m after the first
        boolean lap = false;
        for (Intent p : points) lap |= p.getIntExtra("lap", 0) == 1;
        assertTrue("a lap after 1 km", lap);

        Notification n = shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9661);
        String shown = ((TextView) n.contentView.apply(run.app, new FrameLayout(run.app)).findViewById(2130968829)).getText().toString();
        assertTrue(shown, shown.startsWith("1.33 km") && shown.contains("300↑m"));

        run.send("stop", null, null);
        run.send("finish", null, null);
        // finish renames the current track after the track's name and writes a .log next to it.
        assertFalse(run.file("gps/current_track.gps").exists());
        String kept = new String(Files.readAllBytes(run.file("gps/2024-05-01-10-00.gps").toPath()));
        assertTrue(kept.contains("#stop "));
        assertTrue(run.file("gps/2024-05-01-10-00.log").exists());
    }
}
