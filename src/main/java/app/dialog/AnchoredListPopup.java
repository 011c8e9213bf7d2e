/*
 * Thin ListPopupWindow subclass; ListPopupMenu.showAt builds one with the menu's themed context.
 */
package app.dialog;

import android.view.ContextThemeWrapper;
import android.widget.ListPopupWindow;

final class AnchoredListPopup extends ListPopupWindow {
  AnchoredListPopup(final ContextThemeWrapper themedContext) {
    super(themedContext);
  }
}
