package com.cyratia.activity;

import static com.cyratia.activity.TrackListFixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyratia.stracks.sTracksRoot;
import com.sun.net.httpserver.HttpServer;

import fit.GpxWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import servers.StravaServer;
import servers.TrackServer;

/** The sTracks and Strava tabs and uploads of the track list, against the replacements in stubs/servers. */
@RunWith(RobolectricTestRunner.class)
public class TrackListServerTest {

    /**
     * Both stub servers keep their data here; the folder is deleted after each test, so no
     * account, track or activity carries over.
     */
    @Rule public TemporaryFolder serverFolder = new TemporaryFolder();

    /**
     * Start time shared by the tracks below; the second track starts one day (86400000 ms) later.
     */
    static final long MAY_1 = time("2024-05-01-10-00");

    ServerSocket trackServer;
    HttpServer strava;
    File user;

    @Before
    public void servers() throws Exception {
        // User "rider" under "tracks" is the user that login saves; the first line of account.txt
        // is the password that must match ("secret" passes, "guess" is refused).
        user = serverFolder.newFolder("tracks", "rider");
        Files.write(new File(user, "account.txt").toPath(), "secret\nrider@example.org\n".getBytes());
        // Port 0 lets the system choose a free port; intent() hands the real one to the activity.
        trackServer = TrackServer.start(0, serverFolder.getRoot().toPath().resolve("tracks").toFile());

        File athlete = serverFolder.newFolder("strava");
        Files.write(new File(athlete, "athlete.properties").toPath(), "id=7\nfirstname=Ann\nlastname=Rider\nemail=ann@example.org\n".getBytes());
        // Expiry in epoch seconds, one hour ahead, for token "tok" and refresh "ref", the same
        // values and expiry that login stores for a connected athlete.
        long expires = System.currentTimeMillis() / 1000 + 3600;
        Files.write(new File(athlete, "tokens.properties").toPath(), ("access.tok=" + expires + "\nrefresh.ref=\n").getBytes());
        strava = StravaServer.start(0, athlete);
        // Points the app's Strava calls at the stub; stop() clears it again because system
        // properties outlive the test.
        System.setProperty("stracks.strava", "http://127.0.0.1:" + strava.getAddress().getPort());
        sTracksRoot.proEdition = true;   // what sTracksActivity sets for AppMetaData "full"
    }

    @After
    public void stop() throws Exception {
        // Undoes every global change of servers(): the property and proEdition are static and
        // would leak into later tests.
        trackServer.close();
        strava.stop(0);
        System.clearProperty("stracks.strava");
        sTracksRoot.proEdition = false;
    }

    /** The accounts the main screen saves: the sTracks user, and the Strava tokens of a connected athlete. */
    static void login(String password, boolean stravaConnected) {
        Context app = RuntimeEnvironment.getApplication();
        // Empty Strava strings mean no connected athlete; the expiry is written either way.
        app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("user", "rider").putString("password", password)
                .putString("strava_user", stravaConnected ? "Ann" : "")
                .putString("strava_access_token", stravaConnected ? "tok" : "")
                .putString("strava_refresh_token", stravaConnected ? "ref" : "")
                .putLong("strava_expires_at", System.currentTimeMillis() / 1000 + 3600).commit();
    }

    /**
     * extra_server_port makes the list use the stub track server.
     */
    Intent intent(File tracks) {
        return listIntent(tracks).putExtra("extra_server_port", trackServer.getLocalPort());
    }

    @Test
    public void theSTracksTabListsTheServersTracksForDownloadDetailsAndDelete() throws Exception {
        new File(user, "track").mkdirs();
        File stored = track(new File(user, "track"), "2024-05-01-10-00", MAY_1, 101);
        track(new File(user, "track"), "2024-05-02-10-00", MAY_1 + 86400000L, 51);
        login("secret", false);
        File tracks = tracks();
        TrackListActivity activity = start(intent(tracks));

        touch(activity.tabServer);
        // Rows are newest first: the 51-point track from May 2 comes before the 101-point track
        // from May 1.
        assertArrayEquals(new String[] {"2024-05-02 10:00   5.0 km  0:08 h   100 m  36.0 km/h",
                "2024-05-01 10:00  10.0 km  0:17 h   200 m  36.0 km/h"}, rows(activity));
        assertEquals("Refresh", activity.extraTabB.getText().toString());

        // each row's details and download are that row's track
        tapRow(activity, 1);
        pick(dialog(), "Details");
        Dialog dialog = shown("Punkte:");
        assertTrue(text(dialog), text(dialog).contains("Distanz:  10.00 km"));
        press(dialog, "OK");

        tapRow(activity, 1);
        pick(dialog(), "Download");
        // The download is named after the track's start, like the stored file.
        File downloaded = new File(tracks, "2024-05-01-10-00.trk");
        noDialog();
        // The download must be byte-for-byte the server's file.
        assertArrayEquals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(downloaded.toPath()));

        // The server file goes first and the list reloads later, so both are polled.
        press(menu(activity, 1, "Delete"), "OK");
        waitFor(() -> !new File(user, "track/2024-05-01-10-00.trk").exists());
        waitFor(() -> rows(activity).length == 1);
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() {
        login("guess", false);
        TrackListActivity activity = start(intent(tracks()));

        // The refusal is shown at start, before any tab is touched; the server tab then stays
        // empty.
        String message = text(shown("sTracks Login"));
        assertTrue(message, message.contains("wrong password"));
        touch(activity.tabServer);
        assertEquals(0, rows(activity).length);
    }

    @Test
    public void uploadMaskOneSendsTheTrackAndFinishes() {
        login("secret", false);
        File tracks = tracks();
        File track = track(tracks, "2024-05-01-10-00", MAY_1, 11);
        // sTracksBasic.openTrackUpload(1, file)
        TrackListActivity activity = start(intent(tracks).putExtra("extra_file_path", track.getPath()).putExtra("extra_upload_mask", 1));

        // With an upload mask the activity sends the file and finishes by itself; the file then
        // lies in the user's track folder.
        waitFor(activity::isFinishing);
        assertTrue(new File(user, "track/2024-05-01-10-00.trk").isFile());
    }

    @Test
    public void theStravaTabShowsStatsAndActivitiesAndDownloadsOneIntoATrk() throws Exception {
        File activities = new File(serverFolder.getRoot(), "strava/activities");
        // 11 points one minute apart, 0.01° of longitude and 10 m of height each: 10 min and 100 m
        // up. 0.1° at latitude 47.3 is about 111.32 km × cos 47.3° ≈ 7.54 km, so 7.5 km and about
        // 45.3 km/h in the row, 8 km in the header.
        GpxWriter gpx = new GpxWriter(new File(activities, "5.gpx"));
        gpx.writeHeader("2024-05-01-10-00");
        for (int i = 0; i < 11; i++) {
            gpx.writePoint(MAY_1 + i * 60000L, 8.5 + i * 0.01, 47.3, 400 + 10 * i, 12.0, 130, 210);
        }
        gpx.endSegment();
        gpx.close();
        Files.write(new File(activities, "5.properties").toPath(), "name=Morning ride\n".getBytes());
        login("secret", true);
        File tracks = tracks();
        TrackListActivity activity = start(intent(tracks));

        touch(activity.tabStrava);
        // Formatted in the default time zone, as the row and the downloaded file name are.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(MAY_1));
        String row = rows(activity)[0];
        assertTrue(row, row.startsWith(start + "   7.5 km  0:10 h   100 m  45."));
        // id 5 is the stub's activity stored as 5.gpx.
        assertTrue(row, row.endsWith(" manual=false id=5"));
        assertEquals("1 Tracks       8 km      100 \u2191m", activity.headerBox.getText().toString());

        tapRow(activity, 0);
        pick(dialog(), "Download");
        // The file name is the start with space and colons as dashes, e.g. "2024-05-01 10:00"
        // gives "2024-05-01-10-00.trk".
        File trk = new File(tracks, start.replace(' ', '-').replace(':', '-') + ".trk");
        noDialog();
        assertEquals(11, points(trk).size());
        assertEquals(47.3, points(trk).get(10).getLatitude(), 1e-6);
        // Last point: 8.5 + 10 × 0.01 = 8.6.
        assertEquals(8.6, points(trk).get(10).getLongitude(), 1e-6);

        // deleting is left to Strava's web page
        tapRow(activity, 0);
        pick(dialog(), "Delete");
        shown("Activities can only be delete on Strava web page.");
        // Delete only shows the message; the stub's activity stays.
        assertTrue(new File(activities, "5.gpx").isFile());
    }

    @Test
    public void uploadToStravaSendsAGpxFileAndPollsItsStatus() throws Exception {
        login("secret", true);
        File tracks = tracks();
        track(tracks, "2024-05-01-10-00", MAY_1, 101);
        TrackListActivity activity = start(intent(tracks));

        // Row 0 is the only local track.
        Dialog upload = menu(activity, 0, "Upload");
        for (CheckBox box : views(upload.getWindow().getDecorView(), CheckBox.class)) {
            // Only the Strava box stays checked, so the upload goes to Strava alone.
            box.setChecked(box.getText().toString().startsWith(" Strava"));
        }
        press(upload, "OK");
        Dialog form = shown("Strava Upload");
        ((EditText) form.findViewById(R.id.exportStravaActivityName)).setText("Lake loop");
        ((EditText) form.findViewById(R.id.exportStravaActivityDescription)).setText("windy");
        // The stub stores the uploaded GPX plus a properties file with name and description.
        click(form, "  GPX");
        press(form, "OK");

        shown("Your activity is ready.");
        File[] uploaded = new File(serverFolder.getRoot(), "strava/activities").listFiles();
        // Sorting by name puts the .gpx before the .properties of the same upload.
        Arrays.sort(uploaded);
        assertEquals(2, uploaded.length);
        assertTrue(uploaded[0].getName(), uploaded[0].getName().endsWith(".gpx"));
        Properties about = new Properties();
        about.load(new FileReader(uploaded[1]));
        assertEquals("Lake loop", about.getProperty("name"));
        assertEquals("windy", about.getProperty("description"));
    }
}
