/*
 * Shows a crash report and prepares an email share intent for it. The title line holds the app
 * name, build number and package, and the trimmed stack trace shows exception lines in red and
 * app-package lines in yellow. The intent carries the plain text plus any crash or log files that
 * exist, as content URIs. All input comes from intent extras read in onCreate. The Cancel/Submit
 * buttons and the dialog shown at the end hand control to CrashReportClickListener and
 * DialogActionListener with codes 0 and 1. onCreate only stores shareIntent and attachments in
 * fields; it never starts the intent.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog.DialogFragmentBuilder;
import util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CrashReportActivity extends Activity {
    LinearLayout rootLayout;
    TextView titleView;
    ScrollView scrollView;
    TextView messageView;
    LinearLayout buttonLayout;
    Intent shareIntent;
    DialogFragmentBuilder dialog;
    ArrayList attachments;

    /**
     * Returns null for a null name. The FileProvider must be declared with the package name as its
     * authority.
     */
    final Uri getFileUri(String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(fileName);

        String auth = getPackageName();

        return FileProvider.getUriForFile(this, auth, file);
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static field, so the setting affects every DialogFragmentBuilder created afterwards.
        // It is set before the dialog at the end is built.
        DialogFragmentBuilder.defaultStyle = 2;
        Log.v("sTracksLog", "CrashReportDialog: onCreate");


        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setPadding(10, 10, 10, 10);

        titleView = new TextView(this);
        titleView.setTextSize(19);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xff777777);
        titleView.setPadding(10, 10, 10, 10);
        rootLayout.addView(titleView);

        scrollView = new ScrollView(this);
        messageView = new TextView(this);
        messageView.setTextSize(16);
        messageView.setTextColor(Color.WHITE);
        messageView.setTypeface(Typeface.MONOSPACE);
        scrollView.addView(messageView);
        // getLayoutParams returns LinearLayout.LayoutParams only after addView, so the casts below
        // must follow it. Weight 1 gives the scroll view the space between the title and the
        // buttons.
        rootLayout.addView(scrollView);
        ((LinearLayout.LayoutParams)scrollView.getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams)scrollView.getLayoutParams()).topMargin = 10;
        ((LinearLayout.LayoutParams)scrollView.getLayoutParams()).bottomMargin = 15;

        buttonLayout = new LinearLayout(this);
        Button button = new Button(this);
        button.setText("Cancel");
        button.setTextSize(18);
        button.setOnClickListener(new CrashReportClickListener(this, 0));
        // Same order here: the weight is set after addView, and equal weights split the row in
        // two.
        buttonLayout.addView(button);
        ((LinearLayout.LayoutParams)button.getLayoutParams()).weight = 1;
        Button button2 = new Button(this);
        button2.setText("Submit");
        button2.setTextSize(18);
        button2.setOnClickListener(new CrashReportClickListener(this, 1));
        buttonLayout.addView(button2);
        ((LinearLayout.LayoutParams)button2.getLayoutParams()).weight = 1;
        rootLayout.addView(buttonLayout);

        setContentView(rootLayout);


        String package_name = getPackageName();
        int version = AppUtils.getVersionCode(this);
        String build_name;
        // Version 1234 gives "1.234" and version 57 gives "0.57". Locale.US keeps the decimal
        // point.
        if (version >= 1000) {
            build_name = String.format(Locale.US, "%.3f", version * 0.001f);
        } else {
            build_name = String.format(Locale.US, "%.2f", version * 0.01f);
        }
        Intent intent = getIntent();
        String app_name = intent.getStringExtra("CrashAppName");
        // CrashText must be present, since it is split below.
        String stacktrace = intent.getStringExtra("CrashText");

        String subject = app_name + "-" + build_name + "\n" + package_name;
        String body = subject + "\n\n";
        String styledText = "";

        String[] lines = stacktrace.split("\n");
        for (String s : lines) {
            s = s.trim();
            // The body holds plain trimmed lines separated by blank lines, while the styled copy
            // uses HTML breaks.
            body += s + "\n\n";
            // Red takes precedence: a line with both matches stays red.
            if (s.indexOf("Exception") != -1) {
                s = "<font color='red'>" + s + "</font>";
            }
            else if (s.indexOf("com.cyratia") != -1) {
                s = "<font color='yellow'>" + s + "</font>";
            }
            styledText += s + "<br><br>";
        }

        titleView.setText(subject);
        messageView.setText(AppUtils.fromHtml(styledText));

        final String crash_path = intent.getStringExtra("CrashPath");
        final String log1_path = intent.getStringExtra("Log1Path");
        final String log2_path = intent.getStringExtra("Log2Path");

        Log.v("sTracksLog", "crash_path: " + crash_path);
        Log.v("sTracksLog", "log1_path: " + log1_path);
        Log.v("sTracksLog", "log2_path: " + log2_path);

        // CrashPath and Log2Path must be present, while Log1Path may be absent. Only files that
        // exist get a URI.
        final Uri crash_uri = new File(crash_path).exists() ? getFileUri(crash_path) : null;
        final Uri log1_uri = (log1_path != null && new File(log1_path).exists()) ? getFileUri(log1_path) : null;
        final Uri log2_uri = new File(log2_path).exists() ? getFileUri(log2_path) : null;

        // Attachments keep the order crash, log1, log2, skipping missing files.
        attachments = new ArrayList();
        if (crash_uri != null) {
            attachments.add(crash_uri);
        }
        if (log1_uri != null) {
            attachments.add(log1_uri);
        }
        if (log2_uri != null) {
            attachments.add(log2_uri);
        }


        // The subject is rebuilt as a single-line email subject, unlike the two-line title.
        subject = "Crash Report  " + app_name + " " + build_name;
        // SEND_MULTIPLE carries the list in EXTRA_STREAM. The grant flags let the receiving app
        // open the content URIs.
        shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        String [] recipients = {"reports@app.example"};
        shareIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        List resInfoList = getPackageManager().queryIntentActivities(shareIntent, 0);
        int activityCount = resInfoList.size();


        // ask the user to submit the report
        dialog = new DialogFragmentBuilder(this, "sTracks: Internal Error");
        dialog.setMessage("Please submit a crash report to reports@app.example.");
        dialog.setPositiveButton("Submit", new DialogActionListener(this, 0));
        dialog.setNegativeButton("Cancel", new DialogActionListener(this, 1));
        dialog.displayDialog(false);
    }
}
