/*
 * Click handler for the main layout's controls, where kind, from 0 to 23 plus a default, picks the
 * action. The actions cover a zoom dialog or radar animation, attribution links, overlay and gauge
 * cycling, chart resizing, page navigation and per-page slot counts in reset mode, the radar
 * toggle, the home position, a place search dialog, tracking pause, view mode messages, the tile
 * source menu, zoom buttons, and an export refresh for any other kind. Most branches read or
 * change fields of the shared layout object, and the dialogs and popups it opens get listeners
 * that hold that object.
 */
package com.cyratia.stracks;

import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.d_2;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ListPopupMenu;

import app.radar.MapView;

final class LayoutClickListener2 implements View.OnClickListener {
    final sTracksInit layout;
    public final int kind;

    @Override
    public final void onClick(View view) {
        // i is reused across branches for the maximum zoom, the gauge mode, the minimum or maximum
        // slot count, the rotation mode and the menu item count.
        int i;
        switch (this.kind) {
            case 0:
                // In radar mode this button toggles the radar animation instead of opening the
                // zoom dialog.
                if (this.layout.mapView.isRadarMode()) {
                    if (this.layout.mapView.isAnimationRunning()) {
                        this.layout.mapView.stopRadarAnimation();
                    } else {
                        this.layout.mapView.startRadarAnimation();
                    }
                    return;
                }
                sTracksLayout owner = this.layout;
                DialogFragmentBuilder dialogFragmentBuilder = new DialogFragmentBuilder(
                        owner);
                TextView title = dialogFragmentBuilder.newTextView();
                int zoom = owner.mapView.getZoom();
                i = owner.mapView.getMaxZoom();
                title.setTextSize(19.0f);
                title.setText(owner.formatLocalized("Zoom Level  %d", Integer.valueOf(zoom)));
                SeekBar seekBar = dialogFragmentBuilder.createSeekBar();
                // The seek bar works in tenths of a zoom level; for example, zoom 12 with a
                // maximum of 18 starts at 120 out of 180.
                seekBar.setMax(i * 10);
                seekBar.setProgress(zoom * 10);
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(
                        owner, dialogFragmentBuilder, title, 2));
                dialogFragmentBuilder.addContentView(title);
                dialogFragmentBuilder.addContentView(seekBar);
                owner.bindSeekBar(seekBar);
                dialogFragmentBuilder.setContentPadding(10, 10, 10, 20);
                dialogFragmentBuilder.displayDialog(false);
                return;
            case 1:
                // In radar mode both attribution buttons open the radar provider's page. Otherwise
                // each opens its link only for its own tile source family and does nothing for any
                // other source.
                if (this.layout.mapView.isRadarMode()) {
                    this.layout.openUrl("https://rainviewer.com");
                    return;
                } else if (this.layout.mapTileSource.startsWith("OSM")) {
                    this.layout.openUrl("https://www.openstreetmap.org/copyright");
                    return;
                } else {
                    return;
                }
            case 2:
                if (this.layout.mapView.isRadarMode()) {
                    this.layout.openUrl("https://rainviewer.com");
                    return;
                } else if (this.layout.mapTileSource.startsWith("HERE")) {
                    this.layout.openUrl("https://legal.here.com/us-en/terms");
                    return;
                } else {
                    return;
                }
            case 3:
                // Cycles overlayMode through -1, 0, 1, 2: from 2 the increment gives 3, which
                // wraps to -1, and from -1 it gives 0.
                this.layout.overlayMode++;
                if (this.layout.overlayMode == 3) {
                    this.layout.overlayMode = -1;
                }
                this.layout.updateOverlay();
                return;
            case 4:
                // Kinds 4 to 11 come in pairs: each even kind passes 0.0 to resizeChart and each
                // odd kind passes 1.5.
                this.layout.resizeChart(0.0f);
                return;
            case 5:
                this.layout.resizeChart(1.5f);
                return;
            case 6:
                this.layout.resizeChart(0.0f);
                return;
            case 7:
                this.layout.resizeChart(1.5f);
                return;
            case 8:
                this.layout.resizeChart(0.0f);
                return;
            case 9:
                this.layout.resizeChart(1.5f);
                return;
            case 10:
                this.layout.resizeChart(0.0f);
                return;
            case 11:
                this.layout.resizeChart(1.5f);
                return;
            case 12:
                // Advances gaugeMode by one modulo 7, replacing 1 with 3 and 4 with 5. Starting at
                // 0 the cycle is 0, 3, 5, 6, 0, and a starting mode of 2 moves to 3.
                i = this.layout.gaugeMode;
                owner = this.layout;
                i++;
                owner.gaugeMode = i % 7;
                if (this.layout.gaugeMode == 1) {
                    this.layout.gaugeMode = 3;
                }
                if (this.layout.gaugeMode == 4) {
                    this.layout.gaugeMode = 5;
                    return;
                }
                return;
            case 13:
                // Kinds 13 to 15 do nothing while the display is locked. In reset mode, 13 removes
                // a slot from the current page, 14 calls onEnd and 15 adds a slot; outside reset
                // mode they select pages 0, 1 and 2.
                if (!this.layout.displayLocked) {
                    if (this.layout.resetMode) {
                        i = 0;
                        owner = this.layout;
                        // The slot count stays within 1 to 12 on pages 0 to 2 and within 0 to 4 on
                        // other pages. For example, on page 1 with 2 slots, one press leaves 1 and
                        // the next press does nothing.
                        if (owner.currentPage <= 2) {
                            i = 1;
                        }
                        if (owner.pageSlots[this.layout.currentPage] > i) {
                            owner = this.layout;
                            owner.pageSlots[this.layout.currentPage] = owner.pageSlots[this.layout.currentPage] - 1;
                            // The page is laid out again so the new slot count shows at once.
                            this.layout.layoutPage(this.layout.currentPage);
                            return;
                        }
                        return;
                    }
                    this.layout.setPageIndex(0);
                    return;
                }
                return;
            case 14:
                if (!this.layout.displayLocked) {
                    if (this.layout.resetMode) {
                        this.layout.onEnd();
                        return;
                    } else {
                        this.layout.setPageIndex(1);
                        return;
                    }
                }
                return;
            case 15:
                if (!this.layout.displayLocked) {
                    if (this.layout.resetMode) {
                        i = this.layout.currentPage <= 2 ? 12 : 4;
                        if (this.layout.pageSlots[this.layout.currentPage] < i) {
                            owner = this.layout;
                            owner.pageSlots[this.layout.currentPage] = owner.pageSlots[this.layout.currentPage] + 1;
                            this.layout.layoutPage(this.layout.currentPage);
                            return;
                        }
                        return;
                    }
                    this.layout.setPageIndex(2);
                    return;
                }
                return;
            case 16:
                // The toggle runs later through uiHandler, but its target state is fixed now as
                // the opposite of the current radar mode.
                this.layout.uiHandler.post(new RainViewerToggleTask(
                        this, !this.layout.mapView.isRadarMode()));
                return;
            case 17:
                // targetLocation is the home position. When it is missing only a message is shown;
                // otherwise the map animates there at zoom 16.
                if (this.layout.targetLocation == null) {
                    this.layout.showMessage("Home undefined.");
                    return;
                }
                this.layout.showMessage("Home Position");
                this.layout.mapView.animateTo(this.layout.targetLocation.getLatitude(), this.layout.targetLocation.getLongitude(), 16, 0.0f);
                return;
            case 18:
                owner = this.layout;
                dialogFragmentBuilder = new DialogFragmentBuilder(
                        owner, owner.dialogTheme);
                View content = dialogFragmentBuilder.setContentLayout(R.layout.content_stracks_location_alert);
                ((TextView) content.findViewById(R.id.id_time_title))
                        .setText(owner.nameLabel);
                EditText editText = (EditText) content
                        .findViewById(R.id.id_text_name);
                editText.setText("Stilfser Joch");
                // setSelection(13) places the cursor at the end of each 13-character preset text.
                // A shorter preset would need a matching index, because an index past the end
                // throws.
                editText.setSelection(13);
                ((TextView) content.findViewById(R.id.id_name_title))
                        .setText(owner.placeLabel);
                EditText editText2 = (EditText) content
                        .findViewById(R.id.id_text_place);
                editText2.setText("Stilfs, Italy");
                editText2.setSelection(13);
                Geocoder geocoder = new Geocoder(owner);
                // OK hands both fields and a Geocoder to LocationSearchListener kind 5, while
                // Cancel just closes the dialog.
                dialogFragmentBuilder.setPositiveButton(owner.okLabel,
                        new LocationSearchListener(
                                owner, editText, editText2, geocoder, 5));
                dialogFragmentBuilder.setNegativeButton(owner.cancelLabel, null);
                dialogFragmentBuilder.displayDialog(false);
                return;
            case 19:
                if (this.layout.pagerLocked.isEnabled()) {
                    this.layout.updateGpsStatus();
                    return;
                } else {
                    this.layout.pauseTracking();
                    return;
                }
            case 20:
                // This branch only shows a message and vibrates with a pattern number for the
                // current rotationMode; rotationMode itself is not changed here.
                i = this.layout.rotationMode;
                if (i == 0) {
                    this.layout.showMessage("Navigation View");
                    this.layout.vibrate(1);
                    return;
                } else if (i == 1) {
                    this.layout.showMessage("Compass View");
                    this.layout.vibrate(2);
                    return;
                } else {
                    this.layout.showMessage("Fixed View");
                    this.layout.vibrate(0);
                    return;
                }
            case 21:
                // The developer edition lists the first 11 TILE_SOURCE_NAMES. Otherwise the list
                // is cut to end at the last OSM entry among them when userName is empty, or at the
                // last HERE entry when it is set. For example, if entries 9 and 10 are not OSM but
                // entry 8 is, a blank user sees 9 items. A matching entry must exist within the
                // first 11.
                i = 11;
                if (!sTracksRoot.develEdition) {
                    if (this.layout.userName.equals("")) {
                        while (!MapView.TILE_SOURCE_NAMES[i - 1].startsWith("OSM")) {
                            i--;
                        }
                    } else {
                        while (!MapView.TILE_SOURCE_NAMES[i - 1].startsWith("HERE")) {
                            i--;
                        }
                    }
                }
                ListPopupMenu listPopupMenu = new MenuItemClickListener(
                        this, this.layout, i);
                listPopupMenu.setAnchorView(this.layout.menuAnchor);
                // Items are colored by tile family, and each item's id is its index in
                // TILE_SOURCE_NAMES.
                for (int i2 = 0; i2 < i; i2++) {
                    String str = MapView.TILE_SOURCE_NAMES[i2];
                    if (str.startsWith("OSM")) {
                        listPopupMenu.addItemWithColor(str, -16777056, i2);
                    } else if (str.startsWith("GMap")) {
                        listPopupMenu.addItemWithColor(str, -6291456, i2);
                    } else {
                        listPopupMenu.addItemWithColor(str, -16744448, i2);
                    }
                }
                // The offline and map file entries take ids i and i + 1, right after the last
                // listed tile source.
                listPopupMenu.addItemWithColor(d_2.s("Offline ").append(this.layout.offlineLabel).toString(),
                        -13619152, i + 0);
                listPopupMenu.addItemWithColor(this.layout.mapFileLabel, -13619152, i + 1);
                listPopupMenu.useDefaultAnimation();
                listPopupMenu.showAt(1, -45, 0);
                return;
            case 22:
                this.layout.mapView.zoomIn();
                return;
            case 23:
                this.layout.mapView.zoomOut();
                return;
            default:
                // Any kind other than 0 to 23 refreshes the export writer.
                this.layout.exportWriter.refresh();
                return;
        }
    }

    public LayoutClickListener2(sTracksActivity sTracksActivity, int i) {
        this.kind = i;
        this.layout = sTracksActivity;
    }
}
