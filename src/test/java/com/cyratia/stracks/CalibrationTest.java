package com.cyratia.stracks;

import static com.cyratia.stracks.SettingsRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import app.dialog.DialogFragmentBuilder;
import app.geo.Waypoint;

import com.cyratia.service.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    @Test
    public void theBarometerTakesTheGivenAltitudeWhichIsKeptAsAWaypoint() {
        // Set before start so that the altitude comes from the GPS fixes, not from SRTM3 data.
        prefs().edit().putBoolean("use_srtm3_altitude", false).commit();
        sTracksActivity activity = start();
        ServiceController<DataService> service = deliver(null);
        for (int i = 0; i < 11; i++) fix(47.2, 11.4, 548, 950);  // the GPS (500 m above the geoid) calibrates the first ten fixes
        assertEquals(500, activity.sensorValues[2], 0.5);

        // no altitude: nothing is calibrated
        menu(activity, activity.calibrationLabel);
        DialogFragmentBuilder calibration = dialog(activity);
        // An empty altitude gives a toast, and no baro_calibrate command is sent.
        SettingsRun.<EditText>view(calibration, R.id.elevation_edit).setText("");
        ok(calibration);
        assertEquals("No altitude given.", toast());
        assertFalse(commands().toString().contains("baro_calibrate"));

        menu(activity, activity.calibrationLabel);
        calibration = dialog(activity);
        SettingsRun.<EditText>view(calibration, R.id.elevation_edit).setText("512");
        // The waypoint name typed below becomes the waypoint's file name, Pass.wpt.
        SettingsRun.<CheckBox>view(calibration, R.id.use_unity_checkbox).setChecked(true);
        SettingsRun.<EditText>view(calibration, R.id.waypoint_edit).setText("Pass");
        ok(calibration);
        // Hands the command queued by OK to the service before the next fix arrives.
        deliver(service);
        fix(47.2, 11.4, 548, 950);
        assertEquals(512, activity.sensorValues[2], 0.5);  // the barometer's altitude

        Waypoint pass = new Waypoint();
        pass.load(new File(app().getFilesDir(), "WayPoints/Pass.wpt"));
        // The waypoint keeps the given altitude and the latitude of the fix.
        assertEquals(512, pass.getAltitude(), 0.01);
        assertEquals(47.2, pass.getLatitude(), 1e-6);
    }
}
