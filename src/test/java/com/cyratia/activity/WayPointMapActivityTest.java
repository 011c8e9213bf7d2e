package com.cyratia.activity;

import static com.cyratia.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.EditText;

import app.dialog.DialogFragmentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The waypoint map with tiles and heights from temporary folders, stub servers or nothing at all,
 * and a stub geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.TestGeocoder.class)
public class WayPointMapActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    File maps, srtm;

    @Before
    public void folders() throws Exception {
        maps = folder.newFolder("maps");
        srtm = folder.newFolder("srtm3");
        // the map's storage host and the SRTM3 host: this machine, on a port where nothing listens
        int closed;
        // Binding port 0 and closing again yields a port where connections are refused at once.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        // Sends the storage host and port 9668 to this machine; settings() clears both.
        System.setProperty("stracks.storage", "127.0.0.1");
        System.setProperty("stracks.port.9668", "" + closed);
    }

    @After
    public void settings() throws InterruptedException {
        // the SRTM3 downloads fail on the closed port: they end, and their messages show, within this test
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (java.util.Arrays.toString(thread.getStackTrace()).contains("app.geo.TileDownloadTask")) thread.join(5000);
        // Runs the messages those threads posted while this test's activity still exists.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.clearProperty("stracks.storage");
        System.clearProperty("stracks.port.9668");
    }

    /** Started as the main screen opens it (sTracksBasic.openWayPointMap) for the waypoint Cafe. */
    static WayPointMapActivity start(File maps, File srtm) {
        Intent intent = new Intent().putExtra("waypoint_language", "English").putExtra("waypoint_name", "Cafe")
            .putExtra("waypoint_new", false).putExtra("waypoint_zoom", 16).putExtra("waypoint_user", "")
            .putExtra("waypoint_latitude", 47.25).putExtra("waypoint_longitude", 11.375).putExtra("waypoint_altitude", 0.0)
            .putExtra("waypoint_home_latitude", 47.26).putExtra("waypoint_home_longitude", 11.40).putExtra("waypoint_home_altitude", 600.0)
            .putExtra("waypoint_srtm3_url", "127.0.0.1/local/data/SRTM3/all").putExtra("waypoint_srtm3_path", srtm.getPath())
            .putExtra("waypoint_maps_path", maps.getPath());
        return Robolectric.buildActivity(WayPointMapActivity.class, intent).setup().get();
    }

    /** Lets the screen draw n frames, 50 ms apart. */
    static void frames(WayPointMapActivity a, int n) {
        // One bitmap, sized from mapView after setup, is reused for every frame.
        Bitmap screen = Bitmap.createBitmap(a.mapView.getWidth(), a.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            // Advancing the clock 50 ms per frame drives the animations; 25 frames are 1.25 s, 60
            // frames 3 s.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            a.mapView.draw(new Canvas(screen));
        }
    }

    /**
     * Web Mercator tile column: zoom 16 has 65536 columns, and longitude 11.375 gives 191.375 /
     * 360 × 65536 ≈ 34838.75, column 34838.
     */
    static int tileX(double lon, int zoom) { return (int) Math.floor((lon + 180) / 360 * (1 << zoom)); }

    static int tileY(double lat, int zoom) {
        double r = Math.toRadians(lat);
        // Web Mercator tile row; latitude 0 gives row 2^(zoom-1), north is smaller.
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << zoom));
    }

    static void center(WayPointMapActivity a, double lat, double lon) {
        double[] center = new double[2];
        a.mapView.getCenterOffsetLatLon(center);
        assertEquals(lat, center[0], 1e-6);
        assertEquals(lon, center[1], 1e-6);
    }

    static void drag(WayPointMapActivity a, float dx) {
        float x = a.mapView.getWidth() / 2f, y = a.mapView.getHeight() / 2f;
        a.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        a.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void cachedTilesAltitudeAndMarkersThenTheMovedTargetIsApplied() throws Exception {
        // 7 × 9 cached tiles around the waypoint cover the screen, so no download is needed.
        for (int x = -3; x <= 3; x++)
            for (int y = -4; y <= 4; y++)
                png(new File(maps, "OSM Road/16/" + (tileX(11.375, 16) + x) + "." + (tileY(47.25, 16) + y) + ".png"));
        // The height file for N47E011 covers 47.25 / 11.375 and yields 1234.
        hgtZip(new File(srtm, "N47E011.hgt.zip"), 1234);

        WayPointMapActivity a = start(maps, srtm);
        frames(a, 5);
        assertEquals("OSM Road  16 ", a.latitudeView.getText().toString());
        assertEquals("Cafe    47.25000 / 11.37500", a.titleView.getText().toString());
        // The overlay runs from home (47.26) to the waypoint (47.25).
        assertEquals(47.26, a.waypointOverlay.startLat, 0);
        assertEquals(47.25, a.waypointOverlay.endLat, 0);
        waitFor(() -> a.waypointOverlay.altitude == 1234);

        // A drag of 100 px to the left moves the target east.
        drag(a, -100);
        frames(a, 2);
        a.findViewById(R.id.buttonApply).performClick();
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(47.25, result.getDoubleExtra("waypoint_latitude", 0), 5e-5);
        // At zoom 16 the world is 256 << 16 = 16777216 px wide, so 100 px are 100 × 360 / 16777216
        // ≈ 0.00215°.
        assertEquals(11.375 + 100 * 360.0 / (256 << 16), result.getDoubleExtra("waypoint_longitude", 0), 5e-5);
        // The SRTM height replaces the altitude 0.0 passed in.
        assertEquals(1234, result.getDoubleExtra("waypoint_altitude", 0), 0);
        assertEquals("Cafe", result.getStringExtra("waypoint_name"));
    }

    @Test
    public void zoomSourceHomeLocateMeAndAddressSearch() throws Exception {
        WayPointMapActivity a = start(maps, srtm);
        frames(a, 2);
        a.findViewById(R.id.buttonElevation).performClick();
        frames(a, 25);
        assertEquals(17, a.mapView.getZoom());
        a.findViewById(R.id.buttonZoomOut).performClick();
        frames(a, 25);
        assertEquals(16, a.mapView.getZoom());

        a.findViewById(R.id.buttonGps).performClick();
        // Item 1 of the source popup is OSM Terrain.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertEquals("OSM Terrain", a.mapView.getSource());

        a.findViewById(R.id.buttonZoomIn).performClick();
        // This button brings the map to home, 47.26 / 11.40.
        frames(a, 60);
        center(a, 47.26, 11.40);

        a.findViewById(R.id.buttonSearch).performClick();
        frames(a, 60);
        // This button brings the map back to the waypoint.
        center(a, 47.25, 11.375);

        TestGeocoder.addresses = Arrays.asList(address(46.5286, 10.4527, "Stilfser Joch"));
        a.findViewById(R.id.buttonLocateMe).performClick();
        DialogFragmentBuilder search = dialog(a);
        ok(search);
        // The stub records the query; the map then moves to the stub's result.
        assertEquals("Stilfser Joch,Stilfs, Italy", TestGeocoder.query);
        frames(a, 60);
        center(a, 46.5286, 10.4527);
    }

    @Test
    public void missingTilesAndHeightsComeFromTheFileService() throws Exception {
        File files = folder.newFolder("files");
        // The file service serves tiles as z/x/y.png; they are cached locally as "OSM
        // Road/z/x.y.png".
        int x0 = tileX(11.375, 16), y0 = tileY(47.25, 16);
        for (int x = -3; x <= 3; x++)
            for (int y = -4; y <= 4; y++)
                png(new File(files, "disk1/osm/tile.openstreetmap.org/16/" + (x0 + x) + "/" + (y0 + y) + ".png"));
        hgtZip(new File(files, "local/data/SRTM3/all/N47E011.hgt.zip"), 1234);
        java.net.ServerSocket fileServer = servers.FileServer.start(0, files);
        // Port 9668 now reaches the file service instead of the closed port from folders().
        System.setProperty("stracks.port.9668", "" + fileServer.getLocalPort());
        try {
            WayPointMapActivity a = start(maps, srtm);
            waitFor(() -> a.waypointOverlay.altitude == 1234);
            assertTrue(new File(srtm, "N47E011.hgt.zip").exists());
            // Tiles arrive asynchronously; up to 100 frames (5 s) are drawn until the title
            // appears.
            for (int i = 0; i < 100 && !a.latitudeView.getText().toString().equals("OSM Road  16 "); i++) frames(a, 1);
            assertEquals("OSM Road  16 ", a.latitudeView.getText().toString());
            assertTrue(new File(maps, "OSM Road/16/" + x0 + "." + y0 + ".png").exists());
        } finally {
            fileServer.close();
        }
    }

    @Test
    public void theOfflineDownloadFetchesAZoomRange() throws Exception {
        File tiles = folder.newFolder("tiles");
        for (int z = 16; z <= 17; z++)
            for (int x = tileX(11.375, z) - 2; x <= tileX(11.375, z) + 2; x++)
                for (int y = tileY(47.25, z) - 2; y <= tileY(47.25, z) + 2; y++)
                    png(new File(tiles, z + "/" + x + "/" + y + ".png"));
        com.sun.net.httpserver.HttpServer tileServer = servers.TileServer.start(0, tiles);
        System.setProperty("stracks.tiles", "http://127.0.0.1:" + tileServer.getAddress().getPort());
        try {
            WayPointMapActivity a = start(maps, srtm);
            frames(a, 1);
            long total = a.mapView.countTiles(16, 17);
            assertTrue(total > 0);
            a.mapView.downloadTiles(16, 0);
            a.mapView.downloadTiles(17, 0);
            // Every tile counted for zooms 16 to 17 must be cached after both downloads.
            assertEquals(total, a.mapView.countCachedTiles(16, 17));
        } finally {
            tileServer.stop(0);
            System.clearProperty("stracks.tiles");
        }
    }

    @Test
    public void withoutItsMapsFolderTheMapCloses() {
        // No maps path and no coordinates: the map must close with a toast.
        Intent intent = new Intent().putExtra("waypoint_language", "English").putExtra("waypoint_name", "Cafe").putExtra("waypoint_zoom", 16);
        WayPointMapActivity a = Robolectric.buildActivity(WayPointMapActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals("Maps Folder undefined", toast());
    }
}
