package com.cyratia.stracks;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** The crash report of the last run, sent at the start, and the logs of a finished track, sent to the track server. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogUploadTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    ServerSocket[] trackServer;
    File server;
    File report;

    @Before
    public void crashedBefore() throws Exception {
        server = folder.newFolder("tracks");
        // The report lies in the app's files folder before start, as a crash in an earlier run
        // leaves it.
        report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash_report.txt");
        trackServer = MapSensorsRun.trackServer(server);
        Files.write(report.toPath(), "[EXCEPTION]\njava.lang.IllegalStateException: GPS lost\n".getBytes());
    }

    @After
    public void stop() throws Exception {
        MapSensorsRun.stop(trackServer);
    }

    @Test
    public void theCrashReportIsSentAtTheStartAndTheLogsWhenATrackIsFinished() throws Exception {
        MapSensorsRun.user("anna", "secret");
        RideRun run = new RideRun();
        sTracksActivity a = run.start(47.0, 11.0);
        File sent = new File(server, "anna/crash/crash_report.txt");
        // The server files the report under the user's name, anna/crash/.
        run.await(sent::exists);
        assertTrue(new String(Files.readAllBytes(sent.toPath())).contains("GPS lost"));
        // After the upload a crash_report_sent.txt marker appears and the report itself is gone.
        run.await(() -> new File(a.getFilesDir(), "crash_report_sent.txt").exists());
        assertFalse(report.exists());

        a.rightButton.performClick();                      // START
        run.idle(1);
        RideTest.ride(run, 1, 3);
        a.rightButton.performClick();                      // STOP
        run.idle(1);
        a.lapButton.performClick();                        // FINISH
        run.dialog().getPositiveButton().performClick();
        // A finished track's log is filed under anna/log/ with the track's name.
        File log = new File(server, "anna/log/" + a.trackName + ".log");
        run.await(log::exists);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("init_activity"));
    }

    @Test
    public void aCrashReportTheServerRefusesStays() throws Exception {
        // The server refuses bob. The report stays, no marker is written, and no folder is made
        // for bob.
        MapSensorsRun.user("bob", "secret");               // no account on the server
        RideRun run = new RideRun();
        sTracksActivity a = run.start(47.0, 11.0);
        // The refusal shows only in the app's log, so the test waits on that line.
        run.await(() -> a.logFile.exists() && read(a.logFile).contains("unknown user bob"));
        assertTrue(report.exists());
        assertFalse(new File(a.getFilesDir(), "crash_report_sent.txt").exists());
        assertFalse(new File(server, "bob").exists());
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            // Rethrown unchecked so that read can be used inside the BooleanSupplier lambdas.
            throw new AssertionError(e);
        }
    }
}
