package com.cyratia.stracks;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import com.cyratia.service.DataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.AppUtils;

/** Test helper: the main screen as its user works its menus and dialogs, and what it hands to DataService. */
final class SettingsRun {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Order matters: hosts, permissions, version code and barometer are all in place before
     * setup(), which runs the activity through onCreate and onResume.
     */
    static sTracksActivity start() {
        sTracksActivityTest.localHosts();
        shadowOf(app()).grantPermissions(sTracksActivityTest.PERMISSIONS);
        // the app ran before: its settings stand (a new version resets them)
        prefs().edit().putInt("version_code", AppUtils.getVersionCode(app())).commit();
        // a phone with a barometer
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Checked first so that repeated starts add no second pressure sensor.
        if (sensors.getDefaultSensor(Sensor.TYPE_PRESSURE) == null)
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        sTracksActivity activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        sTracksActivityTest.passSplash();
        return activity;
    }

    /** The edition the manifest's "AppMetaData" names: full, light, test, devel or local. */
    static void edition(String edition) throws Exception {
        // Edits the installed package's metadata. Call it before start() for the app to read it.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("AppMetaData", edition);
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * Runs only the main looper tasks due now; delayed ones stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The MENU button, then the item with this label. */
    static void menu(sTracksActivity activity, String item) {
        activity.centerButton.performClick();
        idle();
        pick(shadowOf(app()).getLatestListPopupWindow().getListView(), item);
    }

    /** Settings in the menu, then the entry with this label: the entry's dialog. */
    static DialogFragmentBuilder settings(sTracksActivity activity, String entry) {
        menu(activity, activity.settingsLabel);
        pick(find(dialog(activity), ListView.class, 0), entry);
        return dialog(activity);
    }

    /** The dialog (app.dialog.DialogFragmentBuilder) on top. */
    static DialogFragmentBuilder dialog(android.app.Activity activity) {
        // Idles first so that a dialog just shown is among the fragments. When several are
        // showing, the last one listed is returned.
        idle();
        DialogFragmentBuilder top = null;
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof DialogFragmentBuilder && ((DialogFragmentBuilder) f).isShowing2()) top = (DialogFragmentBuilder) f;
        assertNotNull(top);
        return top;
    }

    static void ok(DialogFragmentBuilder dialog) {
        dialog.getPositiveButton().performClick();
        idle();
    }

    /**
     * Compares the whole label with each item's string value. A fresh item view is built because
     * performItemClick takes one; i serves as both position and id.
     */
    static void pick(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        throw new AssertionError("no item " + label);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(DialogFragmentBuilder dialog, int id) {
        return (T) dialog.getDialog().findViewById(id);
    }

    /** The n-th view of this type in the dialog. */
    static <T extends View> T find(DialogFragmentBuilder dialog, Class<T> type, int n) {
        // Views are in depth-first order, a parent before its children. get(n) throws when there
        // are fewer than n + 1 of them.
        List<T> found = new ArrayList<>();
        collect(dialog.getDialog().getWindow().getDecorView(), type, found);
        return found.get(n);
    }

    /** The check box or radio button whose text holds this. */
    static CompoundButton button(DialogFragmentBuilder dialog, String text) {
        List<CompoundButton> found = new ArrayList<>();
        collect(dialog.getDialog().getWindow().getDecorView(), CompoundButton.class, found);
        for (CompoundButton b : found)
            if (String.valueOf(b.getText()).contains(text)) return b;
        throw new AssertionError("no button " + text);
    }

    /** The text on the dialog that starts with this. */
    static String text(DialogFragmentBuilder dialog, String start) {
        List<TextView> found = new ArrayList<>();
        collect(dialog.getDialog().getWindow().getDecorView(), TextView.class, found);
        for (TextView t : found)
            if (String.valueOf(t.getText()).startsWith(start)) return t.getText().toString();
        throw new AssertionError("no text " + start);
    }

    /**
     * A matching ViewGroup is added and still searched, so nested matches follow it.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** The commands the screen sent to DataService since the last call: "cmd param1". */
    static List<String> commands() {
        List<String> commands = new ArrayList<>();
        // Drains the queue of started services. Each call sees only the commands sent since the
        // previous call, so tests call it once to drop older ones. A missing extra reads as
        // "null".
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            commands.add(i.getStringExtra("cmd") + " " + i.getStringExtra("param1"));
        return commands;
    }

    /** The text of the newest toast (ToastMaker puts it in a TextView). */
    static String toast() {
        List<TextView> found = new ArrayList<>();
        // Throws an NPE when no toast was shown. The first TextView in the toast's view is used.
        collect(ShadowToast.getLatestToast().getView(), TextView.class, found);
        return found.get(0).getText().toString();
    }

    /** DataService run as the phone runs it: the commands that the screen sent since the last call reach it. */
    static ServiceController<DataService> deliver(ServiceController<DataService> service) {
        // With no service passed in, the first queued intent creates one. Every intent is then a
        // start command to that same instance. If nothing is queued, a null stays null.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(DataService.class, i).create();
            service.withIntent(i).startCommand(0, 0);
        }
        idle();
        return service;
    }

    /** The barometer reads this pressure and the GPS this position; two seconds pass. */
    static void fix(double lat, double lon, double alt, float hPa) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        for (int k = 0; k < 40; k++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PRESSURE)).setValues(new float[] {hPa}).build());
        com.cyratia.service.ServiceRun.simulateFix(app(), lat, lon, alt);
        // Two seconds pass on the main looper, so delayed work from the readings and the fix runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Drains the commands and keeps the last update_config. It returns null when none was sent,
     * and callers' contains() then throws.
     */
    static String lastConfig() {
        String config = null;
        for (String c : commands()) if (c.startsWith("update_config ")) config = c;
        return config;
    }
}
