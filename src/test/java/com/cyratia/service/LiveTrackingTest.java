package com.cyratia.service;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import servers.TrackServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void whileRecordingTheCommandsAndPointsReachTheServer() throws Exception {
        File home = folder.newFolder("rider");
        // The account is stored under the same user name that the prefs give below.
        Files.write(new File(home, "account.txt").toPath(), "secret\nrider@example.org\n".getBytes());
        File live = new File(home, "live.txt");
        // Port 0 lets the system choose a free port. The property carries that port in place of
        // 8888.
        ServerSocket server = TrackServer.startLive(0, folder.getRoot());
        System.setProperty("stracks.port.8888", "" + server.getLocalPort());
        try {
            ServiceRun run = new ServiceRun();
            run.prefs.edit().putString("server_host", "127.0.0.1").putString("user", "rider").putBoolean("live_tracking", true).apply();
            run.create();
            // Wifi is announced before begin, so live tracking has a network.
            run.wifi(true);
            run.send("begin", "2024-05-01-10-00", null);
            // The track must have started before start is sent.
            ServiceRun.await(() -> run.service.trackStarted);
            run.send("start", null, null);
            run.fix(47.0, 11.0, 648);
            ServiceRun.idle(1);
            ServiceRun.await(() -> text(live).contains(" trkpoint "));
            run.send("finish", null, null);
            // The server writes live.txt as messages arrive, so each check polls the file.
            ServiceRun.await(() -> text(live).contains(" trk_finish"));
            String got = text(live);
            assertTrue(got, got.startsWith("rider ") && got.contains(" trk_begin 2024-05-01-10-00\n"));
            assertTrue(got, got.contains(" trkpoint ") && got.contains(" 11.000000 47.000000 600.0 "));
        } finally {
            // Cleared and closed even on failure, so no other test meets the port or the server.
            System.clearProperty("stracks.port.8888");
            server.close();
        }
    }

    static String text(File file) {
        // A file that does not exist yet reads as "", so await keeps polling.
        try { return new String(Files.readAllBytes(file.toPath())); } catch (Exception e) { return ""; }
    }
}
