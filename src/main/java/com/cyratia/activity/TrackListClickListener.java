package com.cyratia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;

import com.cyratia.stracks.sTracksRoot;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Handles clicks in two track-list dialogs, chosen by constructor. Mode 0 is the long-press menu
 * for one track: the meaning of the clicked row depends on the folder being shown and on courses
 * mode, and each choice opens a follow-up dialog or calls into the activity. Mode 1 confirms a
 * multi-selection from checkboxes and uploads or downloads the checked files depending on the
 * current folder. In mode 0 the target field holds a File and extra holds the menu dialog; in mode
 * 1 they hold the file list and the checkbox array.
 */
final class TrackListClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            default:
                break;
            case 0:
                // The current track gets no action, but the menu dialog in extra is still
                // dismissed after every branch of this mode.
                File track = (File) target;
                if (!track.getName().equals(activity.currentTrackName)) {
                    File folder = activity.currentFolder;
                    File trash = activity.trashFolder;
                    String sTracks = "sTracks";
                    // The trash folder itself, listed as an entry: row 0 syncs it, rows 1 and 2
                    // both open the delete dialog, and the list is reloaded.
                    if (track.isDirectory() && track.equals(trash)) {
                        switch (which) {
                            default:
                                break;
                            case 2:
                                activity.showDeleteDialog(track);
                                break;
                            case 1:
                                activity.showDeleteDialog(track);
                                break;
                            case 0:
                                activity.syncFolder(track);
                                break;
                        }
                        activity.loadList(0, false);
                    }
                    else if (folder == trash) {
                        switch (which) {
                            default:
                                break;
                            case 3:
                                activity.openFileViewer(track);
                                break;
                            case 2:
                                activity.showRenameDialog(track, null, activity.deletePermanentlyLabel);
                                break;
                            case 1:
                                activity.showRenameDialog(track, activity.trackFolder, activity.restoreLabel);
                                break;
                            case 0:
                                activity.showTrackDetails(track, "");
                                break;
                        }
                        activity.loadList(0, false);
                    }
                    else if (folder == activity.serverFolder) {
                        switch (which) {
                            default:
                                break;
                            case 2:
                                activity.confirmDelete(track, sTracks);
                                break;
                            case 1:
                                ArrayList<File> download = new ArrayList<File>();
                                download.add(track);
                                activity.downloadTracks(download, sTracks);
                                break;
                            case 0:
                                activity.showTrackDetails(null, name);
                                break;
                        }
                    }
                    else if (folder == activity.stravaFolder) {
                        switch (which) {
                            default:
                                break;
                            case 2:
                                activity.confirmDelete(track, "Strava");
                                break;
                            case 1:
                                ArrayList<File> download = new ArrayList<File>();
                                download.add(track);
                                activity.downloadTracks(download, "Strava");
                                break;
                            case 0:
                                activity.showTrackDetails(null, name);
                                break;
                        }
                    }
                    else {
                        // the courses list uses the menu entries 10 and up
                        if (activity.coursesMode) which += 10;

                        // Track rows 0 to 8 and course rows 10 to 16 share cases where the action
                        // is the same. In courses mode, menu row 0 maps to 10 (course dialog), 1
                        // to 11 (details), 2 to 12 (edit), 3 to 13 (upload), 4 to 14 (export), 5
                        // to 15 (move to trash), and 6 to 16 (viewer).
                        switch (which) {
                            case 0:
                            case 10:
                                // show details
                                final String fileName = activity.trackDisplayName(track);
                                final DialogFragmentBuilder dlg = new DialogFragmentBuilder(activity);
                                dlg.setTitle(activity.loadCourseLabel);
                                dlg.setMessage(fileName);


                                LinearLayout layout = new LinearLayout(activity);
                                // Padding scales with the integer density: a density of 2 gives 20
                                // pixels on three sides and 10 at the top.
                                int spacing = 10 * activity.density;
                                layout.setPadding(spacing, 5 * activity.density, spacing, spacing);
                                layout.setOrientation(1);


                                File courseDir = activity.coursesFolder;
                                // Counts the .trk files already in the courses folder and proposes
                                // the next number. Example: three existing files give courseWord +
                                // "-4".
                                File[] list = courseDir.listFiles();
                                int src = 0;
                                for (File file: list) {
                                    String name_2 = file.getName();
                                    if (name_2.endsWith(".trk")) {
                                        src += 1;
                                    }
                                }
                                src += 1;
                                String courseName = activity.courseWord + "-" + src;
                                TextView label = dlg.createTextView();
                                label.setText(" ");
                                label.setTextSize(20);

                                final EditText txt = dlg.createEditText();
                                txt.setText(courseName);
                                txt.setTextSize(20);
                                // The name row is shown only outside courses mode. In courses mode
                                // the field keeps its default name and is still handed to
                                // TrackDialogListener.
                                if (!activity.coursesMode) {
                                    LinearLayout courseLayout = new LinearLayout(activity);
                                    courseLayout.addView(label);
                                    courseLayout.addView(txt);

                                    // After addView into a LinearLayout the field carries
                                    // LinearLayout params, so the cast holds. Weight 1 lets the
                                    // field fill the width left after the label.
                                    ViewGroup.LayoutParams params = txt.getLayoutParams();
                                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) params;
                                    param.weight = 1.0f;

                                    layout.addView(courseLayout);
                                }

                                final CheckBox reverseBox = dlg.createCheckBox();
                                reverseBox.setText("  " + activity.reverseLabel);
                                reverseBox.setChecked(false);
                                layout.addView(reverseBox);


                                dlg.setCustomView(layout);

                                // TrackDialogListener receives the track, the name field, the
                                // reverse box and this dialog, and reads them when OK is pressed.
                                dlg.setPositiveButton(activity.okLabel, new TrackDialogListener(activity, track, txt, dlg, reverseBox));
                                dlg.setNegativeButton(activity.cancelLabel, new DialogDismissListener(activity, dlg, 0));
                                dlg.displayDialog(false);
                                break;
                            case 1:
                                // load file
                                String trackName = activity.trackDisplayName(track);
                                DialogFragmentBuilder dlg_2 = new DialogFragmentBuilder(activity, trackName);
                                dlg_2.setMessage(activity.loadTrackLabel);
                                // Confirming passes the track to DeleteListener with code 0;
                                // cancel goes to LoginDialogListener with code 6.
                                DeleteListener l = new DeleteListener(activity, track, 0);
                                dlg_2.setPositiveButton(activity.okLabel, l);
                                dlg_2.setNegativeButton(activity.cancelLabel, new LoginDialogListener(activity, 6));
                                dlg_2.displayDialog(false);
                                break;
                            case 5:
                            case 14:
                                // Without the pro edition only a message is shown, titled with the
                                // name minus its extension: "ride.trk" gives "Export ride".
                                if (!sTracksRoot.proEdition) {
                                    activity.showMessage("Export " + track.getName().replace(".trk", "").replace(".gpx", ""), activity.fullVersionMsg);
                                    break;
                                }

                                File exportDir = activity.exportFolder;
                                // Both output names are derived from the track name in the export
                                // folder: "ride.trk" gives ride.gpx and ride.fit.
                                String gpxName = track.getName().replace(".trk", ".gpx");
                                File fileGPX = new File(exportDir, gpxName);

                                String fitName = track.getName().replace(".trk", ".fit");
                                File fileFIT = new File(exportDir, fitName);

                                String trackName_2 = activity.trackDisplayName(track);
                                final DialogFragmentBuilder dlg_3 = new DialogFragmentBuilder(activity, trackName_2);

                                TextView label_3 = dlg_3.createTextView();
                                label_3.setPadding(0, 0, 5 * activity.density, 5 * activity.density);
                                label_3.setTextSize(20);
                                label_3.setText(activity.exportLabel);

                                // Action ids 8001 to 8003 and format ids 9001 and 9002 are what
                                // ExportClickListener reads back from the groups. Share and FIT
                                // start checked.
                                final RadioGroup actions = new RadioGroup(activity);
                                RadioButton btn = dlg_3.createRadioButton();
                                btn.setText(" " + activity.shareLabel);
                                btn.setId(8001);
                                actions.addView(btn);

                                RadioButton btn_2 = dlg_3.createRadioButton();
                                btn_2.setText(" " + activity.storeLabel);
                                btn_2.setId(8002);
                                actions.addView(btn_2);

                                // The third action keeps id 8003 whichever label it gets, so the
                                // listener sees the same choice with or without Garmin Connect
                                // installed.
                                final RadioButton btn_yes = dlg_3.createRadioButton();
                                btn_yes.setId(8003);
                                actions.addView(btn_yes);
                                if (activity.garminInstalled) {
                                    btn_yes.setText(" Garmin Connect");
                                } else {
                                    btn_yes.setText(" " + activity.openLabel);
                                }

                                actions.check(8001);


                                TextView label_fmt = dlg_3.createTextView();
                                label_fmt.setPadding(0, 10 * activity.density, 5 * activity.density, 5 * activity.density);
                                label_fmt.setTextSize(19);
                                label_fmt.setText("Format");

                                final RadioGroup formats = new RadioGroup(activity);
                                RadioButton fitBtn = dlg_3.createRadioButton();
                                fitBtn.setText(" FIT");
                                fitBtn.setId(9001);
                                formats.addView(fitBtn);

                                RadioButton gpxBtn = dlg_3.createRadioButton();
                                gpxBtn.setText(" GPX");
                                gpxBtn.setId(9002);
                                formats.addView(gpxBtn);

                                formats.check(9001);

                                LinearLayout layout_2 = new LinearLayout(activity);
                                int spacing_2 = 8 * activity.density;
                                layout_2.setPadding(spacing_2, 10 * activity.density, 0, spacing_2);
                                layout_2.setOrientation(1);
                                layout_2.addView(actions);
                                layout_2.addView(label_fmt);
                                layout_2.addView(formats);
                                dlg_3.setCustomView(layout_2);

                                // The progress dialog is only created here; ExportClickListener
                                // receives it along with both files and both names.
                                final ProgressDialogBuilder progress = new ProgressDialogBuilder(activity);

                                ExportClickListener l_2 = new ExportClickListener(activity, actions, formats, progress, fitName, gpxName, track, fileGPX, fileFIT, dlg_3);
                                dlg_3.setPositiveButton(activity.okLabel, l_2);
                                dlg_3.setNegativeButton(activity.cancelLabel, new DialogDismissListener(activity, dlg_3, 1));
                                dlg_3.displayDialog(false);
                                break;
                            case 4:
                            case 13:
                                // The status is looked up by the index passed to the constructor.
                                // Status 2 or 3 marks the track as already on Strava, so that box
                                // is shown disabled and unchecked.
                                int syncStatus = activity.trackStatus[index];
                                String trackName_3 = activity.trackDisplayName(track);
                                final DialogFragmentBuilder dlg_4 = new DialogFragmentBuilder(activity, activity.uploadLabel);
                                dlg_4.setMessage(trackName_3);
                                LinearLayout layout_3 = new LinearLayout(activity);
                                int spacing_3 = 10 * activity.density;
                                layout_3.setPadding(8 * activity.density, spacing_3, spacing_3, spacing_3);
                                layout_3.setOrientation(1);
                                final CheckBox syncFit = dlg_4.createCheckBox();
                                // The sTracks box is added only for a signed-in user.
                                if (!activity.sTracksUser.equals("")) {
                                    syncFit.setText(" " + "sTracks" + " (" + activity.sTracksUser + ")");
                                    layout_3.addView(syncFit);
                                }
                                final CheckBox syncStrava = dlg_4.createCheckBox();
                                // The Strava box appears outside courses mode when a Strava token
                                // exists or no sTracks user is signed in.
                                if (!activity.coursesMode && (!activity.stravaAccessToken.equals("") || activity.sTracksUser.equals(""))) {
                                    syncStrava.setText(" " + "Strava" + " (" + activity.stravaUser + ")");
                                    if ((syncStatus == 2) || (syncStatus == 3)) {
                                        syncStrava.setChecked(false);
                                        syncStrava.setEnabled(false);
                                        syncStrava.setText(" Strava (" + activity.uploadedWord + ")");
                                    } else {
                                        syncStrava.setChecked(true);
                                    }
                                    layout_3.addView(syncStrava);
                                }

                                dlg_4.setCustomView(layout_3);
                                // Both checkboxes are passed even when one was not added to the
                                // layout. DialogActionListener2 with code 0 performs the upload.
                                dlg_4.setPositiveButton(activity.okLabel, new DialogActionListener2(activity, syncFit, track, syncStrava, 0));
                                dlg_4.setNegativeButton(activity.cancelLabel, new LoginDialogListener(activity, 4));
                                dlg_4.displayDialog(false);
                                break;
                            case 6:
                                File trash_2 = activity.trashFolder;
                                activity.showRenameDialog(track, trash_2, activity.deleteCourseLabel);
                                break;
                            case 15:
                                activity.showRenameDialog(track, activity.trashFolder, activity.moveToTrashLabel);
                                break;
                            case 7:
                                // Returns the track path with a play flag to the caller under
                                // result code -1, which is Activity.RESULT_OK, and closes the
                                // list.
                                Intent intent = new Intent();
                                intent.putExtra("extra_file_path", track.getAbsolutePath());
                                intent.putExtra("extra_play", "1");
                                activity.setResult(-1, intent);
                                activity.finish();
                                break;
                            case 11:
                            case 2:
                                activity.showTrackDetails(track, "");
                                break;
                            case 12:
                            case 3:
                                activity.editTrackDetails(track, null);
                                break;
                            case 16:
                            case 8:
                                activity.openFileViewer(track);
                                break;
                        }
                    }
                }
                ((DialogFragmentBuilder) extra).dismiss();
                return;
            case 1:
                int track_count_2 = ((ArrayList) target).size();
                ArrayList<File> selected_2 = new ArrayList<File>();
                // Index holds the checkbox count here. Box i belongs to file i of the target list,
                // so both must be in the same order.
                for (int i = 0; i < index; i++) {
                    CheckBox cb = ((CheckBox[])extra)[i];
                    if (cb.isChecked()) {
                        selected_2.add((File) ((ArrayList) target).get(i));
                    }
                }
                File selectedFile = null;
                // An empty selection does nothing. This mode does not dismiss any dialog itself.
                if (selected_2.size() != 0) {
                    // In the local track folder, all checked tracks go to sTracks together, but
                    // for Strava only the first checked file is uploaded, as FIT.
                    if (activity.currentFolder == activity.trackFolder) {
                        if (name.equals("sTracks")) {
                            activity.uploadTracks(selected_2, false, false);
                        }
                        if (name.equals("Strava")) {
                            selectedFile = (File) selected_2.get(0);
                            String trackName_4 = activity.trackDisplayName(selectedFile);
                            activity.uploadFile(selectedFile, trackName_4, "", "fit", false);
                        }
                    }
                    // Remote folders download the checked entries from the matching service, again
                    // compared by reference.
                    if (activity.currentFolder == activity.serverFolder) {
                        activity.downloadTracks(selected_2, "sTracks");
                    }
                    if (activity.currentFolder == activity.stravaFolder) {
                        activity.downloadTracks(selected_2, "Strava");
                    }
                }
                return;
        }
    }

    /**
     * Menu mode: extra is the menu dialog to dismiss, index points into trackStatus, and name
     * identifies remote entries for detail lookup.
     */
    public TrackListClickListener(TrackListActivity activity, File track,
                           String name, int index, DialogFragmentBuilder dlg) {
        this.mode = 0;
        this.activity = activity;
        this.target = track;
        this.name = name;
        this.index = index;
        this.extra = dlg;
    }

    /**
     * Confirmation mode: index is the number of checkboxes to scan and name picks the service.
     */
    public TrackListClickListener(TrackListActivity activity, ArrayList<File> files, int count,
                           CheckBox[] boxes, String name) {
        this.mode = 1;
        this.activity = activity;
        this.target = files;
        this.index = count;
        this.extra = boxes;
        this.name = name;
    }

    final TrackListActivity activity;

    public final int mode;

    final Serializable target;

    final Object extra;

    final String name;

    final int index;
}
