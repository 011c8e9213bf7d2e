/*
 * GpxParser over a file that forwards each parser message to the activity's log and adds no other
 * behaviour.
 */
package com.cyratia.activity;

import fit.GpxParser;

import java.io.File;

    final class TrackFileLoader extends GpxParser {

        final TrackListActivity activity;

        TrackFileLoader(TrackListActivity activity, File file) {
            super(file);
            this.activity = activity;
        }

        @Override
        public void onMessage(String message) {
            activity.log(message);
        }


    }
