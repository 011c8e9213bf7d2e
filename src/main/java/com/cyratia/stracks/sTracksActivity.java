/*
 * Runs the main screen's activity callbacks on top of the state and helpers inherited from
 * sTracksInit: hardware keys, results from started activities, the back key, configuration
 * changes, permission answers and the lifecycle. onCreate opens the log file, creates the wake
 * lock, reads build data from assets, sets the edition flags from manifest meta-data, stores the
 * version code, requests permissions, measures the screen and wires the home page. initActivity
 * and initLayout run from onRequestPermissionsResult. onActivityResult routes each request code to
 * its own handler. The wake lock is acquired in onResume and released in onPause and onDestroy,
 * and the log writer opened in onCreate is closed in onDestroy.
 */
package com.cyratia.stracks;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.update.AssetReader;
import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;
import app.geo.Waypoint;
import util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

/**
 * Every callback here is final, so subclasses cannot change this dispatch; all fields used come
 * from the inherited class chain.
 */
public
class sTracksActivity extends sTracksInit {

  /**
   * =======================================================================
   * INPUT AND KEYBOARD EVENTS
   * =======================================================================
   */

  // Volume keys: a short press switches the page, a long press only shows a message.

  @Override
  public final
  boolean dispatchKeyEvent (KeyEvent event) {

    // Holding a key makes Android send repeated ACTION_DOWN events, so the down count measures how
    // long the key was held. A quick tap gives one down, a count of 1, and switches the page on
    // ACTION_UP.
    int action  = event.getAction();
    int keyCode = event.getKeyCode();

    switch (keyCode) {

      case KeyEvent.KEYCODE_VOLUME_UP:

        // When action code 16 sits at index 8, the key is not handled here and goes to the default
        // dispatch.
        if (buttonActionCodes[8] == 16)
          return super.dispatchKeyEvent(event);
        if (action == KeyEvent.ACTION_DOWN)
          volumeUpCount++;
        if (action == KeyEvent.ACTION_UP) {
          // Three or more downs count as a long press, which only shows a message. The counter is
          // reset on every release, so each press starts again from zero.
          if (volumeUpCount < 3)
            setPageIndex(8);
          else
            showMessage("Volume Up: Long");
          volumeUpCount = 0;
        }
        // Both down and up events return true, so the default dispatch never sees this key once it
        // is handled here.
        return true;

      case KeyEvent.KEYCODE_VOLUME_DOWN:

        // While the display is locked this key is always handled here, even with action code 16,
        // because a short press is the way to unlock.
        if (!displayLocked && (buttonActionCodes[9] == 16))
          return super.dispatchKeyEvent(event);
        if (action == KeyEvent.ACTION_DOWN)
          volumeDownCount++;
        if (action == KeyEvent.ACTION_UP) {
          // The long-press threshold for this key is five downs, not three, so a hold that yields
          // four downs still counts as short.
          if (volumeDownCount < 5) {
            // A short press on a locked display only unlocks it and re-enables the pager. The page
            // switch happens only when the display was already unlocked.
            if (displayLocked) {
              displayLocked = false;
              pagerLocked.setEnabled(true);
              showMessage("Display unlocked.");
            } else
              setPageIndex(9);
          } else
            showMessage("Volume Down: Long");
          volumeDownCount = 0;
        }
        return true;
      default:
        break;
    }
    // Every other key takes the normal dispatch path.
    return super.dispatchKeyEvent(event);
  }

  @Override
  protected final
  void onActivityResult (int requestCode,
                         int resultCode,
                         Intent data) {

    logMessage("");
    logMessage("Activity Result");
    logMessage("requestCode =  "+requestCode);

    // While the home page is visible, every result is dropped before any request code is checked,
    // camera results included.
    if (homePage.getVisibility() == View.VISIBLE) {
      logMessage("skipped onActivityResult");
      return;
    }

    int n;

    // Request 9005 is checked before the result code, so it is logged and ignored whether it
    // succeeded or not.
    if (requestCode == 9005) {
      logMessage("GPS Activation Request");
      return;
    }

    // GOOGLE FIT

    if (resultCode != RESULT_OK) {
      // Any result other than RESULT_OK ends handling here, so every branch below can assume
      // success.
      logMessage("resultCode != RESULT_OK");
      return;
    }
    else if (requestCode == 9100) {  // GoogleFitClient.OAUTH_REQUEST
      logMessage("resultCode == GoogleFitClient.OAUTH_REQUEST");
      return;
      }

    // Activity.RESULT OK

    if (data == null) logMessage("data = null");

    // Both colours must be non-zero and param1 must be present. For example, param1 = 2 with two
    // non-zero colours replaces activeColors[2] and repaints page 2. A colour whose int value is
    // exactly 0 makes the whole result ignored.
    if (requestCode == 9001 && data != null) {
      int clr1 = data.getIntExtra("color1", 0);
      int clr2 = data.getIntExtra("color2", 0);
      n = data.getIntExtra("param1", -1);
      if (n != -1) {
        if ((clr1 != 0) && (clr2 != 0)) {
          activeColors[n] = new int[]{clr1, clr2};
          setPageColors(n, -1);
        }
      }
    }

    // Only paths ending in ".gps" are copied; any other file from this request is ignored.
    if (data != null && requestCode == 9009) {
      if (data.hasExtra("file_path")) {
        String sf = data.getStringExtra("file_path");
        if (sf.endsWith(".gps"))
          copyFile(new File(sf), null, false);
      }
    }

    // when returning from the track list
    if (data != null && (requestCode == 9002 || requestCode == 9008)) {

      logMessage("RETURN FROM TRACKLIST");
      logMessage("");

      // The writer is set aside and the field nulled while readConfig runs, then put back.
      // Whatever readConfig does therefore sees no log writer, and the restore must follow the
      // read.
      BufferedWriter temp = logWriter;
      logWriter = null;
      readConfig();
      logWriter = temp;

      // The extras are tested in a fixed order: courses first, then login, then a file path. The
      // courses and login cases return immediately.
      if (data.hasExtra("extra_goto_courses")) {
        String s = data.getStringExtra("extra_file_path");
        openCourseList(s);
        return;
      }

      // A login value of 1 opens the login dialog and 2 starts the authorisation flow. Any other
      // value does nothing but still returns.
      if (data.hasExtra("extra_login")) {
        n = data.getIntExtra("extra_login", 0);
        if (n == 1) showLoginDialog(null);
        if (n == 2) {
          openStravaAuth();
          }
        return;
        }

      // Within a file path result, only the first of course, resume, gps file, txt file, play or
      // upload that is present is acted on.
      if (data.hasExtra("extra_file_path")) {
        String sf = data.getStringExtra("extra_file_path");

        logMessage("EXTRA_FILE_PATH");
        logMessage(sf);

        if (data.hasExtra("extra_course")) {
          n = data.getIntExtra("extra_course", 0);
          File f = new File(sf);
          new CourseLoadTask(this, f, n).start();
          }
        else
        if (data.hasExtra("extra_resume")) {

          File trk_file = new File(sf);

          logMessage("track_load_trk");
          logMessage("trk_file = "+trk_file.getPath());
          logMessage("");

          String name = trk_file.getName().replace(".trk","");
          // The progress maximum is the file size in whole KiB, by integer division. A 10,500-byte
          // file gives 10, and a file under 1024 bytes gives 0.
          int    L = (int) (trk_file.length() / 1024);

          DialogFragmentBuilder dlg = new DialogFragmentBuilder(this,resumeTrackLabel);
          View view = dlg.inflateCustomView(R.layout.dialog_track_loader);

          TextView   tv_file_name  = (TextView) view.findViewById(R.id.title);
          ProgressBar pb_resume    = (ProgressBar) view.findViewById(R.id.pb_resume);
          TextView   tv_results = (TextView) view.findViewById(R.id.results);

          tv_file_name.setText(name);
          pb_resume.setMax(L);
          pb_resume.setProgress(0);
          tv_results.setText("00:00 h          0 m");

          // The dialog is shown before the recorder and task are created. The recorder receives
          // the dialog's progress bar and result text view, which it updates as the file loads.
          dlg.displayDialog(false);

          TrackRecorder tr = new TrackRecorder(this,trk_file,pb_resume,tv_results);

          new DialogTask(this, name, tr, dlg,2).start();
          }
        else
        if (data.hasExtra("extra_gps_file")) {
          File gps_file = new File(sf);
          copyFile(gps_file, null, false);
          }
        else
        if (data.hasExtra("extra_txt_file")) {
          File txt_file = new File(sf);
          openFileViewer(txt_file);
          }
        else
        if (data.hasExtra("extra_play")) {

          boolean mock_loc_allowed;

          // The app-ops check for mock locations decides whether playback can start. Any
          // exception, such as a missing service or an unknown op, counts as not allowed.
          try {
            AppOpsManager opsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            mock_loc_allowed = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), getPackageName())
              == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) { mock_loc_allowed = false; }

          if (!mock_loc_allowed) {
            showMessage("Track Playback", "Mock Locations have to be enabled for this App in the developper settings.");
            }
          else {

            String name = new File(sf).getName().replace(".trk","");

            // Each of the four settings gets a horizontal row holding a caption and an input. The
            // rows are added to the dialog in this order.
            String[] labels = new String[]{"Skip Breaks","Speed Factor","Start Distance","GPS Accuracy"};
            final int N = labels.length;

            DialogFragmentBuilder dlg = new DialogFragmentBuilder(this,"Playback");
            dlg.setMessage(name);

            ViewGroup[] parms = new ViewGroup[N];
            for (int i=0; i < N; i++)
              parms[i] = new LinearLayout(this);

            String label; TextView param;
            label = labels[0]; param = dlg.newTextView(); // Skip Breaks
            // The caption is half the screen width wide and one eleventh of it high. On a 1080 px
            // wide screen that is 540 px by 98 px.
            param.setWidth((int) (screenWidth/2.0f));
            param.setHeight((int) (screenWidth/11.0f));
            param.setTextSize(18);
            param.setPadding(dpToPx(10),0,0,0);
            param.setText(label);
            CheckBox  cb_skip_breaks  = dlg.createCheckBox();
            cb_skip_breaks.setPadding(dpToPx(10),0,0,0);
            cb_skip_breaks.setChecked(true);

            ((ViewGroup)parms[0]).addView(param);
            ((ViewGroup)parms[0]).addView(cb_skip_breaks);

            label = labels[1]; param = dlg.newTextView(); // Speed Factor
            param.setWidth((int) (screenWidth/2.0f));
            param.setHeight((int) (screenWidth/11.0f));
            param.setTextSize(18);
            param.setPadding(dpToPx(10),0,0,0);
            param.setText(label);
            EditText  et_speed_factor = dlg.createEditText();
            // The input is screenWidth/3.5 wide, so 1080 px gives 308 px after the int cast
            // truncates 308.57.
            et_speed_factor.setWidth((int)(screenWidth/3.5f));
            et_speed_factor.setText("1");
            // Selection index 1 puts the cursor after the first character, which is the end of "1"
            // here. For "5.0" below it lands between "5" and ".0".
            et_speed_factor.setSelection(1);

            ((ViewGroup)parms[1]).addView(param);
            ((ViewGroup)parms[1]).addView(et_speed_factor);

            label = labels[2]; param = dlg.newTextView(); // Start Distance
            param.setWidth((int)(screenWidth/2.0f));
            param.setHeight((int) (screenWidth/11.0f));
            param.setTextSize(18);
            param.setPadding(dpToPx(10), 0, 0, 0);
            param.setText(label);
            EditText  et_dist_factor = dlg.createEditText();
            et_dist_factor.setWidth((int)(screenWidth/3.5f));
            et_dist_factor.setText("0");
            et_dist_factor.setSelection(1);

            ((ViewGroup)parms[2]).addView(param);
            ((ViewGroup)parms[2]).addView(et_dist_factor);

            label = labels[3]; param = dlg.newTextView(); // GPS Accuracy
            param.setWidth((int)(screenWidth/2.0f));
            param.setHeight((int) (screenWidth/11.0f));
            param.setTextSize(18);
            param.setPadding(dpToPx(10), 0, 0, 0);
            param.setText(label);
            EditText  et_gps_accuracy = dlg.createEditText();
            et_gps_accuracy.setWidth((int)(screenWidth/3.5f));
            et_gps_accuracy.setText("5.0");
            et_gps_accuracy.setSelection(1);

            ((ViewGroup)parms[3]).addView(param);
            ((ViewGroup)parms[3]).addView(et_gps_accuracy);

            for (int i=0; i < N; i++)
              dlg.addContentView(parms[i]);

            // The listener receives the input views themselves, not their current text, so it sees
            // whatever the user types before pressing Play.
            DialogButtonListener lis_Play = new DialogButtonListener(this, et_speed_factor, et_gps_accuracy, et_dist_factor, cb_skip_breaks, sf);

            dlg.setPositiveButton("Play",lis_Play);
            dlg.setNegativeButton(cancelLabel,null);
            dlg.displayDialog(false);
            }
          }
        else
        if (data.hasExtra("extra_track_list_upload")) {
          File f = new File(sf);
          openTrackUpload(3, f);
          }

        }
      }

    // when returning from the Waypoints menu
    else

    if (data != null && requestCode == 9004) {

      logMessage("Waypoint File Request");

      // The waypoint list is reloaded before any extra is handled, so the list changes made in the
      // menu are picked up even when no file is returned.
      readWayPoints();

      // A request for a new waypoint opens the map in its creation mode and skips the file
      // handling.
      if (data.hasExtra("extra_new_waypoint")) {
        openWayPointMap("Waypoint", true);
        return;
        }

      if (data.hasExtra("extra_file_path")) {

        String sf = data.getStringExtra("extra_file_path");

        logMessage("file = "+sf);

        File  wp_file = new File(sf);

        if (wp_file.isFile()) {

          Waypoint w = new Waypoint();
          w.load(wp_file);

          if (data.hasExtra("extra_show_waypoint")) {
            // Nothing happens unless page 3 is shown. The loop scans forward from the current
            // pager item to the first slot whose page index is 3, and the pager jumps there
            // without animation.
            if (pageShown[3]) {
              n = pagerLocked.getCurrentItem();
              while (pageIndexForSlot(n) != 3) n++;
              pagerLocked.setCurrentItem(n, false);
              // The loaded waypoint becomes the target location, waypoint display is switched on,
              // the map zoom is set to 15 and the GPS status is refreshed.
              exportWriter.setTargetLocation(w.getLocation());
              exportWriter.setShowWaypoints(true);
              mapView.setZoom(15);
              updateGpsStatus();
              }
            }
          }  // exists
        else logMessage(sf + " non-existing.");

        } // file_path
      }
    // when returning from the waypoint map
    else

    if (data != null & requestCode == 9003)
    {
      // Coordinates that are not in the result stay 0, and a missing name stays empty.
      double
        latitude = 0, longitude = 0, altitude = 0;
      if (data.hasExtra("waypoint_latitude"))
        latitude  = data.getDoubleExtra("waypoint_latitude", 0);
      if (data.hasExtra("waypoint_longitude"))
        longitude = data.getDoubleExtra("waypoint_longitude", 0);
      if (data.hasExtra("waypoint_altitude"))
        altitude = data.getDoubleExtra("waypoint_altitude", 0);

      String name = "";
      if (data.hasExtra("waypoint_name"))
        name = data.getStringExtra("waypoint_name");

      boolean show_toast = false;
      if (data.hasExtra("waypoint_selected"))
        show_toast = data.getBooleanExtra("waypoint_selected", false);

      Location loc = new Location("map");
      loc.setLatitude (latitude);
      loc.setLongitude(longitude);
      // -9999 marks an undefined altitude
      if (altitude != -9999.0)
        loc.setAltitude((int)(altitude+0.5));
      exportWriter.setTargetLocation(loc);

      // The edit dialog opens only when the map marked the waypoint as selected. Otherwise only
      // the target location is updated.
      if (show_toast) {

        double  lat = loc.getLatitude();
        double  lng = loc.getLongitude();

        String tx_Name;
        // The name "Home" gets a fixed title, and its name row is hidden below so that it cannot
        // be renamed.
        if(name.equals("Home"))
               tx_Name = "Home Position";
          else tx_Name = waypointLabel;

        DialogFragmentBuilder dlg = new DialogFragmentBuilder(this, tx_Name);
        dlg.setFullWidth();
        View view   = dlg.inflateCustomView(R.layout.dialog_waypoint);
        ImageView  iv_Photo   = (ImageView) view.findViewById(R.id.iv_Photo);
        // The photo view is stored in a field so that a later camera result (request 9000) can put
        // its bitmap into this dialog.
        mapImageView = iv_Photo;
        // The photo is looked up as the waypoint name plus ".jpg" in photoDir. When no such file
        // exists, the camera icon is shown and acts as the touch target for taking one.
        File photo_file = new File(photoDir,name+".jpg");
        if (photo_file.isFile()) {
          Bitmap bitmap = BitmapFactory.decodeFile(photo_file.getPath());
          iv_Photo.setImageBitmap(bitmap);
          }
        else iv_Photo.setImageResource(R.mipmap.ic_camera);
        TextView tx_Date    = (TextView) view.findViewById(R.id.tx_Date);
        tx_Date.setText(dateText);
        TextView tx_Address  = (TextView) view.findViewById(R.id.tx_Address);
        TextView tx_REM      = (TextView) view.findViewById(R.id.REM);
        tx_REM.setText("Name");
        EditText ed_Name     = (EditText) view.findViewById(R.id.name);
        ed_Name.setText(name);
        ed_Name.setSelection(name.length());
        ed_Name.requestFocus();
        if(name.equals("Home")) {
          tx_REM.setVisibility(View.GONE);
          ed_Name.setVisibility(View.GONE);
          }
        TextView tx_LatRem   = (TextView) view.findViewById(R.id.LatRem);
        tx_LatRem.setText(pageTitles[15]);
        EditText ed_Latitude = (EditText) view.findViewById(R.id.latitude);
        // "%.6f" rounds to six decimals, so 48.1234567 becomes 48.123457. Altitude below uses two
        // decimals, so 124 shows as 124.00.
        ed_Latitude.setText(formatLocalized("%.6f", lat));
        TextView tx_LonRem   = (TextView) view.findViewById(R.id.LonRem);
        tx_LonRem.setText(pageTitles[16]);
        EditText ed_Longitude = (EditText) view.findViewById(R.id.longitude);
        ed_Longitude.setText(formatLocalized("%.6f", lng));
        TextView tx_AltRem   = (TextView) view.findViewById(R.id.AltRem);
        tx_AltRem.setText(pageTitles[9]);
        EditText ed_Altitude = (EditText) view.findViewById(R.id.altitude);
        ed_Altitude.setText(formatLocalized("%.2f", (double) loc.getAltitude()));

        // OK, the photo button and Cancel each get a listener bound to this dialog. The OK
        // listener receives the name, longitude, latitude and altitude fields, in that order.
        DialogButtonListener  lis_OK = new DialogButtonListener(this, ed_Name, ed_Longitude, ed_Latitude, ed_Altitude, dlg, 3);
        OptionsClickListener  lis_More  = new OptionsClickListener(this, ed_Name, dlg, 4);
        DismissDialogListener  lis_Cancel = new DismissDialogListener(dlg,0);

        dlg.setPositiveButton(okLabel,lis_OK);
        dlg.setPhotoButton(lis_More);
        dlg.setNegativeButton(cancelLabel,lis_Cancel);
        dlg.displayDialog(true);

        // The touch listener is attached after the dialog is displayed, so tapping the photo acts
        // on the dialog already shown.
        iv_Photo.setOnTouchListener(new CameraTouchListener(this, ed_Name, dlg));

        // The address starts empty and is filled in by the geocoding task once it finishes in the
        // background.
        tx_Address.setText("");
        new GeocodeTask(this, lat, lng, tx_Address).start();
        }
      }
    else
    if (requestCode == 9000) {

      Bitmap bitmap;
      // This branch is reached only with RESULT_OK, because of the earlier check on the result
      // code.
      logMessage("requestCode = CAMERA_PIC");

      // With no data intent, the bitmap stays null and the upload dialog and task still run. With
      // data but no extras, or no "data" bitmap, handling stops here.
      bitmap = null;
      if (data != null) {
        Bundle  extras = data.getExtras();
        if (extras != null) {
          bitmap = (Bitmap) extras.get("data");
          if (bitmap == null) {
            logMessage("bitmap = null");
            return;
            }
          }
        else {
          logMessage("extras = null");
          return;
          }
        }

      // The bitmap goes into the photo view saved by the waypoint dialog, if one was opened.
      if (bitmap != null && mapImageView != null)
        mapImageView.setImageBitmap(bitmap);

      // The progress dialog cannot be cancelled. It is handed to the background task together with
      // the bitmap.
      ProgressDialogBuilder dlg = new ProgressDialogBuilder(this);
      dlg.setProgressStyle(1);
      dlg.setLabel("Sending Foto ... ");
      dlg.setCancelable(false);
      dlg.displayDialogNormal();

      new BackgroundTask2(this, bitmap, dlg,0).start();

    } // requestCode == CAMERA_PIC
  }

  @Override
  public final
  void onBackPressed() {
    logMessage("ON BACK PRESSED");
    // While the display is locked the back key does nothing at all.
    if (displayLocked) return;
    // With the home page showing, back hides it unless homePageFixed is set, and records the press
    // either way.
    if (homePage.getVisibility() == View.VISIBLE) {
      if (!homePageFixed) homePage.setVisibility(View.GONE);
      homeBackPressed = true;
      return;
      }

    // Back never reaches the default handler, so it never finishes the activity. It acts on the
    // first of these that applies, in order: open popup, visible statistics, enabled GPS,
    // otherwise the info dialog.
    if (popupShown)
        closePopup();
    else
    if (statsVisible)
        setBacklight(false);
    else
    if (gpsEnabled)
        showGpsDialog();
    else
        showInfoDialog();
  }

  @Override
  public final
  void onConfigurationChanged(Configuration conf) {
    logMessage("ON CONFIGURATION CHANGED");
    super.onConfigurationChanged(conf);

    String o, u;

    // The configuration change is only logged; no view is rebuilt here. Orientations other than
    // these three leave the text empty.
    int orient = conf.orientation;
    o = "";
    switch (orient) {
      case Configuration.ORIENTATION_UNDEFINED:   o = "undefined"; break;
      case Configuration.ORIENTATION_LANDSCAPE:   o = "landscape"; break;
      case Configuration.ORIENTATION_PORTRAIT:    o = "portrait";  break;
      }

    int ui = conf.uiMode;
    u = "";
    // Only the type bits of uiMode are compared here. Types other than undefined, normal and desk,
    // such as car or television, log an empty type.
    switch (ui & Configuration.UI_MODE_TYPE_MASK) {
      case Configuration.UI_MODE_TYPE_UNDEFINED:  u = "undefined"; break;
      case Configuration.UI_MODE_TYPE_NORMAL:     u = "normal";    break;
      case Configuration.UI_MODE_TYPE_DESK:       u = "desk";      break;
      default:                                    u = "";
      }

    // Only the explicit night flag logs "(night)"; an undefined night mode is logged as "(day)".
    if ((ui & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
      u = u + " (night)";
    else
      u = u + " (day)";

    logMessage("Configuration changed:");
    logMessage("orient = "+o);
    logMessage("uimode = "+u);
    logMessage("");
  }

  /**
   * =======================================================================
   * APP LIFE CYCLE
   * =======================================================================
   */

  @Override
  public final
  void onCreate (Bundle savedInstanceState) {

    int
      n;

    // The time is stamped before super.onCreate, so it reflects the moment creation began.
    lastUpdateTime = System.currentTimeMillis();

    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    filesDir = getFilesDir();
    logDir = new File(filesDir, "log");
    if (!logDir.exists()) logDir.mkdir();
    logFile = new File(logDir, "logfile.txt");
    // The previous run's log is renamed to the save file before the new writer truncates the live
    // file, so exactly one earlier log is kept.
    logFileSave = new File(logDir, "logfile_save.txt");
    //noinspection ResultOfMethodCallIgnored
    if (logFile.exists()) logFile.renameTo(logFileSave);

    try {
      // If the writer cannot be opened, the field is null for the rest of the run.
      logWriter = new BufferedWriter(new FileWriter(logFile, false));
      }
    catch (Exception e) {
      logWriter = null;
      }

    PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    // A screen-bright wake lock keeps the display on. It is only created here; onResume acquires
    // it.
    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "sTracksPowerManagerTag");

    // The static dialog defaults are set before any dialog is built, because every
    // DialogFragmentBuilder made later reads them.
    DialogFragmentBuilder.defaultStyle = dialogStyle;
    DialogFragmentBuilder.dialogAnimation = R.style.DialogAnimation;
    DialogFragmentBuilder.setDefaultIcon();

    // The value is 0 for a fresh start and 1 when the system recreated the activity from saved
    // state.
    instanceRestored = (savedInstanceState == null) ? 0 : 1;

    activityRef = this;

    uiHandler = new Handler();

    appPackage = getPackageName();
    Intent intent = getIntent();
    String permission = intent.getStringExtra("permission");

    // Being started with the background-location permission extra marks recording as active. That
    // flag decides below whether background location is requested.
    if (permission != null && permission.equals("android.permission.ACCESS_BACKGROUND_LOCATION"))
        isRecording = true;

    rideStore = new AssetReader(this);

    revision = rideStore.readAsset("revision.txt");

    // build time is stored in seconds
    long seconds = 0;
    try {
      seconds = Long.parseLong(rideStore.readAsset("buildtime.txt"));
      }
    catch (Exception e) { }
    // The asset holds seconds and is multiplied to milliseconds. An unreadable or non-numeric
    // asset leaves 0, the epoch.
    buildTime = seconds * 1000;

    // The date pattern always yields 19 characters. The home page shows only the first 16, which
    // drops the seconds.
    buildDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(buildTime);

    PackageManager pm2 = getPackageManager();

    // These defaults stay in place when the package lookup throws, and the exception text is shown
    // as a message.
    versionCode = 0;
    versionName = "0.00";
    appVersion = 0;
    try {
      targetSdk = pm2.getApplicationInfo(appPackage,0).targetSdkVersion;
      PackageInfo pi = pm2.getPackageInfo(appPackage,0);
      versionName = pi.versionName;
      firstInstallTime = pi.firstInstallTime;
      packageUpdateTime = pi.lastUpdateTime;
      }
    catch (Exception e) {
      showMessage(e.toString());
      }

    appTag = "sTracks";
    // edition as specified by the "AppMetaData" entry of the manifest
    appMetaData = "";
    try {
      ApplicationInfo appInfo2 = pm2.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
      Bundle bundle = appInfo2.metaData;
      if (bundle != null)
        appMetaData = bundle.getString("AppMetaData");
        }
    catch (Exception e) {
      }
    // Each known meta-data value sets the three edition flags and appends a letter to the version
    // name: light sets none, full and test set pro, devel sets all three, local sets pro and
    // local. Any other value leaves the flags unchanged and adds no letter.
    if (appMetaData.equals("light")) {
      sTracksRoot.proEdition = false;
      sTracksRoot.develEdition = false;
      sTracksRoot.localEdition = false;

      versionName += " L";
      }
    if (appMetaData.equals("full")) {
      sTracksRoot.proEdition = true;
      sTracksRoot.develEdition = false;
      sTracksRoot.localEdition = false;
      appTag += " Pro";
      versionName += " P";
      }
    if (appMetaData.equals("test")) {
      sTracksRoot.proEdition = true;
      sTracksRoot.develEdition = false;
      sTracksRoot.localEdition = false;
      appTag += " Pro";
      versionName += " T";
      }
    if (appMetaData.equals("devel")) {
      sTracksRoot.proEdition = true;
      sTracksRoot.develEdition = true;
      sTracksRoot.localEdition = true;
      appTag += " Pro";
      versionName += " D";
      }
    if (appMetaData.equals("local")) {
      sTracksRoot.proEdition = true;
      sTracksRoot.develEdition = false;
      sTracksRoot.localEdition = true;
      versionName += " X";
      }

    versionCode = AppUtils.getVersionCode(this);
    // The version code is read as thousandths, so a version code of 2345 gives appVersion 2.345.
    appVersion = (float) versionCode / 1000;

    SharedPreferences preferences = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
    // The stored code is read before the new one is written, so it holds the version of the
    // previous run, or 0 on a first install.
    previousVersionCode = preferences.getInt("version_code",0);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("version_code", versionCode);
    editor.apply();

    permissionHelper = new ActivityHelper(this);
    permissionHelper.setLanguage(defaultLanguage);
    // Fine location is always requested. Notifications are requested only on API 33 and up, and
    // the two Bluetooth permissions only on API 31 and up.
    permissionHelper.add("android.permission.ACCESS_FINE_LOCATION");
    if (Build.VERSION.SDK_INT >= 33 /* Build.VERSION_CODES.TIRAMISU */)
        permissionHelper.add("android.permission.POST_NOTIFICATIONS");

    // Background location is added only while recording. On API 30 and up it is added only once
    // fine location is already granted, because Android then refuses it in the same request as
    // foreground location.
    if (isRecording && (Build.VERSION.SDK_INT < 30 /* Build.VERSION_CODES.R */ || permissionHelper.isGranted("android.permission.ACCESS_FINE_LOCATION")))
        permissionHelper.add("android.permission.ACCESS_BACKGROUND_LOCATION");

    if (Build.VERSION.SDK_INT >= 31 /* Build.VERSION_CODES.S */) {
      permissionHelper.add("android.permission.BLUETOOTH_SCAN");
      permissionHelper.add("android.permission.BLUETOOTH_CONNECT");
      }

    // The result is kept in sensorState. A value of 0 makes the current track file be set below,
    // and onRequestPermissionsResult sets 0 once everything is granted.
    sensorState = permissionHelper.request();

    filesDir = getFilesDir();

    // split screen supported from Android version Nougat on (API level 24)
    if (android.os.Build.VERSION.SDK_INT >= 24) {
      // not used
      boolean splitScreenActive = isInMultiWindowMode();

      }

    Display dDisplay;
    Point   point = new Point();
    // getSize gives the usable area without system decorations, while getRealSize includes them.
    // Only the real height is kept from the second call.
    dDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    dDisplay.getSize(point);
    screenWidth = point.x;
    screenHeight = point.y;
    dDisplay.getRealSize(point);
    realScreenHeight = point.y;

    screenHeightDp = pxToDp(screenHeight);
    screenWidthDp = pxToDp(screenWidth);
    realScreenHeightDp = pxToDp(realScreenHeight);

    // The language comes from a string resource and is applied before any view text is set.
    language = getString(R.string.system_deflt);
    applyLanguage(language);

    rootLayout = (LinearLayout) findViewById(R.id.ra);

    rootLayout.setSystemUiVisibility(0);

    // HOME PAGE

    homePage = (LinearLayout) findViewById(R.id.ll);
    homePage.setOnTouchListener(new ActivityTouchListener(this,0));

    messageText = (TextView) findViewById(R.id.tx_message_page);

    LinearLayout    horizontal_bar = (LinearLayout) findViewById(R.id.buttons);

    homeButton = (Button) findViewById(R.id.home);  homeButton.setTextColor(-9408400); homeButton.setText("Home Page");
    homeButton.setOnTouchListener(new ActivityTouchListener(this,1));
    homeButton.setOnClickListener(new ActivityClickListener(this,0));

    helpButton = (Button) findViewById(R.id.help);  helpButton.setTextColor(-9408400); helpButton.setText("Help Pages");
    helpButton.setOnTouchListener(new ActivityTouchListener(this,2));
    helpButton.setOnClickListener(new ActivityClickListener(this,1));

    exitButton = (Button) findViewById(R.id.exit);  exitButton.setTextColor(-9408400);
    exitButton.setOnTouchListener(new ActivityTouchListener(this,3));
    exitButton.setOnClickListener(new ActivityClickListener(this,2));

    // The three buttons are fully wired but start hidden.
    homeButton.setVisibility(View.GONE);
    helpButton.setVisibility(View.GONE);
    exitButton.setVisibility(View.GONE);

    runtracksLogo = (ImageView) homePage.findViewById(R.id.logo_runtracks);
    runtracksLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    runtracksLogo.setImageResource(2130903106);

    sportstracksLogo = (ImageView) homePage.findViewById(R.id.logo_sportstracks);
    sportstracksLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    sportstracksLogo.setImageResource(2130903105);

    progressBar = (ProgressBar) homePage.findViewById(R.id.progress_bar);
    findSplashViews();

    TextView tx_version = (TextView) homePage.findViewById(R.id.version_info);
    tx_version.setText("Version "+versionName);

    TextView tx_revision = (TextView) homePage.findViewById(R.id.revision_info);

    // Build dates longer than 16 characters are cut to "yyyy/MM/dd HH:mm", dropping the seconds.
    if (buildDate.length() > 16)
      tx_revision.setText(buildDate.substring(0,16));
    else
      tx_revision.setText(buildDate);

    TextView tx_memory = (TextView) homePage.findViewById(R.id.memory_info);
    tx_memory.setText(appTag);

    // The current track file is set only when the permission request returned 0.
    if (sensorState == 0)
      currentTrackFile = new File(filesDir, "gps/current_track.gps");

    // The animation runs with a value of 0 when there is an existing current track, a permission
    // extra or intent data. Otherwise it uses 1800. Either way, deferred action 5 follows it.
    n = 0;
    if (!(currentTrackFile != null && currentTrackFile.exists() || permission != null || intent.getData() != null))
      n = 1800;
    startProgressAnimation(n, new DeferredAction(5, this));
  }

  @Override
  protected final
  void onDestroy() {
    logMessage("ON DESTROY");
    if (finishedByUser)  logMessage("finished_by_user");
    // A running data service is told to disconnect before the activity goes away.
    if (isDataServiceRunning())
      sendServiceCommand("disconnect", null, null);
    if (wakeLock != null && wakeLock.isHeld()) {
      logMessage("Release Wake Lock");
      wakeLock.release();
      }

    // Each receiver is unregistered in its own try, so a failure on the first does not skip the
    // second, and both failures are only logged.
    try {
      logMessage("unregister battery receiver");
      unregisterReceiver(trackReceiver);
      } catch (Exception e) { logMessage(e.toString()); }
    try {
      logMessage("unregister data receiver");
      unregisterReceiver(batteryReceiver);
      } catch (Exception e) { logMessage(e.toString()); }

    // LogWriter has to be closed at the end
    try {
      // The log writer is closed after every other step that logs, and the field is nulled so that
      // later log calls do not use the closed writer.
      if (logWriter != null)
        logWriter.close();
      logWriter = null;
      }
    catch (Exception e) { logMessage(e.toString()); }

    // Removing every pending callback and message stops queued UI work from running after the
    // activity is destroyed.
    if (uiHandler != null)
      uiHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {

    // Entering or leaving multi-window mode is only logged and announced; the layout is not
    // changed here.
    logMessage("onMultiWindowModeChanged: "+isInMultiWindowMode);

    if (isInMultiWindowMode)
      showMessage("Multi-Window Start");
    else
      showMessage("Multi-Window End");
  }

  @Override
  public final
  void onNewIntent(Intent intent) {
    // A command intent can arrive while the activity is already running, and it takes the same
    // handleIntent path.
    logMessage("ON NEW INTENT");
    // we can receive a command intent while the app is running
    handleIntent(intent);
  }

  @Override
  protected final
  void onPause() {
    logMessage(isFinishing() ? "ON PAUSE (is finishing)" : "ON PAUSE ");

    // The wake lock is acquired without a timeout in onResume, so it is released on every pause to
    // keep the two calls paired.
    if (wakeLock != null && wakeLock.isHeld()) {
      logMessage("Release Wake Lock");
      wakeLock.release();
      }
    super.onPause();
  }

  /**
   * =======================================================================
   * PERMISSION EVENTS (Android API >= 23)
   * =======================================================================
   */

  @Override
  public final
  void onRequestPermissionsResult (int requestCode,
                                   String[] permissions,
                                   int[] grantResults) {

    logMessage("onRequestPermissionsResult");
    logMessage("requestCode = "+requestCode);
    // An empty permissions array means the request was interrupted, and the real answer arrives in
    // a later call.
    if (permissions.length == 0) return;  // a request interrupted by another (Android's empty answer): the real answer comes later

    String msg = "";
    boolean denied = false;

    for (int i=0; i < permissions.length; i++) {

      logMessage(permissions[i] + " result = "+grantResults[i]);

      String perm = permissions[i];

      // Only denied entries add text. Fine location, nearby devices and notifications each have a
      // German or English block. Only fine location marks the result as denied; the other
      // permissions are optional.
      if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

         if (perm.equals("android.permission.ACCESS_FINE_LOCATION")) {
            msg += (defaultLanguage.equals("Deutsch")) ? "STANDORT\n" : "LOCATION\n";
            msg += (defaultLanguage.equals("Deutsch")) ? "Unbedingt erforderlich.\n" : "Required.\n";
            msg += "\n";
            denied = true;
            }
         if (perm.equals("android.permission.BLUETOOTH_SCAN")) {
            msg += (defaultLanguage.equals("Deutsch")) ? "GERÄTE IN DER NÄHE\n" : "NEARBY DEVICES\n";
            msg += (defaultLanguage.equals("Deutsch")) ? "Für Bluetooth Sensoren.\n" : "For Bluetooth sensors.\n";
            msg += "\n";
            }
         if (perm.equals("android.permission.POST_NOTIFICATIONS")) {
            msg += (defaultLanguage.equals("Deutsch")) ? "BENACHRICHTIGUNGEN\n" : "NOTIFICATIONS\n";
            msg += (defaultLanguage.equals("Deutsch")) ? "Für akustische Signale.\n" : "For acoustic signals.\n";
            msg += "\n";
            }
         } // if
      } // for

    // The header says missing permissions when fine location was denied, and optional permissions
    // otherwise.
    if (denied)
      msg = (defaultLanguage.equals("Deutsch")) ? "Fehlende Berechtigungen\n\n"+msg : "Missing Permissions\n\n"+msg;
    else
      msg = (defaultLanguage.equals("Deutsch")) ? "Optionale Berechtigungen\n\n"+msg : "Optional Permissions\n\n"+msg;

    SharedPreferences preferences = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
    // The reminder flag defaults to true when nothing has been stored yet.
    boolean preferences_remind = preferences.getBoolean("permissions_remind", true);
    permissionsRemind = preferences_remind;
    logMessage("permissions_remind = "+permissionsRemind);

    // When only optional permissions were refused and reminders are off, the helper is skipped
    // entirely. When fine location was refused and the helper reports that not all were granted,
    // the method returns before initialisation and waits for a later answer.
    if (denied || permissionsRemind) {  // suppress showing the dialog when optional permissions were denied
      if (permissionHelper.handleResult(msg, permissions, grantResults, denied)) {
        showMessage("All permissions granted.");
        logMessage("All permissions granted.");
        sensorState = 0;
        }
      else {
        logMessage("Not all permissions granted.");
        if (denied) return;
        }
      }

    // Activity and layout setup run only after a usable answer, and then the home page is hidden.
    initActivity();
    initLayout();

    homePage.setVisibility(View.GONE);
    // The reminder is switched off only in memory. Only home_loc_remind is written here, so the
    // stored permissions_remind value stays as it was.
    permissionsRemind = false;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("home_loc_remind", homeLocRemind);
    editor.apply();
    }

  @Override
  protected final
  void onRestart() {
    logMessage("onRestart");
    super.onRestart();
  }

  @Override
  protected final
  void onResume() {

    // The wake lock is acquired on every resume, matched by the release in onPause. The display is
    // then resumed and the interaction time is reset.
    if (wakeLock != null) {
      wakeLock.acquire();
      resumeDisplay();
      }
    lastInteractionTime = System.currentTimeMillis();
    super.onResume();
  }

  /**
   * =======================================================================
   * SAVE INSTANCE STATE
   * =======================================================================
   */

  @Override
  protected final
  void onSaveInstanceState(Bundle outState) {
    logMessage("ON SAVED INSTANCE STATE");

    // super is not called, so this class writes no view state into outState. It only cancels input
    // events still pending on the content view.
    View decorView = findViewById(android.R.id.content);
    if (decorView != null)
      decorView.cancelPendingInputEvents();
  }

  @Override
  protected final
  void onStop() {
    logMessage("ON STOP");

    // Map statistics are written to the log each time the activity stops, provided the map view
    // exists.
    if (mapView != null) {
      logMessage("");
      logMessage("MapView Statistics");
      logMessage(mapView.getStatusText());
      logMessage("");
      }
    super.onStop();
  }

  /**
   * =======================================================================
   * TOUCH EVENTS
   * =======================================================================
   */

  @Override
  public final
  void onUserInteraction() {
    // Every touch or key interaction refreshes the interaction time, which onResume also resets.
    lastInteractionTime = System.currentTimeMillis();
    super.onUserInteraction();
  }

  @Override
  public final
  void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  protected final
  void onStart() {
    super.onStart();
  }
}
