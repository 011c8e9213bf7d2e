package com.cyratia.stracks;

import static com.cyratia.stracks.SettingsRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import servers.FileServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    ServerSocket server;

    @After
    public void stop() throws Exception {
        // The property sends the app's port 9668 to the test server. Clearing it keeps it from
        // outliving the test.
        System.clearProperty("stracks.port.9668");
        server.close();
    }

    static void write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    @Test
    public void theUpdateCheckReadsTheVersionFilesAndOffersTheNewerVersion() throws Exception {
        // the update host's files: version 1.5 (the app is 1.0)
        File folder = Files.createTempDirectory("updates").toFile(), stracks = new File(folder, "www/android/stracks");
        // The folder holds the update host's files under www/android/stracks. version.txt holds
        // 1.500, and the apk is named sTracks-1.50.apk.
        write(new File(stracks, "version.txt"), "1.500\n".getBytes());
        write(new File(stracks, "revision.txt"), "r1500\n".getBytes());
        write(new File(stracks, "buildtime.txt"), "2030/01/01 12:00:00\n".getBytes());
        byte[] apk = "the new apk".getBytes();
        write(new File(stracks, "sTracks-1.50.apk"), apk);
        // Port 0 lets the system choose a free port, which is handed to the app through
        // stracks.port.9668.
        server = FileServer.start(0, folder);
        System.setProperty("stracks.port.9668", "" + server.getLocalPort());
        Field roots = FileProvider.class.getDeclaredField("sCache");  // FileProvider keeps the last test's files folder
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        // Set before start() so that the app runs as the "local" edition.
        edition("local");
        start();
        Intent install = null;
        // Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper so posted work
        // runs. On timeout, install stays null and the next line throws.
        for (int i = 0; i < 500 && (install = shadowOf(app()).getNextStartedActivity()) == null; i++) { Thread.sleep(20); idle(); }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands byte for byte in tmp/sTracks.apk under the files folder.
        assertArrayEquals(apk, Files.readAllBytes(new File(app().getFilesDir(), "tmp/sTracks.apk").toPath()));
        // After the check, app.log in the served folder holds a line naming " sTracks ".
        assertTrue(new String(Files.readAllBytes(new File(stracks, "app.log").toPath())).contains(" sTracks "));
    }
}
