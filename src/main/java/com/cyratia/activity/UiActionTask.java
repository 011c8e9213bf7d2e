/*
 * Runnable that casts its untyped target and argument according to kind, so a mismatched pair
 * makes run throw ClassCastException. The kinds set the header text, open track details after an
 * import, restore a touched title view, highlight the tab of a folder, prepare or show a progress
 * dialog, set download status text, lay out a geocoded address, show a long toast, and load a page
 * into a web view.
 */
package com.cyratia.activity;

import android.location.Address;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ProgressDialogBuilder;
import app.dialog.ToastMaker;

import java.io.File;

// runs one of several small UI updates, selected by kind
final class UiActionTask implements Runnable {

    /**
     * Neither field is typed; each kind below casts both to what it needs.
     */
    final Object target,argument;
    public final int kind;

    public UiActionTask(Object target,Object argument,int kind) {
        this.kind=kind;
        this.target=target;
        this.argument=argument;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            // Kind 0 takes a Spannable, so any styled spans reach the header as they are.
            case 0 : {
                ((TrackListActivity)this.target).headerBox.setText((Spannable)this.argument);
                break;
            }
            case 1: {
                ImportTask task = (ImportTask)this.target;
                task.activity.editTrackDetails((File)this.argument, task.name);
                break;
            }
            case 2: {
                ImportTask task = (ImportTask)this.target;
                // Kind 2 makes the same call as kind 1.
                task.activity.editTrackDetails((File)this.argument, task.name);
                break;
            }
            case 3: {
                TextView view = (TextView)this.argument;
                // The help title gets its own text color and the listener's saved normalBackground
                // back; every other view gets a fixed text and background color.
                if(view.getId()==R.id.title_help) {
                    view.setTextColor(-4144960);
                    view.setBackground(((TrackListTouchListener)this.target).normalBackground);
                } else {
                    view.setTextColor(-16777216);
                    view.setBackgroundColor(-986896);
                }
                break;
            }
            case 4: {
                TrackListActivity activity = (TrackListActivity)this.target;
                // All four tabs are reset to the common background first, so afterwards only the
                // matching tab is highlighted.
                activity.tabLocal.setBackgroundColor(activity.tabBackgroundColor);
                activity = (TrackListActivity)this.target;
                activity.tabServer.setBackgroundColor(activity.tabBackgroundColor);
                activity = (TrackListActivity)this.target;
                activity.tabStrava.setBackgroundColor(activity.tabBackgroundColor);
                activity = (TrackListActivity)this.target;
                activity.tabTrash.setBackgroundColor(activity.tabBackgroundColor);
                // Folders are compared by reference, so the argument must be the activity's own
                // File object, not just an equal path.
                if((File)this.argument==((TrackListActivity)this.target).trackFolder) {
                    ((TrackListActivity)this.target).tabLocal.setBackgroundColor(-16777216);
                    ((TrackListActivity)this.target).extraTabA.setText(((TrackListActivity)this.target).syncLabel);
                    ((TrackListActivity)this.target).extraTabB.setText(((TrackListActivity)this.target).filterLabel);
                    ((TrackListActivity)this.target).extraTabC.setText("Exit");
                    ((TrackListActivity)this.target).extraTabA.setVisibility(View.VISIBLE);
                    ((TrackListActivity)this.target).extraTabB.setVisibility(View.VISIBLE);
                    ((TrackListActivity)this.target).extraTabC.setVisibility(View.VISIBLE);
                }

                // Server and Strava show the sync and refresh labels, while the local folder above
                // shows the filter label in the middle slot instead.
                if((File)this.argument==((TrackListActivity)this.target).serverFolder) {
                    ((TrackListActivity)this.target).tabServer.setBackgroundColor(-16777216);
                    ((TrackListActivity)this.target).extraTabA.setText(((TrackListActivity)this.target).syncLabel);
                    ((TrackListActivity)this.target).extraTabB.setText(((TrackListActivity)this.target).refreshLabel);
                    ((TrackListActivity)this.target).extraTabC.setText("Exit");
                    ((TrackListActivity)this.target).extraTabA.setVisibility(View.VISIBLE);
                    ((TrackListActivity)this.target).extraTabB.setVisibility(View.VISIBLE);
                    ((TrackListActivity)this.target).extraTabC.setVisibility(View.VISIBLE);
                }

                if((File)this.argument==((TrackListActivity)this.target).stravaFolder) {
                    ((TrackListActivity)this.target).tabStrava.setBackgroundColor(-16777216);
                    ((TrackListActivity)this.target).extraTabA.setText(((TrackListActivity)this.target).syncLabel);
                    ((TrackListActivity)this.target).extraTabB.setText(((TrackListActivity)this.target).refreshLabel);
                    ((TrackListActivity)this.target).extraTabC.setText("Exit");
                    ((TrackListActivity)this.target).extraTabA.setVisibility(View.VISIBLE);
                    ((TrackListActivity)this.target).extraTabB.setVisibility(View.VISIBLE);
                    ((TrackListActivity)this.target).extraTabC.setVisibility(View.VISIBLE);
                }

                // Trash hides the first two extra tabs and turns the last into the empty-trash
                // action; a folder that matches none leaves every tab plain and the extra tabs as
                // they were.
                if((File)this.argument==((TrackListActivity)this.target).trashFolder) {
                    ((TrackListActivity)this.target).tabTrash.setBackgroundColor(-16777216);
                    ((TrackListActivity)this.target).extraTabA.setVisibility(View.GONE);
                    ((TrackListActivity)this.target).extraTabB.setVisibility(View.GONE);
                    ((TrackListActivity)this.target).extraTabC.setVisibility(View.VISIBLE);
                    ((TrackListActivity)this.target).extraTabC.setText(((TrackListActivity)this.target).emptyTrashLabel);
                }
                break;
            }
            // The progress is reset to 0, with kb units in the format.
            case 5: {
                ((ProgressDialogBuilder)this.argument).setProgressFormat("%d / %d kb");
                ((ProgressDialogBuilder)this.argument).setProgressValue(0);
                break;
            }
            case 6: {
                ((TrackDownloadTask)this.target).statusView.setText((String)this.argument);
                break;
            }
            case 7: {
                ((ProgressDialogBuilder)this.argument).displayDialogNormal();
                break;
            }
            case 8: {
                // getMaxAddressLineIndex returns -1 when the address has no lines, which gives a
                // count of 0 and an empty text.
                int lineCount = ((Address)this.argument).getMaxAddressLineIndex()+1;
                String text = "";
                // A single line is split at commas into trimmed lines, so "Main St 5, Springfield,
                // USA" shows as three lines; several lines are joined with newlines as given.
                if(lineCount==1) {
                    String[] parts = ((Address)this.argument).getAddressLine(0).split(",");
                    for(int i=0; i<parts.length; i++) {
                        if(i>0)
                            text += "\n";
                        text = new StringBuilder(text).append(parts[i].trim()).toString();
                    }
                    ((GeocodeTask)this.target).addressView.setText(text);
                } else {
                    for(int i=0; i<lineCount; i++) {
                        if(i>0)
                            text += "\n";
                        text = new StringBuilder(text).append(((Address)this.argument).getAddressLine(i)).toString();
                    }
                    ((GeocodeTask)this.target).addressView.setText(text);
                }
                break;
            }
            // Kind 9 uses only the argument and ignores the target.
            case 9: {
                ((ToastMaker)this.argument).showLong();
                break;
            }
            // The zoom is set before loading so the page opens at the activity's zoomPercent.
            default: {
                ((WebViewActivity)this.target).webView.setInitialScale(((WebViewActivity)this.target).zoomPercent);
                ((WebViewActivity)this.target).webView.loadUrl((String)this.argument);
            }
        }
    }


}
