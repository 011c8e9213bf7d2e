package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import app.dialog.DialogFragmentBuilder;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import fit.TrackReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/** Riding with the main screen: what it shows, what it records, its buttons, keys and signals. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {

    /** One fix a second, 0.001° north each (111 m), then three seconds for the service to count the last leg. */
    static void ride(RideRun run, int from, int to) {
        for (int i = from; i <= to; i++) {
            run.fix(47.0 + i * 0.001, 11.0, 600);
            run.idle(1);
        }
        run.idle(3);
    }

    @After
    public void antOutOfRange() {
        AsyncScanController.clearRange();
    }

    @Test
    public void theFixesTheHeartRateTheSatellitesAndTheCompassShowOnThePages() throws Exception {
        RideRun run = new RideRun();
        // an ANT+ heart rate monitor (the plugin installed, the monitor saved) and the phone's orientation sensor
        for (String name : new String[] {"com.dsi.ant.plugins.antplus", "com.dsi.ant.service.socket", "com.dsi.ant.server"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(run.app.getPackageManager()).installPackage(info);
        }
        v.i0 monitor = new v.i0(1001, "HRM");
        AsyncScanController.putInRange(monitor);
        run.prefs.edit().putString("ant_hrate_connect_name", "1001").commit();
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(orientation);
        sTracksActivity a = run.start(47.0, 11.0);

        a.rightButton.performClick();
        run.idle(1);
        monitor.heartRate(142);
        String time = "", altitude = "";
        for (int i = 1; i <= 5; i++) {                       // 111 m north and 20 m up each second
            Thread.sleep(1000);                              // the service's clock is the phone's
            run.fix(47.0 + i * 0.001, 11.0, 600 + 20 * i);
            run.idle(1);
            assertTrue(run.field(0, "Total Time").compareTo(time) > 0);
            assertNotEquals(altitude, run.field(0, "Altitude  (gps)"));
            time = run.field(0, "Total Time");
            altitude = run.field(0, "Altitude  (gps)");
        }
        // the service counts from its first fix after START, a second late
        assertEquals("332", run.field(0, "Distance"));
        assertEquals("28.8", run.field(0, "Speed"));
        assertEquals("612", altitude);                       // 700 m above the ellipsoid, smoothed, less the geoid's 48 m
        assertEquals("20", run.field(0, "Ascent  (gps)"));
        assertEquals("142", run.field(0, "Heart Rate (1001)").trim());

        // the satellite page: three GPS satellites, two used in the fix
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 20, 30f, 45f, 90f, true, true, false, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 3, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f).build());
        a.pagerLocked.setCurrentItem(3);                       // swiped to the satellites (pages 1, 2, map, satellites)
        run.idle(1);
        assertEquals(4, a.currentPage);
        assertEquals("2 / 3", a.gpsChartC.getText().toString());   // GPS: used / seen
        assertEquals("1 / 1", a.gpsChartF.getText().toString());   // the second system, GLONASS

        // recording set the map to the navigation view; its compass button steps on to the compass view,
        // and the map turns with the phone
        a.pagerLocked.setCurrentItem(2);
        run.idle(0);
        a.compassButton.performClick();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {90f, 0f, 0f}).build());
        assertEquals(90f, a.mapView.getRotation(), 0.01f);
    }

    @Test
    public void aRideWithALapAndAPauseIsSavedWithItsSummary() throws Exception {
        RideRun run = new RideRun();
        run.prefs.edit().putString("sound_uri5", "beep").putString("sound_uri6", "theetone")
                .putString("sound_uri2", "cowbell").putString("sound_uri7", "jodel").commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        sTracksActivity a = run.start(47.0, 11.0);
        assertEquals("START", a.rightButton.getText().toString().split("\n")[0]);

        a.rightButton.performClick();                      // START
        run.idle(1);
        assertEquals("LAP", a.lapButton.getText().toString().split("\n")[0]);
        ride(run, 1, 4);
        a.lapButton.performClick();                        // LAP
        run.idle(1);
        ride(run, 5, 6);
        a.rightButton.performClick();                      // STOP: a pause of two seconds
        run.idle(1);
        Thread.sleep(2000);
        run.idle(1);
        run.fix(47.008, 11.0, 600);                        // moving on, 222 m from the stop
        run.idle(1);
        run.dialog().getPositiveButton().performClick();   // "Movement Detected: Resume Recording ?"
        run.idle(1);
        ride(run, 9, 10);
        run.fix(47.010, 11.0, 600);                        // standing at the end
        run.idle(2);
        a.rightButton.performClick();                      // STOP
        run.idle(1);
        assertEquals("FINISH", a.lapButton.getText().toString().split("\n")[0]);
        a.lapButton.performClick();                        // FINISH
        DialogFragmentBuilder finish = run.dialog();
        assertTrue(RideRun.texts(finish.getDialog().getWindow().getDecorView()).contains("Finish Track"));
        finish.getPositiveButton().performClick();
        run.idle(1);

        File[] tracks = new File(a.getFilesDir(), "Tracks").listFiles();
        assertEquals(1, tracks.length);
        assertEquals(a.trackName + ".trk", tracks[0].getName());
        TrackReader track = new TrackReader(tracks[0]);
        String summary = track.readInfo();
        // the start and the seven seconds in which the distance grew; the service counts from its first fix after START
        assertEquals(8, track.countPoints());
        assertTrue(summary, summary.contains(";laps=1;points=8;"));
        double dist = Double.parseDouble(summary.replaceAll(".*;dist=([0-9.]+);.*", "$1"));
        assertEquals(9 * 111.2 * 0.996, dist, 2);           // 47.001 to 47.010 north
        assertTrue(summary, Integer.parseInt(summary.replaceAll(".*;breaks=(\\d+);.*", "$1")) >= 2);
        // the signals: start, stop, movement, start, stop (the screen's sound commands); the lap's (the service's)
        assertEquals(Arrays.asList("beep", "theetone", "cowbell", "beep", "theetone"), run.sounds());
        assertTrue(new File(a.getFilesDir(), "tmp/jodel.mp3").exists());
    }

    @Test
    public void finishingWithTwoLabelsAndADescriptionWritesThemIntoTheTrackFile() throws Exception {
        RideRun run = new RideRun();
        sTracksActivity a = run.start(47.0, 11.0);
        a.rightButton.performClick();                      // START
        run.idle(1);
        ride(run, 1, 3);
        a.rightButton.performClick();                      // STOP
        run.idle(1);
        a.lapCount = 10;                                   // from ten laps on, FINISH asks for labels and a description
        a.lapButton.performClick();                        // FINISH
        DialogFragmentBuilder finish = run.dialog();
        ((EditText) finish.getDialog().findViewById(R.id.dialogField2)).setText("Road");
        ((EditText) finish.getDialog().findViewById(R.id.dialogField3)).setText("Hills");
        ((EditText) finish.getDialog().findViewById(R.id.dialogField1)).setText("windy");
        finish.getPositiveButton().performClick();
        run.idle(1);

        TrackReader track = new TrackReader(new File(a.trackFolder, a.trackName + ".trk"));
        assertEquals("Road@Hills", track.readTag());
        assertEquals("windy", track.readName());
    }

    @Test
    public void theIndoorOptionRecordsAtAFixedSpeedWithoutGps() throws Exception {
        RideRun run = new RideRun();
        sTracksActivity a = run.start(47.0, 11.0);
        a.rightButton.performLongClick();                              // START held: Indoor Recording
        DialogFragmentBuilder dialog = run.dialog();
        View content = dialog.getDialog().getWindow().getDecorView();
        assertTrue(RideRun.texts(content).contains(" Recording without GPS"));
        RideRun.find(content, RadioButton.class, 1).performClick();     // Fixed Speed
        EditText speed = RideRun.find(content, EditText.class, 0);
        speed.setText("18");
        dialog.getPositiveButton().performClick();
        run.idle(5);                                                    // no fixes: the service rides on its own

        int n = run.commands.size();
        assertEquals("gps disable null", command(run.commands.get(n - 3)));
        assertEquals("start indoor 5.00", command(run.commands.get(n - 1)));   // 18 km/h in m/s
        assertEquals("18.0", run.field(0, "Speed"));
        assertTrue(Integer.parseInt(run.field(0, "Distance")) > 0);
    }

    static String command(Intent intent) {
        return intent.getStringExtra("cmd") + " " + intent.getStringExtra("param1") + " " + intent.getStringExtra("param2");
    }

    @Test
    public void theLockedTitleLocksTheButtonsTheVolumeKeyUnlocksAndTheDisplayTimesOut() throws Exception {
        RideRun run = new RideRun();
        run.prefs.edit().putLong("display_timeout", 1000).commit();    // Display: timeout 1 s (while recording)
        sTracksActivity a = run.start(47.0, 11.0);
        a.statusLabel.performLongClick();                              // the title held: Lock Display
        run.dialog().getPositiveButton().performClick();
        a.rightButton.performClick();                                  // START does nothing now
        run.idle(1);
        assertFalse(a.trackActive);

        // the volume keys are the system's (no page action set), but volume down unlocks
        assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        a.rightButton.performClick();
        run.idle(1);
        assertTrue(a.trackActive);

        PowerManager.WakeLock screen = a.wakeLock;                     // the screen's, held since onResume
        assertTrue(screen.isHeld());
        Thread.sleep(1200);                                            // riding, no touch for more than a second
        run.fix(47.001, 11.0, 600);
        run.idle(1);
        assertFalse(screen.isHeld());                                  // the screen may go dark
    }

    @Test
    public void theStartSignalIsSpokenAndTheStopSignalPlayedAtTheVolumeSet() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        RideRun run = new RideRun();
        // Acoustic Signals: speech for the start, the beep for the stop, at 36 %
        run.prefs.edit().putString("sound_uri5", "tts").putString("sound_uri6", "beep").putInt("acoustic_signals_volume", 36).commit();
        sTracksActivity a = run.start(47.0, 11.0);
        a.rightButton.performClick();
        run.idle(1);
        assertEquals("sound tts:Timer:Start 36", command(run.commands.get(run.commands.size() - 1)));
        assertEquals(Arrays.asList("Timer", "Start"), LoadTest.spoken());

        a.rightButton.performClick();
        run.idle(1);
        assertEquals("sound beep 36", command(run.commands.get(run.commands.size() - 1)));
        // the service sets the music stream to the volume: sqrt(36 %) of 15 steps, halved for the beep
        AudioManager audio = (AudioManager) run.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
