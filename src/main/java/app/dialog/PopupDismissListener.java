/*
 * Passes the popup window's dismiss event on to the menu's onDismissed hook.
 */
package app.dialog;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
  final ListPopupMenu owner;

  PopupDismissListener(final ListPopupMenu owner0) {
    owner = owner0;
  }

  @Override
  public final void onDismiss() {
    owner.onDismissed();
  }
}
