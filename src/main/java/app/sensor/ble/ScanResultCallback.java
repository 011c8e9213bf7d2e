/*
 * Receives BLE scan results for a BleScanActivityBase. The first result from a named device adds
 * it to foundDevices and writes a line-by-line breakdown through onSensorRemoved: the advertising
 * record, signal strength, estimated distance and manufacturer data. It then appends a clickable
 * row to deviceListLayout. Later results from the same device only refresh the RSSI text of
 * matching rows, whose views are kept in pendingDevices. Each row carries a "name|address" tag
 * that RowClickListener and ItemLongClickListener read.
 */
package app.sensor.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

///////////////////////////////////////////////
/// ble. advertise scanning package BTLE
///////////////////////////////////////////////
final class ScanResultCallback extends ScanCallback {
    final BleScanActivityBase activity;

    ScanResultCallback(BleScanActivityBase a) {
        activity = a;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {

        final BluetoothDevice bluetoothDevice = result.getDevice();
        String deviceAddress = bluetoothDevice.getAddress();
        final String deviceName = bluetoothDevice.getName();

        // Devices without an advertised name are ignored and never enter foundDevices, so they are
        // checked again on every result.
        if(deviceName == null)
            return;

        int rssi = result.getRssi();

        // Repeat results are matched to rows by name, so every RSSI view tagged with that name
        // gets the new value.
        if (activity.foundDevices.contains(bluetoothDevice)) {
            for(TextView tv:activity.pendingDevices) {
                String tvt = (String)tv.getTag();
                if(tvt.equals(deviceName)){
                    tv.setText(rssi+" dBm");
                }
            }
            return;
        }

        activity.foundDevices.add(bluetoothDevice);

        activity.messageText.setVisibility(View.GONE);

        activity.onSensorRemoved("");
        activity.onSensorRemoved("Scan Result");
        activity.onSensorRemoved(deviceName);
        activity.onSensorRemoved(deviceAddress);

        ScanRecord record = result.getScanRecord();
        final byte[] scanRecord = record.getBytes();

        // str first collects the whole raw record as spaced hex pairs before the record is parsed.
        String str = "";
        if (scanRecord != null)
            for (byte by : scanRecord)
                str += String.format("%02X ", by);
        activity.onSensorRemoved(str);

        String uuid_str = "0000xxxx-0000-0000-0000-000000000000";
        int j = 0;
        // walk the advertising structures: length byte, type byte, data
        while((scanRecord != null) && (j < scanRecord.length) && (scanRecord[j] > 0)) {
            int len = scanRecord[j];
            // Stops if the structure's last byte, at index j+len, would lie past the end of the
            // record.
            if(j + len >= scanRecord.length)
                break;
            // After this step j points at the type byte, so the data occupies j+1 to j+len-1 and
            // j+=len below lands on the next length byte; e.g. len 3 at j=0 puts the type at 1,
            // the data at 2 and 3, and the next length at 4.
            j++;
            byte type = scanRecord[j];
            str = "";
            for(int k=1; k<len; k++)
                str += String.format("%02X ", scanRecord[j+k]);

            String type_str;
                 if(type == 0x01) type_str = "Flags";
            else if((type == 0x02) || (type == 0x03)) type_str = "16-bit Service UUID";
            else if((type == 0x04) || (type == 0x05)) type_str = "32-bit Service UUID";
            else if((type == 0x06) || (type == 0x07)) type_str = "128-bit Service UUID";
            else if(type == 0x08) type_str = "Shortened Name";
            else if(type == 0x09) type_str = "Device Name";
            else if(type == 0x0A) type_str = "Tx Power Level";
            else if(type == 0x16) type_str = "Service Data";
            else if(type == 0x21) type_str = "Service Data UUID";
            else if(type == 0x19) type_str = "Apperance Data";
            else if(type == (byte)0xFF) type_str = "Manufacturer Data";
            else type_str = "unknown";

            activity.onSensorRemoved("");
            activity.onSensorRemoved(String.format("type: %02x %s", type, type_str));
            if ((type >= 0x02) && (type <= 0x07) && (j+len-4 >= 0)){
                // UUID bytes are little-endian, so the pair is printed high byte first. For 16-bit
                // lists u is the first byte of the last UUID. For 32- and 128-bit lists u is
                // j+len-4, which is the first byte of the last 32-bit UUID or the short-UUID field
                // inside the last 128-bit one.
                int u = (type <= 0x03) ? j+len-2 : j+len-4;
                // uuid_str is overwritten by each UUID structure, so the summary line shows the
                // one from the last such structure in the record.
                uuid_str = String.format("0000%02x%02x-0000-0000-0000-000000000000", scanRecord[u+1], scanRecord[u]);
                activity.onSensorRemoved(String.format("%02x%02x", scanRecord[u+1], scanRecord[u]));
                // The second line shows the last two data bytes in the same reversed order.
                activity.onSensorRemoved(String.format("%02x%02x", scanRecord[j+len-1], scanRecord[j+len-2]));
            }
            else if ((type == 0x08) || (type == 0x09)){
                // Name structures are decoded from their data bytes as text in the platform
                // default charset.
                String gng = new String(scanRecord, j+1, len-1);
                activity.onSensorRemoved(gng);
            }
            else{
                activity.onSensorRemoved(str);
            }
            j+=len;
        } //while()

        activity.onSensorRemoved("");
        activity.onSensorRemoved("UUID = "+uuid_str);
        activity.onSensorRemoved("RSSI = "+rssi+" dBm");

        // -69 is the fallback when the result reports no transmit power or the platform is older
        // than Android O.
        int power = -69;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            power = result.getTxPower();
            if(power == ScanResult.TX_POWER_NOT_PRESENT) {
                activity.onSensorRemoved("TX_POWER NOT PRESENT");
                power = -69;
            }
        }

        activity.onSensorRemoved("txPower = "+power);

        // The estimate is 10^((power - rssi) / 20); e.g. power -69 and rssi -79 give 10^0.5, about
        // 3.16 m, and a signal stronger than power gives under 1 m.
        double dist = Math.pow(10d, ((double)power - rssi) / (2 * 10.0));
        activity.onSensorRemoved("DIST = "+dist+" m");

        activity.onSensorRemoved("Manufacturer Data");
        SparseArray<byte[]> manufacturerData = record.getManufacturerSpecificData();
        for(int i=0;i<manufacturerData.size();i++) {
            int manuId = manufacturerData.keyAt(i);
            activity.onSensorRemoved("manuId = "+manuId);
            byte k[] = record.getManufacturerSpecificData(manuId);
            if(k != null) {
                str = "";
                for (byte by : k)
                    str += String.format("%02X ", by);
                activity.onSensorRemoved(str);
                // Only 18-byte payloads from a device named ThermoBeacon are decoded, each value
                // from a big-endian byte pair. For example, bytes 0x01 0x50 at 11 and 12 give
                // 336/16 = 21.0 for tmp; the battery pair is divided by 34.
                if (deviceName.equals("ThermoBeacon") && (k.length == 18)) {
                    float battery = ((k[9] & 0xFF) * 256 + (k[10] & 0xFF)) / 34f;
                    float temp = ((k[11] & 0xFF) * 256 + (k[12] & 0xFF)) / 16f;
                    float hum = ((k[13] & 0xFF) * 256 + (k[14] & 0xFF)) / 16f;
                    String gng = String.format("tmp: %.1f  hum: %.1f  bat: %.0f %%", temp, hum, battery);
                    activity.showError(gng);
                    activity.onSensorRemoved(gng);
                    activity.onSensorRemoved("");
                }
            }
        }

        activity.onSensorRemoved("");

        LinearLayout liLayout = new LinearLayout(activity.activity);
        liLayout.setOrientation(LinearLayout.VERTICAL);
        liLayout.setPadding(20, 20, 25, 20);
        liLayout.setClickable(true);

        final TextView deviceNameText = activity.panel.newTextView();
        deviceNameText.setSingleLine(true);
        deviceNameText.setTextSize(18);
        deviceNameText.setText(deviceName);
        deviceNameText.setTextColor(0xff000000);
        liLayout.addView(deviceNameText);
        // Weight 1 lets the name, and the address below it, take the remaining width, while the
        // RSSI view keeps a fixed 80 dp.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)(deviceNameText.getLayoutParams());
        lp.weight = 1;

        LinearLayout subliLayout = new LinearLayout(activity.activity);
        subliLayout.setOrientation(LinearLayout.HORIZONTAL);

        final TextView deviceAddressText = activity.panel.newTextView();
        deviceAddressText.setSingleLine(true);
        deviceAddressText.setTextSize(15);
        deviceAddressText.setText(deviceAddress);
        deviceAddressText.setTextColor(0xff777777);
        subliLayout.addView(deviceAddressText);
        lp = (LinearLayout.LayoutParams)(deviceAddressText.getLayoutParams());
        lp.weight = 1;

        final TextView rssiText = activity.panel.newTextView();
        rssiText.setSingleLine(true);
        rssiText.setTextSize(15);
        rssiText.setText(rssi+" dBm");
        rssiText.setTextColor(0xff777777);
        subliLayout.addView(rssiText);
        lp = (LinearLayout.LayoutParams)(rssiText.getLayoutParams());
        lp.width = activity.dpToPx(80);

        liLayout.addView(subliLayout);

        activity.deviceListLayout.addView(liLayout);
        View v = new View(activity.activity);
        v.setBackgroundColor(0xffc0c0c0);
        activity.deviceListLayout.addView(v);
        // The separator is a 1-pixel-high grey line placed after each row.
        v.getLayoutParams().height = 1;

        // The RSSI view's tag is the bare name, used by the repeat-result lookup above.
        liLayout.setTag(deviceName+"|"+deviceAddress);
        rssiText.setTag(deviceName);
        activity.pendingDevices.add(rssiText);
        // The touch listener only highlights the row; click and long click come from the next two
        // listeners.
        liLayout.setOnTouchListener(new TouchHighlightListener(activity, liLayout, deviceNameText, rssiText));
        liLayout.setOnClickListener(new RowClickListener(activity, 0));
        liLayout.setOnLongClickListener(new ItemLongClickListener(activity));
    }

    @Override
    public final void onBatchScanResults(List results) {
        // Batch results are only counted, and no rows are created from them.
        activity.onSensorRemoved("onBatchScanResults: " + results.size());
    }

    @Override
    public final void onScanFailed(int errorCode) {
        activity.onSensorRemoved("SCAN FAILED: error code = " + errorCode);
        activity.showError("BT Scan Failed: err = " + errorCode);
    }
}
