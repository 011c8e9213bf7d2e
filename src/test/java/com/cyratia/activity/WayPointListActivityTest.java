package com.cyratia.activity;

import static com.cyratia.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The waypoint list against .wpt files in a temporary folder, with the geocoder replaced by
 * Screens.TestGeocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.TestGeocoder.class)
public class WayPointListActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    File dir;

    @Before
    public void waypoints() throws Exception {
        dir = folder.newFolder("Waypoints");
        // One line per file: date, time, name, longitude, latitude, altitude; longitude comes
        // before latitude, as the editor shows.
        Files.write(new File(dir, "Cafe.wpt").toPath(), "2024-05-01 10:00:00 Cafe 11.37500 47.25000 574.0\n".getBytes());
        Files.write(new File(dir, "Hut.wpt").toPath(), "2024-05-01 10:00:00 Hut 11.40000 47.30000 1800.0\n".getBytes());
    }

    /** Started as the main screen starts it (ActionMenuHandler, menu "Waypoints"). */
    WayPointListActivity start(String user, int port) {
        Intent intent = new Intent().putExtra("extra_server_host", "127.0.0.1").putExtra("extra_server_port", port)
            .putExtra("extra_file_path", dir.getPath()).putExtra("extra_user_name", user).putExtra("extra_password", "secret")
            .putExtra("extra_language", "English").putExtra("extra_dialog_style", 2);
        // setup() takes the activity through create, start and resume before the test touches it.
        return Robolectric.buildActivity(WayPointListActivity.class, intent).setup().get();
    }

    static ListView list(Activity a) { return a.findViewById(R.id.wp_activity_wp_list); }

    static String text(android.view.View editor, int id) { return ((TextView) editor.findViewById(id)).getText().toString(); }

    @Test
    public void editShowsTheAddressAndSavesTheWaypoint() throws Exception {
        // The stub geocoder answers every lookup with this address; the editor shows it split over
        // two lines.
        TestGeocoder.addresses = Arrays.asList(address(47.269, 11.394, "Maria-Theresien-Str. 1, 6020 Innsbruck"));
        WayPointListActivity a = start("", 9667);
        // The header counts the files: plural for 0 and 2, singular for 1.
        assertEquals(" 2  Waypoints", ((TextView) a.findViewById(R.id.wp_list_header)).getText().toString());

        pick(list(a), 0, "Edit");
        DialogFragmentBuilder editor = dialog(a);
        android.view.View v = editor.getDialog().findViewById(R.id.wp_dlg_name_text);
        assertEquals("Cafe", ((EditText) v).getText().toString());
        android.view.View root = v.getRootView();
        assertEquals("47.250000", text(root, R.id.wp_dlg_latitude_text));
        assertEquals("11.375000", text(root, R.id.wp_dlg_longitude_text));
        // The address is filled in asynchronously, so it is polled before comparing.
        waitFor(() -> text(root, R.id.wp_dlg_adress_text).length() > 0);
        assertEquals("Maria-Theresien-Str. 1\n6020 Innsbruck", text(root, R.id.wp_dlg_adress_text));

        ((EditText) v).setText("Cafe Central");
        ((EditText) root.findViewById(R.id.wp_dlg_altitude_text)).setText("580");
        ok(editor);
        String line = new String(Files.readAllBytes(new File(dir, "Cafe.wpt").toPath()));
        // Spaces in names are stored as '~' ("Cafe Central" becomes "Cafe~Central"); the file
        // keeps its name, coordinates keep five decimals and altitude one.
        assertTrue(line, line.endsWith(" Cafe~Central 11.37500 47.25000 580.0\n"));
        // A successful save closes the editor.
        assertNull(dialog(a));
    }

    @Test
    public void aWaypointWithoutAltitudeIsNotSaved() throws Exception {
        WayPointListActivity a = start("", 9667);
        pick(list(a), 0, "Edit");
        DialogFragmentBuilder editor = dialog(a);
        android.view.View root = editor.getDialog().findViewById(R.id.wp_dlg_name_text).getRootView();
        ((EditText) root.findViewById(R.id.wp_dlg_altitude_text)).setText("0");
        ok(editor);

        assertEquals("Bitte eine H\u00f6he angeben.", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isShowing2());
        assertEquals("2024-05-01 10:00:00 Cafe 11.37500 47.25000 574.0\n", new String(Files.readAllBytes(new File(dir, "Cafe.wpt").toPath())));
    }

    @Test
    public void deleteOneThenAll() throws Exception {
        WayPointListActivity a = start("", 9667);
        // Row 1 is Hut, so only Cafe.wpt remains.
        pick(list(a), 1, "Delete");
        ok(dialog(a));
        assertEquals(Arrays.asList("Cafe.wpt"), Arrays.asList(dir.list()));
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals(" 1  Waypoint", ((TextView) a.findViewById(R.id.wp_list_header)).getText().toString());

        touch(a.findViewById(R.id.bt_clear_files));
        ok(dialog(a));
        assertEquals(0, dir.list().length);
        assertEquals(" 0  Waypoints", ((TextView) a.findViewById(R.id.wp_list_header)).getText().toString());
    }

    @Test
    public void positionOpenAndNewHandOn() throws Exception {
        WayPointListActivity a = start("", 9667);
        pick(list(a), 0, "Position");
        // Position finishes and hands the file path and a show flag back to the caller.
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(new File(dir, "Cafe.wpt").getPath(), result.getStringExtra("extra_file_path"));
        assertEquals(1, result.getIntExtra("extra_show_waypoint", 0));

        File photo = new File(dir, "Hut.jpg");
        // A photo named like the waypoint; Open on Hut starts a viewer for it, typed image/jpg.
        png(photo);
        a = start("", 9667);
        pick(list(a), 1, "Open");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpg", view.getType());
        assertEquals(photo.getPath(), view.getData().getPath());

        a = start("", 9667);
        touch(a.findViewById(R.id.bt_new_waypoint));
        assertTrue(a.isFinishing());
        // New waypoint also finishes, with extra_new_waypoint set to 1.
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("extra_new_waypoint", 0));
    }

    @Test
    public void uploadAndDownloadAllWithTheTrackServer() throws Exception {
        File server = folder.newFolder("server");
        new File(server, "anna/wpt").mkdirs();
        Files.write(new File(server, "anna/account.txt").toPath(), "secret\nanna@example.org\n".getBytes());
        Files.write(new File(server, "anna/wpt/Pass.wpt").toPath(), "2024-06-01 09:00:00 Brenner~Pass 11.50000 47.00000 1370.0\n".getBytes());
        new File(dir.getParentFile(), "tmp").mkdirs();
        // Port 0 picks a free port; start() passes the real one.
        java.net.ServerSocket trackServer = servers.TrackServer.start(0, server);
        try {
            WayPointListActivity a = start("anna", trackServer.getLocalPort());
            pick(list(a), 0, "Upload");
            ok(dialog(a));
            File uploaded = new File(server, "anna/wpt/Cafe.wpt");
            // The upload runs off the main thread; wait until the file exists and the progress
            // dialog is gone.
            waitFor(() -> uploaded.exists() && dialog(a) == null);
            assertEquals(new String(Files.readAllBytes(new File(dir, "Cafe.wpt").toPath())), new String(Files.readAllBytes(uploaded.toPath())));

            touch(a.findViewById(R.id.bt_show_all_files));
            ok(dialog(a));
            // Show all downloads the server's waypoints: 2 local plus Pass.wpt make 3. The file
            // name takes '~' as a space; the line itself is copied unchanged.
            waitFor(() -> list(a).getAdapter().getCount() == 3 && dialog(a) == null);
            assertEquals("2024-06-01 09:00:00 Brenner~Pass 11.50000 47.00000 1370.0\n", new String(Files.readAllBytes(new File(dir, "Brenner Pass.wpt").toPath())));
        } finally {
            trackServer.close();
        }
    }

    @Test
    public void aPointPickedOnTheMapBecomesAWaypointThroughTheEditor() throws Exception {
        TestGeocoder.addresses = Arrays.asList(address(47.5, 11.5, "Gipfel"));
        WayPointListActivity a = start("", 9667);
        Intent picked = new Intent().putExtra("waypoint_latitude", 47.5).putExtra("waypoint_longitude", 11.5)
            .putExtra("waypoint_altitude", 2100.4).putExtra("waypoint_name", "Summit");
        // Plays back the map's result for request code 9000, as after picking a point.
        a.onActivityResult(9000, Activity.RESULT_OK, picked);
        DialogFragmentBuilder editor = dialog(a);
        android.view.View root = editor.getDialog().findViewById(R.id.wp_dlg_name_text).getRootView();
        // The editor is filled from the extras; the address arrives asynchronously and is awaited
        // before OK.
        waitFor(() -> text(root, R.id.wp_dlg_adress_text).equals("Gipfel"));
        ok(editor);
        String line = new String(Files.readAllBytes(new File(dir, "Summit.wpt").toPath()));
        // The name names the file; altitude keeps its decimal, 2100.4.
        assertTrue(line, line.endsWith(" Summit 11.50000 47.50000 2100.4\n"));
    }
}
