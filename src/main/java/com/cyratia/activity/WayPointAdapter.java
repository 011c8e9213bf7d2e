package com.cyratia.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws each file as a row with a thumbnail and the name without ".wpt". Rows are built in code as
 * a LinearLayout holding the image first and the text second, and recycled rows are read back by
 * those positions. Waypoint files show a matching photo from photoDir or an orange point, JPEG
 * files show themselves, other files an overview icon, and non-files a blue point.
 */
final class WayPointAdapter extends ArrayAdapter
{
    /**
     * The same list given to the superclass, read directly by position in getView.
     */
    private List items;
    final WayPointListActivity activity;

    public WayPointAdapter(WayPointListActivity wayPointListActivity, Context context, ArrayList arrayList)
    {
        super(context, android.R.layout.simple_list_item_1, arrayList);
        activity = wayPointListActivity;
        items = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ImageView imageView;
    	LinearLayout linearLayout;
    	TextView textView;
    	
        if (convertView != null)
        {
            // Recycled rows keep the image-then-text order built below; the colour is reset
            // because photo and other-file rows turn it grey.
            linearLayout = (LinearLayout) convertView;
            imageView = (ImageView) linearLayout.getChildAt(0);
            textView = (TextView) linearLayout.getChildAt(1);
            textView.setTextColor(Color.WHITE);
        }
        else
        {
            linearLayout = new LinearLayout(activity.activityRef);
            linearLayout.setPadding(0, 5, 0, 5);

            imageView = new ImageView(activity.activityRef);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(5, 5, 5, 5);

            textView = new TextView(activity.activityRef);
            textView.setSingleLine(true);
            textView.setTextSize(19);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(20, 5, 5, 5);
            
            // The thumbnail is fixed at 75 by 75 pixels; the text gets zero width with weight 1,
            // so it fills the rest of the row.
            linearLayout.addView(imageView, new LinearLayout.LayoutParams(75, 75));

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.weight = 1;
            linearLayout.addView(textView, layoutParams2);
        }

        File file = (File) items.get(position);

        String fileName = file.getName();

        // replace removes every ".wpt" in the name, not only a trailing one.
        textView.setText(fileName.replace(".wpt", ""));
        
        Bitmap bitmap = null;
        // Entries that are not plain files, such as folders, get the blue point.
        if ((file.isFile()))
        {
        	if (fileName.endsWith(".wpt"))
        	{
                // A waypoint's photo has the same base name with .jpg in photoDir; home.wpt pairs
                // with home.jpg.
                File photoFile = new File(activity.photoDir, fileName.replace(".wpt", ".jpg"));
                if (photoFile.isFile())
                {
                	bitmap = BitmapFactory.decodeFile(photoFile.getPath());
                	imageView.setImageBitmap(bitmap);
                }
                else
                	imageView.setImageResource(R.drawable.point_orange);
        	}
        	else if (fileName.endsWith(".jpg"))
        	{
                // Photo rows and other-file rows use grey text; waypoint and non-file rows stay
                // white.
                textView.setTextColor(Color.rgb(140, 140, 140));
                bitmap = BitmapFactory.decodeFile(file.getPath());
                imageView.setImageBitmap(bitmap);
        	}
        	else
        	{
        		textView.setTextColor(Color.rgb(140, 140, 140));
        		imageView.setImageResource(R.drawable.overview);
        	}
        }
        else
        {
        	imageView.setImageResource(R.drawable.point_blue);
        }
        
        return linearLayout;
    }
}
