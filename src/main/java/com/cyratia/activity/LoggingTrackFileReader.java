/*
 * TrackReader over a file that reports read errors by passing each message to the activity's log.
 */
package com.cyratia.activity;

import fit.TrackReader;

import java.io.File;

    final class LoggingTrackFileReader extends TrackReader {

        /**
         * Stored as given; it only selects a switch case in onError.
         */
        public final int index;
        final TrackListActivity activity;

        public LoggingTrackFileReader(TrackListActivity activity, File file, int index) {
            super(file);
            this.index = index;
            this.activity = activity;
        }

        @Override
        public void onError(String message) {
            // Every index value, including ones outside 0 to 3, takes the same path: the message
            // is logged unchanged.
            switch (index) {
                case 0:
                    activity.log(message);
                    break;
                case 1:
                    activity.log(message);
                    break;
                case 2:
                    activity.log(message);
                    break;
                case 3:
                    activity.log(message);
                    break;
                default:
                    activity.log(message);
                    break;
            }
        }

    }
