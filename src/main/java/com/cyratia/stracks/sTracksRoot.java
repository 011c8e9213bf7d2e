/*
 * Declares the shared state of the tracking activity as fields with their starting values: server
 * host choices, theme colors, per-page layout arrays, button and signal settings, ANT+ and
 * Bluetooth sensor fields, user, map and altitude settings, localized label strings, views and
 * files. The abstract hooks declared near the end must be implemented by a concrete subclass, and
 * the concrete methods here only read fields. Several array groups run in parallel by index: nine
 * per-page arrays, eleven button-action arrays and sixteen per-signal arrays. The ascent, descent,
 * slope and altitude getters each pick a data source from the same three fields (heartrateSensor,
 * useBarometerAltitude, useSrtm3Altitude). The two page helpers map a cyclic slot number to a page
 * through pageShown.
 */
package com.cyratia.stracks;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.widgets.DataView;
import com.cyratia.widgets.IntegerPicker;
import com.cyratia.widgets.MyScrollView;
import com.cyratia.widgets.MyViewPager;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ListPopupMenu;
import app.dialog.ProgressDialogBuilder;
import app.geo.Waypoint;
import app.overlay.TrackOverlay;
import app.sensor.ble.BleScanActivityBase;
import app.update.AssetReader;
import app.update.PermissionHelper;
import app.update.VersionUpdater;
import climb.ClimbTracker;
import fit.TrackWriter;
import app.radar.MapView;
import strava.ResultHandler;
import strava.StravaApi;

import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Abstract, so it can't be instantiated directly. Apart from the public static arrays and flags,
 * most fields are package-private, so classes in this package can read and write them directly.
 */
public abstract class sTracksRoot extends Activity {
    /**
     * Three host choices; serverHost starts at index 0 of this array, so changing the order here
     * changes the default host.
     */
    public static final String[] serverHostOptions = new String[] { "main.service-host.example", "mirror-a.service-host.example", "mirror-b.service-host.example" };
    /**
     * Two entries; backupHost starts at index 0 of this array.
     */
    public static final String[] backupHostOptions = new String[] { "mirror-a.service-host.example", "mirror-b.service-host.example" };
    /**
     * Three entries; xServerHost starts at index 0 of this array.
     */
    public static final String[] xServerHostOptions = new String[] { "aux.service-host.example", "mirror-a.service-host.example", "mirror-b.service-host.example" };

    /**
     * Each of the ten theme arrays holds two identical opaque ARGB colors (alpha 0xFF).
     * predefinedColors refers to all ten as they are, while colorThemeCopies holds clones of some
     * of them.
     */
    static final int[] themeColor0 = new int[] { 0xFF053550, 0xFF053550 };
    static final int[] themeColor1 = new int[] { 0xFF01122B, 0xFF01122B };
    static final int[] themeColor2 = new int[] { 0xFF044040, 0xFF044040 };
    static final int[] themeColor3 = new int[] { 0xFF012727, 0xFF012727 };
    static final int[] themeColor4 = new int[] { 0xFF601030, 0xFF601030 };
    static final int[] themeColor5 = new int[] { 0xFF400720, 0xFF400720 };
    static final int[] themeColor6 = new int[] { 0xFFE0E0E0, 0xFFE0E0E0 };
    static final int[] themeColor7 = new int[] { 0xFF3D3D46, 0xFF3D3D46 };
    static final int[] themeColor8 = new int[] { 0xFF2A2A30, 0xFF2A2A30 };
    static final int[] themeColor9 = new int[] { 0xFF000000, 0xFF000000 };

    /**
     * Sixteen entries; soundUris and soundNames are also sixteen long and use the same positions.
     * For example, position 0 pairs "Heartrate Sensor" with soundUris "ecg" and soundNames "ECG".
     */
    public static String[] signalLabels = new String[] {
        "Heartrate Sensor", "Power Sensor", "Movement detected", "GPS-Signal found", "GPS-Signal lost",
        "Timer Start", "Timer Stop", "New Lap", "Heartrate Limit", "Distance Notification", "Ascent Notification",
        "Ascent Limit 1", "Ascent Limit 2", "Ascent Limit 3", "Course Found", "Course Lost"
    };

    /**
     * Static, so these edition flags are shared by every instance and all start as false.
     */
    public static boolean proEdition = false;
    public static boolean develEdition = false;
    public static boolean localEdition = false;

    String labelA;
    String labelA0;
    String speedLabel;
    String labelB;
    String labelB0;
    String elevationProfileLabel;
    String labelC;
    String mapLabel;
    String labelC1;
    MapView mapView;
    double valueC9;

    String labelD;
    String labelD0;
    String labelD1;
    TextView valueD4;
    int valueD8;
    double valueD9;

    String labelE;
    String labelE0;
    String labelE1;
    TextView valueE4;
    float valueE8;

    String labelF;
    String labelF0;
    String labelF1;
    LinearLayout valueF3;
    ImageView valueF4;
    int valueF8;

    String labelG;
    String labelG0;
    String labelG1;
    Button valueG3;
    MyViewPager pagerLocked;
    float valueG8;
    double valueG9;

    String labelH;
    String labelH0;
    String labelH1;
    Button valueH3;
    int valueH8;
    double valueH9;

    String labelI;
    String labelI0;
    String labelI1;
    Button valueI3;
    LinearLayout valueI4;
    String antHrBattery;
    float valueI8;

    String labelJ;
    String labelJ0;
    String labelJ1;
    ImageView valueJ3;
    ProgressDialogBuilder progressDialog;
    TextView valueJ5;

    String labelK;
    String labelK0;
    String labelK1;
    SensorManager sensorManager;
    ImageView valueK3;
    View valueK4;
    TextView valueK5;
    int valueK8;

    String labelL;
    String heartRateLabel;
    String labelL1;
    Sensor heartrateSensor;
    ProgressBar valueL3;
    ListPopupMenu popupMenuLeft;
    TextView valueL5;

    String labelM;
    String labelM0;
    String labelM1;
    Sensor powerSensor;
    TextView valueM3;
    ListPopupMenu popupMenuRight;
    Button valueM5;
    int valueM8;

    String labelN;
    String powerLabel;
    String labelN1;
    PowerManager.WakeLock wakeLock;
    TextView valueN4;
    Button valueN5;
    String antPwrBattery;
    int valueN8;

    String labelO;
    String labelO0;
    String labelO1;
    BluetoothAdapter bluetoothAdapter;
    float valueO4;
    ResultHandler resultHandler;
    int valueO8;

    String labelP;
    String labelP0;
    String labelP1;
    LayoutInflater layoutInflater;
    String labelP4;
    int valueP8;
    double valueP9;

    String labelQ;
    String labelQ0;
    String labelQ1;
    String labelQ4;
    int valueQ8;
    double valueQ9;

    String labelR;
    String labelR0;
    String labelR1;
    LinearLayout valueR3;
    boolean valueR7;
    long valueR8;
    ClimbTracker trackStats;

    String labelS;
    String labelS0;
    String labelS1;
    View valueS3;
    String antCadBattery;
    boolean valueS7;
    long valueS8;
    double valueS9;

    String labelT;
    String labelT0;
    String labelT1;
    Button valueT2;
    View valueT3;
    long valueT8;
    double valueT9;

    String labelU;
    String labelU0;
    String labelU1;
    Button valueU2;
    LinearLayout valueU3;
    File valueU4;
    long valueU8;
    double valueU9;

    String labelV;
    String labelV0;
    String labelV1;
    Button valueV2;
    File valueV4;
    long valueV8;
    double valueV9;

    String labelW;
    String labelW0;
    String labelW1;
    ImageButton valueW2;
    ImageView valueW3;
    boolean valueW7;
    long valueW8;
    double valueW9;

    String labelX;
    String labelX0;
    String labelX1;
    ImageButton valueX2;
    ImageView valueX3;
    File valueX4;
    String antTempBattery;
    String labelX7;

    String labelY;
    String labelY0;
    String labelY1;
    ImageButton valueY2;
    ImageView valueY3;
    File valueY4;
    String labelY7;

    String labelZ;
    String labelZ0;
    String labelZ1;
    ImageButton valueZ2;
    ImageView valueZ3;
    File valueZ4;
    int valueZ7;

    String labelLa0;
    String labelLa1;
    String labelLa2;
    ImageButton valueLa3;
    ImageView valueLa4;
    File valueLa5;
    int valueLa8;
    long valueLa9;

    String labelLb0;
    String satellitesLabel;
    String labelLb2;
    ImageButton valueLb3;
    TextView valueLb4;
    File valueLb5;
    float valueLb8;
    double valueLb9;

    String labelLc0;
    String labelLc1;
    String labelLc2;
    ImageButton valueLc3;
    ProgressBar valueLc4;
    File valueLc5;
    long valueLc8;
    double valueLc9;

    String labelLd0;
    String labelLd1;
    String labelLd2;
    ImageButton valueLd3;
    RelativeLayout valueLd4;
    File valueLd5;
    BleScanActivityBase chart_listener;
    long valueLd8;
    double valueLd9;

    String labelLe0;
    String labelLe1;
    String labelLe2;
    ImageButton valueLe3;
    LinearLayout valueLe4;
    File valueLe5;
    int valueLe8;
    double valueLe9;

    PermissionHelper permissionHelper;
    String labelLf0;
    String labelLf1;
    String labelLf2;
    ImageButton valueLf3;
    LinearLayout valueLf4;
    File valueLf5;
    double valueLf9;

    String labelLg0;
    String labelLg1;
    int valueLg3;
    LinearLayout valueLg4;
    File valueLg5;

    String labelLh0;
    String labelLh1;
    LinearLayout valueLh4;
    File valueLh5;

    String labelLi0;
    String labelLi1;
    boolean valueLi3;
    LinearLayout valueLi4;
    File valueLi5;

    String labelLj0;
    String labelLj1;
    File valueLj5;

    String labelLk0;
    String labelLk1;
    BarChartView gpsChartA;
    File valueLk5;

    String labelLl0;
    String labelLl1;
    BarChartView gpsChartD;
    File valueLl5;

    String labelLm0;
    String labelLm1;
    TextView gpsChartB;
    File valueLm5;

    String labelLn0;
    String labelLn1;
    TextView gpsChartC;
    File valueLn5;

    String labelLo0;
    String labelLo1;
    TextView gpsChartE;
    File valueLo5;

    String labelLp0;
    String labelLp1;
    TextView gpsChartF;
    File valueLp5;
    Location previousLocation;
    SensorEventListener sensorListener;

    String labelLq0;
    String labelLq1;
    LineChartView chartView;
    File valueLq5;
    Location lastLocation;

    String labelLr0;
    String labelLr1;
    sTracksActivity activityRef;
    TextView valueLr4;
    File valueLr5;
    Location targetLocation;

    String labelLs0;
    String labelLs1;
    Handler uiHandler;
    LineChartView sensorSeries;
    File valueLs5;
    Location courseLocation;

    String labelLt0;
    String labelLt1;
    TextView valueLt4;
    File valueLt5;
    Location lapStartLocation;

    String dataLabel;
    String labelLu1;
    LocationManager locationManager;
    LineChartView speedSeries;
    File valueLu5;
    Location startLocation;

    String labelLv;
    String labelLv0;
    String labelLv1;
    BroadcastReceiver batteryReceiver;
    BroadcastReceiver trackReceiver;
    TextView valueLv4;
    File valueLv5;

    String labelLw;
    String labelLw0;
    String labelLw1;
    LineChartView heartSeries;
    File valueLw5;
    VersionUpdater gpsListener;

    String labelLx;
    String labelLx0;
    String labelLx1;
    LineChartView cadenceSeries;
    BufferedWriter logWriter;
    AssetReader rideStore;

    String labelLy;
    String labelLy0;
    String labelLy1;
    TextView valueLy4;
    TrackOverlay exportWriter;

    String labelLz;
    String labelLz0;
    String labelLz1;
    MyScrollView scrollView;
    TrackWriter recorder;

    /**
     * Each host field starts at position 0 of its option array, so it begins as one of that
     * array's entries.
     */
    String serverHost = serverHostOptions[0];
    String xServerHost = xServerHostOptions[0];
    String backupHost = backupHostOptions[0];
    int serverPort = 9668;
    int requestTimeout = 10000;

    boolean isRecording = false;

    int sensorState = 0;
    boolean isPaused = false;

    String statusText = "";
    String placeholderText = "...";

    long startTimeMillis = 0L;
    long updateIntervalMillis = 10000L;

    /**
     * Sized to 75 slots; the entries stay null until something assigns them.
     */
    String[] pageTitles = new String[75];
    /**
     * Both grids are nine by twelve: nine pages, matching pageViews, and twelve cells per page,
     * matching the length of widgetHeights.
     */
    int[][] pageColors = new int[9][12];
    DevMenuTouchListener[][] pageWidgetViews = new DevMenuTouchListener[9][12];
    /**
     * Eleven entries, as many as buttonActionNames and defaultActionCodes, so all three can be
     * read at the same position. The largest id here is 16.
     */
    int[] buttonIds = new int[] { 2, 3, 4, 5, 9, 11, 12, 13, 14, 15, 16 };
    /**
     * Holds 17 slots, so every value in buttonIds (2 to 16) is a valid index into it.
     */
    String[] buttonLabels = new String[17];
    String[] buttonActionNames = new String[] { "Left (short)", "Middle (short)", "Right (short)", "Left (long)", "Middle (long)", "Right (long)", "Title (click)", "Title (long)", "Volume +", "Volume -", "Page (double)" };
    /**
     * One code per entry of buttonActionNames; for example, "Left (short)" starts with code 1 and
     * "Page (double)" with code 12.
     */
    int[] defaultActionCodes = new int[] { 1, 2, 0, 5, 10, 13, 16, 9, 16, 16, 12 };
    /**
     * clone() gives an independent int array, so changing buttonActionCodes leaves
     * defaultActionCodes at its starting values.
     */
    int[] buttonActionCodes = defaultActionCodes.clone();
    String labelLg2 = "";
    String labelLh2 = "";
    String labelLi2 = "";
    String language = "English";
    String defaultLanguage = "English";
    int dialogStyle = 2;
    /**
     * The current dialog and menu styles and their public defaults all start at 2.
     */
    public int defaultDialogStyle = 2;
    int menuStyle = 2;
    public int defaultMenuStyle = 2;
    boolean useMetricUnits = true;
    int valueLq2 = 0;
    long lastUpdateTime = 0L;
    String labelLw2 = "";

    {
        new Random(1234567L);
    }

    /**
     * Equals the length of each 64-entry history and satellite array below.
     */
    int maxSatellites = 64;
    int valueLy2 = 0;
    int valueLz2 = 16;
    int valueA2 = 0;
    int satelliteMaxLevel = 50;

    /**
     * Each of these eight arrays has 64 entries, sized like maxSatellites.
     */
    float[] speedHistory = new float[64];
    float[] distanceHistory = new float[64];
    float[] altitudeHistory = new float[64];
    int[] satelliteBins = new int[64];
    int[] satelliteTypes = new int[64];
    boolean[] pageEnabledHistory = new boolean[64];
    boolean[] almanacHistory = new boolean[64];
    boolean[] ephemerisHistory = new boolean[64];
    int valueP2 = 10;
    long valueQ2 = 0L;
    long valueR2 = 0L;
    int valueS2 = 0;
    boolean valueLh3 = false;

    /**
     * Nine slots, one per page; the other per-page arrays below are also nine long.
     */
    View[] pageViews = new View[9];
    /**
     * Built once at construction from the current values of the label fields. Later assignments to
     * dataLabel, mapLabel and the other labels don't change the strings already stored here. The
     * first three entries pass dataLabel with the suffixes " 1", " 2" and " 3" to a helper.
     */
    String[] pageNames = new String[] {
        androidx.core.widget.d_2.r(new StringBuilder(), dataLabel, " 1"),
        androidx.core.widget.d_2.r(new StringBuilder(), dataLabel, " 2"),
        androidx.core.widget.d_2.r(new StringBuilder(), dataLabel, " 3"),
        mapLabel, satellitesLabel, elevationProfileLabel, heartRateLabel, powerLabel, speedLabel
    };
    /**
     * Starts with pages 0, 1, 3, 4 and 5 visible and pages 2, 6, 7 and 8 hidden.
     */
    boolean[] pageVisible = new boolean[] { true, true, false, true, true, true, false, false, false };
    boolean[] showLabels = new boolean[] { true, true, true, true, true, true, true, true, true };
    int[] pageOrder = new int[] { 8, 8, 9, 0, 2, 2, 2, 2, 2 };
    /**
     * Holds the ten theme arrays by reference, so writing predefinedColors[i][k] also changes the
     * matching themeColorN constant's contents.
     */
    int[][] predefinedColors = new int[][] { themeColor0, themeColor1, themeColor2, themeColor3, themeColor4, themeColor5, themeColor6, themeColor7, themeColor8, themeColor9 };
    /**
     * Nine cloned arrays, one per page, so editing these colors leaves the static theme arrays
     * untouched.
     */
    int[][] colorThemeCopies = new int[][] { themeColor0.clone(), themeColor2.clone(), themeColor7.clone(), themeColor7.clone(), themeColor8.clone(), themeColor8.clone(), themeColor7.clone(), themeColor7.clone(), themeColor7.clone() };
    /**
     * A shallow clone: the outer array is new, but its nine inner arrays are the same objects as
     * in colorThemeCopies. Setting activeColors[p][k] changes colorThemeCopies[p][k] too, while
     * replacing activeColors[p] with a new array does not.
     */
    int[][] activeColors = colorThemeCopies.clone();
    /**
     * An '@'-separated list whose last token is the text "null", as in the default track label
     * strings below.
     */
    String defaultSports = "Road@MTB@Spinning@null";
    String trackLabels1 = "";
    String defaultTrackLabels2 = "Home@null";
    String trackLabels2 = "";
    String defaultTrackLabels3 = "Marathon@Training@null";
    String trackLabels3 = "";
    /**
     * All nine entries start as false, so countVisiblePages returns 0 until something sets at
     * least one entry.
     */
    boolean[] pageShown = new boolean[9];
    int[] pageSlots = new int[9];
    int valueLz3 = 1;
    int valueA3 = 0;
    int valueB3 = 0;
    int valueC3 = 1;
    LinearLayout[] pageLayouts = new LinearLayout[9];
    int[] valueE3 = new int[9];
    boolean valueN3 = false;
    boolean valueO3 = false;
    Typeface monoTypeface = Typeface.MONOSPACE;
    boolean valueV3 = false;
    int valueLj4 = -1;
    boolean valueA4 = false;
    int valueB4 = 0;
    int valueH4 = 0;

    String appTag = "sTracks";
    String labelS4 = "";
    File valueT4 = null;
    File valueW4 = null;
    String userName = "";
    /**
     * Account and Strava credentials start empty, and stravaExpiresAt starts at 0.
     */
    String password = "";
    String labelC5 = "";
    String labelD5 = "";
    StravaApi stravaClient = null;
    String stravaAccessToken = "";
    String stravaRefreshToken = "";
    long stravaExpiresAt = 0L;
    String stravaUser = "";
    long userBirthDate = 0L;
    /**
     * Starting user profile values: height 180, weight 70, maximum heart rate 180 and heart-rate
     * limit 160.
     */
    float userBodyHeight = 180.0F;
    float userBodyWeight = 70.0F;
    int userHrateMax = 180;
    int userHrateLimit = 160;
    boolean valueU5 = false;
    long valueV5 = 0L;
    long valueW5 = 0L;
    int valueX5 = 0;

    float indoorSpeed = 25.0F;
    boolean valueZ5 = false;

    /**
     * Each tuning setting from here on is paired with a default field that starts with the same
     * value. For example, accuracyFilter and defaultAccuracyFilter both start at 50.
     */
    float ascentEps = 1.0F;
    float defaultAscentEps = 1.0F;
    float accuracyFilter = 50.0F;
    float defaultAccuracyFilter = 50.0F;
    long breakLimit = 10000L;
    long defaultBreakLimit = 10000L;
    float pointMindist = 5.0F;
    float defaultPointMindist = 5.0F;
    float srtm3CalibrationDist = 1.0F;
    float defaultSrtm3Dist = 1.0F;
    float trackSimplifyEps = 3.0F;
    float defaultSimplifyEps = 3.0F;
    int trackSimplifyBound = 1000;
    int defaultSimplifyBound = 1000;
    int valueLo6 = 0;

    /**
     * -9999.0 is the value getCurrentAltitude treats as absent for sensorValues[1]. Several double
     * fields start with it.
     */
    double valueLv6 = -9999.0;
    boolean valueLw6 = true;
    boolean valueLx6 = true;
    boolean valueLy6 = false;
    boolean valueLz6 = false;
    int valueA6 = 0;

    String labelB6 = null;
    String labelC6 = null;
    String labelD6 = null;
    String labelE6 = null;
    String antHrValue = "";
    String antHrDevice = "";
    String antHrateConnectName = "";
    /**
     * Each ANT+ sensor state starts at -1, while the Bluetooth states further down start at 0.
     */
    int antHrState = -1;

    String antPwrValue = "";
    String antPwrDevice = "";
    String antPowerConnectName = "";
    int antPwrState = -1;

    String antCadValue = "";
    String antCadDevice = "";
    String antCadenceConnectName = "";
    int antCadState = -1;

    String antTempValue = "";
    String antTempDevice = "";
    String antTempConnectName = "";
    int antTempState = -1;

    /**
     * Raw ArrayList types, so the element type of these four device lists is not checked at
     * compile time.
     */
    ArrayList antHrDevices = new ArrayList<>();
    ArrayList antPwrDevices = new ArrayList<>();
    ArrayList antCadDevices = new ArrayList<>();
    ArrayList antTempDevices = new ArrayList<>();

    String btHrateConnectName = "";
    String btHrateConnectAddress = "";
    String hrDevice = "";
    String hrBattery = "";
    boolean btHrateAutoConnect = true;
    int hrState = 0;

    String btPowerConnectName = "";
    String btPowerConnectAddress = "";
    String pwrDevice = "";
    String pwrBattery = "";
    boolean btPowerAutoConnect = true;
    int pwrState = 0;

    String btCadenceConnectName = "";
    String btCadenceConnectAddress = "";
    String cadBattery = "";
    boolean btCadenceAutoConnect = true;
    int cadState = 0;

    String btTempConnectName = "";
    String btTempConnectAddress = "";
    String tempBattery = "";
    boolean btTempAutoConnect = true;
    int tempState = 0;

    String btFitnessConnectName = "";
    String btFitnessConnectAddress = "";
    String fitBattery = "";
    boolean btFitnessAutoConnect = true;
    int fitState = 0;
    /**
     * Both notify intervals keep a default partner with the same starting value: 100 for ascent
     * and 10 for distance.
     */
    int ascentNotifyInterval = 100;
    int defaultAscentNotify = 100;
    int distanceNotifyInterval = 10;
    int defaultDistanceNotify = 10;

    /**
     * Three rising limits, as many as the "Ascent Limit 1" to "Ascent Limit 3" entries of
     * signalLabels.
     */
    int[] ascentLimits = new int[] { 1000, 1500, 2000 };
    /**
     * clone() gives an independent copy, so changing ascentLimits leaves these starting values in
     * defaultAscentLimits.
     */
    int[] defaultAscentLimits = ascentLimits.clone();
    /**
     * Sixteen entries aligned with signalLabels. For example, position 10 ("Ascent Notification")
     * starts as "tts", and positions 3 to 7 start as "silent".
     */
    String[] soundUris = new String[] { "ecg", "theetone", "beep", "silent", "silent", "silent", "silent", "silent",
        "ecg", "silent", "tts", "cowbell", "hawkcall", "jodel", "tts", "tts" };
    /**
     * Display names for the same sixteen positions as soundUris.
     */
    String[] soundNames = new String[] { "ECG", "Theetone", "Beep", "Lautlos", "Lautlos", "Lautlos", "Lautlos", "Lautlos", "ECG",
        "Lautlos", "Sprachausgabe", "Kuhglocken", "Adlerschrei", "Jodeln", "Sprachausgabe", "Sprachausgabe" };
    /**
     * Both arrays are independent copies, so editing soundUris or soundNames keeps the starting
     * values here.
     */
    String[] defaultSoundUris = soundUris.clone();
    String[] defaultSoundNames = soundNames.clone();
    int acousticSignalsVolume = 85;
    int defaultSignalVolume = 85;
    boolean valueT7 = false;
    boolean valueU7 = false;
    boolean valueV7 = true;
    boolean valueLf8 = false;
    int valueLg8 = 0;
    int valueLh8 = 17;
    boolean valueLi8 = false;
    boolean valueLj8 = false;
    boolean valueLk8 = false;
    boolean valueLl8 = false;
    boolean valueLm8 = false;
    String mapTileSource = "OSM Road";
    String defaultMapTileSource = "OSM Road";
    /**
     * Color.argb(255, 255, 0, 0) is fully opaque red; the default field copies the int value.
     */
    int mapTrackColor = Color.argb(255, 255, 0, 0);
    int defaultMapTrackColor = mapTrackColor;
    int mapTrackWidth = 7;
    int defaultMapTrackWidth = 7;
    /**
     * An alpha of 85 out of 255 makes this blue course line about one third opaque.
     */
    int mapCourseColor = Color.argb(85, 0, 0, 255);
    int defaultMapCourseColor = mapCourseColor;
    int mapCourseWidth = 8;
    int defaultMapCourseWidth = 8;
    int mapPointWidth = 9;
    int defaultMapPointWidth = 9;
    int valueLz8 = 0;
    int valueA8 = 0;
    boolean valueB8 = false;
    boolean valueC8 = false;
    int valueJ8 = 0;
    int valueL8 = 32;
    int lapAutoTime = 60;
    int lapAutoDist = 10;
    int valueZ8 = 0;

    double valueLg9 = -9999.0;
    /**
     * Four slots start as -9999.0. getCurrentAltitude reads index 0, 1 or 2 depending on the
     * altitude settings.
     */
    double[] sensorValues = new double[] { -9999.0, -9999.0, -9999.0, -9999.0 };
    double valueLi9 = -9999.0;
    /**
     * temperature, tempMax and tempMin all start at -100.
     */
    float temperature = -100.0F;
    float tempMax = -100.0F;
    float tempMin = -100.0F;
    int valueLm9 = 0;
    int valueLn9 = 0;
    int valueLo9 = 0;
    int hrvRecordingInterval = 120;
    int valueLq9 = 0;
    int valueLr9 = 0;
    float valueLs9 = 0.0F;
    float valueLt9 = 0.0F;
    float valueLu9 = 0.0F;
    float valueLv9 = 0.0F;
    float valueLw9 = 0.0F;
    float valueLx9 = 0.0F;
    float valueLy9 = 0.0F;
    float valueLz9 = 0.0F;
    float valueA9 = 0.0F;
    float valueB9 = 0.0F;
    int valueE9 = 0;
    int valueF9 = 0;
    float valueI9 = 0.0F;
    float valueJ9 = 0.0F;
    double valueK9 = 0.0;
    double valueL9 = 0.0;
    double valueM9 = 0.0;
    double valueN9 = 0.0;
    double valueO9 = 0.0;
    double valueX9 = 0.0;
    float valueY9 = 0.0F;
    float valueZ9 = 0.0F;
    String labelLaa = null;
    double valueLba = 0.0;
    double valueLca = 0.0;
    long valueLda = 0L;
    double valueLea = -9999.0;
    double valueLfa = -9999.0;
    double valueLga = -9999.0;
    double valueLha = -9999.0;
    double valueLia = -9999.0;
    double valueLja = -9999.0;
    double valueLka = -9999.0;
    /**
     * Both start as true, so while heartrateSensor is null, the source-picking getters use index 1
     * or read sensorValues[1].
     */
    boolean useSrtm3Altitude = true;
    boolean useBarometerAltitude = true;
    int valueLna = 0;
    int valueLoa = 0;
    float valueLqa = 0.0F;
    DataView speedView = null;
    String compassPattern = "-----|-----N-----|-----NO----|-----O-----|-----SO----|-----S-----|-----SW----|-----W-----|-----NW----|-----N-----|-----xxxxx";

    /**
     * A fixed array of 256 slots; waypointCount starts at 0.
     */
    Waypoint[] courseSegments = new Waypoint[256];
    int waypointCount = 0;
    ImageView mapImageView = null;
    DialogFragmentBuilder settingsStore = null;


    // labels that sTracksLanguage sets
    String disconnectLabel;
    String disconnectDevicesLabel;
    String menuLabel;
    String connectionSettingsLabel;
    String defaultLabel;
    String defaultValuesLabel;
    String displayLabel;
    String helpLabel;
    String helpPagesLabel;
    String aboutLabel;
    String notAvailableLabel;
    String noticeLabel;
    String fullVersionOnlyLabel;
    String allSettingsLabel;
    String searchLabel;
    String screenOffLabel;
    String recordingNoGpsLabel;
    String expertSettingsLabel;
    String passwordLabel;
    String configurationLabel;
    String mapTypeLabel;
    String lineWidthLabel;
    String pointSizeLabel;
    String srtm3PointsLabel;
    String useElevationLabel;
    String dataFieldLabel;
    String dataFieldsLabel;
    String fieldsLabel;
    String heartRateSensorLabel;
    String powerSensorLabel;
    String colorLabel;
    String colorsLabel;
    String nextPageLabel;
    String previousPageLabel;
    String courseLabel;
    String coursesLabel;
    String courseFoundLabel;
    String courseLostLabel;
    String generalLabel;
    String gpsAvailableLabel;
    String gpsLostLabel;
    String noGpsLabel;
    String waypointsLabel;
    String tracksLabel;
    String lapLabel;
    String timeIntervalLabel;
    String totalDistanceLabel;
    String distanceToLastPointLabel;
    String elevationDataLabel;
    String ascentLabel;
    String ascentFilterLabel;
    String addressLabel;
    String streetLabel;
    String cityLabel;
    String discardTrackLabel;
    String closeAppLabel;
    String uploadLabel;
    String restartBtLabel;
    String clearHistoryLabel;
    String recordingContinuedMessage;
    String recordingContinuedBgMessage;
    String recordingStoppedMessage;
    String noActiveRecordingLabel;
    String sensorsLabel;
    String descriptionLabel;
    String permissionsLabel;

    // editions and modes
    public static boolean debugMode;
    public static boolean experimentalFeatures;
    public static boolean extendedMode;
    public static boolean resetEnabled;

    // labels and texts
    String userNameLabel;
    String accountText;
    String noAccountText;
    String acousticSignalsLabel;
    String maxHeartrateLabel;
    String alternateLabel;
    String altitudeComputationLabel;
    String altitudeNote;
    String startOnMovingLabel;
    String birthDateLabel;
    String bluetoothInfoText;
    String bluetoothText;
    String breakLabel;
    String brightnessLabel;
    String buttonsShortcutsLabel;
    String cadenceLabel;
    String temperatureLabel;
    String calibrationLabel;
    String adjustAltitudeLabel;
    String cameraLabel;
    String cancelLabel;
    String okLabel;
    String chartTitle;
    String storeWaypointLabel;
    String clearSensorsLabel;
    String confirmLabel;
    String emptyLabel;
    String dataPagesLabel;
    String timeoutLabel;
    String downloadLabel;
    String download_tiles_title;
    String elevationSourceName;
    String altitudeLabel;
    String pleaseGiveUserNameLabel;
    String fileLabel;
    String filterTitle;
    String movementDetectedLabel;
    String recordingStartsLabel;
    String firstGroupTitle;
    String secondGroupTitle;
    String thirdGroupTitle;
    String fourthGroupTitle;
    String fifthGroupTitle;
    String sixthGroupTitle;
    String seventhGroupTitle;
    String eighthGroupTitle;
    String ninthGroupTitle;
    String minZoomLabel;
    String maxZoomLabel;
    String gpsLabel;
    String gps_disabled_message;
    String gps_enabled_message;
    String gps_unavailable_message;
    String externalSdLabel;
    String bodyHeightLabel;
    String bodyWeightLabel;
    String lockDisplayLabel;
    String unlockHintLabel;
    String neverRemindLabel;
    String indoorInfo;
    String exitLabel;
    String exitMessageLabel;
    String languageLabel;
    String liveLabel;
    String loadTrackLabel;
    String resumeTrackLabel;
    String loggedInAsLabel;
    String notLoggedInLabel;
    String loginLabel;
    String logoutLabel;
    String hrLimitLabel;
    String distanceIntervalLabel;
    String ascentIntervalLabel;
    String ascentLimitLabel;
    String mapFileLabel;
    String mapNote;
    String mapOptionsLabel;
    String menuTitle;
    String metricSystemLabel;
    String imperialSystemLabel;
    String metricUnitsText;
    String timeLabel;
    String distanceLabel;
    String nameLabel;
    String placeLabel;
    String no_calibration_message;
    String offLabel;
    String offlineLabel;
    String serverSettingsLabel;
    String pageLabel;
    String passwordSentLabel;
    String useBarometerLabel;
    String plusLabel;
    String reconnectLabel;
    String recordingLabel;
    String resetHint;
    String configurePageLabel;
    String resetLabel;
    String restartServiceLabel;
    String sensorLabel;
    String settingsLabel;
    String silentText;
    String voiceOutputLabel;
    String volumeLabel;
    String userDataLabel;
    String dialogsLabel;
    String scaleLabel;
    String trailLabel;
    String waitGpsLabel;
    String recordingStartsWhenGpsLabel;
    String startedPrefix;
    String resumeRecordingLabel;
    String startRecordingLabel;
    String xmlText;
    String keepServiceHint;
    String stopServiceHint;
    String dateText = "";
    String deviceInfo = "";
    String gpsText = "";
    String updateMessage = "";
    String homeLabel;

    // views and dialogs
    Button accountActionView;
    TextView accountNameView;
    TextView accountStatusView;
    TextView validUntilView;
    View panelView;
    View altitudePage;
    View heartratePage;
    View speedPage;
    View statsPage;
    ImageButton bottomButton;
    ImageButton topButton;
    ImageButton gpsButton;
    ImageButton recordButton;
    ImageButton lockButton;
    ImageButton compassButton;
    Button lapButton;
    Button centerButton;
    Button rightButton;
    Button homeButton;
    Button helpButton;
    Button exitButton;
    ImageView gpsIcon;
    ImageView heartIcon;
    ImageView powerIcon;
    ImageView cadenceIcon;
    View compassContainer;
    View compassView;
    View decorView;
    LinearLayout homePage;
    LinearLayout rootLayout;
    View rootView;
    View iconBottom;
    View iconTop;
    View iconLabel;
    ImageView iconView;
    View lockIndicator;
    View logoView;
    TextView radarLabel;
    TextView messageText;
    TextView statusLabel;
    TextView titleView;
    View pagerOverlay;
    View popupLayer;
    View popupPanel;
    ProgressBar progressBar;
    View progressPanel;
    ImageView progressRing;
    ImageView progressRingBack;
    TextView progressText;
    ImageView runtracksLogo;
    ImageView sportstracksLogo;
    TextView selectedView;
    View startButtonBar;
    View startInfoView;
    View startLogoView;
    View trackBottomBar;
    View trackTopBar;
    View trackLayout;
    View trackStatusView;
    View menuAnchor;
    Button loginButton;
    DialogFragmentBuilder menuDialog;
    DialogFragmentBuilder timedDialog;
    ActionMenuHandler menu;
    ActionMenuHandler menuController;
    IntegerPicker zoomControl;

    // files and folders
    File courseFolder;
    File crashLogFile;
    File renamedLogFile;
    File currentTrackFile;
    File sdMapsFolder;
    File defaultMapsFolder;
    File dataFile;
    File filesDir;
    File gpxFile;
    File kmlFile;
    File waypointFile;
    File pickerDir;
    File homeFolder;
    File photoDir;
    File importFolder;
    File internalFolder;
    File sdExternalDir;
    File logDir;
    File logFile;
    File logFileSave;
    File resumeTrack;
    File sensorFile;
    File srtmDir;
    File startFile;
    File trackFolder;
    File waypointDir;

    // GPS, Bluetooth and ANT+ sensors
    boolean antAvailable;
    String antDeviceName = "";
    boolean antDevicesConnected;
    String sensorType0 = "";
    String sensorType1 = "";
    String sensorType2 = "";
    String sensorType3 = "";
    String sensorType4 = "";
    int antNewCount;
    String antPluginsVersion;
    String antRadioVersion;
    String antUsbVersion;
    boolean antUsbHidden;
    float cadence;
    double sensorValue;
    int sensorMode;
    int satellitesUsed;
    int satelliteCount;
    float hrr;
    float rmssd;
    float hrrMax;
    float hrrMin;
    float rmssdMax;
    float rmssdMin;
    int hrvThreshold;
    boolean hrvLogging;
    int hrvMode;
    int hrvWindow;
    float gpsSpeed;
    double courseDist;
    double courseAsc;
    double courseAscDelta;
    double courseLat;
    double courseLon;
    boolean gpsFix;
    boolean gpsEnabled;
    float gpsAltitude;
    int gpsLevel;
    /**
     * Starts at -1, while most other GPS ints start at the default 0.
     */
    int gpsMode = -1;
    String gpsState = "";
    String gpsSystemName = "";
    int sensorUpdateCount;

    // settings and ride state
    float appVersion;
    int autoLapMode;
    int chart_style;
    String appMetaData = "";
    String appName = "sTracks";
    String appPackage = "";
    int heartRate;
    int maxHeartRate;
    int heartRateMin;
    double averageHeartRate;
    int powerMax;
    double maxCadence;
    int power;
    double speed;
    double currentDistance;
    double odometerDistance;
    double rotationAngle;
    float heading;
    int rotationMode;
    double totalDistance;
    long currentTime;
    long lapStartTime;
    double lapDistance;
    int lapCount;
    double lapAverageSpeed;
    double sumHeartRate;
    double lapSumHeartRate;
    double sumPower;
    double lapSumPower;
    double sumCadence;
    double lapSumCadence;
    long movingTime;
    long stoppedTime;
    long pausedTime;
    boolean recording;
    boolean trackActive;
    boolean trackAutoStart;
    int calibrationCount;
    int pointCount;
    double averageSpeed;
    double maxSpeed;
    double averageCadence;
    double averagePower;
    double maxAltitude;
    double minAltitude;
    String appearanceLabel;
    String dialogTheme;
    String resetValue;
    String statusPending = "";
    String trackLabel;
    String trackNameLabel;
    String waypointLabel;
    boolean animationRunning;
    boolean progressAnimating;
    float auxValue;
    float lnRmssd;
    float extraValue;
    float secondaryValue;
    int restSeconds;
    int counterValue;
    float seaLevelPressure;
    float distanceNm;
    float rawDistance;
    float pressure;
    double distanceB;
    double distanceC;
    boolean statsVisible;
    int barCount;
    float baseTextSize;
    float bottomBarDp;
    String buildDate = "";
    long buildTime;
    boolean busy;
    boolean resetMode;
    int currentPage;
    long lastInteractionTime;
    int chartMode;
    boolean configReset;
    boolean mapExternalSd;
    int dataFieldBorder;
    int dataFieldMargin;
    int dataFieldRadius;
    int defaultBorder;
    long displayTimeout;
    int displayBrightness;
    boolean developerUpdate;
    boolean displayLocked;
    int distanceUnit;
    /**
     * The three UnitFactor references are final, so they are created once per instance and never
     * replaced.
     */
    final UnitFactor distanceFactor = new UnitFactor(), speedUnit = new UnitFactor(), elevationUnit = new UnitFactor();
    boolean mapCalibrationPoints;
    boolean exportOptionA;
    boolean exportOptionB;
    String finishedAt;
    boolean finishedByUser;
    long firstInstallTime;
    long packageUpdateTime;
    boolean firstOptionEnabled;
    boolean secondOptionEnabled;
    boolean thirdOptionEnabled;
    boolean fourthOptionEnabled;
    boolean fifthOptionEnabled;
    int zoomSetting0;
    int zoomSetting1;
    int zoomSetting2;
    int zoomSetting3;
    int largeFontSize;
    int gaugeMode;
    int overlayMode;
    boolean gmapFilterEnabled;
    double gradeA;
    double gradeB;
    boolean homeBackPressed;
    boolean homeChanged;
    boolean homeLocRemind;
    boolean homePageFixed;
    boolean initialized;
    int instanceRestored;
    int interactionTimeout;
    boolean keepServiceRunning;
    boolean stopServiceOnExit;
    int labelColor = Color.rgb(200, 200, 200);  // the data fields' labels, as DataView draws them by default
    double lastPower;
    long lastTickTime;
    long lastTime;
    boolean layoutReady;
    boolean liveTracking;
    double loadedAscent;
    long loadedMovingTime;
    double loadedTemperature;
    double savedAscent;
    double savedTemperature;
    boolean loadingTrack;
    String localeCountry = "";
    String systemLanguage = "English";
    boolean locationRequested;
    boolean mapShowWaypoints;
    boolean mapSrtm3Points;
    int maxLaps;
    int multiWindowOffset;
    boolean openFileOnStart;
    boolean openReleaseNotes;
    Location pendingLocation;
    int requestCount;
    boolean pageHandled;
    int pageInitState;
    int pagerHeight;
    int pagerWidth;
    int pagerScrollState;
    boolean permissionsRemind;
    boolean plainBackground;
    boolean popupShown;
    int previousVersionCode;
    int versionCode;
    String versionName = "";
    long progressMax;
    boolean progressVisible;
    int realScreenHeight;
    int realScreenHeightDp;
    int screenHeight;
    int screenHeightDp;
    int screenWidth;
    int screenWidthDp;
    boolean screenTouched;
    String revision = "";
    boolean scaling;
    double segmentCount;
    long segmentTime;
    String selectedItem = "";
    int serviceLockCount;
    int sourceMode;
    /**
     * Starts at -9999.0, the same starting value used for other unknown doubles.
     */
    double startHeight = -9999.0;
    int systemUiOffset;
    int targetSdk;
    int topInset;
    String trackBaseName = "";
    String trackName = "";
    long trackBeginTime;
    long trackEndTime;
    boolean useDeveloperHost;
    int volumeDownCount;
    int volumeUpCount;
    String waypointName = "";
    String waypointValue = "";
    int webViewScale;
    /**
     * Twelve entries, matching the second dimension of pageColors and pageWidgetViews.
     */
    int[] widgetHeights = new int[12];
    int windowHeight;
    int zoomLevel;
    boolean useSdCard;
    boolean status_messages_disabled;
    boolean singleClickEnabled;

    /**
     * Each abstract hook from here on must be implemented by a concrete subclass. Code in this
     * class calls showError, and the other hooks are called from outside this class.
     */
    abstract void addPageRow(android.widget.LinearLayout container);

    abstract void applyLanguage(String language);

    abstract void bindSeekBar(SeekBar seekBar);

    abstract void checkPermissions();

    abstract void copyFile(File source, File destination, boolean recreateTarget);

    abstract void setTopMargin(View view, int margin);

    abstract void initSensors();

    abstract void initViews();

    abstract void loadSettings();

    abstract void logEvent(long key, String value, String label);

    abstract void onHostChosen(String host);

    abstract void openSettings();

    abstract void pauseTracking();

    abstract void releaseSensors();

    abstract void refreshViews();

    abstract void handleTimeout(String reason);

    abstract void resetTrip();

    abstract void resumeTracking();

    abstract void saveSettings();

    abstract void showLoginDialog(String userName);

    abstract void selectColorTheme(int index);

    abstract void setBacklight(boolean reduce);

    abstract void setPageColors(int page, int colorIndex);

    abstract void setPageIndex(int index);

    abstract void setupPages();

    /**
     * formatLocalized calls this with the exception text when formatting fails.
     */
    abstract void showError(String error);

    abstract void showMessage(String message);

    abstract void showPage(View pageView, int pageIndex);

    abstract void startLocationUpdates();

    abstract void startRecording();

    abstract void stopLocationUpdates();

    abstract void stopRecording();

    abstract void styleImageButton(ImageButton button);

    abstract void styleTitle(TextView titleView);

    abstract void updateBattery();

    abstract void updateCharts();

    abstract void updateDisplay();

    abstract void updateElapsedTime(long elapsedTime);

    abstract void updateGpsStatus();

    abstract void updateMap();

    abstract void updateStatistics();

    abstract void updateTrackingState();

    abstract void vibrate(int milliseconds);

    /**
     * Returns an ascent value from trackStats, not a speed. It uses source 2 when heartrateSensor
     * is non-null and useBarometerAltitude is set, otherwise source 1 if useSrtm3Altitude is set,
     * otherwise source 0. trackStats must be set before calling.
     */
    public final double getAverageSpeed() {
        // With heartrateSensor null, the first branch is taken whatever useBarometerAltitude
        // holds.
        if (heartrateSensor == null || !useBarometerAltitude) {
            return useSrtm3Altitude ? trackStats.getAscent(1) : trackStats.getAscent(0);
        } else {
            return trackStats.getAscent(2);
        }
    }

    /**
     * Returns a descent value from trackStats, using the same source choice as getAverageSpeed: 2
     * with heartrateSensor and barometer, otherwise 1 with useSrtm3Altitude, otherwise 0.
     */
    public final double getMaxSpeed() {
        if (heartrateSensor == null || !useBarometerAltitude) {
            return useSrtm3Altitude ? trackStats.getDescent(1) : trackStats.getDescent(0);
        } else {
            return trackStats.getDescent(2);
        }
    }

    /**
     * Reads the altitude from sensorValues instead of trackStats, picking an index with the same
     * three fields as the getters around it.
     */
    public final double getCurrentAltitude() {
        if (heartrateSensor == null || !useBarometerAltitude) {
            // Index 1 is used only while it holds a real value. For example, with useSrtm3Altitude
            // true and sensorValues[1] still at -9999.0, the result falls back to sensorValues[0].
            return useSrtm3Altitude && sensorValues[1] != -9999 ? sensorValues[1] : sensorValues[0];
        } else {
            return sensorValues[2];
        }
    }

    /**
     * Returns a slope value from trackStats, not a cadence, using the same source choice as the
     * ascent and descent getters.
     */
    public final double getCadence() {
        if (heartrateSensor == null || !useBarometerAltitude) {
            return useSrtm3Altitude ? trackStats.getSlope(1) : trackStats.getSlope(0);
        } else {
            return trackStats.getSlope(2);
        }
    }

    /**
     * Formats with String.format and turns any formatting exception into an empty result instead
     * of letting it reach the caller.
     */
    final String formatLocalized(String format, Object... args) {
        final String result;

        try {
            // Locale.US fixes the decimal separator to a period whatever the device locale is. For
            // example, formatLocalized("%.1f", 3.14159) gives "3.1".
            result = String.format(Locale.US, format, args);
        }
        catch (Exception e) {
            // On failure, for example with a format that doesn't match its arguments, the
            // exception text goes to showError and the caller receives "".
            showError(e.toString());
            return "";
        }

        return result;
    }

    /**
     * Zählt die aktiven Seiten.
     */
    public final int countVisiblePages() {
        // Loops over pageViews.length (nine) but reads pageShown, so the two arrays must stay at
        // least that long.
        int count = 0;
        for (int i = 0; i < pageViews.length; i++) {
            if (pageShown[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Liefert den Index der aktiven Seite zur (zyklischen) Position slot.
     */
    public final int pageIndexForSlot(int slot) {
        // Needs at least one shown page: when countVisiblePages returns 0, the int modulo throws
        // ArithmeticException. A negative slot stays negative after %, never reaches 0 below, and
        // ends with page 0.
        slot = slot % countVisiblePages();
        int i = 0;
        while (i < pageViews.length) {
            // The && skips the decrement for hidden pages, so slot counts only shown ones. For
            // example, with pages 0, 1 and 3 shown and slot 4, slot becomes 1; page 0 lowers it to
            // 0, and page 1 matches, so the result is 1.
            if (pageShown[i] && slot-- == 0) {
                break;
            }
            i++;
        }
        // Falls back to page 0 if the loop passes the last page without a match.
        return (i < pageViews.length) ? i : 0;
    }
}
