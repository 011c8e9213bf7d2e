/*
 * Touch handler for the header buttons, footer buttons and help title of a TrackListActivity. It
 * maps the touched view's id to a mode: 1–4 for the header buttons, 5–7 for the footer buttons,
 * and 0 for any other id. It acts only on ACTION_DOWN. Header buttons switch folders and mode 0
 * opens a help page. The footer buttons sync, download or filter tracks, or finish the activity or
 * show the trash delete dialog, depending on the activity's currentFolder. Pressed views with text
 * get a highlight and a delayed UiActionTask.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyratia.share.activity.WebViewActivity1;
import com.cyratia.widgets.IntegerPicker;

import app.dialog.DialogFragmentBuilder;

import java.io.File;
import java.util.ArrayList;

final class TrackListTouchListener implements View.OnTouchListener {

	final TrackListActivity trackList;
	/**
	 * Background for the pressed help title; other highlighted views get a flat dark blue instead.
	 */
	final GradientDrawable selectedBackground;
	final GradientDrawable normalBackground;
	/**
	 * Used only as the Context of the help-page Intent.
	 */
	final Activity context;

	TrackListTouchListener(TrackListActivity trackList, GradientDrawable selectedBackground, GradientDrawable normalBackground, Activity context) {
		this.trackList = trackList;
		this.selectedBackground = selectedBackground;
		this.normalBackground = normalBackground;
		this.context = context;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		TextView tv = (TextView) v;
		// Touches are consumed but ignored until the activity sets firstLaunch to true.
		if (!trackList.firstLaunch)
			return true;
		tv.getId();
		// Any id not matched below leaves mode 0, which is the help-page action.
		int mode = 0;
		if (tv.getId() == R.id.header_button1) mode = 1;
		if (tv.getId() == R.id.header_button2) mode = 2;
		if (tv.getId() == R.id.header_button3) mode = 3;
		if (tv.getId() == R.id.header_button4) mode = 4;
		if (tv.getId() == R.id.footer_button1) mode = 5;
		if (tv.getId() == R.id.footer_button2) mode = 6;
		if (tv.getId() == R.id.footer_button3) mode = 7;
		int blue = Color.rgb(32, 32, 128);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only footer buttons and mode-0 views are highlighted; header buttons 1–4 get no
				// feedback. A view with empty text is skipped, including its delayed task, but its
				// action below still runs.
				if (mode > 4 || mode == 0) {
					CharSequence v0 = tv.getText();
					if (v0.length() > 0) {
						if (tv.getId() == R.id.title_help) {
							tv.setTextColor(Color.BLACK);
							tv.setBackground(selectedBackground);
						}
						else {
							tv.setTextColor(Color.WHITE);
							tv.setBackgroundColor(blue);
						}
						// Schedules UiActionTask mode 3 with this listener and the view, to run
						// 750 ms later on the activity's uiHandler.
						trackList.uiHandler.postDelayed(new UiActionTask(this, tv, 3), 750);
					}
				}
				switch (mode) {
					case (0) :
						// The help page's scale extra is a quarter of the screen width, for
						// example 270 on a 1080-pixel screen.
						int width = trackList.screenWidth / 4;
						Intent intent;
						intent = new Intent(context, WebViewActivity1.class);
						intent.putExtra("url", "file:///android_asset/help/track_list.html");
						intent.putExtra("scale", width);
						trackList.startActivity(intent);
						break;
					case (1) :
						// Header buttons 1–4 select trackFolder, serverFolder, stravaFolder and
						// trashFolder, in that order.
						trackList.switchFolder(trackList.trackFolder, true);
						break;
					case (2) :
						trackList.switchFolder(trackList.serverFolder, true);
						break;
					case (3) :
						trackList.switchFolder(trackList.stravaFolder, true);
						break;
					case (4) :
						trackList.switchFolder(trackList.trashFolder, true);
						break;
					case (5) :
						File cf = trackList.currentFolder;
						// Upload sync applies only to these three folders; any other current
						// folder is passed to syncFolder instead.
						if (cf == trackList.trackFolder || cf == trackList.serverFolder || cf == trackList.stravaFolder) { // sync tracks
							// Counts the configured accounts: a non-empty sTracksUser and a
							// non-empty stravaAccessToken. With none set, the touch does nothing
							// more.
							int nUsers = 0;
							if (!trackList.sTracksUser.equals(""))
								nUsers++;
							if (!trackList.stravaAccessToken.equals(""))
								nUsers++;
							if (nUsers == 0)
								break;
							ArrayList<File> sTracks = new ArrayList<File>();
							ArrayList<File> stravaTracks = new ArrayList<File>();
							// Sorts the files by trackStatus, which is indexed in step with
							// trackFiles. In trackFolder, status 3 is skipped, status 1 keeps a
							// file out of sTracks and status 2 keeps it out of stravaTracks. So
							// status 0 lands in both lists, and status 1 only in stravaTracks. In
							// the other two folders, every file except those with status 1 goes
							// into sTracks.
							for (int i = 0; i < trackList.trackFiles.size(); i++) {
								File file = (File) trackList.trackFiles.get(i);
								if (trackList.currentFolder == trackList.trackFolder) {
									int status = trackList.trackStatus[i];
									if (status != 3) {
										if (status != 1)
											sTracks.add(file);
										if (trackList.trackStatus[i] != 2)
											stravaTracks.add(file);
									}
								}
								else {
									if (trackList.trackStatus[i] != 1)
										sTracks.add(file);
								}
							}
							int sTrackCount;
							int stravaTrackCount;
							// Outside trackFolder, sTracks goes straight to showSyncDialog with an
							// empty service label, skipping the per-account clearing below.
							if (trackList.currentFolder != trackList.trackFolder) {
								trackList.showSyncDialog(sTracks, "");
								break;
								}
							// A list is emptied when its account is unset, so the choice below
							// offers only configured accounts.
							if (trackList.sTracksUser.equals(""))
								sTracks.clear();
							if (trackList.stravaAccessToken.equals(""))
								stravaTracks.clear();
							sTrackCount = sTracks.size();
							stravaTrackCount = stravaTracks.size();
							// When both lists have files, a chooser shows each one with its count,
							// e.g. "(1 Track)" versus "(3 Tracks)". DialogActionListener2 in mode
							// 4 receives both lists.
							if (sTrackCount > 0 && stravaTrackCount > 0) {
								final DialogFragmentBuilder builder = new DialogFragmentBuilder(trackList, trackList.uploadLabel);
								String[] items = new String[2];
								items[0] = TrackListActivity.format("sTracks  (%d Track", sTrackCount) + ((sTrackCount == 1) ? ")" : "s)");
								items[1] = TrackListActivity.format("Strava  (%d Track", stravaTrackCount) + ((stravaTrackCount == 1) ? ")" : "s)");
								DialogActionListener2 l = new DialogActionListener2(trackList, sTracks, stravaTracks, builder, 4);
								builder.setItems(items, l);
								builder.displayDialog(false);
							}
							else if (sTrackCount > 0) {
								trackList.showSyncDialog(sTracks, "sTracks");
							}
							else if (stravaTrackCount > 0) {
								trackList.showSyncDialog(stravaTracks, "Strava");
							}
						}
						else
							trackList.syncFolder(cf);
						break;
					case (6) :
						File cfo = trackList.currentFolder;
						// In the server and strava folders this button downloads instead: loadList
						// gets 1 for serverFolder and 2 for stravaFolder.
						if (cfo == trackList.serverFolder || cfo == trackList.stravaFolder) { // download tracks
							trackList.loadList(cfo == trackList.serverFolder ? 1 : 2, false);
							break;
						}
						// filter dialog
						final DialogFragmentBuilder builder = new DialogFragmentBuilder(trackList, trackList.filterTracksTitle);

						// Everywhere else it builds a filter dialog whose OK button passes all
						// pickers and checkboxes to TrackFilterClickListener.
						View dialogView = builder.inflateCustomView(R.layout.dialog_filter_track_file);
						TextView filterFilesTextView = (TextView) dialogView.findViewById(R.id.filterItemInfo);

						// The by-name checkbox and its picker are unchecked and hidden, yet still
						// passed to the listener. Age is the only filter checked by default.
						CheckBox cbByName = (CheckBox) dialogView.findViewById(R.id.filter_byname);
						builder.styleCheckBox(cbByName);
						cbByName.setChecked(false);
						cbByName.setVisibility(View.GONE);

						CheckBox cbByAge = (CheckBox) dialogView.findViewById(R.id.filter_byage);
						builder.styleCheckBox(cbByAge);
						cbByAge.setChecked(true);

						CheckBox cbByDuration = (CheckBox) dialogView.findViewById(R.id.filter_byduration);
						builder.styleCheckBox(cbByDuration);
						cbByDuration.setChecked(false);

						CheckBox cbRemoved = (CheckBox) dialogView.findViewById(R.id.filter_removed);
						builder.styleCheckBox(cbRemoved);
						cbRemoved.setText(trackList.removeAllLabel);
						cbRemoved.setTextSize(17);
						cbRemoved.setChecked(false);

						// Each picker has a minimum of one, with these defaults and caps: by-name
						// picker 25 of 99, by-count picker 5 of 99, age 30 of 90.
						IntegerPicker ipByName = (IntegerPicker) dialogView.findViewById(R.id.pickerByName);
						ipByName.setLabel(trackList.smallerThan);
						ipByName.setMinimumOne();
						ipByName.setMaxValue(99);
						ipByName.setValue(25);
						ipByName.setUnit("kb");
						ipByName.setVisibility(View.GONE);

						IntegerPicker ipByCount = (IntegerPicker) dialogView.findViewById(R.id.pickerByCount);
						ipByCount.setLabel(trackList.shorterThan);
						ipByCount.setMinimumOne();
						ipByCount.setMaxValue(99);
						ipByCount.setValue(5);
						ipByCount.setUnit("km");

						IntegerPicker ipByAge = (IntegerPicker) dialogView.findViewById(R.id.pickerByAge);
						ipByAge.setLabel(trackList.olderThan);
						ipByAge.setMinimumOne();
						ipByAge.setMaxValue(90);
						ipByAge.setValue(30);
						ipByAge.setUnit("T.");

						String dialogTitle = trackList.filterTracksTitle;
						// The title names the folder unless it is trackFolder, e.g. the title plus
						// "  (Trash)" for a folder named Trash.
						if (cfo != trackList.trackFolder)
							dialogTitle += "  (" + cfo.getName() + ")";
						builder.setTitle(dialogTitle);

						// The info line says matching files move to the trash, or are deleted
						// permanently when the trash folder is already open.
						if (trackList.currentFolder != trackList.trashFolder)
							filterFilesTextView.setText("\n" + trackList.moveToTrashLabel + trackList.ifPrefix + "\n");
						else
							filterFilesTextView.setText("\n" + trackList.deletePermanentlyLabel + trackList.ifPrefix + "\n");

		    			builder.setPositiveButton("OK", new TrackFilterClickListener(trackList, ipByName, ipByCount, ipByAge, cbRemoved, cbByName, cbByDuration, cbByAge));
		    			builder.setNegativeButton("Cancel", null);
						builder.displayDialog(false);
						break;
					case (7) :
						File cfd = trackList.currentFolder;
						// Outside the trash this button finishes the activity; inside the trash it
						// shows the delete dialog for that folder.
						if (cfd != trackList.trashFolder) {
							trackList.finish();
						}
						else
							trackList.showDeleteDialog(cfd);
						break;
				}
				break;

			// Move and up events do nothing, so every action fires on the initial touch.
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
		}
		return true;
	}

}
