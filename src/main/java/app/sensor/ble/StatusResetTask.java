/*
 * Sets the owner's message text and color to the values given at construction, and switches the
 * scan indicator off.
 */
package app.sensor.ble;

final class StatusResetTask implements Runnable {
    final BleScanActivityBase owner;
    final String text;
    final int color;

    @Override
    public final void run() {
        owner.messageText.setText(text);
        owner.messageText.setTextColor(color);
        owner.setScanIndicator(false);
    }

    StatusResetTask(BleScanActivityBase a, String s, int c) {
        owner = a;
        text = s;
        color = c;
    }
}
