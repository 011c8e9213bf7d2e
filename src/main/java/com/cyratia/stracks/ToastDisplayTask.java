package com.cyratia.stracks;

import app.dialog.ToastMaker;

/**
 * Shows a status message of the main screen as a toast, on the UI thread: a sticky one long, others short.
 */
final class ToastDisplayTask implements Runnable {
    final boolean sticky;
    final ToastMaker toast;

    ToastDisplayTask(boolean sticky, ToastMaker toast) {
        this.sticky = sticky;
        this.toast = toast;
    }

    @Override
    public final void run() {
        if (sticky)
            toast.showLong();
        else
            toast.showShort();
    }
}
