/*
 * Backs a ListView with strings in which a leading dot marks a header row. getItemViewType returns
 * 1 for headers and 0 for every other row, including null ones. getView styles a new or recycled
 * TextView by that type, then shows the text without its dot, or "pos = n" for a null item.
 * Callers add to items directly and then call notifyDataSetChanged.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class MenuAdapter extends BaseAdapter {

    Context context;
    /**
     * Raw list; getItemViewType and getView cast each entry to String, so other types fail there.
     */
    ArrayList items;


    public MenuAdapter(sTracksRoot context) {
        this.context = context;
        items = new ArrayList();
    }


    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }


    @Override
    public final int getViewTypeCount() {
        // The list recycles header and page rows separately, so getItemViewType must stay within 0
        // and 1.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        String item = (String)items.get(position);
        if (item == null)
            return 0;
        if (item.startsWith("."))
            return 1;
        else
            return 0;
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A recycled view keeps the size and padding set when it was created, while colors and
        // typeface are reset below for the current type.
        if (convertView != null)
            view = (TextView)convertView;
        else {
            view = new TextView(context);
            view.setTextSize(19);
            view.setPadding(12, 12, 12, 12);
        }

        int type = getItemViewType(position);
        switch (type) {
        case 0:
            view.setTextColor(-13421773);
            view.setBackgroundColor(-1);
            view.setTypeface(null, Typeface.NORMAL);
            break;
            
        case 1:
            view.setTextColor(-1);
            view.setBackgroundColor(-8947849);
            view.setTypeface(null, Typeface.BOLD);
            break;
        }

        String item = (String)items.get(position);
        if (item == null)
            item = "pos = " + position;
        // For example, ".Developer" is shown as "Developer" in header style.
        if (item.startsWith("."))
            item = item.substring(1, item.length());

        view.setText(item);
        return view;
    }
}
