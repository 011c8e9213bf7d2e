package com.cyratia.stracks;

import com.cyratia.activity.Screens;
import static com.cyratia.stracks.MapSensorsRun.*;
import static org.junit.Assert.*;

import android.location.Address;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.TestGeocoder.class)
public class MapPageTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    HttpServer tiles;
    ServerSocket files;

    // the tile and radar hosts: servers.TileServer; the SRTM3 host: servers.FileServer
    @Before
    public void servers() throws Exception {
        tiles = servers.TileServer.start(0, folder.newFolder("tiles"));
        files = servers.FileServer.start(0, folder.newFolder("files"));
        System.setProperty("stracks.tiles", "http://127.0.0.1:" + tiles.getAddress().getPort());
        System.setProperty("stracks.port.9668", "" + files.getLocalPort());
    }

    @After
    public void stop() throws Exception {
        tiles.stop(0);
        files.close();
        clearHosts();
    }

    static void click(sTracksActivity a, int id) {
        a.pageViews[3].findViewById(id).performClick();
        idle();
    }

    @Test
    public void zoomRotateTileSourceAndRadar() throws Exception {
        sTracksActivity a = start();
        map(a, 3);
        int zoom = a.mapView.getZoom();
        click(a, R.id.button_zoom_in);
        map(a, 30);
        assertEquals(zoom + 1, a.mapView.getZoom());
        click(a, R.id.button_zoom_out);
        map(a, 30);
        assertEquals(zoom, a.mapView.getZoom());

        // the mode button: navigation view (north up), compass view, fixed view
        click(a, R.id.button_mode);
        assertEquals(1, a.rotationMode);
        click(a, R.id.button_mode);
        assertEquals(2, a.rotationMode);
        click(a, R.id.button_mode);
        assertEquals(0, a.rotationMode);
        assertEquals(0f, a.mapView.getRotation(), 0);

        a.pageViews[3].findViewById(R.id.button_sat).performClick();
        pickMenu("OSM Terrain");
        assertEquals("OSM Terrain", a.mapView.getSource());
        assertEquals("OSM Terrain", a.getSharedPreferences("sTracksPrefsFile", 0).getString("map_tile_source", null));
        a.pageViews[3].findViewById(R.id.button_sat).performClick();
        pickMenu("Map Options");
        assertNotNull(dialog(a).getDialog().findViewById(R.id.raster_size));
        dialog(a).dismiss();

        click(a, R.id.button_rain);
        assertTrue(a.mapView.isRadarMode());
        assertEquals(6, a.mapView.getZoom());
        click(a, R.id.button_rain);
        assertFalse(a.mapView.isRadarMode());
    }

    @Test
    public void searchMovesTheMapAndATapLoadsTheSrtm3TileThere() throws Exception {
        Address pass = new Address(Locale.ITALY);
        pass.setLatitude(46.5286);
        pass.setLongitude(10.4531);
        Screens.TestGeocoder.addresses = java.util.Collections.singletonList(pass);
        sTracksActivity a = start();
        map(a, 3);

        click(a, R.id.button_search);
        DialogFragmentBuilder search = dialog(a);
        assertEquals("Name", ((TextView) search.getDialog().findViewById(R.id.id_time_title)).getText().toString());
        assertEquals("Place", ((TextView) search.getDialog().findViewById(R.id.id_name_title)).getText().toString());
        search.getPositiveButton().performClick();
        waitFor(() -> "Stilfser Joch, Stilfs, Italy".equals(Screens.TestGeocoder.query));
        assertNotEquals(Thread.currentThread(), Screens.TestGeocoder.thread);   // the lookup waits on the network: not on the UI thread
        map(a, 100);
        assertEquals("Stilfser Joch, Stilfs, Italy", Screens.TestGeocoder.query);
        assertEquals(14, a.mapView.getZoom());
        Location center = a.mapView.getLocationAt(a.mapView.getWidth() / 2, a.mapView.getHeight() / 2);
        assertEquals(46.5286, center.getLatitude(), 0.001);
        assertEquals(10.4531, center.getLongitude(), 0.001);

        // a tap on the map loads the SRTM3 tile under it from the SRTM3 host
        File served = new File(folder.getRoot(), "files/local/data/SRTM3/all/N46E010.hgt.zip");
        served.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(served)) { out.write(new byte[] { 80, 75, 5, 6 }); }
        File tile = new File(a.srtmDir, "N46E010.hgt.zip");
        assertFalse(tile.exists());
        tap(a);
        waitFor(() -> tile.length() == 4);
        tap(a);   // a second tap removes it again
        waitFor(() -> !tile.exists());
    }

    static void tap(sTracksActivity a) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);   // not a double tap
        float x = a.mapView.getWidth() / 2f, y = a.mapView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    static long tileX(double lon, int zoom) { return (long) Math.floor((lon + 180) / 360 * (1 << zoom)); }

    static long tileY(double lat, int zoom) {
        double r = Math.toRadians(lat);
        return (long) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << zoom));
    }

    @Test
    public void offlineTilesAreCountedPerZoomAndTheCheckedLevelsFetched() throws Exception {
        sTracksActivity a = start();
        map(a, 3);
        double[] lat = new double[2], lon = new double[2];
        a.mapView.computeBounds(lat, lon);
        int[] tiles = new int[13];   // the tiles of the map's bounds; the server has those of zoom 5 to 7
        for (int z = 5; z <= 12; z++)
            for (long x = tileX(lon[0], z); x <= tileX(lon[1], z); x++)
                for (long y = tileY(lat[1], z); y <= tileY(lat[0], z); y++, tiles[z]++)
                    if (z <= 7) png(new File(folder.getRoot(), "tiles/" + z + "/" + x + "/" + y + ".png"));

        a.pageViews[3].findViewById(R.id.button_sat).performClick();
        pickMenu("Offline Tiles");
        waitFor(() -> dialog(a) != null && dialog(a).getPositiveButton() != null);
        DialogFragmentBuilder download = dialog(a);
        assertEquals("Offline Tiles", views(download, TextView.class).get(0).getText().toString());
        List<CheckBox> levels = views(download, CheckBox.class);
        assertEquals(19, levels.size());
        for (int z = 5; z <= 12; z++)
            assertEquals(String.format(" Zoom  %2d: %d", z, tiles[z]), levels.get(z).getText().toString());
        for (int z = 5; z <= 7; z++)
            levels.get(z).setChecked(true);
        idle();
        assertEquals("Selected Tiles:  " + (tiles[5] + tiles[6] + tiles[7]), views(download, TextView.class).get(1).getText().toString());
        download.getPositiveButton().performClick();
        for (int z = 5; z <= 7; z++) {
            File level = new File(a.defaultMapsFolder, "OSM Road/" + z);
            int count = tiles[z];
            waitFor(() -> level.list() != null && level.list().length == count);
        }
        // the progress showed the last level, and closes
        waitFor(() -> !a.progressDialog.isAdded());
        assertEquals("Zoom Level 7", ((TextView) a.zoomControl.getChildAt(0)).getText().toString());
        assertTrue(RideRun.texts(a.zoomControl.getRootView()).contains("Offline Tiles"));
    }

    static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
    }
}
