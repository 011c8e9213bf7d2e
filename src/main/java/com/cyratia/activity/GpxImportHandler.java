/*
 * Receives points from GpxParser while a GPX file is read, turns each into a TrackPoint carrying
 * running distance and ascent, and writes it through the TrackWriter. Progress is reported by
 * posting ProgressUpdater3 to the activity's UI handler, which reads pointCount2 and target from
 * this object when it runs.
 */
package com.cyratia.activity;

import android.location.Location;
import android.widget.ProgressBar;

import fit.GpxParser;
import fit.TrackPoint;
import fit.TrackWriter;

import java.io.File;

    final class GpxImportHandler extends GpxParser {

        final TrackListActivity activity;
        final ProgressBar progressBar;
        final TrackWriter writer;
        final int target;
        /**
         * Running distance in metres, summed from Location.distanceTo between consecutive points.
         */
        double distance2 = 0;
        double ascent = 0;
        double lastAltitude = 0;
        Location lastLocation = null;
        int pointCount2 = 0;

        GpxImportHandler(TrackListActivity activity, File file, ProgressBar progressBar, TrackWriter writer, int target) {
            super(file);
            this.activity = activity;
            this.progressBar = progressBar;
            this.writer = writer;
            this.target = target;
        }

        @Override
        public void onPoint(Location loc, int heartRate, int cadence) {
            pointCount2++;
            if (progressBar != null) {
                activity.uiHandler.post(new ProgressUpdater3(this, 0));
            }

            double alt1 = (double) loc.getAltitude();
            if (lastLocation != null) {
                distance2 += (double) loc.distanceTo(lastLocation);
            }
            // Ascent only counts altitude changes of more than 2 m.
            if (lastLocation == null) {
                lastAltitude = alt1;
            } else {
                // Example: altitudes 100, 101.5, 103, 102 give one step of +3 at 103; lastAltitude
                // moves only on such a step, so small wiggles never add up.
                double d = alt1 - lastAltitude;
                if (Math.abs(d) > 2) {
                    if (d > 0) {
                        ascent += d;
                    }
                    lastAltitude = alt1;
                }
            }

            TrackPoint p = new TrackPoint(loc, distance2, ascent, heartRate, cadence, 0, 0);
            writer.writeRecord(p);

            // Kept for the next point's distance and for recognising the first point.
            lastLocation = loc;
        }

        @Override
        public void onTrackEnd() {
            activity.log("import_gpx: " + pointCount2 + " points." );
            activity.uiHandler.post(new ProgressUpdater3(this, 1));
        }

        @Override
        public void onMessage(String message) {
            activity.log(message);
        }

    }
