/*
 * Closes the toast activity once the given number of milliseconds has passed. Ticks come every
 * second but do nothing, so 3000 closes it after about three seconds.
 */
package com.cyratia.share.activity;

import android.os.CountDownTimer;

final class ToastCountDownTimer extends CountDownTimer {
    
    final ToastActivity activity;

    ToastCountDownTimer(ToastActivity actv, long ms) {
        super(ms, 1000L);
        
        activity = actv;
    }

    @Override
    public final void onFinish() {
        activity.finish();
    }

    @Override
    public final void onTick(long ms) {
    }

}
