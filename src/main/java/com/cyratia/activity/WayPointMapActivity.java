/*
 * Shows a waypoint on an OsmRoadMapView and wires the buttons that act on it. onCreate reads the
 * waypoint, the home position, the zoom and the folder paths from the launching intent's extras.
 * It then builds the map with a WayPointOverlay, which marks home as the start and an existing
 * waypoint as the end, and adds the map to the layout. Each button click goes to an
 * ActionClickListener with a mode: 0–5 for the map tools, 6 for cancel and 7 for apply. When an
 * SRTM3 folder path is given, an Srtm3DownloadTask starts for the map location, followed by an
 * ActivityBackgroundTask in mode 3.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ToastMaker;
import app.geo.Srtm3ElevationSource;
import util.AppUtils;
import app.radar.MapView;

public class WayPointMapActivity extends Activity {
    WayPointMapActivity self = this;
    Display display;
    int screenWidth;
    TextView titleView;
    String title;
    TextView latitudeView;
    TextView longitudeView;
    ImageView imageView;
    MapView mapView;
    /**
     * Draws the home (start) and waypoint (end) markers on mapView.
     */
    WayPointOverlay waypointOverlay;
    ImageButton gpsButton;
    ImageButton locateButton;
    ImageButton zoomInButton;

    /**
     * The UI labels default to English and are replaced with German text in onCreate when language
     * is "Deutsch".
     */
    String language = "English";
    String cancelLabel = "Cancel";
    String applyLabel = "Apply";
    String searchLabel = "Search";
    String addressLabel = "Address";
    String cityLabel = "City";
    String streetLabel = "Street";

    /**
     * Comes from the intent. A name starting with "Home" marks the home waypoint, which gets the
     * title Home and no end marker.
     */
    String waypointName = "";
    boolean isNewWaypoint = false;

    String userName = "";

    String srtm3Path;
    String srtm3Url;
    /**
     * Non-null only when the intent supplies waypoint_srtm3_path; it decides whether the download
     * and background tasks start.
     */
    File srtm3Folder = null;
	String mapsPath;
	File mapsFolder;

    /**
     * Holds the Srtm3DownloadTask once it has started; while it is null, the background task is
     * skipped too.
     */
    Srtm3ElevationSource trackLoader = null;
    /**
     * The waypoint position shown on the map. It falls back to the map centre when the intent
     * gives coordinates of (0,0).
     */
    Location mapLocation = null;
    /**
     * The home position as a GPS-provider Location, or null when both home coordinates are zero.
     */
    Location homeLocation = null;

    /**
     * Created while the activity is being constructed on the main thread, so posted tasks run on
     * the UI thread.
     */
    Handler handler = new Handler();

	/**
	 * Wraps the text in a ToastMaker and posts it as UiActionTask mode 9 on the activity's
	 * handler, so the toast is shown from the handler's thread rather than the caller's.
	 */
	static void showMessage(WayPointMapActivity self, String message) {
		ToastMaker t = new ToastMaker(self, message);
		self.handler.post(new UiActionTask(self, t, 9));
	}

    /**
     * Recolours a drawable. The matrix ignores the source RGB and sets every pixel to r, g, b,
     * keeping only the source alpha scaled by a. For example, a = 2.5 turns alpha 100 into 250,
     * and results above 255 are clamped.
     */
    final Bitmap tintBitmap(int resid, int r, int g, int b, float a) {
	    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
	    Bitmap newbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(newbitmap);
	    Paint paint = new Paint();
	    float[] colorMatrix = {
	       0, 0, 0, 0, r,
	       0, 0, 0, 0, g,
	       0, 0, 0, 0, b,
	       0, 0, 0, a, 0};
	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new ColorMatrix(colorMatrix));
	    paint.setColorFilter(filter);
	    canvas.drawBitmap(bitmap, 0, 0, paint);
	    return newbitmap;
    }

    /**
     * Hides the list and new buttons, then binds the six map tool buttons to ActionClickListener
     * modes 0–5. The home, locate and zoom-in icons are tinted grey (96,96,96) on road maps and
     * (255,255,128) on satellite maps; the home icon's alpha is boosted 2.5 times.
     */
    final void setupButtons () {
    	ImageButton btnList, btnNew;
    	int ir = 96, ig = 96, ib = 96;
    	if (mapView.isSatellite()) {
    		ir = 255;
    		ig = 255;
    		ib = 128;
    	}
        btnList = (ImageButton) findViewById(R.id.buttonList);
        btnNew = (ImageButton) findViewById(R.id.buttonNew);
        btnList.setVisibility(View.GONE);
        btnNew.setVisibility(View.GONE);

        gpsButton = (ImageButton) findViewById(R.id.buttonGps);
        gpsButton.setImageBitmap(tintBitmap(R.drawable.home, ir, ig, ib, 2.5f));
        gpsButton.setOnClickListener(new ActionClickListener(this, 0));

        locateButton = (ImageButton) findViewById(R.id.buttonLocateMe);
        locateButton.setImageBitmap(tintBitmap(R.drawable.locate_me, ir, ig, ib, 1));
        locateButton.setOnClickListener(new ActionClickListener(this, 1));

        zoomInButton = (ImageButton) findViewById(R.id.buttonZoomIn);
        zoomInButton.setImageBitmap(tintBitmap(R.drawable.zoom_in, ir, ig, ib, 1));
        zoomInButton.setOnClickListener(new ActionClickListener(this, 2));

        ImageButton zoomOutButton = (ImageButton) findViewById(R.id.buttonZoomOut);
        zoomOutButton.setOnClickListener(new ActionClickListener(this, 3));

        ImageButton elevationButton = (ImageButton) findViewById(R.id.buttonElevation);
        elevationButton.setOnClickListener(new ActionClickListener(this, 4));

        ImageButton searchButton = (ImageButton) findViewById(R.id.buttonSearch);
        searchButton.setOnClickListener(new ActionClickListener(this, 5));
    }

     @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setup(this);
        setContentView(R.layout.waypoint_map);

        self = this;

        // screenWidth is the default display's width in pixels; it later sets the marker size.
        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        // set default dialog display method for all activities
        DialogFragmentBuilder.defaultStyle = 2;

        // get intent data
        Intent intent = getIntent();
        // Read outside the extras check below and passed to the download task together with the
        // SRTM3 folder.
        if (intent.hasExtra("waypoint_srtm3_url")) {
            srtm3Url = intent.getStringExtra("waypoint_srtm3_url");
        }

        // Without extras, all coordinates stay 0, zoom stays 12 and the labels stay English.
        Bundle b = intent.getExtras();
        double latitude = 0;
        double longitude = 0;
        double altitude = 0;
        double homeLatitude = 0;
        double homeLongitude = 0;
        double homeAltitude = 0;
        int zoom = 12;
        if (b != null) {
            language = b.getString("waypoint_language");
            waypointName = b.getString("waypoint_name");
            isNewWaypoint = b.getBoolean("waypoint_new");
            latitude = b.getDouble("waypoint_latitude", 0);
            longitude = b.getDouble("waypoint_longitude", 0);
            altitude = b.getDouble("waypoint_altitude", 0);
            homeLatitude = b.getDouble("waypoint_home_latitude", 0);
            homeLongitude = b.getDouble("waypoint_home_longitude", 0);
            homeAltitude = b.getDouble("waypoint_home_altitude", 0);
            userName = b.getString("waypoint_user");
            b.getString("waypoint_password");
            zoom = b.getInt("waypoint_zoom");
        	if ((srtm3Path = b.getString("waypoint_srtm3_path")) != null) {
        		srtm3Folder = new File(srtm3Path);
        	}
        	if ((mapsPath = b.getString("waypoint_maps_path")) != null) {
        		mapsFolder = new File(mapsPath);
        	}
        }

        // A maps path is required; without one, a message is posted and the activity is finished.
        if (mapsPath == null) {
        	showMessage(this, "Maps Folder undefined");
        	finish();
        }

        homeLocation = null;
        // Home counts as set when either coordinate is non-zero; (0,0) means no home.
        if ((homeLatitude != 0 || homeLongitude != 0)) {
            homeLocation = new Location(LocationManager.GPS_PROVIDER);
            homeLocation.setLatitude(homeLatitude);
            homeLocation.setLongitude(homeLongitude);
            homeLocation.setAltitude(homeAltitude);
        }

        if (language.equals("Deutsch")) {
            cancelLabel = "Abbrechen";
            applyLabel = "Übernehmen";
            searchLabel = "Suchen";
            addressLabel = "Adresse";
            cityLabel = "Stadt";
            streetLabel = "Straße";
        }

        // The title is "Waypoint" for a new waypoint, "Home" for names starting with Home, and
        // otherwise the name itself.
        if (isNewWaypoint)
            title = "Waypoint";
        else if (waypointName.startsWith("Home"))
            title = "Home";
        else
            title = waypointName;

        // Cancel and Apply go to ActionClickListener modes 6 and 7; both are hidden when the
        // intent carries no extras.
        Button btnCancel = (Button) findViewById(R.id.buttonCancel);
        btnCancel.setText(cancelLabel);
        btnCancel.setOnClickListener(new ActionClickListener(this, 6));
        Button btnApply = (Button) findViewById(R.id.buttonApply);
        btnApply.setText(applyLabel);
        btnApply.setOnClickListener(new ActionClickListener(this, 7));

        if (b == null) {
            btnCancel.setVisibility(View.GONE);
            btnApply.setVisibility(View.GONE);
        }

        Runtime.getRuntime().maxMemory();

        titleView = (TextView) findViewById(R.id.textTop);
        GradientDrawable titleBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff5070a8, 0xff003050, 0xff204080});
        titleView.setBackground(titleBackground);
        titleView.setText(title);
        latitudeView = (TextView) findViewById(R.id.textLatitude);
        longitudeView = (TextView) findViewById(R.id.textLongitude);
        imageView = (ImageView) findViewById(R.id.imageView1);

        // The map starts at zoom 16 and receives the requested zoom only after the overlay,
        // buttons and location are in place.
        mapView = new OsmRoadMapView(this, this, mapsFolder);
        mapView.setSource("OSM Road");
        mapView.setStorage(9668, "mapserver.example");
        mapView.setZoom(16);
        waypointOverlay = new WayPointOverlay(this);
        mapView.setOverlay(waypointOverlay);
        waypointOverlay.startBitmap = BitmapFactory.decodeResource(getResources(), 2130903137);
        waypointOverlay.endBitmap = BitmapFactory.decodeResource(getResources(), 2130903215);
        // Home is the start marker; the end stays empty until it is known to be an existing
        // waypoint.
        waypointOverlay.setStartEnd(homeLocation, null);
        // The marker size scales with screen width, e.g. 18 px on a 1080-pixel screen.
        waypointOverlay.markerSize = screenWidth / 60f;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// Add the mapView to the linearLayout
		linearLayout.addView(mapView, 0);

		// Must come after mapView is created, because setupButtons reads mapView.isSatellite() to
		// choose the icon tint.
		setupButtons();
        // Coordinates of exactly (0,0) mean none were given, so the map's centre offset position
        // is used with altitude 0.
        if (latitude == 0 && longitude == 0) {
            double p[] = new double[2];
            mapView.getCenterOffsetLatLon(p);
            latitude = p[0];
            longitude = p[1];
            altitude = 0;
        }
        mapLocation = new Location("map");
        mapLocation.setLatitude(latitude);
        mapLocation.setLongitude(longitude);
        mapLocation.setAltitude(altitude);

        // Only an existing waypoint that is not home gets an end marker at its position.
        if (!isNewWaypoint && !waypointName.startsWith("Home"))
            waypointOverlay.setEndLocation(mapLocation);

        if (srtm3Folder != null) {
            // Created after mapLocation, which it receives together with the folder and the URL.
            trackLoader = new Srtm3DownloadTask(this, srtm3Folder, mapLocation, srtm3Url);
            trackLoader.start(false);
        }
        mapView.setZoom(zoom);
        waypointOverlay.setLocation(mapLocation, false);
        // The mode-3 background task starts only when the download task exists.
        if (trackLoader != null) {
            ActivityBackgroundTask task = new ActivityBackgroundTask(3, this);
            task.start();
        }
    }

	@Override
	protected final void onResume () {
		super.onResume();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}

}
