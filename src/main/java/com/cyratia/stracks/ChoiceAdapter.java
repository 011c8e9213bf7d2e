/*
 * Adapts a string array to list and drop-down rows for settings choices. It can add per-item
 * subtitles in the drop-down, apply a text size, set the text color by the config's dialogStyle,
 * and grey out a replacement label on the last row.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.TextListAdapter;
import app.dialog.DialogFragmentBuilder;

final class ChoiceAdapter
extends TextListAdapter {
    public int selectionCount = 0;
    final sTracksConfig config;
    /**
     * When set, this must be at least as long as items; each drop-down row then shows the item and
     * the subtitle in parentheses on a new line, e.g. "Walk\n(slow)".
     */
    String[] subtitles = null;
    String[] items;
    int textSize = 19;
    /**
     * When non-null, this replaces the label of the last row in getView and greys it.
     */
    String emptyText = null;

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = super.getDropDownTextView(position);
        textView.setTextSize(18.0f);
        if (this.subtitles != null) {
            textView.setText(this.items[position] + "\n(" + this.subtitles[position] + ")");
        }
        return textView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = super.getTextView(position, convertView, parent);
        textView.setTextSize(this.textSize);
        int[] colors = DialogFragmentBuilder.THEME_STYLES;
        // Dialog styles 1 and 3 get light text; other styles keep the color set by super.
        switch (this.config.dialogStyle) {
        case 1: 
        case 3: {
            textView.setTextColor(-2236963);
        }
        }
        if (this.emptyText != null && position == this.items.length - 1) {
            textView.setText(this.emptyText);
            textView.setTextColor(-3355444);
        }
        return textView;
    }

    public ChoiceAdapter(sTracksConfig config, Context context, String[] items) {
        super(context, items);
        this.config = config;
        this.items = items;
    }

    /**
     * config doubles as the context passed to super.
     */
    public ChoiceAdapter(sTracksConfig config, sTracksConfig context, String[] items, String[] subtitles) {
        super(context, items);
        this.config = config;
        this.items = items;
        this.subtitles = subtitles;
    }
}
