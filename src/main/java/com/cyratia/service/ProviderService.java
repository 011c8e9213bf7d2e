/*
 * Runs as a background agent of the accessory SDK that serves a paired watch over a socket
 * connection. It accepts peer connection requests, keeps the accepted socket as a
 * ServiceConnection, and answers text commands from the watch with HTML snippets built from the
 * track fields. Commands also switch the screen state, start a track (after a background-location
 * check on newer Android) or stop the service. onCreate opens a log file, reads preferences,
 * registers a receiver and puts the service in the foreground; updateNotification later refreshes
 * that notification with the device name and screen state. Every reply to the watch passes through
 * sendToWatch, which drops it when no connection is held.
 */
package com.cyratia.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import app.binder.AppBinder;
import com.cyratia.stracks.R;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAccessory;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import sdk.SsdkUnsupportedException;
import util.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ProviderService extends SAAgent {

	static final String TAG = "ProviderService";

	/**
	 * Returned from every onBind call.
	 */
	final AppBinder binder = new AppBinder();

	NotificationManager notificationManager;
	Notification.Builder notificationBuilder;
	/**
	 * Set when a connection response succeeds and cleared when the connection is lost; sendToWatch
	 * checks it for null before writing.
	 */
	ServiceConnection connection = null;
	String packageName;
	/**
	 * Null when the log file could not be opened, in which case log writes only to Logcat.
	 */
	FileWriter logWriter;
	BroadcastReceiver receiver;

	/**
	 * Kept in step with the watch's SCREEN ON and SCREEN OFF commands; GET requests for screens
	 * are answered only while it is true, and it picks the notification color.
	 */
	boolean screenOn  = true;
	/**
	 * Sent back to the watch in the reply to GET PROVIDER.
	 */
	int providerId    = 3;
	int mode          = 0;
	int threshold     = 100;
	int state         = 0;
	int timeout       = 10*1000;
	/**
	 * Loaded from preferences; the value "Deutsch" switches the permission texts to German, and
	 * any other value gives English.
	 */
	String language   = "English";

	String userName       = "";
	String deviceName     = "";
	String productId      = "";

	/**
	 * Pending alert for the watch: while alertMessage is set and alertCount is above zero, each
	 * GET request shows this alert instead of the requested screen and lowers the count by one.
	 */
	String alertTitle   = null;
	String alertMessage = null;
	int alertCount      = 0;

	// State
	String trackState     = "stopped";
	/**
	 * Read when building the watch's main screen: trackState is compared with "stopped", "moving"
	 * and "break", distance is in metres, and elapsed and paused times are in milliseconds.
	 */
	String trackName      = "No Track";
	float distance        = 0;
	int elevationGain     = 0;
	int heartRate         = 0;
	int maxHeartRate      = 0;
	float speed           = 0;
	long elapsedMillis    = 0;
	long pausedMillis     = 0;
	/**
	 * -1 marks that no course is active, so the course screen shows a notice instead of
	 * courseDistance; onCourse false paints the distance red.
	 */
	double courseTarget   = -1.0;
	double courseDistance  = 0;
	boolean onCourse       = true;

	@Override
	protected void F(SAPeerAgent peerAgent) {
		log("onServiceConnectionRequested"); 
		k(peerAgent);
	}

	@Override
	protected void G(SAPeerAgent peerAgent, com.samsung.android.sdk.accessory.a0_2 socket, int result) {

		String resultString = "";
		// Maps the listed result codes to readable names for the log only; any other code logs an
		// empty name.
		switch (result) {
		case 0:
			resultString = "CONNECTION_SUCCESS";
			break;
		case 1029:
			resultString = "CONNECTION_ALREADY_EXIST";
			break;
		case 1040:
			resultString = "CONNECTION_DUPLICATE_REQUEST";
			break;
		case 1028:
			resultString = "CONNECTION_FAILURE_DEVICE_UNREACHABLE";
			break;
		case 1033:
			resultString = "CONNECTION_FAILURE_INVALID_PEERAGENT";
			break;
		case 1280:
			resultString = "CONNECTION_FAILURE_NETWORK";
			break;
		case 1030:
			resultString = "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE";
			break;
		case 1031:
			resultString = "CONNECTION_FAILURE_PEERAGENT_REJECTED";
			break;
		case 1037:
			resultString = "CONNECTION_FAILURE_SERVICE_LIMIT_REACHED";
			break;
		}
		log("onServiceConnectionResponse: "+resultString);

		// Only a successful result with a socket continues; every other outcome is logged and
		// leaves the previous connection and notification untouched.
		if (result != 0) {
			return;
		}

		if (socket == null) {
			return;
		}

		// A new connection starts with the screen treated as on, and the broadcast tells listeners
		// so.
		screenOn = true;
		sendStatusBroadcast("sTracks_Provider_Screen_State","1");

		// The cast requires the socket to be a ServiceConnection instance.
		connection = (ServiceConnection) socket;
		SAPeerAccessory accessory = peerAgent.getAccessory();
		productId  = accessory.getProductId();
		deviceName = accessory.getName();

		// Runs after productId and deviceName are set so the notification names the connected
		// device.
		updateNotification();

	}

	@Override
	protected void C(int result) {
		log("onAuthenticationResponse"); 
	}

	@Override
	protected void D(String errorMessage, int errorCode) {
		log("onError"); 
		// Logs and then defers to the superclass handling.
		super.D(errorMessage, errorCode);
	}

	@Override
	protected void E(int result) {
		log("onFindPeerAgentResponse : result ="+result);
	}

	/**
	 * Socket for one watch connection: it decodes each incoming byte message as a text command and
	 * answers through the outer service, whose fields it reads and writes directly.
	 */
	public class ServiceConnection extends com.samsung.android.sdk.accessory.a0_2 {
		final ProviderService service = ProviderService.this;

		public ServiceConnection() { 
			log("ServiceConnection "+ServiceConnection.class.getName());
		}

		/**
		 * Dispatches on the command text: "GET" followed by a space and either PROVIDER or an
		 * integer screen number, "SCREEN OFF", "SCREEN ON", "START" and "EXIT"; anything else is
		 * shown as a toast on the phone.
		 */
		@Override 
		public void n(byte[] byteArray) {

			// Decodes the bytes with the platform default charset.
			String cmd = new String(byteArray); 
			log("onReceive: cmd = "+cmd);

			if(cmd.startsWith("GET")) {
				String[] split = cmd.split(" "); 
				// A bare "GET" with no argument is ignored.
				if (split.length < 2) return;
				if (split[1].equals("PROVIDER")) {
					// Answers even while the screen is off, in the form Provider:user:model:3 with
					// the default providerId.
					sendToWatch(formatString("Provider:%s:%s:%d", userName, Build.MODEL, providerId));
					return;
				}
				// Any argument other than PROVIDER must parse as an integer: -1 repeats the
				// current alert, 0 gives the main screen, 1 heart rate and 2 the course; other
				// numbers send nothing.
				int action = Integer.parseInt(split[1]);
				if (screenOn) {
					// A pending alert wins over the requested screen until alertCount runs down,
					// e.g. for the five GETs after a blocked START.
					if (alertMessage != null && alertCount > 0) {
						showHtmlMessage(alertTitle, alertMessage);
						--alertCount;
					} else if (action == -1) { 
						showHtmlMessage(alertTitle, alertMessage); 
					} else if (action == 0) { 
						// With no track running the watch gets a title, the phone model and a
						// START button; a package name ending in "devel" changes the title.
						if (trackState.equals("stopped")) { // Base
							sendToWatch(
								"<div style='margin-top:5px;color:#ffffff;font-weight:bold;font-size:13vh;'>" +
								(packageName.endsWith("devel") ?
									"sTracks-D" : "sTracks") +
								"</div>" +
								"<div style='margin-top:-4px;color:#dddddd;font-size:10vh;'>" +
									Build.MODEL +
								"</div>" +
								"<div style='margin-top:14px;' >" + 
								"<center>" +
									"<button style='font-size:11vh;font-weight:bold;padding:5px 15px;background-color:#aaaaaa;color:#000000;' "+
									"onclick='startTrack()'>START</button>" + 
								"</center>" +
								"</div>"
							);
						} else {
							// The track name color follows the state: green while moving, red
							// during a break, grey otherwise.
							String color = "#cccccc";
							if (trackState.equals("moving"))color = "#88cc88"; else
							if (trackState.equals("break"))color = "#ee4050"; 

							String in = 
								"<div style='margin-top:4px;white-space:nowrap;font-size:13.00vh;' >" +
									"<div style='color:"+color+";'>" + 
										wrapColonSpans(trackName) +
									"</div>" + 
								"<table style='width:100%;margin-top:-2px;'>" + 
								"<tr>" +
								"<td align='right' style='width:50%;padding:2px 12px 0px 0px;border:1px solid #aaaaaa;'>"; 
							// Splits elapsed time into hours, minutes and seconds; e.g. 3725000 ms
							// gives s=3725, h=1, m=2, s=5 and shows 01:02:05. Hours are not capped
							// at 24.
							int s=(int)(elapsedMillis/1000);
							int h=s/3600;
							s-=h*3600;
							int m=s/60;
							s-=m*60;
							in += wrapColonSpans(formatString("%02d:%02d:%02d", h, m, s)) +
								"</td>";
							// Distance uses three formats: under 1000 m whole metres (850 gives
							// "850 m"), under 10 km two decimals in km (2340 gives "2.34 km"), and
							// above that one decimal (12340 gives "12.3 km").
							if (distance < 1000.0) {
								in += "<td align='right' " +
									"style='width:31.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" +
									formatString("%.0f", distance) +
									"</td>" + 
									"<td align='center' " +
									"style='width:19.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" +
									"m" + 
									"</td>"; 
							} else if (distance < 10000.0) {
								in += "<td align='right' " +
									"style='width:31.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" +
									formatString("%.2f", distance/1000) +
									"</td>" + 
									"<td align='center' " +
									"style='width:19.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" +
									"km" + 
									"</td>"; 
							} else {
								in += "<td align='right' " +
									"style='width:31.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" +
									formatString("%.1f", distance/1000) +
									"</td>" + 
									"<td align='center' " +
									"style='width:19.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" +
									"km" + 
									"</td>"; 
							} 
							in +="</tr>" + "<tr>";
							// The left cell of the second row shows the heart rate when one is
							// known, otherwise the paused time.
							if (heartRate > 0) {
								in += "<td align='right'" +
								" style='width:50%;padding:2px 12px 0px 0px;border:1px solid #aaaaaa;'>" + 
								"&#9825" + 
								"<span style='display:inline-block;width:25vw;text-align:right;'>" + 
								heartRate + "</span></td>";
							} else {
								// Paused time without hours gets a leading plus, e.g. 95000 ms
								// gives t=95, pm=1, ps=35 and shows "+ 1:35"; with hours it
								// becomes h:mm:ss.
								int t=(int)(pausedMillis/1000);
								int ph=t/3600;
								t-=ph*3600;
								int pm=t/60;
								t-=pm*60;
								int ps=t;

								in += "<td align='right'" +
								" style='width:50%;padding:2px 12px 0px 0px;border:1px solid #aaaaaa;'>" +
									((ph==0) ? 
										wrapColonSpans(formatString("+ %d:%02d", pm,ps)) :
										wrapColonSpans(formatString("%d:%02d:%02d", ph,pm,ps)) ) + 
								"</td>";
							}

							in += "<td align='right' " +
								"style='width:31.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" + 
								elevationGain + 
								"</td>" + 
								"<td align='center' " +
								"style='width:19.0%;padding:2px 4px 0px 4px;border:1px #aaaaaa;border-style:solid none'>" +
								"&uarr;&nbsp;" +
								"</td>" + 
								"</tr>" + "<tr>";
							// Speeds below 10 are padded with two non-breaking spaces in front;
							// larger speeds are printed without padding.
							if (speed < 10) {
								in += "<td colspan='3' style='width:100%;padding:2px 0px 0px 0px'>" +
								formatString("&nbsp;&nbsp;%.1f km/h", speed) + 
								"</td>" +
								"</tr>";
							} else {
								in += "<td colspan='3' style='width:100%;padding:2px 0px 0px 0px'>" +
									formatString("%.1f km/h", speed) + 
									"</td>" +
										"</tr>";
							}
							in += "</table>" + "</div>";
							sendToWatch(in);
						}
					} else if (action == 1) { // HR 
						// A heart rate of zero or less counts as no sensor.
						if (heartRate <= 0) {
							showHtmlMessage("Heartrate",
									"No HR-Sensor connected to phone.<br>");
						} else {
							// Entries use value:unit form, which showTable splits at the colon.
							String[] list = new String[2];
							list[0] = formatString("%d:bpm", heartRate);
							list[1] = formatString("%d:max", maxHeartRate);

							showTable("Heartrate", list, "#ffffff");
						}
					} else if (action == 2) { // Course
						// -1 is the no-course marker from the field's initial value.
						if (courseTarget == -1) {
							showHtmlMessage("Course", 
									"No active course.<br><br>");
						} else {
							String[] list = new String[1];
							list[0] = formatString("%.0f:m", courseDistance);
							String color = "#ffffff";
							if (!onCourse)
								color = "#aa0000";

							showTable("Distance to Course", list, color);
						}
					}
				}
			} else
			if(cmd.equals("SCREEN OFF")) { 
				// Only a real change broadcasts and refreshes the notification; repeated SCREEN
				// OFF commands do nothing.
				if (screenOn) {
					screenOn = false;
					sendStatusBroadcast("sTracks_Provider_Screen_State","0");
					updateNotification();
				}
			} else
			if(cmd.equals("SCREEN ON")) { 
				if (!screenOn) {
					screenOn = true;
					sendStatusBroadcast("sTracks_Provider_Screen_State","1");
					updateNotification();
				}
			} else 
			if (cmd.equals("START")) {
				// On API 29 and up a track starts only if DataService is already running or
				// background location is granted; otherwise the watch gets an alert for its next
				// five GETs and the phone gets a notification to grant the permission.
				boolean dataServiceRunning = false;
				if (Build.VERSION.SDK_INT >= 29) {
					ActivityManager manager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
					// Looks through the running services by class name to find DataService.
					for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
						if (DataService.class.getName().equals(service.service.getClassName())) {
							dataServiceRunning = true;
							break;
						}
					} 
					if (!dataServiceRunning) {
						if (checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
							alertTitle   = "Missing Permmission"; 
							alertMessage = "See the<br>Notification<br>" + 
								"on your phone.<br><br><br><br>";
							if (language.equals("Deutsch")) {
								alertTitle   = "Fehlende Berechtigung";
								alertMessage = "Siehe aktuelle<br>Benachrichtigung<br>" +
									"auf deinem Phone.<br><br><br><br>";
							}
							alertCount     = 5; 
							if (language.equals("Deutsch")) {
								showPermissionNotification(
									"START von der Uhr (Galaxy Watch)", "Standortzugriff 'Immer zulassen'", "Berechtigung erteilen"
								);
							}else {
								showPermissionNotification(
										"START from Watch (Galaxy Watch)", "Location Access 'Always allow'", "Grant Permission"
								);
							}
							// Returns without starting a track.
							return;
						}
					}
				}
				// The new track is named by local date and time to the minute; this local shadows
				// the trackName field, which stays unchanged here.
				Calendar cal = new GregorianCalendar();
				DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
				String trackName = format1.format(cal.getTime());
				showToast("START "+trackName);
				new StartTrackingTask(ServiceConnection.this, trackName).start();
			} else
			if(cmd.equals("EXIT")) { 
				// EXIT hands the connection to a StopServiceTask and starts it.
				new StopServiceTask(ServiceConnection.this).start();
			} else { 
				showToast("unknown cmd: "+cmd);
			} 
		}
		
		@Override 
		protected void o() { 
			log("onServiceConnection lost."); 
			connection = null;
			stopSelf();
		}
	};

	/**
	 * Wraps each colon in a span raised by 5px; e.g. "01:02:05" becomes 01, raised colon, 02,
	 * raised colon, 05. A string without colons comes back unchanged.
	 */
	static String wrapColonSpans(String in) {
		String[] split = in.split(":"); 
		String out = split[0];
		for(int i=1;i<split.length;i++) { 
			out = out+"<span style='position:relative;top:-5px;'>:</span>"+split[i];
		}
		return out;
	}
	
	/**
	 * Sends a broadcast whose action is the key and whose "value" extra carries the state, such as
	 * "1" or "0".
	 */
	void sendStatusBroadcast(String key, String value) {
		Intent intent = new Intent(key);
		intent.putExtra("value",value);
		sendBroadcast(intent);
	} 
	
    public void onCreate() { 
    	super.onCreate();
		// Opens the log before the first log call so onCreate's own entries reach the file;
		// FileWriter replaces any earlier content, and a failure only shows a toast and leaves
		// logWriter null.
		File root    = getFilesDir();
    	File logDir  = new File(root,"log");
    	File logFile = new File(logDir,"provider_log.txt");
    	try {
    		logWriter = new FileWriter(logFile);
    	} catch (IOException e) { 
    		showToast(e.toString());
    	}
		log("onCreate");
		packageName         = getPackageName();
		screenOn = true;
		AppUtils.initColor(this, Color.rgb(0, 160, 0));
		AppUtils.initColor(this, Color.rgb(160, 0, 0));

        // Reads the user name and language from the app's private preferences; the defaults are an
        // empty name and English.
        SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
        userName = prefs.getString("user", "");
        language = prefs.getString("language", "English");
		log("user_name = "+userName);
		
		// Any exception other than SsdkUnsupportedException stops the service; the unsupported
		// case is only logged and setup continues.
		com.samsung.android.sdk.accessory.b accessory = new com.samsung.android.sdk.accessory.b();
		try {
			accessory.b(this); 
		} catch (SsdkUnsupportedException e) { 
			log("SsdkUnsupportedException: "+e.toString()); 
		} catch (Exception e) {
			log("Exception "+e.toString()); 
			e.printStackTrace();
			stopSelf();
		}
		
		// Listens for STRACKS_UPDATE_PROVIDER broadcasts; onDestroy unregisters it again.
		receiver = new ServiceStateReceiver(this, 2);
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("STRACKS_UPDATE_PROVIDER");
    	registerReceiver(receiver, intentFilter);
		
		log("");
		log("start notification");

		notificationManager = getSystemService(NotificationManager.class);
		final String CHANNEL_ID  = "sTracks_Provider_Channel_ID";
		final String CHANNEL_ID2 = "sTracks_Provider_Channel2_ID";
		// Creates a low-importance channel for the ongoing notification and a max-importance one
		// that showPermissionNotification posts to.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel notificationChannel = new NotificationChannel(
					CHANNEL_ID, "sTracks Accessory Provider Channel1",
					NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(notificationChannel);
			NotificationChannel notificationChannel2 = new NotificationChannel(
					CHANNEL_ID2, "sTracks Accessory Provider Channel2",
					NotificationManager.IMPORTANCE_MAX);
			notificationManager.createNotificationChannel(notificationChannel2);
		}
		notificationBuilder = new Notification.Builder(this, CHANNEL_ID);
 
		notificationBuilder.setSmallIcon(R.drawable.ic_stat_icon); 
		notificationBuilder.setOngoing(true);
		notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
		try {
			// Id 9661 is reused by updateNotification, so its updates replace this foreground
			// notification.
			startForeground(9661, notificationBuilder.build());
		} catch (Exception e) { 
			showToast("Exception "+e.toString()); 
		}
		// Tells listeners the provider is up; onDestroy sends 0.
		sendStatusBroadcast("sTracks_Provider_Connection_State","1");
	}
 
	public IBinder onBind(Intent intent) {
		log("onBind"); 
		return binder;
	}

	public void onDestroy() {
		log("onDestroy");
		sendStatusBroadcast("sTracks_Provider_Connection_State","0");
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void onTaskRemoved(Intent rootIntent) {
		log("onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}

	public void onLowMemory() {
		log("onLowMemory");
		super.onLowMemory();
	}

	/**
	 * Writes each message to Logcat and, when the log file is open, appends it with a newline and
	 * flushes at once; write errors are ignored.
	 */
	void log(String s) {
		Log.d(TAG, s);
		if (logWriter != null) {
			try {
				logWriter.write(s, 0, s.length());
				logWriter.write('\n');
				logWriter.flush();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Formats with Locale.US so decimals always use a point, whatever the device locale.
	 */
	static String formatString(String s, Object... args) {
		return String.format(Locale.US, s, args);
	}

	/**
	 * Posts a UiRunnable carrying the text to the main looper, so it can be called from connection
	 * threads.
	 */
	void showToast(final String s) { 
		new Handler(Looper.getMainLooper()).post(new UiRunnable(this, s, 3));
	}

	// Send an html message from Provider to Watch
	void sendToWatch(String s) { 
		// Without a connection the message is dropped; otherwise a new thread runs a
		// StringWriteTask for it.
		if (connection == null) return;
		new Thread(new StringWriteTask(this, s)).start();
	}

	/**
	 * Builds a table with the title on top and one row per entry; each entry is split at colons
	 * into a large value cell and, if present, a smaller unit cell, e.g. "72:bpm" gives 72 and
	 * bpm.
	 */
	void showTable(String title, String[] list, String color) {

		String html = 
			"<table cellpadding='4' style='width:100%;margin-top:5vh;color:#ffffff'><tr "+
			"style='line-height:17.0vh;color:" + color + ";'>"+
			"<td colspan='2' align='center' style='width:100%;font-size:13vh;'>" +
			title + "</td>" + "</tr>";
		for (int i = 0; i < list.length; ++i) {
			String line = list[i];
			String[] split = line.split(":");
			html +="<tr style='color:#dddddd;line-height:22.5vh;border:1px solid #777777;'>";
			html += "<td align='right' style='width:65%;padding:0px 16px;font-size:18vh;'>" + 
				split[0] + 
				"</td>";
			if (split.length > 1) {
				html += "<td align='left'  style='width:35%;font-size:11vh;'>" +
					split[1] + 
					"</td>";
			}
			html += "</tr>";
		}
		html += "</table>";

		sendToWatch(html);
	}

	void showPermissionNotification(String head, String desc, String action) { 
		
		// Below API 26 nothing is shown.
		if(Build.VERSION.SDK_INT < 26) return;
		
		// Notification Intent
		Intent rqsIntent = new Intent().setClassName(this, "com.cyratia.stracks.sTracksActivity");
		// The activity receives the name of the missing permission; the immutable pending intent
		// opens it from the notification's action button.
		rqsIntent.putExtra("permission", "android.permission.ACCESS_BACKGROUND_LOCATION");
		rqsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent rqsPendingIntent = PendingIntent.getActivity(this, 0, rqsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// System notification
		String CHANNEL_ID3 = "sTracks_Provider_Channel2_ID";
		// This id is separate from the foreground notification's 9661; the channel id is the
		// max-importance one created in onCreate.
		int NOTIFICATION_ID = 9662;
		Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID3)
		.setSmallIcon(R.drawable.ic_stat_icon)
		.setContentTitle(head) 
		.setContentText(desc)
		.setColor(Color.rgb(160, 0, 0))
		.addAction(0, action, rqsPendingIntent)
		.setStyle(new Notification.BigTextStyle().bigText(desc));
		
		notificationManager.notify(NOTIFICATION_ID, builder.build());
		
	}
	
	/**
	 * Wraps the title and body in a padded block with a yellow body and sends it to the watch; the
	 * body may carry HTML such as line breaks.
	 */
	void showHtmlMessage(String title, String body) { 

		String message = "<div style='padding:10vh;'>" +
		"<div style='color:#ffffff;line-height:16vh;font-size:13vh;'>" + title + "</div>" + 
		"<div style='margin-top:3vh;color:#ffff80;font-size:11vh;'>" + body + "</div>" + 
			"</div>";

		sendToWatch(message);  
	}
	
	/**
	 * Starts DataService with a cmd extra and an optional param1 extra; from API 26 on it is
	 * started as a foreground service, and a failure there only shows a toast.
	 */
	void startDataService(String cmd, String param1) {
		Context context = getBaseContext();
		Intent trackServiceIntent = new Intent(context, DataService.class);
		trackServiceIntent.putExtra("cmd", cmd);
		if (param1 != null) trackServiceIntent.putExtra("param1", param1);
		
		if (Build.VERSION.SDK_INT < 26) { 
			startService(trackServiceIntent); 
		} else { 
			try { 
				startForegroundService(trackServiceIntent);
			} catch (Exception e) { 
				showToast("Exception "+e.toString()); 
			} 
		}
	}
	
	/**
	 * Rebuilds the ongoing notification: the title is the device name with the product id, or a
	 * fixed name for some known product ids, and the text is the package name.
	 */
	void updateNotification() { 
		String UIDeviceName = deviceName+"   "+productId;
		if(productId.equals("SM-R600")) UIDeviceName = "Gear Sport";
		if(productId.equals("SM-R760")) UIDeviceName = "Gear S3 frontier";
		if(productId.equals("SM-R770")) UIDeviceName = "Gear S3 classic";
		if(productId.equals("SM-R800")) UIDeviceName = "Galaxy Watch 46 mm ";
		if(productId.equals("SM-R805")) UIDeviceName = "Galaxy Watch LTE 46 mm ";
		if(productId.equals("SM-R810")) UIDeviceName = "Galaxy Watch 42 mm";
		if(productId.equals("SM-R815")) UIDeviceName = "Galaxy Watch LTE 42 mm";
		String accDeviceInfo = packageName;
		// Any UI mode other than NIGHT_NO counts as dark, which switches to light grey text and
		// adds a leading space to both lines.
		boolean n = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_NO;
		int fgColor = Color.rgb(17, 17, 17);
		if(n) {
			UIDeviceName=" "+UIDeviceName;
			accDeviceInfo=" "+accDeviceInfo;
			fgColor = Color.rgb(204, 204, 204); 
		}
		RemoteViews rvv = new RemoteViews(packageName, R.layout.my_notification);

		rvv.setTextColor(R.id.notification_title, fgColor);
		rvv.setTextColor(R.id.notification_text, fgColor);
 
		rvv.setTextViewText(R.id.notification_title, UIDeviceName);
		rvv.setTextViewText(R.id.notification_text,  accDeviceInfo);

		// Below API 24 only the package name goes in as plain text; from 24 on the custom layout
		// is used.
		if (Build.VERSION.SDK_INT < 24) {
			notificationBuilder.setContentText(accDeviceInfo);
		} else {
			notificationBuilder.setCustomContentView(rvv);
			notificationBuilder.setStyle(new Notification.DecoratedCustomViewStyle());
		}  
 
		// Green while the watch screen is on, red while it is off.
		if (screenOn) notificationBuilder.setColor(Color.rgb(0,160,0));
		else 		   notificationBuilder.setColor(Color.rgb(160,0,0));
		notificationManager.notify(9661, notificationBuilder.build()); 
	} 

	final String getUserName() { return userName; }
}
