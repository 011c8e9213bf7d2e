package com.cyratia.share.activity;

import static com.cyratia.share.activity.Ui.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    /** Started as LayoutLongClickListener starts it for a data field's colour (request 9001). */
    private static ColorPickerActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickerActivity.class);
        intent.putExtra("title", "Speed");
        // This colour is the second predefined entry, so swatch 1 starts selected and bold.
        intent.putExtra("color", 0xff0000ff);
        intent.putExtra("param1", 4);
        intent.putIntegerArrayListExtra("predefined", new ArrayList<>(List.of(0xffff0000, 0xff0000ff, 0xffffff00)));
        ColorPickerActivity activity = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        // Lets delayed posts from setup run before the views are read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static View swatch(ColorPickerActivity activity, int i) {
        return ((ViewGroup) activity.swatchScroll.getChildAt(0)).getChildAt(i);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap on OK or Cancel: the picker answers half a second after the touch. */
    private static void press(View button) {
        // Only ACTION_DOWN is dispatched, so the button must react on the down event.
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void picksWithTheFieldASwatchAndAHexValueAndReturnsIt() {
        ColorPickerActivity activity = start();
        assertEquals(0xff0000ff, activity.colorView.getColor());
        assertEquals(swatch(activity, 1), activity.selectedButton);
        assertEquals(Typeface.BOLD, activity.selectedButton.getTypeface().getStyle());

        View field = activity.colorView;
        // The drag runs from the centre to a quarter of the width at three quarters of the height.
        // Only a change of colour is asserted, not which colour.
        float y = field.getHeight() * 0.75f;
        touch(field, MotionEvent.ACTION_DOWN, field.getWidth() / 2f, y);
        touch(field, MotionEvent.ACTION_MOVE, field.getWidth() / 4f, y);
        touch(field, MotionEvent.ACTION_UP, field.getWidth() / 4f, y);
        assertNotEquals(0xff0000ff, activity.colorView.getColor());
        assertTrue(activity.labelView.getText().toString().startsWith("Speed   0x"));

        swatch(activity, 2).performClick();
        assertEquals(0xffffff00, activity.colorView.getColor());
        // The label is the title, three spaces, then "0x" and six lowercase hex digits without
        // alpha: 0xffffff00 shows as "0xffff00".
        assertEquals("Speed   0xffff00", activity.labelView.getText().toString());

        activity.labelView.performClick();
        // Six hex digits with no alpha come back opaque: "00ff80" gives 0xff00ff80.
        Ui.answer(dialog(activity), "00ff80");
        assertEquals(0xff00ff80, activity.colorView.getColor());

        press(activity.okButton);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // Both colour slots carry the pick, and param1 is returned unchanged.
        assertEquals(0xff00ff80, result.getIntExtra("color1", 0));
        assertEquals(0xff00ff80, result.getIntExtra("color2", 0));
        assertEquals(4, result.getIntExtra("param1", -1));
    }

    @Test
    public void anInvalidHexValueKeepsTheColourAndCancelReturnsNothing() {
        ColorPickerActivity activity = start();

        activity.labelView.performClick();
        // Text that is not hex is ignored, and the previous colour stays.
        Ui.answer(dialog(activity), "blue");
        assertEquals(0xff0000ff, activity.colorView.getColor());

        press(activity.cancelButton);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
