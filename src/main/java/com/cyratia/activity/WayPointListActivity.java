/*
 * Lists the files in a waypoint directory named by the launching intent and lets the user show,
 * edit, upload, delete or open them through a context menu. Waypoints are also exchanged with a
 * tracks server through TracksClient. onCreate must run first: it builds the adapter over the
 * shared waypointFiles list, reads server, user, language and directory extras, derives the
 * sibling directories and configures serverClient. onResume reloads the list from disk each time
 * the activity comes back, and onActivityResult saves a waypoint returned from the map and opens
 * it in the editor. UI work from other callers is queued on uiHandler, created in onCreate.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;
import app.geo.Waypoint;
import app.net.TracksClient;
import app.net2.LengthPrefixedSocket;

import util.AppUtils;

import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.stracks.sTracksRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WayPointListActivity extends Activity
{
  protected       File       waypointDir;
  protected       File       tempDir;
  protected       File       photoDir;
  protected       File       parentDir;

  protected       ArrayList <File>   waypointFiles;
  protected       WayPointAdapter    waypointAdapter;

  WayPointListActivity activityRef;
  WayPointListActivity activityCopy;

  ListView            waypointList;
  TextView            headerView;

  TracksClient        serverClient;

  /**
   * Only the value "Deutsch" changes the labels in onCreate; any other value keeps the English
   * defaults.
   */
  String      language           = "English";

  String      okLabel            = "OK";
  String      cancelLabel        = "Cancel";
  String      newLabel           = "New";
  String      openLabel          = "Open";
  String      deleteLabel        = "Delete";
  String      deleteWaypointLabel= "Delete Waypoint";
  String      deletePhotoLabel   = "Delete Foto";
  String      deleteFileLabel    = "Delete File";
  String      deleteAllLabel     = "Delete all waypoints";
  String      editLabel          = "Edit";
  String      uploadLabel        = "Upload";
  String      downloadLabel      = "Download";
  String      waypointLabel      = "Waypoint";
  String      addressLabel       = "Adress";
  Handler     uiHandler;

  // server connection parameters, mostly read from Intent extras
  String      serverHost         = sTracksRoot.serverHostOptions [0];
  int         serverPort         = 9667;

  String      userName           = "";
  String      password           = "";
  int         timeout            = 10000;

  /**
   * Set in onCreate to the app version code times 0.001 (version code 1234 gives 1.234) and passed
   * to the TracksClient constructor.
   */
  float       scaleFactor        = 0.0f;

  /**
   * Default 2, replaced by extra_dialog_style when present, then copied into the static
   * DialogFragmentBuilder.defaultStyle, so it applies to every dialog built afterwards in the
   * process.
   */
  int         dialogStyle        = 2;

 /**
  * Both static helpers only queue work on uiHandler, which stays null until onCreate has run.
  */
 static void postMessage (final WayPointListActivity activity, final String aMessage)
 {
  activity.uiHandler.post  (new MessageTask (activity, aMessage));
 }

static void postStatus (final WayPointListActivity activity, final String aStatus)
{
  activity.uiHandler.post  (new ShowMessageRunnable (activity, aStatus, 0));
}

  /**
   * Uses Locale.US so decimals always use a dot (47.123456, not 47,123456); on a format error it
   * posts the exception text as a status message and returns an empty string.
   */
  private String formatSafe (final String format, final Object... args)
  {
    String formatted = "";

    try
    {
      formatted = String.format (Locale.US, format, args);
    }
    catch (Exception e)
    {
      final String message = e.toString ();
      
      uiHandler.post  (new ShowMessageRunnable (this, message, 0));
    }

    return formatted;
  }

  /**
   * Clears and refills the same list object the adapter holds, so notifyDataSetChanged is enough
   * to refresh the view. Hidden files are skipped. When listFiles returns null (missing directory
   * or not a directory), the list stays empty.
   */
  protected final void reloadWaypointList ()
  {
    waypointFiles.clear ();

    File[]    rawFiles = waypointDir.listFiles ();

    if (rawFiles != null)
    {
      for (File file : rawFiles)
      {
        if (!file.isHidden ())
        {
          waypointFiles.add (file);
        }
      }

      // Sort the file list
      Collections.sort (waypointFiles, new FileSortComparator ());
    }

    String title =  formatSafe (" %d  Waypoint", waypointFiles.size ());

    // Plural suffix: 1 file gives " 1  Waypoint", while 0 or 3 give " 0  Waypoints" and " 3
    // Waypoints".
    if (waypointFiles.size () != 1) title += "s";

    uiHandler.post  (new ShowMessageRunnable (this, title, 1));

    waypointAdapter.notifyDataSetChanged ();
  }

  /**
   * Without a progress dialog a plain LengthPrefixedSocket serves as the progress listener; with
   * one, a WayPointProgressListener does. A non-zero connect status logs the client's error
   * message and returns without fetching.
   */
  public final void receiveWaypoints (final File destinationDirectory, final ProgressDialogBuilder progressDialog)
  {
    logDebug ("receive_wp: file = " + destinationDirectory.getName ());

    LengthPrefixedSocket socket = new LengthPrefixedSocket ();

    if (progressDialog != null)
    {
      // This assignment compiles only because WayPointProgressListener is a LengthPrefixedSocket
      // subtype.
      socket = new WayPointProgressListener (this, progressDialog, 1);
    }

    serverClient.setProgressListener (socket);

    int status = serverClient.connect ();

    if (status != 0)
    {
      logDebug (serverClient.getErrorMessage ());
      return;
    }

    serverClient.getAllWaypoints (destinationDirectory);
  }

  /**
   * Queues a UI action with the dialog before connecting. Unlike receiveWaypoints, the dialog goes
   * to the listener even when it is null. A failed connect logs and returns before any file is
   * sent.
   */
  public final void sendWaypointFiles (final File [] wpFiles, final ProgressDialogBuilder progressDialog)
  {
    logDebug ("send_wp_files: format");

    uiHandler.post (new UiActionTask (this, progressDialog, 7));

    WayPointProgressListener socket = new WayPointProgressListener (this, progressDialog, 0);

    serverClient.setProgressListener (socket);

    int status = serverClient.connect ();

    if (status != 0)
    {
      logDebug (serverClient.getErrorMessage ());
      return;
    }

    serverClient.putWpt (wpFiles);
  }

  /**
   * Loads the file into a Waypoint and fills the editor dialog from it. A waypoint named "Home"
   * gets the title "Home Position" and has its name field hidden. Coordinates are shown with six
   * decimals (8.5 becomes "8.500000") and altitude with two. The save listener receives the edit
   * fields, the file and the builder.
   */
  public final void showWaypointEditor (final File wpFile)
  {
    Waypoint waypoint = new Waypoint ();

    waypoint.load (wpFile);
    
    String wpName = waypoint.getName ();
    Location loc  = waypoint.getLocation ();

    double longitude = loc.getLongitude ();
    double latitude  = loc.getLatitude  ();
    double altitude  = loc.getAltitude  ();
    
    String title = waypointLabel;
    
    if (wpName.equals ("Home"))
    {
      title = "Home Position";
    }
    
    DialogFragmentBuilder builder = new DialogFragmentBuilder (WayPointListActivity.this, title);

    builder.disableTouch ();

    View editor = builder.inflateCustomView (R.layout.waypoint_editor);

    ImageView wpIcon = (ImageView) editor.findViewById (R.id.wp_icon);

    wpIcon.setImageResource (R.drawable.ic_wp);

    // Addresstext
    TextView addressLabelText = (TextView) editor.findViewById (R.id.wp_dlg_title_adress_label);

    addressLabelText.setText (addressLabel);

    TextView addressText = (TextView) editor.findViewById (R.id.wp_dlg_adress_text);

    // name
    TextView nameLabelText = (TextView) editor.findViewById (R.id.wp_dlg_name_label);
    nameLabelText.setText ("Name");

    EditText wpNameText = (EditText) editor.findViewById (R.id.wp_dlg_name_text);

    wpNameText.setText      (wpName);
    // Puts the cursor after the last character of the name.
    wpNameText.setSelection (wpName.length ());
    wpNameText.requestFocus ();

    if (wpName.equals ("Home"))
    {
      nameLabelText.setVisibility (View.GONE);
      wpNameText.setVisibility    (View.GONE);
    }

    // latitude
    TextView latitudeLabelText = (TextView) editor.findViewById (R.id.wp_dlg_latitude_label);
    latitudeLabelText.setText ("Latitude");

    EditText latitudeText = (EditText) editor.findViewById (R.id.wp_dlg_latitude_text);
    latitudeText.setText (formatSafe ("%.6f", latitude));

    // longitude
    TextView longitudeLabelText = (TextView) editor.findViewById (R.id.wp_dlg_longitude_label);
    longitudeLabelText.setText ("Longitude");

    EditText longitudeText = (EditText) editor.findViewById (R.id.wp_dlg_longitude_text);
    longitudeText.setText (formatSafe ("%.6f", longitude));

    // height
    TextView heightLabelText = (TextView) editor.findViewById (R.id.wp_dlg_altitude_label);
    heightLabelText.setText ("Altitude");

    EditText heightText = (EditText) editor.findViewById (R.id.wp_dlg_altitude_text);
    heightText.setText (formatSafe ("%.2f", altitude));

    WayPointSaveListener saveListener = new WayPointSaveListener (this,
                                                                  wpNameText,
                                                                  longitudeText,
                                                                  latitudeText,
                                                                  heightText,
                                                                  wpFile,
                                                                  builder);

    // add buttons and listeners
    builder.setPositiveButton ("OK", saveListener);
    builder.setNegativeButton ("Cancel", new WayPointDialogListener (this, builder, 0));

    builder.displayDialog (true);

    // The address field is cleared and handed to GeocodeTask, which is started only after the
    // dialog has been displayed.
    addressText.setText ("");

    GeocodeTask task = new GeocodeTask (this, latitude, longitude, addressText);

    task.start ();
  }

  @Override
  protected final void onActivityResult (final int requestCode, final int resultCode, final Intent data)
  {
    // Only results with RESULT_OK and non-null data are used, and of those only request code 9000.
    if (resultCode != RESULT_OK) return;

    if (data == null) {logDebug ("data = null"); return;}

    if (requestCode == 9000)
    {
      // A missing extra falls back to 0.0, an empty name or false.
      double latitude  = data.hasExtra ("waypoint_latitude" ) ? data.getDoubleExtra  ("waypoint_latitude",  0.0d) : 0.0d;
      double longitude = data.hasExtra ("waypoint_longitude") ? data.getDoubleExtra  ("waypoint_longitude", 0.0d) : 0.0d;
      double altitude  = data.hasExtra ("waypoint_altitude" ) ? data.getDoubleExtra  ("waypoint_altitude",  0.0d) : 0.0d;
      String wpName    = data.hasExtra ("waypoint_name"     ) ? data.getStringExtra   ("waypoint_name"             ) : "";
      boolean selected = data.hasExtra ("waypoint_selected" ) ? data.getBooleanExtra  ("waypoint_selected",  false) : false;

      Location loc = new Location ("map");

      loc.setLatitude  (latitude);
      loc.setLongitude (longitude);
      // -9999 marks an unknown altitude and leaves it unset; otherwise it is rounded half up, so
      // 123.6 becomes 124.
      if (altitude != -9999) loc.setAltitude  ((int) (altitude + 0.5));

      // build waypoint file name and content
      String wpFilName = wpName + ".wpt";

      // An empty name gives the file ".wpt", which counts as hidden because it starts with a dot,
      // and so reloadWaypointList leaves it out.
      File wpFile = new File (waypointDir, wpFilName);

      Date date = new GregorianCalendar ().getTime ();

      // Date and time both come from the same Date, so they describe one instant.
      String Datum  = androidx.core.widget.d_2.q ("yyyy-MM-dd", date);
      String Zeit   = androidx.core.widget.d_2.q ("HH:mm:ss"   , date);

      Waypoint waypoint = new Waypoint (wpName, Datum, Zeit, longitude, latitude, altitude);

      waypoint.save (wpFile);

      showWaypointEditor (wpFile);
    }
  }

  @Override
  public final boolean onContextItemSelected (final MenuItem item)
  {
    // Item ids match those added in onCreateContextMenu: 0 position, 1 edit, 2 upload, 3 delete, 4
    // open.
    int    id = item.getItemId ();
    
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo ();
    
    File wpFile = (File) waypointList.getItemAtPosition (info.position);

    // Directories are ignored, but true is still returned so the menu event counts as handled.
    if (wpFile.isDirectory ())
    {
      return (true);
    }

    File [] wpArray = {wpFile};

    switch (id)
    {
      case 0:        // show waypoint in map view

        // return waypoint file name for display in map view
        Intent returnData = new Intent ();
        // The caller receives the file path plus a show flag, and finish returns control to it.
        returnData.putExtra ("extra_file_path",    wpFile.getPath ());

        if (id == 0)
        {
          returnData.putExtra ("extra_show_waypoint", 1);
        }

        setResult (RESULT_OK, returnData);

        finish ();

        break;

      case 1:
        showWaypointEditor (wpFile);

        break;

      case 2:
        String name = formatSafe ("%d Waypoints", wpArray.length);

        // The progress label is the file name without ".wpt", so "Summit.wpt" becomes "Summit".
        name = wpArray[0].getName ().replace (".wpt", "");

        // show progress dialog
        ProgressDialogBuilder progressDialog = new ProgressDialogBuilder (WayPointListActivity.this);
        // A horizontal, non-cancelable dialog is passed with a one-element file array to
        // WayPointFileTask, which is shown at once.
        progressDialog.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setLabel         (name);
        progressDialog.setCancelable    (false);

        WayPointFileTask sync_Task = new WayPointFileTask (this, WayPointListActivity.this, "Upload Waypoint", name, wpArray, progressDialog);

        sync_Task.show ();
        break;

      case 3:
        DialogFragmentBuilder dialog = new DialogFragmentBuilder (WayPointListActivity.this);

        String title = wpFile.getName ();

        LinearLayout layout = new LinearLayout (WayPointListActivity.this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.leftMargin  = 15;
        params.topMargin   = -5;
        params.bottomMargin = 10;

        CheckBox checkBox = dialog.createCheckBox ();
        checkBox.setText ("  delete on server");
        checkBox.setChecked (false);

        // The checkbox stays hidden and is attached to the dialog only for .wpt files, yet it is
        // always passed to the confirm listener.
        checkBox.setVisibility (View.GONE);

        layout.addView (checkBox, params);

        // The dialog title depends on the extension: .wpt uses the waypoint label, .jpg the photo
        // label, and anything else the file label with the full name.
        if (title.endsWith (".wpt"))
        {
          dialog.setTitle (deleteWaypointLabel);
          dialog.setMessage (title.replace (".wpt", ""));
          dialog.setCustomView (layout);
        }
        else if (title.endsWith (".jpg"))
        {
          dialog.setTitle (deletePhotoLabel);
          dialog.setMessage (title.replace (".jpg", ""));
        }
        else
        {
          dialog.setTitle (deleteFileLabel);
          dialog.setMessage (title);
        }

        dialog.setPositiveButton (okLabel, new TrackDialogListener (this, wpFile, dialog, checkBox, title));
        dialog.setNegativeButton (cancelLabel, new WayPointDialogListener (this, dialog, 1));

        dialog.displayDialog (false);

        break;

      case 4:

        String fileName = wpFile.getPath ();

        Intent intent = new Intent ();

        intent.setAction (Intent.ACTION_VIEW);

        // The MIME type comes from the extension. Unlisted extensions open in FileViewerActivity
        // with the path and update interval 0.
        if (fileName.endsWith (".html") || fileName.endsWith (".htm"))
        {
          Uri pageUri = Uri.fromFile (wpFile);

          intent.setDataAndType (pageUri, "text/html");
        }
        else if (fileName.endsWith (".pdf"))
        {
          Uri pageUri = Uri.fromFile (wpFile);

          intent.setDataAndType (pageUri, "application/pdf");
        }
        else if (fileName.endsWith (".jpg") || fileName.endsWith (".jpeg"))
        {
          Uri pictureUri = Uri.fromFile (wpFile);

          intent.setDataAndType (pictureUri, "image/jpg");
        }
        else if (fileName.endsWith (".png"))
        {
          Uri pictureUri = Uri.fromFile (wpFile);

          intent.setDataAndType (pictureUri, "image/png");
        }

        else if (fileName.endsWith (".mp3"))
        {
          Uri musicUri = Uri.fromFile (wpFile);

          intent.setDataAndType (musicUri, "audio/mpeg");
        }
        else
        {
          Bundle extras = new Bundle ();

          extras.putString ("file_name", fileName);
          extras.putInt    ("update_interval", 0);

          intent = new Intent (WayPointListActivity.this, FileViewerActivity.class);
          intent.putExtras (extras);
        }

        startActivity (intent);

        break;

      default:
        break;
    }

    return true;
  }

  @Override
  protected final void onCreate (final Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    // The theme and window feature must be set before setContentView; requestWindowFeature fails
    // once content has been added.
    setTheme (android.R.style.Theme_Holo);

    requestWindowFeature (Window.FEATURE_NO_TITLE);

    setContentView  (R.layout.activity_way_point_list);

    scaleFactor = AppUtils.getVersionCode (this) * 0.001f;

    activityRef = WayPointListActivity.this;
    activityCopy = activityRef;

    waypointList = (ListView) findViewById (R.id.wp_activity_wp_list);

    uiHandler = new Handler ();

    headerView = (TextView) findViewById (R.id.wp_list_header);

    GradientDrawable gradient = new GradientDrawable (GradientDrawable.Orientation.TOP_BOTTOM,
                                                      new int [] {-11184811, -16777216, -10066330});

    gradient.setStroke (1, Color.BLACK);
    headerView.setBackground (gradient);

    TextView newButton    = (TextView) findViewById (R.id.bt_new_waypoint);
    TextView addButton    = (TextView) findViewById (R.id.bt_show_all_files);
    TextView deleteButton = (TextView) findViewById (R.id.bt_clear_files);

    // One listener instance handles all three buttons.
    ButtonTouchListener listener = new ButtonTouchListener (this, 2);

    newButton   .setOnTouchListener (listener);
    addButton   .setOnTouchListener (listener);
    deleteButton.setOnTouchListener (listener);

    // connect waypoint files to dynamic list view
    waypointFiles = new ArrayList <File> ();

    // The adapter keeps this list object, and reloadWaypointList mutates it in place, so the field
    // must not be reassigned afterwards.
    waypointAdapter = new WayPointAdapter (this, this, waypointFiles);

    waypointList.setAdapter (waypointAdapter);

    registerForContextMenu     (waypointList);

    waypointList.setOnItemClickListener (new ItemClickListener (this, 1));

    // get context data from intent;
    Intent intent = getIntent ();

    // Each extra overrides its default only when it is present.
    if (intent.hasExtra ("extra_server_host"))
    {
      serverHost = intent.getStringExtra ("extra_server_host");
    }

    if (intent.hasExtra ("extra_server_port"))
    {
      serverPort = intent.getIntExtra ("extra_server_port", 0);
    }

    if (intent.hasExtra ("extra_user_name"))
    {
      userName = intent.getStringExtra ("extra_user_name");
    }

    if (intent.hasExtra ("extra_password"))
    {
      password = intent.getStringExtra ("extra_password");
    }

    if (intent.hasExtra ("extra_language"))
    {
      language = intent.getStringExtra ("extra_language");
    }

    if (intent.hasExtra ("extra_file_path"))
    {
      // waypointDir is set only here, and parentDir below dereferences it, so the launching intent
      // must supply extra_file_path.
      waypointDir = new File (intent.getStringExtra ("extra_file_path"));
    }

    if (intent.hasExtra ("extra_dialog_style"))
    {
      dialogStyle = intent.getIntExtra ("extra_dialog_style", 0);
    }

    DialogFragmentBuilder.defaultStyle = dialogStyle;

    // Only these labels are translated; the OK, Waypoint and address labels stay English.
    if (language.equals ("Deutsch"))
    {
      cancelLabel         = "Abbrechen";
      newLabel            = "Neu";
      openLabel           = "Open";
      deleteLabel         = "Löschen";
      deleteWaypointLabel = "Waypoint löschen";
      deletePhotoLabel    = "Foto löschen";
      deleteFileLabel     = "Datei löschen";
      deleteAllLabel      = "Alle Waypoints löschen";
      editLabel           = "Bearbeiten";
      uploadLabel         = "Hochladen";
      downloadLabel       = "Download";
    }

    newButton   .setText (newLabel);
    addButton   .setText (downloadLabel);
    deleteButton.setText (deleteLabel);

    // With no user name the download button is hidden, and onCreateContextMenu likewise omits the
    // upload entry.
    if (userName.equals (""))
    {
      addButton.setVisibility (View.GONE);
    }

    // tmp and Fotos are siblings of the waypoint directory, so /x/Waypoints gives /x/tmp and
    // /x/Fotos; neither is created here.
    parentDir  = waypointDir.getParentFile    ();

    tempDir   = new File   (parentDir, "tmp");
    photoDir  = new File   (parentDir, "Fotos");

    // serverClient copies the connection settings once here, so later changes to those fields do
    // not reach it.
    serverClient  = new TracksClient (this, scaleFactor);

    serverClient.setHost     (serverHost);
    serverClient.setPort     (serverPort);
    serverClient.setUser     (userName);
    serverClient.setPassword (password);
    serverClient.setTimeout  (timeout);
  }

  /**
   * .jpg files get open and delete, and .wpt files get position, edit, upload (only with a user
   * name) and delete. Any other file gets no items. The header strips ".wpt" from the name.
   */
  @Override
  public final void onCreateContextMenu (final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

    File wpFile = (File) waypointList.getItemAtPosition (info.position);

    String name = wpFile.getName ();

    menu.setHeaderTitle (name.replace (".wpt", ""));

    wpFile.isDirectory ();

    if (name.endsWith (".jpg"))
    {
      menu.add (0, 4, 4, openLabel);
      menu.add (0, 3, 3, deleteLabel);
    }
    else if (name.endsWith (".wpt"))
    {
      menu.add (0, 0, 0, "Position");
      menu.add (0, 1, 1, editLabel);
      if (!userName.equals ("")) menu.add (0, 2, 2, uploadLabel);
      menu.add (0, 3, 3, deleteLabel);
    }
  }

  @Override
  protected final void onResume ()
  {
    // Reloads from disk on every resume, so files changed while the activity was paused show up.
    reloadWaypointList ();

    super.onResume ();
  }

  /**
   * Writes at verbose level under the tag "sTracksLog".
   */
  static void logDebug (final String aLine)
  {
    Log.v ("sTracksLog", aLine);
  }
  
  @Override
  public final void onBackPressed ()
  {
    super.onBackPressed ();
  }
}
