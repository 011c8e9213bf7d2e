/*
 * Writes a track file line by line: a header with the name, optional info and the number scales,
 * then one record per point, plus 'L' lap markers. Each point becomes a TrackPoint. The first
 * point after opening is written in absolute 'P' form, and later points as deltas against the one
 * written before, which TrackReader undoes by adding. Each line is flushed as soon as it is
 * written.
 */
package fit;

import android.location.Location;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class TrackWriter {

    private BufferedWriter writer;
    private File file;
    /**
     * Number of points written, including those already in the file when a track is resumed; close
     * and getCount return it.
     */
    private int count;
    /**
     * Previous point for delta encoding. It is null after either constructor, so the first point
     * written, even when resuming, is in absolute form.
     */
    private TrackPoint lastPoint;

    public TrackWriter(File file) {
        count = 0;
        writer = null;
        this.file = file;
        if (file != null)
        try { writer = new BufferedWriter(new FileWriter(file)); }
        catch (IOException e) { e.printStackTrace(); }
    }

    // goes on at the end of a track file that holds count points (a resumed track)
    public TrackWriter(File file, int count) {
        this.file = file;
        this.count = count;
        // Opens in append mode, so the earlier lines stay in the file.
        try { writer = new BufferedWriter(new FileWriter(file, true)); }
        catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Does nothing when the file could not be opened. Flushing after every line hands each record
     * to the file system right away, not only on close.
     */
    private void writeLine(String s) {
        if (writer == null) return;
        try {
                writer.write(s);
                writer.newLine();
                writer.flush();
        } catch (IOException e) { }
    }

    public final void writeFix(long time, Location fix, double altitude, double speed,
                               double distance, double ascent, int heartRate, int power, int cadence, int temperature) {
        // Type 1 makes the delta lines 'B', which TrackReader reports as pauses and does not count
        // as points.
        writePoint(1, time, fix.getLongitude(), fix.getLatitude(), altitude, fix.getAccuracy(), speed, distance,
                    ascent, heartRate, power, cadence, temperature);
    }

    public final void writePoint(int type, long time, double longitude, double latitude, double altitude,
                                 double accuracy, double speed, double distance, double ascent, int heartRate, int power, int cadence, int temperature) {
        TrackPoint point = new TrackPoint(type, time, longitude, latitude, altitude, accuracy, speed, distance, ascent, heartRate, power, cadence, temperature);
        writeRecord(point);
    }

    public final void writeFixOrEmpty(long time, Location fix, double altitude, double speed,
                                 double distance, double ascent, int heartRate, int power, int cadence, int temperature) {

        // With no fix, position and altitude are 0 and accuracy is -1 (stored as -10), while the
        // other values are still recorded; type 0 gives 'D' delta lines.
        if (fix == null)
            writePoint(0, time,0, 0, 0, -1, speed, distance, ascent, heartRate, power, cadence, temperature);
        else
            writePoint(0, time, fix.getLongitude(), fix.getLatitude(), altitude, fix.getAccuracy(), speed, distance,
                ascent, heartRate, power, cadence, temperature);
    }

    public final void writeRecord(TrackPoint point) {
        count++;
        if (lastPoint == null) {
            writeLine(point.toRecord());
        } else {
            writeLine(point.deltaEncode(lastPoint));
        }
        lastPoint = point;
    }

    public final void writeHeader(String trackName, String trackPick, String trackInfo) {
        // Name "Run" with pick "abcdefghijklmnop" gives "TRun#abcdefghijkl"; a null or empty pick
        // gives just "TRun".
        writeLine("T" + (trackPick != null && trackPick.length() > 0 ? trackName + "#" + (trackPick.length() > 12 ? trackPick.substring(0, 12) : trackPick) : trackName));
        if (trackInfo != null) writeLine("I" + trackInfo);
        writeLine("#prec_loc  prec_dist_high  prec_dist_low");
        // These scales match the ones TrackPoint uses: coordinates ×1000000, speed and distance
        // ×100, altitude ×10.
        writeLine("X1000000 100 10");
        writeLine("#time lon lat alt spd dst asc hrt pwr cad temp");
    }

    public final int close() {
        // Returns 0 instead of the count when the file was never opened.
        if (writer == null) return 0;
        try { writer.close(); }
        catch (IOException e) { }
        return count;
    }

    public final void writeLapMarker() {
        writeLine("L");
    }

    public final File getFile() { return file; }
    public final int getCount() { return count; }
}
