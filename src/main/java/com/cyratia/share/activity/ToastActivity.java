/*
 * Shows an optional bold title and a text, both from intent extras, in a plain vertical layout. It
 * then hands itself and the requested duration to ToastCountDownTimer.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

// ================================================================
public class ToastActivity extends Activity
// ================================================================
{
    LinearLayout layout;
    TextView titleView;
    TextView textView;

    String title = null;
    String text = null;
    /**
     * This initial value is always replaced in onCreate, by the "duration" extra or by 3000.
     */
    int duration = 1000;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The feature request must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);

		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(25, 25, 25, 25);

        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setTypeface(null, Typeface.BOLD);

        textView = new TextView(this);
        textView.setTextSize(18);

        // One params object serves both views, so each takes the full width and wraps its height.
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(titleView, frameParams);
        layout.addView(textView, frameParams);

        setContentView(layout);


        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        text = intent.getStringExtra("text");
        duration = intent.getIntExtra("duration", 3000);


        // GONE removes the title from the layout entirely, so the text moves to the top.
        if (title == null) titleView.setVisibility(View.GONE);
        else titleView.setText(title);
        textView.setText(text);

        new ToastCountDownTimer(this, duration).start();

    }




}
