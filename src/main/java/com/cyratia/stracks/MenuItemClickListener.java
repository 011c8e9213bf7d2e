/*
 * Popup menu handler for the map menu: the first two ids, counted from menuBaseId, start a tile
 * download or open the map dialog, and any other id is read as a map host name.
 */
package com.cyratia.stracks;

import android.view.View;

import app.dialog.ListPopupMenu;

final class MenuItemClickListener extends ListPopupMenu {
	final LayoutClickListener2 owner;
	final int menuBaseId;

	MenuItemClickListener(LayoutClickListener2 layoutClickListener2, sTracksLayout layout, int menuBaseId) {
		super(layout);
		this.owner = layoutClickListener2;
		this.menuBaseId = menuBaseId;
	}

	public final void onItemSelected(View view, int position, int itemId) {
		// Ids are offsets from menuBaseId; for example, a base of 100 gives 100 and 101 for the
		// two fixed entries.
		if (itemId == this.menuBaseId + 0) {
			this.owner.layout.startTileDownload();
			return;
		}
		if (itemId == this.menuBaseId + 1) {
			this.owner.layout.showMapDialog();
			return;
		}
		// any other item names a map host
		String str = getItem(itemId);
		// Choosing a host redraws the map, restarts location updates, reloads and saves the
		// settings, then closes the popup; the two fixed entries return early without closing it.
		this.owner.layout.onHostChosen(str);
		this.owner.layout.mapView.invalidate();

		this.owner.layout.startLocationUpdates();

		this.owner.layout.loadSettings();
		this.owner.layout.saveConfig(true);
		dismissPopup();
	}
}
