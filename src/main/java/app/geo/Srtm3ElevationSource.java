package app.geo;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.dialog.ProgressDialogBuilder;

import app.net2.RemoteFileClient;

/**
 * Get Elevation Data from SRTM3 tiles.
 * SRTM3 elevation data tiles are two-dimensional 1201x1201 arrays
 * of 16 bit signed shorts. Each file covers an area of one degree
 * in sizes and is provided as a compressed ZIP file.
 * The file name is of the form "N47W122.hgt.zip" and contains the data
 * location which is the square within longitude 122 to 123 and latitude
 * 47 to 48. The data is stored along the latitude.
 *
 * The tile files are expected in a directory whose path name is
 * passed to the constructor.
 * Missing tiles may be downloaded from a configurable server.
 */
public abstract
class Srtm3ElevationSource
{
	boolean  downloadEnabled = true;

	public
	void setDownloadEnabled(boolean enabled)
	{
		downloadEnabled = enabled;
	}

	File  cacheDir;

	String  baseUrl = "https://dds.cr.usgs.gov/srtm/version2_1/SRTM3/";

	/**
	 * Creates a new srtm3 data source.
	 * The cache_dir is the local directory to download configured
	 * ZIP files for caching. Such files are stored in files with
	 * extension ".hgt.zip"
	 */
	public
	Srtm3ElevationSource(
		File  cacheDir,
		Location  default_location,
		String  srtmOnlineResource)
	{
		this.cacheDir = cacheDir;

		if (srtmOnlineResource != null) {
			baseUrl = srtmOnlineResource;
		}

		// Zero bounds with null data make the first lookup load tiles.
		minLon = 0;
		maxLon = 0;
		minLat = 0;
		maxLat = 0;
		data = null;

		if (default_location != null) {
			initTiles(
				default_location.getLatitude(),
				default_location.getLongitude());
		}
	}

	/**
	 * Round the geographical gps coordinates to the raster points
	 * of the SRTM test data. The basic resolution is 3 arcseconds.
	 */
	public static
	Location roundToGrid(Location  location)
	{
		// 1200 steps per degree is the 3 arcsecond grid. Example: latitude 47.1234 gives
		// floor(56548.58) / 1200 = 47.12333.
		final double  RESOLUTION = 1200;
		double lon = location.getLongitude();
		double lat = location.getLatitude();

		Location location_grid = new Location(LocationManager.GPS_PROVIDER);

		lat = Math.floor(lat * RESOLUTION + 0.5) / RESOLUTION;
		lon = Math.floor(lon * RESOLUTION + 0.5) / RESOLUTION;

		location_grid.setLatitude(lat);
		location_grid.setLongitude(lon);

		return  location_grid;
	}

	// forget smoothing data
	//
	public final void
	reset()
	{
		// -9999 is also lookup's undefined value, so getAltitude reports undefined until a valid
		// sample arrives.
		sampleCount = 0;
		altitudeSum = 0;
		averageAltitude = -9999;
		for (int i = 0; i < recentAltitudes.length; i++)
		{
			recentAltitudes[i] = 0;
		}
	}

	static
	String format(String format, Object... args)
	{
		return String.format(Locale.US, format, args);
	}

	private static
	String tileName(
		double  latitude,
		double   longitude)
	{
		// The casts truncate toward zero. Example: 47.0 and -122.0 give "N47W122".
		int lat = (int) latitude;
		int lon = (int) longitude;

		if (lat >= 0) {
			if (lon >= 0) {
				return format("N%02dE%03d", lat, lon);
			} else {
				return format("N%02dW%03d", lat, -lon);
			}
		} else {
			if (lon >= 0) {
				return format("S%02dE%03d", -lat, lon);
			} else {
				return format("S%02dW%03d", -lat, -lon);
			}
		}
	}

	/**
	 * A 1201x1201 grid in row-major order. Row 0 is maxLat, column 0 is minLon, one step is 1/1200
	 * degree.
	 */
	short[]  data = null;
	double  minLon, maxLon;
	double  minLat, maxLat;

	/**
	 * The altitude at the location, without smoothing.
	 */
	public final double
	smoothedAltitude(
		Location  location)
	{
		return lookup(location.getLatitude(), location.getLongitude());
	}

	boolean  initializing = false;

	boolean  dataValid = false;

	// subroutine for getAltitude and smoothedAltitude
	//
	public final
	double lookup(
		double  latitude,
		double  longitude)
	{
		// Out of range or nothing loaded: start loading and report undefined for this call. Later
		// calls inside the new bounds use the grid.
		if (data == null
			|| (longitude < minLon)
			|| (longitude > maxLon)
			|| (latitude < minLat)
			|| (latitude > maxLat)) {
			initTiles(latitude, longitude);
			log("srtm3: init (alt=undefined)");
			return -9999;
		}

		if (!dataValid) {
			log("srtm3: data not available");
			return -9999;
		}

		// Example: longitude minLon + 0.25 gives x = 300.
		double x = (longitude - minLon) * 1200;
		double y = (maxLat - latitude) * 1200;
		// Clamping to 1199 keeps x1 and y1 at most 1200 when the point lies on the east or south
		// bound.
		int x0 = Math.min((int) x, 1199);
		int y0 = Math.min((int) y, 1199);
		int x1 = x0+1;
		int y1 = y0+1;

		double altitude00 = data[y0*1201 + x0];
		double altitude10 = data[y0*1201 + x1];
		double altitude11 = data[y1*1201 + x1];
		double altitude01 = data[y1*1201 + x0];

		// -32768 marks a cell with no data. The result is undefined rather than interpolated from
		// it.
		if (    altitude00 == -32768
			 || altitude10 == -32768
			 || altitude11 == -32768
			 || altitude01 == -32768) {
			// not valued data point in altitude array
			log("srtm3: result = undefined");
			return -9999;
		}

		// intermediate values in y0
		//
		double q = x - x0;
		// Bilinear interpolation. x1-x0 and y1-y0 are always 1. Example: q = 0.25 between 100 and
		// 200 gives 125.
		double y0_0 = (altitude10 - altitude00)*q/(x1-x0) + altitude00;
		double y1_0 = (altitude11 - altitude01)*q/(x1-x0) + altitude01;

		// intermediate value
		//
		q = y - y0;
		double altitude = y0_0 + (q*(y1_0 - y0_0)/(y1-y0));

		// round to cm
		//
		altitude = Math.floor(altitude*100 + 0.5)*0.01;

		return  altitude;
	}

	/**
	 * Read new tiles for the given location.
	 * Ensure that this tile set matches the given location.
	 *
	 * Round the given location to half degrees.
	 * Find a square whose bounds are a multiple of half degrees (either
	 * 0.0, +0.5, -0.5) and that contains the given location as center.
	 * Load those tiles that are touched by that quare.
	 * The possible configurations are:
	 * - one tile (center on corner)
	 * - two horizontally connected tiles (center on a north-south edge)
	 * - two vertically stacked tiles (center on an east-west edge)
	 * - four tiles in a 2x2 configuration (center inside)
	 */
	final
	void initTiles(
		double  latitude,
		double  longitude)
	{
		log(format("srtm3: init %.6f  %.6f", latitude, longitude));

		// The grid is allocated once and reused. On OutOfMemoryError data stays null, so every
		// lookup tries again.
		if (data == null) {
			short[]  new_data = null;

			log("srtm3: allocate table");
			try {
				new_data = new short[1201 * 1201];
			} catch (OutOfMemoryError error) {
				// do nothing ...
			}

			if (new_data == null) {
				log("srtm3: out of memory");
				return;
			} else {
				data = new_data;
			}
		}

		// Blocks a nested call while tiles are being read. The grid keeps its state until the
		// running call ends.
		if (initializing) {
			log("srtm3: init still in progress");
			return;
		}
		initializing = true;

		dataValid = false;

		// rounded latitude and longitude of the geographical
		// point that will be in the middle of the loaded grids.
		//
		double lat_mid, lon_mid;

		// offset is used in this style:
		//    lat = Math.floor(latitude * 2 + offset)/2
		//
		double  latOffset;
		double  lonOffset;

		// Snaps to a half degree. Example: latitude 47.3 gives lat_mid 47.5 and bounds 47.0 to
		// 48.0.
		lonOffset = longitude >= 0 ? 0.5 : -0.5;
		lon_mid = Math.floor(longitude * 2 + lonOffset)/2;

		latOffset = latitude >= 0 ? 0.5 : -0.5;
		lat_mid = Math.floor(latitude * 2 + latOffset)/2;

		// north, south, east, west border definitions:
		//
		double lon_min = lon_mid - 0.5;
		double lon_max = lon_mid + 0.5;

		minLon = lon_min;
		maxLon = lon_max;

		double lat_min = lat_mid - 0.5;
		double lat_max = lat_mid + 0.5;

		minLat = lat_min;
		maxLat = lat_max;

		// No data is 0x8000 for somebody with a short sign
		// this is -32768.
		for (int i = 0; i < data.length; i++) {
			data[i] = -32768;  // 0x8000
		}

		log("srtm3: read_data download = " + downloadEnabled);
		log(format("Bounds: %.2f %.2f %.2f %.2f", minLat, maxLat, minLon, maxLon));

		// Bounds are multiples of 0.5, so each fraction is 0 or 0.5. The pair selects one of the
		// four layouts below.
		double minLatFraction = Math.abs(minLat) % 1;
		double minLonFraction = Math.abs(minLon) % 1;

		// Set before the reads. Any failed readTile clears it.
		dataValid = true;

		if (  (minLatFraction == 0.)
			&&(minLonFraction == 0.)
			) {
			// use one corner of a tile, load a single file
			//

			String filename = tileName(minLat, minLon);

			log("");
			log(format("srtm3: %s(%d,%d,%d,%d)",
								filename, 0, 0, 1200, 1200));
			log("");

			if (!readTile(filename, 0, 0, 1200, 1200, 0, 0))
				dataValid = false;
		}
		if (  (minLatFraction == 0.5)
			&&(minLonFraction == 0.)
			) {
			// north or south edge
			//
			double latFractionOffset = maxLat > 0 ? -0.5 : 0.5;

			String filenameNorth = tileName(maxLat + latFractionOffset, minLon);
			String filenameSouth = tileName(minLat + latFractionOffset, minLon);

			log("");
			log(format("srtm3: %s(%d,%d,%d,%d)",
								filenameNorth, 0, 600, 1200, 600));
			log(format("srtm3: %s(%d,%d,%d,%d)",
								filenameSouth, 0, 0, 1200, 600));
			log("");

			// North tile rows 600-1199 fill grid rows 0-599. South tile rows 0-599 fill rows
			// 600-1199.
			if (!readTile(filenameNorth, 0, 600, 1200, 600, 0, 0))
				dataValid = false;
			if (!readTile(filenameSouth, 0, 0, 1200, 600, 0, 600))
				dataValid = false;
		}
		if (  (minLatFraction == 0.0)
			&&(minLonFraction == 0.5)
			) {
			// east or west edge
			//
			double lonFractionOffset = maxLon > 0 ? -0.5 : 0.5;

			String filenameWest = tileName(minLat, minLon + lonFractionOffset);;
			String filenameEast = tileName(minLat, maxLon + lonFractionOffset);;

			log("");
			log(format("srtm3: %s(%d,%d,%d,%d)",
								filenameWest, 600, 0, 600, 1200));
			log(format("srtm3: %s(%d,%d,%d,%d)",
								filenameEast, 0, 0, 600, 1200));
			log("");
			// West tile columns 600-1199 fill grid columns 0-599. East tile columns 0-599 fill
			// columns 600-1199.
			if (!readTile(filenameWest, 600, 0, 600, 1200, 0, 0))
				dataValid = false;
			if (!readTile(filenameEast, 0, 0, 600, 1200, 600, 0))
				dataValid = false;
		}
		if (  (minLatFraction == 0.5)
			&&(minLonFraction == 0.5)
			) {
			// single point in the middle of the four inner corners
			//

			double lonFractionOffset = maxLon > 0 ? -0.5 : 0.5;
			double latFractionOffset = maxLat > 0 ? -0.5 : 0.5;

			String filenameNorthWest = tileName(maxLat + latFractionOffset, minLon + lonFractionOffset);
			String filenameNorthEast = tileName(maxLat + latFractionOffset, maxLon + lonFractionOffset);
			String filenameSouthWest = tileName(minLat + latFractionOffset, minLon + lonFractionOffset);
			String filenameSouthEast = tileName(minLat + latFractionOffset, maxLon + lonFractionOffset);

			log("");
			log(format("srtm3: %s(%3d,%3d)",
								filenameNorthWest, 600, 600, 600, 600));
			log(format("srtm3: %s(%3d,%3d)",
								filenameNorthEast, 0, 600, 600, 600));
			log(format("srtm3: %s(%3d,%3d)",
								filenameSouthWest, 600, 0, 600, 600));
			log(format("srtm3: %s(%3d,%3d)",
								filenameSouthEast, 0, 0, 600, 600));
			log("");
			if (!readTile(filenameNorthWest, 600, 600, 600, 600, 0, 0))
				dataValid = false;
			if (!readTile(filenameNorthEast, 0, 600, 600, 600, 600, 0))
				dataValid = false;
			if (!readTile(filenameSouthWest, 600, 0, 600, 600, 0, 600))
				dataValid = false;
			if (!readTile(filenameSouthEast, 0, 0, 600, 600, 600, 600))
				dataValid = false;
		}

		if (!dataValid) {
			log("srtm3: data not available (read errors)");

			// Dropping the grid makes the next lookup allocate and read again, e.g. once a
			// download has finished.
			data = null;
		}

		initializing = false;
	}


	/**
	 * Read a part of a single SRTM3 tile into the data array.
	 *
	 * The rows ystart .. ystart+ycount-1 and the columns
	 * xstart .. xstart+xcount-1 of the tile are copied to the
	 * data array, starting at column xmid and row ymid.
	 *
	 * If the file is not in the .hgt.zip cache dir, a download
	 * is started when enabled, and FALSE is returned.
	 * An empty file yields zero elevations.
	 * A file that is too short is considered erroneous.
	 *
	 * Each SRTM3 tile is a 1201 times 1201 array of 16 bit elements,
	 * stored as signed 2 byte shorts with most significant byte first.
	 * One row is 1201 times 2 bytes long = 2402 bytes.
	 */
	final boolean readTile(
		String  filename,
		int  xstart, int  ystart,
		int  xcount, int  ycount,
		int  xmid  , int  ymid  )
	{

		final int  SAMPLECOUNT = 1201;

		final int  PIXELSIZE  =  2;
		final int  ROWSIZE    =  SAMPLECOUNT * PIXELSIZE;

		// Rows before ystart are still read and discarded, since the zip stream only reads
		// forward.
		int  yend = ystart + ycount; // last line read

		File  file = new File(cacheDir, filename+".hgt.zip");

		// The read fails now. The tile is picked up by a later initTiles once the file exists.
		if (!file.exists()) {
			// missing tile: start a download if enabled
			//
			if (downloadEnabled) {
				new TileDownloadTask(this, file).start();
			}
			return false;
		}

		// if the tmp file exists we are probably in a write-process
		File  tmp_file = new File(file.getPath() + ".tmp");
		// A .tmp next to the tile is taken as a write in progress.
		if (tmp_file.exists()) {
			log("tmp_file existing");
			return false;
		}

		InputStream  stream = null;
		ZipFile  zipFile = null;

		// An empty file leaves stream null and reads as all-zero elevations.
		if (file.length() == 0) {
			// zerroed out file
			//
			log("srtm3: "+file.getName()+" is empty." );
		} else {
			log("srtm3: open: " +file.getName());
			log("srtm3: size: " +file.length());

			try {
				zipFile = new ZipFile(file.getPath());
				// Only the first zip entry is read.
				ZipEntry zipEntry = zipFile.entries().nextElement();

				stream = zipFile.getInputStream(zipEntry);
			} catch (IOException e)
			{
				log(e.toString());
			}

			// An unreadable zip is deleted so a later read can download it again.
			if (stream == null) {
				log("srtm3: delete corrupted zip file.");
				file.delete();
				return false;
			}
		}

		int bad = 0;
		int count = 0;

		// use the offsets to define where to put the data
		//
		for (int y = 0; y < yend; y++) {
			byte[]  row = new byte[ROWSIZE];

			count = 0;
			if (stream != null) {
				while (count < row.length) {
					try {
						int c = stream.read(row, count, row.length - count);
						if (c < 0) {
							break;
						}
						count += c;
					} catch (IOException e) {
						log(e.toString());
						break;
					}
				}
			} else {
				for (int i = 0; i < row.length; i++)
					row[i] = 0;
				count = ROWSIZE;
			}

			// A short row fails the whole tile; rows already copied stay in data.
			if (count != ROWSIZE) {
				log("srtm3: read_tile: count = " + count);
				return false;
			}

			// missing points repeat the previous valid value of the row
			short prev = 0;

			if (y >= ystart) {
				int yd = ymid + (y - ystart);

				for (int x = 0; x < xcount; x++) {

					int xs = xstart + x;
					int xd = xmid + x;
					// the high byte comes first, -128..127
					//              with signum
					// then the low  byte,    0..255
					//
					short point = (short)(
							((row[2*xs] & 0xff) << 8) + (row[2*xs+1] & 0xff));

					if (point == -32768) {
						bad++;
					}

					if (point != -32768) {
						prev = point;
					}

					data[yd * 1201 + xd] = prev;

				}
			}
			// endfor x
		}
		// endfor y

		log("srtm3: bad points = "+bad);

		try {
			if (stream != null) {
				stream.close();
			};
			if (zipFile != null) {
				zipFile.close();
			}
		} catch (IOException e)
		{
			log(e.toString());
		}

		return true;
	}

	/**
	 * Download a tile file from the configured server.
	 * The downloads of the current day are counted in the file
	 * downloads.txt in the cache dir; at most 64 are done per day.
	 */
	public final boolean
	download(
		File  targetFile,
		ProgressDialogBuilder progressDialog)
	{
		String today = android.text.format.DateFormat.format(
				"yyyy-MM-dd", new GregorianCalendar().getTime()).toString();

		File  file = new File(cacheDir, "downloads.txt");
		String  date = null;
		String  s = null;

		final int  MAX_DOWNLOADS_PER_DAY = 64;
		int  count = 0;

		if (file.exists()) {
			try {
				BufferedReader reader =
					new BufferedReader(new FileReader(file));

				date = reader.readLine();
				s = reader.readLine();

				reader.close();

				} catch (Exception e)
				{
					log("srtm3: " + e.toString());
				}
		}

		// if the date is still the same
		// and the count is usable.
		//
		if (date != null
			&& s != null
			&& date.equals(today))
			count = Integer.parseInt(s);

		log("srtm3: downloads today = " + count);

		if (count >= MAX_DOWNLOADS_PER_DAY) {
			log("srtm3: MAX_DOWNLOADS_PER_DAY = " + MAX_DOWNLOADS_PER_DAY);
			return false;
		}

		String filename = targetFile.getName();

		log("srtm3: download " + filename + "  count = " + count);

		if (progressDialog != null) {
			progressDialog.setMaxProgress(1024);
			progressDialog.setProgressValue(0);
		}

		String host, path;

		// format string: host/path
		//
		int schemeEnd = baseUrl.indexOf("://");
		int hostStart = schemeEnd < 0 ? 0 : schemeEnd + 3;
		int slashIndex = baseUrl.indexOf("/", hostStart);
		host = baseUrl.substring(hostStart, slashIndex);
		path = baseUrl.substring(slashIndex) + "/" + filename;

		log("srtm3: xhost = " + host);
		log("srtm3: xpath = " + path);

		RemoteFileClient client = new RemoteFileClient();
		client.setHost(host);
		client.setPort(9668);

		boolean success = client.downloadFile(targetFile, path);

		String e = client.getError();
		client.disconnect();

		// Only successful downloads count toward the daily limit.
		if (success) {
			count++;
			try {
			FileWriter fstream = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fstream);

			bw.write(today);
			bw.newLine();
			bw.write(format("%d", count));
			bw.newLine();

			bw.close();

			} catch (Exception e1) {
				log("srtm3: " + e1.toString());
			}

			return true;
		} else {
			onDownloadFailed();

			log("srtm3: download failed.");
			if (e != null)
				log("srtm3: " + e);

			log("srtm3: delete " + targetFile.getName());
			log("");

			// A failed download removes the partial file so readTile does not open it as a tile.
			if (targetFile.exists())
				targetFile.delete();

			return false;
		}
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	protected void
	onDownloadFailed()
	{}

	protected void
	log(String msg)
	{
		Log.v("SRTM3", msg);
	}

	double[]  recentAltitudes = new double[8];
	double  altitudeSum = 0;

	int  sampleCount = 0;
	double  averageAltitude = -9999;

	/**
	 * Returns the altitude at the location, smoothed by averaging
	 * over the last valid altitude results.
	 */
	public final double
	getAltitude(
		Location  location)
	{
		// Calculate the smoothed altitude
		//
		double alt = lookup(location.getLatitude(), location.getLongitude());

		// Undefined lookups are skipped and the previous average is returned.
		if (alt != -9999) {
			// Ring buffer of 8. Unused slots are 0, so subtracting them early has no effect.
			// Example: 100, 102, 104 average 102.
			int i = sampleCount % recentAltitudes.length;

			altitudeSum -= recentAltitudes[i];
			altitudeSum += alt;
			recentAltitudes[i] = alt;
			sampleCount++;

			if (sampleCount < recentAltitudes.length) {
				averageAltitude = altitudeSum / sampleCount;
			} else {
				averageAltitude =
				altitudeSum / recentAltitudes.length;
			}
		}

		if (averageAltitude < -1000) {
			log(String.format("SRTM3 UPDATE: alt_avg = %.2f", averageAltitude));
		}

		return averageAltitude;
	}

	/**
	 * Starts a new series of altitudes: forgets the smoothing data and,
	 * with reload, the loaded tiles, which the next lookup reads again.
	 */
	public final void
	start(boolean reload)
	{
		reset();
		// With data null the next lookup calls initTiles regardless of the bounds.
		if (reload) data = null;
	}
}
