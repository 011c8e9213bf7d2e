package app.radar;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import app.dialog.ProgressDialogBuilder;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MapViewRadarTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The map of the main screen as its radar button uses it: its progress dialog is the radar overlay. */
    static class MainMap extends MapView {
        final Activity activity;
        String status = "";
        MainMap(Activity activity, File maps) { super(activity, "OSM Road", maps); this.activity = activity; }
        @Override public boolean handleTouch(MotionEvent event) { return false; }
        @Override public void showMessage(String text) { }
        @Override public void setStatusText(String text, int color) { status = text; }
        @Override public void setAttributionText(String text, int color) { }
        @Override public ProgressDialogBuilder getRadarOverlay() { return new ProgressDialogBuilder(activity); }
    }

    @After
    public void settings() { System.clearProperty("stracks.tiles"); }

    @Test
    public void theRadarFramesDownloadAndAnimate() throws Exception {
        // RainViewer's tiles of the last two hours (a frame every 10 minutes) around Innsbruck at zoom 6
        File rainViewer = folder.newFolder("rainviewer");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Every tile is the same transparent 256 x 256 PNG.
        ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Seconds rounded down to a 10 minute frame after stepping back 60 s; 12345 gives 12285 /
        // 600 * 600 = 12000.
        long now = (System.currentTimeMillis() / 1000 - 60) / 600 * 600;
        // Fifteen times from 13 frames back to one ahead, x 31-35 and y 20-25, so every frame and
        // tile the map asks for exists.
        for (long t = now - 13 * 600; t <= now + 600; t += 600)
            for (int x = 31; x <= 35; x++)
                for (int y = 20; y <= 25; y++) {
                    File tile = new File(rainViewer, "v2/radar/" + t + "/256/6/" + x + "/" + y + "/2/1_0.png");
                    tile.getParentFile().mkdirs();
                    Files.write(tile.toPath(), png.toByteArray());
                }
        // Port 0 lets the server take any free port.
        HttpServer server = servers.TileServer.start(0, rainViewer);
        System.setProperty("stracks.tiles", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            File maps = folder.newFolder("maps");
            MainMap map = new MainMap(activity, maps);
            map.setDownloadEnabled(false);
            activity.setContentView(map);
            // Lets the view lay out, so it has a size and a tile count.
            ShadowLooper.idleMainLooper();
            map.setCenter(47.25, 11.375);

            map.startRadarAnimation();
            assertTrue(map.isRadarMode());
            assertEquals(6, map.getZoom());
            // The animation starts 13 frames back and counts up to 0.
            assertEquals(-13, map.radarFrame);
            // the frames download, then step once a second up to the present one
            for (int i = 0; i < 2000 && map.radarFrame < 0; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertEquals(0, map.radarFrame);
            File[] frames = new File(maps, "Radar").listFiles();
            assertEquals(13, frames.length);
            for (File frame : frames)
                assertEquals(map.getTilesX() * map.getTilesY(), new File(frame, "6").list().length);
            map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
            // The status is the failure message.
            assertTrue(map.status, map.status.startsWith("Radar  "));
        } finally {
            server.stop(0);
        }
    }
}
