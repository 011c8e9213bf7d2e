package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.net2.RemoteFileClient;

import com.cyratia.stracks.sTracksActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class VersionUpdater {
	String			updateHost = "updates.example";
	String 			packageName;
	DialogFragmentBuilder dialog = null;
	TextView 		statusText = null;
	TextView 		progressText = null;
	ProgressBar 	progressBar = null;
	CheckBox 		releaseNotesBox = null;
	String 			appName;
	File			download_dir;
	String 			apkName;
	String 			appKey;
	String 			remotePath;
	float 			localVersion = 0;
	float 			remoteVersion = 0;
	String			flavor = "";
	String 			remoteRevision = "";
	String 			remoteBuildTime = "";
	String 			userName = "unknown.user";
	int 			screenWidth, screenHeight;
	float 			maxMemoryMb;
	float 			freeSpaceGb;
	boolean 		hasBarometer = false;
	String 			extraParams = "&ant=0";
	SharedPreferences 	prefs;
	String 			errorMessage = null;
	boolean			checkingUpdate = false;
	boolean 		pending = false;
	boolean 		downloadStarted = false;
	boolean 		cancelled = false;

	/**
	 * Formats with Locale.US so decimals always use '.', whatever the device locale. Any
	 * formatting error yields an empty string instead of throwing.
	 */
	static String format3(String fmt, Object... args) {
		String s = "";
		try       { s = String.format(Locale.US, fmt, args); }
		catch (Exception e) {}
		return s;
	}

	Activity activity = null;

	/**
	 * Handler() binds to the Looper of the constructing thread, so this object must be created on
	 * a thread that has one. Posted tasks run on that thread.
	 */
	Handler handler = new Handler();
	File apk_file;

	// ---- ctor ----------------------------------------------------------

	public VersionUpdater(sTracksActivity activity, File download_dir, float version)
	{
		this.activity = activity;
		packageName = activity.getPackageName();
		this.download_dir = download_dir;

		appName = "sTracks";
		apkName = appName + ".apk";

		log("");
		log("SoftwareUpdate");

		this.localVersion = version;
		appKey = "stracks";
		remotePath = "www/android/" + appKey;

		WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point sz = new Point();
		display.getSize(sz);
		int w = sz.x;
		int h = sz.y;
		screenWidth = w;
		screenHeight = h;

		final float MB = 1024.0f*1024.0f;
		maxMemoryMb = Runtime.getRuntime().maxMemory()/MB;
		log(format3("Max Memory : %5.1f MB",  maxMemoryMb));

		SensorManager sensorManager = (SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		hasBarometer = barometer != null;

		final float GB = 1024.0f*1024.0f*1024.0f;
		File	dir = this.activity.getFilesDir(); // data/data/...
		StatFs stat = new StatFs(dir.getPath());
		long bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		freeSpaceGb = bytesAvailable/GB;

		log(format3("Free Space : %5.1f GB",  freeSpaceGb));

		apk_file = new File(download_dir, appName + ".apk");
		log("apk_file: " + apk_file.getPath());
	}

	/**
	 * Prints three decimals and then drops at most one trailing zero. For example, 1.25 gives
	 * "1.250" and then "1.25", while 2.0 gives "2.000" and then "2.00".
	 */
	static String formatVersion(float version) {
		String ver = format3("%.3f", version);
		if (ver.endsWith("0")) return ver.substring(0, ver.length() - 1);
		else return ver;
	}

	public abstract void log(String s);

	final void showUpdateDialog(String message) {
		DialogFragmentBuilder dialog = new DialogFragmentBuilder(activity);
		dialog.setTitle("Program Update");
		dialog.setMessage(message);
		dialog.setPositiveButton("ok", new DismissOnClickListener(this, 0));
		handler.post(new DialogShowTask(dialog));
	}

	/**
	 * The log line turns every '&' into a space, so each parameter should start with '&' to stay
	 * separated.
	 */
	public final void appendExtraParam(String param) {
		this.extraParams = this.extraParams + param;
	}

	/**
	 * An empty build time triggers a fresh fetch. A fetch that keeps failing is therefore repeated
	 * on every call.
	 */
	public final String getRemoteBuildTime() {
		if (remoteBuildTime.equals("")) checkRemoteVersion();
		return remoteBuildTime;
	}

	/**
	 * A zero version means "not fetched or unparseable", so every call refetches until a nonzero
	 * value arrives.
	 */
	public final float getRemoteVersion() {
		if (remoteVersion == 0) checkRemoteVersion();
		return remoteVersion;
	}

	/**
	 * Clears the cached remote values so the getters refetch from the new host.
	 */
	public final void setUpdateHost(String host) {
		this.updateHost = host;
		remoteRevision = "";
		remoteVersion = 0;
		remoteBuildTime = "";
	}

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
		remotePath = "www/android/" + appKey;
	}

	public final void clearExtraParams() {
		this.extraParams = "";
	}

	public final void loadPreferences() {
		prefs = activity.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
	}

	public final void setFlavor(String flavor) { this.flavor = flavor; }

	public final void setUserName(String userName) { this.userName = userName; }

	public abstract void showError(String m);

	public final void scheduleUpdate(boolean silent, float new_version) {
		handler.post(new UpdateDialogTask(this, silent, new_version));
	}

	/**
	 * A missing download folder aborts before the preference is written or the download starts.
	 */
	final void startDownload(boolean silent, float new_version) {
		log("program update: version = " + new_version);

		downloadStarted = true;
		errorMessage = null;
		if (!download_dir.exists())
		{
			errorMessage = "Cannot access download folder.";
			log("Cannot access download folder.");
			showError(errorMessage);
			if (dialog != null && dialog.isShowing2()) dialog.dismiss();
			return;
		}

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("release_notes", silent);
			editor.commit();
		}

		// With version 1.25 the file is "sTracks-1.25.apk". A version of 0 or less gives
		// "sTracks.apk".
		apkName = appName;
		if (new_version > 0) apkName += "-" + formatVersion(new_version);
		apkName += ".apk";
		new DownloadInstallTask(this, new_version).start();
	}

	public final void checkRemoteVersion() {
		String path = remotePath;

		log("");
		log("updateRemoteVersion");
		log("update_host = " + updateHost);
		log("path = " + path);

		long timeMillis = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String str_date = sdf.format(timeMillis);
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		String str_time = sdf2.format(timeMillis);

		String str_version = formatVersion(localVersion);
		if (flavor != null)
			str_version += "-" + flavor;
		String android_id = "Android-" + android.os.Build.VERSION.RELEASE
								+ "/" + android.os.Build.VERSION.SDK_INT;
		// Fixed-width columns keep the usage log lines aligned.
		String args = "";
		args += str_date + "  " + str_time + "  ";
		args += format3("%-16s", userName);
		args += " " + appName;
		args += " " + format3("%-12s", str_version);
		args += " " + format3("%-18s", android_id);
		args += " " + format3("%-12s", android.os.Build.MODEL);
		args += " " + format3("%dx%d", screenWidth, screenHeight);
		args += " " + format3("%4.0f MB", maxMemoryMb);
		args += " " + format3("%5.1f GB", freeSpaceGb) + " ";
		if (hasBarometer) args += " baro";
		args += " " + extraParams.replaceAll("&", " ");

		new UpdateLogTask(this, args, path).start();

		String[] raw_path = {path + "/version.txt", path + "/revision.txt", path + "/buildtime.txt"};
		RemoteFileClient comm = new RemoteFileClient(updateHost);
		String result = comm.catFiles(raw_path);

		// On connect failure the earlier remote values are kept. The reset below only happens once
		// a reply arrives.
		if (result == null) {
			log("software_update: connect failed.");
			return;
		}

		String[] words = result.split("\\s+");
		remoteVersion = 0;
		remoteRevision = "";
		remoteBuildTime = "";
		// The reply is whitespace-separated: version, revision, then a build time of up to two
		// words, such as a date and a time.
		try { remoteVersion = Float.parseFloat(words[0]); } catch (Exception e) {}
		if (words.length > 1) remoteRevision = words[1];
		if (words.length > 2) remoteBuildTime = words[2];
		if (words.length > 3) remoteBuildTime += " " + words[3];

		log("remote_version = " + remoteVersion);
		log("remote_revision = " + remoteRevision);
		log("remote_build_time = " + remoteBuildTime);
	}

	final int dpToPx(float dp) {
		// 160 dpi is the baseline density. For example, 10 dp at 480 dpi gives a scale of 3, so 30
		// px.
		final float scale = activity.getResources().getDisplayMetrics().densityDpi/160.0f;
		// Adding 0.5 before the cast rounds non-negative values to the nearest pixel.
		return (int)(dp*scale + 0.5);
	}
}
