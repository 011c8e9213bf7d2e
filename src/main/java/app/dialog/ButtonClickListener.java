/*
 * Passes a button click on to a BaseDialogBuilder. Mode 0, used for OK, calls its onConfirm; any
 * other mode, as used for Cancel, does nothing of its own.
 */
package app.dialog;

import android.content.DialogInterface;

final class ButtonClickListener
  implements DialogInterface.OnClickListener
{
  public ButtonClickListener(BaseDialogBuilder arg1, int mode)
  {
    this.mode = mode;
    this.owner = arg1;
  }

  @Override
  public final void onClick(DialogInterface arg0, int arg1) {
    switch (this.mode) {
      case 0:
        owner.onConfirm();
        break;
      default:
        BaseDialogBuilder baseDialogBuilder = this.owner;
        baseDialogBuilder.getClass();
        break;
    }
  }

  public final int mode;

  final BaseDialogBuilder owner;
}
