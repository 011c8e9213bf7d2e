/*
 * Shows a list of File objects as rows, each made of an icon and a single-line name, styled from
 * the explorer activity's state. Folders get the folder icon and their own text color. Files get
 * the file icon and are white when their name ends with one of the activity's extensions, or when
 * that list is empty, and dimmed otherwise.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileListAdapter extends ArrayAdapter {
    private List items;
    private Context context;

    final FileExplorerActivity activity;

    public FileListAdapter(
            FileExplorerActivity actv, Context cntxt, ArrayList list) {

        // The list passed to the superclass is also kept in items, so getView reads the same
        // entries the adapter counts.
        super(cntxt, android.R.layout.simple_list_item_1, list);
        activity = actv;
        this.context = cntxt;

        this.items = list;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        File file = (File) items.get(i);
        final String fileName = file.getName();

        boolean isFile = file.isFile();

        TextView nameView = null;
        ImageView imageView = null;
        LinearLayout view = null;

        if (convertView != null) {
            // reuse the recycled row
            view = (LinearLayout) convertView;
            // A recycled row is assumed to be one built below, with the icon as child 0 and the
            // name as child 1.
            imageView = (ImageView) view.getChildAt(0);
            nameView = (TextView) view.getChildAt(1);

        } else {
            // build a new row
            int p = 5 * activity.density;
            view = new LinearLayout(context);

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(p, p, p, p);

            nameView = new TextView(context);
            nameView.setSingleLine(true);
            nameView.setTextSize(18.0f);
            nameView.setTextColor(Color.WHITE);
            nameView.setGravity(Gravity.CENTER_VERTICAL);
            nameView.setPadding(2 * p, 0, 0, 0);

            view.addView(imageView, new LinearLayout.LayoutParams(9 * p, 9 * p));

            // Zero width with weight 1 lets the name take all the space left after the icon.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;
            lp.gravity = Gravity.CENTER_VERTICAL;

            view.addView(nameView, lp);
        }

        nameView.setText(fileName);

        if (isFile) {
            int imageId = activity.getFileIcon();
            if (imageId > 0) imageView.setImageResource(imageId);

            boolean b = true;

            // files without one of the accepted extensions are shown gray
            if (activity.extensions.length != 0) {
                if (!file.isDirectory()) {
                    String name = file.getName();
                    b = false;

                    // The match is a case-sensitive suffix test: with extensions {".txt"}, "a.txt"
                    // matches but "a.TXT" does not.
                    for (String suffix : activity.extensions) {
                        boolean found = name.endsWith(suffix);
                        if (found) b = true;
                    }
                }

                if (!b) nameView.setTextColor(0xff777777);
            }

            // Setting white here matters because a recycled row may still carry a dimmed or folder
            // color.
            if (b) nameView.setTextColor(Color.WHITE);

        } else {
            int imageId = activity.getFolderIcon();
            if (imageId > 0) imageView.setImageResource(imageId);

            nameView.setTextColor(0xffffffb0);
        }

        return view;
    }

}
