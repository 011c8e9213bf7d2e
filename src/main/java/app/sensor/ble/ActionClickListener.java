/*
 * Handles taps on the scan panel's buttons and menu, with kind choosing the action when the
 * listener is built. Kind 0 toggles scanning from the scan button's label. Kind 1 saves the two
 * checkbox settings, then connects, finishes or disconnects depending on the action button's
 * label. Kind 2 forwards the sensor filter to onSensorSelected, and any other kind opens a popup
 * of saved connections read from owner.dataFile. That popup is a DeviceListDialog that receives
 * this listener and the two arrays filled here, so picking an entry can start a connection.
 */
package app.sensor.ble;

import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

final class ActionClickListener implements DialogInterface.OnClickListener {
    final BleScanActivityBase owner;

    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            default: {
                // The two arrays are parallel and cap the popup at 16 saved devices; popup item id
                // i refers to index i of each.
                final String[] deviceNames = new String[16];
                final String[] deviceAddresses = new String[16];

                final DeviceListDialog dialog1 = new DeviceListDialog(this, owner.activity, deviceNames, deviceAddresses);
                dialog1.setAnchorView(owner.panel.getMenuAnchor());
                dialog1.setWidth(225);
                dialog1.addItemWithColor("Connections", 0xff0000a0, 0xffffffff);

                BufferedReader reader = null;
                int itemId = 0;
                if(owner.dataFile != null)
                    try{
                        reader = new BufferedReader(new FileReader(owner.dataFile));
                        while(true) {
                            String line = reader.readLine();
                            if(line == null)
                                break;
                            // Each line is expected as filter|address|name, and only lines whose
                            // first field equals owner.sensorFilter are listed; e.g. "X|AA:BB|Tag"
                            // with filter X gives the name Tag and the address AA:BB.
                            String []values = line.split("\\|");

                            if(!values[0].equals(owner.sensorFilter)) {
                                continue;
                            }

                            if(itemId >= deviceNames.length)
                                break;
                            deviceNames[itemId] = values[2];
                            deviceAddresses[itemId] = values[1];
                            dialog1.addItemWithIcon(values[2], 0, itemId);
                            itemId += 1;
                        }
                    }catch (IOException e) {
                        // show whatever entries were read
                    }
                // The popup still opens when dataFile is null or reading fails, showing only the
                // header item and whatever entries were read.
                dialog1.showAt(-150, -owner.dpToPx(15), 0);
                return;
            } // case default
            case 0: {
                // The button label doubles as state: "Stop" means a scan is running.
                if (owner.panel.getScanButton().getText().toString().equals("Stop"))
                    owner.stopScan();
                else
                    owner.startScan();
                return;
            } // case 0

            case 1: {
                // Cancels every pending runnable on the shared handler before acting, including
                // the scan countdown and the delayed scan stop posted by ScanStarter.
                owner.handler.removeCallbacksAndMessages(null);

                String action = owner.panel.getActionButton().getText().toString();
                owner.requestAutoConnect = owner.autoConnect.isChecked();
                owner.onSensorConnected(owner.sensorFilter, "auto_connect", owner.requestAutoConnect);
                owner.filter = owner.filterService.isChecked();
                owner.onSensorConnected(owner.sensorFilter, "filter", owner.filter);

                // The three label checks are separate ifs, so a label equal to more than one of
                // them runs each matching branch.
                if(action.equals("Done")) {
                    String tagName = owner.sensorFilter;
                    owner.panel.dismiss();
                }
                if(action.equals(owner.connectAction)) {
                    owner.showMessage("Connecting  ...", 0xff555555, "Connection Timeout", 0xffff0000, 12000);
                    owner.onSensorValue(owner.sensorFilter, owner.secondaryTextValue);
                }
                if(action.equals(owner.disconnectAction)) {
                    owner.onDeviceName(owner.sensorFilter);
                    // Both text values are cleared only if onDeviceName left connectionState at 0.
                    if(owner.connectionState == 0) {
                        owner.secondaryTextValue = "";
                        owner.primaryTextValue = "";
                        owner.refresh();
                    }
                }
                return;
            } // case 1

            case 2: {
                owner.onSensorSelected(owner.sensorFilter);
                return;
            }//case 2
        }
    } //onClick()

    public ActionClickListener(BleScanActivityBase a, int k) {
        kind = k;
        owner = a;
    }
}
