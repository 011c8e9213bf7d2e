package com.cyratia.activity;

import static com.cyratia.activity.TrackListFixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyratia.stracks.sTracksRoot;

import fit.TrackReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackListActivityTest {

    static final long MAY_1 = time("2024-05-01-10-00");

    @After
    public void lightEdition() {
        sTracksRoot.proEdition = false;
        sTracksRoot.develEdition = false;
    }

    @Test
    public void listShowsEachTrackWithItsStatisticsAndTheTotalsInTheHeader() {
        File tracks = tracks();
        track(tracks, "2024-05-01-10-00", MAY_1, 101);       // 10 km in 1000 s, 200 m up
        track(tracks, "2024-05-02-09-30", MAY_1 + 86400000L, 51);  // 5 km in 500 s, 100 m up
        TrackListActivity activity = start(listIntent(tracks));

        assertArrayEquals(new String[] {
                "2024-05-02 09:30   5.0 km  0:08 h   100 m  36.0 km/h",
                "2024-05-01 10:00  10.0 km  0:17 h   200 m  36.0 km/h"}, rows(activity));
        assertEquals("2 Tracks      15 km      300 \u2191m", activity.headerBox.getText().toString());
        assertEquals("Local", activity.tabLocal.getText().toString());
        assertEquals(View.GONE, activity.tabServer.getVisibility());   // no sTracks user
        assertEquals(View.GONE, activity.tabStrava.getVisibility());   // no Strava token
        assertEquals("Trash", activity.tabTrash.getText().toString());
        assertEquals("Sync", activity.extraTabA.getText().toString());
        assertEquals("Filter", activity.extraTabB.getText().toString());
    }

    @Test
    public void anEmptyTrackFolderShowsNoTracks() {
        TrackListActivity activity = start(listIntent(tracks()));

        assertEquals(0, rows(activity).length);
        assertEquals("0 Tracks", activity.headerBox.getText().toString());
    }

    @Test
    public void detailsShowTheStatisticsOfTheTrackFile() {
        File tracks = tracks();
        track(tracks, "2024-05-01-10-00", MAY_1, 101);
        TrackListActivity activity = start(listIntent(tracks));

        tapRow(activity, 0);
        pick(dialog(), "Details");
        String details = text(shown("Punkte:"));

        assertTrue(details, details.contains("Distanz:  10.00 km"));
        assertTrue(details, details.contains("Aufstieg: 200 m"));
        assertTrue(details, details.contains("Zeit:     00:16:40"));
        assertTrue(details, details.contains("Avg-Spd:   36.0 km/h"));
        assertTrue(details, details.contains("Punkte:   101"));
    }

    @Test
    public void editSavesNameLabelDistanceAndAscentIntoTheTrackFile() {
        File tracks = tracks();
        File track = track(tracks, "2024-05-01-10-00", MAY_1, 101);
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit().putString("track_labels1", "Roadbike").commit();
        TrackListActivity activity = start(listIntent(tracks));

        Dialog edit = menu(activity, 0, "Edit");
        ((EditText) edit.findViewById(R.id.name_edit)).setText("Lake loop");
        ((EditText) edit.findViewById(R.id.description_edit)).setText("windy");
        ((EditText) edit.findViewById(R.id.label1_edit)).setText("Road");
        ((EditText) edit.findViewById(R.id.dist_edit)).setText("12.5");
        ((EditText) edit.findViewById(R.id.ascent_edit)).setText("250");
        press(edit, "OK");

        TrackReader reader = new TrackReader(track);
        assertEquals("Lake loop:windy", reader.readName());
        assertEquals("Road", reader.readTag());
        assertTrue(reader.readInfo(), reader.readInfo().endsWith("ascent=250.0;dist=12500.0;"));
        assertEquals("Road@Roadbike", activity.prefs.getString("track_labels1", ""));
        assertEquals("2024-05-01 10:00  12.5 km  0:17 h   250 m  45.0 km/h", rows(activity)[0]);
    }

    @Test
    public void deleteMovesToTheTrashAndRestoreBringsTracksBack() {
        File tracks = tracks();
        track(tracks, "2024-05-01-10-00", MAY_1, 11);
        track(tracks, "2024-05-02-10-00", MAY_1 + 86400000L, 11);
        TrackListActivity activity = start(listIntent(tracks));

        press(menu(activity, 0, "Delete"), "OK");
        press(menu(activity, 0, "Delete"), "OK");
        assertEquals(0, rows(activity).length);
        assertEquals(2, new File(tracks, "Trash").list().length);

        touch(activity.tabTrash);
        assertEquals(2, rows(activity).length);
        assertEquals("Empty Trash", activity.extraTabC.getText().toString());
        press(menu(activity, 1, "Restore Track"), "OK");
        assertTrue(new File(tracks, "2024-05-01-10-00.trk").isFile());
        assertEquals(1, rows(activity).length);

        // the trash's own menu
        activity.showTrackMenu(0, activity.trashFolder);
        pick(dialog(), "Restore All");
        press(dialog(), "OK");
        assertTrue(new File(tracks, "2024-05-02-10-00.trk").isFile());
        assertEquals(0, new File(tracks, "Trash").list().length);
        touch(activity.tabLocal);
        assertEquals(2, rows(activity).length);
    }

    @Test
    public void emptyTrashDeletesTheTracksInIt() {
        File tracks = tracks();
        track(tracks, "2024-05-01-10-00", MAY_1, 11);
        TrackListActivity activity = start(listIntent(tracks));
        press(menu(activity, 0, "Delete"), "OK");

        touch(activity.tabTrash);
        touch(activity.extraTabC);
        press(shown("Delete all tracks permanently"), "OK");

        assertEquals(0, new File(tracks, "Trash").list().length);
        assertFalse(new File(tracks, "2024-05-01-10-00.trk").exists());
        assertEquals(0, rows(activity).length);
    }

    @Test
    public void filterMovesOldOrShortTracksToTheTrash() {
        File tracks = tracks();
        SimpleDateFormat names = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        long yesterday = System.currentTimeMillis() - 86400000L;
        track(tracks, "2024-05-01-10-00", MAY_1, 101);                        // old, 10 km
        String shortRide = names.format(new Date(yesterday));
        track(tracks, shortRide, yesterday, 31);                               // new, 3 km
        String longRide = names.format(new Date(yesterday + 3600000L));
        track(tracks, longRide, yesterday + 3600000L, 101);                   // new, 10 km
        TrackListActivity activity = start(listIntent(tracks));

        // older than 30 days (the default)
        touch(activity.extraTabB);
        press(shown("Move to Trash  if"), "OK");
        press(shown("2024-05-01 10:00"), "OK");
        assertTrue(new File(tracks, "Trash/2024-05-01-10-00.trk").isFile());

        // shorter than 5 km
        touch(activity.extraTabB);
        Dialog filter = shown("Move to Trash  if");
        ((CheckBox) filter.findViewById(R.id.filter_byage)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.filter_byduration)).setChecked(true);
        press(filter, "OK");
        press(dialog(), "OK");
        assertTrue(new File(tracks, "Trash/" + shortRide + ".trk").isFile());
        assertTrue(new File(tracks, longRide + ".trk").isFile());
        assertEquals(1, rows(activity).length);
    }

    @Test
    public void loadTrackLoadCourseAndPlaybackReturnToTheMainScreen() throws Exception {
        sTracksRoot.develEdition = true;   // the devel edition offers playback (sTracksActivity, AppMetaData "devel")
        File tracks = tracks();
        File track = track(tracks, "2024-05-01-10-00", MAY_1, 11);

        TrackListActivity activity = start(listIntent(tracks));
        press(menu(activity, 0, "Load Track"), "OK");
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(track.getAbsolutePath(), result.getStringExtra("extra_file_path"));
        assertEquals(0, result.getIntExtra("extra_resume", -1));
        assertTrue(activity.isFinishing());

        activity = start(listIntent(tracks));
        Dialog course = menu(activity, 0, "Load Course");
        ((CheckBox) views(course.getWindow().getDecorView(), CheckBox.class).get(0)).setChecked(true);  // reverse
        press(course, "OK");
        result = shadowOf(activity).getResultIntent();
        File copy = new File(tracks.getParentFile(), "Courses/Course-1.trk");
        assertEquals(copy.getAbsolutePath(), result.getStringExtra("extra_file_path"));
        assertEquals(2, result.getIntExtra("extra_course", 0));
        assertEquals("TCourse-1", Files.readAllLines(copy.toPath()).get(0));
        assertEquals(11, new TrackReader(copy).getPointCount());

        activity = start(listIntent(copy.getParentFile()));
        assertEquals("Course-1", rows(activity)[0].substring(0, 8));
        Dialog load = menu(activity, 0, "Load Course");
        press(load, "OK");
        assertEquals(copy.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("extra_file_path"));
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("extra_course", 0));

        activity = start(listIntent(tracks));
        tapRow(activity, 0);
        pick(dialog(), "Playback");
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("1", shadow.getResultIntent().getStringExtra("extra_play"));
        assertEquals(track.getAbsolutePath(), shadow.getResultIntent().getStringExtra("extra_file_path"));
    }

    static void assertSamePoints(File expected, File actual) {
        List<Location> a = points(expected), b = points(actual);
        assertEquals(a.size(), b.size());
        for (int i = 0; i < a.size(); i++) {
            assertEquals(a.get(i).getTime(), b.get(i).getTime());
            assertEquals(a.get(i).getLatitude(), b.get(i).getLatitude(), 1e-6);
            assertEquals(a.get(i).getLongitude(), b.get(i).getLongitude(), 1e-6);
            assertEquals(a.get(i).getAltitude(), b.get(i).getAltitude(), 0.2);
        }
    }

    @Test
    public void exportNeedsTheFullEditionThenSharesAFitFileThatImportsBack() {
        File tracks = tracks();
        File track = track(tracks, "2024-05-01-10-00", MAY_1, 101);
        TrackListActivity activity = start(listIntent(tracks));
        tapRow(activity, 0);
        pick(dialog(), "Export");
        shown("only available in sTracks full version.");

        sTracksRoot.proEdition = true;   // what sTracksActivity sets for AppMetaData "full"
        press(menu(activity, 0, "Export"), "OK");   // Share and FIT are preselected
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.cyratia.stracks/files/export/2024-05-01-10-00.fit",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        Dialog export = menu(activity, 0, "Export");
        click(export, " Open");
        press(export, "OK");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/octet-stream", view.getType());
        assertEquals(send.getParcelableExtra(Intent.EXTRA_STREAM), view.getData());

        File fit = new File(tracks.getParentFile(), "export/2024-05-01-10-00.fit");
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("file_path", fit.getPath()));
        Dialog dialog = shown("Import Track");
        ((EditText) dialog.findViewById(R.id.name_edit)).setText("2024-05-01-11-00");
        press(dialog, "Import");
        assertSamePoints(track, new File(tracks, "2024-05-01-11-00.trk"));
        assertEquals(2, rows(activity).length);
    }

    @Test
    public void exportStoresAGpxFileThroughCreateDocumentThatImportsBack() throws Exception {
        sTracksRoot.proEdition = true;
        File tracks = tracks();
        File track = track(tracks, "2024-05-01-10-00", MAY_1, 101);
        TrackListActivity activity = start(listIntent(tracks));

        Dialog export = menu(activity, 0, "Export");
        click(export, " Store");
        click(export, " GPX");
        press(export, "OK");
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals("application/gpx+xml", create.intent.getType());
        assertEquals("2024-05-01-10-00.gpx", create.intent.getStringExtra(Intent.EXTRA_TITLE));

        File stored = new File(tracks.getParentFile(), "ride.gpx");
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(stored)));
        assertArrayEquals(Files.readAllBytes(new File(tracks.getParentFile(), "export/2024-05-01-10-00.gpx").toPath()),
                Files.readAllBytes(stored.toPath()));
        // a waypoint with its elevation ahead of the track, in GPX's order, is no track point
        Files.write(stored.toPath(), new String(Files.readAllBytes(stored.toPath()), "UTF-8")
                .replace("<trk>", "<wpt lat=\"47.1\" lon=\"11.1\"><ele>600</ele></wpt>\n<trk>").getBytes("UTF-8"));

        // the main screen hands a GPX file to the list (BackgroundTask2)
        TrackListActivity importer = start(listIntent(tracks).putExtra("extra_import_path", stored.getPath()));
        Dialog dialog = shown("Import Track");
        ((EditText) dialog.findViewById(R.id.name_edit)).setText("2024-05-01-11-00");
        press(dialog, "Import");
        assertSamePoints(track, new File(tracks, "2024-05-01-11-00.trk"));
        assertEquals(2, rows(importer).length);
    }

    @Test
    public void importOfAFitFileThatIsNoFitShowsTheErrorAndAddsNoTrack() throws Exception {
        File tracks = tracks();
        File junk = new File(tracks.getParentFile(), "notes.fit");
        Files.write(junk.toPath(), "not a FIT file".getBytes());
        TrackListActivity activity = start(listIntent(tracks));

        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("file_path", junk.getPath()));
        press(shown("FIT Error"), "OK");
        press(shown("Import Track"), "Cancel");

        assertEquals(0, rows(activity).length);
        assertEquals("[Trash]", java.util.Arrays.toString(tracks.list()));
    }
}
