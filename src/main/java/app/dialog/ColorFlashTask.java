/*
 * Timer task whose run posts a ColorRestoreRunnable to the popup menu's handler, so the touched
 * row's color reset runs on that handler's thread.
 */
package app.dialog;

import android.view.View;

import java.util.TimerTask;

final class ColorFlashTask extends TimerTask {
  final HighlightTouchListener owner;
  final View view;

  ColorFlashTask(final HighlightTouchListener owner0, final View view0) {
    owner = owner0;
    view = view0;
  }

  @Override
  public final void run() {
    ((ListPopupMenu)((PopupItemAdapter)owner.target).owner).handler.post(new ColorRestoreRunnable(this));
  }
}
