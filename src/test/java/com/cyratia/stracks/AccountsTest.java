package com.cyratia.stracks;

import static com.cyratia.stracks.MapSensorsRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    ServerSocket[] trackServer;
    HttpServer strava;

    @Before
    public void servers() throws Exception {
        // Each test gets its own track server on a temporary folder; it is stopped in stop().
        trackServer = trackServer(folder.newFolder("tracks"));
        File athlete = folder.newFolder("strava");
        Files.write(new File(athlete, "athlete.properties").toPath(), "id=7\nfirstname=Anna\nlastname=Rider\nemail=anna@example.org\n".getBytes());
        // Port 0 lets the system choose a free port. The server's real address is handed on
        // through the stracks.strava property.
        strava = servers.StravaServer.start(0, athlete);
        System.setProperty("stracks.strava", "http://127.0.0.1:" + strava.getAddress().getPort());
    }

    @After
    public void stop() throws Exception {
        // Zero means the Strava server stops at once without a grace period for open exchanges.
        strava.stop(0);
        MapSensorsRun.stop(trackServer);
    }

    /** The Accounts dialog's account button (Login or Logout). */
    static void accountButton(sTracksActivity a) {
        menu(a, "Accounts");
        dialog(a).getDialog().findViewById(2130968624).performClick();
        idle();
    }

    /** The login dialog: user and password, then OK; waits for the login's answer. */
    static void login(sTracksActivity a, String user, String password) {
        accountButton(a);
        DialogFragmentBuilder login = dialog(a);
        ((EditText) login.getDialog().findViewById(R.id.track_title_edit)).setText(user);
        ((EditText) login.getDialog().findViewById(R.id.account_password_edit)).setText(password);
        // Does not wait: the login's answer comes in the background, so callers waitFor its
        // outcome.
        login.getPositiveButton().performClick();
    }

    static String lastCommand() {
        Intent intent, last = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) last = intent;
        return last.getStringExtra("cmd") + " " + last.getStringExtra("param1");
    }

    @Test
    public void logInRefusedWithAWrongPasswordThenLoggedInLiveTrackingSwitchedAndLoggedOut() throws Exception {
        sTracksActivity a = start();
        login(a, "anna", "wrong");
        // A wrong password leaves the stored user empty and shows a toast about the password.
        waitFor(() -> toast() != null && toast().contains("password"));
        assertEquals("", prefs().getString("user", null));

        // The capital and trailing space are dropped: "Anna " is stored as "anna".
        login(a, "Anna ", "secret");
        waitFor(() -> "anna".equals(prefs().getString("user", null)));
        assertEquals("secret", prefs().getString("password", null));

        menu(a, "Accounts");
        assertEquals("logged in as", ((TextView) dialog(a).getDialog().findViewById(R.id.user_text)).getText().toString());
        CheckBox live = (CheckBox) dialog(a).getDialog().findViewById(2130968658);
        assertTrue(live.isChecked());
        live.performClick();
        assertFalse(prefs().getBoolean("live_tracking", true));
        // The latest service command is still the login one, with the user as param1.
        assertEquals("login anna", lastCommand());
        dialog(a).dismiss();

        accountButton(a);   // Logout
        assertEquals("", prefs().getString("user", null));
        assertEquals("", prefs().getString("password", null));
        // Logout carries no param1, hence the trailing space.
        assertEquals("logout ", lastCommand());
    }

    @Test
    public void connectToStrava() throws Exception {
        sTracksActivity a = start();
        menu(a, "Accounts");
        assertEquals("not logged in.", ((TextView) dialog(a).getDialog().findViewById(R.id.user_text)).getText().toString());
        dialog(a).getDialog().findViewById(2130968625).performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // the browser: Strava's sign-in page hands back a code to the app
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302's Location (the callback holding the code) can be
        // handed to the screen as the browser would.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        waitFor(() -> !prefs().getString("strava_access_token", "").equals(""));
        assertFalse(prefs().getString("strava_refresh_token", "").equals(""));
    }
}
