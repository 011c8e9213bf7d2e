/*
 * Writes a GPX 1.1 track incrementally: writeHeader opens the gpx and trk elements and a first
 * trkseg, writePoint appends one trkpt, and startSegment and endSegment bracket segments. close
 * ends trk and gpx and closes the file, but not an open trkseg, so endSegment must come first.
 * After construction, write failures are printed, not thrown.
 */
package fit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class GpxWriter
{
    BufferedWriter writer;
    SimpleDateFormat utcFormat;
    long lastTime;
    int pointsWritten;

    public GpxWriter(File file)
    {
        utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utcFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
        lastTime = 0;
        pointsWritten = 0;

        try
        {
            writer = new BufferedWriter(new FileWriter(file));
        }
        catch(IOException ex)
        {
            throw new RuntimeException("Cannot open GPX output file: " + file, ex);
        }
    }

    /**
     * The first point's time is pulled back to lastTime when that is set and earlier: a header
     * time of 09:15 and a first point at 09:15:42 give 09:15:00. Later points keep their own
     * times.
     */
    public final void writePoint(long time, double lng, double lat, double elevation, double speedMps, int hr, int power)
    {
        if(pointsWritten == 0)
        {
            if(lastTime > 0 && lastTime < time)
                time = lastTime;
        }

        ++pointsWritten;

        Date date = new Date(time);

        try
        {
            writer.write(format("<trkpt lat=\"%9.6f\" lon=\"%9.6f\">\n", lat, lng));
            writer.write(format("  <ele>%.2f</ele>\n", elevation));
            writer.write(format("  <time>%s</time>\n", utcFormat.format(date)));
            writer.write(format("  <speed>%.2f</speed>\n", speedMps));
            // Heart rate and power appear as plain elements only when positive but always inside
            // extensions; GpxParser matches power by local name, so it reads both copies and keeps
            // the later extension value.
            if (hr > 0) writer.write(format("  <hrate>%d</hrate>\n", hr));
            if (power > 0) writer.write(format("  <power>%d</power>\n", power));
            writer.write("  <extensions>\n");
            writer.write(format("    <heartrate>%d</heartrate>\n", hr));
            writer.write(format("    <power>%d</power>\n", power));
            writer.write("  </extensions>\n");
            writer.write("</trkpt>\n");
            writer.newLine();
            writer.flush();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    public final void startSegment()
    {
        try { writer.write("<trkseg>"); writer.newLine(); writer.flush(); } catch(IOException ex) { ex.printStackTrace(); }
    }

    public final void writeHeader(String name)
    {
        // Names in the yyyy-MM-dd-HH-mm form that GpxParser.readStartTime returns become a time
        // parsed in the default time zone despite the literal Z. Any other name uses the current
        // time, which writePoint applies only when it precedes the first point.
        if(name.startsWith("20") && name.length() >= 16) {
            // the name holds the start time without seconds
            String temp = name.substring(0, 10) + "T" + name.substring(11, 13) + ":" + name.substring(14, 16) + "Z";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
            sdf.setTimeZone(TimeZone.getDefault());
            Date date = sdf.parse(temp, new ParsePosition(0));
            if (date != null) {
                lastTime = date.getTime();
            }
        } else {
            lastTime = new Date().getTime();
        }

        try {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
            writer.newLine();
            writer.write("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\" xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\" ");
            writer.write("creator =\"sTracks with barometer\" ");
            writer.write("version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\" >");
            writer.newLine();
            writer.flush();
        } catch(IOException ex) {
            ex.printStackTrace();
        }

        // start gpx track
        String escapedName = name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        try { writer.newLine(); writer.write("<trk><name>" + escapedName + "</name>"); writer.newLine(); writer.flush(); } catch(IOException ex) { ex.printStackTrace(); }
        startSegment();
    }

    public final void endSegment()
    {
        // Unlike the other writes this does not flush; close flushes when it closes the writer.
        try { writer.write("</trkseg>"); writer.newLine(); } catch(IOException ex) { ex.printStackTrace(); }
    }

    public final void close()
    {
        try { writer.write("</trk>"); writer.newLine(); writer.write("</gpx>"); writer.newLine(); writer.close(); } catch(IOException ex) { ex.printStackTrace(); }
    }

    private static String format(String fmt, Object... args)
    {
        String ret = String.format(Locale.US, fmt, args);
        return ret;
    }
}
