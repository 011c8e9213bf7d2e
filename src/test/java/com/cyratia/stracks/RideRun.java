package com.cyratia.stracks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import com.cyratia.widgets.DataView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the main screen with its services, as on a phone. The intents that the screen's
 * startService records are handed to the services they name (created on the first), whose
 * broadcasts reach the screen's TrackBroadcastReceiver; fixes come through the shadow GPS.
 */
final class RideRun {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    sTracksActivity activity;
    /**
     * Includes intents for every service, not only DataService.
     */
    final List<Intent> commands = new ArrayList<>();    // what the screen started, in order
    /**
     * Counts every delivered command, so each command gets a new start id.
     */
    int startId;

    /**
     * Must run before start(): the settings and permissions it writes are read when the screen is
     * created.
     */
    RideRun() {
        sTracksActivityTest.localHosts();
        // installed before (a first start resets the settings), SRTM3 altitudes off (no download)
        prefs.edit().putInt("version_code", util.AppUtils.getVersionCode(app))
                .putBoolean("use_srtm3_altitude", false).commit();
        shadowOf(app).grantPermissions(sTracksActivityTest.PERMISSIONS);
        // FileProvider keeps the roots it read in a static map, but each test has a files folder of its own
        try {
            // Without this, a test would resolve files against an earlier test's folder.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen on a phone that knows where it is (else the service starts from 0°, 0°). */
    sTracksActivity start(double lat, double lon) {
        // The fix comes before the screen is built, so a position is known when the service
        // starts.
        fix(lat, lon, 600);
        activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        sTracksActivityTest.passSplash();
        deliver();
        return activity;
    }

    /** Hands the started services' intents to the services, as Android does. */
    @SuppressWarnings("unchecked")
    void deliver() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            commands.add(intent);
            try {
                // The intent must name a Service class on the test class path. Any other name
                // fails the test.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    // One controller per service class, created with that class's first intent.
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                // Start ids count up from 1 across all services.
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Runs what the command posted before the next intent is taken. Intents started
            // meanwhile are picked up by this same loop.
            idle(0);
        }
    }

    void fix(double lat, double lon, double alt) {
        com.cyratia.service.ServiceRun.simulateFix(app, lat, lon, alt);
        idle(0);
    }

    /** Lets the clock run, handing on what the screen starts meanwhile. */
    void idle(long seconds) {
        // 0 runs what is due now without moving the clock. n > 0 moves it one second at a time and
        // delivers after each, so services started within a second run in that second.
        if (seconds == 0) shadowOf(Looper.getMainLooper()).idle();
        for (long s = 0; s < seconds; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            deliver();
        }
    }

    /** The value that the field with this label shows on the page (DataView draws its text; Robolectric doesn't draw). */
    String field(int page, String label) {
        List<DataView> fields = new ArrayList<>();
        // The first DataView whose content description equals label wins.
        collect(activity.pageViews[page], DataView.class, fields);
        for (DataView view : fields)
            if (label.equals(view.getContentDescription()))
                try {
                    java.lang.reflect.Field text = DataView.class.getDeclaredField("text");
                    text.setAccessible(true);
                    return (String) text.get(view);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
        throw new AssertionError("no field " + label + " on page " + page);
    }

    /** Picks this item of the main menu, which the middle button (MENU) opens. */
    void menu(String label) {
        activity.centerButton.performClick();
        idle(0);
        // The index found in menuController is the one clicked in the popup, so both must list the
        // items in the same order.
        for (int i = 0; i < activity.menuController.getCount(); i++)
            if (label.equals(activity.menuController.getItem(i))) {
                shadowOf(app).getLatestListPopupWindow().performItemClick(i);
                idle(0);
                return;
            }
        throw new AssertionError("no menu item " + label);
    }

    /** Waits (at most 10 s) for the screen's background work, the main looper's clock running on. */
    void await(BooleanSupplier done) throws InterruptedException {
        // Unlike idle(), each round moves the clock 100 ms and hands on the services started. 500
        // rounds with a 20 ms sleep bound the wait at about 10 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            deliver();
        }
        if (!done.getAsBoolean()) throw new AssertionError("still busy");
    }

    /** The n-th view of this type under root, in layout order. */
    static <T extends View> T find(View root, Class<T> type, int n) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        // Throws IndexOutOfBoundsException when there are n or fewer such views.
        return found.get(n);
    }

    /** The texts of the TextViews under root. */
    static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) texts.add(view.getText().toString());
        return texts;
    }

    static int count(View root, Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found.size();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View view, Class<? extends T> type, List<T> found) {
        // The cast holds because isInstance has just checked the view against a subtype of T.
        if (type.isInstance(view)) found.add((T) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** The sounds that the screen asked the service to play. */
    List<String> sounds() {
        List<String> sounds = new ArrayList<>();
        for (Intent command : commands)
            if ("sound".equals(command.getStringExtra("cmd"))) sounds.add(command.getStringExtra("param1"));
        return sounds;
    }

    /** The dialog (app.dialog.DialogFragmentBuilder) that the screen showed last, its timed messages (no buttons) aside. */
    DialogFragmentBuilder dialog() {
        idle(0);
        DialogFragmentBuilder dialog = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment instanceof DialogFragmentBuilder && ((DialogFragmentBuilder) fragment).getPositiveButton() != null) dialog = (DialogFragmentBuilder) fragment;
        return dialog;
    }
}
