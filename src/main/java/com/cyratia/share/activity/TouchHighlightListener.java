/*
 * Changes a view's background while it is touched, taking the colors from the activity of the kind
 * each mode expects. Mode 0 is for the color picker and also schedules ColorConfirmRunnable. Mode
 * 1 uses the file explorer's pressed and normal colors, and any other mode uses the file viewer's
 * pressed and title colors.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class TouchHighlightListener implements View.OnTouchListener {
    
    final Activity activity;
    public final int mode;

    public TouchHighlightListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (mode) {

            case 0: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundColor(0xff707070);
                    
                    Button button = (Button) view;
                    button.setTextColor(Color.WHITE);
                    
                    // The Handler binds to the looper of the calling thread, here the UI thread
                    // that delivers touches, so the confirm step runs there half a second after
                    // the press.
                    Handler handler = new Handler();
                    
                    Runnable r = new ColorConfirmRunnable(this, view);
                    handler.postDelayed(r, 500L);
                }
                
                break;
            }

            case 1: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundColor(((FileExplorerActivity) activity).pressedColor);
                    
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundColor(((FileExplorerActivity) activity).bgColor);
                }

                break;
            }

            default: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) 
                {
                    view.setBackgroundColor(((FileViewerActivity) activity).pressedColor);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundColor(((FileViewerActivity) activity).titleColor);
                }

            }

        }

        // Returning false leaves the event unconsumed, so the view still handles it itself.
        return false;
    }

}
