package com.cyratia.stracks;

import android.location.Location;

import java.io.File;

import fit.TrackReader;

/**
 * Reads a course (.trk) for sTracksTrack.loadTrack: its points become the map's main
 * track and the altitude chart's course series (3), over the distance along the course in km.
 */
final class CourseLoadCallback extends TrackReader {
    final sTracksTrack track;
    Location previous;
    double distance;

    CourseLoadCallback(sTracksTrack track, File file) {
        super(file);
        this.track = track;
    }

    @Override
    public final boolean acceptPoint(Location location, double temperature, double speed, double ascent,
                                     int heartRate, int power, int cadence, int roomTemp) {
        if (previous != null)
            distance += previous.distanceTo(location);
        previous = location;
        track.exportWriter.addTrackPoint(location);
        track.sensorSeries.addPointDefault(distance / 1000.0, location.getAltitude(), 3);
        return true;
    }
}
