/*
 * Feeds the viewer's lines array to its list as rows of monospaced text. The count comes from
 * lineCount, so lineCount must not exceed the length of lines, and the row at matchIndex is drawn
 * yellow.
 */
package com.cyratia.share.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class TextLineAdapter extends BaseAdapter {

    final FileViewerActivity activity;

    TextLineAdapter(FileViewerActivity actv) {
        activity = actv;
    }

    @Override
    public final int getCount() {
        return activity.lineCount;
    }

    @Override
    public final Object getItem(int i) {
        return activity.lines[i];
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        TextView textView = (TextView) view;

        if (textView == null) textView = new TextView(activity);

        // Every property is set on each call because a recycled TextView keeps the styling of the
        // line it showed last.
        textView.setBackgroundColor(Color.BLACK);

        textView.setTextSize(16.0f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        textView.setTypeface(Typeface.MONOSPACE);

        if (i == activity.matchIndex) textView.setTextColor(Color.YELLOW);
        else textView.setTextColor(Color.WHITE);

        textView.setText(activity.lines[i]);

        textView.setClickable(true);
        // A tap on any line goes to ViewClickListener mode 1, which calls search when searchText
        // is set, and otherwise reapplies the filter and jumps to the last line.
        textView.setOnClickListener(new ViewClickListener(1, this));

        return textView;
    }

}
