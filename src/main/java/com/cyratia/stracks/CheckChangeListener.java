/*
 * Reacts to a check box toggle in one of three ways chosen by mode. Mode 0 stores the live
 * tracking flag, saves, and re-sends a login when a user name is set. Mode 1 posts a
 * DeferredAction to the UI thread. Any other mode stores the inverse of the check state as
 * homeLocRemind and saves. The object t must have the type that its mode casts it to.
 */
package com.cyratia.stracks;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    final Object t;

    public CheckChangeListener(int mode, Object t) {
        this.mode = mode;
        this.t = t;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (mode) {
        case 0:
            ((sTracksConfig)t).liveTracking = isChecked;  
            ((sTracksConfig)t).saveConfig(true);
            if (!((sTracksConfig)t).userName.equals(""))
                ((sTracksConfig)t).sendServiceCommand("login", ((sTracksConfig)t).userName, null); 
            break;

        case 1:
            ((CheckBoxAdderTask)t).owner.dialog.runOnUiThread(new DeferredAction(7, this));
            break;

        default:
            ((sTracksDialog)t).homeLocRemind = !isChecked;  
            ((sTracksDialog)t).saveConfig(true);
            break;
        }
    }
    
}
