/*
 * Starts a BLE scan on owner.leScanner after a one-second pause and schedules its end 12 seconds
 * later. With owner.filter set the scan uses the given filter list and settings; otherwise it is
 * unfiltered. Results go to owner.scanCallback.
 */
package app.sensor.ble;

import android.bluetooth.le.ScanSettings;

import task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////
/// BTLE Scan start background task, stops the scan after 12s
///////////////////////////////////////////////
final class ScanStarter extends BackgroundTask {
    final BleScanActivityBase owner;

    final List devices;
    final ScanSettings settings;

    @Override
    public final void execute() {
        try {
            Thread.sleep(1000);
        }catch (InterruptedException e) {
            // start scanning anyway
        }

        if(owner.filter)
            owner.leScanner.startScan(devices, settings, owner.scanCallback);
        else
            owner.leScanner.startScan(owner.scanCallback);

        // A kind-1 ScanCountdownTask that points at this task calls owner.stopScan when it runs;
        // removeCallbacksAndMessages on the handler cancels it.
        owner.handler.postDelayed(new ScanCountdownTask(1, this), 12000);
    } // execute

    ScanStarter(BleScanActivityBase a, ArrayList d, ScanSettings sc) {
        owner = a;
        devices = d;
        settings = sc;
    }
}
