/*
 * A runnable used in two ways, picked by kind. Kind 0 counts down the number shown in the owner's
 * countdownText once per second, and any other kind stops the scan started by a ScanStarter.
 * target must match the kind, a BleScanActivityBase for 0 and a ScanStarter otherwise, or the cast
 * fails.
 */
package app.sensor.ble;

///////////////////////////////////////////////
/// Timer for BT Scanning
///////////////////////////////////////////////
final class ScanCountdownTask implements Runnable {
    public final int kind;
    final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                int countdown = 0;
                String text = ((BleScanActivityBase)target).countdownText.getText().toString();
                try {
                    countdown = Integer.parseInt(text);
                } catch (Exception e) {
                    // empty or invalid text counts as zero
                }
                // E.g. "3" becomes "2" and the owner's countdown runnable is posted again 1000 ms
                // later; at "0", or for text that does not parse, the field is cleared and nothing
                // is reposted, which ends the chain.
                if(countdown > 0) {
                    ((BleScanActivityBase)target).countdownText.setText("" + (countdown - 1));
                    ((BleScanActivityBase)target).handler.postDelayed(((BleScanActivityBase)target).countdownRuunable, 1000);
                } else
                    ((BleScanActivityBase)target).countdownText.setText("");
                break;
            }
            default: {
                ((ScanStarter)target).owner.stopScan();
            }
        }
    }

    public ScanCountdownTask(int i, Object a) {
        kind = i;
        target = a;
    }
}
