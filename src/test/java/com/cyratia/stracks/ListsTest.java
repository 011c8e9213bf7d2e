package com.cyratia.stracks;

import static com.cyratia.stracks.MapSensorsRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyratia.activity.FilePickerActivity;
import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.share.activity.WebViewActivity1;

import fit.TrackWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @After
    public void hosts() {
        // Runs after every test, passed or failed, so that hosts set by one test do not reach the
        // next.
        clearHosts();
    }

    /**
     * Opens the menu item, checks the request code and target class, and returns the started
     * intent so the test can answer it.
     */
    static ShadowActivity.IntentForResult opened(sTracksActivity a, String item, int requestCode, Class<?> screen) {
        menu(a, item);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void theTrackListCourseListAndFilePickerOpenAndTheirChoicesAreLoaded() throws Exception {
        sTracksActivity a = start();

        // the track list hands back a text file, the log: it opens in the file viewer
        ShadowActivity.IntentForResult tracks = opened(a, "Tracks", 9002, TrackListActivity.class);
        assertEquals(a.trackFolder.getPath(), tracks.intent.getStringExtra("extra_track_folder"));
        shadowOf(a).receiveResult(tracks.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_file_path", a.logFile.getPath()).putExtra("extra_txt_file", 1));
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(a.logFile.getPath(), viewer.getStringExtra("file_name"));

        // the course list hands back a course: it is the map's main track
        File course = new File(a.courseFolder, "Pass.trk");
        TrackWriter writer = new TrackWriter(course);
        writer.writeHeader("Pass", "", null);
        for (int i = 0; i < 5; i++)
            writer.writePoint(0, 1700000000000L + i * 10000L, 10.45 + i * 0.001, 46.5 + i * 0.001, 1800 + 10 * i, 5, 10.0, 150.0 * i, 10.0 * i, 0, 0, 0, 0);
        writer.close();
        ShadowActivity.IntentForResult courses = opened(a, "Courses", 9008, TrackListActivity.class);
        assertEquals(a.courseFolder.getPath(), courses.intent.getStringExtra("extra_track_folder"));
        shadowOf(a).receiveResult(courses.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_file_path", course.getPath()).putExtra("extra_course", 1));
        // Loading runs in the background. The course fills trackPoints, and secondaryPoints stays
        // empty.
        waitFor(() -> overlay(a, "trackPoints").size() == 5);
        assertEquals(0, overlay(a, "secondaryPoints").size());

        // the file picker hands back a GPS log: it is imported as a track under the log's name
        ShadowActivity.IntentForResult picker = opened(a, "Load Track", 9009, FilePickerActivity.class);
        assertEquals(a.pickerDir.getPath(), picker.intent.getStringExtra("file_path"));
        File log = new File(a.pickerDir, "ride.gps");
        try (FileWriter out = new FileWriter(log)) {
            out.write("2024-05-01-10-00\nGPS\n");
            for (int i = 0; i < 5; i++)
                out.write((1714557600000L + i * 10000L) + " " + (11.0 + i * 0.001) + " 47.0 600 5 0 0 600 20 0 1013 120 200 0 0\n");
        }
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", log.getPath()));
        // The track is named after the log's first line, not after its file name "ride".
        File track = new File(a.trackFolder, "2024-05-01-10-00.trk");
        // Waits for both the loading flag and the file, since the file can exist before loading
        // ends.
        waitFor(() -> !a.loadingTrack && track.exists());
    }

    @Test
    public void aHelpPageOpensInTheHelpViewer() throws Exception {
        sTracksActivity a = start();
        menu(a, "Accounts");
        // The dialog's title icon opens that dialog's help page.
        dialog(a).getTitleIconButton().performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity1.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/help/accounts.html", help.getStringExtra("url"));
    }
}
