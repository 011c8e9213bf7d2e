/*
 * Installs the crash handler when the process starts. It reads the app's label from the package
 * manager, keeping "App" if that lookup throws. It then sets the two log file paths under the
 * files directory and registers the handler as the default for uncaught exceptions.
 */
package com.cyratia.share.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class MyApplication extends Application {

    CrashReportHandler crashHandler = null;

    @Override
    public final void onCreate() {

        super.onCreate();

        String appName = "App";

        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getPackageInfo(getPackageName(), 0).applicationInfo;
            appName = ai.loadLabel(pm).toString();
        } catch (Exception e) {
        }

        crashHandler = new CrashReportHandler(this, appName);

        crashHandler.log1File = new File(crashHandler.filesDir, "log/logfile.txt");
        crashHandler.log2File = new File(crashHandler.filesDir, "log/service_log.txt");

        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
