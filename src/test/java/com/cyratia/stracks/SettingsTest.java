package com.cyratia.stracks;

import static com.cyratia.stracks.SettingsRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.geo.Waypoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void lightDialogsAgain() {
        DialogFragmentBuilder.defaultStyle = 2;  // a static: the next test class starts with the default theme
    }

    @Test
    public void displayLanguageAndUnitsAreSavedAndTheScreenTakesThem() {
        sTracksActivity activity = start();
        DialogFragmentBuilder display = settings(activity, "Display");
        SeekBar brightness = find(display, SeekBar.class, 0), timeout = find(display, SeekBar.class, 1);
        brightness.setProgress(40);
        timeout.setProgress(5);  // under 10 s the timeout is off
        // text() throws when no label starts with this, so the call itself is the check.
        text(display, " Timeout:  off");
        ok(display);
        assertEquals(40, prefs().getInt("display_brightness", 0));
        // A timeout of "off" is saved as 0.
        assertEquals(0, prefs().getLong("display_timeout", -1));
        // Brightness 40 is applied as 0.40 of the window's full brightness.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        DialogFragmentBuilder language = settings(activity, "Language");
        find(language, Spinner.class, 0).setSelection(1);
        idle();
        find(language, RadioGroup.class, 0).check(2001);  // imperial
        // Drops the earlier commands so that lastConfig() sees only what OK sends. The same holds
        // at the other bare commands() calls.
        commands();
        ok(language);
        assertEquals("Deutsch", prefs().getString("language", ""));
        assertEquals(1, prefs().getInt("unit_system", 0));
        assertTrue(lastConfig().contains("language=Deutsch"));
        // the fields are labelled in German
        View speed = ((ViewGroup) activity.pageLayouts[0].getChildAt(2)).getChildAt(0);
        assertEquals("Geschwindigkeit", speed.getContentDescription());
    }

    @Test
    public void recordingAltitudeSignalsAndBluetoothAreSavedAndHandedToTheService() {
        sTracksActivity activity = start();
        DialogFragmentBuilder recording = settings(activity, "Recording");
        SettingsRun.<CheckBox>view(recording, R.id.AutoStart).setChecked(true);
        SettingsRun.<CheckBox>view(recording, R.id.MinutesRadioButton).setChecked(true);
        SettingsRun.<SeekBar>view(recording, R.id.MinutesSeekBar).setProgress(15);
        commands();
        ok(recording);
        // The HRV reset has an empty param1, hence the trailing space.
        assertTrue(commands().contains("ant_reset_hrv "));
        assertTrue(prefs().getBoolean("track_auto_start", false));
        assertEquals(1, prefs().getInt("lap_auto_mode", 0));
        assertEquals(15, prefs().getInt("lap_auto_time", 0));

        DialogFragmentBuilder altitude = settings(activity, "Altitude");
        assertEquals("Elevation Data (srtm3)", SettingsRun.<TextView>view(altitude, R.id.sextant).getText().toString());
        assertEquals("Ascent Filter", SettingsRun.<TextView>view(altitude, R.id.note).getText().toString());
        SettingsRun.<CheckBox>view(altitude, R.id.hpath_checkbox).setChecked(false);  // no barometer: the SRTM3 altitude
        SettingsRun.<EditText>view(altitude, R.id.filter_value).setText("3.5");
        ok(altitude);
        assertEquals(1, activity.sourceMode);
        assertEquals(3.5f, prefs().getFloat("ascent_eps", 0), 0.001f);
        // The config is key=value pairs joined by ';'. Matching with both separators keeps a
        // longer key sharing the prefix from matching.
        assertTrue(lastConfig().contains(";use_barometer_altitude=false;"));

        DialogFragmentBuilder signals = settings(activity, "Acoustic Signals");
        SettingsRun.<Spinner>view(signals, R.id.events_spinner).setSelection(3);  // GPS available
        idle();
        SettingsRun.<Spinner>view(signals, R.id.sounds_spinner).setSelection(6);  // Soft Bell
        idle();
        // Picking a sound sends it at once, before OK.
        assertTrue(commands().contains("sound soft_bell"));
        SettingsRun.<SeekBar>view(signals, R.id.volume_seekbar).setProgress(40);
        SettingsRun.<EditText>view(signals, R.id.hf_limit_edit).setText("150");
        ok(signals);
        // The sound for event 3 is stored under sound_uri3.
        assertEquals("soft_bell", prefs().getString("sound_uri3", ""));
        assertEquals(150, prefs().getInt("user_hrate_limit", 0));
        assertTrue(lastConfig().contains(";acoustic_signals_volume=40;"));

        DialogFragmentBuilder bluetooth = settings(activity, "Bluetooth");
        text(bluetooth, "Connection Settings");
        // Matching is by contained text, spaces included.
        button(bluetooth, "HR   Auto Connect").setChecked(false);
        ok(bluetooth);
        assertEquals(false, prefs().getBoolean("bt_hrate_auto_connect", true));
        assertTrue(lastConfig().contains(";bt_hrate_auto_connect=false;"));
    }

    @Test
    public void aShortcutChosenForAButtonIsSavedShownAgainAndActsOnTheKey() {
        sTracksActivity activity = start();
        DialogFragmentBuilder buttons = settings(activity, "Buttons/Shortcuts");
        SettingsRun.<Spinner>view(buttons, R.id.Spinner91).setSelection(8);   // Volume +: Next Page
        SettingsRun.<Spinner>view(buttons, R.id.Spinner101).setSelection(9);  // Volume -: Previous Page
        idle();
        ok(buttons);
        // What is saved is an action code, not the spinner position: position 8 saves 14 and
        // position 9 saves 15.
        assertEquals(14, prefs().getInt("button_action_8", 0));
        assertEquals(15, prefs().getInt("button_action_9", 0));
        buttons = settings(activity, "Buttons/Shortcuts");
        assertEquals("Next Page", SettingsRun.<Spinner>view(buttons, R.id.Spinner91).getSelectedItem());
        buttons.dismiss();

        int item = activity.pagerLocked.getCurrentItem();
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(item + 1, activity.pagerLocked.getCurrentItem());
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(item, activity.pagerLocked.getCurrentItem());
    }

    /**
     * A down then an up, as a real press sends them.
     */
    static void key(sTracksActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    @Test
    public void userDataAreSavedAndABirthDateThatIsNoDateIsRejected() {
        sTracksActivity activity = start();
        DialogFragmentBuilder user = settings(activity, "User Data");
        SettingsRun.<EditText>view(user, R.id.EditText11).setText("1980-02-01");
        SettingsRun.<EditText>view(user, R.id.EditText21).setText("80.5");
        ok(user);
        assertEquals("Birth Date: 1980-02-01", toast());
        // "1980-02-01" is not taken as a date. The toast echoes it and the birth date is saved as
        // 0.
        assertEquals(0, prefs().getLong("user_birth_date", -1));
        assertEquals(80.5f, prefs().getFloat("user_body_weight", 0), 0.001f);

        user = settings(activity, "User Data");
        SettingsRun.<EditText>view(user, R.id.EditText11).setText("01.02.1980");
        ok(user);
        // Day.month.year is accepted. GregorianCalendar months start at 0, so (1980, 1, 1) is 1
        // February 1980 at local midnight.
        assertEquals(new GregorianCalendar(1980, 1, 1).getTimeInMillis(), prefs().getLong("user_birth_date", -1));
    }

    @Test
    public void mapOptionsAreSavedAndTheMapTakesThem() {
        sTracksActivity activity = start();
        DialogFragmentBuilder map = settings(activity, "Map Options");
        // Opening Map Options switches the screen to page 3.
        assertEquals(3, activity.currentPage);
        assertEquals("Map Type", SettingsRun.<TextView>view(map, R.id.map_note).getText().toString());
        SettingsRun.<Spinner>view(map, R.id.map_dropdown).setSelection(1);
        idle();
        SettingsRun.<CheckBox>view(map, R.id.trail_checkbox).setChecked(true);
        SettingsRun.<SeekBar>view(map, R.id.min_zoom_seek).setProgress(3);
        ok(map);
        assertEquals("OSM Terrain", activity.mapView.getSource());
        assertEquals("OSM Terrain", prefs().getString("map_tile_source", ""));
        assertTrue(prefs().getBoolean("map_show_waypoints", false));
        assertEquals(8, prefs().getInt("map_track_width", 0));
    }

    @Test
    public void resetPutsTheSettingsBackAndForgetsHome() {
        // Set before start so that reset has values to put back.
        prefs().edit().putInt("display_brightness", 40).putString("map_tile_source", "OSM Light").commit();
        File home = new File(app().getFilesDir(), "WayPoints/Home.wpt");
        home.getParentFile().mkdirs();
        // The waypoint file exists before start, so the screen loads it as the target, with
        // latitude 47.2.
        new Waypoint("Home", "", "", 11.5, 47.2, 600).save(home);
        sTracksActivity activity = start();
        assertEquals(47.2, activity.targetLocation.getLatitude(), 1e-6);

        DialogFragmentBuilder reset = settings(activity, "Reset");
        button(reset, "Home Position").setChecked(true);
        button(reset, activity.dataLabel).setChecked(true);
        ok(reset);
        assertFalse(home.exists());
        assertNull(activity.targetLocation);
        // Reset sets brightness to 0 and the tile source to "OSM Road".
        assertEquals(0, prefs().getInt("display_brightness", -1));
        assertEquals("OSM Road", prefs().getString("map_tile_source", ""));
    }

    @Test
    public void theDeveloperMenuSetsTheExpertFiltersAndTheTheme() throws Exception {
        edition("devel");
        sTracksActivity activity = start();
        menu(activity, "Developer");
        pick(find(dialog(activity), ListView.class, 0), "Expert Settings");
        DialogFragmentBuilder filters = dialog(activity);
        SettingsRun.<EditText>view(filters, R.id.break_filter_value).setText("30");
        SettingsRun.<EditText>view(filters, R.id.gps_accuracy_value).setText("15");
        commands();
        ok(filters);
        // 30 is entered in seconds and saved as 30000 ms.
        assertEquals(30000, prefs().getLong("break_limit", 0));
        String config = lastConfig();
        // accuracy_filter is sent with six decimals, so 15 becomes 15.000000.
        assertTrue(config.contains(";accuracy_filter=15.000000;") && config.contains(";break_limit=30000;"));

        menu(activity, "Developer");
        pick(find(dialog(activity), ListView.class, 0), "Style Settings");
        DialogFragmentBuilder style = dialog(activity);
        SettingsRun.<RadioGroup>view(style, R.id.theme_rgroup).check(3003);  // Material Dark
        ok(style);
        assertEquals(3, prefs().getInt("dialog_style", 0));
        // the dialogs that follow are dark: light text on the language spinner
        Spinner languages = find(settings(activity, "Language"), Spinner.class, 0);
        // 0xffdddddd is opaque light grey text.
        assertEquals(0xffdddddd, ((TextView) languages.getSelectedView()).getCurrentTextColor());
    }
}
