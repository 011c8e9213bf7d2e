/*
 * Handles clicks on a CustomAlertBuilder's view buttons. Modes 0, 1 and 2 call its negative,
 * neutral and positive listeners and then may close the dialog; mode 3 closes the AlertDialog
 * stored as the clicked view's tag.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;

final class DialogButtonClickListener
  implements View.OnClickListener
{
  public DialogButtonClickListener(CustomAlertBuilder arg1, int mode)
  {
    this.mode = mode;
    this.owner = arg1;
  }

  @Override
  public final void onClick(View v) {
    switch (mode) {
      case 0:
        if (owner.negativeListener != null) {
          // Every mode passes 1 as the which argument, so a listener shared by several buttons
          // cannot tell them apart by it.
          owner.negativeListener.onClick(owner.dialog, 1);
        }

        // The listener runs first; the dialog is then dismissed only if it is still showing and
        // cancelable, so a non-cancelable dialog stays open.
        if (owner.dialog.isShowing()) {
          if (owner.cancelable) {
            owner.dialog.dismiss();
          }
        }
        break;
      case 1:
        if (owner.neutralListener != null) {
          owner.neutralListener.onClick(owner.dialog, 1);
        }

        if (owner.dialog.isShowing()) {
          if (owner.cancelable) {
            owner.dialog.dismiss();
          }
        }
        break;
      case 2:
        if (owner.positiveListener != null) {
          owner.positiveListener.onClick(owner.dialog, 1);
        }

        if (owner.dialog.isShowing()) {
          if (owner.cancelable) {
            owner.dialog.dismiss();
          }
        }
        break;
      case 3:
        AlertDialog dialog = (AlertDialog)v.getTag();
        dialog.dismiss();
        break;
      default:
        CustomAlertBuilder customAlertBuilder = this.owner;
        customAlertBuilder.getClass();
        break;
    }
  }

  public final int mode;
  final CustomAlertBuilder owner;
}
