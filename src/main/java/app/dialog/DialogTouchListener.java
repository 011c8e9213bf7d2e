/*
 * Title touch hook that never consumes events. Mode 0 only casts its target to CustomAlertBuilder;
 * any other mode tells the DialogFragmentBuilder's activity about the touch through
 * onUserInteraction.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

final class DialogTouchListener
  implements View.OnTouchListener
{
  public DialogTouchListener(int mode, Object arg2)
  {
    this.mode = mode;
    this.target = arg2;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    switch (mode) {
      case 0:
        ((CustomAlertBuilder)this.target).getClass();
        return false;
      default:
        ((DialogFragmentBuilder)this.target).activity.onUserInteraction();
        ((DialogFragmentBuilder)this.target).getClass();
        return false;
    }
  }

  public final int mode;
  final Object target;
}
