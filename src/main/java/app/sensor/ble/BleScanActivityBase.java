/*
 * Builds and drives a dialog for Bluetooth LE sensors. buildUi gets the adapter and lays out a
 * status summary, a device list, a busy spinner with a countdown, and optional auto-connect and
 * filter check boxes, then wires the dialog buttons. startScan turns the sensorFilter key into
 * service-UUID scan filters and passes them to a ScanStarter, and stopScan halts the scanner and
 * reports an empty result. Most setters only store values; refresh and updateStatus copy them into
 * the views later, so both need a completed buildUi. One Handler carries the delayed tasks, and
 * stopScan and refresh cancel everything posted to it.
 */
package app.sensor.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksInit;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds two kinds of state: values that callers set before or between builds, and the views that
 * buildUi creates. The view fields stay null until buildUi gets past its adapter checks, so
 * refresh, startScan and stopScan depend on a successful build.
 */
public abstract class BleScanActivityBase {
    // common class attributes
    Activity activity;
    File dataFile;
    /**
     * Used as an index into levelColors and levelTypefaceStyles, so only 0, 1 and 2 are valid
     * there. refresh and buildUi test for -1 before indexing.
     */
    int connectionState;    // 0: not connected, 1: non-active / no data, 2: connected
    /**
     * refresh shows it once and then clears it. startScan also clears it, so a new scan never
     * replays an older message.
     */
    String pendingMessage = "";
    int pendingMessageColor = Color.BLACK;
    int primaryIconRes;
    int secondaryIconRes;
    int headerIconRes;
    String primaryTextValue = "";
    String secondaryTextValue = "";
    String defaultStatusText = "";

    BluetoothAdapter bluetoothAdapter;
    BluetoothLeScanner leScanner;
    ScanCallback scanCallback;
    DialogFragmentBuilder panel;
    ScrollView deviceScrollView; // scroll content
    LinearLayout deviceListLayout; // list of devices
    ProgressBar indeterminateBar;
    TextView statusText;
    TextView messageText;
    TextView primaryText;
    TextView secondaryText;
    LinearLayout summaryLayout;
    LinearLayout contentLayout;
    CheckBox autoConnect;
    CheckBox filterService;
    TextView countdownText;
    Handler handler;
    /**
     * A new task is created for each scan and first posted one second later. stopScan and refresh
     * remove it along with everything else on the handler.
     */
    Runnable countdownRuunable;
    /**
     * startScan empties foundDevices, and stopScan checks its size to decide whether to report
     * that nothing was found.
     */
    ArrayList foundDevices; ArrayList<TextView> pendingDevices;

    /**
     * Holds the line already formatted by setBatteryText. In the connected state, updateStatus
     * prefers it over defaultStatusText when it is set.
     */
    String batteryText="";
    String filterLabel = "";
    /**
     * Mirrors the filter check box. buildUi seeds the box from it, and each startScan reads the
     * box back into it.
     */
    boolean filter;
    boolean requestAutoConnect=false;
    /**
     * These two flags decide whether buildUi attaches each check box. A separator line goes above
     * the boxes when either flag is set.
     */
    boolean filterAdded =false;
    boolean autoConnectAdded=false;
    boolean ready = false;

    // common constants
    static String heartRateServiceUuid = "0000180d-0000-1000-8000-00805f9b34fb";
    /**
     * startScan parses these service UUID strings with ParcelUuid.fromString, and one sensorFilter
     * key selects each of them.
     */
    static String cyclingPowerServiceUuid = "00001818-0000-1000-8000-00805f9b34fb";
    static String cyclingSpeedCadenceServiceUuid = "00001816-0000-1000-8000-00805f9b34fb";
    static String environmentalServiceUuid = "0000181a-0000-1000-8000-00805f9b34fb";
    static String fitnessMachineServiceUuid = "00001826-0000-1000-8000-00805f9b34fb";
    /**
     * Both arrays are indexed by connectionState, giving one color and one typeface style per
     * state, so they must keep the same length.
     */
    static int[] levelColors = { 0xffbbbbbb, 0xff666666, 0xff008015 };
    static int[] levelTypefaceStyles = { Typeface.NORMAL , Typeface.BOLD, Typeface.BOLD };

    // translatable strings (English default, see setLanguage)
    String locating = "Scanning for sensors  ...";
    /**
     * setLanguage may overwrite these defaults. buildUi copies title and the sensor names into
     * filterLabel, so a language change reaches the dialog title only at the next build.
     */
    String noSensors = "No devices detected.";
    String noFurtherSensors = "No other devices detected.";
    String title = "BT Devices";
    String heartrateMonitor = "Heartrate";
    String cyclingPower = "Power";
    String cyclingCadenceSpeed = "Cadence";
    String temperatureSensor = "Temperature";
    String connectAction = "Connect";
    String disconnectAction = "Disconnect";
    String notConnected  = "Not connected.";
    String nonActiveNoData  = "Non-active / no data.";

    /**
     * Expected keys are all, hrt, pwr, cad, tmp and fit, the values tested by startScan and
     * buildUi. It starts as all.
     */
    String sensorFilter;


    /**
     * Only stores the activity and creates the handler and lists. No views or Bluetooth objects
     * exist until buildUi runs. A Handler built without a looper binds to the looper of the thread
     * that constructs it.
     */
    public BleScanActivityBase(sTracksInit activity) {
        this.activity=activity;
        this.sensorFilter = "all";
        handler = new Handler();
        foundDevices = new ArrayList();
        pendingDevices = new ArrayList();
    }

    /**
     * Shows the message at once. With resetDelay above zero, it also turns the busy indicator on
     * and posts a StatusResetTask carrying oldMessage and oldColor after that many milliseconds.
     * With zero, which every call in this class passes, the message stays until something replaces
     * it.
     */
    void showMessage(String message, int color, String oldMessage, int oldColor, int resetDelay) {
        messageText.setText(message);
        messageText.setTextColor(color);
        messageText.setVisibility(View.VISIBLE);
        if (resetDelay > 0) {
            setScanIndicator(true);
            StatusResetTask b = new StatusResetTask(this, oldMessage, oldColor);
            handler.postDelayed(b, resetDelay);
        }
    }

    // state of busy indicator while scanning for devices
    void setScanIndicator(boolean on) {
        // Turning off also blanks the countdown text, so a later scan never shows a stale number
        // before its first tick.
        if (on) {
            indeterminateBar.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.VISIBLE);
        } else {
            indeterminateBar.setVisibility(View.GONE);
            countdownText.setText("");
            countdownText.setVisibility(View.GONE);
        }
    }

    // scan for devices nearby
    // ................................................
    final void startScan() {
        // The countdown task starts at 0 and is posted only at the end of this method, after the
        // scan has been handed to ScanStarter.
        countdownRuunable = new ScanCountdownTask(0, this);
        pendingMessage="";
        showMessage(locating, Color.rgb(85, 85, 85), "", 0, 0);
        setScanIndicator(true);
        // Clearing both the list and its row views keeps foundDevices and deviceListLayout in step
        // for the new scan.
        foundDevices.clear();
        deviceListLayout.removeAllViews();

        ArrayList<ScanFilter> filters;
        filters = new ArrayList<>();
        ScanFilter.Builder filterBuilder;

        // one builder is reused for all sensor filters
        filterBuilder = new ScanFilter.Builder();

        // heartrate sensor filter
        // ........................
        ParcelUuid mask = ParcelUuid.fromString("00001111-0000-0000-0000-000000000000");
        // Each block adds one filter when sensorFilter names that sensor or is all. So all yields
        // five filters, a single known key yields one, and an unknown key yields an empty list.
        // Only this heart rate block passes the mask argument.
        if (sensorFilter.equals("hrt") || sensorFilter.equals("all")  ) {
            filterBuilder.setServiceUuid(ParcelUuid.fromString(heartRateServiceUuid), mask);
            // build creates a new ScanFilter from the builder's current settings, which is why one
            // builder can be reused. Each block sets its own service UUID before building.
            filters.add(filterBuilder.build());
        }
        // cycling power sensor filter
        // ...........................
        if (sensorFilter.equals("pwr") || sensorFilter.equals("all") ) {
            filterBuilder.setServiceUuid(ParcelUuid.fromString(cyclingPowerServiceUuid));
            filters.add(filterBuilder.build());
        }

        // cycling cadence sensor filter
        // ............................
        if (sensorFilter.equals("cad") || sensorFilter.equals("all")) {
            filterBuilder.setServiceUuid(ParcelUuid.fromString(cyclingSpeedCadenceServiceUuid));
            filters.add(filterBuilder.build());
        }


        // temperature sensor filter
        // .........................
        if (sensorFilter.equals("tmp") || sensorFilter.equals("all")) {
            filterBuilder.setServiceUuid(ParcelUuid.fromString(environmentalServiceUuid));
            filters.add(filterBuilder.build());
        }

        // fitness machine filter
        // .........................
        if (sensorFilter.equals("fit") || sensorFilter.equals("all")) {
            filterBuilder.setServiceUuid(ParcelUuid.fromString(fitnessMachineServiceUuid));
            filters.add(filterBuilder.build());
        }

        // Low-latency mode scans at the highest duty cycle, which suits the short counted scan
        // window.
        ScanSettings.Builder builder= new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        ScanSettings scanSettings=builder.build();
        // This is a snapshot of the check box taken at scan start. Toggling the box during the
        // scan does not change filter until the next startScan.
        filter=filterService.isChecked();
        // The countdown label starts at 12, while the countdown task first runs one second later.
        countdownText.setText(String.format("%d", 12));
        setScanIndicator(true);
        // The positive button doubles as a Stop control while scanning. stopScan restores the Scan
        // label and black text.
        Button btn=panel.getPositiveButton();
        btn.setText("Stop");
        btn.setTextColor(0xffaa0000);
        // The scan itself is started through ScanStarter. The matching scanCallback was created in
        // buildUi, and stopScan passes the same one to the scanner.
        ScanStarter scanStarter=new ScanStarter(this, filters, scanSettings);
        scanStarter.start();
        handler.postDelayed(countdownRuunable, 1000);
    }

    /**
     * Cancels every pending handler task, including the countdown and any status reset, then stops
     * the scanner. With nothing found, state 2 gets the no-other-devices text and any other state
     * gets the no-devices text.
     */
    final void stopScan() {
        Button btn=panel.getPositiveButton();
        btn.setText("Scan");
        btn.setTextColor(0xff000000);
        handler.removeCallbacksAndMessages(null);
        leScanner.stopScan(scanCallback);
        setScanIndicator(false);
        // Only an empty result gets a message. When devices were found, the message row keeps what
        // was last shown, such as the scanning notice.
        if (foundDevices.size() == 0) {
            if (connectionState == 2) {
                showMessage(noFurtherSensors, Color.RED, "", 0, 0);
            } else {
                showMessage(noSensors, Color.RED, "", 0, 0);
            }
        }
    }

    /**
     * Pushes the stored texts, state and pending message into the views. It then cancels pending
     * handler work and hides the busy indicator, which also ends a running countdown display.
     */
    public final void refresh() {
        if (pendingMessage.equals("")) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(pendingMessage);
            messageText.setTextColor(pendingMessageColor);
            pendingMessage="";
        }
        primaryText.setText(primaryTextValue);
        secondaryText.setText(secondaryTextValue);

        updateStatus();
        Button neutralBtn=panel.getNegativeButton();
        // The summary block stays hidden while no secondary text is set, the same rule buildUi
        // applies at build time.
        if (secondaryTextValue.equals("")) {
            summaryLayout.setVisibility(View.GONE);
        } else {
            summaryLayout.setVisibility(View.VISIBLE);
        }
        // States -1 and 0 get Done, and 1 and 2 get the disconnect label. For example, after
        // setConnectionState(2), setLanguage("Deutsch") and refresh, the button reads Trennen,
        // because the label is read at call time.
        if ( connectionState<1) {
            neutralBtn.setText("Done");
        } else {
            neutralBtn.setText(disconnectAction);
        }

        // -1 is skipped because it is not a valid index into the level arrays.
        if (connectionState != -1) {
            primaryText.setTextColor(levelColors[connectionState]);
            secondaryText.setTextColor(levelColors[connectionState]);
            primaryText.setTypeface(null, levelTypefaceStyles[connectionState]);
        }

        handler.removeCallbacksAndMessages(null);
        setScanIndicator(false);
    }

    /**
     * State 1 replaces the level color with red after setting it. State 2 shows the battery line
     * when one is set, otherwise defaultStatusText, through applyStatusText.
     */
    final void updateStatus() {
        statusText.setTextColor(levelColors[connectionState]);
        statusText.setVisibility(View.VISIBLE);
        if (connectionState == 0) {
            statusText.setText(notConnected);
        } else if (connectionState==1) {
            statusText.setTextColor(Color.RED);
            statusText.setText(nonActiveNoData);
        } else if (connectionState==2) {
            if (batteryText !="") {
                applyStatusText(statusText, batteryText);
            } else {
                applyStatusText(statusText, defaultStatusText);
            }
        }
    }

    /**
     * For example, an input of 85 is stored as "Battery  85 %". An empty input stores the empty
     * literal, so updateStatus falls back to defaultStatusText. Nothing is displayed until the
     * next updateStatus or refresh.
     */
    public final void setBatteryText(String batteryValue) {
        if (batteryValue.equals("")) {
            this.batteryText="";
        } else {
            this.batteryText =  "Battery  " + batteryValue + " %";
        }
    }

    /**
     * An empty value hides the view rather than leaving a blank line in the summary.
     */
    final void applyStatusText(TextView text, String value) {
        if (value.equals("")) {
            text.setVisibility(View.GONE);
        } else {

            text.setVisibility(View.VISIBLE);
            text.setTextColor(levelColors[connectionState]);
            text.setText(value);
        }
    }

    /**
     * Only Deutsch changes anything. Any other value keeps the current strings, so this cannot
     * switch back to English. Copies such as filterLabel or button labels change only when they
     * are next read.
     */
    public final void setLanguage(String language) {
        if (language.equals("Deutsch")) {
            locating = "Suche nach Sensoren  ...";
            noSensors = "Keine Sensoren gefunden.";
            noFurtherSensors = "Keine weiteren Sensoren gefunden.";
            title = "BT Sensoren";
            heartrateMonitor = "Herzfrequenz";
            cyclingPower = "Leistung";
            cyclingCadenceSpeed = "Trittfrequenz";
            temperatureSensor = "Temperatur";
            connectAction = "Verbinden";
            disconnectAction = "Trennen";
            notConnected = "Nicht verbunden.";
            nonActiveNoData = "Inaktiv / keine Daten.";
        }
    }

    /**
     * Stored only. The next refresh shows and clears it, and it is dropped if startScan runs
     * first.
     */
    public final void setPendingMessage(String message, int color) {
        pendingMessage=message;
        pendingMessageColor=color;
    }

    // ui methods
    public final void buildUi() {
        // Half the display height becomes the height of contentLayout further down; for example, a
        // display 1920 px high gives 960 px. The rest of the method builds the views and buttons
        // that the other methods use.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int deviceScrollViewHeight = (int)(size.y *0.5f) ;

        // initialize the bluetooth adapter
        // ................................
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        foundDevices = new ArrayList();

        // Without an adapter, showError is called and nothing is built, so every view field stays
        // null.
        if (bluetoothAdapter == null) {
            showError("BT Adapter not inialized.");
            return;
        }
        // When Bluetooth is off, only the system enable request is started, and the dialog is not
        // built in this call.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(enableBTIntent);
        }
        else {
            // build bluetooth device list dialog
            // ..................................
            panel = new DialogFragmentBuilder(activity);
            panel.disableTouch();
            // An unknown key leaves filterLabel at its previous value. The same label also appears
            // in the filter check box text.
            if (sensorFilter.equals("all")) {
                filterLabel = title;
            }
            if (sensorFilter.equals("hrt")) {
                filterLabel = heartrateMonitor;
            }
            if (sensorFilter.equals("pwr")) {
                filterLabel = cyclingPower;
            }
            if (sensorFilter.equals("cad")) {
                filterLabel = cyclingCadenceSpeed;
            }
            if (sensorFilter.equals("tmp")) {
                filterLabel = temperatureSensor;
            }
            if (sensorFilter.equals("fit")) {
                filterLabel = "Fitness Machine";
            }
            panel.setTitle(filterLabel);
            // Both icons are set only when usePrimaryIcon has supplied a resource, so
            // setSecondaryIconRes alone has no effect.
            if(primaryIconRes!=0) {
                panel.setSecondaryIconRes(secondaryIconRes);
                panel.setIcon(primaryIconRes,new ActionClickListener(this,2));
            }

            if (headerIconRes!=0) {
                panel.setTitleIcon(headerIconRes, new ActionClickListener(this,3));
            }

            // main layout
            // ............
            RelativeLayout mainLayout = new RelativeLayout(activity);
            // mainLayout is a RelativeLayout and its children get no placement rules. The device
            // list, countdown, spinner and message row therefore overlap in the same area instead
            // of stacking.
            mainLayout.setGravity(Gravity.CENTER);
            // device selector layout
            // .......................
            deviceScrollView = new ScrollView(activity);
            deviceListLayout = new LinearLayout(activity);
            deviceListLayout.setOrientation(LinearLayout.VERTICAL);
            deviceScrollView.addView(deviceListLayout);
            mainLayout.addView(deviceScrollView);
            // Layout params are changed only after addView, because addView supplies default
            // params and they do not exist before that.
            deviceScrollView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            deviceScrollView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            // countdown window
            countdownText = panel.createTextView();
            countdownText.setGravity(Gravity.CENTER);
            countdownText.setTextSize(20);
            countdownText.setTextColor(0xffaaaaaa);
            countdownText.setText("");
            countdownText.setVisibility(View.GONE);
            mainLayout.addView(countdownText);
            ((RelativeLayout.LayoutParams)countdownText.getLayoutParams()).topMargin = dpToPx(25);
            countdownText.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            countdownText.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            countdownText.setVisibility(View.GONE);
            // progress bar
            // ............
            indeterminateBar = new ProgressBar(activity);
            // The spinner sits in a full-size vertical layout with center gravity, so it appears
            // centered over the device list.
            LinearLayout barLayout=new LinearLayout(activity);
            barLayout.setOrientation(LinearLayout.VERTICAL);
            barLayout.setGravity(Gravity.CENTER);
            barLayout.addView(indeterminateBar);
            ((LinearLayout.LayoutParams)indeterminateBar.getLayoutParams()).topMargin= dpToPx(25);
            ((LinearLayout.LayoutParams)indeterminateBar.getLayoutParams()).width= dpToPx(75);
            ((LinearLayout.LayoutParams)indeterminateBar.getLayoutParams()).height=dpToPx(75);
            indeterminateBar.setVisibility(View.GONE);
            mainLayout.addView(barLayout);
            barLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            barLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            // message row
            // ...........
            messageText = panel.createTextView();
            messageText.setPadding(20, 25, 25, 25);
            messageText.setTextSize(18);
            messageText.setTextColor(Color.RED);
            messageText.setVisibility(View.GONE);
            mainLayout.addView(messageText);
            // primary text row
            // .................

            contentLayout=new LinearLayout(activity);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(5,5,5,10);
            primaryText = panel.createTextView();
            primaryText.setText(primaryTextValue);
            primaryText.setSingleLine(true);
            primaryText.setTextSize(18);
            primaryText.setPadding(20, 10, 0, 0);
            // secondary text row
            // ..................
            secondaryText = panel.createTextView();
            secondaryText.setText(secondaryTextValue);
            secondaryText.setTextSize(17);
            secondaryText.setSingleLine(true);
            secondaryText.setPadding(20, 0, 0, 0);
            // status text
            statusText = panel.createTextView();
            statusText.setTextSize(17);
            statusText.setSingleLine(true);
            statusText.setPadding(20, 0, 0, 0);
            updateStatus();

            // Applies the same guarded coloring as refresh, once at build time.
            if (connectionState != -1) {
                primaryText.setTextColor(levelColors[connectionState]);
                secondaryText.setTextColor(levelColors[connectionState]);
                primaryText.setTypeface(null, levelTypefaceStyles[connectionState]);
            }

            summaryLayout=new LinearLayout(activity);
            summaryLayout.setOrientation(LinearLayout.VERTICAL);

            // add current status info to device list
            // ......................................
            summaryLayout.addView(primaryText);
            summaryLayout.addView(secondaryText);
            summaryLayout.addView(statusText);

            // line
            // ....
            View line = new View(activity);
            line.setBackgroundColor(Color.GRAY);
            summaryLayout.addView(line);
            // The separator height and margin are raw pixels and do not go through dpToPx.
            line.getLayoutParams().height = 2;
            ((LinearLayout.LayoutParams)line.getLayoutParams()).topMargin=20;

            if (secondaryTextValue.equals("")) {
                summaryLayout.setVisibility(View.GONE);
            }

            summaryLayout.setOnClickListener(new RowClickListener(this,1));
            contentLayout.addView(summaryLayout);
            autoConnect = new CheckBox(activity);
            autoConnect.setTextSize(17);
            autoConnect.setTextColor(0xff333333);
            autoConnect.setText("  Auto Connect");
            // Both check boxes are always created and seeded from requestAutoConnect and filter,
            // but each is attached only when its flag is set. startScan reads filterService either
            // way.
            autoConnect.setChecked(requestAutoConnect);
            filterService=new CheckBox(activity);
            filterService.setTextSize(17);
            filterService.setTextColor(0xff333333);
            filterService.setText("  Filter  (" + filterLabel + ")");
            filterService.setChecked(filter);

            // Weight 1 lets mainLayout take whatever height of contentLayout the separator and
            // check boxes leave free.
            contentLayout.addView(mainLayout);
            ((LinearLayout.LayoutParams)mainLayout.getLayoutParams()).weight =1;
            if (filterAdded || autoConnectAdded) {
                View line2 = new View(activity);
                line2.setBackgroundColor(0xffc0c0c0);
                contentLayout.addView(line2);
                line2.getLayoutParams().height = 2;
                ((LinearLayout.LayoutParams) line2.getLayoutParams()).bottomMargin = 7;

            }
            if (autoConnectAdded) {
               contentLayout.addView(autoConnect);
                ((LinearLayout.LayoutParams)autoConnect.getLayoutParams()).topMargin = 5;
            }
            if (filterAdded) {
                contentLayout.addView(filterService);
                ((LinearLayout.LayoutParams)filterService.getLayoutParams()).topMargin = 5;
            }

            panel.setCustomView(contentLayout);
            contentLayout.getLayoutParams().height  = deviceScrollViewHeight;


            // leScanner and scanCallback are created only here, so startScan and stopScan need a
            // completed build.
            leScanner = bluetoothAdapter.getBluetoothLeScanner();

            scanCallback = new ScanResultCallback(this);
            panel.setPositiveButton("Scan", new ActionClickListener(this,0));
            String actionLabel;
            // With no primary text the label is Done. Otherwise state 0 offers connect and every
            // other state offers disconnect.
            if (primaryTextValue.equals("")) {
                actionLabel = "Done";
            } else {
                if (connectionState == 0) {
                    actionLabel= connectAction;
                } else {
                    actionLabel = disconnectAction;
                }
            }
            panel.setNegativeButton(actionLabel, new ActionClickListener(this,1));
            panel.setCancelListener(new CheckListener(this));
            panel.setShowListener(new DismissListener(this));

            // launch sensorpanel
            // ..................
            panel.displayDialog(false);
        }
    }

    /**
     * Scales by densityDpi relative to 160 dpi and adds 0.5 before truncating, which rounds. For
     * example, 25 dp at 480 dpi gives 25 × 3 + 0.5 = 75.5, stored as 75 px.
     */
    final int dpToPx(float dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.densityDpi / 160f) + 0.5);
        return px;
    }

    public final int getConnectionState() { return connectionState; }
    public final String getSensorFilter() { return sensorFilter; }
    /**
     * Takes effect at the next buildUi, which seeds the auto-connect check box from it.
     */
    public final void setAutoConnect(boolean value) { requestAutoConnect = value; }

    // template method pattern
    public abstract void onSensorError(String sensorFilter, String message);

    public abstract void onSensorValue(String sensorFilter, String nameWithValue);

    public abstract void onSensorConnected(String sensorFilter, String device, boolean init);

    public abstract void onSensorSelected(String sensorFilter);

    public abstract void onSensorRemoved(String s);

    public abstract void showError(String message);

    public abstract void onDeviceName(String message);

    public abstract void onErrorMessage(String event);

    /**
     * Stored only. refresh or the next buildUi copies it into the view, and an empty value hides
     * the summary block.
     */
    public final void setSecondaryText(String cmsg) {
        secondaryTextValue =cmsg;
    }
    public final void setPrimaryText(String dname) {
        primaryTextValue =dname;
    }
    /**
     * Pass 0, 1 or 2 to index the level arrays, or -1, which refresh and buildUi test for. The
     * views change only at the next refresh.
     */
    public final void setConnectionState(int cstate) {
        this.connectionState =cstate;
    }
    public final void setDataFile(File value) { this.dataFile=value;}

    /**
     * Seeds the filter check box at the next build. startScan overwrites it from the box.
     */
    public final void setFilterChecked(boolean value) {
        this.filter=value;
    }
    public final void markReady() { this.ready=true; }
    /**
     * Nothing in this class clears the flag once set, unlike setFilterVisible, which can turn its
     * flag off.
     */
    public final void showAutoConnectOption() {this.autoConnectAdded=true;}

    public final void setFilterVisible(boolean value) {
        this.filterAdded=value;
    }
    /**
     * Resources are only stored, and buildUi attaches them, so call this before buildUi.
     */
    public final void useHeaderIcon() {this.headerIconRes=R.drawable.btpref_in_devices;}
    public final void usePrimaryIcon() {this.primaryIconRes=R.drawable.btpref_in_sensors;}
    public final void setSecondaryIconRes(int sec) {this.secondaryIconRes=sec;}
    /**
     * The new key applies to the next startScan. The dialog title and filter check box label
     * follow only at the next buildUi.
     */
    public final void setSensorFilter(String filter) {
        this.sensorFilter=filter;
    }
}
