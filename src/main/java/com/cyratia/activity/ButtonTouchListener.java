/*
 * Handles touches on toolbar buttons for two screens, picked by mode: 0 drives a WebViewActivity's
 * image buttons (back, bookmarks, start page, refresh, zoom), 1 claims only move events, and any
 * other value drives a WayPointListActivity's text buttons. Actions fire on ACTION_DOWN only; the
 * pressed view is highlighted in dark blue and a DelayedTouchThread is started with it. The
 * activity field is cast to the screen type each mode expects, so the mode must match the activity
 * passed in.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

import java.io.File;

final class ButtonTouchListener implements View.OnTouchListener
{
  public final int mode;
  
  final  Activity    activity;
  
  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch ( mode ) {
    case 0:
    {
      ImageView   image      = (ImageView) v;
      int         color      = Color.rgb(0x20, 0x20, 0x80);
      // Only the press triggers an action; moves and the release fall through and are still
      // consumed by returning true.
      if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
        image.setBackgroundColor(color);
        (new DelayedTouchThread(this, image, 1)).start();
        WebViewActivity activity = (WebViewActivity) this.activity;
        switch ( image.getId() ) {
        case R.id.bt_back:
          // Back walks the web history while there is any, and closes the activity once the first
          // page is reached.
          if ( activity.webView.canGoBack() ) {
            activity.webView.goBack();
          } else {
            activity.finish();
          }
          break;
        case R.id.bt_bookmarks: ((WebViewActivity) this.activity).showBookmarks(); break;
        case R.id.bt_start:     activity.loadUrl(activity.startUrl); break;
        case R.id.bt_refresh:   activity.loadUrl(activity.webView.getUrl()); break;
        case R.id.bt_zoom_in:   activity.webView.zoomIn(); break;
        case R.id.bt_zoom_out:  activity.webView.zoomOut(); break;
        }
      }
      return true;
    }
    case 1:
    {
      // Claiming only ACTION_MOVE swallows drags while presses and releases stay unconsumed and go
      // on to other handlers.
      if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
        return true;
      } else {
        return false;
      }
    }
    default:
    {
      TextView text      = (TextView) v;
      int      color     = Color.rgb(0x20, 0x20, 0x80);
      // After the chosen button's action, reloadWaypointList runs for every press in this mode,
      // whatever the id, including after finish().
      if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(color);
        (new DelayedTouchThread(this, text, 0)).start();
        WayPointListActivity activity = (WayPointListActivity) this.activity;
        switch ( text.getId() ) {
        case R.id.bt_show_all_files:
          String label = "sTracks (" + activity.userName + ")";
          WayPointDownloadTask task = new WayPointDownloadTask(activity, activity, label);
          task.show();
          break;
        // Clearing asks first: OK runs ClearFilesListener mode 0 on waypointDir, Cancel uses
        // ActionDialogClickListener mode 1, and displayDialog(false) shows the dialog.
        case R.id.bt_clear_files:
          File dir = activity.waypointDir;
          DialogFragmentBuilder builder = new DialogFragmentBuilder(activity);
          builder.setTitle(activity.deleteLabel);
          builder.setMessage(activity.deleteAllLabel);
          builder.setPositiveButton(activity.okLabel, new ClearFilesListener(activity, dir, 0));
          builder.setNegativeButton(activity.cancelLabel, new ActionDialogClickListener(1, activity));
          builder.displayDialog(false);
          break;
        // A new waypoint is requested from the calling screen by returning RESULT_OK with
        // extra_new_waypoint set to 1 and finishing.
        case R.id.bt_new_waypoint:
          Intent intent = new Intent();
          intent.putExtra("extra_new_waypoint", 1);
          activity.setResult(Activity.RESULT_OK, intent);
          activity.finish();
          break;
        }
        ((WayPointListActivity) this.activity).reloadWaypointList();
      }
      return true;
    }
    }
  }

  public ButtonTouchListener(Activity activity, int mode) {
    this.mode  = mode;
    this.activity  = activity;
  }
}
