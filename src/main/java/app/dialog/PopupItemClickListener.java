package app.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Dismisses first when dismissOnClick is set, then reports the row with the item id stored for
 * that position.
 */
final class PopupItemClickListener implements AdapterView.OnItemClickListener {
  final ListPopupMenu owner;

  PopupItemClickListener(final ListPopupMenu owner0) {
    owner = owner0;
  }

  @Override
  public final void onItemClick(final AdapterView adapter, final View view, final int positionIndex, final long rowId) {
    if (owner.dismissOnClick) {
      owner.popup.dismiss();
    }

    owner.onItemSelected(view, positionIndex, (Integer)owner.itemIds.get(positionIndex));
  }
}
