/*
 * Holds one track sample as fixed-point integers and turns it into a text line of the track file.
 * Both constructors go through init, which scales and rounds the inputs. toRecord writes every
 * value in absolute form as a 'P' line, while deltaEncode writes the differences from a previous
 * point, so the reader can rebuild the values by adding. toLocation turns the stored time,
 * position, altitude, accuracy and speed back into an Android Location.
 */
package fit;

import android.location.Location;

import java.util.Locale;

public final class TrackPoint {

    /**
     * Whole seconds since the epoch, taken from a millisecond time.
     */
    public int time;
    /**
     * Latitude and longitude are in millionths of a degree, so 52.52 is stored as 52520000.
     */
    public int latitude;
    public int longitude;
    /**
     * Altitude, accuracy and ascent hold tenths of their input unit; speed and distance hold
     * hundredths.
     */
    public int altitude;
    /**
     * Only toLocation reads this; neither record format writes it.
     */
    public int accuracy;
    public int distance;
    public int ascent;
    public int temperature;
    public int cadence;
    public int power;
    public int heartRate;

    public int type;       // 0 - delta record 'D', otherwise 'B'

    public int speed;

    public TrackPoint(int type, long time, double longitude, double latitude, double altitude,
                      double accuracy, double speed, double distance, double ascent, int heartRate, int power,
                      int cadence, int temperature) {
        init(type, time, longitude, latitude, altitude, accuracy, speed, distance, ascent, heartRate, power, cadence, temperature);
    }

    /**
     * Always uses type 0, so delta records made from this point are 'D' lines, and the speed comes
     * from the fix itself.
     */
    public TrackPoint(Location fix, double distance, double ascent, int heartRate, int power, int cadence, int temperature) {
        init(0, fix.getTime(), fix.getLongitude(), fix.getLatitude(), fix.getAltitude(), fix.getAccuracy(), fix.getSpeed(),
                distance, ascent, heartRate, power, cadence, temperature);
    }

    private void init(int type, long time, double longitude, double latitude, double altitude,
                      double accuracy, double speed, double distance, double ascent, int heartRate, int power,
                      int cadence, int temperature) {
        this.type = type;
        // time/1000 is long division, so the milliseconds are cut off before the +0.5 can round
        // them: 1999 ms gives 1, not 2.
        this.time = (int)Math.floor((time/1000) + 0.5);
        // floor(x + 0.5) rounds half up, also for negative values: -0.4 gives 0 and -0.6 gives -1.
        this.longitude = (int)Math.floor(longitude * 1E6 + 0.5);
        this.latitude = (int)Math.floor(latitude * 1E6 + 0.5);
        this.altitude = (int)Math.floor(altitude * 10 + 0.5);
        this.accuracy = (int)Math.floor(accuracy * 10 + 0.5);
        this.ascent = (int)Math.floor(ascent * 10 + 0.5);
        this.speed = (int)Math.floor(speed*100 + 0.5);
        this.distance = (int)Math.floor(distance * 100 + 0.5);
        // Negative readings are stored as 0, so they never reach a record.
        this.heartRate = heartRate >= 0 ? heartRate : 0;
        this.power = power >= 0 ? power : 0;
        this.cadence = cadence >= 0 ? cadence : 0;
        this.temperature = temperature >= 0 ? temperature : 0;
    }

    private static String format(String pattern, Object... values) {
        return String.format(Locale.US, pattern, values);
    }

    /**
     * Reverses the scaling in init only for time, position, altitude, accuracy and speed; the
     * other values are not carried over, and the provider name is always "gps".
     */
    public final Location toLocation() {
        Location fix = new Location("gps");
        fix.setTime(time * 1000L);
        fix.setLongitude((double)longitude / 1E6);
        fix.setLatitude((double)latitude / 1E6);
        fix.setAltitude((double)altitude / 10);
        fix.setAccuracy((float)accuracy / 10);
        fix.setSpeed((float)speed / 100);
        return fix;
    }

    /**
     * Writes all eleven values in absolute form with Locale.US, so digits and minus signs stay
     * ASCII; accuracy and type are not written.
     */
    public final String toRecord() {
        return format("P%d %d %d %d %d %d %d %d %d %d %d", time, longitude, latitude,
                altitude, speed, distance, ascent, heartRate, power, cadence, temperature);
    }

    public final String deltaEncode(TrackPoint prevPoint) {
        // With no previous point there is nothing to subtract, so the absolute form is used.
        if (prevPoint == null) return toRecord();

        int dt = time - prevPoint.time;
        int dlon = longitude - prevPoint.longitude;
        int dlat = latitude - prevPoint.latitude;
        int dalt = altitude - prevPoint.altitude;
        int dspd = speed - prevPoint.speed;
        int ddst = distance - prevPoint.distance;
        int dasc = ascent - prevPoint.ascent;
        int dhrt = heartRate - prevPoint.heartRate;
        int dpwr = power - prevPoint.power;
        int dcad = cadence - prevPoint.cadence;
        int dtmp = temperature - prevPoint.temperature;

        // trailing zero deltas are left out
        String rec = format("%c%d%+d%+d%+d%+d", (type == 0) ? 'D' : 'B', dt, dlon, dlat, dalt, dspd);
        // The first five deltas are always written; of the rest, only those up to the last
        // non-zero one. Example: dt=1, dlon=-5, dlat=3, dalt=0, dspd=2, ddst=12 and all others 0
        // gives "D1-5+3+0+2+12". The reader keeps earlier values for missing fields, so left-out
        // deltas count as zero.
        if (dtmp != 0)
            return rec + format("%+d%+d%+d%+d%+d%+d", ddst, dasc, dhrt, dpwr, dcad, dtmp);
        else if (dcad != 0)
            return rec + format("%+d%+d%+d%+d%+d", ddst, dasc, dhrt, dpwr, dcad);
        else if (dpwr != 0)
            return rec + format("%+d%+d%+d%+d", ddst, dasc, dhrt, dpwr);
        else if (dhrt != 0)
            return rec + format("%+d%+d%+d", ddst, dasc, dhrt);
        else if (dasc != 0)
            return rec + format("%+d%+d", ddst, dasc);
        else if (ddst != 0)
            return rec + format("%+d", ddst);
        return rec;
    }
}
