/*
 * Persists and restores the app's settings, relays commands to DataService, opens the app's other
 * screens, and supplies logging, parsing, formatting and unit helpers on top of the fields that
 * sTracksRoot holds. readConfig loads each setting from the "sTracksPrefsFile" SharedPreferences,
 * and when versionCode differs from previousVersionCode it calls resetConfig, which restores
 * defaults and ends in saveConfig. saveConfig writes the same keys back and, when asked, also
 * packs a subset into one "update_config" string sent through sendServiceCommand, which does
 * nothing while serviceLockCount is above zero. The activity launchers copy settings such as host,
 * language, unit system and dialog style into intent extras, so the other screens see the values
 * current at launch time. Nearly every step reports through logMessage, which writes to Logcat
 * and, if logWriter is set, to a file as well.
 */
package com.cyratia.stracks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import app.dialog.CustomAlertBuilder;
import app.dialog.DialogFragmentBuilder;
import app.geo.Waypoint;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.service.DataService;
import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.share.activity.WebViewActivity1;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract and made of final methods, so subclasses add behaviour but cannot replace these
 * helpers; the settings, listeners, views and writers used here are fields inherited from
 * sTracksRoot.
 */
public abstract class sTracksBasic extends sTracksRoot
{
	/*====================================================================*/
	public static void upsertLine(File file, String name, String path, String id)
	{
	    // Treats the file as lines of the form name|path|id keyed by the third field, so the
	    // result holds at most one line per id; when the same id appears twice in the file, the
	    // later line wins. Example: a file holding "a|p1|7" and "c|p3|9", called with ("b", "p2",
	    // "7"), is rewritten with "b|p2|7" and "c|p3|9".
	    HashMap <String, String> map = new HashMap <String, String> ();

	    try
	    	{
	    	// A missing file or a read error is swallowed, so the method carries on with whatever
	    	// lines were read and still writes the new entry, creating the file if it can.
	    	BufferedReader br = new BufferedReader(new FileReader(file));

	    	for (String line; (line = br.readLine()) != null; )
	    		{
	        	// The pipe is escaped because split takes a regular expression. Each line needs at
	        	// least three fields or parts[2] throws, and only IOException is caught here; for
	        	// the same reason name and path must not contain a pipe, or the id would be read
	        	// from the wrong field next time.
	        	String[] parts = line.split("\\|");
	        	String   _id    = parts[2];
	        	map.put(_id, line);
	    		}

	    	br.close();
	    	}
	    catch (IOException e)
	    	{
	    	}

		// Put after the read so the new entry replaces any stored line with the same id.
		map.put(id, name + "|" + path + "|" + id);

    	try
	    	{
	    	// FileWriter truncates the file, so the map becomes its whole new content; HashMap
	    	// iteration order is unspecified, so line order may change on each call. Write errors
	    	// are swallowed.
	    	BufferedWriter br = new BufferedWriter(new FileWriter(file));

	    	for (String hs : map.values())
	    		{
	        	br.write(hs);
	        	br.newLine();
	    		}

	    	br.close();
	    	}
	    catch (IOException e)
	    	{
	    	}
	}

 	/*====================================================================*/
	public final void saveConfig(boolean updateService)
	{
		// Saving has two independent parts: a subset of settings sent to DataService only when
		// updateService is true, and the full set always written to SharedPreferences.
		String stringValue;

		logMessage("");
		logMessage("write_config");

		/*----------------------------------------*/
		/* service configuration                  */
		/*----------------------------------------*/
		if (updateService)
			{
			logMessage("update service configuration");

			/*----- basic settings -----*/
			stringValue = "";
			// The first pair has no leading semicolon and every later one does, giving
			// "language=...;server_host=...;..." with pairs separated by single semicolons; how
			// numbers, booleans and decimals render is decided by formatLocalized.
			stringValue += formatLocalized("language=%s",              defaultLanguage);
			stringValue += formatLocalized(";server_host=%s",          serverHost);
			stringValue += formatLocalized(";xserver_host=%s",         xServerHost);
			stringValue += formatLocalized(";use_srtm3_altitude=%b",   useSrtm3Altitude);
			stringValue += formatLocalized(";use_barometer_altitude=%b",   useBarometerAltitude);
			stringValue += formatLocalized(";accuracy_filter=%f",      accuracyFilter);
			stringValue += formatLocalized(";ascent_eps=%f",           ascentEps);
			stringValue += formatLocalized(";srtm3_calibration_dist=%f",   srtm3CalibrationDist);
			stringValue += formatLocalized(";point_mindist=%f",        pointMindist);
			stringValue += formatLocalized(";break_limit=%d",          breakLimit);
			stringValue += formatLocalized(";acoustic_signals_volume=%d", acousticSignalsVolume);
			stringValue += formatLocalized(";user=%s",                 userName);
			stringValue += formatLocalized(";live_tracking=%b",        liveTracking);

			/*----- signals -----*/
			for (int i = 0; i < 16; i++)
				{
				// Sends sound_uri0 through sound_uri15, so soundUris must have at least 16
				// entries.
				stringValue += formatLocalized(";sound_uri%d=%s", i, soundUris[i]);
				}

			stringValue += formatLocalized(";user_hrate_limit=%d",         userHrateLimit);
			// The three ascent limits travel as one value with spaces between them, not as
			// separate keys.
			stringValue += formatLocalized(";ascent_limits=%d %d %d",  ascentLimits[0], ascentLimits[1], ascentLimits[2]);
			stringValue += formatLocalized(";ascent_notify_interval=%d", ascentNotifyInterval);
			stringValue += formatLocalized(";distance_notify_interval=%d", distanceNotifyInterval);

			stringValue += formatLocalized(";bt_hrate_auto_connect=%b",    btHrateAutoConnect);
			stringValue += formatLocalized(";bt_power_auto_connect=%b",    btPowerAutoConnect);
			stringValue += formatLocalized(";bt_cadence_auto_connect=%b",  btCadenceAutoConnect);
			stringValue += formatLocalized(";bt_temp_auto_connect=%b",     btTempAutoConnect);
			stringValue += formatLocalized(";bt_fitness_auto_connect=%b",  btFitnessAutoConnect);

			// Goes through sendServiceCommand, so while serviceLockCount is above zero the service
			// never sees this update, although the preferences below are still written.
			sendServiceCommand("update_config", stringValue, null);
			}

        /*----------------------------------------*/
        /* preferences                            */
		/*----------------------------------------*/
		SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
		// All puts below are gathered in this editor and stored only by the apply call at the end,
		// which updates the in-memory preferences at once and writes to disk asynchronously.
		SharedPreferences.Editor editor = prefs.edit();

		/*----- basic settings -----*/
		editor.putString("server_host",             serverHost);
		editor.putString("developer_host",          backupHost);
		editor.putString("xserver_host",            xServerHost);
		editor.putString("user",                    userName);

		// gpsListener gets the name only when one exists and is non-empty; an empty name leaves
		// its previous value in place.
		if (gpsListener != null)
			if (!userName.equals(""))
				gpsListener.setUserName(userName);

		editor.putString("password",                password);
		editor.putString("strava_access_token",     stravaAccessToken);
		editor.putString("strava_refresh_token",    stravaRefreshToken);
		editor.putLong("strava_expires_at",    		stravaExpiresAt);
		editor.putString("strava_user",    			stravaUser);
		// build_time and version_code are stored here; readConfig compares versionCode with
		// previousVersionCode to decide on a reset.
		editor.putLong("build_time",         		buildTime);
		editor.putInt("version_code",        		versionCode);
		editor.putFloat("accuracy_filter",          accuracyFilter);
		editor.putFloat("ascent_eps",               ascentEps);
		editor.putLong("break_limit",               breakLimit);
		editor.putFloat("point_mindist",            pointMindist);
		editor.putFloat("track_simplify_eps",       trackSimplifyEps);
		editor.putInt("track_simplify_bound",       trackSimplifyBound);
		editor.putLong("display_timeout",           displayTimeout);
		editor.putInt("display_brightness",         displayBrightness);
		editor.putBoolean("track_auto_start",       trackAutoStart);
		editor.putFloat("srtm3_calibration_dist",   srtm3CalibrationDist);
		editor.putString("language",                defaultLanguage);
		editor.putInt("dialog_style",               dialogStyle);
		editor.putInt("menu_style",                 menuStyle);
		editor.putInt("unit_system",                distanceUnit);
		editor.putBoolean("use_barometer_altitude", useBarometerAltitude);
		editor.putBoolean("use_srtm3_altitude",     useSrtm3Altitude);
		editor.putBoolean("live_tracking",          liveTracking);
		// The show_help_buttons key stores useMetricUnits, and readConfig reads it back into the
		// same field, so both sides must change together.
		editor.putBoolean("show_help_buttons",      useMetricUnits);

		/*----- map dislay settings -----*/
		editor.putString("map_tile_source",         mapTileSource);
		editor.putBoolean("map_show_waypoints",     mapShowWaypoints);
		editor.putBoolean("map_srtm3_points",       mapSrtm3Points);
		editor.putBoolean("map_calibration_points", mapCalibrationPoints);
		editor.putInt("map_track_width",            mapTrackWidth);
		editor.putInt("map_point_width",            mapPointWidth);
		editor.putInt("map_track_color",            mapTrackColor);
		editor.putInt("map_course_width",           mapCourseWidth);
		editor.putInt("map_course_color",           mapCourseColor);
		editor.putBoolean("map_external_sd",        mapExternalSd);

		/*----- signals -----*/
		editor.putInt("acoustic_signals_volume",    acousticSignalsVolume);

		// Sixteen signal slots, each stored as sound_nameN and sound_uriN for N from 0 to 15;
		// soundNames also needs at least 16 entries.
		for (int i = 0; i < 16; i++)
			{
			editor.putString("sound_name" + i, soundNames[i]);
			editor.putString("sound_uri" + i,          soundUris[i]);
			}

		// ascent_limit0 to ascent_limit2 are the keys readConfig uses, while the service string
		// above packs the same values into one entry.
		for (int i = 0; i < 3; i++)
			{
			editor.putInt("ascent_limit" + i, ascentLimits[i]);
			}

		editor.putInt("ascent_notify_interval",     ascentNotifyInterval);
		editor.putInt("distance_notify_interval",   distanceNotifyInterval);

		/*----- lap settings -----*/
		editor.putInt("lap_auto_mode",              autoLapMode);
		editor.putInt("lap_auto_time",              lapAutoTime);
		editor.putInt("lap_auto_dist",              lapAutoDist);
		editor.putString("track_labels1",           trackLabels1);
		editor.putString("track_labels2",           trackLabels2);
		editor.putString("track_labels3",           trackLabels3);

		/*----- misc settings -----*/
		editor.putBoolean("home_loc_remind",        homeLocRemind);
		editor.putBoolean("permissions_remind",     permissionsRemind);

		/*----- bluetooth settings -----*/
		editor.putString("bt_hrate_connect_name",     btHrateConnectName);
		editor.putString("bt_hrate_connect_address",  btHrateConnectAddress);
		editor.putBoolean("bt_hrate_auto_connect",    btHrateAutoConnect);

		editor.putString("bt_power_connect_name",     btPowerConnectName);
		editor.putString("bt_power_connect_address",  btPowerConnectAddress);
		editor.putBoolean("bt_power_auto_connect",    btPowerAutoConnect);

		editor.putString("bt_cadence_connect_name",     btCadenceConnectName);
		editor.putString("bt_cadence_connect_address",  btCadenceConnectAddress);
		editor.putBoolean("bt_cadence_auto_connect",    btCadenceAutoConnect);

		editor.putString("bt_temp_connect_name",     btTempConnectName);
		editor.putString("bt_temp_connect_address",  btTempConnectAddress);
		editor.putBoolean("bt_temp_auto_connect",    btTempAutoConnect);

		editor.putString("bt_fitness_connect_name",     btFitnessConnectName);
		editor.putString("bt_fitness_connect_address",  btFitnessConnectAddress);
		editor.putBoolean("bt_fitness_auto_connect",    btFitnessAutoConnect);

		/*----- ant settings -----*/
		editor.putString("ant_hrate_connect_name",    antHrateConnectName);
		editor.putString("ant_power_connect_name",    antPowerConnectName);
		editor.putString("ant_cadence_connect_name",  antCadenceConnectName);
		editor.putString("ant_temp_connect_name",     antTempConnectName);

		/*----- misc settings -----*/
		editor.putString("extra_url",               statusText);

		/*----- personal data settings -----*/
		editor.putLong("user_birth_date",			userBirthDate);
		editor.putFloat("user_body_height",			userBodyHeight);
		editor.putFloat("user_body_weight",			userBodyWeight);
		editor.putInt("user_hrate_max",				userHrateMax);
		editor.putInt("user_hrate_limit",			userHrateLimit);
		// hrv_recording_interval is only written to preferences; it is not part of the service
		// string.
		editor.putInt("hrv_recording_interval",     hrvRecordingInterval);

		/*----- save -----*/
		editor.apply();
	}

 	/*====================================================================*/
	@Override
	final void stopLocationUpdates()
	{
		// Gives a 50 ms vibration: API 26 and later need a VibrationEffect, earlier versions use
		// the older vibrate(long) overload, which later releases deprecate.
		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		if (Build.VERSION.SDK_INT >= 26)
			vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
		else
			vibrator.vibrate(50);
	}

 	/*====================================================================*/
	public final boolean isDataServiceRunning()
	{
		// Answers whether DataService is among the running services reported by ActivityManager,
		// matching on its fully qualified class name.
		logMessage("");
		logMessage("checkDataService");

		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		String service_name = DataService.class.getName();
		boolean running = false;
		List<ActivityManager.RunningServiceInfo> rsInfo;

		// Integer.MAX_VALUE asks for the whole list; on API 26 and later the platform returns only
		// this app's own services, which still includes DataService.
		rsInfo = am.getRunningServices(Integer.MAX_VALUE);
		logMessage("services: " + rsInfo.size());
	    for (ActivityManager.RunningServiceInfo rssInfo : rsInfo)
	    	{
	    	// Services whose class starts with com.dsi.ant are only logged for diagnosis and do
	    	// not affect the result.
	    	if (rssInfo.service.getClassName().startsWith("com.dsi.ant"))
	    		{
	    		logMessage(rssInfo.service.getClassName());
	    		}

	    	if (service_name.equals(rssInfo.service.getClassName()))
	    		{
	    		running = true;
	    		// Stops at the first match, since one running instance is enough.
	    		break;
	    		}
	    	}

		logMessage("service_running = " + running);

	    return running;
	}

	/*====================================================================*/
	final boolean handleIntent(Intent intent)
	{
		// Returns false when the intent carries no data URI; otherwise the work is handed to a
		// BackgroundTask2 along with the action and the value 2, and true is returned at once
		// without waiting for it to finish.
		logMessage("hendleActivityIntent");

	    Uri data_uri = intent.getData();
	    String action = intent.getAction();

	    if (data_uri == null)
	    	{
	    	logMessage("data_uri = null");
	    	logMessage("");
	    	return false;
	    	}

		(new BackgroundTask2(this, data_uri, action, 2)).start();

	    return true;
	}

	/*====================================================================*/
	public final void logMessage(String msg)
	{
		// Null and empty messages become a single space so Log.v always gets text and the file
		// still gets a blank line.
		if (msg == null || msg.equals(""))
			msg = " ";

		Log.v("sTracks", msg);

		// With no logWriter, output goes only to Logcat under the tag sTracks.
		if (logWriter == null)
			return;

        try {
            if (msg.length() > 0)
            	logWriter.write(msg);

            logWriter.newLine();
            // Flushing after each line keeps the log file current if the process stops abruptly;
            // write errors are ignored so logging never interrupts the caller.
            logWriter.flush();
            }
        catch (IOException e)
            {
            /* ignore */
            }
	}

	/*====================================================================*/
	public final void logFilePath(File file, String msg)
	{
		// A null file is logged as the text null rather than throwing.
		if (file == null)
			logMessage(msg + ": null");
		else
			logMessage(msg + ": " + file.getPath());
	}

 	/*====================================================================*/
	public final void openUrl(String url)
	{
		// Lets any app that handles ACTION_VIEW for the parsed URI open it; with no such app,
		// startActivity throws ActivityNotFoundException, which this method does not catch.
		Intent    myIntent = new Intent(Intent.ACTION_VIEW);
   		Uri 	  myUri = Uri.parse(url);
   		myIntent.setData(myUri);

   		startActivity(myIntent);
	}

	/*====================================================================*/
	public final float parseFloatOrDefault(CharSequence s, float def)
	{
		// Returns def unchanged and shows the rejected text when parsing fails. Example: "2.5"
		// gives 2.5, while "abc" shows INVALID VALUE 'abc' and returns def. Float.parseFloat trims
		// surrounding whitespace and also accepts forms like "1e3"; s must not be null.
		String s1 = s.toString();

		try
			{
			def = Float.parseFloat(s1);
			}
		catch (NumberFormatException nfe)
			{
			showMessage("INVALID VALUE" + "   '" + s1 + "'");
			}

		return def;
	}

	/*====================================================================*/
	public final int parseIntOrDefault(CharSequence s, int def)
	{
		// Same contract as parseFloatOrDefault, but Integer.parseInt does not trim, so " 5" or
		// "5.0" is rejected and def is returned.
		String s1 = s.toString();

		try
			{
			def = Integer.parseInt(s1);
			}
		catch (NumberFormatException nfe)
			{
			showMessage("INVALID VALUE" + "   '" + s1 + "'");
			}

		return def;
	}

	/*====================================================================*/
	final void openWayPointMap(String name, boolean new_pt)
	{
		// The start position is previousLocation, falling back to lapStartLocation; if both are
		// null, no latitude, longitude or altitude extras are added.
		Location location = previousLocation;
		String asset_path;

		if (location == null)
			location = lapStartLocation;

		int zoom = 15;

		// The waypoint named Home opens one zoom level closer (16) than any other (15).
		if (name.equals("Home"))
			zoom = 16;

		/*----------------------------------------*/
		/* start activity                         */
		/*----------------------------------------*/
		asset_path = srtmDir.getPath();
		String maps_folder = defaultMapsFolder.getPath();

		// The external card folder is used only when mapExternalSd is on and sdMapsFolder exists;
		// otherwise defaultMapsFolder stays.
		if (mapExternalSd)
			{
			if (sdMapsFolder != null)
				maps_folder = sdMapsFolder.getPath();
			}

		Bundle bundle = new Bundle();
		bundle.putString	("waypoint_language",     	defaultLanguage);
		// The SRTM3 data URL is derived from xServerHost, so the host chosen in readConfig or
		// resetConfig decides where elevation data comes from.
		bundle.putString	("waypoint_srtm3_url",    	xServerHost + "/local/data/SRTM3/all");
		bundle.putString	("waypoint_srtm3_path",   	asset_path);
		bundle.putString	("waypoint_maps_path",      maps_folder);
		bundle.putString	("waypoint_name",     		name);
		bundle.putString	("waypoint_user",   		userName);
		bundle.putString	("waypoint_password",   	password);
		bundle.putBoolean	("waypoint_new",     	    new_pt);
		bundle.putInt	    ("waypoint_zoom",     	    zoom);

		if (location != null)
			{
			double lon = location.getLongitude();
			double lat = location.getLatitude();
			double alt = location.getAltitude();

			bundle.putDouble("waypoint_latitude", 	lat);
			bundle.putDouble("waypoint_longitude", 	lon);
			bundle.putDouble("waypoint_altitude", 	alt);
			}

		// targetLocation, set by readWayPoints from the Home waypoint, is passed separately as the
		// home coordinates.
		if (targetLocation != null)
			{
			double lon = targetLocation.getLongitude();
			double lat = targetLocation.getLatitude();
			double alt = targetLocation.getAltitude();

			bundle.putDouble("waypoint_home_latitude", 	lat);
			bundle.putDouble("waypoint_home_longitude",	lon);
			bundle.putDouble("waypoint_home_altitude", 	alt);
			}

		Intent intent = new Intent(this, WayPointMapActivity.class);
		intent.putExtras(bundle);
		// Opened for a result with request code 9003, so the answer arrives in onActivityResult
		// under that code.
		startActivityForResult(intent,	9003);
	}

	/*====================================================================*/
	final void playSoundIndex(int index)
	{
		// index must be within 0 to 15. A stored uri of "tts" becomes a text-to-speech request
		// built from the slot's label with spaces replaced by colons, so a label "Lap Time" gives
		// "tts:Lap:Time".
		String uri = soundUris[index];

		if (uri.equals("tts"))
			uri = "tts:" + signalLabels[index].replace(" ", ":");

		playSound(uri, acousticSignalsVolume);
	}

	/*====================================================================*/
	final void playSound(String uri, int volume)
	{
		// The global acousticSignalsVolume, not the volume argument, decides whether anything
		// plays: at zero or below every sound is muted, and otherwise the argument is the volume
		// sent. Uris "silent" and "" are skipped.
		if (acousticSignalsVolume <= 0)
			return;

		// The volume travels to the service as the second string parameter of a "sound" command.
		if (!uri.equals("silent") && !uri.equals(""))
			sendServiceCommand("sound", uri, "" + volume);
	}

	/*====================================================================*/
	public final void readConfig()
	{
		// Loads every setting into its field, logs each value, and ends with a full reset when the
		// app version changed; settings read here that the reset also covers are then overwritten.
		logMessage("");
		logMessage("read_config");

        /*----------------------------------------*/
        /* preferences                            */
		/*----------------------------------------*/
		SharedPreferences prefs;

		/*----------------------------------------*/
		prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
		// release_notes is a one-shot flag: it is read and at once set back to false, using commit
		// so the clear is stored synchronously; it reads true only once per time it is set.
		openReleaseNotes = prefs.getBoolean("release_notes", false);
		logMessage("open_release_notes = " + openReleaseNotes);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("release_notes", false);
		editor.commit();

		/*----- basic settings -----*/
		serverHost = prefs.getString("server_host", serverHostOptions[0]);
		logMessage("server_host = " + serverHost);

		backupHost = prefs.getString("developer_host", backupHostOptions[0]);
		logMessage("developer_host = " + backupHost);

		// Which host gpsListener uses depends on useDeveloperHost: backupHost when set, serverHost
		// otherwise.
		if (gpsListener != null)
			{
	    	if (useDeveloperHost)
	    		gpsListener.setUpdateHost(backupHost);
	    	else
				gpsListener.setUpdateHost(serverHost);
	    	}

		xServerHost = prefs.getString("xserver_host", xServerHostOptions[0]);

		/* unknown hosts fall back to the first option */
		int hostIndex = 0;
		// Only the first three options are compared, so xServerHostOptions needs at least three
		// entries, and if two options are equal the later index wins. Example: a stored value
		// equal to option 2 keeps index 2, while any other text leaves index 0.
		for (int i = 0; i < 3; i++)
			if (xServerHostOptions[i].equals(xServerHost))
				hostIndex = i;
		xServerHost = xServerHostOptions[hostIndex];
		logMessage("xserver_host = " + xServerHost);

		/*----------------------------------------*/
		userName = prefs.getString("user", "");
		logMessage("stracks_user_name = " + userName);

		if (gpsListener != null)
			if (!userName.equals(""))
				gpsListener.setUserName(userName);

		password = prefs.getString("password", "");
		// Secrets are logged only as a mask, showing whether they are set but never their value.
		logMessage("password = " + ((password == null || password.equals("")) ? "" : "********"));
		logMessage("");

		stravaUser = prefs.getString("strava_user", "");
		logMessage("strava_user = " + stravaUser);

		stravaAccessToken = prefs.getString("strava_access_token", "");
		logMessage("strava_access_token = " + ((stravaAccessToken == null || stravaAccessToken.equals("")) ? "" : "********"));

		stravaRefreshToken = prefs.getString("strava_refresh_token", "");
		logMessage("strava_refresh_token = " + ((stravaRefreshToken == null || stravaRefreshToken.equals("")) ? "" : "********"));

		stravaExpiresAt = prefs.getLong("strava_expires_at", 0);

		String stravaExpDate = "";
		if (stravaExpiresAt > 0)
			stravaExpDate = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(stravaExpiresAt * 1000L);
		logMessage("strava_expires_at = " + stravaExpDate);

		// Without a refresh token all four Strava values are cleared, so stravaClient below is
		// handed empty values instead of a partial login.
		if (stravaRefreshToken.equals(""))
			{
			stravaUser         = "";
			stravaAccessToken  = "";
			stravaRefreshToken = "";
			stravaExpiresAt    = 0;
			}

		// Done after the clearing above so the client always matches the fields.
		stravaClient.setAccessToken(stravaAccessToken);
		stravaClient.setRefreshToken(stravaRefreshToken);
		stravaClient.setExpiresAt(stravaExpiresAt);

		/*----------------------------------------*/
		logMessage("");
		logMessage("version_code_old = " + previousVersionCode);

		// The stored build time is only formatted for the log here.
		long epochTime = prefs.getLong("build_time", 0);
		String dateString = "";
		if (epochTime > 0)
			dateString = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(epochTime * 1000L);
		logMessage("build_time = " + dateString);

		/*----- basic settings -----*/
		accuracyFilter = prefs.getFloat("accuracy_filter", defaultAccuracyFilter);
		logMessage("accuracy_filter = " + accuracyFilter);

		ascentEps = prefs.getFloat("ascent_eps", defaultAscentEps);
		logMessage("ascent_eps = " + ascentEps);

		pointMindist = prefs.getFloat("point_mindist", defaultPointMindist);
		logMessage("point_mindist = " + pointMindist);

		breakLimit = prefs.getLong("break_limit", defaultBreakLimit);
		logMessage("break_limit = " + breakLimit);

		trackSimplifyEps = prefs.getFloat("track_simplify_eps", defaultSimplifyEps);
		logMessage("track_simplify_eps = " + trackSimplifyEps);

		trackSimplifyBound = prefs.getInt("track_simplify_bound", defaultSimplifyBound);
		logMessage("track_simplify_bound = " + trackSimplifyBound);

		displayTimeout    = prefs.getLong("display_timeout", 0);
		logMessage("display_timeout = " + displayTimeout);

		displayBrightness = prefs.getInt("display_brightness", 0);
		logMessage("display_brightness = " + displayBrightness);

		trackAutoStart    = prefs.getBoolean("track_auto_start", false);
		logMessage("track_auto_start = " + trackAutoStart);

		// The default is the field's current value, so an unset key leaves srtm3CalibrationDist as
		// it was; the lap settings below follow the same pattern.
		srtm3CalibrationDist = prefs.getFloat("srtm3_calibration_dist", srtm3CalibrationDist);
		logMessage("srtm3_calibration_dist = " + srtm3CalibrationDist);

		// Copied into the static defaults of DialogFragmentBuilder and CustomAlertBuilder so
		// dialogs built after this point use the stored style.
		dialogStyle       = prefs.getInt("dialog_style", defaultDialogStyle);
		DialogFragmentBuilder.defaultStyle = dialogStyle;
		CustomAlertBuilder.defaultTheme = dialogStyle;
		logMessage("dialog_style = " + dialogStyle);

		menuStyle       = prefs.getInt("menu_style", defaultMenuStyle);
		logMessage("menu_style = " + menuStyle);

		distanceUnit        = prefs.getInt("unit_system", 0);
		logMessage("unit_system = " + distanceUnit);

		useBarometerAltitude  = prefs.getBoolean("use_barometer_altitude", true);
		logMessage("use_barometer_altitude = " + useBarometerAltitude);

		useSrtm3Altitude  = prefs.getBoolean("use_srtm3_altitude", true);
		logMessage("use_srtm3_altitude = " + useSrtm3Altitude);

		liveTracking      = prefs.getBoolean("live_tracking", true);
		logMessage("live_tracking = " + liveTracking);

		// The show_help_buttons key fills useMetricUnits, matching how saveConfig writes it.
		useMetricUnits    = prefs.getBoolean("show_help_buttons", true);
		logMessage("show_help_buttons = " + useMetricUnits);

		/*----- map dislay settings -----*/
		mapTileSource = prefs.getString("map_tile_source", defaultMapTileSource);
		logMessage("map_tile_source = " + mapTileSource);

		mapShowWaypoints = prefs.getBoolean("map_show_waypoints", false);
		logMessage("map_show_waypoints = " + mapShowWaypoints);

		mapSrtm3Points = prefs.getBoolean("map_srtm3_points", false);
		logMessage("map_srtm3_points = " + mapSrtm3Points);

		mapCalibrationPoints = prefs.getBoolean("map_calibration_points", false);
		logMessage("map_calibration_points = " + mapCalibrationPoints);

		mapTrackWidth = prefs.getInt("map_track_width", defaultMapTrackWidth);
		logMessage("map_track_width = " + mapTrackWidth);

		mapPointWidth = prefs.getInt("map_point_width", defaultMapPointWidth);
		logMessage("map_point_width = " + mapPointWidth);

		mapTrackColor = prefs.getInt("map_track_color", defaultMapTrackColor);
		logMessage("map_track_color = " + mapTrackColor);

		mapCourseWidth = prefs.getInt("map_course_width", defaultMapCourseWidth);
		logMessage("map_course_width = " + mapCourseWidth);

		mapCourseColor = prefs.getInt("map_course_color", defaultMapCourseColor);
		logMessage("map_course_color = " + mapCourseColor);

		mapExternalSd = prefs.getBoolean("map_external_sd", false);
		logMessage("map_external_sd = " + mapExternalSd);

		/*----- signals -----*/
		logMessage("");
		acousticSignalsVolume = prefs.getInt("acoustic_signals_volume", defaultSignalVolume);
		logMessage("acoustic_signals_volume = " + acousticSignalsVolume);

		for (int i = 0; i < 16; i++)
			{
			// Each of the 16 slots falls back to its own entry in defaultSoundNames and
			// defaultSoundUris; signalLabels is used only for the log line.
			soundNames[i] = prefs.getString("sound_name" + i, defaultSoundNames[i]);
			soundUris[i] = prefs.getString("sound_uri" + i, defaultSoundUris[i]);
			logMessage(formatLocalized("%2d %s  %s/%s", i, signalLabels[i],
					soundNames[i], soundUris[i]));
			}
 
	 	/*----------------------------------------*/
		logMessage("");

		for (int i = 0; i < 3; i++)
			{
			// Each ascent limit falls back to the matching entry of defaultAscentLimits.
			ascentLimits[i] = prefs.getInt("ascent_limit" + i, defaultAscentLimits[i]);
			logMessage("ascent_limit" + i + " = " + ascentLimits[i]);
			}

		ascentNotifyInterval = prefs.getInt("ascent_notify_interval", defaultAscentNotify);
		logMessage("ascent_notify_interval = " + ascentNotifyInterval);

		distanceNotifyInterval = prefs.getInt("distance_notify_interval", defaultDistanceNotify);
		logMessage("distance_notify_interval = " + distanceNotifyInterval);

		/*----------------------------------------*/
		logMessage("");

		// Slot 0 is forced to name ECG and uri ecg unless it is "silent", so whatever else was
		// stored for it is replaced and the slot has only these two states.
		if (!soundUris[0].equals("silent"))
			{
			soundNames[0] = "ECG";
			soundUris[0] = "ecg";
			}

		/*----- lap settings -----*/
		autoLapMode = prefs.getInt("lap_auto_mode", autoLapMode);
		logMessage("lap_auto_mode = " + autoLapMode);

		lapAutoTime = prefs.getInt("lap_auto_time", lapAutoTime);
		logMessage("lap_auto_time = " + lapAutoTime);

		lapAutoDist = prefs.getInt("lap_auto_dist", lapAutoDist);
		logMessage("lap_auto_dist = " + lapAutoDist);

		trackLabels1 = prefs.getString("track_labels1", defaultSports);
		logMessage("track_labels1 = " + trackLabels1);

		trackLabels2 = prefs.getString("track_labels2", defaultTrackLabels2);
		logMessage("track_labels2 = " + trackLabels2);

		trackLabels3 = prefs.getString("track_labels3", defaultTrackLabels3);
		logMessage("track_labels3 = " + trackLabels3);

		/*----- misc settings -----*/
		homeLocRemind     = prefs.getBoolean("home_loc_remind", true);
		logMessage("home_loc_remind = " + homeLocRemind);

		permissionsRemind = prefs.getBoolean("permissions_remind", true);
		logMessage("permissions_remind = " + permissionsRemind);

		/*----- bluetooth settings -----*/
		btHrateAutoConnect    = prefs.getBoolean("bt_hrate_auto_connect", true);
		logMessage("bt_hrate_auto_connect = " + btHrateAutoConnect);

		btPowerAutoConnect    = prefs.getBoolean("bt_power_auto_connect", true);
		logMessage("bt_power_auto_connect = " + btPowerAutoConnect);

		btCadenceAutoConnect  = prefs.getBoolean("bt_cadence_auto_connect", true);
		logMessage("bt_cadence_auto_connect = " + btCadenceAutoConnect);

		btTempAutoConnect     = prefs.getBoolean("bt_temp_auto_connect", true);
		logMessage("bt_temp_auto_connect = " + btTempAutoConnect);

		btFitnessAutoConnect  = prefs.getBoolean("bt_fitness_auto_connect", true);
		logMessage("bt_fitness_auto_connect = " + btFitnessAutoConnect);

		btHrateConnectName = prefs.getString("bt_hrate_connect_name", "");
		logMessage("bt_hrate_connect_name = " + btHrateConnectName);

		btPowerConnectName = prefs.getString("bt_power_connect_name", "");
		logMessage("bt_power_connect_name = " + btPowerConnectName);

		btCadenceConnectName = prefs.getString("bt_cadence_connect_name", "");
		logMessage("bt_cadence_connect_name = " + btCadenceConnectName);

		btTempConnectName = prefs.getString("bt_temp_connect_name", "");
		logMessage("bt_temp_connect_name = " + btTempConnectName);

		btFitnessConnectName = prefs.getString("bt_fitness_connect_name", "");
		logMessage("bt_fitness_connect_name = " + btFitnessConnectName);

		btHrateConnectAddress = prefs.getString("bt_hrate_connect_address", "");
		logMessage("bt_hrate_connect_address = " + btHrateConnectAddress);

		btPowerConnectAddress = prefs.getString("bt_power_connect_address", "");
		logMessage("bt_power_connect_address = " + btPowerConnectAddress);

		btCadenceConnectAddress = prefs.getString("bt_cadence_connect_address", "");
		logMessage("bt_cadence_connect_address = " + btCadenceConnectAddress);

		btTempConnectAddress = prefs.getString("bt_temp_connect_address", "");
		logMessage("bt_temp_connect_address = " + btTempConnectAddress);

		btFitnessConnectAddress = prefs.getString("bt_fitness_connect_address", "");
		logMessage("bt_fitness_connect_address = " + btFitnessConnectAddress);

		/*----- ant settings -----*/
		antHrateConnectName = prefs.getString("ant_hrate_connect_name", "");
		logMessage("ant_hrate_connect_name  = " + antHrateConnectName);

		antPowerConnectName = prefs.getString("ant_power_connect_name", "");
		logMessage("ant_power_connect_name  = " + antPowerConnectName);

		antCadenceConnectName = prefs.getString("ant_cadence_connect_name", "");
		logMessage("ant_cadence_connect_name  = " + antCadenceConnectName);

		antTempConnectName = prefs.getString("ant_temp_connect_name", "");
		logMessage("ant_temp_connect_name  = " + antTempConnectName);

		/*----- misc settings -----*/
		statusText          = prefs.getString("extra_url", "");
		logMessage("extra_url  = " + statusText);

		/*----- personal data settings -----*/
		userBirthDate = prefs.getLong("user_birth_date",  0);
		logFormatted("user_birth_date = %d", userBirthDate);

		// Unset body data defaults to 180 for height, 70 for weight, 180 for maximum heart rate,
		// 160 for the heart rate limit and 120 for the HRV interval.
		userBodyHeight = prefs.getFloat("user_body_height",  180);
		logFormatted("user_body_height = %.2f", userBodyHeight);

		userBodyWeight = prefs.getFloat("user_body_weight",  70);
		logFormatted("user_body_weight = %.2f", userBodyWeight);

		userHrateMax = prefs.getInt("user_hrate_max",  180);
		logFormatted("user_hrate_max = %d", userHrateMax);

		userHrateLimit = prefs.getInt("user_hrate_limit",  160);
		logFormatted("user_hrate_limit = %d", userHrateLimit);

		hrvRecordingInterval = prefs.getInt("hrv_recording_interval", 120);
		logFormatted("hrv_recording_interval = %d", hrvRecordingInterval);

		/*----- software update -----*/
		if (versionCode != previousVersionCode)
			{
			configReset = true;
			logMessage("software_update: reset_config");
			resetConfig(previousVersionCode);
			}

		logMessage("");
	}


	/*====================================================================*/
	final void readWayPoints()
	{
		// Rebuilds the waypoint list from the files in waypointDir that WptFileFilter accepts, and
		// sets targetLocation from a waypoint named Home.
		logMessage("read_waypoints");

		/*----- load files -----*/
		File[] filelist = waypointDir.listFiles(new WptFileFilter());

		// listFiles returns null when the folder is missing or unreadable; the method then reports
		// it and returns, leaving courseSegments, waypointCount and targetLocation as before.
		if (filelist == null)
			{
			showMessage("wp_files" + ": null");
			return;
			}

		/*----- expand array -----*/
		int n_files = filelist.length;

		// Grows with 256 spare slots and never shrinks; old contents are not copied, but entries 0
		// to n_files - 1 are all rewritten below, and waypointCount marks where valid entries end.
		if (n_files > courseSegments.length)
			{
			courseSegments = new Waypoint[n_files + 256];
			}

		/*----------------------------------------*/
		/* load waypoints                         */
		/*----------------------------------------*/

		if (exportWriter != null)
			exportWriter.clearWaypoints();

		for (int k = 0; k < n_files; k++)
			{
			Waypoint wayPoint = new Waypoint();

			wayPoint.load(filelist[k]);

			// If several files are named Home, the last one loaded wins, and listFiles gives no
			// particular order.
			if (wayPoint.getName().equals("Home"))
				{
				logMessage("Home Waypoint found");
				targetLocation = new Location("gps");
				targetLocation.setLongitude(wayPoint.getLongitude());
				targetLocation.setLatitude(wayPoint.getLatitude());
				targetLocation.setAltitude(wayPoint.getAltitude());

				if (this.mapView != null)
					{
					exportWriter.setCurrentLocation(targetLocation);
					mapView.postInvalidate();
					}
				}

			if (exportWriter != null)
				{
				// Each waypoint is added to the export writer after the clear above, so the writer
				// mirrors this list.
				exportWriter.addWaypoint(wayPoint.getName(), wayPoint.getLocation(), false);
				}

			/*----- store waypoint -----*/
			courseSegments[k] = wayPoint;
			}

		// Set only after every file is loaded, so waypointCount never exceeds the filled part of
		// courseSegments.
		waypointCount = n_files;
		logMessage("num_waypoints = " + waypointCount);
	}


	/*====================================================================*/
	public final void resetAcousticSignals()
	{
		// Restores the 16 signal slots, the signal volume, the ascent limits and both notify
		// intervals to their defaults, then saves and pushes them to the service.
		logMessage("");
		logMessage("reset acoustic signals");

		for (int i = 0; i < 16; i++)
			{
			soundNames[i] = defaultSoundNames[i];
			soundUris[i] = defaultSoundUris[i];
			}

		acousticSignalsVolume = defaultSignalVolume;

		// Cloned so later edits to ascentLimits do not change defaultAscentLimits.
		ascentLimits           = defaultAscentLimits.clone();
		ascentNotifyInterval   = defaultAscentNotify;
		distanceNotifyInterval = defaultDistanceNotify;

		// saveConfig(true) also sends the new values to DataService unless serviceLockCount is
		// above zero.
		saveConfig(true);
	}

	/*====================================================================*/
	public final void resetConfig(int old_code)
	{
		// Restores defaults and finishes with saveConfig(true); old_code decides how much more is
		// reset. Trace: old_code 0 also resets colours, lap settings and signals, and since
		// resetAcousticSignals saves too, saveConfig runs three times; old_code 1500 resets
		// colours and signals and saves twice; old_code 2000 saves once.
		logMessage("");
		logMessage("reset config: old_code = " + old_code);

		/*----- basic settings -----*/
		serverHost = serverHostOptions[0];
		xServerHost = xServerHostOptions[0];
		backupHost = backupHostOptions[0];

		// Same host selection as in readConfig, applied so gpsListener follows the reset host at
		// once.
		if (gpsListener != null)
			{
        	if (useDeveloperHost)
        		gpsListener.setUpdateHost(backupHost);
        	else
        		gpsListener.setUpdateHost(serverHost);
        	}

		permissionsRemind  = true;
		useSrtm3Altitude   = true;
		useBarometerAltitude = true;
		homeLocRemind      = true;
		useMetricUnits     = true;
		liveTracking       = true;
		btHrateAutoConnect= true;
		btPowerAutoConnect= true;
		btCadenceAutoConnect= true;
		btTempAutoConnect=true;
		btFitnessAutoConnect=true;

		displayTimeout = 0;
		displayBrightness = 0;

		accuracyFilter = defaultAccuracyFilter;
		ascentEps = defaultAscentEps;
		breakLimit = defaultBreakLimit;
		pointMindist = defaultPointMindist;
		trackSimplifyEps = defaultSimplifyEps;
		trackSimplifyBound = defaultSimplifyBound;
		trackAutoStart = false;
		srtm3CalibrationDist = defaultSrtm3Dist;
		dialogStyle = defaultDialogStyle;
		DialogFragmentBuilder.defaultStyle = dialogStyle;
		CustomAlertBuilder.defaultTheme = dialogStyle;
		menuStyle   = defaultMenuStyle;
		// Language returns to systemLanguage through applyLanguage, and the unit system becomes 1
		// for the country code US in any letter case and 0 elsewhere.
		applyLanguage(systemLanguage);
		distanceUnit = localeCountry.equalsIgnoreCase("US") ? 1 : 0;

		/*----- map display settings -----*/
		mapTileSource = defaultMapTileSource;
		mapExternalSd = false;
		mapShowWaypoints = false;
		mapCalibrationPoints = false;
		mapSrtm3Points = false;
		mapTrackWidth = defaultMapTrackWidth;
		mapCourseWidth = defaultMapCourseWidth;
		mapPointWidth  = defaultMapPointWidth;
		mapTrackColor = defaultMapTrackColor;
		mapCourseColor = defaultMapCourseColor;

		// Pushes the reset map values to exportWriter right away rather than leaving the overlay
		// with the old ones.
		applyMapSettings();

		/*----- colors -----*/
		if (old_code <= 1780)
			selectColorTheme(2);

		/*----- signals -----*/
		if (old_code <= 1780)
			resetAcousticSignals();

		/*----- laps -----*/
		if (old_code == 0)
			{
			// Only old_code 0 also resets the lap mode, the lap time and distance, and the three
			// track label lists.
			autoLapMode = 0;
			lapAutoTime = 60;
			lapAutoDist = 10;
			trackLabels1 = defaultSports;
			trackLabels2 = defaultTrackLabels2;
			trackLabels3 = defaultTrackLabels3;

			resetAcousticSignals();
			}

		saveConfig(true);
	}

	/** The map settings to the map's overlay. */
	final void applyMapSettings()
	{
		// Does nothing until exportWriter exists. The setter names differ from the settings: map
		// point width sets the dot size, course width the point width, course colour the secondary
		// colour, track colour the main colour, SRTM3 points the grid and calibration points the
		// secondary display.
		if (exportWriter != null)
			{
			exportWriter.setDotSize(mapPointWidth);
			exportWriter.setLineWidth(mapTrackWidth);
			exportWriter.setPointWidth(mapCourseWidth);
			exportWriter.setShowWaypoints(mapShowWaypoints);
			exportWriter.setSecondaryColor(mapCourseColor);
			exportWriter.setMainColor(mapTrackColor);
			exportWriter.setGridEnabled(mapSrtm3Points);
			exportWriter.setShowSecondary(mapCalibrationPoints);
			}
	}

	/*====================================================================*/
	public final void setLocation(Location location,
			                      double x, double y, double z, double b,
			                      double alt, double rh, double p, double temp)
	{
		// Stores the latest location and sensor readings and counts the call. Values land by
		// position in fields with other names: alt goes to odometerDistance, rh to
		// currentDistance, p to speed and temp to rotationAngle, so callers must keep this
		// argument order.
		lastLocation = location;

	    sensorUpdateCount++;

	    sensorValues[0] = x;
	    sensorValues[1] = y;
	    sensorValues[2] = z;

	    sensorValue = b;
	    odometerDistance = alt;
	    speed = p;
	    rotationAngle = temp;
	    currentDistance = rh;
	}

	/*====================================================================*/
	public final void openFileViewer(File file)
	{
		logMessage("");
		logMessage("Start FileViewer: " + file.getPath());

		// Passes the file path and a menu icon resource id to FileViewerActivity; nothing comes
		// back.
		Bundle bundle_ = new Bundle();
		bundle_.putString("file_name", file.getPath());
		bundle_.putInt   ("menu_image", R.drawable.action_menu_white48);

		Intent intent = new Intent(this, FileViewerActivity.class);
		intent.putExtras(bundle_);
		startActivity(intent);
	}

	/*====================================================================*/
	public final void sendServiceCommand(String cmd, String param1, String param2)
	{
		// While serviceLockCount is above zero, commands are dropped rather than queued, so
		// anything sent during that time never reaches the service.
		if (serviceLockCount > 0)
			return;

		// activityRef is the context for the explicit intent; null parameters are left out of the
		// extras rather than stored as null.
		Intent intent = new Intent(activityRef, DataService.class);
		intent.putExtra("cmd", cmd);

		if (param1 != null)
			intent.putExtra("param1", param1);

		if (param2 != null)
			intent.putExtra("param2", param2);

		try
			{
			// From API 26, starting a service from the background needs startForegroundService,
			// after which the service must call startForeground within the system time limit. Any
			// exception, such as a start refused by the system, is logged and swallowed.
			if (Build.VERSION.SDK_INT < 26)
				startService(intent);
			else
				startForegroundService(intent);
			}
		catch (Exception e)
			{
			logMessage("ERROR: CANNOT START SERVICE");
			logMessage(e.toString());
			}
	}

	/*====================================================================*/
	public final void startProgressAnimation(int milliSeconds, Runnable endCallback)
	{
		// Shows the progress views and hides the icon views, sizes the ring from the screen width,
		// then either runs a spin animation for milliSeconds or, when that is 0, only schedules
		// endCallback.
		long duration = milliSeconds;

		iconTop.setVisibility(View.GONE);
		iconBottom.setVisibility(View.GONE);
		iconLabel.setVisibility(View.GONE);
		progressRing.setVisibility(View.VISIBLE);
		progressRingBack.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressPanel.setVisibility(View.VISIBLE);

		// Ring geometry, e.g. screenWidth 1080: margin 162, size 540, height 81 + 540 = 621,
		// border (int)64.8 = 64, border2 128, step (540 - 128) / 256 = 1.609375, left pad (int)(64
		// - 0.80) = 63, top pad (int)(64 + 1.61) = 65.
		int RING_MARGIN = (int)(screenWidth * 0.15f);
		int RING_SIZE   = screenWidth / 2;
		int RING_HEIGHT = RING_MARGIN/2 + RING_SIZE;
		int RING_BORDER = (int)(RING_SIZE * 0.12f);
		int RING_BORDER2 = RING_BORDER * 2;
		float RING_STEP = (RING_SIZE - RING_BORDER2) / 256.0f;
		int PAD_LEFT    = (int)(RING_BORDER - RING_STEP * 0.5);
		int PAD_TOP     = (int)(RING_BORDER + RING_STEP);

		progressRing.getLayoutParams().width = RING_SIZE;
		progressRing.getLayoutParams().height = RING_HEIGHT;
		progressRingBack.getLayoutParams().width = RING_SIZE;
		progressRingBack.getLayoutParams().height = RING_HEIGHT;
		// Left plus right and top plus bottom padding each add up to twice the border, so the ring
		// keeps the inner size of the back ring but is shifted by part of a step; in the example
		// it gets 63, 65, 65, 63 against the back's 64, 226, 64, 64.
		progressRing.setPadding(PAD_LEFT, PAD_TOP, RING_BORDER2 - PAD_LEFT, RING_BORDER2 - PAD_TOP);
		progressRingBack.setPadding(RING_BORDER, RING_MARGIN + RING_BORDER, RING_BORDER, RING_BORDER);

		/*----------------------------------------*/
		/* skip animation                         */
		/*----------------------------------------*/
		if (duration == 0)
			{
			// With a duration of 0 the layout is still set up, and endCallback runs on uiHandler
			// after 500 ms, the same delay as the animation's start offset.
			if (endCallback != null)
				{
				uiHandler.postDelayed(endCallback, 500);
				}

			return;
			}

		/*----------------------------------------*/
		/* start animation                        */
		/*----------------------------------------*/
		progressAnimating = false;
		// The animation starts after a 500 ms offset, runs once at constant speed for the given
		// duration and is not kept after it ends; AnimationEndRunner receives endCallback.
		// setDuration throws for a negative value.
		Animation animation = new RotateSpinAnimation(this, milliSeconds);
		animation.setAnimationListener(new AnimationEndRunner(this, endCallback));
		animation.setStartOffset(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(duration);
		animation.setRepeatCount(0);
		animation.setFillAfter(false);

		// progressBar's maximum equals the duration in milliseconds, so progress values are in the
		// same unit.
		progressBar.setMax((int)duration);
		progressBar.setProgress(0);
		progressRing.setAnimation(animation);
	}

	/*====================================================================*/
	public final void openCourseList(String selected)
	{
		// Opens the list on the course folder, optionally preselecting one track, with request
		// code 9008; the result returns to onActivityResult.
		logMessage("Start Course List");

		Intent intent = new Intent(this,  TrackListActivity.class);

		if (selected != null)
			intent.putExtra("extra_selected_track", selected);

		intent.putExtra("extra_server_host", serverHost);
		// The server port is passed as the fixed value 9667 in every list launcher here.
		intent.putExtra("extra_server_port", 9667);
		intent.putExtra("extra_track_folder", courseFolder.getPath());

		/*----- check external memory -----*/
		if (sdExternalDir != null)
			intent.putExtra("sd_external_path", sdExternalDir.getPath());

		intent.putExtra("extra_language", defaultLanguage);
		intent.putExtra("extra_unit_system", distanceUnit);
		intent.putExtra("extra_dialog_style", dialogStyle);
		// extra_show_help carries useMetricUnits, the field behind the show_help_buttons key.
		intent.putExtra("extra_show_help", useMetricUnits);

    	startActivityForResult(intent, 9008);
	}

	/*====================================================================*/
	public final void openHelp(String page)
	{
		// page is a path relative to the app's help assets, opened in WebViewActivity1 with
		// webViewScale divided by 4 as its scale.
		String url = "file:///android_asset/help/" + page;

		logMessage("Start WebView");
		logMessage("url = " + url);

		Intent intent = new Intent(this, WebViewActivity1.class);
		intent.putExtra("url", url );
		intent.putExtra("scale", webViewScale / 4);

		startActivity(intent);
	}

	/*====================================================================*/
	public final void openStravaAuth()
	{
		// Builds an OAuth authorisation request with response_type=code, asking for activity read
		// and write scopes; the authorisation code comes back through the redirect_uri given here.
		String request_url = "https://www.strava.com/oauth/authorize?" + 
				"client_id=YOUR_CLIENT_ID&" +
				"response_type=code&" +
				"redirect_uri=http://fitness-app.example/android/app/strava_redirect.html&" +
				"state=mystate&" +
				"approval_prompt=auto&" +
				"scope=activity:write,activity:read";
		// The system property stracks.strava, when set, replaces the scheme and host, leaving the
		// query string intact.
		request_url = request_url.replace("https://www.strava.com", System.getProperty("stracks.strava", "https://www.strava.com"));


	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(request_url));
	    // Limited to the Chrome package; when Chrome is missing, startActivity throws
	    // ActivityNotFoundException and the message below is shown instead.
	    i.setPackage("com.android.chrome");

	    try
	    	{
	    	startActivity(i);
	    	}
	    catch (Exception e)
	    	{
	    	showMessage("Google Chrome not available.");
	    	}
	}

	final String formatHoursMinutes(long time)
	{
		// Converts milliseconds to whole seconds by truncation, then splits hours and minutes;
		// seconds are dropped, not rounded, and hours do not wrap at 24. Example: 3,725,000 ms is
		// 3725 s, so h = 1, m = 2 and the text is 01:02; 90,000,000 ms gives 25:00.
		int sec = (int)(time / 1000);

	   	int h = sec / 3600;
	   	int m = (sec - 3600 * h) / 60;

	   	return formatLocalized("%02d:%02d", h, m);
	}

	final String formatHoursMinutesSeconds(long time)
	{
		// Example: 3,725,000 ms gives h = 1, m = 2, s = 3725 - 3600 - 120 = 5, so 01:02:05.
		int sec = (int)(time / 1000);

	   	int h = sec / 3600;
	   	int m = (sec - 3600*h) / 60;
	   	int s = (sec - 3600*h - 60*m);

	   	return formatLocalized("%02d:%02d:%02d", h, m, s);
	}

	final String formatMinutesSeconds(long time)
	{
		// Minutes are not capped at 59: 3,725,000 ms is 3725 s, m = 62, s = 5, giving 62:05.
		int sec = (int)(time / 1000);

	   	int m = sec / 60;
	   	int s = sec - 60*m;

	   	return formatLocalized("%02d:%02d", m, s);
	}

 	/*====================================================================*/
	public final void openTrackList()
	{
		// Unlike openCourseList, uses trackFolder and, while recording, adds the current
		// recording's file name; opened with request code 9002.
		logMessage("Start Track List");

		Intent intent = new Intent(this,  TrackListActivity.class);
		intent.putExtra("extra_server_host", serverHost);
		intent.putExtra("extra_server_port", 9667);
		intent.putExtra("extra_track_folder", trackFolder.getPath());

		/*----- check external memory -----*/
		if (sdExternalDir != null)
			intent.putExtra("sd_external_path", sdExternalDir.getPath());

		intent.putExtra("extra_language", defaultLanguage);
		intent.putExtra("extra_unit_system", distanceUnit);
		intent.putExtra("extra_dialog_style", dialogStyle);
		intent.putExtra("extra_show_help", useMetricUnits);

		if (recording)
			intent.putExtra("extra_current_track", recorder.getFile().getName());

		startActivityForResult(intent, 9002);
	}

	/*====================================================================*/
	public final void openTrackUpload(int upload_mask, File file)
	{
		logMessage(formatLocalized("Start Track List: Upload (mask = %d)", upload_mask));

		// Started without a result, with the file path and upload_mask added; it carries no
		// show-help extra.
		Intent intent = new Intent(this,  TrackListActivity.class);
		intent.putExtra("extra_server_host", serverHost);
		intent.putExtra("extra_server_port", 9667);
		intent.putExtra("extra_track_folder", trackFolder.getPath());
		intent.putExtra("extra_file_path", file.getPath());

		/*----- check external memory -----*/
		if (sdExternalDir != null)
			intent.putExtra("sd_external_path", sdExternalDir.getPath());

		intent.putExtra("extra_language", defaultLanguage);
		intent.putExtra("extra_unit_system", distanceUnit);
		intent.putExtra("extra_dialog_style", dialogStyle);
		intent.putExtra("extra_upload_mask", upload_mask);

		startActivity(intent);
	}

 	/*====================================================================*/
	public final int dpToPx(float dp)
	{
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		// densityDpi / 160 is the scale from dp to pixels, and adding 0.5 before truncating rounds
		// positive values to the nearest integer. Example: densityDpi 480 gives factor 3, so 10.2
		// dp is 30.6 + 0.5, which truncates to 31.
		int px = (int)(dp * (displayMetrics.densityDpi / 160f) + 0.5);
		return px;
	}

 	/*====================================================================*/
	public final int pxToDp(float px)
	{
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		// The inverse of dpToPx with the same rounding; at densityDpi 480, 31 px is 10.33 + 0.5,
		// truncated to 10, and 10 dp converts back to 30 px, so a round trip can shift by a unit.
		int dp = (int)(px / (displayMetrics.densityDpi / 160f) + 0.5);
		return dp;
	}

 	/*====================================================================*/
	public final void logFormatted(String format, Object... args)
	{
		// Formats through formatLocalized before logging, so the same format rules apply as for
		// the service string in saveConfig.
		logMessage(formatLocalized(format, args));
	}
}
