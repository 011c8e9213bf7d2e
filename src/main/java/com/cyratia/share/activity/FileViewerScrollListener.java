/*
 * Keeps the file viewer's position label and line count label current as its list scrolls.
 */
package com.cyratia.share.activity;

import android.widget.AbsListView;

final class FileViewerScrollListener
        implements AbsListView.OnScrollListener {
    
    final FileViewerActivity activity;

    FileViewerScrollListener(FileViewerActivity actv) {
        activity = actv;
    }

    @Override
    public final void onScroll(AbsListView absListView, 
        int firstVisibleIndex,
        int numberVisible,
        int numberTotal) 
    {
        // The position shown is the last visible row: first row 10 with 20 rows visible out of 500
        // reads "30 / 500".
        activity.positionView.setText(firstVisibleIndex + numberVisible + " / " + numberTotal);
        activity.lineCountView.setText(new StringBuilder().append(activity.lineCount).toString());
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, 
        int scrollChangedState)
    {
    }

}
