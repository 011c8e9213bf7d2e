/*
 * Highlights views on touch and always returns false, leaving the event to other handlers. Mode 0
 * gives a TextView the ShapeDrawable passed as the second argument and a fixed text color on every
 * event; other modes color the view on press and hand it to a ColorFlashTask.
 */
package app.dialog;

import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;

final class HighlightTouchListener
  implements View.OnTouchListener
{
  public HighlightTouchListener(Object arg1, Object arg2, int mode)
  {
    this.mode = mode;
    this.target = arg1;
    this.background = arg2;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (mode) {
      case 0:
        TextView tv = (TextView)v;
        tv.setBackground((ShapeDrawable)background);
        tv.setTextColor(-1);
        break;
      default:
        if (event.getAction() == 0) {
          v.setBackgroundColor(-2236963);
          // the highlight is reset after one second
          ColorFlashTask curColorFlashTask = new ColorFlashTask(this, v);
          // java.util.Timer runs the task on its own background thread, and each press starts a
          // new Timer.
          new Timer().schedule(curColorFlashTask, 1000L);
        }
    }
    return false;
  }

  public final int mode;
  final Object target;
  final Object background;
}
