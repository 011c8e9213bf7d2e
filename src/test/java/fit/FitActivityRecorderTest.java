package fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import com.garmin.fit.Decode;
import com.garmin.fit.EventMesgListener;
import com.garmin.fit.EventType;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.SessionMesgListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitActivityRecorderTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Record times in seconds after t0; the jump from 2 to 63 holds the 60 s pause and 1 s of
     * riding.
     */
    static final int[] SECONDS = {0, 1, 2, 63, 64, 65};

    @Test
    public void aRideWrittenAsFitReadsBackItsPointsLapsAndSession() throws Exception {
        File file = folder.newFile("ride.fit");
        // Parsed in the local time zone, from the same string the recorder is started with.
        long t0 = new SimpleDateFormat("yyyy-MM-dd-HH-mm").parse("2024-05-01-10-30").getTime();

        FitActivityRecorder recorder = new FitActivityRecorder(file);
        recorder.start("2024-05-01-10-30");
        for (int i = 0; i < SECONDS.length; i++) {
            // The pause goes in before the fourth record, the lap is closed before the fifth.
            if (i == 3) recorder.addPause(60000);
            if (i == 4) recorder.writeLap();
            // Longitude comes before latitude: 8.5 is read back as longitude, 47.3 as latitude.
            recorder.writeRecord(t0 + SECONDS[i] * 1000L, 8.5 + i * 0.001, 47.3 + i * 0.001, 400 + i,
                    10f * i, 5.5f, 2 * i, 120 + i, 200 + i, 80, 21);
        }
        recorder.writeSummary();
        recorder.stop();

        final List<String> calls = new ArrayList<>();
        final List<Location> points = new ArrayList<>();
        final List<Integer> hrPower = new ArrayList<>();
        // onFinish is logged as lap and onPause as session; the expected order shows one per lap
        // and one per session.
        FitFileReader reader = new FitFileReader(file.getPath()) {
            public void onStart(String timestamp) { calls.add("start " + timestamp); }
            public void onPoint(int index, Location loc, int bpm, int power) {
                calls.add("point " + index);
                points.add(loc);
                hrPower.add(bpm);
                hrPower.add(power);
            }
            public void onPause() { calls.add("session"); }
            public void onFinish() { calls.add("lap"); }
        };
        reader.read();

        assertNull(reader.getError());
        // One lap closed before point 4, one by writeSummary, then the session.
        assertEquals("[start 2024-05-01-10-30, point 0, point 1, point 2, point 3, lap, point 4, point 5, lap, session]",
                calls.toString());
        for (int i = 0; i < SECONDS.length; i++) {
            Location loc = points.get(i);
            assertEquals(47.3 + i * 0.001, loc.getLatitude(), 1e-6);
            assertEquals(8.5 + i * 0.001, loc.getLongitude(), 1e-6);
            // Altitude comes back only to within 0.2 m.
            assertEquals(400 + i, loc.getAltitude(), 0.2);
            assertEquals(5.5f, loc.getSpeed(), 0.001f);
            assertEquals(t0 + SECONDS[i] * 1000L, loc.getTime());
            // hrPower holds heart rate and power in turns, at 2i and 2i + 1.
            assertEquals(120 + i, (int) hrPower.get(2 * i));
            assertEquals(200 + i, (int) hrPower.get(2 * i + 1));
        }

        // The pause stands in the file as a stop and a start, and is left out of the session's timer time.
        final List<String> events = new ArrayList<>();
        final float[] timer = new float[2];
        MesgBroadcaster broadcaster = new MesgBroadcaster(new Decode());
        // FIT timestamps count seconds from 1989-12-31 00:00 UTC; adding 631065600000 ms gives
        // Unix time, then t0 is taken off.
        broadcaster.addListener((EventMesgListener) m -> events.add(m.getEventType() + "@" + (m.getTimestamp().getTimestamp() * 1000L + 631065600000L - t0)));
        broadcaster.addListener((SessionMesgListener) m -> { timer[0] = m.getTotalTimerTime(); timer[1] = m.getTotalElapsedTime(); });
        try (FileInputStream in = new FileInputStream(file)) {
            broadcaster.run(in);
        }
        // The stop falls on the last record before the pause, at 2 s; the start 60 s later, at 62
        // s.
        assertEquals("[" + EventType.STOP_ALL + "@2000, " + EventType.START + "@62000]", events.toString());
        // Elapsed time runs 65 s from first to last record; timer time is 65 - 60 = 5 s.
        assertEquals(65f, timer[1], 0.001f);
        assertEquals(5f, timer[0], 0.001f);
    }
}
