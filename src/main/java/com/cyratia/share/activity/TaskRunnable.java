/*
 * Runs one of several small UI jobs, and the action decides the type of target. Action 0 needs a
 * ColorPickerActivity, 1 a DeleteFolderTask and 2 a ZipFileTask; any other action matches no case
 * and does nothing.
 */
package com.cyratia.share.activity;

final class TaskRunnable
        implements Runnable {

    final Object target;
    public final int action;

    public TaskRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {

            case 0: {
                // The scroll leaves 1.5 button widths before the selected swatch: left 400 and
                // width 100 scroll to 250, while left 100 would give -50, which is clamped to 0.
                int x = (int) (((ColorPickerActivity) target).selectedButton.getLeft() - 1.5f * (((ColorPickerActivity) target).buttonWidth));
                if (x < 0) x = 0;

                ((ColorPickerActivity) target).swatchScroll.smoothScrollTo(x, 0);
                break;
            }

            case 1: {
                ((DeleteFolderTask) target).activity.refresh();
                break;
            }

            case 2: {
                ((ZipFileTask) target).activity.refresh();
                break;
            }

        }
    }

}
