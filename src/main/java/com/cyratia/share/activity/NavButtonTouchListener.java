/*
 * Gives a navigation button pressed feedback and runs its action when the finger lifts. The button
 * must be a FileExplorerDialog, and its kind picks the action. Kind 0 moves to the parent of the
 * current folder, kind 1 moves to filesDir, and any other kind returns the current path as
 * dir_path and closes the explorer.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class NavButtonTouchListener
        implements View.OnTouchListener {

    final NavButton button;

    NavButtonTouchListener(NavButton button) {
        this.button = button;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent ev) {
        Button btn = (Button) view;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            btn.setBackgroundColor(button.activity.pressedColor);

        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            btn.setBackgroundColor(button.activity.bgColor);

            FileExplorerDialog dlg = (FileExplorerDialog) button;

            switch (dlg.kind) {

                case 0: {
                    dlg.activity2.showDirectory(dlg.activity2.currentDir.getParentFile());
                    break;
                }

                case 1: {
                    dlg.activity2.showDirectory(dlg.activity2.filesDir);
                    break;
                }

                default: {
                    Intent intent = new Intent();
                    intent.putExtra("dir_path", dlg.activity2.currentDir.getPath());
                    
                    dlg.activity2.setResult(Activity.RESULT_OK, intent);
                    dlg.activity2.finish();
                }
            }
        }

        // Returning true consumes every event, so the button's own click handling never runs and
        // the action above is its only response.
        return true;
    }

}
