package com.cyratia.stracks;

import static com.cyratia.stracks.SettingsRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import app.dialog.DialogFragmentBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PageLayoutTest {

    /**
     * The children of pageLayouts[0] are rows, and each row's children are its fields.
     */
    static View field(sTracksActivity activity, int row, int col) {
        return ((ViewGroup) activity.pageLayouts[0].getChildAt(row)).getChildAt(col);
    }

    @Test
    public void fieldsColoursFieldCountAndHiddenPagesAreSavedAndRestored() throws Exception {
        sTracksActivity activity = start();
        DialogFragmentBuilder pages = settings(activity, "Data Pages");
        // Unchecking this box leaves the four visible pages checked below.
        find(pages, CheckBox.class, 3).setChecked(false);  // the map
        ok(pages);
        assertEquals(4, activity.countVisiblePages());

        // a long press on the first field: its data
        field(activity, 0, 0).performLongClick();
        DialogFragmentBuilder fields = dialog(activity);
        pick(find(fields, ListView.class, 0), "Speed");
        assertEquals("Speed", field(activity, 0, 0).getContentDescription());
        // The field's menu closes on its own. This waits up to 10 s for it before the next step.
        for (int i = 0; i < 500 && activity.pageWidgetViews[0][0].menuShown; i++) { Thread.sleep(20); idle(); }
        assertFalse(activity.pageWidgetViews[0][0].menuShown);

        // configure mode (a long press on MENU): one field more, the colours of the page, confirm
        activity.centerButton.performLongClick();
        assertTrue(activity.resetMode);
        activity.rightButton.performClick();
        activity.rightButton.performLongClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, picker.requestCode);
        Intent colours = new Intent().putExtra("color1", 0xff102030).putExtra("color2", 0xff405060)
                .putExtra("param1", picker.intent.getIntExtra("param1", -1));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, colours);
        activity.centerButton.performClick();
        assertFalse(activity.resetMode);
        // These preferences are what the second start below reads back.
        assertEquals(11, prefs().getInt("data_fields_0", 0));
        assertEquals(0xff102030, prefs().getInt("data_bg_clr1_0", 0));

        // the next start shows the same pages
        sTracksActivity next = start();
        assertEquals(4, next.countVisiblePages());
        assertEquals(11, next.pageSlots[0]);
        assertEquals("Speed", field(next, 0, 0).getContentDescription());
        assertEquals(0xff405060, next.activeColors[0][1]);
    }
}
