package app.geo;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class RouteUtilsTest {

    static Location at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void aLoopKeepsItsCornersAndAStraightLineOnlyItsEnds() {
        // a round trip of about 1 km a side, back at the start
        Location[] loop = { at(47.0, 11.0), at(47.0, 11.013), at(47.009, 11.013), at(47.009, 11.0), at(47.0, 11.0) };
        Vector<Location> kept = new Vector<>();
        // The corners lie far more than 10 off any straight chord, so all five points are kept.
        assertEquals(5, RouteUtils.simplify(loop, kept, 10));
        // kept is filled in order, so the third kept point is the third corner.
        assertEquals(loop[2], kept.get(2));

        Location[] line = { at(47.0, 11.0), at(47.001, 11.0), at(47.002, 11.0) };
        // The middle point lies on the meridian between the ends, so only the two ends remain.
        assertEquals(2, RouteUtils.simplify(line, new Vector<>(), 10));
    }
}
