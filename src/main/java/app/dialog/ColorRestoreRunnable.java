/*
 * Runs on the menu's handler and repaints the flashed view with the color in element 0 of the
 * touch listener's background array.
 */
package app.dialog;

final class ColorRestoreRunnable implements Runnable {
  final ColorFlashTask owner;

  ColorRestoreRunnable(final ColorFlashTask owner0) {
    owner = owner0;
  }

  @Override
  public final void run() {
    owner.view.setBackgroundColor((((int [])owner.owner.background))[0]);
  }
}
