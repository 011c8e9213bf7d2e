/*
 * Holds a named point with an id and a symbol, whose coordinates live in a Location object that
 * the getters read from. The point is saved to and loaded from a text file as one line of six
 * space-separated fields: id, symbol, name, longitude, latitude and altitude. Spaces in the name
 * become "~" on save and turn back into spaces on load.
 */
package app.geo;

import android.location.Location;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;

/**
 * Represent a named geographical location.
 * Contains longitude, latitude and altitude.
 * Instances of this class can be loaded and saved,
 * using a fixed text format.
 */
public
final class Waypoint
{
	String name  = "";

	String id    = "";
	String symbol= "";

	Location location;

	// creating an instance

	public
	Waypoint()
	{
		location = new Location("waypoint");
	}

	public
	Waypoint(
		String  name_,
		String  id_,
		String  symbol_,
		double    lon,
		double    lat,
		double    alt)
	{
		name = name_;
		id = id_;
		symbol = symbol_;

		{
			location = new Location("waypoint");
			location.setLongitude(lon);
			location.setLatitude(lat);
			location.setAltitude(alt);
		}
	}

	// reading the waypoint file

	public final void
	load(File  file)
	{
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));

			// Only the first line is read. Any exception, such as a missing file, fewer than six
			// fields or an unparseable number, is swallowed, and fields assigned before it keep
			// their new values.
			String[] a = in.readLine().split(" ");

			id = a[0];
			symbol = a[1];
			name = a[2].replaceAll("~", " ");

			// Numbers are parsed as Float, so only float precision survives the round trip.
			double lon = Float.parseFloat(a[3]);
			double lat = Float.parseFloat(a[4]);
			double alt = Float.parseFloat(a[5]);

			location = new Location("waypoint");
			location.setLongitude(lon);
			location.setLatitude(lat);
			location.setAltitude(alt);

			in.close();

		} catch (Exception e)
		{}
	}

	// writing the waypoint file

	public final void
	save(File  file)
	{
		String name1 = name.replaceAll(" ", "~");
		double lon = location.getLongitude();
		double lat = location.getLatitude();
		double alt = location.getAltitude();

		// Locale.US keeps the decimal separator a dot, so load can parse the number back.
		String line = String.format(Locale.US,
				"%s %s %s %.5f %.5f %.1f",
				id,
				symbol,
				name1,
				lon,
				lat,
				alt);

		try {
			BufferedWriter out = new BufferedWriter(
					new FileWriter(file, false));

			out.write(line);
			out.newLine();
			out.close();
		} catch (Exception e) {}
	}

	// reading properties

	public final double
	getAltitude()
	{
		return location.getAltitude();
	}

	public final double
	getLatitude()
	{
		return location.getLatitude();
	}

	public final Location
	getLocation()
	{
		return location;
	}

	public final double
	getLongitude()
	{
		return location.getLongitude();
	}

	public final String
	getName()
	{
		return name;
	}
}
