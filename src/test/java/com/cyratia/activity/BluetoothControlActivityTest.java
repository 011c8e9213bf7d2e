package com.cyratia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyratia.share.bluetooth.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothControlActivityTest {
    static final String ADDRESS = "C4:7C:8D:6A:3E:01";

    @Test
    public void connectsListsTheServicesAndShowsTheNotifiedValues() {
        // the system binds the screen to the app's own BLE service
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        // Hands this service's binder to any bindService for BluetoothLeService, so the activity
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));

        Intent intent = new Intent().putExtra("DEVICE_NAME", "HRM-Pro").putExtra("DEVICE_ADDRESS", ADDRESS);
        BluetoothControlActivity a = Robolectric.buildActivity(BluetoothControlActivity.class, intent).setup().get();
        // Runs the posted bind callback, so the activity reaches the service before the address is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(ADDRESS, ((TextView) a.findViewById(R.id.ble_device_address)).getText().toString());

        // the heart rate monitor: its GATT server with one notifying characteristic
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The GATT that the activity's connect opened; get(0) fails if no connect happened.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService heartRate = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(UUID.fromString(BluetoothLeService.heartRateUuid),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BluetoothLeService.descriptorUuid), BluetoothGattDescriptor.PERMISSION_WRITE));
        heartRate.addCharacteristic(measurement);
        // Services must be discoverable before the connection is reported, because discovery
        // starts on connect.
        shadowOf(gatt).addDiscoverableService(heartRate);
        // Lets setCharacteristicNotification succeed for this characteristic.
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        shadowOf(gatt).notifyConnection(ADDRESS);
        ShadowLooper.idleMainLooper();

        assertEquals("connected", ((TextView) a.findViewById(R.id.ble_connection_status_text)).getText().toString());
        Button connect = a.findViewById(R.id.ble_connect_button);
        assertEquals("disconnect", connect.getText().toString());
        ExpandableListView services = a.findViewById(R.id.ble_gatt_services_list);
        assertEquals("Heart Rate", ((HashMap) services.getExpandableListAdapter().getGroup(0)).get("NAME"));
        assertEquals("Heart Rate Measurement", ((HashMap) services.getExpandableListAdapter().getChild(0, 0)).get("NAME"));

        services.expandGroup(0);
        // Position 1 is the first child: with group 0 expanded, position 0 is the group row.
        services.performItemClick(null, 1, 0);
        BluetoothGattDescriptor config = measurement.getDescriptor(UUID.fromString(BluetoothLeService.descriptorUuid));
        // The descriptor write happens off the main thread, so this polls until it holds the
        // enable value.
        Screens.waitFor(() -> java.util.Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue()));

        // Flags byte 0 selects the 8-bit heart rate format, so the second byte reads as 72 bpm.
        measurement.setValue(new byte[] { 0, 72 });
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
        ShadowLooper.idleMainLooper();
        assertEquals("hrt 72", ((TextView) a.findViewById(R.id.ble_connection_address_text)).getText().toString());

        // The click only asks for the disconnect; the status changes once the disconnection is
        // reported.
        connect.performClick();
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        ShadowLooper.idleMainLooper();
        assertEquals("disconnected", ((TextView) a.findViewById(R.id.ble_connection_status_text)).getText().toString());
        assertEquals("connect", connect.getText().toString());
    }
}
