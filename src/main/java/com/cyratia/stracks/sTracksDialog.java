/*
 * Builds the app's dialogs and status messages: label pickers, timed and informational dialogs,
 * sensor chart setup, altitude calibration, a developer menu, tile download setup, lap summaries
 * and the location disclosure. Most dialogs follow one pattern: create a DialogFragmentBuilder,
 * set text or a custom view, attach listener objects that take this instance and an integer code,
 * then call displayDialog(false). Toasts, logged events and errors are not shown on the spot but
 * posted to uiHandler as runnables. Tile download passes the same two 19-slot arrays to both the
 * OK button action and a ZoomStatusTask.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;
import app.dialog.ToastMaker;

import java.util.Timer;

/**
 * Abstract. configureChart casts this to sTracksInit and startTileDownload casts it to
 * sTracksConfig, so those calls throw ClassCastException unless the concrete instance is of both
 * types.
 */
public abstract class sTracksDialog extends sTracksLanguage {

    public static final int ZERO = 0;

    /**
     * Static, so the dialog owner comes in as x; edit_result is handed to the item click listener
     * along with the split labels.
     */
    static void showLabelChooser(sTracksDialog x, final EditText edit_result, int edx) {

        String all_labels;
        // An edx of 1 selects trackLabels1 and any other value, including 0 or 3, selects
        // trackLabels2, while the title still shows the raw edx number.
        switch (edx) {
            case 1:
                all_labels = x.trackLabels1;
                break;
            default:
                all_labels = x.trackLabels2;
                break;
        }

        // Labels are stored as one "@"-separated string, so "Road@Trail" gives two entries; an
        // empty string still yields one empty entry, and a null field throws here.
        final String[] labels = all_labels.split("@");

        String title = "Label " + edx;

        DialogFragmentBuilder fb = new DialogFragmentBuilder(x, title);

        ListView list_view =
                fb.setItems(labels,
                        new OptionsClickListener(x, edit_result, labels, 2));

        DialogInterface.OnShowListener show_listener =
                new DialogShowListener(x, list_view, labels, edx, fb);

        fb.setShowListener(show_listener);
        fb.displayDialog(false);
    }

    /**
     * Both public toast entry points end here, so setting status_messages_disabled silences them;
     * a null message is dropped rather than passed to ToastMaker.
     */
    private void showStatusMessage(final String message, boolean sticky) {
        if (status_messages_disabled) return;
        if (message == null) return;
        ToastMaker tm = new ToastMaker(activityRef, message);
        tm.useWhiteText();
        tm.setGradientColor(-8355712);
        tm.useWhiteStroke();
        // The toast is posted to uiHandler instead of shown directly, which keeps the display on
        // that handler's thread whatever thread called in.
        uiHandler.post(new ToastDisplayTask(sticky, tm));
    }

    /**
     * The sign of millis sets the behaviour: positive shows an OK button and auto-dismisses, zero
     * shows an OK button with no timer, and negative shows no button but still schedules dismissal
     * after the absolute value.
     */
    public final void showTimedMessage(final long millis, final String message, String title) {
        DialogFragmentBuilder fb = new DialogFragmentBuilder(this, title);
        fb.setMessage(message);
        if (millis >= 0L) {
            fb.setPositiveButton("OK", null);
        }
        fb.displayDialog(false);
        if (millis == 0L) {
            return;
        }
        Timer timer = new Timer();
        DismissTimerTask terminator =
                new DismissTimerTask(this, fb, timer, 1);
        // For millis of -3000 the dialog has no OK button and the DismissTimerTask runs after 3000
        // ms; the task receives the Timer too.
        timer.schedule(terminator, Math.abs(millis));
    }

    public final void showAntNotice() {
        String s = "ANT+ is not supported by your phone directly. " +
                "You can try to use an ANT+ USB stick. " +
                "Visit " +
                "<a href=\"http:thisisant.com\">thisisant.com</a>" +
                " for details.";
        DialogFragmentBuilder fb = new DialogFragmentBuilder(this, "ANT+ not available");

        TextView text_view = fb.createTextView();
        text_view.setText(Html.fromHtml(s));
        text_view.setMovementMethod(LinkMovementMethod.getInstance());
        text_view.setTextSize(18);
        text_view.setPadding(25, 15, 25, 15);

        fb.setCustomView(text_view);

        DialogInterface.OnClickListener positive_listener =
                new DialogButtonListener3(this, 16);
        fb.setPositiveButton(okLabel, positive_listener);
        fb.displayDialog(false);
    }

    /**
     * The result is stored in the chart_listener field, replacing any earlier one; chart_type must
     * not be null because equals is called on it.
     */
    public final void configureChart(String chart_type) {
        sTracksInit init = (sTracksInit) this;
        chart_listener = new BtControlListener(init, init);
        chart_listener.setSensorFilter(chart_type);
        chart_listener.setPendingMessage("", 0xFF000000);
        chart_listener.setSecondaryIconRes(chart_style);
        // Each known sensor key copies its own auto-connect flag, device name, address and
        // connection state; an unknown key other than "all" sets none of these but still gets the
        // visible, checked filter below.
        if (chart_type.equals("hrt")) {
            chart_listener.setAutoConnect(btHrateAutoConnect);
            chart_listener.setPrimaryText(btHrateConnectName);
            chart_listener.setSecondaryText(btHrateConnectAddress);
            chart_listener.setConnectionState(hrState);
        } else if (chart_type.equals("pwr")) {
            chart_listener.setAutoConnect(btPowerAutoConnect);
            chart_listener.setSecondaryText(btPowerConnectAddress);
            chart_listener.setPrimaryText(btPowerConnectName);
            chart_listener.setConnectionState(pwrState);
        } else if (chart_type.equals("cad")) {
            chart_listener.setAutoConnect(btCadenceAutoConnect);
            chart_listener.setPrimaryText(btCadenceConnectName);
            chart_listener.setSecondaryText(btCadenceConnectAddress);
            chart_listener.setConnectionState(cadState);
        } else if (chart_type.equals("tmp")) {
            chart_listener.setAutoConnect(btTempAutoConnect);
            chart_listener.setPrimaryText(btTempConnectName);
            chart_listener.setSecondaryText(btTempConnectAddress);
            chart_listener.setConnectionState(tempState);
        } else if (chart_type.equals("fit")) {
            chart_listener.setAutoConnect(btFitnessAutoConnect);
            chart_listener.setPrimaryText(btFitnessConnectName);
            chart_listener.setSecondaryText(btFitnessConnectAddress);
            chart_listener.setConnectionState(fitState);
        }
        // "all" matches none of the sensor branches above, so turning off auto-connect here cannot
        // override a sensor's setting.
        if (chart_type.equals("all")) {
            chart_listener.setFilterVisible(false);
            chart_listener.setFilterChecked(false);
            chart_listener.setAutoConnect(false);
            chart_listener.markReady();
        } else {
            chart_listener.setFilterVisible(true);
            chart_listener.setFilterChecked(true);
            chart_listener.markReady();
        }
        chart_listener.setLanguage(language);

        chart_listener.useHeaderIcon();
        chart_listener.usePrimaryIcon();

        int right_margin = dpToPx(6.0F);
        chart_listener.showAutoConnectOption();

        // buildUi comes last so every setter above, including language and icons, is in place when
        // the UI is built.
        chart_listener.buildUi();
    }

    public final void showCalibrationDialog() {
        // Without a heartrateSensor no dialog is built; only a "No Calibration" event is logged
        // through showMessage.
        if (heartrateSensor == null) {
            String message = no_calibration_message;
            showMessage("No Calibration", message);
            return;
        }
        String title = calibrationLabel;
        String message = adjustAltitudeLabel;
        String checkbox = storeWaypointLabel;
        String positive = okLabel;
        DialogFragmentBuilder fb = new DialogFragmentBuilder(this, title);
        fb.setMessage(message);
        fb.setMessageCentered();
        fb.setCheckboxDisplayed();
        addHelpLink(fb, "calibration.html");

        View view = fb.inflateCustomView(R.layout.calibration);

        // A value of -9999.0 in sensorValues[0] means no altitude, so the field shows "---";
        // otherwise it is rounded to whole metres, e.g. 412.6 becomes "413".
        double elevation_bak = sensorValues[0];

        TextView elevation_label = (TextView) view.findViewById(R.id.elevation_label);
        elevation_label.setText(altitudeLabel + " (m)");

        final EditText elevation_edit = (EditText) view.findViewById(R.id.elevation_edit);
        String elevation;
        elevation = (elevation_bak != -9999.0) ? formatLocalized("%.0f", elevation_bak) : "---";
        elevation_edit.setText(elevation);
        elevation_edit.setSelection(elevation.length());

        LinearLayout waypoint_ll = (LinearLayout) view.findViewById(R.id.waypoint_linear_layout);
        // The waypoint row starts hidden to match the checkbox, which starts unchecked;
        // ToggleCheckListener gets this layout to switch its visibility.
        waypoint_ll.setVisibility(View.GONE);

        final EditText waypoint_edit = (EditText) view.findViewById(R.id.waypoint_edit);
        // The suggested name uses the next number, so with waypointCount 4 the field reads
        // "Waypoint 5", with the cursor placed at its end.
        String waypoint = "Waypoint " + (waypointCount + 1);
        waypoint_edit.setText(waypoint);
        waypoint_edit.setSelection(waypoint.length());

        final CheckBox checkbox_use_unity = fb.findCheckBox(R.id.use_unity_checkbox);
        checkbox_use_unity.setText("  " + checkbox);
        final boolean use_unity_default = false;
        checkbox_use_unity.setChecked(use_unity_default);
        checkbox_use_unity.setOnCheckedChangeListener(new ToggleCheckListener(waypoint_ll, 1));

        // The OK action gets both edit fields and the checkbox and reads their values when
        // pressed; cancel and the back key each have their own listener.
        fb.setPositiveButton(positive, new DialogClickAction(this, elevation_edit, waypoint_edit, checkbox_use_unity, 4));
        fb.setNegativeButton(cancelLabel, new DialogButtonListener3(this, 9));
        fb.setCancelListener(new DialogCancelListener4(this, 0));
        fb.displayDialog(false);
    }

    public final void showDeveloperMenu() {
        String title = "Developer";
        // Android item clicks report the position of the chosen entry, so the listener built with
        // code 11 sees the index in this array; reordering entries changes which index each one
        // has.
        String[] commands = new String[]{
                "Server Settings",
                "Style Settings",
                "Expert Settings",
                "Splash Screen",
                "Crash",
                "Crash Report",
                "Activity Log",
                "Service Log",
                "Permissions",
                "Update",
        };
        DialogFragmentBuilder fb = new DialogFragmentBuilder(this, title);
        DialogInterface.OnClickListener recall = new DialogButtonListener3(this, 11);
        fb.setItems(commands, recall);
        fb.displayDialog(false);
    }

    public final void startTileDownload() {
        DialogFragmentBuilder fb = new DialogFragmentBuilder(this, download_tiles_title);

        int pd = dpToPx(3.0F);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pd, pd, pd, pd);

        // One slot per index 0 to 18; the same arrays go to the OK action and to ZoomStatusTask,
        // so both work on one shared set of checkboxes and byte estimates.
        final CheckBox[] check_zoom_map = new CheckBox[19];
        final long[] estimate_bytes_for_zoom = new long[19];

        TextView tv1;
        tv1 = fb.createTextView();
        // The final alias lets the header view be passed to ZoomStatusTask, whose text starts at
        // "Download Tiles:  0".
        final TextView textview = tv1;
        tv1.setPadding(pd * 2, pd, pd * 2, pd);
        tv1.setTextSize(19);

        String s = "Download Tiles:  0";
        tv1.setText(s);

        layout.addView(tv1);

        fb.setCustomView(layout);
        fb.setPositiveButton(okLabel,
                new DialogClickAction(this, check_zoom_map, estimate_bytes_for_zoom, fb, 3));
        fb.setNegativeButton(cancelLabel,
                new DialogButtonListener3(this, 8));
        double[] lat_Range = new double[2];
        double[] lng_Range = new double[2];
        // computeBounds writes into the two-element arrays, index 0 and 1 per axis, which are then
        // printed with six decimals for the progress dialog label.
        mapView.computeBounds(lat_Range, lng_Range);
        String s1 = formatLocalized("Lat: %8.6f -- %8.6f\n", lat_Range[0], lat_Range[1]);
        String s2 = formatLocalized("Lng: %8.6f -- %8.6f", lng_Range[0], lng_Range[1]);
        String sj = s1 + s2;

        // Map downloads are paused before the progress dialog appears and the counting task
        // starts.
        prepareTileDownload();

        ProgressDialogBuilder pd1 = new ProgressDialogBuilder(this);
        pd1.setProgressStyle(0);
        pd1.setTitle("Preparing Download");
        pd1.setLabel(sj);
        pd1.displayDialogNormal();

        Typeface tf =
                Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

        final ZoomStatusTask zst =
                new ZoomStatusTask((sTracksConfig) this, fb, tf, layout, estimate_bytes_for_zoom, check_zoom_map, textview, pd1);

        // The task is started only after the builder, layout, arrays and progress dialog all
        // exist, since it receives every one of them.
        zst.start();
    }

    /** Pauses the map's own tile downloads while the tiles for the offline maps are counted and loaded. */
    final void prepareTileDownload() {
        mapView.setDownloadEnabled(false);
    }

    public final void showInfoDialog() {
        String s = exitLabel;
        DialogFragmentBuilder fb = new DialogFragmentBuilder(this, s);
        fb.setMessage(exitMessageLabel);
        DialogInterface.OnClickListener ok = new DialogButtonListener3(this, 5);
        fb.setPositiveButton(okLabel, ok);
        fb.setNegativeButton(cancelLabel, null);
        fb.displayDialog(false);
    }

    public final void addHelpLink(DialogFragmentBuilder fb, String html_file) {
        // The help icon is only added when useMetricUnits is true; otherwise the dialog has no
        // title icon.
        if (!useMetricUnits) return;
        DialogInterface.OnClickListener listener = new ConfigDialogListener(this, html_file, 8);
        fb.setTitleIcon(R.drawable.helplink, listener);
    }

    public final void showLapSummary(int lap) {
        // Lap figures are differences from the values saved at lap start, so they must be read
        // before recordLap(lap) runs below.
        long lap_duration_ms = currentTime - lapStartTime;
        double lap_distance_m = totalDistance - lapDistance;
        refreshViews();
        refreshViews();
        // m per ms times 3600 gives km/h
        double lap_speed_kmh = 0.0;
        // A zero duration leaves speed at 0.0 instead of dividing by zero; for 1000 m in 240000 ms
        // the speed is 15.0 km/h.
        if (lap_duration_ms > 0) {
            lap_speed_kmh = 3600.0 * lap_distance_m / lap_duration_ms;
        }
        recordLap(lap);
        String summary = "";
        // 45000 ms prints "45 sec", 90000 ms goes to the minutes-seconds format and anything from
        // 3600000 ms on uses hours.
        if (lap_duration_ms < 60000) {
            long sec = lap_duration_ms / 1000;
            summary += "Zeit           " + formatLocalized("%d sec", sec) + "\n";
        } else if (lap_duration_ms < 3600 * 1000) {
            summary += "Zeit           " + formatMinutesSeconds(lap_duration_ms) + "\n";
        } else {
            summary += "Zeit           " + formatHoursMinutesSeconds(lap_duration_ms) + "\n";
        }
        summary += formatLocalized("Distanz    %.1f km", lap_distance_m / 1000.0) + "\n";
        summary += formatLocalized("Speed      %.1f km/h", lap_speed_kmh);
        // The title uses the lapCount field, not the lap argument, and the summary is passed to
        // logEvent with -5000.
        String title = formatLocalized("Lap %d", lapCount);
        logEvent(-5000L, title, summary);
    }

    public final void showLocationDisclosure(boolean manual_request) {
        logMessage("Missing Permissions: show disclosure");
        DialogFragmentBuilder fb =
                new DialogFragmentBuilder(this);
        int title_size = 24;
        int msg_size = 17;
        int btn_size = 18;
        fb.setTitleTextSize(title_size);
        fb.setMessageTextSize(msg_size);
        fb.setButtonTextSize(btn_size);
        String title;
        String msg;
        // Only the exact language string "Deutsch" selects the German text; every other language
        // gets English.
        if (language.equals("Deutsch")) {
            title = "Standortdaten";
            msg = "sTracks erfasst Standortdaten zur Aufzeichnung und Aus- " +
                    "wertung von Fahrradtouren. Die wesentliche Funktion der " +
                    "App ist die präzise Aufzeichnung der Touren (GPS Tracking) " +
                    "über lange Zeiträume.\n\n" +
                    "Die Erfassung der Daten erfolgt zu diesem Zweck im " +
                    "Hintergrund, auch wenn die eigentliche App geschlossen " +
                    "ist.\n\n" +
                    "Beim Beenden der laufenden Aufzeichnung und dem " +
                    "endgültigen Schließen der App wird auch die Erfassung " +
                    "der Standortdaten beendet.";
        } else {
            title = "Location Access";
            msg = "sTracks collects location data for the recording and " +
                    "evaluation of bike tours. The core function of the app " +
                    "is the precise capturing of these tours (gps tracking) "+
                    "over long periods of time.\n\n" +
                    "To this purpose the capturing of location data " +
                    "continues in the background even when the main app has " +
                    "been closed. After the app is finally finished the recording " +
                    "of location data will be stopped as well.\n";
        }
        fb.setTitle(title);
        TextView text_view = fb.createTextView();

        int padding = dpToPx(10.0F);
        text_view.setPadding(padding, padding, padding, padding);
        text_view.setTextSize(msg_size);
        text_view.setText(msg);
        fb.setCustomView(text_view);

        DialogInterface.OnClickListener ok_listener = new DialogButtonListener3(this, 15);
        fb.setPositiveButton("Continue", ok_listener);
        DialogInterface.OnCancelListener cancel_listener = new DialogCancelListener4(this, 1);
        fb.setCancelListener(cancel_listener);
        // When sensorState is nonzero and the call is not manual, the built dialog is never shown
        // and the permission request starts directly.
        if (sensorState != 0 && !manual_request) {
            permissionHelper.request();
        } else {
            fb.displayDialog(false);
        }
    }

    public final void showGpsDialog() {
        String title = gpsLabel;
        DialogFragmentBuilder fb = new DialogFragmentBuilder(this, title);
        // Without a fix the unavailable message is shown whatever gpsEnabled holds; only with a
        // fix does gpsEnabled pick between the two other messages.
        if (gpsFix) {
            if (gpsEnabled) {
                fb.setMessage(gps_enabled_message);
            } else {
                fb.setMessage(gps_disabled_message);
            }
        } else {
            fb.setMessage(gps_unavailable_message);
        }
        DialogInterface.OnClickListener ok = new DialogButtonListener3(this, 7);
        fb.setPositiveButton(okLabel, ok);
        fb.setNegativeButton(cancelLabel, null);
        fb.displayDialog(false);
    }

    /**
     * Routes through logEvent with a duration of 0, passing the message in the title slot and
     * unique_tag as the tag.
     */
    public final void showMessage(String unique_tag, final String message) {
        final long duration = 0L;
        logEvent(duration, unique_tag, message);
    }

    @Override
    public final void showMessage(final String message) {
        boolean is_sticky = false;
        showStatusMessage(message, is_sticky);
    }

    public final void showStickyStatus(final String message) {
        boolean is_sticky = true;
        showStatusMessage(message, is_sticky);
    }

    @Override
    public final void logEvent(long millis,
                               String unique_tag, final String title) {
        // The call is deferred to uiHandler, so this can be called from any thread and returns
        // before the event is handled.
        uiHandler.post(new DeferredCallTask(this, title, unique_tag, millis));
    }

    @Override
    public final void showError(final String message) {
        // Errors are posted to uiHandler as a UiUpdateRunnable with code 3 rather than shown
        // through the toast path, so status_messages_disabled does not suppress them.
        uiHandler.post(new UiUpdateRunnable(this, message, 3));
    }


    /** Keeps what a settings dialog has set. */
    final void apply() {
        // Passes true to saveConfig.
        saveConfig(true);
    }
}
