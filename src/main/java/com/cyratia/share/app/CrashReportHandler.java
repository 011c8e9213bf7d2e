/*
 * Once installed as the default uncaught-exception handler, it records crashes and shows them to
 * the user. It writes the thread, exception and stack trace to crash_report.txt in the app's files
 * directory and saves the crash time in shared preferences. Unless the previous crash was within
 * five seconds, it then starts CrashReportActivity with the report text and file paths. The
 * process then exits. The two log file fields start null and are passed on as paths only when the
 * owner has set them.
 */
package com.cyratia.share.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cyratia.share.activity.CrashReportActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    Context context;
    String appName;

    File filesDir = null;
    File crashReportFile = null;
    File log1File = null;
    File log2File = null;

    public CrashReportHandler(Context context, String appName) {

        Thread.getDefaultUncaughtExceptionHandler();

        this.context = context;
        this.appName = appName;

        filesDir = context.getFilesDir();
        crashReportFile = new File(filesDir, "crash_report.txt");
    }

    /**
     * Each call truncates and rewrites the report file, since FileWriter opens without append. The
     * full printed trace is followed by one line per frame of the top-level throwable only.
     */
    private void writeCrashReport(Thread t, Throwable e) throws IOException {

        BufferedWriter writer = new BufferedWriter(new FileWriter(crashReportFile));

        // Stack trace as a string
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();

        String stackTrace = sw.toString();

        writer.write("Error: uncaught exception.");
        writer.newLine();
        writer.newLine();
        writer.write("[THREAD]");
        writer.newLine();
        writer.write(t.getName());
        writer.newLine();
        writer.write("[EXCEPTION]");
        writer.newLine();
        writer.write(e.toString());
        writer.newLine();
        if (e.getMessage() != null) {
            writer.write(e.getMessage());
            writer.newLine();
        }
        writer.newLine();
        writer.write("[STACK TRACE]");
        writer.newLine();
        writer.write(stackTrace);
        writer.newLine();
        StackTraceElement[] st = e.getStackTrace();
        for (int i = 0; i < st.length; i++) {
            writer.write(st[i].toString());
            writer.newLine();
        }
        writer.close();
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e)
    {
        // This is cleared first so that an exception thrown while this method runs is not routed
        // back into it.
        Thread.setDefaultUncaughtExceptionHandler(null);        

        long timestamp = System.currentTimeMillis();
        SharedPreferences prefs =
                context.getSharedPreferences("GlobalExceptionHandler", Context.MODE_PRIVATE);
        // On the first crash the stored default of 0 makes diff the whole epoch time, so the
        // report screen is launched.
        long diff = timestamp - prefs.getLong("TIMESTAMP", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("TIMESTAMP", timestamp);
        // commit writes synchronously, so the time is saved before System.exit below ends the
        // process.
        editor.commit();

        // STACK TRACE (AS STRING)
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();

        String stackTrace = sw.toString();

        try {
            // Write report file
            writeCrashReport(t, e);

        } catch (Exception e1) {
            // A failed write only shows a toast and falls through to the launch below, which still
            // carries the in-memory trace.
            Toast.makeText(context, e1.toString(), Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent(context, CrashReportActivity.class);

        // NEW_TASK is needed because the activity is started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("CrashAppName", appName);
        intent.putExtra("CrashException", e.toString());
        intent.putExtra("CrashText", stackTrace);
        intent.putExtra("CrashPath", crashReportFile.getPath());
        if (log1File != null) {
            intent.putExtra("Log1Path", log1File.getPath());
        }
        if (log2File != null) {
            intent.putExtra("Log2Path", log2File.getPath());
        }

        // Example: a crash at 10,000 ms after one stored at 7,000 ms gives diff 3,000, so no
        // report screen is started and the process just exits.
        if (diff > 5000) {

            // ONE_SHOT lets this pending intent be sent once. Send failures are ignored because
            // exit follows either way.
            PendingIntent launchIntent =
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            try {
                launchIntent.send();

            } catch (Exception e1) {
            }
        }

        System.exit(1);
    }
}
