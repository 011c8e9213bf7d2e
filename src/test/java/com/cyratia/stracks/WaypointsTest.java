package com.cyratia.stracks;

import com.cyratia.activity.Screens;
import static com.cyratia.stracks.MapSensorsRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.geo.Waypoint;

import com.cyratia.activity.WayPointListActivity;
import com.cyratia.activity.WayPointMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Address lookups go to Screens.TestGeocoder, whose addresses field account fills anew before each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.TestGeocoder.class)
public class WaypointsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    ServerSocket[] servers;
    File server;

    @Before
    public void account() throws Exception {
        // Uploads land below this folder under the user's name, as anna/wpt and anna/photo in the
        // tests below.
        server = folder.newFolder("server");
        servers = trackServer(server);
        user("anna", "secret");
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Marienplatz 1, 80331 München");
        // The static list holds one address whose line the dialog shows split at the comma:
        // "Marienplatz 1\n80331 München".
        Screens.TestGeocoder.addresses = java.util.Collections.singletonList(address);
    }

    @After
    public void stop() throws Exception {
        // Stops the servers trackServer started in account, so each test begins with its own.
        MapSensorsRun.stop(servers);
    }

    /** The waypoint map that the menu item opened, answering with the place picked on it. */
    static DialogFragmentBuilder pickOnMap(sTracksActivity a, String item, String name, double altitude) {
        menu(a, item);
        ShadowActivity.IntentForResult map = shadowOf(a).getNextStartedActivityForResult();
        // 9003 is the request code of the map; waypoint_new is true only for the Waypoint item,
        // false for Home.
        assertEquals(9003, map.requestCode);
        assertEquals(WayPointMapActivity.class.getName(), map.intent.getComponent().getClassName());
        assertEquals(item.equals("Waypoint"), map.intent.getBooleanExtra("waypoint_new", false));
        // Every pick lands at 48.137, 11.575; only altitude and name differ between calls.
        shadowOf(a).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("waypoint_latitude", 48.137)
                .putExtra("waypoint_longitude", 11.575).putExtra("waypoint_altitude", altitude)
                .putExtra("waypoint_name", name).putExtra("waypoint_selected", true));
        // The dialog the activity opens on this result.
        return dialog(a);
    }

    @Test
    public void aWaypointIsSavedWithItsNameAndAddressAndUploadedButNotWithoutAnAltitude() throws Exception {
        sTracksActivity a = start();
        // the map knew no altitude: the code refuses the waypoint
        DialogFragmentBuilder dialog = pickOnMap(a, "Waypoint", "Waypoint ", -9999.0);
        ((EditText) dialog.getDialog().findViewById(R.id.name)).setText("Viktualienmarkt");
        dialog.getPositiveButton().performClick();
        assertEquals("Bitte eine Höhe angeben.", toast());
        // The file is named after the entered name plus .wpt; the refusal leaves none.
        File saved = new File(a.waypointDir, "Viktualienmarkt.wpt");
        assertFalse(saved.exists());

        dialog = pickOnMap(a, "Waypoint", "Waypoint ", 519.0);
        TextView address = (TextView) dialog.getDialog().findViewById(R.id.tx_Address);
        // The address arrives off the main thread, hence the wait; the comma of the address line
        // becomes a line break.
        waitFor(() -> address.getText().toString().equals("Marienplatz 1\n80331 München"));
        ((EditText) dialog.getDialog().findViewById(R.id.name)).setText("Viktualienmarkt");
        dialog.getPositiveButton().performClick();
        // Runs the save posted to the main looper; after it the dialog is dismissed.
        idle();
        assertFalse(dialog.isAdded());
        assertTrue(overlay(a, "waypointNames").contains("Viktualienmarkt"));   // on the map
        Waypoint waypoint = new Waypoint();
        waypoint.load(saved);
        assertEquals("Viktualienmarkt", waypoint.getName());
        assertEquals(48.137, waypoint.getLocation().getLatitude(), 1e-5);
        assertEquals(519, waypoint.getLocation().getAltitude(), 0.01);
        File uploaded = new File(server, "anna/wpt/Viktualienmarkt.wpt");
        // The upload runs asynchronously: the same file name appears under anna/wpt on the server.
        waitFor(uploaded::exists);
    }

    @Test
    public void homeIsSetAndAPhotoTakenThroughTheCameraIsSent() throws Exception {
        sTracksActivity a = start();
        DialogFragmentBuilder dialog = pickOnMap(a, "Home", "Home", 530.0);
        // Home keeps its fixed name, so the name field is hidden.
        assertEquals(android.view.View.GONE, dialog.getDialog().findViewById(R.id.name).getVisibility());
        dialog.getPositiveButton().performClick();
        idle();
        // Saving Home both sets the target location and writes Home.wpt.
        assertEquals(48.137, a.targetLocation.getLatitude(), 1e-5);
        assertEquals(530, a.targetLocation.getAltitude(), 0.01);
        assertTrue(new File(a.waypointDir, "Home.wpt").exists());

        // the photo of the place: a touch on the camera image opens the camera
        dialog = pickOnMap(a, "Home", "Home", 530.0);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (1, 1) is the touch that opens the camera; down time and event time are
        // the same.
        dialog.getDialog().findViewById(R.id.iv_Photo).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9000, camera.requestCode);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // IMAGE_CAPTURE without an output file answers with a small bitmap in the data extra, here
        // 64 by 48 pixels.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        File photos = new File(server, "anna/photo");
        // list() gives null until the folder exists; exactly one photo must arrive.
        waitFor(() -> photos.list() != null && photos.list().length == 1);
        assertTrue(new File(a.photoDir, "waypoint.jpg").length() > 0);
    }

    @Test
    public void theWaypointListShowsTheChosenWaypointOnTheMapOrAsksForANewOne() throws Exception {
        sTracksActivity a = start();
        File cafe = new File(a.waypointDir, "Cafe.wpt");
        // A waypoint saved beforehand, so the list has one to choose.
        new Waypoint("Cafe", "2024-05-01", "10:00:00", 11.4, 47.26, 600).save(cafe);

        menu(a, "Waypoints");
        ShadowActivity.IntentForResult list = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9004, list.requestCode);
        assertEquals(WayPointListActivity.class.getName(), list.intent.getComponent().getClassName());
        // The list gets the waypoint file the activity keeps and the user's name.
        assertEquals(a.waypointFile.getPath(), list.intent.getStringExtra("extra_file_path"));
        assertEquals("anna", list.intent.getStringExtra("extra_user_name"));
        shadowOf(a).receiveResult(list.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_file_path", cafe.getPath()).putExtra("extra_show_waypoint", true));
        idle();
        // Page 3 is the map, zoomed to 15 on the chosen waypoint.
        assertEquals(3, a.currentPage);
        assertEquals(15, a.mapView.getZoom());
        assertTrue(overlay(a, "waypointNames").contains("Cafe"));
        // the map draws its icon at its place
        List<Point> icons = new ArrayList<>();
        // The overridden canvas records the centre of every bitmap drawn instead of drawing it.
        a.exportWriter.draw(new Canvas(Bitmap.createBitmap(a.mapView.getWidth(), a.mapView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap icon, float left, float top, Paint paint) {
                icons.add(new Point((int) left + icon.getWidth() / 2, (int) top + icon.getHeight() / 2));
            }
        });
        Point place = new Point();
        // waypointLocations and waypointNames run in parallel: the name's index gives its
        // location.
        a.mapView.locationToPoint((Location) overlay(a, "waypointLocations").get(overlay(a, "waypointNames").indexOf("Cafe")), place);
        // The icon's centre sits 10 px above the waypoint's point, e.g. point (200, 300) gives
        // centre (200, 290).
        assertTrue(icons.contains(new Point(place.x, place.y - 10)));

        menu(a, "Waypoints");
        list = shadowOf(a).getNextStartedActivityForResult();
        // Asking the list for a new waypoint opens the map again, under the default name Waypoint.
        shadowOf(a).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putExtra("extra_new_waypoint", true));
        ShadowActivity.IntentForResult map = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9003, map.requestCode);
        assertEquals("Waypoint", map.intent.getStringExtra("waypoint_name"));
    }
}
