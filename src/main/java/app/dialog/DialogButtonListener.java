/*
 * Routes a view click to one of the DialogFragmentBuilder's listeners, chosen by kind. For kinds 0
 * to 2 it then dismisses the builder when touchEnabled is set.
 */
package app.dialog;

import android.view.View;

final class DialogButtonListener implements View.OnClickListener {
  public final int kind;
  final DialogFragmentBuilder owner;

  public DialogButtonListener(final DialogFragmentBuilder owner0, final int kind0) {
    kind = kind0;
    owner = owner0;
  }

  @Override
  public final void onClick(final View view) {
    // Kind 0 calls the negative listener with which 1, kind 1 the photo listener with 0, and kind
    // 2 the positive listener with 2. Kind 3 and unknown kinds pass a null dialog and never
    // dismiss.
    switch (kind) {
    default:
      if (owner.titleIconListener != null) {
        owner.titleIconListener.onClick(null, 1);
      }
      break;
    case 0:
      if (owner.negativeListener != null) {
        owner.negativeListener.onClick(owner.getDialog(), 1);
      }
      if (owner.touchEnabled) {
        owner.dismiss();
      }
      break;
    case 1:
      if (owner.photoListener != null) {
        owner.photoListener.onClick(owner.getDialog(), 0);
      }
      if (owner.touchEnabled) {
        owner.dismiss();
      }
      break;
    case 2:
      if (owner.positiveListener != null) {
        owner.positiveListener.onClick(owner.getDialog(), 2);
      }
      if (owner.touchEnabled) {
        owner.dismiss();
      }
      break;
    case 3:
      if (owner.iconClickListener != null) {
        owner.iconClickListener.onClick(null, 1);
      }
    }
  }
}
