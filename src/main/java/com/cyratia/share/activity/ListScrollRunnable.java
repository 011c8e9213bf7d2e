/*
 * Brings a line of the file viewer into view, first jumping close to a far target and then
 * scrolling smoothly.
 */
package com.cyratia.share.activity;

final class ListScrollRunnable implements Runnable {
    
    final int position;
    final FileViewerActivity activity;

    ListScrollRunnable(FileViewerActivity actv, int position) {
        activity = actv;
        this.position = position;
    }

    @Override
    public final void run() {
        int first = activity.listView.getFirstVisiblePosition();
        int pos = position;

        if (pos > first) {
            int n = first + 50;

            // A far target ahead is reached with a jump first: first row 0 and position 200 jump
            // to 150, then scroll smoothly to 210.
            if (pos > n) activity.listView.setSelection(pos - 50);
            
            pos += 10;
        }

        if (pos < first) {
            int n = first - 25;

            // A target behind works the same way: first row 300 and position 100 jump to 125, then
            // scroll to 95.
            if (pos < n) activity.listView.setSelection(pos + 25);
            
            pos -= 5;
        }

        activity.listView.smoothScrollToPosition(pos);
    }

}
