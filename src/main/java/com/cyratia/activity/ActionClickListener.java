/*
 * One click listener serves two screens, and the action code chosen at construction picks what a
 * click does. Codes 0 to 7 act on a WayPointMapActivity: they open the tile-source popup or the
 * address search dialog, recenter the waypoint overlay, zoom, cancel, or return the picked
 * waypoint. Any other code toggles the Bluetooth link of a BluetoothControlActivity. The held
 * Activity is cast to whichever screen the action expects, so pairing an action with the wrong
 * screen throws ClassCastException on click.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import app.radar.MapView;

final class ActionClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        DialogFragmentBuilder dialog;
        switch (action) {
            default:
                // Toggles the link by the activity's connected flag: a live link is dropped,
                // otherwise the service connects to the stored deviceAddress with 0 as the second
                // argument.
                if (((BluetoothControlActivity) activity).connected) {
                    ((BluetoothControlActivity) activity).leService.disconnect();
                } else {
                    ((BluetoothControlActivity) activity).leService.connect(((BluetoothControlActivity) activity).deviceAddress, 0);
                }
                return;
            case 0:
                // map source menu; without a user name the list ends before the HERE sources
                final String[] tileSources = MapView.TILE_SOURCE_NAMES;
                // The popup is anchored under the GPS button and takes half the screen width. Its
                // item selection is handled by WayPointTapHandler, which switches the map source.
                final WayPointTapHandler listMenu = new WayPointTapHandler(this, ((WayPointMapActivity) activity).self);
                listMenu.setAnchorView(((WayPointMapActivity) activity).gpsButton);
                listMenu.setWidth(((WayPointMapActivity) activity).screenWidth / 2);
                listMenu.setHeight(0);
                final String[] entries = tileSources;
                // Reads the first 11 names unconditionally, so TILE_SOURCE_NAMES must hold at
                // least 11 entries. Each entry's index i is passed along with it. Example: with an
                // empty userName and the first "HERE" name at index 7, entries 0 to 6 are listed.
                for (int i = 0; i < 11; i += 1) {
                    String entry = entries[i];
                    // With a non-empty userName the cut-off moves to the first name starting with
                    // "GMap".
                    if (((WayPointMapActivity)activity).userName.equals("") ? entry.startsWith("HERE") : entry.startsWith("GMap")) {
                        break;
                    }
                    listMenu.addItemWithIcon(entry, 0, i);
                }
                listMenu.useDefaultAnimation();
                listMenu.showAt(1, -10, 0);
                return;
            case 1:
                // address search form
                dialog = new DialogFragmentBuilder((WayPointMapActivity) activity, ((WayPointMapActivity) activity).addressLabel);
                // The street and city fields are prefilled with 13-character presets, and
                // setSelection(13) puts the cursor at the end of each.
                View layout = dialog.inflateCustomView(2131034115);
                TextView streetLabel = (TextView) layout.findViewById(2130968927);
                streetLabel.setText(((WayPointMapActivity) activity).streetLabel);
                final EditText streetField = (EditText) layout.findViewById(2130968709);
                streetField.setText("Stilfser Joch");
                streetField.setSelection(13);

                TextView cityLabel = (TextView) layout.findViewById(2130968918);
                cityLabel.setText(((WayPointMapActivity) activity).cityLabel);
                final EditText cityField = (EditText) layout.findViewById(2130968703);
                cityField.setText("Stilfs, Italy");
                cityField.setSelection(13);

                final Geocoder geocoder = new Geocoder((WayPointMapActivity) activity);
                // Search hands both fields and the Geocoder to DialogActionListener2 with code 5,
                // which does the lookup. Cancel is routed to ActionDialogClickListener with code
                // 2.
                dialog.setPositiveButton(((WayPointMapActivity) activity).searchLabel, new DialogActionListener2((WayPointMapActivity) activity, streetField, cityField, geocoder, 5));
                dialog.setNegativeButton(((WayPointMapActivity) activity).cancelLabel, new ActionDialogClickListener(2, (WayPointMapActivity) activity));
                dialog.displayDialog(false);
                return;
            case 2:
                final Location home = ((WayPointMapActivity) activity).homeLocation;
                // Recenters only when a home fix is known; with a null home the click does
                // nothing.
                if (home != null) {
                    ((WayPointMapActivity) activity).waypointOverlay.setLocation(home, true);
                }
                return;
            case 3:
                ((WayPointMapActivity) activity).mapView.zoomOut();
                return;
            case 4:
                ((WayPointMapActivity) activity).mapView.zoomIn();
                return;
            case 5:
                final Location loc = ((WayPointMapActivity) activity).mapLocation;
                // Same guard as the home action, using the last map location instead.
                if (loc != null) {
                    ((WayPointMapActivity) activity).waypointOverlay.setLocation(loc, true);
                }
                return;
            case 6:
                ((WayPointMapActivity) activity).finish();
                return;
            case 7:
                // Builds a Location from the overlay centre and altitude, then returns its
                // coordinates, the waypoint name and a selected flag as extras. Result code -1 is
                // Activity.RESULT_OK, and the activity finishes so the caller receives the
                // waypoint.
                final Intent result = new Intent();
                final WayPointOverlay overlay = ((WayPointMapActivity) activity).waypointOverlay;
                final Location location = new Location("map");
                location.setLatitude(overlay.centerLat);
                location.setLongitude(overlay.centerLon);
                location.setAltitude(overlay.altitude);
                result.putExtra("waypoint_latitude", location.getLatitude());
                result.putExtra("waypoint_longitude", location.getLongitude());
                result.putExtra("waypoint_altitude", location.getAltitude());
                result.putExtra("waypoint_name", ((WayPointMapActivity) activity).waypointName);
                result.putExtra("waypoint_selected", true);
                ((WayPointMapActivity) activity).setResult(-1, result);
                ((WayPointMapActivity) activity).finish();
                return;
        }

    }

    public ActionClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Values 0 to 7 select map actions; every other value falls to the Bluetooth toggle.
     */
    public final int action;

    final Activity activity;
}
