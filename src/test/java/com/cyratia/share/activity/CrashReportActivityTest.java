package com.cyratia.share.activity;

import static com.cyratia.share.activity.Ui.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportActivityTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** Lets all but the System.exit that ends the crash handler: the test's JVM goes on. */
    static final class NoExit extends SecurityManager {
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkPermission(Permission perm, Object context) { }
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    /** A background thread of the app dies of an uncaught exception. */
    @SuppressWarnings("removal")
    private void crash() throws Exception {
        Thread thread = new Thread(() -> { throw new IllegalStateException("GPS lost"); }, "tracking");
        // The manager is set only around the crash. The handler runs on the dying thread, so the
        // refused exit ends just that thread.
        System.setSecurityManager(new NoExit());
        try {
            thread.start();
            // Bounded, so a handler that hangs fails the assertions instead of blocking the test
            // run.
            thread.join(10000);
        } finally {
            // Reset in finally so that later tests run without the manager, even when join fails.
            System.setSecurityManager(null);
        }
    }

    @Before
    public void freshFileProvider() throws Exception {
        Ui.freshFileProvider();
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
    }

    @Test
    public void aCrashWritesTheReportAndSubmitSendsItWithTheLogs() throws Exception {
        new File(app.getFilesDir(), "log").mkdirs();
        Files.write(new File(app.getFilesDir(), "log/logfile.txt").toPath(), "app log\n".getBytes());
        Files.write(new File(app.getFilesDir(), "log/service_log.txt").toPath(), "service log\n".getBytes());

        crash();
        // The report lists a [THREAD] section with the thread name, then an [EXCEPTION] section
        // with the exception's text.
        assertTrue(read("crash_report.txt").contains("[THREAD]\ntracking\n[EXCEPTION]\njava.lang.IllegalStateException: GPS lost\n"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());

        CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
        assertEquals("sTracks-1.000\ncom.cyratia.stracks", activity.titleView.getText().toString());
        // The message is the exception, a blank line, then frames starting with "at"; the first
        // frame is this test's lambda.
        assertTrue(activity.messageView.getText().toString().startsWith("java.lang.IllegalStateException: GPS lost\n\nat com.cyratia.share.activity.CrashReportActivityTest"));

        dialog(activity).getPositiveButton().performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("GPS lost"));
        // The attachment order is fixed: the report first, then logfile.txt, then service_log.txt.
        assertEquals(List.of(Uri.parse("content://com.cyratia.stracks/files/crash_report.txt"),
                Uri.parse("content://com.cyratia.stracks/files/log/logfile.txt"),
                Uri.parse("content://com.cyratia.stracks/files/log/service_log.txt")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // Reading through the resolver proves the provider serves the log under the files root.
        assertEquals("app log\n", new String(app.getContentResolver().openInputStream(
                Uri.parse("content://com.cyratia.stracks/files/log/logfile.txt")).readAllBytes()));
    }

    @Test
    public void aCrashWithinFiveSecondsOfTheLastOneOpensNoReport() throws Exception {
        // A timestamp 2 s old falls inside the five-second window. The report is still written,
        // but no activity is started.
        app.getSharedPreferences("GlobalExceptionHandler", Context.MODE_PRIVATE).edit()
                .putLong("TIMESTAMP", System.currentTimeMillis() - 2000).commit();

        crash();
        assertTrue(read("crash_report.txt").contains("GPS lost"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
