/*
 * Runs a foreground service that feeds a track file to a GpsPlayer, which supplies locations
 * through a "gps" test provider. onCreate sets up the notification and the player. Each start
 * command reads its settings from extras. "play" checks that this app may provide mock locations,
 * copies the track to the player's playFile, registers the test provider and starts the player's
 * timer task. "stop" halts the player and the service. Notification id 9662 is shared by
 * startForeground, every showNotification update and the cancel in onDestroy.
 */
package com.cyratia.service;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.widget.d_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import util.AppUtils;

public class GpsService extends Service
{
    File filesDir;
    File gpsDir;

    GpsPlayer player;
    NotificationManager notificationManager;
    Notification.Builder notificationBuilder;

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Blank separator calls such as log("") are written as a single space.
     */
    private static void log(String str)
    {
        Log.v("GpsService", str.equals("") ? " " : str);
    }

    /**
     * Rebuilds the notification with two text lines and a button that sends "stop" back to this
     * service. It needs notificationManager and notificationBuilder, so it works only after
     * onCreate has set them. Reusing id 9662 replaces the foreground notification in place.
     */
    final void showNotification(String id, String trackName)
    {
        RemoteViews remoteView = new RemoteViews(getPackageName(), 2131034179);
        remoteView.setTextColor(2130968830, Color.BLACK);
        remoteView.setTextColor(2130968827, Color.BLACK);

        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("cmd", "stop");
        // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 12745 and refreshes
        // its extras on every rebuild.
        PendingIntent pi = PendingIntent.getService(this, 12745, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(2130968822, pi);

        remoteView.setTextViewText(2130968830, id);
        remoteView.setTextViewText(2130968827, trackName);

        // Before Android N the custom layout is not used, and only the track name is shown as
        // content text.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            notificationBuilder.setContentText(trackName);
        else
        {
            notificationBuilder.setCustomContentView(remoteView);
            notificationBuilder.setStyle(new Notification.DecoratedCustomViewStyle());
        }

        notificationManager.notify(9662, notificationBuilder.build());
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        log(d_2.s("onConfigurationChanged: ").append(configuration.toString()).toString());
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        getPackageManager();
        AppUtils.initialize(this);

        filesDir = getFilesDir();
        gpsDir = new File(filesDir, "gps");
        // A leftover current_track.gps in the gps folder marks a restart, which here only changes
        // what is logged.
        boolean serviceRestart = new File(gpsDir, "current_track.gps").exists();

        player = new GpsPlayer(this);

        if(serviceRestart)
            log("onCreate (RESTART)");
        else
            log("onCreate");

        log("");
        log("start notification");

        notificationManager = (NotificationManager)getSystemService(NotificationManager.class);

        // From Android O a notification needs a channel, so a low-importance channel is created
        // before the builder.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            notificationBuilder = new Notification.Builder(this);
        else
        {
            NotificationChannel channel = new NotificationChannel("GPS_Service_ID", "sTracks GPS Service", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(this, "GPS_Service_ID");
        }

        // VISIBILITY_SECRET hides the notification on the lock screen, and setOngoing keeps it
        // from being swiped away.
        notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        notificationBuilder.setSmallIcon(2130903169);
        notificationBuilder.setOngoing(true);

        showNotification("GPS Player", "");
        startForeground(9662, notificationBuilder.build());

        if(serviceRestart)
            log("Service Restart");

        log("onCreate finished");
        log("");
    }

    @Override
    public final void onDestroy()
    {
        log("onDestroy");

        // player is null after a "stop" command, hence the check.
        if(player != null)
            player.stop();

        notificationManager.cancel(9662);
        super.onDestroy();
    }

    @Override
    public final void onLowMemory()
    {
        log("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // These defaults apply to any missing extra. A null intent leaves cmd empty, so neither
        // command runs.
        String cmd = "";
        boolean appendMode = true;
        String fname = null;
        float speed = 1.0f;
        int start = 0;
        float accuracy = 5.0f;


        if(intent != null)
        {
            if(intent.hasExtra("cmd"))
                cmd = intent.getStringExtra("cmd");
            if(intent.hasExtra("skip"))
                appendMode = intent.getBooleanExtra("skip", true);
            if(intent.hasExtra("file"))
                fname = intent.getStringExtra("file");
            if(intent.hasExtra("speed"))
                speed = intent.getFloatExtra("speed", 1.0f);
            if(intent.hasExtra("start"))
                start = intent.getIntExtra("start", 0);
            if(intent.hasExtra("accuracy"))
                accuracy = intent.getFloatExtra("accuracy", 5);
        }

        log("");
        log(d_2.s("onStartCommand ").append(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new GregorianCalendar().getTime())).toString());
        log(d_2.o("command = ", cmd));
        log(d_2.o("fname  = ", fname));
        log("speed  = " + speed);
        log(d_2.n("start  = ", start));

        if(cmd.equals("play"))
        {
            boolean mockLocationActive = false;
            try
            {
                AppOpsManager ops = (AppOpsManager)this.getSystemService(Context.APP_OPS_SERVICE);
                // Mock locations count as enabled only when the app-op check answers MODE_ALLOWED.
                // Any exception leaves them disabled.
                mockLocationActive = ops.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), this.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            }
            catch(Exception ex) { }

            if(!mockLocationActive)
            {
                // The message goes to the main-thread handler as a UiRunnable with code 2, and the
                // service stops without starting playback.
                handler.post(new UiRunnable(this,"Mock Location not enabled", 2));
                stopSelf();
            }
            else
            {
                File file = new File(fname);
                // Locale.US fixes the decimal point, so a speed of 2.0 shows as "GPS Player  2.0
                // x" on any device.
                showNotification(String.format(Locale.US, "GPS Player  %.1f x", speed), file.getName());

                player.maxGap = appendMode ? 2000 : 0;
                player.speedFactor = speed;
                player.startOffset = start;
                player.accuracy = accuracy;
                // An existing playFile means a track is already loaded, so the new request is only
                // logged.
                if(player.playFile.exists())
                    player.log("GPS-Player is busy.");
                else
                {
                    File targetFile = player.playFile;
                    try
                    {
                        FileInputStream in = new FileInputStream(file);
                        FileOutputStream out = new FileOutputStream(targetFile);
                        // Copies in 1024-byte chunks until read returns -1. A failed copy is only
                        // logged, and playback setup still continues.
                        byte[] buffer = new byte[1024];
                        do
                        {
                            int read = in.read(buffer);
                            if(read == -1)
                                break;
                            out.write(buffer, 0, read);
                        } while(true);
                        in.close();
                        out.close();
                    } catch(IOException ex)
                    {
                        Log.v("GpsPlayer", d_2.s("copy_file: ").append(ex.toString()).toString());
                    }

                    player.log(d_2.s("GpsPlayer: ").append(file.getName()).append("  speed: ").append(player.speedFactor).toString());

                    try
                    {
                        // The test provider takes the name "gps", so supplied fixes arrive under
                        // the usual GPS provider name. Failures here are logged, and the timer
                        // still starts.
                        player.locationManager.addTestProvider("gps", false, false, false, false, true, true, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
                        player.locationManager.setTestProviderEnabled("gps", true);
                        player.locationManager.setTestProviderStatus("gps", LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                    } catch(Exception e)
                    {
                        player.log(e.toString());
                    }

                    player.stopped = false;
                    player.timer = new ServiceTask(6, player);
                    player.timer.start();
                }
            }
        }

        // The notification's stop button arrives here through the pending intent built in
        // showNotification.
        if(cmd.equals("stop"))
        {
            if(player != null)
                player.stop();
            player = null;
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which the null check above handles.
        return Service.START_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent intent)
    {
        log("onTaskRemoved");
        super.onTaskRemoved(intent);
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        log("onBind");
        return null;
    }
}
