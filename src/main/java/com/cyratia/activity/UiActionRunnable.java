package com.cyratia.activity;

import android.graphics.Color;
import android.location.Location;
import android.widget.ImageView;
import android.widget.TextView;

final class UiActionRunnable implements Runnable {

    @Override
    public final void run() {
        switch (id) {
            default:
                TrackWebViewClient client = (TrackWebViewClient) data;
                client.activity.decorView.setSystemUiVisibility(4102);
                return;
            case 9:
                CancelListener listener = (CancelListener) data;
                ((WebViewActivity) listener.owner).decorView.setSystemUiVisibility(4102);
                return;
            case 8:
                DelayedTouchThread thread = (DelayedTouchThread) data;
                ImageView imgVal = (ImageView) thread.view;
                imgVal.setBackgroundColor(Color.WHITE);
                return;
            case 6:
                ExportTask task = (ExportTask) data;
                Location location = ((MapGestureHandler) task.target).host.activity.mapView.getLocationAt(task.progress, task.action);
                int zoom = ((MapGestureHandler) ((ExportTask) data).target).host.activity.mapView.getZoom();
                ((MapGestureHandler) ((ExportTask) data).target).host.activity.mapView.animateToLocation(location, zoom + 1);
                return;
            case 5:
                DelayedTouchThread thread_2 = (DelayedTouchThread) data;
                TextView txtVal_2 = (TextView) thread_2.view;
                txtVal_2.setTextColor(Color.BLACK);
                thread_2 = (DelayedTouchThread) data;
                txtVal_2 = (TextView) thread_2.view;
                txtVal_2.setBackgroundColor(Color.WHITE);
                return;
            case 4:
                WayPointSplitTask task_2 = (WayPointSplitTask) data;
                task_2.onDone.dismiss();
                WayPointSplitTask task_3 = (WayPointSplitTask) data;
                task_3.activity.reloadWaypointList();
                return;
            case 3:
                ActivityBackgroundTask task_4 = (ActivityBackgroundTask) data;
                WayPointFileTask file = (WayPointFileTask) task_4.target;
                file.listener.dismiss();
                return;
            case 2:
                TrackRefreshTask task_6 = (TrackRefreshTask) data;
                task_6.activity.trackAdapter.notifyDataSetChanged();
                return;
            case 1:
                FitExportListener listener_2 = (FitExportListener) data;
                listener_2.listener.setProgressValue(listener_2.activity.exportProgress);
                return;
            case 0:
                GpxExportTask task_7 = (GpxExportTask) data;
                task_7.progressBar.setProgress(task_7.progressValue);
                return;
        }
    }

    public UiActionRunnable(int id, Object data) {

        this.id = id;
        this.data = data;
    }

    public final int id;

    final Object data;
}
