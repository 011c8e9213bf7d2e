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

public abstract class sTracksRoot extends Activity {
    public static final String[] serverHosts = new String[] { "main.service-host.example", "mirror-a.service-host.example", "mirror-b.service-host.example" };
    public static final String[] backupHosts = new String[] { "mirror-a.service-host.example", "mirror-b.service-host.example" };
    public static final String[] xServerHosts = new String[] { "aux.service-host.example", "mirror-a.service-host.example", "mirror-b.service-host.example" };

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

    public static String[] eventNames = new String[] {
        "Heartrate Sensor", "Power Sensor", "Movement detected", "GPS-Signal found", "GPS-Signal lost",
        "Timer Start", "Timer Stop", "New Lap", "Heartrate Limit", "Distance Notification", "Ascent Notification",
        "Ascent Limit 1", "Ascent Limit 2", "Ascent Limit 3", "Course Found", "Course Lost"
    };

    public static boolean valueNa = false;
    public static boolean valueOa = false;
    public static boolean valuePa = false;

    String labelA;
    String labelA0;
    String labelA1;
    String labelB;
    String labelB0;
    String labelB1;
    String labelC;
    String labelC0;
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
    MyViewPager valueG4;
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
    String labelI6;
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
    String labelL0;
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
    String labelN0;
    String labelN1;
    PowerManager.WakeLock wakeLock;
    TextView valueN4;
    Button valueN5;
    String labelN6;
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
    LayoutInflater valueP3;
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
    String labelS6;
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
    String labelX6;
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
    String labelLb1;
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
    BleScanActivityBase bleActivity;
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
    BarChartView valueLk4;
    File valueLk5;

    String labelLl0;
    String labelLl1;
    BarChartView valueLl4;
    File valueLl5;

    String labelLm0;
    String labelLm1;
    TextView valueLm4;
    File valueLm5;

    String labelLn0;
    String labelLn1;
    TextView valueLn4;
    File valueLn5;

    String labelLo0;
    String labelLo1;
    TextView valueLo4;
    File valueLo5;

    String labelLp0;
    String labelLp1;
    TextView valueLp4;
    File valueLp5;
    Location valueLp6;
    SensorEventListener sensorListener;

    String labelLq0;
    String labelLq1;
    LineChartView valueLq4;
    File valueLq5;
    Location valueLq6;

    String labelLr0;
    String labelLr1;
    sTracksActivity activityRef;
    TextView valueLr4;
    File valueLr5;
    Location valueLr6;

    String labelLs0;
    String labelLs1;
    Handler uiHandler;
    LineChartView valueLs4;
    File valueLs5;
    Location valueLs6;

    String labelLt0;
    String labelLt1;
    TextView valueLt4;
    File valueLt5;
    Location valueLt6;

    String labelLu0;
    String labelLu1;
    LocationManager locationManager;
    LineChartView valueLu4;
    File valueLu5;
    Location valueLu6;

    String labelLv;
    String labelLv0;
    String labelLv1;
    BroadcastReceiver batteryReceiver;
    TextView valueLv4;
    File valueLv5;

    String labelLw;
    String labelLw0;
    String labelLw1;
    LineChartView valueLw4;
    File valueLw5;
    VersionUpdater gpsListener;

    String labelLx;
    String labelLx0;
    String labelLx1;
    LineChartView valueLx4;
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
    MyScrollView valueLz4;
    TrackWriter importReader;

    String serverHost = serverHosts[0];
    String xServerHost = xServerHosts[0];
    String backupHost = backupHosts[0];
    int serverPort = 9668;
    int requestTimeout = 10000;

    boolean isRecording = false;

    int sensorState = 0;
    boolean isPaused = false;

    String statusText = "";
    String placeholderText = "...";

    long startTimeMillis = 0L;
    long updateIntervalMillis = 10000L;

    String[] pageTitles = new String[75];
    int[][] pageWidgets = new int[9][12];
    PageWidget[][] pageWidgetViews = new PageWidget[9][12];
    int[] buttonIds = new int[] { 2, 3, 4, 5, 9, 11, 12, 13, 16 };
    String[] buttonLabels = new String[17];
    String[] buttonActionNames = new String[] { "Left (short)", "Middle (short)", "Right (short)", "Left (long)", "Middle (long)", "Right (long)", "Title (click)", "Title (long)", "Volume +", "Volume -", "Page (double)" };
    int[] defaultActionCodes = new int[] { 1, 2, 0, 5, 10, 13, 16, 9, 16, 16, 12 };
    int[] actionCodes = defaultActionCodes.clone();
    String labelLg2 = "";
    String labelLh2 = "";
    String labelLi2 = "";
    String language = "English";
    String defaultLanguage = "English";
    int valueLl2 = 2;
    public int valueLm2 = 2;
    int valueLn2 = 2;
    public int valueLo2 = 2;
    boolean useMetricUnits = true;
    int valueLq2 = 0;
    long lastUpdateTime = 0L;
    String labelLw2 = "";

    {
        new Random(1234567L);
    }

    int valueLx2 = 64;
    int valueLy2 = 0;
    int valueLz2 = 16;
    int valueA2 = 0;
    int valueB2 = 50;

    float[] speedHistory = new float[64];
    float[] distanceHistory = new float[64];
    float[] altitudeHistory = new float[64];
    int[] heartrateHistory = new int[64];
    int[] powerHistory = new int[64];
    boolean[] pageEnabledHistory = new boolean[64];
    boolean[] valueI2 = new boolean[64];
    boolean[] valueJ2 = new boolean[64];
    int valueP2 = 10;
    long valueQ2 = 0L;
    long valueR2 = 0L;
    int valueS2 = 0;
    boolean valueLh3 = false;

    View[] pageViews = new View[9];
    String[] pageNames = new String[] {
        androidx.core.widget.d_2.r(new StringBuilder(), labelLu0, " 1"),
        androidx.core.widget.d_2.r(new StringBuilder(), labelLu0, " 2"),
        androidx.core.widget.d_2.r(new StringBuilder(), labelLu0, " 3"),
        labelC0, labelLb1, labelB1, labelL0, labelN0, labelA1
    };
    boolean[] pageVisible = new boolean[] { true, true, false, true, true, true, false, false, false };
    boolean[] pageSelectable = new boolean[] { true, true, true, true, true, true, true, true, true };
    int[] pageOrder = new int[] { 8, 8, 9, 0, 2, 2, 2, 2, 2 };
    int[][] colorThemes = new int[][] { themeColor0, themeColor1, themeColor2, themeColor3, themeColor4, themeColor5, themeColor6, themeColor7, themeColor8, themeColor9 };
    int[][] colorThemeCopies = new int[][] { themeColor0.clone(), themeColor2.clone(), themeColor7.clone(), themeColor7.clone(), themeColor8.clone(), themeColor8.clone(), themeColor7.clone(), themeColor7.clone(), themeColor7.clone() };
    int[][] valueLq3 = colorThemeCopies.clone();
    String labelLr3 = "Road@MTB@Spinning@null";
    String labelLs3 = "";
    String labelLt3 = "Home@null";
    String labelLu3 = "";
    String labelLv3 = "Marathon@Training@null";
    String labelLw3 = "";
    boolean[] pageActive = new boolean[9];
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
    String labelA5 = "";
    String labelB5 = "";
    String labelC5 = "";
    String labelD5 = "";
    StravaApi stravaApi = null;
    String labelF5 = "";
    String labelG5 = "";
    long valueH5 = 0L;
    String labelI5 = "";
    long valueP5 = 0L;
    float valueQ5 = 180.0F;
    float valueR5 = 70.0F;
    int valueS5 = 180;
    int valueT5 = 160;
    boolean valueU5 = false;
    long valueV5 = 0L;
    long valueW5 = 0L;
    int valueX5 = 0;

    float valueY5 = 25.0F;
    boolean valueZ5 = false;

    float valueLa6 = 1.0F;
    float valueLb6 = 1.0F;
    float valueLc6 = 50.0F;
    float valueLd6 = 50.0F;
    long valueLe6 = 10000L;
    long valueLf6 = 10000L;
    float valueLg6 = 5.0F;
    float valueLh6 = 5.0F;
    float valueLi6 = 1.0F;
    float valueLj6 = 1.0F;
    float valueLk6 = 3.0F;
    float valueLl6 = 3.0F;
    int valueLm6 = 1000;
    int valueLn6 = 1000;
    int valueLo6 = 0;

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
    String labelF6 = "";
    String labelG6 = "";
    String labelH6 = "";
    int valueJ6 = -1;

    String labelK6 = "";
    String labelL6 = "";
    String labelM6 = "";
    int valueO6 = -1;

    String labelP6 = "";
    String labelQ6 = "";
    String labelR6 = "";
    int valueT6 = -1;

    String labelU6 = "";
    String labelV6 = "";
    String labelW6 = "";
    int valueY6 = -1;

    ArrayList valueZ6 = new ArrayList<>();
    ArrayList valueLa7 = new ArrayList<>();
    ArrayList valueLb7 = new ArrayList<>();
    ArrayList valueLc7 = new ArrayList<>();

    String labelLe7 = "";
    String labelLf7 = "";
    String labelLg7 = "";
    String labelLh7 = "";
    boolean valueLi7 = true;
    int valueLj7 = 0;

    String labelLk7 = "";
    String labelLl7 = "";
    String labelLm7 = "";
    String labelLn7 = "";
    boolean valueLo7 = true;
    int valueLp7 = 0;

    String labelLq7 = "";
    String labelLr7 = "";
    String labelLs7 = "";
    boolean valueLt7 = true;
    int valueLu7 = 0;

    String labelLv7 = "";
    String labelLw7 = "";
    String labelLx7 = "";
    boolean valueLy7 = true;
    int valueLz7 = 0;

    String labelA7 = "";
    String labelB7 = "";
    String labelC7 = "";
    boolean valueD7 = true;
    int valueE7 = 0;
    int valueF7 = 100;
    int valueG7 = 100;
    int valueH7 = 10;
    int valueI7 = 10;

    int[] ascentLimits = new int[] { 1000, 1500, 2000 };
    int[] ascentLimitDefaults = ascentLimits.clone();
    String[] soundKeys = new String[] { "ecg", "theetone", "beep", "silent", "silent", "silent", "silent", "silent",
        "ecg", "silent", "tts", "cowbell", "hawkcall", "jodel", "tts", "tts" };
    String[] soundNames = new String[] { "ECG", "Theetone", "Beep", "Lautlos", "Lautlos", "Lautlos", "Lautlos", "Lautlos", "ECG",
        "Lautlos", "Sprachausgabe", "Kuhglocken", "Adlerschrei", "Jodeln", "Sprachausgabe", "Sprachausgabe" };
    String[] soundKeyDefaults = soundKeys.clone();
    String[] soundNameDefaults = soundNames.clone();
    int valueP7 = 85;
    int valueQ7 = 85;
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
    String labelLn8 = "OSM Road";
    String labelLo8 = "OSM Road";
    int valueLp8 = Color.argb(255, 255, 0, 0);
    int valueLq8 = valueLp8;
    int valueLr8 = 7;
    int valueLs8 = 7;
    int valueLt8 = Color.argb(85, 0, 0, 255);
    int valueLu8 = valueLt8;
    int valueLv8 = 8;
    int valueLw8 = 8;
    int valueLx8 = 9;
    int valueLy8 = 9;
    int valueLz8 = 0;
    int valueA8 = 0;
    boolean valueB8 = false;
    boolean valueC8 = false;
    int valueJ8 = 0;
    int valueL8 = 32;
    int valueX8 = 60;
    int valueY8 = 10;
    int valueZ8 = 0;

    double valueLg9 = -9999.0;
    double[] sensorValues = new double[] { -9999.0, -9999.0, -9999.0, -9999.0 };
    double valueLi9 = -9999.0;
    float valueLj9 = -100.0F;
    float valueLk9 = -100.0F;
    float valueLl9 = -100.0F;
    int valueLm9 = 0;
    int valueLn9 = 0;
    int valueLo9 = 0;
    int valueLp9 = 120;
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
    boolean valueLla = true;
    boolean valueLma = true;
    int valueLna = 0;
    int valueLoa = 0;
    float valueLqa = 0.0F;
    DataView dataView = null;
    String compassPattern = "-----|-----N-----|-----NO----|-----O-----|-----SO----|-----S-----|-----SW----|-----W-----|-----NW----|-----N-----|-----xxxxx";

    Waypoint[] courseSegments = new Waypoint[256];
    int valueLua = 0;
    ImageView mapImageView = null;
    DialogFragmentBuilder settingsStore = null;

    abstract void addPageRow(android.widget.LinearLayout container);

    abstract void applyLanguage(String language);

    abstract void bindSeekBar(SeekBar seekBar);

    abstract void checkPermissions();

    abstract void copyFile(File source, File destination, boolean recreateTarget);

    abstract void hidePage(View pageView, int pageIndex);

    abstract void initSensors();

    abstract void initViews();

    abstract void loadSettings();

    abstract void logEvent(long key, String value, String label);

    abstract void onHostChosen(String host);

    abstract void openSettings();

    abstract void pauseTracking();

    abstract void releaseSensors();

    abstract void resetTrip();

    abstract void resumeTracking();

    abstract void saveSettings();

    abstract void saveTrack(String filename);

    abstract void selectColorTheme(int index);

    abstract void setBacklight(boolean reduce);

    abstract void setPageColors(int page, int colorIndex);

    abstract void setPageIndex(int index);

    abstract void setupPages();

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

    public final double getAverageSpeed() {
        if (heartrateSensor == null || !valueLma) {
            return valueLla ? trackStats.getAscent(1) : trackStats.getAscent(0);
        } else {
            return trackStats.getAscent(2);
        }
    }

    public final double getMaxSpeed() {
        if (heartrateSensor == null || !valueLma) {
            return valueLla ? trackStats.getDescent(1) : trackStats.getDescent(0);
        } else {
            return trackStats.getDescent(2);
        }
    }

    public final double getHeartrate() {
        if (heartrateSensor == null || !valueLma) {
            return valueLla && sensorValues[1] != -9999 ? sensorValues[1] : sensorValues[0];
        } else {
            return sensorValues[2];
        }
    }

    public final double getCadence() {
        if (heartrateSensor == null || !valueLma) {
            return valueLla ? trackStats.getSlope(1) : trackStats.getSlope(0);
        } else {
            return trackStats.getSlope(2);
        }
    }

    final String formatLocalized(String format, Object... args) {
        final String result;

        try {
            result = String.format(Locale.US, format, args);
        }
        catch (Exception e) {
            showError(e.toString());
            return "";
        }

        return result;
    }

    /**
     * Zählt die aktiven Seiten.
     */
    public final int countVisiblePages() {
        int count = 0;
        for (int i = 0; i < pageViews.length; i++) {
            if (pageActive[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Liefert den Index der aktiven Seite zur (zyklischen) Position slot.
     */
    public final int pageIndexForSlot(int slot) {
        slot = slot % countVisiblePages();
        int i = 0;
        while (i < pageViews.length) {
            if (pageActive[i] && slot-- == 0) {
                break;
            }
            i++;
        }
        return (i < pageViews.length) ? i : 0;
    }
}
