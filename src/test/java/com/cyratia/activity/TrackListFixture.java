package com.cyratia.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import fit.TrackReader;
import fit.TrackWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Tracks written the way the recorder writes them, the track list started the way the main screen starts it, and a user's taps. */
final class TrackListFixture {

    /** The start time that a track's name stands for: the recorder names it by the local time. */
    static long time(String name) {
        try {
            // Local time zone, with the default lenient parsing.
            return new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm").parse(name).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(name);
        }
    }

    /**
     * Writes a .trk as the recorder does (TrackWriter, then TrackReader.saveState for the summary line):
     * one point every 10 s, each 100 m further and 2 m higher, from start (ms).
     */
    static File track(File folder, String name, long start, int points) {
        File file = new File(folder, name + ".trk");
        TrackWriter writer = new TrackWriter(file);
        writer.writeHeader(name, "", null);
        for (int i = 0; i < points; i++) {
            // Longitude grows 0.001 and latitude 0.0005 per point; heart rate cycles 120 to 129.
            writer.writePoint(0, start + i * 10000L, 8.5 + i * 0.001, 47.3 + i * 0.0005, 400 + 2 * i, 5, 10.0,
                    100.0 * i, 2.0 * i, 120 + i % 10, 200, 80, 21);
        }
        writer.close();
        // The summary line is written after the writer is closed, from the finished file.
        new TrackReader(file).saveState();
        return file;
    }

    /** The points of a .trk, as TrackReader reads them. */
    static List<Location> points(File file) {
        List<Location> points = new ArrayList<>();
        // Collects every point that parsing hands to acceptPoint.
        new TrackReader(file) {
            @Override
            public boolean acceptPoint(Location loc, double distance, double speed, double ascent, int heartRate, int power, int cadence, int temperature) {
                points.add(loc);
                return true;
            }
        }.parseAll();
        return points;
    }

    /** The folders that the main screen makes in the app's files folder; the tracks live in "Tracks". */
    static File tracks() {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        // Trash is made inside Tracks, so a fresh track folder lists as "[Trash]".
        for (String name : new String[] {"Tracks/Trash", "Courses", "export", "tmp", "log"}) {
            new File(root, name).mkdirs();
        }
        return new File(root, "Tracks");
    }

    /** The intent of sTracksBasic.openTrackList. */
    static Intent listIntent(File folder) {
        return new Intent().putExtra("extra_server_host", "127.0.0.1").putExtra("extra_server_port", 9667)
                .putExtra("extra_track_folder", folder.getPath()).putExtra("extra_language", "English")
                .putExtra("extra_unit_system", 0).putExtra("extra_dialog_style", 2).putExtra("extra_show_help", true);
    }

    static TrackListActivity start(Intent intent) {
        TrackListActivity activity = Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
        // The activity is usable only once firstLaunch is set after its first load.
        waitFor(() -> activity.firstLaunch);
        return activity;
    }

    /** Idles the main looper until the condition holds (background tasks run on their own threads). */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> "timed out");
    }

    static void waitFor(BooleanSupplier condition, java.util.function.Supplier<String> message) {
        // A 20 s limit on the wall clock; the looper is idled before each check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail(message.get());
            }
            SystemClock.sleep(20);
        }
    }

    static String[] rows(TrackListActivity activity) {
        waitFor(() -> activity.firstLaunch);
        ListView list = activity.trackList;
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // getView with a null convertView builds each row, so the ListView needs no layout
            // pass.
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
        }
        return rows;
    }

    static void touch(View view) {
        // Waits for the first load; the view's context must be a TrackListActivity or the cast
        // throws.
        waitFor(() -> ((TrackListActivity) view.getContext()).firstLaunch);
        // Sends only ACTION_DOWN at (0, 0), with no ACTION_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the track list: its menu opens. */
    static void tapRow(TrackListActivity activity, int row) {
        ListView list = activity.trackList;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog has been shown.
        assertNotNull(dialog);
        return dialog;
    }

    /** Waits until no dialog is on screen (a task has dismissed its progress dialog). */
    static void noDialog() {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Waits for a dialog on screen that shows the text. */
    static Dialog shown(String text) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // When several dialogs match, the last one in shown order wins.
                if (dialog.isShowing() && text(dialog).contains(text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        }, () -> {
            StringBuilder all = new StringBuilder("no dialog shows " + text + ":");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                all.append("\n[").append(dialog.isShowing()).append("] ").append(text(dialog));
            }
            return all.toString();
        });
        return found[0];
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first, with the root before its children.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        for (TextView view : views(dialog.getWindow().getDecorView(), TextView.class)) {
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    /** Picks an entry of the dialog's list. */
    static void pick(Dialog dialog, String item) {
        // Uses the first ListView in the dialog.
        ListView list = views(dialog.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf compares items that are not strings by their text, and null as
            // "null".
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + item + " in the list");
    }

    /** Clicks the dialog's button with that text. */
    static void press(Dialog dialog, String label) {
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equals(label)) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no button " + label);
    }

    /** Checks the dialog's radio button with that text. */
    static void click(Dialog dialog, String label) {
        for (RadioButton button : views(dialog.getWindow().getDecorView(), RadioButton.class)) {
            if (button.getText().toString().equals(label)) {
                button.performClick();
                // No idle here; the choice takes effect when the dialog's button is pressed.
                return;
            }
        }
        fail("no radio button " + label);
    }

    /** Picks a row's menu item, then presses the button of the dialog it opens. */
    static Dialog menu(TrackListActivity activity, int row, String item) {
        tapRow(activity, row);
        pick(dialog(), item);
        // The latest dialog, the one the picked item opened.
        return dialog();
    }

    private TrackListFixture() {
    }
}
