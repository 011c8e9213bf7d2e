/*
 * Serves as one dialog click handler whose behaviour is picked by the mode field. The three
 * untyped slots, first, second and third, are cast to whatever that mode needs. Mode 0 either
 * uploads a track directly or builds the Strava upload dialog. Modes 1 to 3 act on a track or the
 * track list, then reload it and dismiss the owning dialog. Mode 4 opens a sync dialog for sTracks
 * or Strava, and any other mode geocodes an address into a waypoint on the map. If the objects
 * passed in do not match the mode, the click fails with a ClassCastException.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DialogActionListener2 implements DialogInterface.OnClickListener
{
    /**
     * Selects the branch in onClick. It is fixed at construction and must match the types stored
     * in first, second and third.
     */
    public final int mode;
    final Activity activity;
    final Object first;
    final Object second;
    final Object third;

    /**
     * Stores the three slots in order. The TrackListActivity overload further down stores its File
     * argument in third and its last object in second.
     */
    public DialogActionListener2(Activity activity, Object first, Object second, Object third, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        switch (this.mode)
        {
            case 0:
                // In mode 0, first and second are check boxes and third is the track file. When
                // both boxes are checked, the first box wins.
                if (((CheckBox) this.first).isChecked())
                {
                    TrackListActivity trackList = (TrackListActivity)this.activity;
                    File trackFile = (File)this.third;
                    boolean checked = ((CheckBox)this.second).isChecked();
                    // The single track is wrapped in a list because uploadTracks takes a batch.
                    // The state of the second box is passed along with it.
                    ArrayList files = new ArrayList();
                    files.add(trackFile);
                    trackList.uploadTracks(files, checked, false);
                }
                else if (((CheckBox)this.second).isChecked())
                {
                    // This branch runs only when the first box is clear and the second is checked.
                    // The dialog is built only if both the Strava login check and the full-version
                    // check pass.
                    TrackListActivity trackList = (TrackListActivity)this.activity;
                    File trackFile = (File)this.third;
                    if (trackList.checkStravaLogin(true) && trackList.requireFullVersion("Upload"))
                    {
                        String trackName = trackList.trackDisplayName(trackFile);
                        String description = new LoggingTrackFileReader(trackList, trackFile, 3).readDescription();
                        String activityName = trackName;
                        if (description != null)
                        {
                            // A stored description is split at its first colon to fill both
                            // fields. For example, "Evening Run:Easy pace" gives the name "Evening
                            // Run" and the description "Easy pace". Without a colon or a
                            // description, the track's display name stays the activity name.
                            int separator = description.indexOf(":");
                            if (separator != -1)
                            {
                                activityName = description.substring(0, separator);
                                description = description.substring(separator + 1);
                            }
                        }

                        DialogFragmentBuilder dialog = new DialogFragmentBuilder(trackList, "Strava Upload");
                        View dialogView = dialog.inflateCustomView(R.layout.export_strava_layout);
                        TextView trackNameView = (TextView)dialogView.findViewById(R.id.tracknameStrava);
                        trackNameView.setText(trackName);
                        EditText nameText = (EditText)dialogView.findViewById(R.id.exportStravaActivityName);
                        nameText.setText(activityName);
                        // Puts the cursor at the end of the prefilled name, so typing appends to
                        // it.
                        nameText.setSelection(activityName.length());
                        nameText.requestFocus();
                        EditText descriptionText = (EditText)dialogView.findViewById(R.id.exportStravaActivityDescription);
                        descriptionText.setText(description);
                        RadioGroup formatGroup = (RadioGroup)dialogView.findViewById(R.id.strava_format_radio_group);
                        RadioButton button = (RadioButton)dialogView.findViewById(R.id.button_fit);
                        dialog.styleRadioButton(button);
                        button.setText("  FIT");
                        // The buttons get the fixed ids 1000 and 1001 so the radio group can be
                        // checked by id below. That check makes FIT the default choice.
                        button.setId(1000);
                        button = (RadioButton)dialogView.findViewById(R.id.button_gpx);
                        dialog.styleRadioButton(button);
                        button.setText("  GPX");
                        button.setId(1001);
                        formatGroup.check(1000);
                        // The export listener receives the group and both edit fields, so it can
                        // read the user's choices when OK is pressed.
                        dialog.setPositiveButton(trackList.okLabel, new ExportDialogListener(trackList, formatGroup, nameText, descriptionText, trackFile));
                        dialog.setNegativeButton(trackList.cancelLabel, new FinishOnClickListener(trackList));
                        dialog.displayDialog(false);
                    }
                }
                return;
            // In mode 1, second is an array of choices indexed by which. Picking item 2, for
            // example, copies that string into the edit field before the list reloads and the
            // dialog closes.
            case 1:
                ((EditText)this.first).setText(((String[])this.second)[which]);
                ((TrackListActivity)this.activity).loadList(0, false);
                ((DialogFragmentBuilder)this.third).dismiss();
                return;
            case 2:
                // In mode 2, the file in third is deleted and the selection cleared only when
                // first is non-null. The list reloads and the dialog closes either way.
                if ((String)this.first != null)
                {
                    ((File)this.third).delete();
                    ((TrackListActivity)this.activity).selectedTrack = null;
                }

                ((TrackListActivity)this.activity).loadList(0, false);
                ((DialogFragmentBuilder)this.second).dismiss();
                return;
            case 3:
                // In mode 3, an empty text field means nothing is moved, reloaded or dismissed.
                // Otherwise the file goes into the track folder.
                if (!((TextView)this.first).getText().toString().equals(""))
                {
                    TrackListActivity trackList = (TrackListActivity)this.activity;
                    File trackFile = (File)this.third;
                    TrackListActivity.moveFile(trackFile, trackList.trackFolder);
                    ((TrackListActivity)this.activity).loadList(0, false);
                    ((DialogFragmentBuilder)this.second).dismiss();
                }

                return;
            case 4:
                // In mode 4, item 0 syncs the list in first with sTracks and item 1 syncs the list
                // in second with Strava. Any other index only dismisses.
                if (which == 0)
                {
                    ((TrackListActivity)this.activity).showSyncDialog((ArrayList)this.first, "sTracks");
                }

                if (which == 1)
                {
                    ((TrackListActivity)this.activity).showSyncDialog((ArrayList)this.second, "Strava");
                }

                ((DialogFragmentBuilder)this.third).dismiss();
                return;
            default:
                // Builds the geocoder query from the text of the two edit fields and a comma,
                // through the d_2 helpers.
                String query = androidx.core.widget.d_2.o(((EditText)this.first).getText().toString(), ",");
                query = androidx.core.widget.d_2.s(query).append(((EditText)this.second).getText().toString()).toString();

                try
                {
                    // Asks the geocoder for at most one match. An empty result leaves the map and
                    // overlay untouched.
                    List addresses = ((Geocoder)this.third).getFromLocationName(query, 1);
                    if (addresses.size() > 0)
                    {
                        Address address = (Address)addresses.get(0);
                        double latitude = address.getLatitude();
                        double longitude = address.getLongitude();
                        ((WayPointMapActivity)this.activity).waypointOverlay.setPosition(latitude, longitude, true);
                        double altitude;
                        // Altitude comes from the loaded track data when a trackLoader exists, and
                        // is 0.0 otherwise.
                        if (((WayPointMapActivity)this.activity).trackLoader != null)
                        {
                            altitude = ((WayPointMapActivity)this.activity).trackLoader.lookup(latitude, longitude);
                        }
                        else
                        {
                            altitude = 0.0D;
                        }

                        ((WayPointMapActivity)this.activity).waypointOverlay.altitude = altitude;
                        ((WayPointMapActivity)this.activity).mapView.postInvalidate();
                        // After the overlay moves, postInvalidate schedules a map redraw and the
                        // title view is refreshed from the activity's title.
                        WayPointMapActivity mapActivity = (WayPointMapActivity)this.activity;
                        ((WayPointMapActivity)this.activity).titleView.setText(mapActivity.title);
                    }
                }
                catch (Exception e)
                {
                    // Any failure here, such as a geocoder I/O error, is only printed, so the
                    // click then has no visible effect.
                    e.printStackTrace();
                }
        }
    }

    /**
     * The argument order differs from the other constructor. The File is stored in third and the
     * object after it in second, which is how modes 2 and 3 read them.
     */
    public DialogActionListener2(TrackListActivity activity, Object first, File file, Object second, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.third = file;
        this.second = second;
    }
}
