package fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class TrackReaderTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Two points in rooms of 20 and 23 °C, with an empty line between them. */
    File track() throws Exception {
        File file = folder.newFile("2024-05-01-10-00.trk");
        Files.write(file.toPath(), ("X1000000 100 10\nT2024-05-01-10-00\n"
                + "P1714557600 11000000 47000000 6000 500 0 0 0 0 0 20\n\n"
                + "D10+0+100+0+0+1100+0+0+0+0+3\n").getBytes("UTF-8"));
        return file;
    }

    @Test
    public void theSummaryCountsThePointsAroundAnEmptyLineAndKeepsTheLeastRoomTemperature() throws Exception {
        TrackReader reader = new TrackReader(track());
        assertEquals(2, reader.countPoints());
        reader.saveState();
        String summary = reader.readInfo();
        assertTrue(summary, summary.contains(";points=2;"));
        assertTrue(summary, summary.contains(";mintemp=20;maxtemp=23;"));
    }

    @Test
    public void aRewriteThatFailsLeavesTheTrackAsItWas() throws Exception {
        File track = track();
        String before = new String(Files.readAllBytes(track.toPath()), "UTF-8");
        File temp = new File(track.getParent(), "t.trk");

        assertTrue(temp.mkdir());                   // the temporary file can't be made
        new TrackReader(track).saveTrack("Road", "windy", null);
        assertTrue(Files.isRegularFile(track.toPath(), LinkOption.NOFOLLOW_LINKS));
        assertEquals(before, new String(Files.readAllBytes(track.toPath()), "UTF-8"));

        temp.delete();
        Files.createSymbolicLink(temp.toPath(), Paths.get("/dev/full"));   // a full disk
        new TrackReader(track).saveTrack("Road", "windy", null);
        assertTrue(Files.isRegularFile(track.toPath(), LinkOption.NOFOLLOW_LINKS));
        assertEquals(before, new String(Files.readAllBytes(track.toPath()), "UTF-8"));
    }
}
