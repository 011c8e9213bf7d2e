package com.cyratia.stracks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;

import app.dialog.DialogFragmentBuilder;

import com.cyratia.service.DataService;

import util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java.util.function.BooleanSupplier;

/** Test helper of the map, sensor, waypoint, account and list jobs: the main screen as its user uses it. */
final class MapSensorsRun {
    /**
     * The service under test, created by deliver() from the first intent that names DataService
     * and reused after that; start() clears it so each screen gets a fresh one.
     */
    static ServiceController<DataService> service;
    static org.robolectric.android.controller.ActivityController<sTracksActivity> screen;

    /** servers.TrackServer (and its live port) with the account anna / secret, the app pointed at it. */
    /** A port where nothing listens. */
    static final int CLOSED;
    static {
        // Port 0 lets the system choose a free port. The socket closes at once, so the port is
        // known but nothing listens on it, and connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            CLOSED = socket.getLocalPort();
        } catch (java.io.IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new IllegalStateException(e);
        }
    }

    /** After each test: the system properties that pointed the app at this machine. */
    static void clearHosts() {
        // Clears every property that start() and trackServer() set, so the next test's start()
        // falls back to CLOSED and not to the ports of servers that are now closed.
        for (String host : sTracksRoot.xServerHostOptions)
            System.clearProperty("stracks.host." + host);
        for (String property : new String[] { "stracks.port.9668", "stracks.tiles", "stracks.port.9667", "stracks.port.8888", "stracks.strava" })
            System.clearProperty(property);
    }

    /**
     * Starts the track server and its live server on system-chosen ports, with one account in
     * folder, and points the app at both. The caller must close the returned sockets through
     * stop().
     */
    static ServerSocket[] trackServer(File folder) throws Exception {
        // The account's folder must exist before account.txt is written into it.
        new File(folder, "anna").mkdirs();
        Files.write(new File(folder, "anna/account.txt").toPath(), "secret\nanna@example.org\n".getBytes());
        ServerSocket[] sockets = { servers.TrackServer.start(0, folder), servers.TrackServer.startLive(0, folder) };
        // Each property carries the port the server actually got. start() leaves these two as they
        // are.
        System.setProperty("stracks.port.9667", "" + sockets[0].getLocalPort());
        System.setProperty("stracks.port.8888", "" + sockets[1].getLocalPort());
        // commit() writes synchronously, so the host is saved before the screen reads it.
        prefs().edit().putString("server_host", "127.0.0.1").commit();
        return sockets;
    }

    static void stop(ServerSocket[] sockets) throws Exception {
        for (ServerSocket socket : sockets) socket.close();
        clearHosts();
    }

    static void user(String name, String password) {
        prefs().edit().putString("user", name).putString("password", password).commit();
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * Starts the main screen from a clean state for one test: no service, an empty FileProvider
     * cache, every known host on this machine, permissions granted and the splash passed.
     */
    static sTracksActivity start() throws Exception {
        // Clears the previous test's service so deliver() creates one for this screen.
        service = null;
        // androidx's FileProvider keeps the roots it read in a static map; each test has a files folder of its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        sTracksActivityTest.localHosts();
        // the version it ran before (else it resets its settings), and the hosts the code names kept on this machine
        prefs().edit().putInt("version_code", AppUtils.getVersionCode(RuntimeEnvironment.getApplication())).commit();
        for (String host : sTracksRoot.xServerHostOptions)
            System.setProperty("stracks.host." + host, "127.0.0.1");
        // Fills these in only if the test left them unset. They go to CLOSED, so connections are
        // refused instead of leaving this machine.
        if (System.getProperty("stracks.port.9668") == null)
            System.setProperty("stracks.port.9668", "" + CLOSED);
        if (System.getProperty("stracks.tiles") == null)
            System.setProperty("stracks.tiles", "http://127.0.0.1:" + CLOSED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(sTracksActivityTest.PERMISSIONS);
        // setup() takes the activity through create, start and resume, and makes it visible.
        screen = Robolectric.buildActivity(sTracksActivity.class).setup();
        sTracksActivity activity = screen.get();
        sTracksActivityTest.passSplash();
        return activity;
    }

    /** Shows the map page and lets it draw n frames, 50 ms apart (Robolectric doesn't draw views). */
    static void map(sTracksActivity activity, int frames) {
        // Index 2 is the map page. false skips the smooth scroll, so the page is current at once.
        activity.pagerLocked.setCurrentItem(2, false);
        // One bitmap serves every frame. The map view must already be laid out, because
        // createBitmap rejects a zero width or height.
        Bitmap screen = Bitmap.createBitmap(activity.mapView.getWidth(), activity.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            // The clock moves 50 ms before each draw, so timed map work runs between frames.
            // frames = 0 draws nothing.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.mapView.draw(new Canvas(screen));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The MENU button, then the item with this label. */
    static void menu(sTracksActivity activity, String label) {
        activity.centerButton.performClick();
        pickMenu(label);
    }

    static void pickMenu(String label) {
        // Runs what the click posted, so the popup it opens is the latest one.
        idle();
        SettingsRun.pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView(), label);
    }

    /** The dialog the screen shows last. */
    static DialogFragmentBuilder dialog(sTracksActivity activity) {
        // Fragment transactions run on the main looper. Idling first puts a dialog that was just
        // requested into the list.
        idle();
        DialogFragmentBuilder last = null;
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof DialogFragmentBuilder && ((DialogFragmentBuilder) f).isShowing2()) last = (DialogFragmentBuilder) f;
        return last;
    }

    /** A list the map's overlay (app.overlay.TrackOverlay) draws: trackPoints, secondaryPoints (the course), waypointNames. */
    static java.util.Vector<?> overlay(sTracksActivity activity, String list) {
        try {
            java.lang.reflect.Field field = app.overlay.TrackOverlay.class.getDeclaredField(list);
            field.setAccessible(true);
            // The list is read from activity.exportWriter, so that object must be a TrackOverlay.
            // A wrong list name fails with IllegalStateException.
            return (java.util.Vector<?>) field.get(activity.exportWriter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the last toast (the app's toasts carry it in their own view). */
    static String toast() {
        idle();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        List<android.widget.TextView> texts = new ArrayList<>();
        collect(toast.getView(), android.widget.TextView.class, texts);
        // Falls back to the shadow's text when the toast's view holds no TextView.
        return texts.isEmpty() ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : texts.get(0).getText().toString();
    }

    /** The views of this type in the dialog, in their order. */
    static <T extends View> List<T> views(DialogFragmentBuilder dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(dialog.getDialog().getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Walks depth first, parent before children, so found follows layout order.
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** The commands the screen sent, delivered to DataService as the phone does. */
    static void deliver() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents for other services are dropped without being handled.
            if (!DataService.class.getName().equals(intent.getComponent().getClassName())) continue;
            // Created once from the first intent. Later intents reach the same instance, as
            // further onStartCommand calls reach a running service.
            if (service == null) service = Robolectric.buildService(DataService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
            idle();
        }
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep bound the wait at about 10 s of real time. idle() runs
        // only what is due now and never moves the looper's clock.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { }
            idle();
        }
        // The condition is checked once more after the loop, so it passes if it turned true in the
        // last round.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
