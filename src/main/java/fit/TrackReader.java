/*
 * Reads a line-based track file in which the first character of each line sets its kind: 'P' and
 * 'D' for points, 'B' for breaks, 'T' for segment starts, 'X' for scale factors, 'L' for laps, and
 * '@', '!' and 'I' for the tag, name and info lines. parseAll streams the file through
 * parseValues, turns each point into a Location, and keeps running maxima, sums and pause time. It
 * reports points and events to the overridable hook methods. saveState runs parseAll and stores a
 * summary through writeSummary, and each save method writes to a temporary file that then replaces
 * the track file. All scans share the single reader field, and each scan reopens the file at its
 * start.
 */
package fit;

import android.location.Location;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class TrackReader {

    /**
     * Only one reader is open at a time; openReader replaces it and closeReader sets it to null.
     */
    BufferedReader reader;
    File file;
    /**
     * Grows in readLine by each line's length plus one, across every scan since construction,
     * because openReader does not reset it.
     */
    int byteOffset;
    String trackName;

    public TrackReader(File file) {
        this.file = file;
        this.byteOffset = 0;
        pointCount = 0;
        segmentCount = 0;
        lapCount = 0;
        breakCount = 0;
        sumHeartRate = 0;
        maxHeartRate = 0;
        sumPower = 0;
        maxPower = 0;
        maxSpeed = 0;
        prevPoint = null;
        lastPoint = null;
        reader = null;
    }

    /**
     * The hook methods here do nothing, while the scanning methods are final; a subclass overrides
     * the hooks to watch parseAll as it runs.
     */
    public void onEnd() {}

    public void onError(String msg) {}

    public void onPause(int breakCount, long breakTime) {}

    public void onLap() {}

    public void onTrackStart(String trackName) {}

    /**
     * Returning false makes parseAll stop reading after the current point.
     */
    public boolean acceptPoint(Location loc, double temperature, double speed, double ascent, int heartRate, int power, int cadence, int roomTemp) { return true; }

    /**
     * Holds the eleven decoded fields of the latest point line, in the order time, longitude,
     * latitude, altitude, speed, temperature, ascent, heart rate, power, cadence and room
     * temperature. They persist between lines so that added values build on the last ones, and a
     * 'T' line zeroes them.
     */
    int[] values = new int[11];
    boolean hasMore = true;
    int pointCount;
    int segmentCount;
    int lapCount;
    int breakCount;
    float sumHeartRate;
    int maxHeartRate;
    float sumPower;
    int maxPower;
    float sumCadence;
    int maxCadence;
    double maxSpeed;
    int maxTemperature;
    /**
     * Acts as a sentinel: the first room temperature read always replaces it, whatever its value.
     */
    int minTemperature = -100;
    Location prevPoint;
    Location lastPoint;
    Location firstPoint;
    double lastTemperature;
    double lastAscent;
    long pauseTime;
    /**
     * Static, so an 'X' line read by one instance changes the scaling for every instance that
     * parses afterwards.
     */
    static int coordScale = 1000000;
    static int speedScale = 10;
    static int altitudeScale = 10;

    // 'P' lines hold absolute values, other point lines add deltas to the previous ones
    private void parseValues(String s) {
        // Character 0 is the line's kind letter; the first pass of the outer loop consumes it the
        // same way it would consume a separator.
        char[] sc = s.toCharArray();
        int i = 0;
        char c0 = sc[0];
        int vi = 0;
        while (i < sc.length && vi < values.length) {
            int s2 = 1;
            // Each field starts by consuming one character: a '-' makes the field negative, and
            // anything else (the kind letter, a space or a '+') is skipped as a separator.
            if (sc[i++] == '-') s2 = -1;
            int v = 0;
            while (i < sc.length) {
                char ci = sc[i];
                if (ci == ' ') {
                    // Steps past the space only when a minus follows, so the next field's first
                    // consumed character is that '-'.
                    if (sc[i+1] == '-') i++;
                    break;
                }
                // A sign also ends the number, and it is left in place for the next field to
                // consume. For example, with values 10, 20, -30, the line "D1-2+3" gives 11, 18
                // and -27.
                if (ci == '-' || ci == '+') break;
                v *= 10;
                v += (int)ci - (int)'0';
                i++;
            }
            // Fields beyond those present on the line keep their previous values, even on a 'P'
            // line.
            if (c0 == 'P') values[vi] = s2*v;
            else values[vi] += s2*v;
            vi++;
        }
    }

    private String readLine() {
        String line;
        // An IOException or a missing reader both give null, so every caller treats them as the
        // end of the file.
        try { line = reader != null ? reader.readLine() : null; }
        catch (IOException e) { line = null; }
        if (line != null) {
            byteOffset += line.length() + 1;
        }
        return line;
    }

    private static String format(String pattern, Object... values) {
        // Locale.US keeps '.' as the decimal mark, so 12.345 km becomes "dist=12.3;" whatever the
        // device locale is.
        return String.format(Locale.US, pattern, values);
    }
    // save track and return summary
    public final String writeSummary(String tag, String name,
                               int trackStartTime, int trackEndTime,
                               int timeSecs, int breakTimeSecs, int points, int laps,
                               double distanceKm, double ascentM, double maxSpeed,
                               int avgHeartRate, int maxHeartRate, int avgPower, int maxPower, int avgCadence, int maxCadence, int mintemp, int maxtemp, String misc) {
        String summary = "";
        File temp = new File(file.getParent(), "t.trk");
        summary += format("start=%d;", trackStartTime);
        summary += format("end=%d;", trackEndTime);
        summary += format("laps=%d;", laps);
        summary += format("points=%d;", points);
        summary += format("time=%d;", timeSecs);
        summary += format("breaks=%d;", breakTimeSecs);
        summary += format("dist=%.1f;", distanceKm);
        summary += format("ascent=%.1f;", ascentM);
        summary += format("maxspeed=%.1f;", maxSpeed);
        summary += format("avghrate=%d;", avgHeartRate);
        summary += format("maxhrate=%d;", maxHeartRate);
        summary += format("avgpower=%d;", avgPower);
        summary += format("maxpower=%d;", maxPower);
        summary += format("avgcadence=%d;", avgCadence);
        summary += format("maxcadence=%d;", maxCadence);
        summary += format("mintemp=%d;", mintemp);
        summary += format("maxtemp=%d;", maxtemp);
        if (misc != null) summary += format("misc=%s;", misc);
        // Tag and name are passed as null, so the existing tag and name lines are kept and only
        // the info line is replaced. The summary string is returned even when the write fails.
        if (!writeFile(temp, tag, name, summary)) { temp.delete(); return summary; }
        // The temporary file sits in the same directory as the track, and it replaces the track
        // only after a complete copy has been written.
        file.delete();
        temp.renameTo(file);
        return summary;
    }

    // rewrite the tag, name and info lines of the track file; a failed rewrite leaves it as it was
    public final void saveTrack(String tag, String name, String info) {
        File temp = new File(file.getParent(), "t.trk");
        if (!writeFile(temp, tag, name, info)) { temp.delete(); return; }
        file.delete();
        temp.renameTo(file);
    }

    public final void saveNote(String text) {
        File temp = new File(file.getParent(), "t.trk");
        // The note text goes into the tag slot, so it is stored as the '@' line, and any older '@'
        // line is dropped.
        if (!writeFile(temp, text, null, null)) { temp.delete(); return; }
        file.delete();
        temp.renameTo(file);
    }

    final void closeReader() {
        if (reader == null) return;
        try { reader.close(); }
        catch (IOException e) { file.getName(); onError(e.toString());  }
        // Cleared even when close fails, so the next openReader starts fresh.
        reader = null;
    }

    /**
     * Reads this instance's track file and writes to the given file, which may differ. The first
     * line is copied unchanged. The non-null arguments are then written right after it, and any
     * null argument keeps its old line. Returns false if the output cannot be opened or the track
     * file is empty.
     */
    public final boolean writeFile(File file, String tag, String name, String info) {
        openReader();
        BufferedWriter writer = null;
        try { writer = new BufferedWriter(new FileWriter(file)); }
        catch (IOException e) { e.printStackTrace(); }
        if (writer == null) return false;
        String line = readLine();
        if (line == null) return false;
        boolean written = true;
        try {
        writer.write(line);
        writer.newLine();
        if (tag != null) {
            writer.write("@" + tag);
            writer.newLine();
        }
        if (name != null) {
            writer.write("!" + name);
            writer.newLine();
        }
        if (info != null) {
            writer.write("I" + info);
            writer.newLine();
        }
        }
        catch (IOException e) { written = false; }
        // copy the remaining lines, dropping those replaced above
        while (true) {
            line = readLine();
            if (line == null) break;
            // Drops only the kinds of line being replaced; for example, with info set and tag
            // null, old 'I' lines are skipped while '@' lines are copied.
            if (info != null && line.length() > 0 && line.charAt(0) == 'I'
                    || tag != null && line.length() > 0 && line.charAt(0) == '@'
                    || name != null && line.length() > 0 && line.charAt(0) == '!') continue;
            try { writer.write(line); writer.newLine(); }
            catch (IOException e) { written = false; }
        }
        try { writer.close(); } catch (IOException e) { written = false; }
        closeReader();
        return written;
    }

    public final void saveState() {
        // All totals come from a full parse; with no points, firstPoint stays null and nothing is
        // written.
        parseAll();
        if (firstPoint ==null) return;
        int start = (int)(firstPoint.getTime() / 1000);
        int end = (int)(lastPoint.getTime() / 1000);
        int mt = getMovingTime();
        int bt = (int)(pauseTime / 1000);

        double temperature = lastTemperature;
        double ascent = lastAscent;
        double maxspeed = maxSpeed;
        int mhr = maxHeartRate;
        // Rounds the mean to the nearest integer: a sum of 1455 over 10 points gives 145.5 + 0.5,
        // which is stored as 146.
        int ahr = (int)(sumHeartRate / pointCount + 0.5);
        int mpwr = maxPower;
        int apwr = (int)(sumPower / pointCount + 0.5);
        int mcadence = maxCadence;
        int acadence = (int)(sumCadence / pointCount + 0.5);
        int maxt = maxTemperature;
        int mint = minTemperature;

        writeSummary(null, null,
                start, end, mt, bt, pointCount, lapCount,
                temperature, ascent, maxspeed, ahr, mhr, apwr, mpwr, acadence, mcadence, mint, maxt, null);
    }

    public final int getMovingTime() {
        // Uses the last parsed point minus the first, in whole seconds. For example, points at
        // 1000 s and 4600 s with 600000 ms of pauses give 3600 - 600 = 3000 moving seconds.
        // Without points the elapsed part is zero.
        int trackTime = (firstPoint != null && prevPoint != null) ? (int)((prevPoint.getTime() - firstPoint.getTime()) / 1000) : 0;
        int bt = (int)(pauseTime / 1000);
        int mt = trackTime - bt;
        return mt;
    }

    public final int countPoints() {
        // Counts 'P' and 'D' lines across all segments, independently of the counters that
        // parseAll fills.
        openReader();
        int count = 0;
        while (true) {
            String line = readLine();
            if (line == null) break;
            if (line.length() == 0) continue;
            char tag = line.charAt(0);
            if (tag == 'P' || tag == 'D') {
                count++;
            }
        }
        closeReader();
        return count;
    }

    final void openReader() {
        if (reader != null) closeReader();
        // On failure the reader stays null, so the scan that follows reads nothing and ends at
        // once.
        try { reader = new BufferedReader(new FileReader(file)); }
        catch (IOException e) { file.getName(); onError(e.toString());  }
    }

    public final void parseAll() {
        openReader();
        // The loop stops at the end of the file or as soon as acceptPoint returns false.
        while (hasMore) {
            String line = readLine();
            if (line == null) break;
            if (line.length() == 0) continue;
            char tag = line.charAt(0);
            if (tag == 'P' || tag == 'D') {
                parseValues(line);
                // Times are stored in whole seconds and Location expects milliseconds. The scales
                // divide the stored integers, so 13404954 at the default coordinate scale becomes
                // 13.404954 degrees.
                long time = values[0] * 1000L;
                double longitude = (double)values[1] / coordScale;
                double latitude = (double)values[2] / coordScale;
                double altitude = (double)values[3] / altitudeScale;
                double ascent = (double)values[6] / altitudeScale;
                double speed = (double)values[4] / speedScale;
                double temperature = (double)values[5] / speedScale;
                int heartRate = values[7];
                int power = values[8];
                int cadence = values[9];
                int roomTemp = values[10];

                if (prevPoint != null) {
                    // A repeated position counts as a pause only when the gap is over 10 seconds;
                    // a gap of 15 s from 100 s to 115 s adds 15000 ms to pauseTime.
                    if (longitude == prevPoint.getLongitude()
                            && latitude == prevPoint.getLatitude()
                            && altitude == prevPoint.getAltitude()) {
                        long period = time - prevPoint.getTime();
                        if (period > 10000) {
                            breakCount++;
                            pauseTime += period;
                        }
                    }
                }
                lastTemperature = temperature;
                lastAscent = ascent;
                // A new Location is created for each point, so firstPoint keeps pointing at the
                // segment's first point while prevPoint moves on.
                prevPoint = new Location("trk");
                prevPoint.setTime(time);
                prevPoint.setLatitude(latitude);
                prevPoint.setLongitude(longitude);
                prevPoint.setAltitude(altitude);
                prevPoint.setAccuracy(5.f);
                prevPoint.setSpeed((float)speed);
                if (firstPoint == null) firstPoint = prevPoint;
                if (speed > maxSpeed) maxSpeed = speed;
                if (heartRate > maxHeartRate) maxHeartRate = heartRate;
                sumHeartRate += heartRate;
                if (power > maxPower) maxPower = power;
                sumPower += power;
                if (cadence > maxCadence) maxCadence = cadence;
                sumCadence += cadence;
                if (roomTemp > maxTemperature) maxTemperature = roomTemp;
                // Besides replacing smaller readings, this also overwrites the value whenever it
                // equals -100, which is the sentinel.
                if (roomTemp < minTemperature || minTemperature == -100) minTemperature = roomTemp;
                lastPoint = prevPoint;
                hasMore = acceptPoint(lastPoint, temperature, speed, ascent, heartRate, power, cadence, roomTemp);
                pointCount++;
            }
            else if (tag == 'B') {
                    parseValues(line);
                    // Only values[0] is used, and a 'D' line before it could have added to it.
                    long breakTime = values[0] * 1000L;
                    onPause(breakCount, breakTime);
                    breakCount++;
            }
            else if (tag == 'T') {        // track start
                // Text after '#' is not part of the segment name.
                int comment = line.indexOf("#");
                if (comment == -1) comment = line.length();
                trackName = line.substring(1, comment).trim();
                // Resets only the per-segment state. The point, lap and break counts and the heart
                // rate, power and cadence sums and maxima are not reset, so they cover all
                // segments.
                for (int k = 0; k < values.length; k++) values[k] = 0;
                lastTemperature = 0;
                lastAscent = 0;
                pauseTime = 0;
                maxSpeed = 0.0;
                firstPoint = null;
                lastPoint = null;
                prevPoint = null;
                onTrackStart(trackName);
                hasMore = true;
                segmentCount++;
            }
            else if (tag == 'X') {
                line = line.substring(1).trim();
                String[] list = line.split(" ");
                // Applies to the point lines read after it, with fields in the order coordinate,
                // speed and altitude scale; a value that is not a number throws
                // NumberFormatException.
                if (list.length > 0) coordScale = Integer.parseInt(list[0]);
                if (list.length > 1) speedScale = Integer.parseInt(list[1]);
                if (list.length > 2) altitudeScale = Integer.parseInt(list[2]);
            }
            else if (tag == 'L') {
                lapCount++;
                onLap();
            }
            else if (tag == 'I') {
                String info = line.substring(1).trim();
            }
            else if (tag == '!') {
                String name = line.substring(1).trim();
            }
        }
        onEnd();
        closeReader();
    }

    public final Location getFirstPoint() { return firstPoint; }
    public final double getLastAscent() { return lastAscent; }
    public final double getLastTemperature() { return lastTemperature; }

    /**
     * Counts characters plus one per line break, not encoded bytes.
     */
    public final int getByteOffset() { return byteOffset; }

    /**
     * Returns the first '!' line without its marker, trimmed, or null if there is none or the file
     * cannot be opened.
     */
    public final String readName() {
        String name = null;
        openReader();
        while (true) {
            String line = readLine();
            if (line == null) break;
            if (line.length() == 0) continue;
            char tag = line.charAt(0);
            if (tag == '!') {
                name = line.substring(1).trim();
                break;
            }
        }
        closeReader();
        return name;
    }

    /**
     * Finds the first 'I' line, which is where writeSummary stores its summary string.
     */
    public final String readInfo() {
        String tag = null;
        openReader();
        while (true) {
            String line = readLine();
            if (line == null) break;
            if (line.length() == 0) continue;
            char c = line.charAt(0);
            if (c == 'I') {
                tag = line.substring(1).trim();
                break;
            }
        }
        closeReader();
        return tag;
    }

    public final String readTag() {
        String tag = null;
        openReader();
        while (true) {
            String line = readLine();
            if (line == null) break;
            if (line.length() == 0) continue;
            char c = line.charAt(0);
            if (c == '@') {
                tag = line.substring(1).trim();
                break;
            }
        }
        closeReader();
        return tag;
    }

    /**
     * Each of these aliases rescans the file on every call, so none of them reflects the state
     * left by parseAll.
     */
    public final String getDescription() { return readName(); }
    public final String readDescription() { return readName(); }
    public final String getLabels() { return readTag(); }
    public final String getStatistics() { return readInfo(); }
    public final int getPointCount() { return countPoints(); }
}
