package com.cyratia.share.activity;

import static com.cyratia.share.activity.Ui.dialog;
import static com.cyratia.share.activity.Ui.pickMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.cyratia.stracks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileViewerActivityTest {

    /** Started as sTracksBasic.openFileViewer starts it. */
    private static FileViewerActivity start(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileViewerActivity.class);
        intent.putExtra("file_name", file.getPath());
        intent.putExtra("menu_image", R.drawable.action_menu_white48);
        return Robolectric.buildActivity(FileViewerActivity.class, intent).setup().get();
    }

    private static String line(FileViewerActivity activity, int i) {
        return (String) activity.listView.getAdapter().getItem(i);
    }

    @Test
    public void showsTheLinesFiltersFindsAndExits() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "service_log.txt");
        Files.write(log.toPath(), "start\nGPS fix\nlap 1\ngps lost\nlap 2\nstop\n".getBytes());
        FileViewerActivity activity = start(log);
        Ui.idle();

        assertEquals("service_log.txt", activity.titleView.getText().toString());
        // After loading, the count is 6 and the position shows the last line: "6 / 6".
        assertEquals("6", activity.lineCountView.getText().toString());
        assertEquals("6 / 6", activity.positionView.getText().toString());
        assertEquals("GPS fix", line(activity, 1));

        activity.menuButton.performClick();
        pickMenu("Filter");
        // The filter ignores case: "GPS" keeps "GPS fix" and "gps lost", so 2 lines.
        Ui.answer(dialog(activity), "GPS");
        assertEquals("2", activity.lineCountView.getText().toString());
        assertEquals("gps lost", line(activity, 1));

        activity.menuButton.performClick();
        pickMenu("Filter");
        // Negative answers clear the filter and bring back all 6 lines.
        dialog(activity).getNegativeButton().performClick();
        assertEquals("6", activity.lineCountView.getText().toString());

        activity.menuButton.performClick();
        pickMenu("Find");
        Ui.answer(dialog(activity), "lap");
        // Match indexes are zero-based: 2 is "lap 1". A click on any row goes to the next match,
        // 4, which is "lap 2".
        assertEquals(2, activity.matchIndex);
        activity.listView.getAdapter().getView(0, null, activity.listView).performClick();
        assertEquals(4, activity.matchIndex);
        // The current match is drawn yellow.
        assertEquals(Color.YELLOW, ((TextView) activity.listView.getAdapter().getView(4, null, activity.listView)).getCurrentTextColor());

        activity.menuButton.performClick();
        pickMenu("Exit");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("file_viewer"));
    }

    @Test
    public void aFileThatDoesNotExistShowsNoLines() {
        // For a missing file the title still shows the file name, and the list is empty.
        FileViewerActivity activity = start(new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/logfile.txt"));

        assertEquals("logfile.txt", activity.titleView.getText().toString());
        assertEquals(0, activity.listView.getAdapter().getCount());
    }
}
