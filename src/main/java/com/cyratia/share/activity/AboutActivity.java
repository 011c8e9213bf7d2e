/*
 * Shows a text file's contents in a scrolling monospace view, under a title, with a row of three
 * buttons below it. The file path and the title come from intent extras. A title of exactly
 * "Release Notes" hides the outer buttons and renames the middle one "OK". Otherwise Update and
 * Close get AboutResultListener with codes 0 and 1, and the middle button keeps "Uninstall". All
 * work happens once in onCreate, and the file is read on the UI thread.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class AboutActivity extends Activity {
    private File file;
    private TextView textView;
    private ScrollView scrollView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extras must be present and must hold a title. The title comparison is exact and
        // case-sensitive.
        Bundle extras = intent.getExtras();
        String path = extras.getString("file_name");
        String title = extras.getString("title");
        boolean releaseNotes = title.equals("Release Notes");

        if (path != null) {
            file = new File(path);
        }

        LinearLayout mainView = new LinearLayout(this);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.setBackgroundColor(Color.BLACK);

        // text view
        textView = new TextView(this);
        textView.setBackgroundColor(Color.BLACK);
        textView.setSingleLine(false);
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.MONOSPACE);
        scrollView = new ScrollView(this);
        scrollView.addView(textView);
        LinearLayout.LayoutParams params;
        // Height 0 with weight 1 gives the scroll view all the height left after the button row.
        params = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0);
        params.weight = 1.0f;
        mainView.addView(scrollView, params);

        // buttons
        LinearLayout bposLayout = new LinearLayout(this);
        // Width 0 with equal weights splits the row into thirds. The same params object is reused
        // for all three buttons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        lp.leftMargin = 1;
        lp.rightMargin = 1;

        Button button = new Button(this);
        button.setPadding(0, 10, 0, 10);
        button.setBackgroundColor(0xfff0f0f0);
        button.setTextColor(0xff000000);
        button.setText("Update");
        button.setTextSize(18);
        bposLayout.addView(button, lp);
        Button button2 = new Button(this);
        button2.setPadding(0, 10, 0, 10);
        button2.setBackgroundColor(0xfff0f0f0);
        button2.setTextColor(0xff000000);
        button2.setText("Uninstall");
        button2.setTextSize(18);
        bposLayout.addView(button2, lp);
        Button button3 = new Button(this);
        button3.setPadding(0, 10, 0, 10);
        button3.setBackgroundColor(0xfff0f0f0);
        button3.setTextColor(0xff000000);
        button3.setText("Close");
        button3.setTextSize(18);
        bposLayout.addView(button3, lp);

        mainView.addView(bposLayout);

        setContentView(mainView);


        // Behaviour
        if (releaseNotes) {
            // INVISIBLE rather than GONE keeps the empty slot, so the OK button stays in the
            // middle.
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setOnClickListener(new AboutResultListener(this, 0));
        }

        if (releaseNotes) {
            button2.setText("OK");
        }
        // The listener gets the releaseNotes flag in both modes, so it serves both the Uninstall
        // role and the OK role.
        button2.setOnClickListener(new UninstallClickListener(this, releaseNotes));

        if (releaseNotes) {
            button3.setVisibility(View.INVISIBLE);
        } else {
            button3.setOnClickListener(new AboutResultListener(this, 1));
        }

        setTitle(title);

        // A missing path and a missing file both end in this placeholder text.
        if (file == null || !file.exists()) {
            textView.setText("non-existing file");
        } else {

            int numberOfLines = 512;
            String [] ringBuffer = new String[numberOfLines];


            String line_from_file;
            int index = 0;
            try {
                // Any read error ends the loop, and the lines stored before it are still shown.
                BufferedReader reader = new BufferedReader(new FileReader(file));
                while ((line_from_file = reader.readLine()) != null) {
                    // Reading stops at 512 lines, so index never exceeds numberOfLines. As a
                    // result index % numberOfLines equals index, and start below comes out as 0:
                    // at most the first 512 lines are shown, in file order.
                    if (index >= numberOfLines) break;
                    ringBuffer[index++ % numberOfLines] = line_from_file;
                }
                reader.close();
            }
            catch (Exception e) {
                // show the lines read so far
            }

            int start = index - numberOfLines;
            if (start < 0) start = 0;
            // Each line gets a trailing newline, so the text ends with one.
            for (int i=start; i<index; i++) {
                textView.append(ringBuffer[i % numberOfLines]);
                textView.append("\n");
            }
        }
    }
}
