package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import app.dialog.DialogFragmentBuilder;

import fit.TrackReader;
import fit.TrackWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Tracks, courses and GPS logs loaded into the main screen from the lists and the file picker it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {

    /** A .trk as the recorder writes it: one point a second, 0.001° (111 m) north each, from 47.000° N 11.000° E, at 200 W
     *  and 90 rpm, a lap after the second. */
    static File track(File folder, String name, int points) {
        File file = new File(folder, name + ".trk");
        TrackWriter writer = new TrackWriter(file);
        writer.writeHeader(name, "", null);
        for (int i = 0; i < points; i++) {
            // The lap marker comes before the third point, so the lap ends after the second.
            if (i == 2) writer.writeLapMarker();
            // 111.2 m per point matches 0.001° of latitude.
            writer.writePoint(0, 1714557600000L + i * 1000L, 11.0, 47.0 + i * 0.001, 600, 5, 8.0, 111.2 * i, 0, 0, 200, 90, 0);
        }
        writer.close();
        new TrackReader(file).saveState();
        return file;
    }

    /** Opens the list (or picker) from the menu and hands back its answer, as Android does when it closes. */
    static void pick(RideRun run, String menuItem, Intent answer) {
        run.menu(menuItem);
        // Only the intent is needed; receiveResult answers it with OK as if the list had closed.
        Intent list = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        shadowOf(run.activity).receiveResult(list, Activity.RESULT_OK, answer);
    }

    @Test
    public void aTrackPickedToResumeGoesOnRecordingFromItsEnd() throws Exception {
        RideRun run = new RideRun();
        sTracksActivity a = run.start(47.0, 11.0);
        File file = track(a.trackFolder, "2024-05-01-10-00", 4);
        pick(run, "Tracks", new Intent().putExtra("extra_file_path", file.getPath()).putExtra("extra_resume", true));
        run.await(() -> !a.loadingTrack);
        run.idle(1);

        assertEquals("2024-05-01-10-00", a.trackName);
        assertEquals(3, a.currentPage);                            // the map, with the track
        a.pagerLocked.setCurrentItem(0);                           // swiped back to the first data page
        run.idle(0);
        // Four points give three gaps: 3 × 111.2 = 333.6 m, shown as 334. Points one second apart
        // give 00:00:03.
        assertEquals("334", run.field(0, "Distance"));
        assertEquals("00:00:03", run.field(0, "Total Time"));
        // The first line of the right button reads STOP, so recording goes on from the loaded end.
        assertEquals("STOP", a.rightButton.getText().toString().split("\n")[0]);

        RideTest.ride(run, 4, 6);                                  // riding on north, then STOP and FINISH
        a.rightButton.performClick();
        run.idle(1);
        a.lapButton.performClick();
        run.dialog().getPositiveButton().performClick();
        run.idle(1);
        TrackReader track = new TrackReader(file);                 // its four points, its lap, and two new ones
        // The four loaded points plus the two ridden ones.
        assertEquals(6, track.countPoints());
        String summary = track.readInfo();                         // 333.6 m and 47.004 to 47.006 north
        assertTrue(summary, summary.contains(";laps=1;points=6;") && summary.contains(";dist=555.1;"));
        assertTrue(summary, summary.contains(";maxpower=200;avgcadence=90;maxcadence=90;"));
    }

    @Test
    public void aCoursePickedInTheListIsDrawnAndTheServiceFollowsIt() throws Exception {
        // English is made available before the service creates its text-to-speech engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        RideRun run = new RideRun();
        sTracksActivity a = run.start(47.0, 11.0);
        File course = track(a.courseFolder, "Pass", 6);
        pick(run, a.coursesLabel, new Intent().putExtra("extra_file_path", course.getPath()).putExtra("extra_course", 1));
        // Series 3 holds the course on the altitude chart; loading is in the background, so the
        // test waits for all 6 points.
        run.await(() -> a.sensorSeries.getPointCount(3) == 6);    // the course on the altitude chart
        run.idle(1);

        run.fix(47.001, 11.0, 600);                                  // on the course
        run.idle(1);
        assertEquals(Arrays.asList("Notice", "Course found"), spoken());
        // 0.01° of longitude at 47° N is about 111,320 m × 0.01 × cos 47° ≈ 760 m.
        for (int i = 0; i < 5; i++) {                                // 760 m east of it for five seconds
            run.fix(47.002, 11.01, 600);
            run.idle(1);
        }
        assertEquals(Arrays.asList("Warning", "Course lost"), spoken());
    }

    /** What the service said last (its text-to-speech engine, once ready). */
    static List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine is reported ready by hand so that the text the service queued can be read.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getSpokenTextList();
    }

    @Test
    @Config(shadows = com.cyratia.service.GpsPlaybackTest.TestProviders.class)
    public void aTrackPlayedFromThePlayDialogComesBackThroughTheGps() throws Exception {
        RideRun run = new RideRun();
        sTracksActivity a = run.start(46.0, 11.0);
        // Six points end at 47.005° N, which the wait on latitude above 47.0049 looks for.
        File file = track(a.trackFolder, "2024-05-01-10-00", 6);
        pick(run, "Tracks", new Intent().putExtra("extra_file_path", file.getPath()).putExtra("extra_play", true));
        DialogFragmentBuilder dialog = run.dialog();
        EditText speedFactor = RideRun.find(dialog.getDialog().getWindow().getDecorView(), EditText.class, 0);
        // Factor 2 doubles the recorded 8 m/s to the 16 m/s checked below.
        speedFactor.setText("2");
        dialog.getPositiveButton().performClick();                 // Play: GpsService replays it as mock locations
        run.idle(0);

        run.await(() -> a.lastLocation.getLatitude() > 47.0049);     // its last point, through DataService
        assertEquals(11.0, a.lastLocation.getLongitude(), 1e-6);
        assertEquals(16f, a.lastLocation.getSpeed(), 0.01f);         // 8 m/s twice as fast
    }

    @Test
    public void withoutMockLocationsThePlayDialogIsNotShown() throws Exception {
        RideRun run = new RideRun();
        sTracksActivity a = run.start(47.0, 11.0);
        AppOpsManager ops = (AppOpsManager) run.app.getSystemService(Context.APP_OPS_SERVICE);
        // With the mock location op refused for this app, the play dialog gives way to a message.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), run.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        File file = track(a.trackFolder, "2024-05-01-10-00", 6);
        pick(run, "Tracks", new Intent().putExtra("extra_file_path", file.getPath()).putExtra("extra_play", true));

        // a message, not the play dialog with its speed factor
        android.view.View message = run.dialog().getDialog().getWindow().getDecorView();
        assertTrue(RideRun.texts(message).toString(), RideRun.texts(message).contains("Track Playback"));
        // Having no EditText tells the message apart from the play dialog with its speed factor
        // field.
        assertEquals(0, RideRun.count(message, EditText.class));
    }

    @Test
    public void aGpsLogPickedInTheFilePickerIsImportedAsATrack() throws Exception {
        RideRun run = new RideRun();
        sTracksActivity a = run.start(47.0, 11.0);
        // the service's log of a ride: seven fixes 10 s and 111.2 m apart, a lap after the fourth
        File log = new File(a.pickerDir, "2024-05-01-10-00.gps");
        long t = 1714557600000L;
        try (FileWriter w = new FileWriter(log)) {
            // Header: track name, GPS line, column legend, and start time in milliseconds.
            w.write("2024-05-01-10-00\ngps:enabled\n# t lon lat alt acc gps_alt srtm3_alt baro_alt dst spd prs hrt pwr cad tmp\n#start " + t + "\n");
            for (int i = 0; i <= 6; i++) {
                // The lap marker sits before the fifth fix.
                if (i == 4) w.write("#lap\n");
                w.write(String.format(Locale.US, "%d 11.000000 %.6f 600.0 5.0 600.0 -9999.0 -9999.0 %.2f 8.00 0.0 120 0 0.0 20.0\n",
                        t + i * 10000L, 47.0 + i * 0.001, 111.2 * i));
            }
            // The stop comes 60 s after the start, giving time=60. Six gaps of 111.2 m give
            // dist=667.2.
            w.write("#stop " + (t + 60000L) + "\n");
        }
        pick(run, a.loadTrackLabel, new Intent().putExtra("file_path", log.getPath()));
        run.await(() -> !a.loadingTrack);
        run.idle(1);

        TrackReader track = new TrackReader(new File(a.trackFolder, "2024-05-01-10-00.trk"));
        assertEquals(7, track.countPoints());
        assertTrue(track.readInfo(), track.readInfo().contains(";laps=1;points=7;time=60;breaks=0;dist=667.2;"));
    }
}
