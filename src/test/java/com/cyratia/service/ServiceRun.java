package com.cyratia.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: DataService started as sTracksBasic.sendServiceCommand starts it, fed with GPS fixes. */
public final class ServiceRun {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
    ServiceController<DataService> controller;
    DataService service;
    int startId;

    ServiceRun() {
        // Fine location is granted before the service is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // SRTM3 is off by default, so tests need no tile files. AltitudeTest switches it on after
        // this.
        prefs.edit().putBoolean("use_srtm3_altitude", false).apply();
    }

    /**
     * A null parameter leaves its extra absent rather than storing a null string.
     */
    static Intent command(Context context, String cmd, String param1, String param2) {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("cmd", cmd);
        if (param1 != null) intent.putExtra("param1", param1);
        if (param2 != null) intent.putExtra("param2", param2);
        return intent;
    }

    DataService create() {
        // Only onCreate runs here. The "connect" intent is not delivered as a start command.
        controller = Robolectric.buildService(DataService.class, command(app, "connect", null, null)).create();
        service = controller.get();
        return service;
    }

    void send(String cmd, String param1, String param2) {
        if (controller == null) create();
        // Each command gets a new start id, as successive starts of a real service would. idle(0)
        // then runs the work it posted.
        controller.withIntent(command(app, cmd, param1, param2)).startCommand(0, ++startId);
        idle(0);
    }

    void fix(double lat, double lon, double alt) {
        simulateFix(app, lat, lon, alt);
        idle(0);
    }

    /** The shadow GPS gives this fix, as the phone's location service would. */
    public static void simulateFix(Context context, double lat, double lon, double alt) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        // Accuracy 5 m and speed 8 m/s are fixed. Tests expect spd 8 and, at five times the speed,
        // 40.
        l.setAccuracy(5f);
        l.setSpeed(8f);
        l.setTime(System.currentTimeMillis());
        // The fix carries both wall-clock time and elapsed-realtime time.
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** The ANT+ services installed, and a heart rate, power, cadence and temperature sensor in range of a scan. */
    public static final class AntSensors {
        public final v.i0 hr = new v.i0(1001, "HRM");
        public final v.x_2 power = new v.x_2(1002, "Power");
        public final v.b cadence = new v.b(1003, "Cadence");
        public final v.z_2 thermo = new v.z_2(1004, "Tempe");

        public AntSensors(Context context) {
            // The versionName is set on each ANT package, so that installation check passes.
            for (String name : new String[] {"com.dsi.ant.plugins.antplus", "com.dsi.ant.service.socket", "com.dsi.ant.server"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                info.versionName = "3.9";
                shadowOf(context.getPackageManager()).installPackage(info);
            }
            AsyncScanController.putInRange(hr);
            AsyncScanController.putInRange(power);
            AsyncScanController.putInRange(cadence);
            AsyncScanController.putInRange(thermo);
        }

        /** Each sensor sends a value. */
        public void send() {
            hr.heartRate(142);
            power.power(230, 88);
            cadence.cadence(91);
            thermo.temperature(21.5);
        }
    }

    static void idle(long seconds) {
        // Zero runs only the pending tasks. Any other value also advances the main looper's clock
        // by that many seconds.
        if (seconds == 0) shadowOf(Looper.getMainLooper()).idle();
        else ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Waits (at most 5 s) for a background task, letting the main looper run. */
    static void await(BooleanSupplier done) {
        // When time runs out, await returns without failing, and the caller's next assertion
        // reports the problem.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(0);
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        // A last idle(0) runs whatever the finished task posted.
        idle(0);
    }

    List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Every broadcast since the test began is kept, in the order it was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found.add(i);
        return found;
    }

    Intent lastPoint() {
        List<Intent> points = broadcasts("STRACKS_UPDATE_TRACKPOINT");
        // Throws if no trackpoint has been broadcast yet.
        return points.get(points.size() - 1);
    }

    File file(String path) {
        return new File(app.getFilesDir(), path);
    }

    /** The text of the newest toast (ToastMaker's toasts carry their text in a TextView). */
    static String toast() {
        android.view.View v = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        return text(v);
    }

    /**
     * Depth-first search for the first TextView. Returns null if the view holds none.
     */
    private static String text(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = text(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    /** The phone's network: wifi or none, announced by the system's connectivity broadcast. */
    void wifi(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        // Capabilities without a transport stand for no network.
        if (on) shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }
}
