package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsPlaybackTest.TestProviders.class)
public class GpsPlaybackTest {

    /** The phone's mock locations, which Robolectric's ShadowLocationManager lacks: a test provider's fix goes to that provider's listeners. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        /**
         * Enabling a test provider enables the provider of that name.
         */
        @Implementation
        protected void setTestProviderEnabled(String provider, boolean enabled) {
            setProviderEnabled(provider, enabled);
        }

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            simulateLocation(location);
        }
    }

    @Test
    public void playReplaysTheTrackAtItsSpeedOffTheMainThreadAndStopEndsIt() throws Exception {
        ServiceRun run = new ServiceRun();
        File trk = run.file("ride.trk");
        try (FileWriter w = new FileWriter(trk)) {
            w.write("X1000000 10 10\nTride\n");
            // Eight points, one second apart, each 0.0001° further north.
            for (int i = 0; i < 8; i++) w.write("P" + (1714557600 + i) + " 11000000 " + (47000000 + i * 100) + " 6000 80 0 0 0 0 0 0\n");
        }
        AppOpsManager ops = (AppOpsManager) run.app.getSystemService(Context.APP_OPS_SERVICE);
        // The app op allows mock locations, so the player may feed the test provider.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), run.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        List<Location> got = new ArrayList<>();
        LocationManager lm = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        // Fixes are delivered on the main looper, which await() keeps running.
        lm.requestLocationUpdates("gps", 0, 0f, (LocationListener) got::add, Looper.getMainLooper());

        // as DialogButtonListener starts it: five times as fast, with gaps kept
        Intent play = new Intent(run.app, GpsService.class).putExtra("cmd", "play").putExtra("skip", true)
                .putExtra("file", trk.getPath()).putExtra("speed", 5f).putExtra("start", 0).putExtra("accuracy", 3f);
        ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class, play).create().startCommand(0, 1);
        GpsPlayer player = gps.get().player;
        // The check runs straight after startCommand returns, so replay must continue off the main
        // thread.
        assertTrue("replaying after onStartCommand returned", player.playFile.exists());
        ServiceRun.await(() -> got.size() >= 2);
        gps.withIntent(new Intent(run.app, GpsService.class).putExtra("cmd", "stop")).startCommand(0, 2);
        assertTrue(shadowOf(gps.get()).isStoppedBySelf());
        assertFalse(player.playFile.exists());

        // The second point: 47000000 + 100 millionths of a degree = 47.0001.
        assertEquals(47.0001, got.get(1).getLatitude(), 1e-7);
        assertEquals(40f, got.get(1).getSpeed(), 0.01);    // 8 m/s five times as fast
        assertEquals(3f, got.get(1).getAccuracy(), 0.01);
        long gap = got.get(1).getTime() - got.get(0).getTime();
        // At five times the speed, a 1 s gap becomes about 200 ms. The bounds allow for scheduling
        // jitter.
        assertTrue("a second in a fifth: " + gap, gap >= 150 && gap < 900);
        Thread.sleep(1000);                     // the rest would have been replayed by now
        ServiceRun.idle(0);
        // Without the stop, the remaining six points would have arrived within about 1.2 s.
        assertTrue("at most the point under way after stop: " + got.size(), got.size() <= 4);
    }
}
