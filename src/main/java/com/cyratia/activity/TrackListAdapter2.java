/*
 * List adapter that renders each track entry as a single line whose colour reflects the current
 * folder and the entry's status, and whose size scales with the screen. It reads shared state from
 * the activity: the display text comes from trashFiles at the same position as the File in files,
 * and trackStatus is indexed by that position too, so these lists must stay aligned.
 */
package com.cyratia.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

    final class TrackListAdapter2 extends ArrayAdapter {

        final TrackListActivity activity;
        List files;

        public TrackListAdapter2(TrackListActivity activity, Context context, ArrayList files) {
            super(context, R.layout.list_item, android.R.id.text1, files);
            this.activity = activity;
            this.files = files;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
                view = layoutInflater.inflate(R.layout.list_item, parent, false);
            }
            // Positions past the end of files return the inflated or recycled view without setting
            // text or colour.
            if (position >= files.size()) {
                return view;
            }
            TextView textView = (TextView) view.findViewById(R.id.itemText);
            textView.setSingleLine(true);
            File f = (File) files.get(position);
            String text = (String) activity.trashFiles.get(position);
            float maxSize;
            int color = Color.WHITE;

            // Colour priority: the trash folder wins, then the open track in the track folder,
            // then a status lookup for the track, server and Strava folders; other folders and
            // unlisted status values stay white. Folders are compared by reference.
            if (activity.currentFolder == activity.trashFolder) {
                color = activity.paletteColorD;
            } else if (activity.currentFolder == activity.trackFolder && f.getName().equals(activity.currentTrackName)) {
                color = activity.paletteColorJ;
            } else if ((activity.currentFolder == activity.trackFolder) || (activity.currentFolder == activity.serverFolder) || (activity.currentFolder == activity.stravaFolder)) {
                int status = activity.trackStatus[position];
                switch (status) {
                    // Statuses 0 and 1 have a colour per folder; statuses 2 to 5 use one colour in
                    // every folder.
                    case 0:
                        if (activity.currentFolder == activity.trackFolder) {
                            color = activity.paletteColorA;
                        } else if (activity.currentFolder == activity.serverFolder) {
                            color = activity.paletteColorB;
                        } else {
                            color = activity.paletteColorC;
                        }
                        break;
                    case 1:
                        if (activity.currentFolder == activity.trackFolder) {
                            color = activity.paletteColorE;
                        } else if (activity.currentFolder == activity.serverFolder) {
                            color = activity.paletteColorH;
                        } else {
                            color = activity.paletteColorI;
                        }
                        break;
                    case 2:
                        color = activity.paletteColorF;
                        break;
                    case 3:
                        color = activity.paletteColorG;
                        break;
                    case 4:
                        color = activity.paletteColorK;
                        break;
                    case 5:
                        color = Color.rgb(130, 130, 130);
                        break;
                }
            }

            // Base size is one sixteenth of the shorter screen side, in pixels; a 1080 by 1920
            // screen gives 67.5 px.
            maxSize = (activity.screenWidth > activity.screenHeight) ? activity.screenHeight : activity.screenWidth;
            float sz0 = maxSize / ((float) 16.0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz0);
            // Shrink the text so that everything up to the unit fits the width.
            int pos = text.indexOf(" km");
            if (pos == -1) {
                pos = text.indexOf(" mi");
            }
            if (pos == -1) {
                pos = text.indexOf(" kb");
            }
            // Measured at the base size, the text through the unit is scaled to fit 95% of the
            // shorter side; 1200 px measured against 1026 px allowed gives about 57.7 px, while
            // text that already fits keeps the base size because of the min.
            if (pos != -1) {
                Paint paint = textView.getPaint();
                String text2 = text.substring(0, pos + 3);
                float textWidth = paint.measureText(text2);
                float maxWidth = maxSize * 0.95F;
                float sz5 = Math.min(sz0, maxWidth / textWidth * sz0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz5);
            }

            textView.setTextColor(color);
            textView.setText(text);
            return view;
        }

    }
