/*
 * On a long press of a device row, splits the row's "name|address" tag and passes both parts to
 * onSensorError.
 */
package app.sensor.ble;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
    final BleScanActivityBase owner;

    @Override
    public final boolean onLongClick(View v) {
        String tags[] = ((String)v.getTag()).split("\\|");
        owner.onSensorError(tags[0], tags[1]);
        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }

    ItemLongClickListener(BleScanActivityBase a) {
        owner = a;
    }
}
