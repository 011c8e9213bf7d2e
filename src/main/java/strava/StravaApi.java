/*
 * Wraps the Strava REST API for a subclass that supplies callbacks. Each public operation goes
 * through refreshAndExec, which renews the OAuth tokens when needed, then calls request, which
 * stores the reply body in the shared response field or an exception text in error. Replies are
 * read with string searches (findJsonValue, parseStreamData) rather than a JSON parser. Calls are
 * synchronous and every request replaces response, so each step must read it before the next call.
 * exportActivity chains the activity, laps and streams requests and writes the merged data through
 * TrackWriter.
 */
package strava;

import fit.TrackWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.net2.HttpResult;
import app.net2.HttpsRequester;
import app.net2.MultipartUploader;

public abstract class StravaApi
{
	/**
	 * Last exception text from request or uploadActivity; an empty string means none was recorded.
	 */
	String error = "";
	/**
	 * Body of the last request, shared by all parsing helpers; null after a failed request.
	 */
	String response = null;
	/**
	 * Ride totals filled by loadStats; distance and elevation are truncated to whole numbers.
	 */
	int rideCount = 0;
	int rideDistance = 0;
	int rideElevation = 0;
	String accessToken = "";
	String refreshToken = "";
	/**
	 * Expiry time in epoch seconds; 0 makes the next refreshAndExec renew the tokens.
	 */
	long expiresAt = 0;

	/**
	 * Writes the text plus a newline to a fixed tmp directory; IOExceptions are ignored, so these
	 * writes never interrupt the caller.
	 */
	static void writeTmpFile(String fileName, String text)
	{

		FileOutputStream fos;
		String path = "/sdcard/stracks/tmp/"+fileName;

			try {
				fos = new FileOutputStream (path);
				fos.write(text.getBytes());
				fos.write('\n');
				fos.close();
			} 
			catch (IOException e) {}
	}

	/**
	 * Returns the raw text of the first "fieldName": value at or after fromIndex, without its
	 * quotes. Example: in {"id":12,"name":"Ride"} for name, idx1 skips quote, name, quote and
	 * colon (+3), then the opening quote. The end is the next comma, with a preceding } and then "
	 * trimmed, giving Ride. With no later comma the value runs to the end of response untrimmed,
	 * and a value containing a comma is cut there.
	 */
	private String findJsonValue(String fieldName, int fromIndex)
	{
		if(response == null) return null;
		int idx, idx1, idx2;
		idx = response.indexOf("\"" + fieldName + "\":", fromIndex);
		if(idx == -1) return null;
		idx1 = idx + fieldName.length()+3;
		if(response.charAt(idx1) == '"') idx1++;
		idx2 = response.indexOf(",", idx1);
		if(idx2 == -1) // value is the last one
		{
			idx2 = response.length();
		}
		else
		{	if(response.charAt(idx2-1) == '}') idx2--;
			if(response.charAt(idx2-1) == '"') idx2--;
		}
		return response.substring(idx1, idx2);
	}

	/**
	 * Finds the stream whose type equals label and reads the numbers between the first [ after its
	 * "data" key and the next ]. Returns the count; with data null it only counts, which
	 * exportActivity uses to size its arrays. Example: "data":[0, 1.5,3] returns 3 and fills 0,
	 * 1.5, 3.
	 */
	private static int parseStreamData(String response, String label, double[] data)
	{
		int idx, idx1, idx2, idx3, i=0;
		idx = response.indexOf("\"type\":\""+label+"\"", 0);
		if(idx == -1) return 0;
		idx1 = response.indexOf("\"data\"", idx);
		if(idx1 == -1) return 0;
		idx2 = response.indexOf("[", idx1);
		if(idx2 == -1) return 0;
		idx2++;
		idx3 = response.indexOf("]", idx2);
		if(idx3 == -1) return 0;

		// Each pass skips leading whitespace, scans to the next comma or closing bracket, parses
		// that slice and steps past the delimiter; an entry that fails to parse is stored as 0.
		while(idx2 < idx3)
		{
			while(Character.isWhitespace(response.charAt(idx2)))
			{
				idx2++;
			}
			idx1 = idx2;
			while(response.charAt(idx1) != ',' && 
					response.charAt(idx1) != ']')
			{
				idx1++;
			}
			if(data != null)
			{
				try
				{
					data[i] = Float.parseFloat(response.substring(idx2,idx1));
				}
				catch(Exception e)
				{
					data[i] = 0;
				}
			}
			idx2 = idx1+1;
			i++;
		}
		return i;
	}

	/**
	 * With refreshCode set, exchanges that authorization code for tokens; otherwise renews with
	 * the stored refresh token only when the access token expires within 300 seconds. New tokens
	 * go to onTokensRefreshed so the subclass can keep them, and then, if url is given, request
	 * runs with the current access token.
	 */
	final void refreshAndExec(String refreshCode, String url, String method)
	{
		log("");
		log("Strava: refreshAndExec");
		log("code = "+(refreshCode != null ? "***" : null));
		log("url = "+url);
		log("method = "+method);

		// Remaining lifetime in seconds. Example: expiresAt 1000 and now 900 gives 100, which is
		// at most 300, so a refresh happens; expiresAt 0 is always negative.
		long ex = expiresAt - (System.currentTimeMillis()/1000);
		log("remaining: "+ex+" sec");
		if(refreshCode != null || ex <= 300)
		{
			log("refreshing token");

			boolean onCode = (refreshCode != null);

			HttpsRequester hr = new HttpsRequester();
			hr.useStravaHost();
			hr.useDefaultHttpsPort();
			hr.useHttps();
			hr.usePost();

			String parm = "api/v3/oauth/token?client_id=CLIENT_ID&client_secret=CLIENT_SECRET";
			if(onCode)
			{
				parm += "&grant_type=authorization_code";
				parm += "&code="+refreshCode;
			}
			else
			{
				parm += "&grant_type=refresh_token";
				parm += "&refresh_token="+refreshToken;
			}
			HttpResult r = hr.request(parm);

			// A failed token request skips the pending request and leaves response null for the
			// caller; a failed code exchange also clears the access token.
			if(r.isFailed()) 
			{
				log("Strava: "+r.getMessage()); 
				if(onCode) accessToken = "";
				response = null;
				return;
			}

			// Token values are cut by position: idx+2 skips the colon and opening quote, idx2-1
			// drops the closing quote before the comma or brace. Example: "access_token":"abc",
			// yields abc.
			String tokenResponse = r.getText();
			int idx = tokenResponse.indexOf("access_token");
			if(idx != -1) 
			{
				idx = tokenResponse.indexOf(":", idx);
				int idx2 = tokenResponse.indexOf(",", idx);
				if(idx2 == -1) idx2 = tokenResponse.indexOf("}", idx);
				accessToken = tokenResponse.substring(idx+2, idx2-1);
			}
			idx = tokenResponse.indexOf("refresh_token");
			if(idx != -1) 
			{
				idx = tokenResponse.indexOf(":", idx);
				int idx2 = tokenResponse.indexOf(",", idx);
				if(idx2 == -1) idx2 = tokenResponse.indexOf("}", idx);
				refreshToken = tokenResponse.substring(idx+2, idx2-1);
			}
			// expires_at is unquoted, so only the colon is skipped and the digits up to the comma
			// are parsed.
			idx = tokenResponse.indexOf("expires_at\":");
			if(idx != -1) 
			{
				idx = tokenResponse.indexOf(":", idx);
				int idx2 = tokenResponse.indexOf(",", idx);
				if(idx2 == -1) idx2 = tokenResponse.indexOf("}", idx);
				expiresAt = Integer.parseInt(tokenResponse.substring(idx+1, idx2));
			}
			onTokensRefreshed(accessToken,refreshToken,expiresAt);
		}
		else
		{
			log("no refresh necessary");
		}
		// Runs whether or not a refresh happened; only a failed token request returns earlier.
		if(url != null) request(url, method);
	}

	static String unescapeUnicode(String s)
	{
		if(s == null) return null;
		String result = "";
			// ignore escaped \\u
		int idx1 = s.indexOf("\\u");
		while(idx1 > 0 && s.charAt(idx1-1) == '\\')
		{
			idx1 = s.indexOf("\\u", idx1+1);
		}

		int idx2 = 0;
		while(idx1 != -1)
		{
			// Copies the text since the previous escape, then idx2 moves past the four hex digits
			// so the next copy starts after them.
			result += s.substring(idx2, idx1);
			idx1 += 2;
			idx2 = idx1+4;
			String hexNumber = s.substring(idx1, idx2);
			int hexCode = Integer.parseInt(hexNumber,16);
			result += (char)hexCode;
				// ignore escaped \\u
			idx1 = s.indexOf("\\u", idx2);
			while(idx1 > 0 && s.charAt(idx1-1) == '\\')
			{
				idx1 = s.indexOf("\\u", idx1+1);
			}

		}
		result += s.substring(idx2);
		return result;
	}

	public final void requestUploadStatus(String id)
	{
		String url = "https://www.strava.com/api/v3/uploads/"+id;
		refreshAndExec(null, url, "GET");
	}

	/**
	 * request sets response to a fixed message when the server answers below 400; otherwise
	 * response stays null.
	 */
	public final void deleteActivity(String id)
	{
		String url = "https://www.strava.com/api/v3/activities/"+id;
		refreshAndExec(null, url, "DELETE");
	}

	/**
	 * Builds an info string of key=value; pairs from the activity summary, adds the lap count,
	 * then fetches the streams and writes one track point per time sample. The summary fields must
	 * be read before the laps request, because that request replaces response.
	 */
	public final void exportActivity(File trackFile, String id)
	{
		refreshAndExec(null, "https://www.strava.com/api/v3/activities/"+id, "GET");

		String info = "";
		if(response != null)
		{
			String infoParm = findJsonValue("name", 0);
			if(infoParm != null && !infoParm.equals("null")) info = "name="+infoParm+";";

			infoParm = findJsonValue("description", 0);
			if(infoParm != null && !infoParm.equals("null")) info += "description="+infoParm+";";

			int tot = 0;
			int elap = 0;
			infoParm = findJsonValue("moving_time", 0);
			if(infoParm != null)
			{
				// Both times are seconds; breaks is elapsed minus moving, e.g. 3600 and 3300 give
				// breaks=300.
				tot = Integer.parseInt(infoParm);
				info += "time="+infoParm+";";
			}
			infoParm = findJsonValue("elapsed_time", 0);
			if(infoParm != null)
			{
				elap = Integer.parseInt(infoParm);
				info += "elapsed_time="+infoParm+";";
				info += "breaks="+(elap-tot)+";";
			}
			infoParm = findJsonValue("start_date_local", 0);
			if(infoParm != null)
			{
				// The trailing Z is matched as a literal, so the time is interpreted in the JVM
				// default time zone; start and end are epoch seconds.
				Date dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(infoParm, new ParsePosition(0));
				long started = dt.getTime()/1000;
				info += "start="+started+";";
				info += "end="+(started+elap)+";";
			}
			infoParm = findJsonValue("distance", 0);
			if(infoParm != null) info += "dist="+infoParm+";";

			infoParm = findJsonValue("total_elevation_gain", 0);
			if(infoParm != null) info += "ascent="+infoParm+";";

			infoParm = findJsonValue("average_speed", 0);
			if(infoParm != null) info += "avgspeed="+infoParm+";";

			infoParm = findJsonValue("max_speed", 0);
			if(infoParm != null) info += "maxspeed="+infoParm+";";

			infoParm = findJsonValue("average_heartrate", 0);
			if(infoParm != null) info += "avghrate="+infoParm+";";

			infoParm = findJsonValue("max_heartrate", 0);
			if(infoParm != null) info += "maxhrate="+infoParm+";";

			infoParm = findJsonValue("average_watts", 0);
			if(infoParm != null) info += "avgpower="+infoParm+";";

			infoParm = findJsonValue("max_watts", 0);
			if(infoParm != null) info += "maxpower="+infoParm+";";

			int nLaps = 0;
			// Counts occurrences of lap_index; the search resumes 8 characters on, inside the
			// matched word, so each occurrence is counted once.
			refreshAndExec(null, "https://www.strava.com/api/v3/activities/"+id+"/laps", "GET");
			if(response != null)
			{
				int idx = response.indexOf("lap_index");
				while(idx != -1)
				{
					nLaps++;
					idx = response.indexOf("lap_index", idx+8);
				}
			}
			info += "laps="+nLaps+";";
		}

		if(info != null)
			writeTmpFile("strava_info.txt", "INFO = "+info);
		else
			writeTmpFile("strava_error.txt", "ERROR = "+error);

		// Recovers the start seconds from info; stream time values are offsets that writePoint
		// adds to it.
		int idx = info.indexOf("start=");
		int started = 0;
		if(idx != -1)
		{
			int idx2 = info.indexOf(";", idx);
			started = Integer.parseInt(info.substring(idx+6, idx2));
		}

		// One call requests every listed stream type at high resolution.
		String url = "https://www.strava.com/api/v3/activities/"+id+"/streams/";
		url += "time";
		url += ",latlng";
		url += ",distance";
		url += ",altitude";
		url += ",velocity_smooth";
		url += ",heartrate";
		url += ",cadence";
		url += ",watts";
		url += ",temp";
		url += "?resolution=high";

		refreshAndExec(null, url, "GET");

		if(response == null) { onComplete(); return; }

		// The time stream's length sizes every array; the other streams are read into arrays of
		// this length.
		int n = parseStreamData(response, "time", null);
		writeTmpFile("strava_stream.txt", response);
		double[] lat = new double[n];
		double[] lon = new double[n];
		int i = 0, k=0;
		int idx1;
		// latlng data is a list of [first, second] coordinate pairs
		int idx2 = response.indexOf("\"type\":\"latlng\"", 0);
		// For each pair, skips to [, reads up to the comma as lat and up to ] as lon; stops when
		// the character after ] is not a comma. Example: [[45.1,7.6],[45.2,7.7]] fills two
		// entries.
		if(idx2 != -1)
		{
			idx2 = response.indexOf("\"data\"", idx2);
			if(idx2 != -1)
			{
				idx2 = response.indexOf("[", idx2);
				if(idx2 != -1)
				{
					idx2++;
					idx = response.length()-1;
					while(idx2 < idx)
					{
						while(response.charAt(idx2++) != '[');
						idx1 = idx2;
						while(response.charAt(idx1) != ',') idx1++;
						lat[k] = Float.parseFloat(response.substring(idx2,idx1));
						idx1++;
						idx2 = idx1;
						while(response.charAt(idx1) != ']') idx1++;
						lon[k] = Float.parseFloat(response.substring(idx2,idx1));
						idx2 = idx1+1;
						k++;
						if(response.charAt(idx2) != ',') break;
					}
				}
			}
		}

		double[] tim = new double[n];
		parseStreamData(response, "time", tim);

		double[] alt = new double[n];
		parseStreamData(response, "altitude", alt);

		double[] vel = new double[n];
		parseStreamData(response, "velocity_smooth", vel);

		double[] dist = new double[n];
		parseStreamData(response, "distance", dist);

		double[] hr = new double[n];
		parseStreamData(response, "heartrate", hr);

		double[] power = new double[n];
		parseStreamData(response, "watts", power);

		// The header name is the file name without .trk, and the point count is appended to info.
		String head = trackFile.getName().replace(".trk", "");
		info += "points="+n+";";
		TrackWriter tw = new TrackWriter(trackFile);
		tw.writeHeader(head, "", info);
		for(i=0; i<n; i++)
		{
			// Timestamps are milliseconds: (offset + start seconds) * 1000; accuracy is fixed at 5
			// and fields not read here are written as 0.
			tw.writePoint(
						0, // bearing,
						1000L * ((int) tim[i] + started),
						lon[i],	lat[i],	alt[i],
						5,	// accuracy, 
						vel[i],	// speed, 
						dist[i], // distance,
						0,	// dp,
						(int) hr[i],	// heartbeat,
						(int) power[i],	// power,
						0,	// accel,
						0);	// cadence
		}
		tw.close();
	}

	/**
	 * A system property stracks.strava, when set, replaces the Strava host in the url. Clears
	 * response and error first, so a failure leaves response null unless the body was already
	 * read.
	 */
	final void request(String url, String method)
	{
		response = null;
		error = "";
		url = url.replace("https://www.strava.com", System.getProperty("stracks.strava", "https://www.strava.com"));

		String authHeader = "Bearer "+accessToken;
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setDoInput(true);

			conn.setRequestProperty("Authorization", authHeader);
			conn.setRequestProperty("Accept-Charset", "UTF-8");

			if(method.equals("GET"))
			{
			}
			else if(method.equals("POST"))
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}

			// DELETE reads no body; success is judged only by a status code below 400.
			if(method.equals("DELETE"))
			{
				int rc = conn.getResponseCode();
				if(rc < 400)
				{
					response = "Activity has been removed.";
				}
				conn.disconnect();
				return;
			}

			// getInputStream throws on error status codes, which lands in the catch and sets
			// error.
			InputStream in = conn.getInputStream();
			int count = 0;
			byte[] b = new byte[1024];
			StringBuilder sb = new StringBuilder();
			while( (count = in.read(b)) != -1 )
			{
				// Each 1024-byte chunk is decoded separately with the platform default charset.
				sb.append(new String(b, 0, count));
			}
			in.close();
			response = sb.toString();
			// If unescaping throws, response keeps the raw text and error is set.
			if(response != null) response = unescapeUnicode(response);
			conn.disconnect();
		}
		catch( Exception ew ) { error = "Strava Request: "+ew.toString(); }
		if(error != null && error.length() > 0) log("Strava Error: "+error);
	}

	/**
	 * Fills the first three slots, so the array needs length 3 or more; a missing field becomes
	 * null.
	 */
	public final void getAthleteName(String[] namestoUpdate)
	{
		refreshAndExec(null, "https://www.strava.com/api/v3/athlete", "GET");
		if(response != null)
		{
			namestoUpdate[0] = findJsonValue("firstname", 0);
			namestoUpdate[1] = findJsonValue("lastname", 0);
			namestoUpdate[2] = findJsonValue("email", 0);
		}
	}

	/**
	 * Returns one formatted line per activity on the page (up to 100); each "name" key starts an
	 * activity and its fields are searched from there.
	 */
	public final ArrayList listActivities(int page)
	{
		refreshAndExec(null, "https://www.strava.com/api/v3/athlete/activities?page="+page+"&per_page=100", "GET");
		ArrayList<String> activities = new ArrayList<String>();
		if(response == null) return activities;
		int idx = response.indexOf("\"name\"");
		while(idx != -1)
		{
			String actId = null;
			String s = findJsonValue("id", idx);
			if(s != null) actId = s;
			String manual = findJsonValue("manual", idx);
			if(manual == null) manual = "false";
			String started = findJsonValue("start_date_local", idx);
			if(started == null) started = "yyyy-mm-dd hh:mm";
			s = findJsonValue("distance", idx);
			float dist = 0;
			if(s != null) dist = Float.parseFloat(s);
			s = findJsonValue("total_elevation_gain", idx);
			float ascent = 0;
			if(s != null) ascent = Float.parseFloat(s);
			s = findJsonValue("average_speed", idx);
			float avgSpeed = 0.0f;
			// Converts m/s to km/h: 5 m/s gives 18 km/h.
			if(s != null) avgSpeed = Float.parseFloat(s) * 3.6f;
			s = findJsonValue("moving_time", idx);
			int mTime = 0;
			if(s != null) mTime = Integer.parseInt(s);

			// Example: 5430 s gives hh 1, mm 30, shown as " 1:30 h".
			int hh = (int)(mTime/3600);
			int mm = (int)((mTime-hh*3600)/60);

			// Needs at least 16 characters; the placeholder used for a missing date has exactly
			// 16.
			s = started.substring(0,10) + " " + started.substring(11,16);
			String act = s;
			String sdist = String.format(Locale.US, "%5.1f",dist/1000.0f);
			act += " "+sdist+" km";
			act += String.format(Locale.US, " %2d:%02d h",hh,mm);
			act += "  "+String.format(Locale.US, "%4.0f",ascent)+" m";
			act += String.format(Locale.US, "  %4.1f",(float)avgSpeed)+" km/h";
			act += " manual="+manual;
			act += " id="+actId;
			activities.add(act);
			idx = response.indexOf("\"name\"", idx+6);
			actId = null;
		}

		return activities;
	}

	/**
	 * In this class, called only when exportActivity's stream request fails.
	 */
	public abstract void onComplete();

	/**
	 * Receives the tokens after each successful token response; ex is in epoch seconds.
	 */
	public abstract void onTokensRefreshed(String at, String rt, long ex);

	/**
	 * Default discards messages; subclasses may override to record them.
	 */
	public void log(String message) {}

	/**
	 * The first request yields the athlete id for the stats request; the totals are searched from
	 * the all_ride_totals key. A parse failure leaves the fields set before it updated.
	 */
	public final void loadStats()
	{
		refreshAndExec(null, "https://www.strava.com/api/v3/athlete", "GET");
		if(response == null) return;
		String id = findJsonValue("id", 0);
		refreshAndExec(null, "https://www.strava.com/api/v3/athletes/"+id+"/stats", "GET");
		if(response == null) return;
		int idx = response.indexOf("\"all_ride_totals\"");
		if(idx == -1) return;
		try
		{
			id = findJsonValue("count", idx);
			rideCount = Integer.parseInt(id);
			id = findJsonValue("distance", idx);
			rideDistance = (int) Double.parseDouble(id);
			id = findJsonValue("elevation_gain", idx);
			rideElevation = (int) Double.parseDouble(id);
		}
		catch( Exception e ) {}
	}

	public final void syncActivity(String activityId)
	{
		(new ActivityTask(this, activityId)).start();
	}

	/**
	 * With expiresAt 0, the next refreshAndExec attempts a refresh.
	 */
	public final void clearTokens()
	{	accessToken = "";
		refreshToken = "";
		expiresAt = 0;
	}

	public final void syncAthlete()
	{
		(new AthleteTask(this)).start();
	}

	/**
	 * Bypasses refreshAndExec, so the stored access token is used without renewal; response holds
	 * what MultipartUploader.finish returns.
	 */
	public final void uploadActivity(
		String trackName,
		File trackFile,
		String dataType,
		String summary)
	{
		error = "";
		response = null;
		String authHeader = "Bearer "+accessToken;
		try
		{ 
			MultipartUploader mu = new MultipartUploader(authHeader);
			
			mu.addField("name", trackName);
			mu.addField("data_type", dataType);
			mu.addField("activity_type", "ride");
			mu.addField("description", summary);
			mu.addFile(trackFile);
			response = mu.finish();
		}
		catch( Exception ew ) { error = ew.toString(); }
	}

	public final String getError()		{ return error; }
	public final String getResponse()	{ return response; }
	public final int getTotalAscent()	{ return rideElevation; }
	public final int getTotalDistance()	{ return rideDistance; }
	public final int getActivityCount()	{ return rideCount; }
	public final void setAccessToken(String at) { accessToken = at; }
	public final void setExpiresAt(long ex) { expiresAt = ex; }
	public final void setRefreshToken(String rt) { refreshToken = rt; }

	// exchanges the code of the OAuth redirect for the tokens (onTokensRefreshed)
	public final void authorize(String code) { refreshAndExec(code, null, null); }

	long syncStart = 0;
	public final void setSyncStart(long start) { syncStart = start; }
	public final String getErrorMessage() { return getError(); }
}
