package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.samsung.android.sdk.accessory.SAPeerAccessory;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntWatchTest {

    /**
     * Sensors put in range stay in a static list, so they are cleared after every test to keep
     * them from leaking into the next one.
     */
    @After
    public void outOfRange() {
        AsyncScanController.clearRange();
    }

    /**
     * Returns the newest message for this device, or null if it has none.
     */
    static Intent lastMessage(ServiceRun run, String device) {
        Intent found = null;
        for (Intent i : run.broadcasts("STRACKS_UPDATE_DEVICE_MESSAGE")) if (device.equals(i.getStringExtra("device"))) found = i;
        return found;
    }

    @Test
    public void antSensorsInRangeAreFoundConnectedAndTheirDataBroadcast() {
        ServiceRun run = new ServiceRun();
        ServiceRun.AntSensors sensors = new ServiceRun.AntSensors(run.app);
        // The names saved here match the numbers of the heart rate, power and temperature sensors
        // in AntSensors, so create() connects to them. The cadence sensor (1003) is deliberately
        // left out.
        run.prefs.edit().putString("ant_hrate_connect_name", "1001").putString("ant_power_connect_name", "1002")
                .putString("ant_temp_connect_name", "1004").apply();
        run.create();
        assertEquals("device", lastMessage(run, "ant_cadence").getStringExtra("msg"));    // found, not saved: not connected
        run.send("ant_connect", "cadence", "1003");
        assertEquals("connected", lastMessage(run, "ant_cadence").getStringExtra("msg"));

        // All four sensors send at once, and the following idle(1) lets a trackpoint carry their
        // values.
        sensors.send();
        ServiceRun.idle(1);
        List<Intent> points = run.broadcasts("STRACKS_UPDATE_TRACKPOINT");
        Intent last = points.get(points.size() - 1);
        assertEquals(142, last.getIntExtra("hrt", 0));
        assertEquals(230, last.getIntExtra("pwr", 0));
        assertEquals(90f, last.getFloatExtra("cad", 0), 0.01);   // the meter's 88 rpm and the sensor's 91, smoothed
        assertEquals(10.75f, last.getFloatExtra("temp", 0), 0.01); // halved by its listener ("a halved value report")

        run.send("ant_power_auto_zero", null, null);
        Intent answer = lastMessage(run, "ant_power");
        assertEquals("auto_zero_on", answer.getStringExtra("msg"));
        assertEquals("SUCCESS", answer.getStringExtra("val"));
        run.send("ant_power_calibrate", null, null);
        assertEquals("calibration", lastMessage(run, "ant_power").getStringExtra("msg"));

        // indoors, the power meter's wheel gives the speed: 10 turns in 2 s
        run.send("begin", "indoor-ride", null);
        // The last argument is the indoor speed. The wheel then drives the speed.
        run.send("start", "indoor", "0.00");
        sensors.power.wheel(10, 2.0);
        ServiceRun.idle(1);
        points = run.broadcasts("STRACKS_UPDATE_TRACKPOINT");
        // 10 turns in 2 s is 5 turns per second, and 5 × 2.07 m = 10.35 m/s.
        assertEquals(5 * 2.07f, points.get(points.size() - 1).getFloatExtra("spd", 0), 0.01);   // the 2.07 m wheel
    }

    @Test
    public void withoutAntAnAntCommandIsIgnored() {
        ServiceRun run = new ServiceRun();
        // No AntSensors are created here, so the ANT packages are not installed. send() also
        // creates the service.
        run.send("ant_update", null, null);
        assertEquals("NOT INSTALLED", lastMessage(run, "ant").getStringExtra("val"));
    }

    @Test
    public void theWatchGetsStatusHeartRateAndCoursePagesAndStartsATrack() {
        ServiceRun run = new ServiceRun();
        run.create();
        run.send("begin", "2024-05-01-10-00", null);
        run.send("start", null, null);
        // The provider service must be declared in the manifest, or a connecting watch could not
        // reach it.
        assertNotNull(run.app.getPackageManager().resolveService(new Intent(run.app, ProviderService.class), 0));   // declared
        ProviderService provider = Robolectric.buildService(ProviderService.class).create().get();
        provider.requestConnection(new SAPeerAgent(new SAPeerAccessory("SM-R800", "Galaxy Watch")));
        run.fix(47.0, 11.0, 600);
        ServiceRun.idle(1);
        // 0.003° of latitude further on is about 333 m.
        run.fix(47.003, 11.0, 600);
        ServiceRun.idle(2);
        run.service.heartRate = 131;
        run.service.heartRateMax = 150;
        run.service.broadcastState();
        ServiceRun.idle(0);

        String status = ask(provider, "GET 0");
        // The status page may show the distance in metres or in kilometres, so both forms are
        // accepted.
        assertTrue(status, status.contains("332") || status.contains("0.33"));
        String heart = ask(provider, "GET 1");
        assertTrue(heart, heart.contains("131") && heart.contains("150"));
        assertTrue(ask(provider, "GET 2").contains("No active course."));

        // Background location is granted before START, which has the provider start the service.
        shadowOf(run.app).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        provider.connection.n("START".getBytes());
        ServiceRun.await(() -> run.broadcasts("sTracks_Provider_Track_Cmd").size() > 0);
        Intent started;
        StringBuilder cmds = new StringBuilder();
        // This drains, in order, every service start queued on the application. Intents without a
        // cmd are skipped.
        while ((started = shadowOf(run.app).getNextStartedService()) != null)
            if (started.hasExtra("cmd")) cmds.append(started.getStringExtra("cmd")).append(' ');
        assertEquals("connect begin start ", cmds.toString());
    }

    /**
     * Records how many replies exist before the request and waits for one more, then returns the
     * newest. Under the 5 s cap of await, a missing reply hands back the previous one.
     */
    static String ask(ProviderService provider, String request) {
        int before = provider.connection.sent.size();
        provider.connection.n(request.getBytes());
        ServiceRun.await(() -> provider.connection.sent.size() > before);
        return new String(provider.connection.sent.get(provider.connection.sent.size() - 1));
    }
}
