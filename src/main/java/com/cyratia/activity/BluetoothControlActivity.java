/*
 * Shows one BLE device's GATT services and their characteristics in an expandable list, and turns
 * notifications on or off through a bound BluetoothLeService. onCreate reads the device name and
 * address from the launching intent, wires the connect button and child-click listener, registers
 * a receiver for four action strings, then binds the service; onDestroy undoes the registration
 * and the binding. populateServices rebuilds the displayed string maps and characteristicGroups in
 * the same order, so a group and child position in the list pick out the matching characteristic.
 * toggleCharacteristicNotify relies on leService being non-null when a characteristic is toggled.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import app.sensor.ble.SensorConstants;

import com.cyratia.share.bluetooth.BluetoothLeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BluetoothControlActivity extends Activity
{
  String deviceName;
  String deviceAddress;

  TextView    statusView;
  TextView    addressView;
  ExpandableListView servicesList;

  Button    connectButton;

  boolean   connected    = false;

  BluetoothLeService leService;

  /**
   * The characteristic whose notifications were last started; it is stopped and cleared when a
   * characteristic without the NOTIFY property is toggled.
   */
  private       BluetoothGattCharacteristic pendingCharacteristic;

  /**
   * One inner list per GATT service, in the order the services were passed in, parallel to the
   * adapter's group rows; populateServices replaces the whole list each time it runs.
   */
  ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<ArrayList <BluetoothGattCharacteristic>> ();


  private final ServiceConnection serviceConnection = new BluetoothServiceConnection (this);

  private final BroadcastReceiver gattUpdateReceiver = new BleStateReceiver (this);

  /**
   * Returns false and leaves the list view untouched when gattServices is null; otherwise it fills
   * three parallel structures and installs a new adapter. Example: two services with 3 and 1
   * characteristics give two group maps, characteristicGroups sizes [3, 1] and child map lists of
   * sizes [3, 1].
   */
  static boolean populateServices (final BluetoothControlActivity activity, final List <BluetoothGattService> gattServices)
  {
    if (gattServices == null) return (false);

    String LIST_NAME     = "NAME";
    String LIST_UUID     = "UUID";
    String uuid;

    ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
    ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList <ArrayList <HashMap <String, String>>> ();

    // Replaced before filling so groups from an earlier discovery cannot linger and shift the
    // indexes away from the displayed rows.
    activity.characteristicGroups = new ArrayList <ArrayList <BluetoothGattCharacteristic>> ();

    for (BluetoothGattService gattService : gattServices)
    {
      HashMap<String, String> currentServiceData = new HashMap<String, String>();

      uuid = gattService.getUuid ().toString ();
      // The readable name comes from SensorConstants.lookup on the UUID string, and the raw UUID
      // is kept under the second key so each row shows both.
      currentServiceData.put (LIST_NAME, SensorConstants.lookup (uuid));
      currentServiceData.put (LIST_UUID, uuid);
      gattServiceData.add (currentServiceData);

      ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();

      List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

      ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList <BluetoothGattCharacteristic> ();

      //Loops through available Characteristics
      for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
      {
        characteristics.add (gattCharacteristic);

        uuid = gattCharacteristic.getUuid ().toString ();
        HashMap<String, String> currentCharaData = new HashMap<String, String>();
        currentCharaData.put (LIST_NAME, SensorConstants.lookup (uuid));
        currentCharaData.put (LIST_UUID, uuid);
        gattCharacteristicGroupData.add (currentCharaData);
      }

      // Added only after the inner loop, so this group's index equals its service's index in
      // gattServiceData.
      activity.characteristicGroups.add (characteristics);
      gattCharacteristicData.add (gattCharacteristicGroupData);
    }

    // Group and child rows both use the two-line built-in layout, mapping NAME to text1 and UUID
    // to text2.
    SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter (
      activity,
      gattServiceData,
      android.R.layout.simple_expandable_list_item_2,
      new String [] {LIST_NAME, LIST_UUID},
      new int [] { android.R.id.text1, android.R.id.text2 },
      gattCharacteristicData,
      android.R.layout.simple_expandable_list_item_2,
      new String [] {LIST_NAME, LIST_UUID},
      new int [] { android.R.id.text1, android.R.id.text2 }
      );

    activity.servicesList.setAdapter (adapter);
    
    return (true);
  }

  /**
   * Branches only on the NOTIFY bit of the properties mask; when it is set, notifications start
   * and the characteristic is remembered, otherwise the remembered one (if any) is stopped and
   * forgotten.
   */
  final void toggleCharacteristicNotify (final BluetoothGattCharacteristic characteristic)
  {
    UUID uuid = characteristic.getUuid ();
    
    int permissions  = characteristic.getPermissions ();
    int properties   = characteristic.getProperties ();
    
    // Example: properties 0x12 (READ 0x02 plus NOTIFY 0x10) takes this branch, while 0x02 alone
    // falls to the else branch.
    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
    {
      leService.startNotification (characteristic);

      pendingCharacteristic = characteristic;
    }
    else
    {
      if (pendingCharacteristic != null)
      {
        leService.stopNotification (pendingCharacteristic);
      }

      pendingCharacteristic = null;
    }
  }

  // handler created with the activity but not kept
  {
    new Handler ();
  }

  /* (non-Javadoc)
   *
   * @see android.app.Activity#onCreate (android.os.Bundle) */
  @Override
  public final void onCreate (final Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    setContentView (R.layout.ble_control);

    Intent intent = getIntent ();

    // These keys must match what the launching activity put in the intent; a missing key yields
    // null.
    deviceName    = intent.getStringExtra ("DEVICE_NAME");
    deviceAddress = intent.getStringExtra ("DEVICE_ADDRESS");

    getActionBar ().setTitle (deviceName);
    ((TextView) findViewById (R.id.ble_device_address)).setText (deviceAddress);

    connectButton = (Button) findViewById (R.id.ble_connect_button);
    connectButton.setOnClickListener (new ActionClickListener (this, 8));

    servicesList = (ExpandableListView) findViewById (R.id.ble_gatt_services_list);
    servicesList.setOnChildClickListener (new ChildClickListener (this));

    statusView = (TextView) findViewById (R.id.ble_connection_status_text);
    addressView =        (TextView) findViewById (R.id.ble_connection_address_text);

    // The receiver only sees these four action strings, so senders must broadcast exactly these
    // names.
    IntentFilter filter = new IntentFilter ();

    filter.addAction ("ACTION_CONNECTED");
    filter.addAction ("ACTION_DISCONNECTED");
    filter.addAction ("ACTION_SERVICES_DISCOVERED");
    filter.addAction ("ACTION_DATA_AVAILABLE");

    Log.i ("BLE Sample", "registerReceiver");
    // Registered here and unregistered in onDestroy; the two calls must stay paired, since
    // unregistering a receiver that was never registered throws IllegalArgumentException.
    registerReceiver (gattUpdateReceiver, filter);

    Log.i ("BLE Sample", "bindService");
    // BIND_AUTO_CREATE starts the service if needed; the connection arrives later through
    // serviceConnection, so nothing in onCreate can use the service yet.
    bindService (new Intent (this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
  }

  /* (non-Javadoc)
   *
   * @see android.app.Activity#onDestroy () */
  @Override
  protected final void onDestroy ()
  {
    super.onDestroy ();

    unregisterReceiver (gattUpdateReceiver);
    unbindService (serviceConnection);
  }

  /* (non-Javadoc)
   *
   * @see android.app.Activity#onPause () */
  @Override
  protected final void onPause ()
  {
    super.onPause ();
  }

  /* (non-Javadoc)
   *
   * @see android.app.Activity#onResume () */
  @Override
  protected final void onResume ()
  {
    super.onResume ();
  }

}
