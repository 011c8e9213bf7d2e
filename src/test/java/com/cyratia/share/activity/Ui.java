package com.cyratia.share.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.dialog.DialogFragmentBuilder;

/** What the screen tests do as a user: find views, pick list and menu items, answer dialogs. */
final class Ui {

    /** FileProvider keeps the roots it read in a static map, but each test has a files folder of its own. */
    static void freshFileProvider() throws Exception {
        // The field name is private to FileProvider; if the library renames it, getDeclaredField
        // throws NoSuchFieldException and every test calling this fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Runs every task queued on the main looper, so posted UI work such as shown dialogs and
     * clicks has happened before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (a background task is done); at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 20 ms sleep give the 10 s limit. The condition is checked before each
        // sleep, so one that already holds costs no wait.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** The dialog (app.dialog.DialogFragmentBuilder) that the activity showed last. */
    static DialogFragmentBuilder dialog(Activity activity) {
        // Idles first so that a dialog shown by a posted transaction is already among the
        // fragments.
        idle();
        DialogFragmentBuilder dialog = null;
        // Keeps the last match in the fragment list's order; null when no dialog is open.
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment instanceof DialogFragmentBuilder) dialog = (DialogFragmentBuilder) fragment;
        return dialog;
    }

    /**
     * Depth first, the root before its children; returns the first view of the type in child
     * order, or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> T find(DialogFragmentBuilder dialog, Class<T> type) {
        return find(dialog.getDialog().getWindow().getDecorView(), type);
    }

    /** Types the text into the dialog's field and presses its OK button. */
    static void answer(DialogFragmentBuilder dialog, String text) {
        find(dialog, EditText.class).setText(text);
        dialog.getPositiveButton().performClick();
        idle();
    }

    /** Taps the item with this label in a list. */
    static void pick(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The row view comes fresh from the adapter, and the position doubles as the item
                // id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Picks the item with this label in the popup menu that is open. */
    static void pickMenu(String label) {
        idle();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        pick(popup.getListView(), label);
    }
}
