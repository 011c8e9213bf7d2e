package fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpxWriterTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTrackWrittenAsGpxReadsBackItsPoints() throws Exception {
        File file = folder.newFile("ride.gpx");
        long t0 = new SimpleDateFormat("yyyy-MM-dd-HH-mm").parse("2024-05-01-10-30").getTime(); // the name is the local start
        GpxWriter writer = new GpxWriter(file);
        writer.writeHeader("2024-05-01-10-30");
        for (int i = 0; i < 3; i++) {
            // Longitude before latitude, as read back below; points 5 s apart, heart rate 120 + i,
            // power 200 + i.
            writer.writePoint(t0 + i * 5000L, 8.5 + i * 0.001, 47.3 + i * 0.001, 400.25 + i, 5.5 + i, 120 + i, 200 + i);
        }
        writer.endSegment();
        writer.close();

        final List<Location> points = new ArrayList<>();
        final List<String> values = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        GpxParser parser = new GpxParser(file) {
            public void onPoint(Location point, int hr, int power) {
                points.add(point);
                values.add(hr + "/" + power);
            }
            public void onMessage(String str) { messages.add(str); }
        };
        // The summary checked below is the last message this read hands to onMessage.
        parser.readSummary();

        assertEquals(3, parser.getPointCount());
        assertEquals("[120/200, 121/201, 122/202]", values.toString());
        for (int i = 0; i < 3; i++) {
            Location point = points.get(i);
            assertEquals(47.3 + i * 0.001, point.getLatitude(), 1e-6);
            assertEquals(8.5 + i * 0.001, point.getLongitude(), 1e-6);
            // 400.25 must come back exactly, to within 1e-9.
            assertEquals(400.25 + i, point.getAltitude(), 1e-9);
            assertEquals(5.5f + i, point.getSpeed(), 1e-6f);
            // Times are compared only to the first point, so the time zone of t0 does not matter.
            assertEquals(i * 5000L, point.getTime() - points.get(0).getTime());
        }
        // One well-formed segment: no parse error, and the summary counts it.
        assertFalse(messages.toString(), messages.toString().contains("Exception"));
        // The one segment closed by endSegment counts as one lap.
        assertTrue(messages.get(messages.size() - 1).contains("points=3;\nlaps=1;"));
    }
}
