/*
 * Handles cancelling a settings dialog: mode 1 drops the config's settingsStore reference and
 * every other mode ignores the cancel.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    final sTracksConfig config;

    public CancelListener(sTracksConfig config, int mode) {
        this.mode = mode;
        this.config = config;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        switch (this.mode) {
            case 1: {
                // Clearing the reference means the store prepared for this dialog is not used
                // after a cancel.
                config.settingsStore = null;
                return;
            }
            default: {
                return;
            }
        }
    }
}
