/*
 * Reads a plain-text track log in two passes and reports its records through subclass callbacks.
 * The first pass of load reads the name and GPS-source header lines, counts data lines and stores
 * "#calibration" entries, then reports them through onHeader. The second pass skips the header and
 * maps "#lap", "#start" and "#stop" lines to onLap, onStart and onStop. It sends each other
 * non-empty line not starting with '#' to parseLine, which applies the stored calibrations and
 * calls onPoint. onEnd follows even when reading failed.
 */
package fit;

import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public abstract class GpsLogReader {

    int pointCount = 0;
    /**
     * Advances only after onPoint, so dropped lines use up no index; parseLine also uses it to
     * pick the calibration section.
     */
    int pointIndex = 0;
    int gpsEnabled = 0;
    String trackName = "";
    String gpsSource = "";
    File logFile;
    /**
     * Paired with calibrationValues: entry i holds the data-line count when the i-th calibration
     * line was read, so entries never decrease, and the matching value is the correction reached
     * at the end of that section.
     */
    int[] calibrationIndices = new int[256];
    float[] calibrationValues = new float[256];
    int calibrationCount = 0;

    public GpsLogReader(File file) {
        logFile = file;
    }

    public void onHeader(int pointCount, int gpsEnabled, String trackName) {}
    public abstract void onPoint(int pointIndex, Location point, double distance, double slope, double altitude, float temperature, float vspeed, float pressure, int heartRate, int power, float ntp, float gradient);
    public void onEnd() {}
    public void onStart(long millis) {}
    public void onStop(long millis) {}
    public void onLap() {}

    /**
     * Splits a data line on single spaces into fifteen fields: time, longitude, latitude,
     * elevation, accuracy, two values passed as onPoint's distance and slope, altitude,
     * temperature, vertical speed, pressure, heart rate, power, ntp and gradient. Each of the
     * first twelve must be followed by a space, or the line is dropped silently without advancing
     * pointIndex; the last three may end the line.
     */
    final void parseLine(String line) {
        long time = 0;
        double lng = 0;
        double lat = 0;
        float acc = 0;
        double ele = 0;
        double cda = 0;
        double crr = 0;
        double altitude = 0;
        float temp = 0;
        float vspeed = 0;
        float pres = 0;
        int hr = 0;
        int pwr = 0;
        float ntp = 0;
        float grad = 0;
        int offset, offset2;

        try {
            offset = 0;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            time = Long.parseLong(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            lng = Double.parseDouble(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            lat = Double.parseDouble(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            ele = Double.parseDouble(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            acc = Float.parseFloat(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            cda = Double.parseDouble(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            crr = Double.parseDouble(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }

            // Example with calibrationIndices {100, 250} and calibrationValues {5, -3}: pointIndex
            // 40 stays in section 0 with start 0, size 100 and step 0.05, adding 2.0; pointIndex
            // 160 moves to section 1 with start 100, size 150 and step -0.02, adding -1.2; from
            // pointIndex 250 on no section remains and altitude is unchanged.
            altitude = Double.parseDouble(line.substring(offset, offset2));
            // altitude corrected by interpolating the calibration values
            if(calibrationCount > 0 && altitude != -9999.f) {
                // first calibration section that pointIndex has not passed yet
                int calibrationIndex = 0;
                // Skipping every section whose end is at or below pointIndex leaves an end above
                // pointIndex and a start at or below it, so distanceSectionSize is at least 1 and
                // the division never divides by zero.
                while(calibrationIndex < calibrationCount && pointIndex >= calibrationIndices[calibrationIndex])
                    calibrationIndex++;
                if(calibrationIndex < calibrationCount) {
                    int distanceSectionStart = calibrationIndex > 0 ? calibrationIndices[calibrationIndex - 1] : 0;
                    int distanceSectionSize = calibrationIndices[calibrationIndex] - distanceSectionStart;
                    float distanceDiff = calibrationValues[calibrationIndex] / (float) distanceSectionSize;
                    // The correction ramps from zero at the section start toward the full value at
                    // its end, then restarts at zero in the next section instead of accumulating.
                    altitude += (float) (pointIndex - distanceSectionStart) * distanceDiff;
                }
            }
            if ( altitude == -9999.f ) {
                altitude = ele;
            }
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            temp = Float.parseFloat(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            vspeed = Float.parseFloat(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            pres = Float.parseFloat(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) { return; }
            hr = Integer.parseInt(line.substring(offset, offset2));
            offset = offset2 + 1;
            // From the power field on, a missing space means the field runs to the end of the
            // line. If the line ends at power, offset passes the line length, substring throws,
            // and the catch still lets the point through with ntp 0 and gradient -100.
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) offset2 = line.length();
            pwr = Integer.parseInt(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) offset2 = line.length();
            ntp = Float.parseFloat(line.substring(offset, offset2));
            offset = offset2 + 1;
            offset2 = line.indexOf(" ", offset); if (offset2 == -1) offset2 = line.length();
            grad = Float.parseFloat(line.substring(offset, offset2));
        } catch(Exception ex) {
            // Fields parsed before a failure keep their values and later ones stay zero; the point
            // is still emitted unless accuracy is negative.
            log(ex.toString());
            grad = -100;
        }
        // discard implausible power values
        if(pwr > 2000) pwr = 0;

        // filter corrupted data
        if(acc < 0) return;

        // The Location carries the raw elevation field, while the calibrated altitude goes to
        // onPoint separately; vertical speed also becomes the Location's speed.
        Location point = new Location("gps");
        point.setTime(time);
        point.setLongitude(lng);
        point.setLatitude(lat);
        point.setAltitude(ele);
        point.setAccuracy(acc);
        point.setSpeed(vspeed);
        onPoint(pointIndex, point, cda, crr, altitude, temp, vspeed, pres, hr, pwr, ntp, grad);
        pointIndex++;
    }

    public final void load() {
        log("");
        log("GpsReader");
        log(logFile.getPath());

        calibrationCount = 0;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(logFile));
            trackName = reader.readLine();
            gpsSource = reader.readLine();
            pointCount = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Reading stops at the line after the 256th calibration, so the fixed arrays are
                // never overrun; pointCount then counts only lines before it.
                if( calibrationCount >= 256 ) break;
                if( line.startsWith("#calibration")){
                    String[] calibrationTokens = line.split(" ");
                    calibrationIndices[calibrationCount] = pointCount;
                    calibrationValues[calibrationCount] = Float.parseFloat(calibrationTokens[1]);
                    calibrationCount++;
                }
                else if(!line.startsWith("#"))
                    pointCount++;
            }
            reader.close();
        } catch (IOException ex) {
            log("exception: " + ex.toString());
        }

        log("name = " + trackName);
        log("gps_line = " + gpsSource);
        log("");
        log("CALIBRATIONS: " + calibrationCount);
        for(int i=0;i<calibrationCount;i++){
            log(String.format("point: %5d  value: %5.1f", calibrationIndices[i], calibrationValues[i]));
        }
        log("");

        if ("gps:disabled".equals(gpsSource)) gpsEnabled = 0; else gpsEnabled = 1;
        onHeader(pointCount, gpsEnabled, trackName);

        try {
            FileReader fileReader = new FileReader(logFile);
            BufferedReader reader = new BufferedReader(fileReader);
            reader.readLine();
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if(line.length() > 0) {
                    if(line.charAt(0) == '#') {
                        if(line.startsWith("#lap")) {
                            onLap();
                        }
                        // The tag is stripped and the rest trimmed, so "#stop 12345" passes 12345
                        // to onStop.
                        if(line.startsWith("#stop")) {
                            line = line.replace("#stop", "");
                            line = line.trim();
                            long millis = Long.parseLong(line);
                            onStop(millis);
                        }
                        if(line.startsWith("#start")) {
                            line = line.replace("#start", "");
                            line = line.trim();
                            long millis = Long.parseLong(line);
                            onStart(millis);
                        }
                    } else {
                        parseLine(line);
                    }
                }
            }
            fileReader.close();
        } catch (IOException ex) {
            log(ex.toString());
        }
        onEnd();
    }

    /**
     * Returns "" when the file cannot be opened and null for an empty file.
     */
    public final String readName() {
        trackName = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(logFile));
            trackName = reader.readLine();
            reader.close();
        } catch (IOException ex) {
            log("exception: " + ex.toString());
        }
        return trackName;
    }

    public final int getPointCount() {
        return pointCount;
    }

    public final String getTrackName(){
        return trackName;
    }

    public void log(String message) {}
}
