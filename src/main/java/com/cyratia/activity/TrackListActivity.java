/*
 * Lists recorded tracks or courses from a local folder, its trash subfolder, a track server and
 * Strava, and runs upload, download, import, export, delete and edit on them through dialogs.
 * onCreate reads the launch intent and saved preferences, derives the folder layout from the track
 * folder and localizes the strings. It then either starts an upload the caller asked for or loads
 * the list. Long work runs in separate task threads that report back through uiHandler, which
 * posts dialogs, toasts and list refreshes to the main thread. currentFolder, compared by
 * reference, picks the menus, titles and counts that apply, and coursesMode changes naming and
 * turns Strava off.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;
import app.dialog.ToastMaker;
import app.net.TracksClient;
import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.stracks.sTracksRoot;
import fit.FitActivityRecorder;
import fit.GpxWriter;
import fit.TrackReader;
import strava.ResultHandler;
import strava.StravaApi;
import app.net2.LengthPrefixedSocket;
import util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;

public class TrackListActivity extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell apart the results of activities started
	 * from here.
	 */
	static final int FILELOAD_REQUEST_CODE = 1;
	static final int EXPORT_CREATE_DOC = 2;
	static final int STRAVA_LOGIN_REQUEST = 9100;

	/**
	 * Extra tabs that share the same touch listener as the four folder tabs.
	 */
	TextView extraTabA;
	TextView extraTabB;
	TextView extraTabC;

	/**
	 * Sort orders built in onCreate as FileSortComparator with modes 0, 1 and 2.
	 */
	Comparator nameComparator;
	Comparator distanceComparator;
	Comparator timeComparator;

	/**
	 * Client for the track server, created in onCreate with serverHost, serverPort, the stored
	 * user, the password and timeoutMs.
	 */
	TracksClient serverClient;
	String serverHost;
	int serverPort;

	String uploadPath;
	File uploadFile;
	/**
	 * Chooses the upload that onCreate starts when extra_file_path names an existing file: 1
	 * uploads without overwrite, 2 sends the file to Strava, 3 uploads with overwrite.
	 */
	int uploadMask;
	String sTracksPassword;
	File selectedTrack;

	/**
	 * Lists created in onCreate before the adapter is attached, so the adapter and the worker
	 * tasks share these instances.
	 */
	ArrayList trackFiles;
	ArrayList trashFiles;
	ArrayList serverFiles;
	ArrayList selectedFiles;
	ArrayList importedFiles;
	/**
	 * Raw Strava activity strings, appended in step with placeholder files in importedFiles by
	 * loadStravaActivities and searched by prefix in findStravaId.
	 */
	ArrayList stravaActivities;
	/**
	 * Per-track status; updateSummary requires at least one entry per element of trackFiles while
	 * the track, server or Strava folder is shown.
	 */
	int[] trackStatus;

	TrackListAdapter2 trackAdapter;
	ResultHandler resultHandler;

	SharedPreferences prefs;
	/**
	 * Set to this in onCreate; dpToPx and the toast builder read resources through it.
	 */
	TrackListActivity activity;
	String packageName;
	ListView trackList;
	/**
	 * Created in onCreate on the main thread, so every post from a worker thread runs on the UI
	 * thread.
	 */
	Handler uiHandler;
	/**
	 * Stays null when the log file cannot be opened, and log() then writes only to Logcat.
	 */
	BufferedWriter logWriter;
	Display display;
	int screenWidth;
	int screenHeight;

	ProgressBar progressBar;
	View uploadPanel;

	TextView headerBox;
	TextView toolbarBox;
	TextView columnHeader;

	TextView tabLocal;
	TextView tabServer;
	TextView tabStrava;
	TextView tabTrash;

	Drawable localIcon;
	Drawable stravaIcon;

	/**
	 * Folder now shown; it is compared with == against the fields below, so it must hold one of
	 * those same File objects.
	 */
	File currentFolder;
	File rootFolder;
	File trackFolder;
	File coursesFolder;
	File exportFolder;
	File stravaFolder;
	File trashFolder;
	File serverFolder;
	File tmpFolder;
	File logFolder;

	/**
	 * Progress style passed to ProgressDialogBuilder for server transfers; Strava transfers and
	 * the details loader use style 0.
	 */
	final int progressStyle = 1;

	/**
	 * English menus; when language is "Deutsch", onCreate swaps in the matching ...De arrays
	 * below.
	 */
	String[] trackMenu = {"Load Course", "Load Track", "Details", "Edit", "Upload", "Export", "Delete",};

	String[] trackMenuDe = {"Route laden", "Track laden", "Details", "Bearbeiten", "Hochladen", "Exportieren", "Löschen",};

	String[] courseMenu = {"Load Course", "Details", "Edit", "Upload", "Export", "Delete",};

	String[] courseMenuDe = {"Route laden", "Details", "Bearbeiten", "Hochladen", "Exportieren", "Löschen",};

	String[] trashMenu = {"Restore All", "Empty Trash"};

	String[] trashMenuDe = {"Alle wiederherstellen", "Papierkorb leeren"};

	String[] trashItemMenu = {"Details", "Restore Track", "Delete Permanently"};

	String[] trashItemMenuDe = {"Details", "Wiederherstellen", "Permanent löschen",};

	String[] serverItemMenu = {"Details", "Download", "Delete",};

	String[] serverItemMenuDe = {"Details", "Herunterladen", "Löschen",};

	String[] stravaItemMenu = {"Details", "Download", "Delete",};

	String[] stravaItemMenuDe = {"Details", "Herunterladen", "Löschen",};

	/**
	 * UI strings start in English and are overwritten with German text in onCreate when language
	 * is "Deutsch".
	 */
	String syncLabel = "Sync";
	String filterLabel = "Filter";
	String importLabel = "Import";
	String importCourseLabel = "Import Course";
	String importTrackLabel = "Import Track";
	String courseWord = "Course";
	String coursesWord = "Courses";
	String exportLabel = "Export";
	String refreshLabel = "Refresh";
	String restoreLabel = "Restore";
	String reverseLabel = "reverse";
	String deleteLabel = "Delete";
	String deleteTrackLabel = "Delete Track";
	String deleteCourseLabel = "Delete Course";
	String ifPrefix = "  if";
	String smallerThan = " smaller than";
	String shorterThan = " shorter than";
	String olderThan = " older than";
	String removeAllLabel = " remove all";
	String okLabel = "OK";
	String cancelLabel = "Cancel";
	String continueLabel = "Continue";
	String editLabel = "Edit";
	String downloadLabel = "Download";
	String uploadLabel = "Upload";
	String uploadedWord = "uploaded";

	String filterTracksTitle = "Filter Tracks";
	String moveToTrashLabel = "Move to Trash";
	String moveAllToTrashLabel = "Move all tracks to Trash";
	String deletePermanentlyLabel = "Delete permanently";
	String deleteAllPermanentlyMsg = "Delete all tracks permanently";
	String emptyTrashLabel = "Empty Trash";
	String restoreAllMessage = "Restore all tracks.";
	String nothingToDoMessage = "Nothing to do.";

	String ascentLabel = "Ascent";
	String descriptionLabel = "Description";
	String distanceLabel = "Distance";

	String loadTrackLabel = "load track";
	String loadCourseLabel = "Load Course";
	String loginRequiredMsg = "Login required";
	String loginNowLabel = "Login now";
	String loadingMessage = "Loading data ... ";
	String activeRecordingMsg = "Active Recording";

	String shareLabel = "Share";
	String storeLabel = "Store";
	String openLabel = "Open";
	String fullVersionMsg = "only available in sTracks full version.";

	/**
	 * Passed to serverClient.setTimeout in onCreate.
	 */
	int timeoutMs = 10000;
	/**
	 * Set in onCreate to 0.001 times the app version code and handed to TrackListLoginView.
	 */
	float displayScale = 0.0f;
	int listLimit = 10;

	String sTracksUser = "";
	String stravaUser = "";
	String stravaAccessToken = "";
	String stravaRefreshToken = "";
	/**
	 * Token data is read from preferences and copied into stravaClient in onCreate; an empty
	 * stravaAccessToken means not logged in.
	 */
	long stravaExpiresAt = 0;

	int stravaCount = 0;
	float stravaDistance = 0;
	float stravaAscent = 0;

	String currentTrackName = "";
	String language = "English";
	/**
	 * 0 selects metric output in formatTrackLabel; any other value selects miles, feet and mph.
	 */
	int unitSystem = 0; // Metric
	int dialogStyle = 2;
	boolean showHelp = true;

	boolean destroyed = false;
	/**
	 * Set when the track folder is named "Courses"; it changes file naming, menus and headers, and
	 * clears the Strava login.
	 */
	boolean coursesMode = false;

	// Palette

	int tabBackgroundColor = -10461088;

	/**
	 * Tab text colors applied in onCreate; disabledTabTextColor is used for the server and Strava
	 * tabs when there is no login.
	 */
	int localTabTextColor = -7798872;
	int serverTabTextColor = -6246145;
	int stravaTabTextColor = -20352;
	int trashTabTextColor = -2039584;
	int disabledTabTextColor = -7303024;

	int paletteColorA = -1118482;
	int paletteColorB = -1118482;
	int paletteColorC = -1118482;
	int paletteColorD = -1118482;
	int paletteColorE = -6246145;
	int paletteColorF = -20352;
	int paletteColorG = -89;
	int paletteColorH = -7798872;
	int paletteColorI = -7798872;
	int paletteColorJ = -999169;
	int paletteColorK = -96;

	String uploadName = "";
	String uploadDescription = "";

	String importPath = null;
	File importFile = null;
	/**
	 * Source file that onActivityResult copies into the document the user picked for an export.
	 */
	File exportSource = null;

	/**
	 * Stored "@"-separated label choices for the three label groups, offered by showTextChoices.
	 */
	String trackLabels1 = "";
	String trackLabels2 = "";
	String trackLabels3 = "";

	boolean firstLaunch = true;
	/**
	 * Reset to 0 by exportFit before the export parse starts.
	 */
	int exportProgress = 0;
	/**
	 * Rounded screen density factor computed in onCreate and used as the stroke width of the
	 * header frames.
	 */
	int density = 1;

	String garminPackageName = "com.garmin.android.apps.connectmobile";
	/**
	 * Set in onCreate by asking the package manager for garminPackageName; a thrown lookup error
	 * means the package is absent.
	 */
	boolean garminInstalled = true;

	/**
	 * Totals shown by updateSummary; in the Strava folder they are overwritten with stravaDistance
	 * and stravaAscent.
	 */
	float totalDistance = 0;
	float totalAscent = 0;

	/**
	 * Created while the activity object is built, before onCreate, which later gives it the stored
	 * tokens.
	 */
	StravaApi stravaClient = new StravaTokenListener(this);

	/**
	 * Treats two names as the same track once the .trk, .stracks and .strava parts are removed, so
	 * "a.trk" and "a.strava" match. String.replace removes these parts anywhere in the name, not
	 * only at the end.
	 */
	static boolean sameTrackName(String name1, String name2) {

		name1 = name1.replace(".trk", "");
		name1 = name1.replace(".stracks", "");
		name1 = name1.replace(".strava", "");

		name2 = name2.replace(".trk", "");
		name2 = name2.replace(".stracks", "");
		name2 = name2.replace(".strava", "");

		return name1.equals(name2);
	}

	/**
	 * Moves the file into folder under its own name by renaming it.
	 */
	static void moveFile(File file, File folder) {
		file.renameTo(new File(folder, file.getName()));
	}

	/**
	 * Builds the toast and hands it to uiHandler, so worker threads can call this too.
	 */
	final void showToast(String text) {

		ToastMaker toast;

		toast = new ToastMaker(activity, text);
		uiHandler.post(new DelegatingRunnable(toast, 0));
	}

	/**
	 * Downloads one server track or course into track_file and returns the client's result. The
	 * progress listener must be set before the download call so that transfer progress reaches the
	 * dialog; without a dialog the plain LengthPrefixedSocket is used. A non-zero client status
	 * stops the download early, and its error message is logged.
	 */
	public final boolean downloadServerTrack(File track_file, String track_name, ProgressDialogBuilder progress) {

		log("stracks_download: file = " + track_file);
		log("stracts_download: name = " + track_name);
		log("stracks_download: format = trk");
		log("");

		LengthPrefixedSocket listener = new LengthPrefixedSocket();
		if (progress != null) {
			uiHandler.post(new UiActionTask(this, progress, 5));
			listener = new DownloadProgressListener(this, progress, 1);
		}

		serverClient.setProgressListener(listener);

		if (serverClient.getStatus() != 0) {
			log(serverClient.getErrorMessage());
			return false;
		}

		if (coursesMode) {
			return serverClient.downloadCourse(track_file, track_name);
		}

		return serverClient.downloadTrack(track_file, track_name);
	}

	/**
	 * Returns true only when both the stored user and password are non-empty. Otherwise it can
	 * show a dialog that points to the Accounts menu; the login button appears only in the pro
	 * edition. The dialog does not block, so after prompting this still returns false and callers
	 * must stop.
	 */
	final boolean checkSTracksLogin(boolean prompt_for_login) {

		if (!sTracksUser.equals("") && !sTracksPassword.equals("")) {
			return true;
		}

		if (prompt_for_login) {

			String tag = "sTracks";
			DialogFragmentBuilder builder;

			builder = new DialogFragmentBuilder(this, tag);
			builder.setMessage(loginRequiredMsg + ":" + "\n" + "MENU  --->  Accounts");

			if (sTracksRoot.proEdition) {
				builder.setPositiveButton(loginNowLabel, new LoginDialogListener(this, 0));
			}

			builder.setNegativeButton(okLabel, new LoginDialogListener(this, 1));
			builder.displayDialog(false);
		}

		return false;
	}

	/**
	 * Copies the list into an array so the upload thread works on a fixed set of files. The dialog
	 * title names the single track, or gives a count such as "3 Tracks". The dialog cannot be
	 * cancelled while UploadTask runs.
	 */
	public final void uploadTracks(ArrayList list, boolean overwrite, boolean show_result) {

		File[] files = new File[list.size()];
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			files[count] = (File) list.get(i);
			count++;
		}

		String msg;
		if (count == 1) {
			msg = trackDisplayName(files[0]);
		} else {
			msg = format("%d Tracks", count);
		}

		ProgressDialogBuilder progress = new ProgressDialogBuilder(this);
		progress.setProgressStyle(progressStyle);
		progress.setTitle("sTracks Upload");
		progress.setMessage(msg);
		progress.setCancelable(false);
		progress.setProgressDrawable(localIcon);
		progress.displayDialog();

		new UploadTask(this, files, progress, show_result, overwrite).start();
	}

	/**
	 * Checks run in order: Strava login, full version, id lookup, manual activity. A non-null id
	 * means findStravaId found a matching entry, so the loop below stops at that same first prefix
	 * match. Any non-empty client error after the export makes this return false.
	 */
	final boolean downloadStravaTrack(File track_file, String track_name) {

		if (!checkStravaLogin(true)) {
			return false;
		}

		if (!requireFullVersion("Download")) {
			return false;
		}

		String sId = findStravaId(track_name);
		if (sId == null) {
			showMessage("Strava", "Track " + track_name + " not found.");
			return false;
		}

		String item = null;
		for (int n = 0; n < stravaActivities.size(); n++) {
			item = (String) stravaActivities.get(n);
			if (item.startsWith(track_name)) {
				break;
			}
		}

		// Manual activities are flagged by the text "manual=true" in the stored activity string
		// and are refused.
		boolean manual_track = item != null && item.indexOf("manual=true") != -1;
		if (manual_track) {
			showMessage("Strava", "Manual Activity.");
			return false;
		}

		stravaClient.exportActivity(track_file, sId);

		if (!stravaClient.getError().equals("")) {
			showMessage("Strava Error", stravaClient.getError());
			return false;
		}

		return true;
	}

	/**
	 * Shows the full-version message titled with the action and returns false outside the pro
	 * edition.
	 */
	final boolean requireFullVersion(String action) {

		if (!sTracksRoot.proEdition) {
			showMessage("Strava " + action, fullVersionMsg);
			return false;
		}

		return true;
	}

	/**
	 * A non-empty access token counts as logged in. Prompting needs the full version first, and
	 * even after the login dialog is shown this returns false.
	 */
	final boolean checkStravaLogin(boolean prompt_for_login) {

		if (!stravaAccessToken.equals("")) {
			return true;
		}

		if (prompt_for_login) {

			if (!requireFullVersion("Login")) {
				return false;
			}

			String tag = "Strava";
			DialogFragmentBuilder builder;

			builder = new DialogFragmentBuilder(this, tag);
			builder.setMessage(loginRequiredMsg + ":" + "\n" + "MENU  --->  Accounts");

			builder.setPositiveButton(loginNowLabel, new LoginDialogListener(this, 3));
			builder.setNegativeButton(okLabel, new LoginDialogListener(this, 5));
			builder.displayDialog(false);
		}

		return false;
	}

	/**
	 * Returns the text after the first "id=" in the first stored activity whose text starts with
	 * name; for "...id=42" that is "42". If that entry has no "id=", or nothing matches, it
	 * returns null and has already shown a message, so callers need not report the miss.
	 */
	final String findStravaId(String name) {

		String stravaId = null;

		for (int n = 0; n < stravaActivities.size(); n++) {
			String item = (String) stravaActivities.get(n);
			if (item.startsWith(name)) {
				int p = item.indexOf("id=");
				if (p != -1) {
					stravaId = item.substring(p + 3);
				}
				break;
			}
		}

		if (stravaId == null) {
			showMessage(name, "Cannot find Strava-Id.");
		}

		return stravaId;
	}

	/**
	 * Appends, without clearing, one placeholder File per fetched activity to importedFiles and
	 * the raw string to stravaActivities, so the two lists grow together. The placeholder name is
	 * the first 16 characters with ':' and ' ' turned into '-', so "Ride 12:30 x" becomes
	 * "Ride-12-30-x". new File creates nothing on disk. Returns the number fetched.
	 */
	final int loadStravaActivities(int page_size) {

		String item;
		String label;
		File dummy;

		ArrayList activities = stravaClient.listActivities(page_size);

		for (int n = 0; n < activities.size(); n++) {

			item = (String) activities.get(n);
			label = item.length() > 16 ? item.substring(0, 16) : item;
			label = label.replaceAll(":", "-");
			label = label.replaceAll(" ", "-");

			dummy = new File(trackFolder, label);
			importedFiles.add(dummy);
			stravaActivities.add(item);
		}

		loadList(0, true);
		return activities.size();
	}

	/**
	 * Sends a recorded FIT file to Strava as a "fit" upload. The upload name is the display name
	 * unless the description holds "name:text".
	 */
	public final void uploadFitFile(File track_file) {

		String name = trackDisplayName(track_file);
		String description = new TrackReader(track_file).getDescription();

		// the description may start with "name:"
		if (description != null) {
			// Splits at the first colon, so "Evening:loop:easy" gives name "Evening" and
			// description "loop:easy".
			int p = description.indexOf(":");
			if (p != -1) {
				name = description.substring(0, p);
				description = description.substring(p + 1);
			}
		}

		uploadToStrava(track_file, name, description, "fit", true);
	}

	/**
	 * Needs the full version and a readable regular file; otherwise it shows a message. The upload
	 * runs on StravaUploadTask behind a dialog that can be cancelled.
	 */
	public final void uploadToStrava(File track_file, String name, String description, String file_type,
			boolean show_result) {

		if (!requireFullVersion("Upload")) {
			return;
		}

		if (track_file.isFile() && track_file.canRead()) {

			String title = trackDisplayName(track_file);
			String msg = "Creating " + file_type + "-File";

			ProgressDialogBuilder progress = new ProgressDialogBuilder(this);
			progress.setProgressStyle(progressStyle);
			progress.setTitle(title);
			progress.setMessage(msg);
			progress.setCancelable(true);
			progress.setProgressDrawable(localIcon);
			progress.displayDialog();

			new StravaUploadTask(this, file_type, track_file, progress, name, description, show_result).start();
			return;
		}

		showMessage("Cannot Open File", track_file.getName());
	}

	/**
	 * Lets the user pick with check boxes which listed files to transfer; only the first box
	 * starts checked. TrackListClickListener receives the boxes together with the list and acts on
	 * the checked ones.
	 */
	public final void showSyncDialog(ArrayList list, String group) {

		String title;
		// The title depends on the folder: the track folder gives "<group> Upload", the server and
		// Strava folders give their download titles, and any other folder gives "Sync".
		if (currentFolder == trackFolder) {
			title = group + " Upload";
		} else {
			title = "Sync";
		}

		File folder = currentFolder;
		if (folder == serverFolder) {
			title = "sTracks Download";
		}
		if (folder == stravaFolder) {
			title = "Strava Download";
		}

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, title);
		builder.setTitle(title);

		int size = list.size();

		if (size == 0) {
			builder.setMessage(nothingToDoMessage);
			builder.setPositiveButton(continueLabel, null);
			builder.displayDialog(false);
			return;
		}

		CheckBox[] boxes = new CheckBox[size];
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < size; i++) {
			File track_file = (File) list.get(i);
			boxes[i] = builder.createCheckBox();
			boxes[i].setText("  " + trackDisplayName(track_file));
			boxes[i].setChecked(i == 0);
			layout.addView(boxes[i]);
			// getLayoutParams is read after addView, which gives the box LinearLayout params;
			// before that it returns null. The margins are then changed on that params object in
			// place.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) boxes[i].getLayoutParams();
			params.topMargin = dpToPx(2.0f);
			params.leftMargin = dpToPx(10.0f);
		}

		builder.setView(layout);
		builder.setPositiveButton(okLabel, new TrackListClickListener(this, list, size, boxes, group));
		builder.setNegativeButton(cancelLabel, null);
		builder.displayDialog(false);
	}

	/**
	 * Shows a track's statistics in a large scrolling dialog that TrackDownloadTask fills in the
	 * background. A null track_file means a remote entry: its data goes to a tmp file named from
	 * track_name with ':' and ' ' changed to '-' plus ".trk". The track now being recorded is
	 * refused with a message.
	 */
	public final void showTrackDetails(File track_file, String track_name) {

		// no local file: the track is shown from a remote list
		boolean remote = track_file == null;

		boolean active;
		File file;

		if (remote) {
			String fname = track_name.replaceAll(":", "-").replaceAll(" ", "-");
			file = new File(tmpFolder, fname + ".trk");
			active = false;
		} else {
			active = track_file.getName().equals(currentTrackName);
			file = track_file;
		}

		String title = trackDisplayName(file);

		if (active) {
			showMessage(title, activeRecordingMsg);
			return;
		}

		new EmptyTask(file).parseAll();

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, title);
		builder.setLargeDialog();

		View view = builder.setContentLayout(2131034141);
		ScrollView scrollView = (ScrollView) view.findViewById(2130968869);
		TextView textView = (TextView) view.findViewById(2130968929);
		textView.setTypeface(Typeface.MONOSPACE);
		textView.setTextSize(17.0f);

		ProgressDialogBuilder progress = new ProgressDialogBuilder(this);
		progress.setProgressStyle(0);
		progress.setProgressDrawable(stravaIcon);
		progress.setMessage(AppUtils.fromHtml("<big>" + loadingMessage + "</big>").toString());

		// The dialog is built while the task fetches the text. Remote entries get a Download
		// button and local ones an Edit button, and CancelDeleteListener is told whether the file
		// is remote.
		new TrackDownloadTask(this, progress, textView, remote, track_name, file, builder, title).start();

		if (!active) {
			if (remote) {
				builder.setNegativeButton(downloadLabel, new DialogActionListener2(this, textView, file, builder, 3));
			} else {
				builder.setNegativeButton(editLabel, new DialogActionListener(this, file, builder, 2));
			}
		}

		builder.setPositiveButton(okLabel, new DialogDismissListener(this, builder, 2));
		builder.setCancelListener(new CancelDeleteListener(remote, file, builder));
		builder.displayDialog(true);
	}

	/**
	 * Opens the edit form for a track's name, labels, distance and ascent. A non-null import_name
	 * puts it in import mode: text from "(" on is dropped, so "Ride (2)" becomes "Ride". Labels,
	 * description and their buttons are then hidden, the name field gets focus, and the positive
	 * button reads Import.
	 */
	public final void editTrackDetails(File track_file, String import_name) {

		String name = import_name;

		// drop a trailing "(...)" from the import name
		if (import_name != null) {
			int p = import_name.indexOf("(");
			if (p != -1) {
				name = import_name.substring(0, p).trim();
			}
		}

		String title_name;
		if (name != null) {
			title_name = name;
		} else {
			title_name = trackDisplayName(track_file);
		}

		String other_stats = "";
		String[] labels = {"", "", ""};

		TrackReader reader = new LoggingTrackFileReader(this, track_file, 4);

		// Labels are stored "@"-separated and fill labels[0], [1], [2] in order; groups that are
		// missing stay "".
		String label_str = reader.getLabels();
		if (label_str != null) {
			String[] parts = label_str.split("@");
			for (int i = 0; i < parts.length; i++) {
				labels[i] = parts[i];
			}
		}

		String stats = reader.getStatistics();
		String description = reader.getDescription();

		int pos;
		String track_name;
		// Splits at the last colon, unlike uploadFitFile, so "Evening:loop:easy" gives name
		// "Evening:loop" and description "easy".
		if (description != null && (pos = description.lastIndexOf(":")) != -1) {
			track_name = description.substring(0, pos);
			description = description.substring(pos + 1);
		} else {
			track_name = title_name;
		}

		double ascent = 0.0;
		double dist;

		if (stats != null) {
			// Statistics are ";"-separated key=value items, and commas become dots so "12,5"
			// parses as 12.5. Items other than ascent and dist are kept untrimmed in other_stats,
			// so the save listener can write them back unchanged.
			String[] items = stats.split(";");
			dist = 0.0;
			for (int i = 0; i < items.length; i++) {
				String item = items[i].trim().replace(",", ".");
				if (item.startsWith("ascent=")) {
					ascent = Float.parseFloat(item.substring(7));
				} else if (item.startsWith("dist=")) {
					dist = Float.parseFloat(item.substring(5));
				} else {
					other_stats = other_stats + items[i] + ";";
				}
			}
		} else {
			other_stats = "";
			dist = 0.0;
		}

		String title;
		if (name != null) {
			title = coursesMode ? importCourseLabel : importTrackLabel;
		} else {
			title = title_name;
		}

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, title);
		View view = builder.setContentLayout(2131034142);

		TextView labelHeader = (TextView) view.findViewById(2130968769);
		labelHeader.setFocusableInTouchMode(true);
		labelHeader.requestFocus();

		EditText label1 = (EditText) view.findViewById(2130968768);
		label1.setText(labels[0]);
		ImageButton button1 = (ImageButton) view.findViewById(2130968767);
		button1.setOnClickListener(new LabelClickListener(this, label1, 0));

		EditText label2 = (EditText) view.findViewById(2130968771);
		label2.setText(labels[1]);
		ImageButton button2 = (ImageButton) view.findViewById(2130968770);
		button2.setOnClickListener(new LabelClickListener(this, label2, 1));

		EditText label3 = (EditText) view.findViewById(2130968773);
		label3.setText(labels[2]);
		ImageButton button3 = (ImageButton) view.findViewById(2130968772);
		button3.setOnClickListener(new LabelClickListener(this, label3, 2));

		((TextView) view.findViewById(2130968693)).setText(distanceLabel);
		EditText distEdit = (EditText) view.findViewById(2130968689);
		// The distance is stored in metres and shown in km with one decimal, so 12345 becomes
		// "12.3"; format() uses Locale.US, so the separator is always a dot.
		distEdit.setText(format("%.1f", dist / 1000.0));

		((TextView) view.findViewById(2130968593)).setText(ascentLabel);
		EditText ascentEdit = (EditText) view.findViewById(2130968580);
		ascentEdit.setText(format("%.0f", ascent));

		TextView descHeader = (TextView) view.findViewById(2130968685);
		descHeader.setText(descriptionLabel);
		EditText descEdit = (EditText) view.findViewById(2130968684);
		descEdit.setText(description);

		((TextView) view.findViewById(2130968819)).setText("Name");
		EditText nameEdit = (EditText) view.findViewById(2130968818);
		nameEdit.setText(track_name);

		if (name != null) {
			labelHeader.setVisibility(View.GONE);
			descHeader.setVisibility(View.GONE);
			label1.setVisibility(View.GONE);
			label2.setVisibility(View.GONE);
			label3.setVisibility(View.GONE);
			descEdit.setVisibility(View.GONE);
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			button3.setVisibility(View.GONE);
			nameEdit.setSelection(track_name.length());
			nameEdit.requestFocus();
		}

		builder.setPositiveButton(name != null ? importLabel : okLabel, new SaveTrackDialogListener(this, distEdit,
				ascentEdit, label1, label2, label3, nameEdit, descEdit, track_file, other_stats, name, builder));
		builder.setNegativeButton(cancelLabel, new DialogActionListener2(this, name, track_file, builder, 2));
		builder.setCancelListener(new DeleteOnCancelListener(this, name, track_file, builder));

		if (name != null) {
			builder.displayDialog(false);
		} else {
			builder.displayDialog(true);
		}
	}

	/**
	 * Builds one fixed-width list row. Course names are cut or padded to 16 characters. A longer
	 * track name gets a space at index 10 and a colon at index 13 and is cut to 16 characters, the
	 * same shape trackDisplayName uses.
	 */
	final String formatTrackLabel(File track_file, boolean with_stats) {

		String name = track_file.getName();
		boolean show_stats = name.equals(currentTrackName) ? false : with_stats;

		if (coursesMode) {
			String s = name.replace(".trk", "");
			name = format("%-16s", s.length() > 16 ? s.substring(0, 16) : s);
		} else if (name.length() > 16) {
			char[] cs = name.toCharArray();
			cs[10] = ' ';
			cs[16] = ':';
			cs[13] = ':';
			name = new String(cs, 0, 16);
		}

		if (!track_file.isFile()) {
			return name;
		}

		// Rows for the active recording, or when stats are not wanted, show the file size instead:
		// 51200 bytes gives " 50.00 kb" and 204800 bytes gives " 200.0 kb".
		if (!show_stats) {
			float kb = track_file.length() / 1024.0f;
			if (kb >= 100.0f) {
				return name + format(" %5.1f kb", kb);
			}
			return name + format(" %5.2f kb", kb);
		}

		TrackReader reader = new LoggingTrackFileReader(this, track_file, 2);

		String labels = reader.getLabels();
		if (labels != null) {
			labels.replaceAll("@", "/");
		}

		String stats = reader.getStatistics();

		double dist = 0.0;
		int time;
		double ascent;

		if (stats != null) {
			String[] items = stats.split(";");
			time = 0;
			ascent = 0.0;
			for (int i = 0; i < items.length; i++) {
				String item = items[i].trim().replace(",", ".");
				// Each item has its own try, so one bad number is logged and skipped while the
				// other items still parse. Only dist, ascent and time are kept; the other keys are
				// parsed and their values discarded.
				try {
					if (item.startsWith("start=")) {
						Long.parseLong(item.substring(6));
					}
					if (item.startsWith("end=")) {
						Long.parseLong(item.substring(4));
					}
					if (item.startsWith("dist=")) {
						dist = Float.parseFloat(item.substring(5));
					}
					if (item.startsWith("ascent=")) {
						ascent = Float.parseFloat(item.substring(7));
					}
					if (item.startsWith("time=")) {
						time = Integer.parseInt(item.substring(5));
					}
					if (item.startsWith("breaks=")) {
						Integer.parseInt(item.substring(7));
					}
					if (item.startsWith("maxspeed=")) {
						Float.parseFloat(item.substring(9));
					}
					if (item.startsWith("avghrate=")) {
						Float.parseFloat(item.substring(9));
					}
					if (item.startsWith("maxhrate=")) {
						Float.parseFloat(item.substring(9));
					}
					if (item.startsWith("avgpower=")) {
						Float.parseFloat(item.substring(9));
					}
					if (item.startsWith("maxpower=")) {
						Float.parseFloat(item.substring(9));
					}
					if (item.startsWith("avgcadence=")) {
						Float.parseFloat(item.substring(11));
					}
					if (item.startsWith("maxcadence=")) {
						Float.parseFloat(item.substring(11));
					}
					if (item.startsWith("mintemp=")) {
						Float.parseFloat(item.substring(8));
					}
					if (item.startsWith("maxtemp=")) {
						Float.parseFloat(item.substring(8));
					}
					if (item.startsWith("points=")) {
						Integer.parseInt(item.substring(7));
					}
					if (item.startsWith("laps=")) {
						Integer.parseInt(item.substring(5));
					}
				} catch (NumberFormatException e) {
					log(e.toString());
				}
			}
		} else {
			time = 0;
			ascent = 0.0;
		}

		// Rounds seconds to whole minutes: 3725 s gives 1 h, 125 s left, 2 min with 5 s dropped,
		// so "1:02"; 3690 s leaves 90 s, so 1 min plus 30 s rounds up to "1:02" as well.
		int hours = time / 3600;
		int rest = time - hours * 3600;
		int minutes = rest / 60;
		if (rest - minutes * 60 >= 30) {
			minutes++;
		}

		// Speed is metres per second from metres and seconds; 20000 m in 3600 s gives 5.56 m/s,
		// shown as 20.0 km/h or 12.4 mph.
		double speed = dist / time;

		if (unitSystem == 0) {
			return name
					+ format(" %5.1f km", dist / 1000.0)
					+ format(" %2d:%02d h", hours, minutes)
					+ format("  %4.0f m", ascent)
					+ format("  %4.1f km/h", speed * 3.6f);
		}

		return name
				+ format(" %5.1f mi", dist * 0.621371192 / 1000.0)
				+ format(" %2d:%02d h", hours, minutes)
				+ format("  %4.0f ft", ascent * 3.280839895)
				+ format("  %4.1f mph", speed * 3.6f * 0.621371192);
	}

	/**
	 * Course names lose ".trk". Track names must start with the 16-character pattern
	 * yyyy-mm-dd-hh-mm; shorter or non-matching names give "", so a name like "ab.trk" shows as
	 * empty.
	 */
	final String trackDisplayName(File track_file) {

		String name = track_file.getName();

		if (coursesMode) {
			return name.replace(".trk", "");
		}

		if (name.length() < 16) {
			return "";
		}

		String s = name.substring(0, 16);
		if (!s.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d")) {
			return "";
		}

		// yyyy-mm-dd-hh-mm  -->  yyyy-mm-dd hh:mm
		char[] cs = s.toCharArray();
		cs[10] = ' ';
		cs[13] = ':';
		return new String(cs, 0, 16);
	}

	/**
	 * Builds the dialog now but shows it through uiHandler, so worker threads may call this;
	 * nothing is shown once the activity is finishing.
	 */
	final void showMessage(String title, String msg) {

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, title);
		builder.setMessage(msg);
		builder.setPositiveButton(okLabel, null);

		if (!isFinishing()) {
			uiHandler.post(new DismissRunnable(this, builder, 1));
		}
	}

	/**
	 * Picks the long-press menu. The active recording gets only a message. A directory gets the
	 * trash menu only if it is the trash folder, and null items otherwise. A file gets the menu of
	 * the current folder, or the course or track menu.
	 */
	final void showTrackMenu(int position, File track_file) {

		String name = trackDisplayName(track_file);

		if (track_file.getName().equals(currentTrackName)) {
			showMessage(name, activeRecordingMsg);
			return;
		}

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, name);

		String[] items = null;

		if (track_file.isDirectory()) {
			if (track_file.equals(trashFolder)) {
				items = trashMenu;
			}
		} else {
			File folder = currentFolder;
			if (folder == trashFolder) {
				items = trashItemMenu;
			} else if (folder == serverFolder) {
				items = serverItemMenu;
			} else if (folder == stravaFolder) {
				items = stravaItemMenu;
			} else if (coursesMode) {
				items = courseMenu;
			} else {
				items = trackMenu;
			}
		}

		builder.setListAdapter(new TrackListAdapter(this, this, items),
				new TrackListClickListener(this, track_file, name, position, builder));
		builder.displayDialog(false);
	}

	/**
	 * For the trash folder this confirms permanent deletion of everything; for any other folder it
	 * confirms moving all its tracks to the trash. Both go through DeleteListener with mode 2.
	 */
	public final void showDeleteDialog(File folder) {

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this);

		if (folder == trashFolder) {
			builder.setTitle(emptyTrashLabel);
			builder.setMessage(deleteAllPermanentlyMsg);
		} else {
			builder.setTitle(folder.getName());
			builder.setMessage(moveAllToTrashLabel);
		}

		builder.setPositiveButton(okLabel, new DeleteListener(this, folder, 2));
		builder.setNegativeButton(cancelLabel, new LoginDialogListener(this, 8));
		builder.displayDialog(false);
	}

	/**
	 * Strava downloads need the full version and use the indeterminate style. TrackReceiveTask
	 * then works through the list and updates the "kb" progress format.
	 */
	public final void downloadTracks(ArrayList list, String group) {

		ProgressDialogBuilder progress = new ProgressDialogBuilder(this);

		if (group.equals("Strava")) {
			if (!requireFullVersion("Download")) {
				return;
			}
			progress.setProgressStyle(0);
			progress.setProgressDrawable(stravaIcon);
		} else {
			progress.setProgressStyle(progressStyle);
			progress.setProgressDrawable(localIcon);
		}

		progress.setCancelable(true);
		progress.setTitle(group + " Download");
		progress.setMessage("Track");
		progress.setProgressFormat("0 / 0 kb");
		progress.displayDialog();

		new TrackReceiveTask(this, list, progress, group).start();
	}

	/**
	 * Writes one track as a FIT activity. The point total is counted first so the progress dialog
	 * gets its maximum before parsing starts. start is called per file and stop once after the
	 * loop, which closes the recording. Courses also use the track name as the device name.
	 */
	final void exportFit(File track_file, File dest_file, ProgressDialogBuilder progress, String message) {

		log("export_fit: " + track_file.getName().replace(".trk", ""));

		ArrayList list = new ArrayList();
		list.add(track_file);

		log("export_fit: tracks = " + list.size());

		int points = 0;
		for (int i = 0; i < list.size(); i++) {
			points += new TrackReader((File) list.get(i)).getPointCount();
		}

		FitActivityRecorder writer = new FitActivityRecorder(dest_file);

		exportProgress = 0;

		if (progress != null) {
			uiHandler.post(new StatusPostRunnable(this, progress, points, 1));
		}

		for (int i = 0; i < list.size(); i++) {
			File file = (File) list.get(i);
			String name = file.getName().replace(".trk", "");
			if (coursesMode) {
				writer.setDeviceName(name);
			}
			writer.start(name);
			new FitExportListener(this, file, writer, progress).parseAll();
		}

		writer.stop();

		if (progress != null) {
			uiHandler.post(new ProgressMessageRunnable(progress, points, message, 1));
		}
	}

	/**
	 * Writes one track as GPX. The point count sets the progress range, and the header must be
	 * written before GpxImportListener parses the points into the writer.
	 */
	final void exportGpx(File track_file, File dest_file, ProgressDialogBuilder progress, String message) {

		log("export_gpx: " + track_file.getName());

		String name = track_file.getName().replace(".trk", "");
		int points = new LoggingTrackFileReader(this, track_file, 1).getPointCount();

		if (progress != null) {
			uiHandler.post(new StatusPostRunnable(this, progress, points, 0));
		}

		GpxWriter writer = new GpxWriter(dest_file);
		writer.writeHeader(name);

		new GpxImportListener(this, track_file, progress, writer, points).parseAll();

		if (progress != null) {
			uiHandler.post(new ProgressMessageRunnable(progress, points, message, 0));
		}
	}

	/**
	 * Converts a FIT file in the background with ImportTask mode 0; the track name is the file
	 * name without ".fit". The bar sits in a padded layout, 10 dp at the sides, 5 dp on top and 20
	 * dp below; at densityDpi 320 the side padding is 20 px.
	 */
	public final void importFit(File file) {

		String name = file.getName();
		String track_name = name.replace(".fit", "");
		int dp = dpToPx(1.0f);

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, "FIT Import");
		builder.setMessage(name);

		ProgressBar bar = builder.createProgressBar();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = dp * 10;
		layout.setPadding(pad, dp * 5, pad, dp * 20);
		layout.addView(bar);

		builder.setView(layout);
		builder.displayDialog(false);

		new ImportTask(this, file, bar, builder, track_name, 0).start();
	}

	/**
	 * Same flow as importFit, with ImportTask mode 1 and ".gpx" removed from the name.
	 */
	public final void importGpx(File file) {

		String name = file.getName();
		String track_name = name.replace(".gpx", "");
		int dp = dpToPx(1.0f);

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, "GPX Import");
		builder.setMessage(name);

		ProgressBar bar = builder.createProgressBar();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = dp * 10;
		layout.setPadding(pad, dp * 5, pad, dp * 20);
		layout.addView(bar);

		builder.setView(layout);
		builder.displayDialog(false);

		new ImportTask(this, file, bar, builder, track_name, 1).start();
	}

	/**
	 * Always writes to Logcat and, when the log file is open, also to the file. An empty string
	 * writes only a line break. Each line is flushed at once so the file stays current, and write
	 * errors are ignored.
	 */
	final void log(String s) {

		Log.v("sTracks", s);

		if (logWriter == null) {
			return;
		}

		try {
			if (s.length() > 0) {
				logWriter.write(s);
			}
			logWriter.newLine();
			logWriter.flush();
		} catch (IOException e) {
		}
	}

	/**
	 * Asks before moving one track into folder; DialogActionListener mode 1 does the move on OK.
	 */
	public final void confirmMove(File track_file, File folder, String title) {

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, title);
		builder.setMessage(trackDisplayName(track_file));
		builder.setPositiveButton(okLabel, new DialogActionListener(this, folder, track_file, 1));
		builder.setNegativeButton(cancelLabel, new LoginDialogListener(this, 7));
		builder.displayDialog(false);
	}

	@Override
	protected final void onActivityResult(int request_code, int result_code, Intent result_data) {

		// Cancelled or failed results are ignored for every request code.
		if (result_code != RESULT_OK) {
			return;
		}

		if (request_code == STRAVA_LOGIN_REQUEST) {
			return;
		}

		// The picked document receives a byte copy of exportSource in 1024-byte chunks. I/O errors
		// are swallowed, so a failed copy gives no message.
		if (request_code == EXPORT_CREATE_DOC) {

			// copy the export file to the chosen document
			if (result_data != null) {
				Uri uri = result_data.getData();

				try {
					OutputStream os = getContentResolver().openOutputStream(uri);
					File source = exportSource;
					byte[] buffer = new byte[1024];
					try {
						FileInputStream is = new FileInputStream(source);
						int count;
						while ((count = is.read(buffer)) != -1) {
							os.write(buffer, 0, count);
						}
						is.close();
					} catch (IOException e1) {
					}
					os.close();
				} catch (Exception e2) {
				}
			}
			return;
		}

		if (request_code != FILELOAD_REQUEST_CODE) {
			return;
		}

		// The chosen folder is saved under import_tracks_directory; commit writes it before
		// returning.
		if (result_data.hasExtra("dir_path")) {
			String dir_path = result_data.getStringExtra("dir_path");
			SharedPreferences.Editor edt = getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit();
			edt.putString("import_tracks_directory", dir_path);
			edt.commit();
		}

		// The picked file is handled by its extension. FIT and GPX files are imported here. GPS
		// and OSM paths go back to the caller as this activity's result with a flag extra, and the
		// activity finishes. Text files open in the file viewer, and any other extension is
		// ignored.
		if (result_data.hasExtra("file_path")) {

			String file_path = result_data.getStringExtra("file_path");
			File file = new File(file_path);

			if (file_path.endsWith(".fit")) {
				importFit(file);
				return;
			}

			if (file_path.endsWith(".gpx")) {
				importGpx(file);
				return;
			}

			if (file_path.endsWith(".gps")) {
				Intent intent = new Intent();
				intent.putExtra("extra_file_path", file_path);
				intent.putExtra("extra_gps_file", 1);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}

			if (file_path.endsWith(".osm")) {
				Intent intent = new Intent();
				intent.putExtra("extra_file_path", file_path);
				intent.putExtra("extra_osm_file", 1);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}

			if (file_path.endsWith(".txt")) {
				openFileViewer(file);
			}
		}
	}

	/**
	 * Sets RESULT_OK with an empty intent before finishing, so the caller sees success even when
	 * nothing was chosen.
	 */
	@Override
	public final void onBackPressed() {

		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();

		super.onBackPressed();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		destroyed = false;

		setContentView(2131034185);
		packageName = getPackageName();

		trackList = (ListView) findViewById(2130968789);

		uploadPanel = findViewById(2130968680);
		uploadPanel.setVisibility(View.GONE);

		displayScale = 0.001f * AppUtils.getVersionCode(this);

		activity = this;
		uiHandler = new Handler();

		float fontScale = getResources().getConfiguration().fontScale;

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		// Rounds the density factor, so densityDpi 480 gives 3 and densityDpi 240 gives 2.
		density = (int) (activity.getResources().getDisplayMetrics().densityDpi / 160.0f + 0.5f);

		// getPackageInfo throws when the package is not installed, which sets garminInstalled to
		// false.
		try {
			getPackageManager().getPackageInfo(garminPackageName, 0);
			garminInstalled = true;
		} catch (Exception e) {
			garminInstalled = false;
		}

		Intent intent = getIntent();

		if (intent.hasExtra("extra_server_host")) {
			serverHost = intent.getStringExtra("extra_server_host");
		}

		if (intent.hasExtra("extra_server_port")) {
			serverPort = intent.getIntExtra("extra_server_port", 0);
		}

		prefs = getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
		trackLabels1 = prefs.getString("track_labels1", "");
		trackLabels2 = prefs.getString("track_labels2", "");
		trackLabels3 = prefs.getString("track_labels3", "");

		sTracksUser = prefs.getString("user", "");
		sTracksPassword = prefs.getString("password", "");

		stravaUser = prefs.getString("strava_user", "");
		stravaAccessToken = prefs.getString("strava_access_token", "");
		stravaRefreshToken = prefs.getString("strava_refresh_token", "");
		stravaExpiresAt = prefs.getLong("strava_expires_at", 0);

		stravaClient.setAccessToken(stravaAccessToken);
		stravaClient.setRefreshToken(stravaRefreshToken);
		stravaClient.setExpiresAt(stravaExpiresAt);

		if (intent.hasExtra("extra_language")) {
			language = intent.getStringExtra("extra_language");
		}

		if (intent.hasExtra("extra_unit_system")) {
			unitSystem = intent.getIntExtra("extra_unit_system", 0);
		}

		if (intent.hasExtra("extra_dialog_style")) {
			dialogStyle = intent.getIntExtra("extra_dialog_style", 0);
		}

		if (intent.hasExtra("extra_show_help")) {
			showHelp = intent.getBooleanExtra("extra_show_help", true);
		}

		// extra_track_folder must be supplied: extra_selected_track builds on it, and later steps
		// read its name and parent.
		if (intent.hasExtra("extra_track_folder")) {
			trackFolder = new File(intent.getStringExtra("extra_track_folder"));
		}

		if (intent.hasExtra("extra_selected_track")) {
			String selected = intent.getStringExtra("extra_selected_track");
			selectedTrack = new File(trackFolder, selected);
		}

		if (intent.hasExtra("extra_current_track")) {
			currentTrackName = intent.getStringExtra("extra_current_track");
		} else {
			currentTrackName = "";
		}

		uploadFile = null;
		if (intent.hasExtra("extra_file_path")) {
			uploadPath = intent.getStringExtra("extra_file_path");
			File file = new File(uploadPath);
			if (file.isFile()) {
				uploadFile = file;
			}
		}

		if (intent.hasExtra("extra_import_path")) {
			importPath = intent.getStringExtra("extra_import_path");
			File file = new File(importPath);
			if (file.isFile()) {
				importFile = file;
			}
		}

		if (intent.hasExtra("sd_external_path")) {
			String sd_path = intent.getStringExtra("sd_external_path");
			File sd_folder = new File(sd_path);
		}

		if (intent.hasExtra("extra_upload_mask")) {
			uploadMask = intent.getIntExtra("extra_upload_mask", 0);
			uploadPanel.setVisibility(View.VISIBLE);
		}

		// Clearing the Strava fields here hides the Strava tab below and makes checkStravaLogin
		// fail, since both read stravaAccessToken.
		if (trackFolder.getName().equals("Courses")) {

			coursesMode = true;

			// no Strava access for courses

			stravaAccessToken = "";
			stravaRefreshToken = "";
			stravaExpiresAt = 0;
			stravaUser = "";
		}

		resultHandler = new DefaultDialogAdapter();
		nameComparator = new FileSortComparator(0);
		distanceComparator = new FileSortComparator(1);
		timeComparator = new FileSortComparator(2);

		headerBox = (TextView) findViewById(2130968932);
		toolbarBox = (TextView) findViewById(2130968935);
		toolbarBox.setVisibility(View.GONE);

		// Header and toolbar get a dark top-to-bottom gradient with a black stroke density pixels
		// wide; colframe is a white frame handed to the touch listener.
		int[] parts = {0xff555555, 0xff000000, 0xff666666};
		GradientDrawable yellowframe = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, parts);
		yellowframe.setStroke(density, 0xff000000);
		headerBox.setBackground(yellowframe);

		GradientDrawable toolframe = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, parts);
		toolframe.setStroke(density, 0xff000000);
		toolbarBox.setBackground(toolframe);
		toolbarBox.setTextColor(0xffc0c0c0);

		int[] colparts = {0xffffffff, 0xffffffff, 0xffffffff};
		GradientDrawable colframe = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colparts);
		colframe.setStroke(density, 0xff000000);

		// Column header text is sized from the shorter screen side over 19; a 1080 x 2340 screen
		// gives about 56.8 px.
		float wscale = screenWidth;
		float hscale = screenHeight;
		if (wscale > hscale) {
			wscale = hscale;
		}

		float factor = 19;
		columnHeader = (TextView) findViewById(2130968727);
		columnHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, wscale / factor);

		String header;
		if (language.equals("Deutsch")) {
			header = "          Datum              Start           Distanz             Zeit               Aufstieg          Speed";
		} else {
			header = "          Date                 Start          Distance            Time              Ascent          Speed";
		}
		columnHeader.setText(header);

		progressBar = (ProgressBar) findViewById(2130968840);
		progressBar.setVisibility(View.INVISIBLE);

		tabLocal = (TextView) findViewById(2130968723);
		tabServer = (TextView) findViewById(2130968724);
		tabStrava = (TextView) findViewById(2130968725);
		tabTrash = (TextView) findViewById(2130968726);

		extraTabA = (TextView) findViewById(2130968713);
		extraTabB = (TextView) findViewById(2130968714);
		extraTabC = (TextView) findViewById(2130968715);

		localIcon = getDrawable(2130903173);
		stravaIcon = getDrawable(2130903175);

		tabLocal.setText("Local");
		tabLocal.setBackgroundColor(0xff000000);
		tabLocal.setTextColor(localTabTextColor);

		tabServer.setText("sTracks");
		tabServer.setBackgroundColor(tabBackgroundColor);
		// The server and Strava tabs are shown only when a user name or access token is stored.
		if (sTracksUser.equals("")) {
			tabServer.setTextColor(disabledTabTextColor);
			tabServer.setVisibility(View.GONE);
		} else {
			tabServer.setTextColor(serverTabTextColor);
			tabServer.setVisibility(View.VISIBLE);
		}

		tabStrava.setText("Strava");
		tabStrava.setBackgroundColor(tabBackgroundColor);
		if (stravaAccessToken.equals("")) {
			tabStrava.setTextColor(disabledTabTextColor);
			tabStrava.setVisibility(View.GONE);
		} else {
			tabStrava.setTextColor(stravaTabTextColor);
			tabStrava.setVisibility(View.VISIBLE);
		}

		tabTrash.setText("Trash");
		tabTrash.setBackgroundColor(tabBackgroundColor);
		tabTrash.setTextColor(trashTabTextColor);

		TrackListTouchListener tabListener = new TrackListTouchListener(this, colframe, toolframe, this);

		tabLocal.setOnTouchListener(tabListener);
		tabServer.setOnTouchListener(tabListener);
		tabStrava.setOnTouchListener(tabListener);
		tabTrash.setOnTouchListener(tabListener);

		extraTabA.setOnTouchListener(tabListener);
		extraTabB.setOnTouchListener(tabListener);
		extraTabC.setOnTouchListener(tabListener);
		toolbarBox.setOnTouchListener(tabListener);

		trackFiles = new ArrayList();
		trashFiles = new ArrayList();
		serverFiles = new ArrayList();
		selectedFiles = new ArrayList();
		importedFiles = new ArrayList();
		stravaActivities = new ArrayList();

		trackAdapter = new TrackListAdapter2(this, this, trackFiles);
		trackList.setAdapter(trackAdapter);

		if (!showHelp) {
			toolbarBox.setVisibility(View.GONE);
		}

		// Static defaults affect every DialogFragmentBuilder created afterwards, so they are set
		// before any dialog is built.
		DialogFragmentBuilder.defaultStyle = dialogStyle;
		DialogFragmentBuilder.setDefaultIcon();

		// All working folders derive from the parent of the track folder, so tracks and courses
		// share export, tmp and log folders.
		rootFolder = trackFolder.getParentFile();
		coursesFolder = new File(rootFolder, "Courses");
		File gpxFolder = new File(rootFolder, "gpx");
		exportFolder = new File(rootFolder, "export");
		tmpFolder = new File(rootFolder, "tmp");
		logFolder = new File(rootFolder, "log");

		// The log file is rewritten at each start because append is false; if it cannot be opened,
		// logging falls back to Logcat only.
		try {
			File logFile = new File(logFolder, "tracklist_log.txt");
			FileWriter fileWriter = new FileWriter(logFile, false);
			logWriter = new BufferedWriter(fileWriter);
		} catch (Exception e) {
		}

		log("TrackListActivity");
		log("");
		log("stracks_user = " + sTracksUser);
		log("strava_user  = " + stravaUser);
		// Tokens are logged only as "***" or empty.
		log("strava_access_token = " + (stravaAccessToken.equals("") ? "" : "***"));
		log("strava_refresh_token = " + (stravaRefreshToken.equals("") ? "" : "***"));
		log("");
		log("track_dir = " + trackFolder);
		log("current_track = " + currentTrackName);
		log("");
		log("upload_path = " + uploadPath);
		if (uploadFile != null) {
			log("upload_file = " + uploadFile.getPath());
		} else {
			log("upload_file = null");
		}
		log("upload_mask = " + uploadMask);
		log("upload_name = " + uploadName);
		log("upload_description = " + uploadDescription);
		log("");
		log("import_path = " + importPath);
		if (importFile != null) {
			log("import_file = " + importFile.getPath());
		} else {
			log("import_file = null");
		}

		if (language.equals("Deutsch")) {
			trackMenu = trackMenuDe;
			courseMenu = courseMenuDe;
			trashMenu = trashMenuDe;
			trashItemMenu = trashItemMenuDe;
			serverItemMenu = serverItemMenuDe;
			stravaItemMenu = stravaItemMenuDe;
			cancelLabel = "Abbrechen";
			restoreLabel = "Wiederherstellen";
			reverseLabel = "umdrehen";
			deleteLabel = "Löschen";
			deleteTrackLabel = "Track löschen";
			deleteCourseLabel = "Route löschen";
			continueLabel = "Weiter";
			editLabel = "Bearbeiten";
			downloadLabel = "Herunterladen";
			uploadLabel = "Hochladen";
			uploadedWord = "hochgeladen";
			ifPrefix = ", wenn";
			smallerThan = " kleiner als";
			shorterThan = " kürzer als";
			olderThan = " älter als";
			removeAllLabel = " alle entfernen";
			filterTracksTitle = "Tracks filtern";
			moveToTrashLabel = "In den Papierkorb werfen";
			moveAllToTrashLabel = "Alle Tracks in den Papierkorb verschieben";
			deletePermanentlyLabel = "Permanent löschen";
			deleteAllPermanentlyMsg = "Alle Tracks permanent löschen";
			emptyTrashLabel = "Papierkorb leeren";
			restoreAllMessage = "Alle Tracks wiederherstellen.";
			nothingToDoMessage = "Nichts zu tun.";
			courseWord = "Route";
			coursesWord = "Routen";
			exportLabel = "Exportieren";
			ascentLabel = "Aufstieg";
			descriptionLabel = "Beschreibung";
			distanceLabel = "Distanz";
			loadTrackLabel = "Track laden";
			loadCourseLabel = "Route laden";
			loginRequiredMsg = "Anmeldung erforderlich";
			loginNowLabel = "Anmelden";
			loadingMessage = "Lade Daten ... ";
			activeRecordingMsg = "Laufende Aufzeichnung";
			importLabel = "Importieren";
			importCourseLabel = "Route importieren";
			importTrackLabel = "Track importieren";
			shareLabel = "Teilen";
			storeLabel = "Speichern";
			openLabel = "Öffnen";
			fullVersionMsg = "nur in sTracks Voll-Version verfügbar.";
		}

		if (coursesMode) {

			// Replacements keep the column widths: "Date " and "Datum" become the 5-character
			// "Name ", and "Start" becomes five spaces.
			header = header.replace("Datum", "Name ");
			header = header.replace("Date ", "Name ");
			header = header.replace("Start", "     ");
			columnHeader.setText(header);
		}

		if (sTracksRoot.develEdition) { // Playback Feature

			String[] m = trackMenu;
			trackMenu = new String[m.length + 1];
			for (int i = 0; i < m.length; i++) {
				trackMenu[i] = m[i];
			}

			trackMenu[m.length] = "Playback";
		}

		// Trash, Strava and Server folders live inside the track folder and give the folder
		// identities the == checks rely on.
		trashFolder = new File(trackFolder, "Trash");
		stravaFolder = new File(trackFolder, "Strava");
		serverFolder = new File(trackFolder, "Server");

		serverClient = new TrackListLoginView(this, this, displayScale);
		serverClient.setHost(serverHost);
		serverClient.setPort(serverPort);
		serverClient.setUser(sTracksUser);
		serverClient.setPassword(sTracksPassword);
		serverClient.setTimeout(timeoutMs);

		// Sets currentFolder to the track folder before any listing or upload starts, without
		// loading yet.
		switchFolder(trackFolder, false);

		// A requested upload replaces the initial loadList(3) call; masks other than 1, 2 and 3
		// start nothing and load nothing here.
		if (uploadFile != null) {
			if (uploadMask == 1) {
				File uploadFile2add = uploadFile;
				ArrayList list = new ArrayList();
				list.add(uploadFile2add);
				uploadTracks(list, false, true);
			}
			if (uploadMask == 2) {
				uploadFitFile(uploadFile);
			}
			if (uploadMask == 3) {
				File uploadFile2add = uploadFile;
				ArrayList list = new ArrayList();
				list.add(uploadFile2add);
				uploadTracks(list, true, false);
			}
		} else
			loadList(3, false);

		// While a recording is active, TrackRefreshTask runs every second after a 5-second delay.
		if (!currentTrackName.equals("")) {
			TrackRefreshTask refreshTask = new TrackRefreshTask(this);
			Timer timer = new Timer();
			timer.schedule(refreshTask, 5000, 1000);
		}

		trackList.setOnItemClickListener(new ItemClickListener(this, 0));
		trackList.setOnItemLongClickListener(new ItemLongClickListener(0, this));

		if (importFile != null) {

			if (importFile.getName().endsWith(".fit")) {
				importFit(importFile);
			}
			if (importFile.getName().endsWith(".gpx")) {
				importGpx(importFile);
			}
		}
	}

	@Override
	public final void onDestroy() {

		log("onDestroy");

		// Dropping queued runnables stops posted dialogs and refreshes from running after
		// destruction.
		if (uiHandler != null)
			uiHandler.removeCallbacksAndMessages(null);

		try {
			if (logWriter != null)
				logWriter.close();
		} catch (Exception ignored) {
		}

		destroyed = true;

		super.onDestroy();
	}

	@Override
	protected final void onResume() {
		log("onResume");
		super.onResume();
	}

	/**
	 * A single file goes to confirmMove. Otherwise the dialog lists one display name per line, and
	 * the title adds the count, such as "Delete  (3 Tracks)". DeleteFilesListener then acts on all
	 * of them with the given folder.
	 */
	public final void showMultiTrackDialog(ArrayList list, File folder, String title) {

		int size = list.size();

		if (size == 1) {
			confirmMove((File) list.get(0), folder, title);
			return;
		}

		String[] names = new String[size];
		String msg = "";

		for (int i = 0; i < size; i++) {
			String name = names[i] = trackDisplayName((File) list.get(i));
			if (i > 0) {
				msg = msg + "\n";
			}
			msg = msg + name;
		}

		String dlg_title;
		if (size > 1) {
			dlg_title = title + format("  (%d Tracks)", size);
		} else {
			dlg_title = title;
		}

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, dlg_title);
		builder.setMessage(msg);
		builder.setPositiveButton(okLabel, new DeleteFilesListener(this, size, list, folder));
		builder.setNegativeButton(cancelLabel, null);
		builder.displayDialog(false);
	}

	/**
	 * The FileProvider authority is the package name. The read grant lets the viewer open the
	 * content URI, and package_name, when given, limits which app may handle it. A missing handler
	 * shows a toast instead of crashing.
	 */
	final void openFile(File file, String mime_type, String package_name) {

		Uri uri = FileProvider.getUriForFile(this, packageName, file);

		showToast(mime_type);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (package_name != null) {
			intent.setPackage(package_name);
		}
		intent.setDataAndType(uri, mime_type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			startActivity(intent);
		} catch (Exception e) {
			showToast("Cannot open this type of file.");
		}
	}

	final void openFileViewer(File file) {

		Bundle bundle = new Bundle();
		bundle.putString("file_name", file.getPath());
		bundle.putInt("update_interval", 0);

		Intent intent = new Intent(this, FileViewerActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The count comes from the list of the current folder; the trash folder also counts
	 * trackFiles. For Strava the totals are replaced by the Strava figures. A track summary such
	 * as "3 Tracks     125 km     1500 ↑m" always says "Tracks" when totals exist, and adds "s"
	 * only for counts other than 1 when they do not.
	 */
	final void updateSummary() {

		int cnt = 0;

		if (currentFolder == trackFolder) {
			cnt = trackFiles.size();
		} else if (currentFolder == trashFolder) {
			cnt = trackFiles.size();
		} else if (currentFolder == serverFolder) {
			cnt = serverFiles.size();
		} else if (currentFolder == stravaFolder) {
			cnt = stravaCount;
			totalDistance = stravaDistance;
			totalAscent = stravaAscent;
		}

		String summary = "";

		if (coursesMode) {
			if (cnt == 1) {
				summary += format("%d  ", cnt);
				summary += courseWord;
			} else {
				summary += format("%d  ", cnt);
				summary += coursesWord;
			}
		} else {

			if (totalDistance == 0 && totalAscent == 0) {
				summary += format("%d Track", cnt);
				if (cnt != 1)
					summary += "s";
			} else {
				summary += format("%d Tracks", cnt);
			}

			if (totalDistance > 0) {
				summary += format("  %6.0f km", totalDistance);
			}
			if (totalAscent > 0) {
				summary += format("  %7.0f \u2191m", totalAscent);
			}
		}

		if ((currentFolder == trackFolder) || (currentFolder == serverFolder) || (currentFolder == stravaFolder)) {

			if (trackFiles.size() != trackStatus.length) {
				log("file_list: size  = " + trackFiles.size());
				log("track_status: sz = " + trackStatus.length);
			}

			// every listed track must have a status entry (fails hard otherwise)
			for (int i = 0; i < trackFiles.size(); i++) {
				boolean b = i < trackStatus.length;
				if (!b) {
					log("Assertion failed: i < track_status.length");
				}
				int a = 1 / (b ? 1 : 0);
				int s = trackStatus[i];
			}
		}

		showSummary(summary);
	}

	/**
	 * Confirms restoring every track in folder; DeleteListener mode 1 does the restore.
	 */
	public final void syncFolder(File folder) {

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this);
		builder.setTitle(folder.getName());
		builder.setMessage(restoreAllMessage);
		builder.setPositiveButton(okLabel, new DeleteListener(this, folder, 1));
		builder.setNegativeButton(cancelLabel, null);
		builder.displayDialog(false);
	}

	final void showTextChoices(String tag, EditText editText, int group_id) {

		String list;

		// Groups 1 to 3 choose a stored label list; any other id gives "". Splitting "" on "@"
		// gives one empty entry, so the list then shows a single blank line.
		if (group_id == 1) {
			list = trackLabels1;
		} else if (group_id == 2) {
			list = trackLabels2;
		} else if (group_id == 3) {
			list = trackLabels3;
		} else {
			list = "";
		}

		String[] labels = list.split("@");

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, tag);
		builder.setTitle(tag);

		ListView listView = builder.setItems(labels, new DialogActionListener2(this, editText, labels, builder, 1));

		builder.setShowListener(new DialogShowListener(this, listView, labels, group_id, builder));

		builder.displayDialog(false);
	}

	/**
	 * Strava activities cannot be deleted from here and only get a message in the chosen language.
	 * Other groups ask for confirmation, and DialogActionListener mode 0 deletes by display name.
	 */
	public final void confirmDelete(File track_file, String group) {

		String tag = deleteTrackLabel;

		if (group.equals("Strava")) {
			String delete_message;
			if (language.equals("Deutsch")) {
				delete_message = "Activities können nur auf der Strava Webseite gelöscht werden.";
			} else {
				delete_message = "Activities can only be delete on Strava web page.";
			}
			showMessage(tag, delete_message);
			return;
		}

		String track_name = trackDisplayName(track_file);

		DialogFragmentBuilder builder = new DialogFragmentBuilder(this, tag);
		builder.setMessage(track_name);

		builder.setPositiveButton(okLabel, new DialogActionListener(this, group, track_name, 0));
		builder.setNegativeButton(cancelLabel, new LoginDialogListener(this, 2));
		builder.displayDialog(false);
	}

	/**
	 * currentFolder is set before the login checks, so it keeps the new folder even when a check
	 * fails and returns early without refreshing the tabs or the list.
	 */
	final void switchFolder(File new_folder, boolean load_list) {

		currentFolder = new_folder;

		if (new_folder == serverFolder) {
			if (!checkSTracksLogin(true)) {
				return;
			}
		}

		if (currentFolder == stravaFolder) {
			if (!checkStravaLogin(true)) {
				return;
			}
		}

		uiHandler.post(new UiActionTask(this, new_folder, 4));

		if (load_list) {
			loadList(0, false);
		}
	}

	/**
	 * Enlarges only the first "↑" to 1.4 times the text size and posts the text to the UI thread.
	 */
	final void showSummary(String summary) {

		SpannableString spanStr = new SpannableString(summary);

		// enlarge the ascent arrow
		int pos = summary.indexOf("\u2191");
		if (pos != -1) {
			spanStr.setSpan(new RelativeSizeSpan(1.4f), pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		uiHandler.post(new UiActionTask(this, spanStr, 0));
	}

	/**
	 * Locale.US keeps a dot as the decimal separator, matching the dot that the stats parsers
	 * expect.
	 */
	static String format(String fmt, Object... args) {
		return String.format(Locale.US, fmt, args);
	}

	/**
	 * Converts density-independent pixels with rounding: densityDpi 480 and 10 dp give 30.5, cut
	 * to 30 px.
	 */
	final int dpToPx(float dp) {
		return (int) (activity.getResources().getDisplayMetrics().densityDpi / 160.0f * dp + 0.5);
	}

	final void dismissProgress(ProgressDialogBuilder progress) {
		uiHandler.post(new DismissRunnable(this, progress, 0));
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Both refresh helpers post their work, so list updates happen on the UI thread in the order
	 * they are posted.
	 */
	final void loadList(int command, boolean empty_list) {
		uiHandler.post(new TrackListRefresher(this, command, empty_list));
	}

	final void refreshView(boolean empty_list) {
		uiHandler.post(new AdapterRefresher(this, empty_list));
	}

	boolean batchUpload = false;

	/**
	 * Shows the same move confirmation as confirmMove.
	 */
	public final void showRenameDialog(File track_file, File folder, String title) {
		confirmMove(track_file, folder, title);
	}

	/**
	 * Passes straight through to uploadToStrava with the same arguments.
	 */
	public final void uploadFile(File track_file, String name, String description, String file_type, boolean show_result) {
		uploadToStrava(track_file, name, description, file_type, show_result);
	}
}
