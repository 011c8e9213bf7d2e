/*
 * Sets up the base for simple confirm dialogs. It builds a DialogFragmentBuilder with a title, an
 * HTML message turned into plain text, and OK and Cancel buttons; OK calls the subclass's
 * onConfirm.
 */
package app.dialog;

import android.app.Activity;
import util.AppUtils;

public abstract class BaseDialogBuilder
{
  DialogFragmentBuilder dialog;

  public BaseDialogBuilder(Activity arg1, String arg2, String arg3)
  {
    this.dialog = new DialogFragmentBuilder(arg1, arg2);
    this.dialog.message = AppUtils.fromHtml(arg3).toString();
    this.dialog.setPositiveButton("OK", new ButtonClickListener(this, 0));
    this.dialog.setNegativeButton("Cancel", new ButtonClickListener(this, 1));
  }

  public abstract void onConfirm();

  public final void show()
  {
    this.dialog.displayDialog(false);
  }
}
