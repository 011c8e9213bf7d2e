package com.cyratia.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.dialog.DialogFragmentBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** What the tests of this package do as a user: touch, pick menu items, answer dialogs, wait. */
public final class Screens {

    /** The geocoder of the tests: answers every lookup with the addresses given here, and keeps the last query and its thread. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        public static List<Address> addresses = new ArrayList<>();
        public static String query;
        public static Thread thread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) { return addresses; }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) { thread = Thread.currentThread(); query = name; return addresses; }
    }

    static Address address(double latitude, double longitude, String line) {
        Address address = new Address(Locale.GERMANY);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, line);
        return address;
    }

    /** Runs the main looper until the condition holds, at most 10 s (background tasks run on their own threads). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(0);
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The dialog the activity shows last. */
    static DialogFragmentBuilder dialog(Activity activity) {
        ShadowLooper.idleMainLooper();
        DialogFragmentBuilder last = null;
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof DialogFragmentBuilder && ((DialogFragmentBuilder) f).isShowing2()) last = (DialogFragmentBuilder) f;
        return last;
    }

    static void ok(DialogFragmentBuilder dialog) {
        dialog.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a row of the list and picks an item of the menu that opens. */
    static void pick(ListView list, int row, String item) {
        org.robolectric.Shadows.shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i).toString().equals(item)) menu.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** The text of the last toast, plain or in the app's own toast view. */
    static String toast() {
        ShadowLooper.idleMainLooper();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() instanceof android.view.ViewGroup)
            return ((android.widget.TextView) ((android.view.ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** An SRTM3 tile: a zip whose entry holds 1201 x 1201 big-endian heights, all the same. */
    static File hgtZip(File file, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(file.getName().replace(".zip", "")));
            DataOutputStream out = new DataOutputStream(zip);
            for (int i = 0; i < 1201 * 1201; i++) out.writeShort(height);
            out.flush();
            zip.closeEntry();
        }
        return file;
    }
}
