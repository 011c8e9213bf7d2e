package com.cyratia.stracks;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.LineChartView;

import app.net.TracksClient;

import java.io.File;

/**
 * The last link of the main activity's chain (sTracksRoot ... sTracksTimer), below
 * sTracksActivity: it sets the activity up and implements the hooks of sTracksRoot
 * that no other link implements.
 */
public abstract class sTracksInit extends sTracksTimer {

	/** The splash screen's views on the home page: the spinning crank is the progress ring. */
	final void findSplashViews() {
		// The two logos double as the progress ring and its background.
		progressRing = runtracksLogo;
		progressRingBack = sportstracksLogo;
		progressPanel = homePage.findViewById(R.id.progress_panel);
		progressText = (TextView) homePage.findViewById(R.id.progress_text);
		iconTop = homePage.findViewById(R.id.icon_top);
		iconBottom = homePage.findViewById(R.id.icon_bottom);
		iconLabel = homePage.findViewById(R.id.icon_label);
		// The popup panel and the popup layer are both the message text view.
		popupPanel = popupLayer = messageText;
	}

	/**
	 * The settings, the folders, the sensors and their listeners, the service's broadcasts
	 * and the update check.
	 */
	final void initActivity() {
		logMessage("init_activity");

		stravaClient = new StravaSession(this);
		// the update check downloads into the tmp folder; readConfig gives it its host
		gpsListener = new UpdateProgressListener(activityRef, activityRef, folder(filesDir, "tmp"), appVersion);
		// readConfig runs before the folders and the crash report check, which read userName and
		// serverHost from it.
		readConfig();
		SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
		applyLanguage(prefs.getString("language", defaultLanguage));

		trackFolder = folder(filesDir, "Tracks");
		courseFolder = folder(filesDir, "Courses");
		waypointDir = folder(filesDir, "WayPoints");
		srtmDir = folder(filesDir, "srtm3");
		defaultMapsFolder = folder(filesDir, "maps");
		importFolder = folder(filesDir, "import");
		pickerDir = folder(filesDir, "gps");
		// The tmp folder already exists, because it was made for the update listener above; the
		// gpx and kml files go in it.
		File tmpFolder = new File(filesDir, "tmp");
		homeFolder = internalFolder = filesDir;
		photoDir = waypointFile = waypointDir;
		gpxFile = new File(tmpFolder, "track.gpx");
		kmlFile = new File(tmpFolder, "track.kml");
		sensorFile = new File(filesDir, "sensors.txt");
		// The crash log and the data file are the same file.
		crashLogFile = dataFile = new File(filesDir, "crash_report.txt");
		renamedLogFile = new File(filesDir, "crash_report_sent.txt");
		// a crash report from the last run goes to the track server (BackgroundTask3 renames it when sent)
		if (crashLogFile.exists() && !userName.equals("")) {
			TracksClient client = new ClientLogBridge(this, this, appVersion, 0);
			client.setHost(serverHost);
			client.setPort(9667);
			client.setTimeout(requestTimeout);
			client.setUser(userName);
			client.setPassword("no_check");
			new BackgroundTask3(this, client, 1).start();
		}
		// A track file that is already set is kept; otherwise it defaults to the gps folder.
		if (currentTrackFile == null)
			currentTrackFile = new File(pickerDir, "current_track.gps");

		trackStats = new EmptyCallback();

		// the ANT+ services that the ANT+ panel names, by their installed versions (null: not installed)
		antPluginsVersion = packageVersion("com.dsi.ant.plugins.antplus");
		antRadioVersion = packageVersion("com.dsi.ant.service.socket");
		antUsbVersion = packageVersion("com.dsi.ant.usbservice");

		// the barometer gives the altitude, the orientation sensor the compass (registered in rotation mode 2)
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// getDefaultSensor returns null on a device without that sensor.
		heartrateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		powerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorListener = new OrientationSensorListener(activityRef);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// GnssStatus callbacks exist only from API 24; older systems get the GpsStatus listener.
		if (Build.VERSION.SDK_INT >= 24)
			locationManager.registerGnssStatusCallback(new GnssStatusListener(activityRef));
		else
			locationManager.addGpsStatusListener(new SatelliteStatusListener(activityRef));

		trackReceiver = new TrackBroadcastReceiver(activityRef);
		IntentFilter filter = new IntentFilter();
		// The receiver hears only these three actions.
		filter.addAction("sTracks_Provider_Track_Cmd");
		filter.addAction("STRACKS_UPDATE_DEVICE_MESSAGE");
		filter.addAction("STRACKS_UPDATE_TRACKPOINT");
		registerReceiver(trackReceiver, filter);

		saveConfig(true);
		handleIntent(getIntent());
		new ActionTask(9, this).start();

		// Set last, so it is true only once every step above has completed without throwing.
		initialized = true;
	}

	/**
	 * Returns the File whether or not mkdirs succeeded; a failure only shows when the folder is
	 * used.
	 */
	final File folder(File parent, String name) {
		File folder = new File(parent, name);
		if (!folder.exists())
			folder.mkdirs();
		return folder;
	}

	/**
	 * The main layout's views, the nine pages of the pager with their fields, charts and map,
	 * the menu and the button listeners; then a track that was being recorded goes on.
	 */
	final void initLayout() {
		logMessage("init_layout");

		layoutInflater = getLayoutInflater();
		decorView = getWindow().getDecorView();
		rootView = rootLayout;
		windowHeight = screenHeight;
		pagerWidth = screenWidth;
		// topInset is in pixels, bottomBarDp in dp.
		topInset = dpToPx(60);
		bottomBarDp = 60;
		baseTextSize = 36;

		trackTopBar = findViewById(R.id.title_bar);
		trackLayout = findViewById(R.id.track_layout);
		trackBottomBar = findViewById(R.id.footer);
		startButtonBar = findViewById(R.id.buttons);
		startInfoView = findViewById(R.id.version_info);
		startLogoView = runtracksLogo;
		menuAnchor = findViewById(R.id.menu_anchor);
		gpsIcon = (ImageView) findViewById(R.id.title_image1a);
		heartIcon = (ImageView) findViewById(R.id.title_image1b);
		powerIcon = (ImageView) findViewById(R.id.title_image1c);
		cadenceIcon = (ImageView) findViewById(R.id.title_image1d);
		statusLabel = (TextView) findViewById(R.id.title_text);
		trackStatusView = statusLabel;
		lockIndicator = findViewById(R.id.title_progress);
		iconView = (ImageView) findViewById(R.id.title_image_lock);
		pagerOverlay = findViewById(R.id.pager_overlay);
		lapButton = (Button) findViewById(R.id.footer_button1);
		centerButton = (Button) findViewById(R.id.footer_button2);
		rightButton = (Button) findViewById(R.id.footer_button3);

		// the map and its overlay: the track, the course, the waypoints
		mapView = new TrackViewBridge(activityRef, activityRef, mapTileSource, defaultMapsFolder);
		exportWriter = new LayoutMessageBridge(activityRef, activityRef);
		mapView.setOverlay(exportWriter);
		exportWriter.setTileDirectory(srtmDir);
		applyMapSettings();
		exportWriter.setWaypointIcon(BitmapFactory.decodeResource(getResources(), R.drawable.wpoint_red20));
		compassView = mapView;

		// pages 0-2: data fields only
		for (int page = 0; page < 3; page++) {
			LinearLayout dataPage = new LinearLayout(this);
			dataPage.setOrientation(LinearLayout.VERTICAL);
			pageViews[page] = dataPage;
		}

		// page 3: the map
		pageViews[3] = layoutInflater.inflate(R.layout.page_map, null);
		FrameLayout mapFrame = (FrameLayout) pageViews[3].findViewById(R.id.track_map);
		// Index 0 puts the map under the page's buttons in drawing order.
		mapFrame.addView(mapView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The id must exist on the page, or setOnClickListener throws; a button that is not an
		// ImageButton is returned as null.
		topButton = pageButton(3, R.id.button_sat, 21);
		bottomButton = pageButton(3, R.id.button_reset, 3);
		gpsButton = pageButton(3, R.id.button_home, 17);
		recordButton = pageButton(3, R.id.button_rain, 16);
		pageButton(3, R.id.button_zoom, 0);
		pageButton(3, R.id.button_search, 18);
		lockButton = pageButton(3, R.id.button_lock, 19);
		compassButton = pageButton(3, R.id.button_mode, 20);
		pageButton(3, R.id.button_zoom_in, 22);
		pageButton(3, R.id.button_zoom_out, 23);
		logoView = pageViews[3].findViewById(R.id.map_logo);
		radarLabel = (TextView) pageViews[3].findViewById(R.id.map_attribution);
		radarLabel.setOnClickListener(new LayoutClickListener2(activityRef, 1));

		// page 4: the satellites of GPS and of a second system
		pageViews[4] = layoutInflater.inflate(R.layout.page_satellites, null);
		gpsChartA = (BarChartView) pageViews[4].findViewById(R.id.bar_chart1);
		gpsChartB = (TextView) pageViews[4].findViewById(R.id.chart_title1_left);
		gpsChartC = (TextView) pageViews[4].findViewById(R.id.chart_title1_right);
		gpsChartD = (BarChartView) pageViews[4].findViewById(R.id.bar_chart2);
		gpsChartE = (TextView) pageViews[4].findViewById(R.id.chart_title2_left);
		gpsChartF = (TextView) pageViews[4].findViewById(R.id.chart_title2_right);
		gpsChartA.addSeries(Color.GREEN, 0, 1);
		gpsChartD.addSeries(Color.GREEN, 0, 1);

		// pages 5-8: altitudes (gps, srtm3, barometer, course), heart rate, cadence, speed, each with its average
		sensorSeries = chartPage(5, elevationProfileLabel, 4);
		heartSeries = chartPage(6, heartRateLabel, 2);
		cadenceSeries = chartPage(7, powerLabel, 2);
		speedSeries = chartPage(8, speedLabel, 2);
		statsPage = pageViews[5];
		altitudePage = pageViews[6];
		speedPage = pageViews[7];
		heartratePage = pageViews[8];
		chartTitle = elevationProfileLabel;

		// the main menu and the buttons
		menuController = new ActionMenuHandler(this, this, 0);
		menuController.setAnchorView(menuAnchor);
		menuController.addItemWithColor(waypointLabel, Color.BLACK, 1);
		menuController.addItemWithColor("Home", Color.BLACK, 2);
		menuController.addItemWithColor(tracksLabel, Color.BLACK, 11);
		menuController.addItemWithColor(coursesLabel, Color.BLACK, 16);
		menuController.addItemWithColor(waypointsLabel, Color.BLACK, 12);
		menuController.addItemWithColor(loadTrackLabel, Color.BLACK, 18);
		menuController.addItemWithColor(settingsLabel, Color.BLACK, 6);
		menuController.addItemWithColor(calibrationLabel, Color.BLACK, 10);
		menuController.addItemWithColor("ANT+ " + sensorsLabel, Color.BLACK, 13);
		menuController.addItemWithColor("Bluetooth " + sensorsLabel, Color.BLACK, 14);
		menuController.addItemWithColor("Accounts", Color.BLACK, 15);
		menuController.addItemWithColor("WWW", Color.BLACK, 7);
		menuController.addItemWithColor(permissionsLabel, Color.BLACK, 17);
		if (sTracksRoot.develEdition)
			menuController.addItemWithColor("Developer", Color.BLACK, 8);
		popupMenuLeft = menuController;

		lapButton.setOnClickListener(new LayoutClickListener2(activityRef, 13));
		centerButton.setOnClickListener(new LayoutClickListener2(activityRef, 14));
		rightButton.setOnClickListener(new LayoutClickListener2(activityRef, 15));
		lapButton.setOnLongClickListener(new LayoutLongClickListener(activityRef, 0));
		centerButton.setOnLongClickListener(new LayoutLongClickListener(activityRef, 1));
		rightButton.setOnLongClickListener(new LayoutLongClickListener(activityRef, 2));
		statusLabel.setOnClickListener(new LayoutClickListener2(activityRef, 24));
		statusLabel.setOnLongClickListener(new InitLongClickListener(activityRef, 0));
		iconView.setOnLongClickListener(new InitLongClickListener(activityRef, 1));

		// the pages' fields: as saved, else the defaults
		if (readLayout()) {
			for (int page = 0; page < pageViews.length; page++)
				layoutPage(page);
		}
		else
			initSensors();
		addPageListener();

		homePage.setVisibility(View.GONE);
		startButtonBar.setVisibility(View.GONE);
		trackTopBar.setVisibility(View.VISIBLE);
		trackLayout.setVisibility(View.VISIBLE);
		trackBottomBar.setVisibility(View.VISIBLE);
		// layoutReady must be true before refreshViews, which returns early otherwise.
		layoutReady = true;
		refreshViews();

		readWayPoints();
		// The waypoints are read first; a current_track.gps left from an earlier run is replayed
		// with resume true.
		if (currentTrackFile.exists())
			copyFile(currentTrackFile, null, true);
	}

	/**
	 * Null when the package is not installed.
	 */
	final String packageVersion(String name) {
		try {
			return getPackageManager().getPackageInfo(name, 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	final ImageButton pageButton(int page, int id, int kind) {
		View button = pageViews[page].findViewById(id);
		button.setOnClickListener(new LayoutClickListener2(activityRef, kind));
		return button instanceof ImageButton ? (ImageButton) button : null;
	}

	final LineChartView chartPage(int page, String title, int seriesCount) {
		pageViews[page] = layoutInflater.inflate(R.layout.page_chart, null);
		((TextView) pageViews[page].findViewById(R.id.chart_title)).setText(title);
		// LayoutClickListener2 4-11: fit (0) and zoom (1.5) of the chart on pages 5-8
		pageButton(page, R.id.button_zoom_fit, 4 + 2 * (page - 5));
		// Example: page 7 gets kinds 10 and 11.
		pageButton(page, R.id.button_zoom_in, 5 + 2 * (page - 5));
		LineChartView chart = (LineChartView) pageViews[page].findViewById(R.id.line_chart);
		// The chart is the pager width less a 30 dp margin.
		chart.getLayoutParams().width = pagerWidth - dpToPx(30);
		// seriesCount may be at most 4, one color each.
		int[] colors = { Color.BLUE, Color.GREEN, Color.RED, Color.GRAY };
		for (int i = 0; i < seriesCount; i++)
			chart.addSeries(colors[i], 0, 3f);
		return chart;
	}

	/** The page layout that saveLayout stores; false when none is stored yet. */
	final boolean readLayout() {
		SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
		// data_fields_0 marks a saved layout; without it nothing is read and the defaults stay.
		if (!prefs.contains("data_fields_0"))
			return false;
		// Every key falls back to the current value, so a key missing from a partly saved layout
		// keeps its default.
		dataFieldMargin = prefs.getInt("data_field_margin", dataFieldMargin);
		dataFieldRadius = prefs.getInt("data_field_radius", dataFieldRadius);
		dataFieldBorder = prefs.getInt("data_field_border", dataFieldBorder);
		for (int page = 0; page < pageViews.length; page++) {
			activeColors[page] = new int[] { prefs.getInt("data_bg_clr1_" + page, activeColors[page][0]),
					prefs.getInt("data_bg_clr2_" + page, activeColors[page][1]) };
			pageSlots[page] = prefs.getInt("data_fields_" + page, pageSlots[page]);
			pageShown[page] = prefs.getBoolean("view_visible_" + page, pageVisible[page]);
			// Each page has 11 field colors, so pageColors[page] must hold at least 11 entries.
			for (int j = 0; j < 11; j++)
				pageColors[page][j] = prefs.getInt(formatLocalized("field-%d-%d", page, j), pageColors[page][j]);
		}
		for (int ii = 0; ii < buttonActionCodes.length; ii++)
			buttonActionCodes[ii] = prefs.getInt("button_action_" + ii, buttonActionCodes[ii]);
		return true;
	}

	/** Redraws the current page when the activity comes back. */
	final void resumeDisplay() {
		startLocationUpdates();
	}

	final void closePopup() {
		popupShown = false;
		popupMenuLeft.dismissPopup();
	}

	/** The buttons, the status bar and the current page. */
	@Override
	final void refreshViews() {
		// Does nothing before the layout is built or while a track is loading.
		if (!layoutReady || busy)
			return;
		updateStatusIcons();
		startLocationUpdates();
	}

	/** The display timeout while recording: the screen may go dark. */
	@Override
	final void handleTimeout(String reason) {
		// Released only when held, so a second timeout is a no-op.
		if (wakeLock != null && wakeLock.isHeld()) {
			logMessage(reason + ": " + buttonLabels[12]);
			wakeLock.release();
		}
	}

	/** Buttons and status icons for the recording state. */
	@Override
	final void updateTrackingState() {
		if (!layoutReady || busy)
			return;
		resumeTracking();
		updateStatusIcons();
	}

	/** Keeps the page layout after a page, field or map change. */
	@Override
	final void loadSettings() {
		saveLayout();
	}

	/** Applies the labels and the theme again to the views on screen. */
	@Override
	final void checkPermissions() {
		if (!layoutReady) {
			return;
		}
		resumeTracking();
		updateStatusIcons();
	}

	/** Applies the display settings (brightness) that the display dialog has just set or restored. */
	@Override
	final void setupPages() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 0 leaves the brightness to the system; 1..100 is a percentage, so 50 gives 0.5.
		params.screenBrightness = displayBrightness == 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : displayBrightness / 100f;
		getWindow().setAttributes(params);
		saveConfig(false);
	}

	@Override
	final void initViews() {
	}

	@Override
	final void openSettings() {
	}

	@Override
	final void startRecording() {
	}

	// ---- members that the helper classes call (below this line) ----

	/** Map button 3 (LayoutClickListener2) steps overlayMode through -1..2: -1 hides the track overlay. */
	final void updateOverlay() {
		// -1 removes the overlay; every other mode keeps exportWriter.
		mapView.setOverlay(overlayMode == -1 ? null : exportWriter);
		mapView.postInvalidate();
	}
}
