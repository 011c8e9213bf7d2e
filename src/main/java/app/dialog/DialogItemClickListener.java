/*
 * Turns a list item click into a DialogInterface click, passing the builder's current dialog and
 * the clicked position as the which argument; the row id is not used.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

final class DialogItemClickListener implements AdapterView.OnItemClickListener {
  final DialogInterface.OnClickListener listener;
  final DialogFragmentBuilder owner;

  DialogItemClickListener(final DialogFragmentBuilder owner0, final DialogInterface.OnClickListener listener0) {
    owner = owner0;
    listener = listener0;
  }

  @Override
  public final void onItemClick(
    final AdapterView adapter,
    final View view,
    final int positionIndex,
    final long rowId
  ) {
    listener.onClick(owner.getDialog(), positionIndex);
  }
}
