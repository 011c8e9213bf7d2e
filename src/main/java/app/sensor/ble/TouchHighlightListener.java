/*
 * Colors a scan result row dark blue with white text when it is pressed, and restores a
 * near-transparent background with black text when it is released.
 */
package app.sensor.ble;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TouchHighlightListener implements View.OnTouchListener {
    final BleScanActivityBase owner;

    final LinearLayout row;
    final TextView nameView;
    final TextView rssiView;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final int viewHeight = owner.deviceScrollView.getHeight();
        final int layoutHeight = owner.deviceScrollView.getChildAt(0).getHeight();
        // When the list content is taller than the scroll view, and so can scroll, rows are not
        // highlighted at all.
        if(layoutHeight > viewHeight)
            return false;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            row.setBackgroundColor(0xff000077);
            nameView.setTextColor(0xffffffff);
            rssiView.setTextColor(0xffffffff);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            row.setBackgroundColor(0x0fffffff);
            nameView.setTextColor(0xff000000);
            // Release sets both texts to black, so the RSSI text no longer shows its original grey
            // after the first press.
            rssiView.setTextColor(0xff000000);
        }
        // Always returns false, so the event is not consumed and the row's click and long-click
        // listeners still run.
        return false;
    }

    TouchHighlightListener(BleScanActivityBase a, LinearLayout l, TextView n, TextView d) {
        owner = a;
        row = l;
        nameView = n;
        rssiView = d;
    }
}
