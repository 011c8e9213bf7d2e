/*
 * Gives buttons press feedback and always returns false, so their click listeners still fire. Mode
 * 0 uses a CustomAlertBuilder's backgrounds; any other mode uses a DialogFragmentBuilder, reports
 * every event to its activity as user interaction and shows the filled drawable on press.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class TouchListener
  implements View.OnTouchListener
{
  public TouchListener(Object arg1, int mode)
  {
    this.mode = mode;
    this.target = arg1;
    this.flag = false;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    Button b;
    switch (mode) {
      case 0:
        b = (Button)v;
        // Action 0 is ACTION_DOWN and action 1 is ACTION_UP; a move or cancel event changes
        // nothing here.
        if (event.getAction() == 0) {
          b.setBackground(((CustomAlertBuilder)this.target).titleBackground);
          b.setTextColor(-1);
        }
        if (event.getAction() == 1)
        {
          if (flag) {
            b.setTextColor(-10461088);
            b.setBackground(null);
          }
          else {
            b.setTextColor(-16777216);
            b.setBackground(((CustomAlertBuilder)this.target).buttonBackground);
          }
        }
        return false;
    }
    ((DialogFragmentBuilder)this.target).activity.onUserInteraction();
    b = (Button)v;
    // On ACTION_DOWN the shared fillDrawable replaces the outline for as long as the finger is
    // down.
    if (event.getAction() == 0) {
      b.setBackground(((DialogFragmentBuilder)this.target).fillDrawable);
      b.setTextColor(-1);
    }
    if (event.getAction() == 1)
    {
      if (flag) {
        b.setTextColor(-10461088);
        b.setBackground(null);
      }
      else if (!((DialogFragmentBuilder)this.target).touchEnabled) {
        b.setTextColor(-16777216);
        b.setBackground(((DialogFragmentBuilder)this.target).strokeDrawable);
      }
    }
    return false;
  }

  final boolean flag;
  public final int mode;
  final Object target;
}
