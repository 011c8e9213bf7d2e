/*
 * Mirrors a seek bar's position into a settings object and a text label, with the integer mode
 * picking which setting the bar drives. Each progress change rewrites the label, and modes 0 to 3
 * also store a derived value on the config at once. Touch start and stop do nothing.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

final class ConfigSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final sTracksConfig config;
    final TextView valueView;

    public final int mode;

    public ConfigSeekBarListener(sTracksConfig config, TextView valueView, int mode)
    {
        this.mode = mode;
        this.config = config;
        this.valueView = valueView;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        switch(mode)
        {
            case 0:
                // Positions below 10 snap to zero, which shows the off label and stores a zero
                // timeout. For example, 7 becomes off, while 25 shows 25 sec and stores 25000.
                if (progress < 10)
                    progress = 0;
                if (progress == 0)
                    valueView.setText(" " + config.timeoutLabel + ":  " + config.offLabel);
                else
                    valueView.setText(" " + config.timeoutLabel + config.formatLocalized(":  %d sec", progress));
                // The label shows seconds, but the stored timeout is in milliseconds.
                config.displayTimeout = 1000 * progress;
                break;
            case 1:
                valueView.setText(" Interaction Timeout" + config.formatLocalized(": %d min ", progress));
                config.interactionTimeout = progress;
                break;
            case 2:
                // sizes start at 5
                config.mapTrackWidth = progress + 5;
                // The font size is one and a half times the track width, cut to an int. For
                // example, progress 3 gives width 8 and font 12.
                config.largeFontSize = (int)(1.5f * (progress + 5));
                valueView.setText(config.minZoomLabel + config.formatLocalized("  %2d", progress + 5));
                break;
            case 3:
                config.mapCourseWidth = progress + 5;
                valueView.setText(config.maxZoomLabel + config.formatLocalized("  %2d", progress + 5));
                break;
            // Modes 4 and up only echo the raw value, padded to three places, and change no
            // setting.
            case 4:
                valueView.setText(config.formatLocalized("%3d", progress));
                break;

            default:
                valueView.setText(config.formatLocalized("%3d", progress));
                break;
        }
    }
}
