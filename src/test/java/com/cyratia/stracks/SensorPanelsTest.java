package com.cyratia.stracks;

import static com.cyratia.stracks.MapSensorsRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import com.cyratia.activity.BluetoothControlActivity;
import com.cyratia.service.ServiceRun;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SensorPanelsTest {

    /**
     * Runs after every test, even a failed one, so the range and hosts left by one test do not
     * carry into the next.
     */
    @After
    public void outOfRange() {
        AsyncScanController.clearRange();
        clearHosts();
    }

    /**
     * Looks the id up in the activity's panel view. An id that is not in the panel gives null and
     * an NPE on getText; a view that is not a TextView fails the cast.
     */
    static String text(sTracksActivity a, int id) {
        return ((TextView) a.panelView.findViewById(id)).getText().toString();
    }

    @Test
    public void theAntPanelScansConnectsCalibratesAndShowsTheSensors() throws Exception {
        ServiceRun.AntSensors sensors = new ServiceRun.AntSensors(RuntimeEnvironment.getApplication());
        prefs().edit().putBoolean("use_srtm3_altitude", false).commit();
        sTracksActivity a = start();
        deliver();   // the service finds the sensors in range
        menu(a, "ANT+ Sensors");
        assertEquals("ANT+ Plugins Service  3.9", text(a, 2130968893));
        // The three arrays are read together: slot i is one sensor, and the loop expects its
        // device id as 1001 + i, e.g. 1003 for the third.
        int[] buttons = { R.id.sensor1_button1, R.id.sensor2_button1, R.id.sensor3_button1, R.id.sensor4_button1 };
        int[] states = { R.id.sensor1_status, R.id.sensor2_status, R.id.sensor3_status, R.id.sensor4_status };
        String[] saved = { "ant_hrate_connect_name", "ant_power_connect_name", "ant_cadence_connect_name", "ant_temp_connect_name" };
        for (int i = 0; i < 4; i++) {
            a.panelView.findViewById(buttons[i]).performClick();   // scanning, one sensor found: connect it
            deliver();
            assertEquals("Device ID " + (1001 + i), text(a, states[i]));
            assertEquals("disconnect", ((Button) a.panelView.findViewById(buttons[i])).getText().toString());
            // The connected device id is saved as a string under that sensor's key.
            assertEquals("" + (1001 + i), prefs().getString(saved[i], null));
        }
        // sensor2 is the power sensor; its second and third buttons give the calibration and auto
        // zero toasts checked below.
        a.panelView.findViewById(R.id.sensor2_button2).performClick();
        deliver();
        assertEquals("Manual Calibration: SUCCESS", toast());
        a.panelView.findViewById(R.id.sensor2_button3).performClick();
        deliver();
        assertEquals("Auto Zero On: SUCCESS", toast());

        // a GPS fix, and the sensors' values on the screen
        ServiceRun.simulateFix(a, 47.0, 11.0, 0);
        sensors.send();
        // Two seconds of main looper time let the sent readings reach the activity's fields.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(142, a.heartRate);
        assertEquals(230, a.power);
        assertEquals(90f, a.cadence, 0.01);         // the meter's 88 rpm and the sensor's 91, smoothed
        assertEquals(10.75f, a.temperature, 0.01);  // halved by the service's listener

        a.panelView.findViewById(R.id.sensor1_button1).performClick();   // disconnect
        deliver();
        // Disconnecting saves an empty name, not a missing key; a missing key would read null here
        // and fail.
        assertEquals("", prefs().getString("ant_hrate_connect_name", null));
        assertEquals(0, a.antHrState);
    }

    /**
     * Turns a short id, given as 8 hex digits, into the full UUID on the Bluetooth base UUID, e.g.
     * "0000180d" gives 0000180d-0000-1000-8000-00805f9b34fb. Any other length fails in fromString.
     */
    static UUID uuid(String shortUuid) {
        return UUID.fromString(shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /** The row of a device found by the scan in the BLE panel. */
    static View row(DialogFragmentBuilder panel, String tag) {
        // Only LinearLayouts are searched. Without a row carrying the tag this returns null, and
        // the caller's click then throws an NPE.
        for (LinearLayout row : views(panel, LinearLayout.class))
            if (tag.equals(row.getTag())) return row;
        return null;
    }

    /** The scan that the panel started finds the sensor: the phone hands the result to its callback on the main thread. */
    static void inRange(ShadowBluetoothLeScanner scanner, ScanResult found) {
        // The scan starts after the button click. Waiting first keeps get(0) off an empty list.
        waitFor(() -> !scanner.getActiveScans().isEmpty());
        ShadowBluetoothLeScanner.ScanParams scan = scanner.getActiveScans().get(0);
        assertTrue(scan.scanFilters().get(0).matches(found));   // the heart rate filter
        // The result goes straight to the scan's callback; idle() then runs what the callback
        // posted to the main thread.
        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found);
        idle();
    }

    @Test
    public void theBlePanelScansConnectsForgetsAndOpensTheExplorerOnALongPress() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");   // bindService creates the manifest's LE service
        try {
            BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice belt = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(belt).setName("HRM-belt");
            // its advertisement: flags, the heart rate service 0x180D, its name
            byte[] advertised = { 2, 1, 6, 3, 3, 0x0D, 0x18, 9, 9, 'H', 'R', 'M', '-', 'b', 'e', 'l', 't', 0 };
            // parseFromBytes is hidden from apps, so it is called by reflection. -60 is the RSSI
            // and 0 the timestamp.
            ScanResult found = new ScanResult(belt, (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, advertised), -60, 0);

            sTracksActivity a = start();
            deliver();
            menu(a, "Bluetooth " + a.sensorsLabel);
            pickMenu(a.heartRateLabel);
            DialogFragmentBuilder panel = dialog(a);
            ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
            panel.getPositiveButton().performClick();   // Scan
            inRange(scanner, found);
            // The panel tags each row "name|address".
            String tag = "HRM-belt|00:11:22:33:44:55";
            row(panel, tag).performClick();   // connect
            deliver();
            waitFor(() -> !shadowOf(belt).getBluetoothGatts().isEmpty());
            BluetoothGatt gatt = shadowOf(belt).getBluetoothGatts().get(0);
            // The GATT the app opened gets the heart rate service, its measurement characteristic
            // 0x2A37 that notifies, and that characteristic's client configuration descriptor
            // 0x2902. Only then does the link come up.
            BluetoothGattService service = new BluetoothGattService(uuid("0000180d"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(uuid("00002a37"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            measurement.addDescriptor(new BluetoothGattDescriptor(uuid("00002902"), 0));
            service.addCharacteristic(measurement);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(measurement);
            shadowOf(gatt).notifyConnection(belt.getAddress());
            // The connect completes off the test thread. The saved address shows it is done, hence
            // the wait.
            waitFor(() -> "00:11:22:33:44:55".equals(prefs().getString("bt_hrate_connect_address", null)));
            assertEquals("Disconnect", panel.getNegativeButton().getText().toString());

            panel.getNegativeButton().performClick();   // forget it
            deliver();
            assertEquals("", prefs().getString("bt_hrate_connect_address", null));
            assertEquals("", a.btHrateConnectName);

            // a long press on a found sensor opens the BLE explorer
            panel.getPositiveButton().performClick();
            // The second scan has to be delivered again. Its row carries the same tag as before.
            inRange(scanner, found);
            row(panel, tag).performLongClick();
            Intent explorer = shadowOf(a).getNextStartedActivity();
            assertEquals(BluetoothControlActivity.class.getName(), explorer.getComponent().getClassName());
            assertEquals("00:11:22:33:44:55", explorer.getStringExtra("DEVICE_ADDRESS"));
        } finally {
            // Cleared in finally so that later tests do not bind real services, even when an
            // assert fails here.
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
