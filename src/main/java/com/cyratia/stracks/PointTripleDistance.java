/*
 * Adapts a TrackPoint array to LineSimplifier. It turns the three indexed points into Locations
 * and scores how far the split point strays, using Location distances in meters. All indices must
 * lie within points. bufferSize is passed straight to the LineSimplifier constructor.
 */
package com.cyratia.stracks;

import android.location.Location;

import fit.TrackPoint;
import app.geo.LineSimplifier;
import app.geo.RouteUtils;

final class PointTripleDistance extends LineSimplifier {

    final TrackPoint[] points;

    PointTripleDistance(double bufferSize, TrackPoint[] points) {
        super(bufferSize);
        this.points = points;
    }
    
    @Override
    public final double deviation(int leftIndex, int splitIndex, int rightIndex) {
        Location left  = points[leftIndex ].toLocation();
        Location split = points[splitIndex].toLocation();
        Location right = points[rightIndex].toLocation();
        // below 1 meter between left and split, use the plain distance to right
        if (left.distanceTo(split) < 1)
            return left.distanceTo(right);
        else
            return RouteUtils.triangleHeight(left, split, right);
    }
}
