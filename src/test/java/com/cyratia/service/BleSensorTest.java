package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleSensorTest {

    static UUID uuid(String shortUuid) {
        return UUID.fromString(shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /** A BLE sensor in range: a measurement it notifies and a battery level. */
    static final class Sensor {
        final ServiceRun run;
        final String type;
        final String name;
        final BluetoothDevice device;
        final BluetoothGattService service = new BluetoothGattService(uuid("0000180f"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic measurement;
        final BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(uuid("00002a19"), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        BluetoothGatt gatt;

        Sensor(ServiceRun run, String type, String name, String address, String measurementUuid) {
            this.run = run;
            this.type = type;
            this.name = name;
            device = ((BluetoothManager) run.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(address);
            shadowOf(device).setName(type + "-sensor");
            measurement = new BluetoothGattCharacteristic(uuid(measurementUuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            measurement.addDescriptor(new BluetoothGattDescriptor(uuid("00002902"), 0));
            battery.setValue(new byte[] {90});
            service.addCharacteristic(measurement);
            service.addCharacteristic(battery);
        }

        /** bt_connect as the sensor panel sends it, until the LE service has bound and asked for a GATT connection. */
        void connecting() {
            int before = shadowOf(device).getBluetoothGatts().size();
            run.send("bt_connect", type, device.getAddress());
            ServiceRun.await(() -> shadowOf(device).getBluetoothGatts().size() > before);
            gatt = shadowOf(device).getBluetoothGatts().get(before);
        }

        /** The sensor answers: the app discovers its services, subscribes and, a second later, reads the battery. */
        void connect() {
            connecting();
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(measurement);
            shadowOf(gatt).notifyConnection(device.getAddress());
            ServiceRun.await(() -> messages().contains("battery 90"));
        }

        void notify(int... bytes) {
            byte[] value = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
            measurement.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, value);
            ServiceRun.idle(0);
        }

        /** The device messages about this sensor, as "msg val". */
        List<String> messages() {
            List<String> found = new ArrayList<>();
            for (Intent i : run.broadcasts("STRACKS_UPDATE_DEVICE_MESSAGE"))
                if (name.equals(i.getStringExtra("device"))) found.add(i.getStringExtra("msg") + " " + i.getStringExtra("val"));
            return found;
        }
    }

    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");    // bindService creates the manifest's LE service for each type
    }

    @After
    public void unbind() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void aHeartRateBeltConnectsAfterAFailureNotifiesReportsItsBatteryAndDisconnects() {
        ServiceRun run = new ServiceRun();
        Sensor belt = new Sensor(run, "hrt", "bt_hrate", "00:11:22:33:44:55", "00002a37");
        run.create();
        belt.connecting();
        shadowOf(belt.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        ServiceRun.idle(0);
        belt.connect();
        belt.notify(0x00, 142);                 // 8-bit heart rate
        run.fix(47.0, 11.0, 600);
        ServiceRun.idle(1);
        assertEquals(142, run.lastPoint().getIntExtra("hrt", 0));

        belt.battery.setValue(new byte[] {85});
        run.send("bt_status", "hrt", "battery");
        run.send("bt_disconnect", "hrt", null);
        assertEquals(Arrays.asList("message Error: Connect Failed (133)", "connected 00:11:22:33:44:55",
                "available 00:11:22:33:44:55", "battery 90", "battery 85", "disconnected 00:11:22:33:44:55"), belt.messages());
        assertEquals(0, run.service.heartRate);
    }

    @Test
    public void aBeltThatDropsTheLinkFiveTimesInARowIsReportedDisconnected() {
        ServiceRun run = new ServiceRun();
        Sensor belt = new Sensor(run, "hrt", "bt_hrate", "00:11:22:33:44:55", "00002a37");
        run.create();
        belt.connecting();
        for (int drop = 1; drop <= 5; drop++) {
            List<BluetoothGatt> gatts = shadowOf(belt.device).getBluetoothGatts();
            BluetoothGatt gatt = gatts.get(gatts.size() - 1);
            int before = gatts.size();
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            if (drop < 5) ServiceRun.await(() -> shadowOf(belt.device).getBluetoothGatts().size() > before);   // reconnects a second later
        }
        ServiceRun.idle(0);
        List<String> messages = belt.messages();
        assertTrue(messages.toString(), messages.get(messages.size() - 1).startsWith("disconnected"));
    }

    @Test
    public void powerCadenceAndTemperatureNotificationsReachTheBroadcasts() {
        ServiceRun run = new ServiceRun();
        Sensor meter = new Sensor(run, "pwr", "bt_power", "00:11:22:33:44:01", "00002a63");
        Sensor crank = new Sensor(run, "cad", "bt_cadence", "00:11:22:33:44:02", "00002a5b");
        Sensor thermo = new Sensor(run, "tmp", "bt_temperature", "00:11:22:33:44:03", "0000fff6");
        run.create();
        meter.connect();
        crank.connect();
        thermo.connect();
        meter.notify(0, 0, 230, 0);             // flags, 230 W
        crank.notify(2, 10, 0, 0, 0);           // 10 crank revolutions at 0 s
        crank.notify(2, 11, 0, 0, 4);           // 11 at 1024/1024 s
        thermo.notify(0, 215, 0, 0, -1);        // 215 x 10^-1 degrees, an IEEE-11073 FLOAT
        run.fix(47.0, 11.0, 600);
        ServiceRun.idle(1);
        Intent last = run.lastPoint();
        assertEquals(115, last.getIntExtra("pwr", 0));              // smoothed with the zero a connect starts with
        assertEquals(30f, last.getFloatExtra("cad", 0), 0.01);      // 60 rpm, likewise
        assertEquals(21.5f, last.getFloatExtra("temp", 0), 0.01);
    }
}
