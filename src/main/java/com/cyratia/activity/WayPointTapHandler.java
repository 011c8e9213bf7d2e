package com.cyratia.activity;

import android.view.View;

import app.dialog.ListPopupMenu;

/**
 * Popup listing the map tile sources built by ActionClickListener. Picking a row sets the map
 * source to that row's item, redraws the map, refreshes the map buttons and closes the popup.
 */
final class WayPointTapHandler extends ListPopupMenu {

    @Override
    public final void onItemSelected(View view, int position, int row) {
        ((WayPointMapActivity)outerInstance.activity).mapView.setSource(getItem(row));
        ((WayPointMapActivity)outerInstance.activity).mapView.invalidate();
        ((WayPointMapActivity)outerInstance.activity).setupButtons();
        dismissPopup();
    }

    /**
     * The outer listener is kept to reach the map activity when an item is selected.
     */
    WayPointTapHandler(ActionClickListener outerInstance, WayPointMapActivity activity) {
        super(activity);
        this.outerInstance = outerInstance;
    }

    final ActionClickListener outerInstance;

}
