/*
 * Reads a GPX track file with a SAX parser and reports each track point and track end to a
 * subclass. Text between tags accumulates in `text`, and `startElement`/`endElement` turn `trkpt`
 * elements and their `ele`, `speed`, `hrate`, `power` and `time` children into one `Location`. The
 * per-track counters and running distance are shared fields that are reset at each opening `trk`.
 * `readStartTime` stops after the first point to get its time. `readSummary` parses the whole file
 * and builds a `key=value;` summary when the file gives no `desc`.
 */
package fit;

import android.location.Location;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

public abstract class GpxParser extends DefaultHandler
{
    File gpxFile;
    /**
     * Character data of the element being closed; `endElement` reads it and then clears it, so
     * text never leaks into the next element.
     */
    private String text;
    private String description;
    private Locator locator;
    private Location previousPoint;
    private Location currentPoint;
    private Location firstPoint;
    /**
     * Metres summed between consecutive points of the current track, as returned by
     * `Location.distanceTo`.
     */
    private double distance;
    private int pointCount;
    private int segmentCount;
    private int trackCount;
    /**
     * When true, `endElement` throws right after the first `trkpt` so the parse ends early.
     */
    private boolean stopOnFirstPoint;
    /**
     * `power` and `heartRate` are set only when their elements close and are never cleared per
     * point, so a point without them is reported with the last values read.
     */
    private int power ;
    private int heartRate;
    private SimpleDateFormat timeFormat;
    /**
     * Fallback for times with milliseconds, e.g. "...T10:00:00.500Z", which the plain format
     * rejects at the '.'.
     */
    private SimpleDateFormat timeFormatMillis;

    public GpxParser(File file)
    {
        stopOnFirstPoint = false;
        gpxFile = file;
        text = "";
        description = "";
        timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        timeFormatMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // GPX times are UTC ("Z")
        timeFormatMillis.setTimeZone(TimeZone.getTimeZone("UTC"));
        currentPoint = null;
        previousPoint = null;
        pointCount = 0;
    }

    /**
     * Default no-op hooks; only `onMessage` must be implemented.
     */
    public void onPoint(Location point, int hr, int power) {}
    public void onTrackEnd() {}
    public abstract void onMessage(String str);

    /**
     * Formats the first point's time with `tf`, which has no zone set and so uses the default time
     * zone. If no point was read, the value 0 (the epoch) is formatted instead.
     */
    public final String readStartTime()
    {
        SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        onMessage("gpx_start_time: "+gpxFile.toString());
        stopOnFirstPoint = true;
        try
        {
            FileInputStream fis = new FileInputStream(gpxFile);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true); // Android's parser is by default; the JDK's is not
            SAXParser sp = factory.newSAXParser();
            sp.parse(fis, this);
        }
        catch( Exception ex )
        {
            onMessage("gpx_start_time: "+ex.toString());
        }
        long startTime = ( firstPoint != null ) ? firstPoint.getTime() : 0;
        return tf.format( new Date( startTime ) );
    }

    public final void characters(char[] ch, int offset, int count)
    {
        String str = new String(ch, offset, count);
        // SAX may split one element's text over several calls, so pieces are appended rather than
        // assigned.
        text += str;
    }

    public final void readSummary()
    {
        onMessage("gpx_read: "+gpxFile.toString());
        stopOnFirstPoint = false;
        try
        {
            FileInputStream fis = new FileInputStream(gpxFile);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true); // Android's parser is by default; the JDK's is not
            SAXParser sp = factory.newSAXParser();
            sp.parse(fis, this);
        }
        catch( Exception ex )
        {
            onMessage("gpx_read: "+ex.toString());
        }
        // Signals one track end when points were read but no closing `trk` did so.
        if (pointCount > 0 && trackCount == 0) {
            trackCount++; // mark end of track
            onTrackEnd();
        }
        onMessage("gpx_read: description = "+description);
        // A summary is built only when no `desc` element supplied one.
        if(description.equals(""))
        {
            // compute description info
            long startTime = 0;
            long endTime = 0;
            long duration;
            // `breaks`, `ascent` and both speeds are never computed and are written as zero.
            long breaks = 0;
            int ascent = 0;
            double maxSpeed = 0.0;
            double avgSpeed = 0.0;
            // compute info
            if(pointCount > 0)
            {
                startTime = firstPoint.getTime();
                endTime = previousPoint.getTime();
            }
            // Milliseconds between the first and last point. For example, 10:00:00 to 10:30:00
            // gives 1,800,000, written as `time=1800`.
            duration = endTime - startTime;
            description = "";
            String temp;
            temp = "";
            // `Locale.US` keeps '.' as the decimal sign in the speeds.
            temp += format("version=%d;\n", 3);
            String startDateTimeStr = timeFormat.format(new Date(startTime));
            String endDateTimeStr = timeFormat.format(new Date(endTime));
            temp += format("start=%s;\n", startDateTimeStr);
            temp += format("end=%s;\n", endDateTimeStr);
            temp += format("time=%d;\n", duration / 1000);
            // Truncated to whole metres, e.g. 1234.9 becomes 1234.
            temp += format("dist=%d;\n", (int)(distance));
            temp += format("breaks=%d;\n", breaks);
            temp += format("ascent=%d;\n", ascent);
            temp += format("avgspeed=%.1f;\n", avgSpeed);
            temp += format("maxspeed=%.1f;\n", maxSpeed);
            temp += format("points=%d;\n", pointCount);
            // `segmentCount` is reset at each `trk`, so this counts the segments of the last track
            // only.
            temp += format("laps=%d;\n", segmentCount);
            description = temp;
            onMessage("gpx_read: compute description = "+description);
        }
    }

    public final void endElement(String uri, String localName, String qName) throws GpxTerminationException
    {
        if(localName.equals("trkpt"))
        {
            pointCount++;
            if(firstPoint == null) firstPoint = currentPoint;
            if(previousPoint != null)
            {
                double deltaDistance;
                // Distance is added before `previousPoint` moves on, so each pair of neighbouring
                // points counts once.
                deltaDistance = currentPoint.distanceTo(previousPoint);
                distance += deltaDistance;
            }
            locator.getLineNumber();
            onPoint(currentPoint, heartRate, power);
            previousPoint = currentPoint;
            // Thrown after `onPoint` and after `firstPoint` is set, so `readStartTime` still sees
            // the point.
            if(stopOnFirstPoint) throw new GpxTerminationException();
        }
        else if(localName.equals("ele"))
        {
            double alt = 0.0;
            // Unparsable text gives 0.0, which replaces the -9999 marker.
            try { alt = Double.parseDouble(text.trim()); } catch(java.lang.NumberFormatException ex) {}
            if(currentPoint != null) currentPoint.setAltitude(alt);
        }
        else if(localName.equals("speed"))
        {
            float speed = 0.0f;
            try { speed = Float.parseFloat(text.trim()); } catch(java.lang.NumberFormatException ex) {}
            if(currentPoint != null) currentPoint.setSpeed(speed);
        }
        else if(localName.equals("hrate"))
        {
            heartRate = 0;
            try { heartRate = Integer.parseInt(text.trim()); } catch(java.lang.NumberFormatException ex) {}
        }
        else if(localName.equals("power"))
        {
            power = 0;
            try { power = Integer.parseInt(text.trim()); } catch(java.lang.NumberFormatException ex) {}
        }
        else if(localName.equals("time"))
        {
            if(currentPoint != null)
            {
                // `tp` stays at index 0 when the first parse fails, so the second format parses
                // the same text from its start.
                ParsePosition tp = new ParsePosition(0);
                String timeText = text.toString().trim();
                Date date = timeFormat.parse(timeText, tp);
                if(date == null)
                {
                    date = timeFormatMillis.parse(timeText, tp);
                }
                if(date == null)
                {
                    onMessage("endTime parsing error:" + timeText);
                }
                else
                {
                    currentPoint.setTime(date.getTime());
                }
            }
        }
        else if(localName.equals("name"))
        {
            String name = text.toString().trim();
        }
        else if(localName.equals("desc"))
        {
            // Stored untrimmed; the last `desc` read wins, including one in the file metadata.
            description = text;
        }
        else if(localName.equals("trkseg"))
        {
            // nothing to do at the end of a segment
        }
        else if(localName.equals("trk"))
        {
            trackCount++; // mark end of track
            onTrackEnd();
        }
        // Every element clears the buffer, so a parent element's text holds only what follows its
        // last child.
        text = "";
    }

    public final void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
    {
        if(localName.equals("trk"))
        {
            // The summary and counts therefore describe only the last track in the file.
            distance = 0.0;
            pointCount = 0;
            segmentCount = 0;
            firstPoint = null;
            previousPoint = null;
            currentPoint = null;
        }
        else if(localName.equals("trkpt"))
        {
            String latStr = attrs.getValue("lat");
            String lngStr = attrs.getValue("lon");
            // `lat` and `lon` must be present and numeric; otherwise `parseDouble` throws and the
            // parse stops.
            double lat = Double.parseDouble(latStr);
            double lng = Double.parseDouble(lngStr);
            currentPoint = new Location("gpx");
            currentPoint.setLongitude(lng);
            currentPoint.setLatitude(lat);
            // -9999 marks the altitude as unknown until an <ele> is read
            currentPoint.setAltitude(-9999);
        }
        else if(localName.equals("trkseg"))
        {
            // Counted at the start tag, so an empty segment still counts as a lap.
            segmentCount++;
        }
    }

    private static String format(String format, Object... args)
    {
        return String.format(Locale.US, format, args);
    }

    public final int getPointCount()
    {
        // Points of the current or last track, because the count is reset at each `trk`.
        return pointCount;
    }

    // external entities and DTDs are not read: the parser gets an empty text for each
    public final InputSource resolveEntity(String publicId, String systemId)
    {
        return new InputSource(new StringReader(""));
    }

    public final void setDocumentLocator(Locator locator)
    {
        this.locator = locator;
    }
}
