/*
 * Both mode branches run identical steps, so the value of mode does not change behavior. The
 * decision reads button.isChecked() rather than the checked argument. checkBox is the other box,
 * not the one that fired. Setting it to false raises its own check-change callback, if it has one,
 * only when it was checked. Unchecking the firing box leaves the other SeekBar and label as they
 * were.
 */
package com.cyratia.stracks;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

/** Checking unchecks the other CheckBox, enables this SeekBar and label and disables the other ones;
 *  unchecking disables this SeekBar and label. */
final class ToggleExclusionListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    final CheckBox checkBox;
    final SeekBar seekBar;
    final TextView label;
    final SeekBar otherSeekBar;
    final TextView otherLabel;

    public ToggleExclusionListener(CheckBox checkBox, SeekBar seekBar, TextView label, SeekBar otherSeekBar, TextView otherLabel, int mode) {
        this.mode = mode;
        this.checkBox = checkBox;
        this.seekBar = seekBar;
        this.label = label;
        this.otherSeekBar = otherSeekBar;
        this.otherLabel = otherLabel;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (mode) {
        case 0:
            if (button.isChecked())  {
                // When the other box is already unchecked, no callback fires for it.
                checkBox.setChecked(false);
                seekBar.setEnabled(true);
                label.setEnabled(true);
                otherSeekBar.setEnabled(false);
                otherLabel.setEnabled(false);
            }
            else   {
                seekBar.setEnabled(false);
                label.setEnabled(false);
            }
            break;
            
        default:
            if (button.isChecked())   {
                checkBox.setChecked(false);
                seekBar.setEnabled(true);
                label.setEnabled(true);
                otherSeekBar.setEnabled(false);
                otherLabel.setEnabled(false);
            }
            else   {
                seekBar.setEnabled(false);
                label.setEnabled(false);
            }
            break;
        }
    }
}
