/*
 * Turns taps on popup menu items into app actions, all carried out on the shared sTracksInit
 * object held in init. One instance is the main menu (kind 0). Main-menu item 14 builds a second
 * instance as the sensor submenu (kind 1). onItemSelected branches first on kind and then on the
 * item id given to addItemWithColor. Most main items open a URL, a file viewer, an activity for a
 * result or a dialog built with DialogFragmentBuilder, and some store the views they build on
 * init. On API level 30 and above the submenu bolds the row it was opened from, and onDismissed
 * restores that row when the submenu closes.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ListPopupMenu;

import com.cyratia.activity.FilePickerActivity;
import com.cyratia.activity.WayPointListActivity;

import java.util.ArrayList;
import java.util.Timer;

final class ActionMenuHandler
extends ListPopupMenu {
    /**
     * Chooses the branch in both callbacks: 0 handles main-menu ids, and any other value falls
     * through to the sensor-menu ids at the end of onItemSelected; only kind 1 restores a
     * highlighted row on dismiss.
     */
    public final int kind;
    /**
     * Shared state and helpers used by every action; it also holds the menu, selectedView and
     * panelView fields that this class reads and writes.
     */
    final sTracksInit init;

    @Override
    public final void onDismissed() {
        switch (this.kind) {
        case 1: {
            // Only the sensor submenu restores a row; the null check covers API levels below 30,
            // where case 14 does not set selectedView, and any dismissal after the field has been
            // cleared.
            if (this.init.selectedView == null) break;
            // Typeface style 0 is Typeface.NORMAL, undoing the bold style 1 applied in case 14.
            this.init.selectedView.setTypeface(null, 0);
            this.init.selectedView.setTextColor(-16777216);
            // With the field cleared, later dismissals do nothing until the submenu bolds a row
            // again.
            this.init.selectedView = null;
        }
        }
    }

    @Override
    public final void onItemSelected(View view, int position, int itemId) {
        // index walks the tapped row's children in case 14; it is declared here because all the
        // switch cases share one scope.
        int index = 0;
        // kind 0 is the main menu, kind 1 the sensor menu opened from item 14
        switch (this.kind) {
        case 0: {
            // A null view is only reported to the user; the chosen item is still handled below.
            if (view == null) {
                this.init.showMessage("view = null");
            }
            // Every main item except 14 closes the main popup before acting; item 14 leaves it
            // open and, on API 30+, anchors the submenu to the tapped row.
            if (itemId != 14) {
                this.init.menuController.dismissPopup();
            }
            switch (itemId) {
            // Unknown ids do nothing more, since the popup was already dismissed above.
            default: {
                return;
            }
            case 1: {
                // Item 1 titles the map with the current waypoint name, e.g. "Waypoint Summit"
                // when waypointName is Summit; item 2 uses the fixed title "Home" and passes false
                // instead of true.
                this.init.openWayPointMap("Waypoint " + this.init.waypointName, true);
                return;
            }
            case 2: {
                this.init.openWayPointMap("Home", false);
                return;
            }
            case 3: {
                // Opens a page on serverHost under the user's /biking/ path, with the query
                // cmd=prof2&trk=live.
                this.init.openUrl("http://" + this.init.serverHost + "/biking/" + this.init.userName + "/" + "create_page.cgi?cmd=prof2&trk=live");
                return;
            }
            case 4: {
                // Items 4 and 5 open the track's GPX and KML files in the file viewer.
                this.init.openFileViewer(this.init.gpxFile);
                return;
            }
            case 5: {
                this.init.openFileViewer(this.init.kmlFile);
                return;
            }
            case 6: {
                // Item 6 builds the settings dialog as a list of ConfigOption rows, each carrying
                // the int that identifies its settings page.
                DialogFragmentBuilder builder = new DialogFragmentBuilder(this.init);
                builder.setTitle(this.init.settingsLabel);
                builder.setIcon(2130903107, new DialogButtonListener2(builder, 1));
                ArrayList list = new ArrayList();
                // The list holds ids 3 to 10 first and 0 to 2 last, so a row's position differs
                // from its id: the first row carries 3 and the ninth carries 0.
                list.add(new ConfigOption(this.init, this.init.dataPagesLabel, 3));
                list.add(new ConfigOption(this.init, this.init.recordingLabel, 4));
                list.add(new ConfigOption(this.init, this.init.altitudeLabel, 5));
                list.add(new ConfigOption(this.init, this.init.acousticSignalsLabel, 6));
                list.add(new ConfigOption(this.init, this.init.buttonsShortcutsLabel, 7));
                list.add(new ConfigOption(this.init, "Bluetooth", 8));
                list.add(new ConfigOption(this.init, this.init.userDataLabel, 9));
                list.add(new ConfigOption(this.init, this.init.mapOptionsLabel, 10));
                list.add(new ConfigOption(this.init, this.init.displayLabel, 0));
                list.add(new ConfigOption(this.init, this.init.languageLabel, 1));
                list.add(new ConfigOption(this.init, this.init.resetLabel, 2));
                ColoredArrayAdapter adapter = new ColoredArrayAdapter(this.init, this.init, list);
                ListView listView = builder.createListView();
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new SettingsItemClickListener());
                builder.setCustomView(listView);
                // The builder is stored before the dialog is displayed, so settingsStore already
                // refers to this dialog while it is shown.
                this.init.settingsStore = builder;
                builder.displayDialog(true);
                builder.setCancelListener(new CancelListener(this.init, 1));
                return;
            }
            case 7: {
                // Item 7 opens the user's page under /biking/ on serverHost.
                this.init.openUrl("http://" + this.init.serverHost + "/biking/" + this.init.userName);
                return;
            }
            case 8: {
                this.init.showDeveloperMenu();
                return;
            }
            case 9: {
                // Item 9 swaps the start screen for the tracking layout; visibility 8 is View.GONE
                // and 0 is View.VISIBLE.
                this.init.startButtonBar.setVisibility(8);
                this.init.startInfoView.setVisibility(8);
                this.init.startLogoView.setVisibility(8);
                this.init.trackTopBar.setVisibility(0);
                this.init.trackBottomBar.setVisibility(0);
                this.init.trackStatusView.setVisibility(0);
                // The compass container becomes a square 45% of the screen width, truncated to
                // int; a 1080 px wide screen gives 486 px per side.
                int size = (int) (this.init.screenWidth * 0.45f);
                this.init.compassContainer.getLayoutParams().width = size;
                this.init.compassContainer.getLayoutParams().height = size;
                this.init.trackLayout.setVisibility(0);
                return;
            }
            case 10: {
                this.init.showCalibrationDialog();
                return;
            }
            case 11: {
                this.init.openTrackList();
                return;
            }
            case 12: {
                this.init.logMessage("Start Waypoint List");
                // Item 12 passes server, account and display settings to WayPointListActivity as
                // extras, with the port fixed at 9667; the result comes back with request code
                // 9004.
                Intent intent = new Intent(this.init.activityRef, WayPointListActivity.class);
                String path = this.init.waypointFile.getPath();
                intent.putExtra("extra_server_host", this.init.serverHost);
                intent.putExtra("extra_server_port", 9667);
                intent.putExtra("extra_file_path", path);
                intent.putExtra("extra_user_name", this.init.userName);
                intent.putExtra("extra_password", this.init.password);
                intent.putExtra("extra_language", this.init.defaultLanguage);
                intent.putExtra("extra_dialog_style", this.init.dialogStyle);
                this.init.startActivityForResult(intent, 9004);
                return;
            }
            case 13: {
                // Item 13 opens the ANT+ sensor panel only while panelView is null; once the panel
                // is shown, further taps on item 13 return here.
                if (this.init.panelView != null) {
                    return;
                }
                DialogFragmentBuilder builder = new DialogFragmentBuilder(this.init);
                builder.disableTouch();
                builder.setTitle("ANT+ " + this.init.sensorsLabel);
                builder.setTitleClickListener(new ConfigClickListener(this.init, 2));
                // The title icon and its handler are added only when useMetricUnits is true.
                if (this.init.useMetricUnits) {
                    builder.setIcon(2130903133, new DialogClickHandler(3, this.init));
                }
                View content = builder.inflateCustomView(2131034131);
                TextView pluginsView = (TextView) content.findViewById(2130968893);
                pluginsView.setText("ANT+ Plugins Service  ");
                // The plugins and radio rows each show the installed version in one color, or "not
                // installed." in another.
                if (this.init.antPluginsVersion != null) {
                    pluginsView.setTextColor(-15658735);
                    pluginsView.append(this.init.antPluginsVersion);
                } else {
                    pluginsView.setTextColor(-6291456);
                    pluginsView.append("not installed.");
                }
                TextView radioView = (TextView) content.findViewById(2130968894);
                radioView.setText("ANT+ Radio Service  ");
                if (this.init.antRadioVersion != null) {
                    radioView.setTextColor(-15658735);
                    radioView.append(this.init.antRadioVersion);
                } else {
                    radioView.setTextColor(-6291456);
                    radioView.append("not installed.");
                }
                TextView usbView = (TextView) content.findViewById(2130968895);
                usbView.setText("ANT+ USB Service  ");
                usbView.setTextColor(-15658735);
                // The USB row keeps one color in every case; when its version is missing it says
                // "not installed.", unless antUsbHidden is set, in which case the row is removed
                // with View.GONE.
                if (this.init.antUsbVersion != null) {
                    usbView.append(this.init.antUsbVersion);
                } else if (!this.init.antUsbHidden) {
                    usbView.append("not installed.");
                } else {
                    usbView.setVisibility(8);
                }
                TextView hrtLabelView = (TextView) content.findViewById(2130968873);
                TextView hrtDeviceView = (TextView) content.findViewById(2130968874);
                TextView hrtStatusView = (TextView) content.findViewById(2130968872);
                TextView hrtHeaderView = (TextView) content.findViewById(2130968870);
                Button hrtButton = (Button) content.findViewById(2130968871);
                TextView pwrLabelView = (TextView) content.findViewById(2130968880);
                TextView pwrDeviceView = (TextView) content.findViewById(2130968881);
                TextView pwrStatusView = (TextView) content.findViewById(2130968879);
                TextView pwrHeaderView = (TextView) content.findViewById(2130968875);
                Button pwrButton = (Button) content.findViewById(2130968876);
                Button firstCalibrationButton = (Button) content.findViewById(2130968877);
                Button secondCalibrationButton = (Button) content.findViewById(2130968878);
                TextView cadLabelView = (TextView) content.findViewById(2130968885);
                TextView cadDeviceView = (TextView) content.findViewById(2130968886);
                TextView cadStatusView = (TextView) content.findViewById(2130968884);
                TextView cadHeaderView = (TextView) content.findViewById(2130968882);
                Button cadButton = (Button) content.findViewById(2130968883);
                TextView tmpLabelView = (TextView) content.findViewById(2130968890);
                TextView tmpDeviceView = (TextView) content.findViewById(2130968891);
                TextView tmpStatusView = (TextView) content.findViewById(2130968889);
                TextView tmpHeaderView = (TextView) content.findViewById(2130968887);
                Button tmpButton = (Button) content.findViewById(2130968888);
                // One Timer is shared by all six listeners created below.
                Timer timer = new Timer();
                hrtLabelView.setText(this.init.heartRateLabel);
                hrtDeviceView.setText(this.init.antHrateConnectName);
                pwrLabelView.setText(this.init.powerLabel);
                pwrDeviceView.setText(this.init.antPowerConnectName);
                cadLabelView.setText(this.init.cadenceLabel);
                cadDeviceView.setText(this.init.antCadenceConnectName);
                tmpLabelView.setText(this.init.temperatureLabel);
                tmpDeviceView.setText(this.init.antTempConnectName);
                // Sensor listeners get indices 0 to 3 for heart rate, power, cadence and
                // temperature, each with its own status view; the calibration listeners get 0 and
                // 1.
                hrtButton.setOnClickListener(new AntSensorClickListener(this.init, timer, hrtStatusView, 0));
                pwrButton.setOnClickListener(new AntSensorClickListener(this.init, timer, pwrStatusView, 1));
                cadButton.setOnClickListener(new AntSensorClickListener(this.init, timer, cadStatusView, 2));
                tmpButton.setOnClickListener(new AntSensorClickListener(this.init, timer, tmpStatusView, 3));
                firstCalibrationButton.setOnClickListener(new CalibrationClickListener(this.init, timer, 0));
                secondCalibrationButton.setOnClickListener(new CalibrationClickListener(this.init, timer, 1));
                // OK and Reset go to DialogClickHandler kinds 4 and 5, and closing the dialog goes
                // to ConfigDismissListener.
                builder.setPositiveButton(this.init.okLabel, new DialogClickHandler(4, this.init));
                builder.setNegativeButton("Reset", new DialogClickHandler(5, this.init));
                builder.setDismissListener(new ConfigDismissListener(this.init));
                builder.displayDialog(true);
                // panelView is assigned only after the dialog is displayed; the four update calls
                // then refresh the cadence, power, heart rate and temperature rows.
                this.init.panelView = content;
                this.init.updateCadencePanel();
                this.init.updatePowerPanel();
                this.init.updateHrPanel();
                this.init.updateTempPanel();
                return;
            }
            case 14: {
                // Without the pro edition, item 14 only shows the Bluetooth info text and builds
                // no submenu.
                if (!sTracksRoot.proEdition) {
                    this.init.showMessage("Bluetooth Support", this.init.bluetoothInfoText);
                    return;
                }
                // The submenu is a second handler of kind 1 stored in init.menu, so its taps reach
                // the sensor branch at the end of onItemSelected; init is passed as both state and
                // language.
                this.init.menu = new ActionMenuHandler(this.init, this.init, 1);
                this.init.menu.setTextSize(17);
                this.init.menu.setWidth(170);
                this.init.menu.setHeight(0);
                // Ids 1, 2, 3 and 5 are always added and 4 only with experimentalFeatures, so
                // temperature appears after Reset; the ids match the sensor switch below, not the
                // row order.
                this.init.menu.addItemWithColor(this.init.heartRateLabel, -16777088, 1);
                this.init.menu.addItemWithColor(this.init.powerLabel, -16777088, 2);
                this.init.menu.addItemWithColor(this.init.cadenceLabel, -16777088, 3);
                this.init.menu.addItemWithColor(this.init.appName + "/Reset", -65536, 5);
                if (sTracksRoot.experimentalFeatures) {
                    this.init.menu.addItemWithColor(this.init.temperatureLabel, -7829368, 4);
                }
                // From API level 30 the submenu anchors to the tapped row, and each TextView child
                // is made bold (style 1); selectedView ends up holding the last such child, which
                // onDismissed restores.
                if (Build.VERSION.SDK_INT >= 30) {
                    this.init.menu.setAnchorView(view);
                    // The tapped view must be a LinearLayout here; any other view type throws
                    // ClassCastException.
                    LinearLayout layout = (LinearLayout) view;
                    for (; index < layout.getChildCount(); index++) {
                        View child = layout.getChildAt(index);
                        if (child instanceof TextView) {
                            (this.init.selectedView = (TextView) child).setTypeface(null, 1);
                        }
                    }
                    // The 12 dp offset is converted to pixels by dpToPx before it is passed,
                    // negated, to showAt.
                    int offset = this.init.dpToPx(12.0f);
                    this.init.menu.showAt(10, -offset, 2131296260);
                    return;
                }
                // Below API level 30 the submenu anchors to a fixed view and is shifted by the
                // pixel size of 50 dp for each position; position 3 gives three times that value.
                View anchor = this.init.findViewById(2130968798);
                this.init.menu.setAnchorView(anchor);
                int offset = this.init.dpToPx(50.0f) * position;
                this.init.menu.showAt(1, offset, 2131296260);
                return;
            }
            case 15: {
                // Item 15 builds the accounts dialog, with its help link pointing to
                // accounts.html.
                DialogFragmentBuilder builder = new DialogFragmentBuilder(this.init);
                this.init.addHelpLink(builder, "accounts.html");
                builder.setTitle("Accounts");
                builder.setIcon(2130903107, new DialogButtonListener2(builder, 0));
                View content = builder.inflateCustomView(2131034120);
                LinearLayout layout = (LinearLayout) content.findViewById(2130968783);
                // Without the pro edition this section of the layout is hidden with View.GONE.
                if (!sTracksRoot.proEdition) {
                    layout.setVisibility(8);
                }
                TextView infoView = (TextView) content.findViewById(2130968955);
                CheckBox liveBox = builder.findCheckBox(2130968658);
                liveBox.setText("  Live Tracking");
                liveBox.setChecked(this.init.liveTracking);
                liveBox.setOnCheckedChangeListener(new CheckChangeListener(0, this.init));
                // An empty userName means no account: the no-account text is shown and the
                // live-tracking box is hidden, although its checked state and listener are already
                // set.
                if (this.init.userName.equals("")) {
                    infoView.setText(this.init.noAccountText);
                    liveBox.setVisibility(8);
                } else {
                    infoView.setText(this.init.accountText);
                    liveBox.setVisibility(0);
                }
                TextView userView = (TextView) content.findViewById(2130968954);
                userView.setText(this.init.userName);
                (this.init.accountNameView = (TextView) content.findViewById(2130968596)).setText(this.init.accountText);
                (this.init.accountStatusView = (TextView) content.findViewById(2130968595)).setText(" ... ");
                (this.init.validUntilView = (TextView) content.findViewById(2130968594)).setText("");
                this.init.loginButton = (Button) content.findViewById(2130968625);
                this.init.accountActionView = (Button) content.findViewById(2130968626);
                // accountNameView was just read from the layout, so ActionTask kind 4 starts only
                // when the layout supplied that view.
                if (this.init.accountNameView != null) {
                    new ActionTask(4, this.init).start();
                }
                Button accountButton = (Button) content.findViewById(2130968624);
                // The account button is disabled outside the pro edition; otherwise it reads the
                // login label when there is no user name and the logout label when there is one.
                if (!sTracksRoot.proEdition) {
                    accountButton.setTextColor(-3355444);
                    accountButton.setEnabled(false);
                } else if (this.init.userName.equals("")) {
                    accountButton.setText(this.init.loginLabel);
                    accountButton.setTextColor(-16744416);
                } else {
                    accountButton.setText(this.init.logoutLabel);
                    accountButton.setTextColor(-6291456);
                }
                // Click listeners are attached after displayDialog; ButtonActionListener receives
                // the builder, the button, and the info and user views.
                builder.displayDialog(true);
                accountButton.setOnClickListener(new ButtonActionListener(this.init, builder, accountButton, infoView, userView, 0));
                this.init.loginButton.setOnClickListener(new ConfigClickListener(this.init, 0));
                this.init.accountActionView.setOnClickListener(new ConfigClickListener(this.init, 1));
                return;
            }
            case 16: {
                // Item 16 opens the course list with a null argument.
                this.init.openCourseList(null);
                return;
            }
            case 17: {
                // Item 17 opens the system app-details settings screen for appPackage through a
                // package: URI.
                Uri uri = Uri.parse("package:" + this.init.appPackage);
                this.init.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                return;
            }
            case 18: {
                // Item 18 starts FilePickerActivity at pickerDir, and its result returns with
                // request code 9009.
                Intent intent = new Intent(this.init, FilePickerActivity.class);
                intent.putExtra("file_path", this.init.pickerDir.getPath());
                this.init.startActivityForResult(intent, 9009);
                return;
            }
        }
        }
        }
        // Reached only for kinds other than 0, because every main-menu branch returns; the popup
        // is dismissed through menuController before the sensor action runs.
        this.init.menuController.dismissPopup();
        switch (itemId) {
        default: {
            return;
        }
        case 1: {
            // Each chart id selects a configuration by a short code string.
            this.init.configureChart("hrt");
            return;
        }
        case 2: {
            this.init.configureChart("pwr");
            return;
        }
        case 3: {
            this.init.configureChart("cad");
            return;
        }
        case 4: {
            this.init.configureChart("tmp");
            return;
        }
        case 5: {
            // Id 5 builds the reset dialog: reconnect starts checked, while restart-service and
            // clear-sensors start unchecked.
            String title = this.init.appName + " / Reset";
            DialogFragmentBuilder builder = new DialogFragmentBuilder(this.init, title);
            builder.disableTouch();
            CheckBox reconnectBox = builder.createCheckBox();
            reconnectBox.setTextSize(18.0f);
            reconnectBox.setText(" " + this.init.reconnectLabel);
            reconnectBox.setChecked(true);
            CheckBox restartServiceBox = builder.createCheckBox();
            restartServiceBox.setTextSize(18.0f);
            restartServiceBox.setText(" " + this.init.restartServiceLabel);
            restartServiceBox.setChecked(false);
            CheckBox clearSensorsBox = builder.createCheckBox();
            clearSensorsBox.setTextSize(18.0f);
            clearSensorsBox.setText(" " + this.init.clearSensorsLabel);
            clearSensorsBox.setChecked(false);
            // The explanatory text is German only when defaultLanguage is exactly "Deutsch"; for
            // any other value it is English.
            String message = this.init.defaultLanguage.equals("Deutsch") ? "Ein Neustart des Bluetooth\nService kann m\u00f6glicherweise\nVerbindungsprobleme beheben." : "A restart of the Bluetooth\nservice might fix connection\nor scanning problems.";
            TextView messageView = builder.createTextView();
            messageView.setTextSize(17.0f);
            messageView.setTextColor(-13421773);
            messageView.setText(message);
            // Each content view goes through addContentView and then showPage(view, 5), in display
            // order: the three boxes, then the message.
            builder.addContentView(reconnectBox);
            this.init.showPage(reconnectBox, 5);
            builder.addContentView(restartServiceBox);
            this.init.showPage(restartServiceBox, 5);
            builder.addContentView(clearSensorsBox);
            this.init.showPage(clearSensorsBox, 5);
            builder.addContentView(messageView);
            this.init.showPage(messageView, 5);
            builder.setContentPadding(10, 10, 10, 10);
            // OK passes the three boxes and the builder to ConfirmClickListener; Cancel goes to
            // DismissDialogListener.
            builder.setPositiveButton(this.init.okLabel, new ConfirmClickListener(this.init, restartServiceBox, reconnectBox, clearSensorsBox, builder, 1));
            builder.setNegativeButton(this.init.cancelLabel, new DismissDialogListener(builder, 1));
            builder.displayDialog(false);
            return;
        }
        case 6: {
            this.init.configureChart("fit");
            return;
        }
        case 7: {
            this.init.configureChart("all");
            return;
        }
        }
    }

    /**
     * language goes to the ListPopupMenu constructor; kind and init are final, so an instance
     * keeps its role for its whole life.
     */
    public ActionMenuHandler(sTracksInit init, sTracksLanguage language, int kind) {
        super(language);
        this.kind = kind;
        this.init = init;
    }
}
