package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AboutToastActivityTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This depends on the exact view tree: the content root holds a LinearLayout whose first child
     * is a ScrollView wrapping the TextView. Any layout change breaks this helper.
     */
    private static String aboutText(AboutActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ScrollView scroll = (ScrollView) ((LinearLayout) content.getChildAt(0)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void aboutShowsTheFileAndUpdateReturnsItsResult() throws Exception {
        File notes = folder.newFile("about.txt");
        Files.write(notes.toPath(), "sTracks 1.0\nfirst line\n".getBytes());
        Intent intent = new Intent().putExtra("file_name", notes.getPath()).putExtra("title", "About");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        assertEquals("sTracks 1.0\nfirst line\n", aboutText(activity));
        assertEquals("About", activity.getTitle());

        // The root layout's second child is the button row: child 0 answers "update" and child 1
        // answers "cancel".
        LinearLayout buttons = (LinearLayout) ((LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals("update", result.getStringExtra("extra_about_result"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void releaseNotesOfAMissingFile() {
        Intent intent = new Intent().putExtra("file_name", "/no/such/file").putExtra("title", "Release Notes");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        assertEquals("non-existing file", aboutText(activity));
        LinearLayout buttons = (LinearLayout) ((LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // For a missing file the update button is INVISIBLE, so it keeps its space in the row,
        // while cancel still works.
        assertEquals(View.INVISIBLE, buttons.getChildAt(0).getVisibility());
        buttons.getChildAt(1).performClick();
        assertEquals("cancel", Shadows.shadowOf(activity).getResultIntent().getStringExtra("extra_about_result"));
    }

    @Test
    public void toastShowsTitleAndTextThenFinishesAfterItsDuration() {
        // The duration is in milliseconds.
        Intent intent = new Intent().putExtra("title", "Lap 2").putExtra("text", "12.4 km").putExtra("duration", 2000);
        ToastActivity activity = Robolectric.buildActivity(ToastActivity.class, intent).setup().get();

        assertEquals("Lap 2", activity.titleView.getText().toString());
        assertEquals("12.4 km", activity.textView.getText().toString());
        // With 2000 ms, the activity is still open after 1 s and finishing after 3 s in total.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }
}
