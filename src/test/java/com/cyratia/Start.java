package com.cyratia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: not a test. Starts an activity under Robolectric as a phone would,
 * runs the main looper, prints the texts on screen and saves target/screenshot.png.
 *   mvn -q test -Dtest=Start [-Dactivity=class] [-Dextra.NAME=value ...] [-Dseconds=N] [-Ddenied=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // -Dactivity overrides the launcher activity of the manifest.
        String name = System.getProperty("activity", launcher == null ? null : launcher.getComponent().getClassName());
        if (name == null) throw new IllegalStateException("no launcher activity: give -Dactivity=<class>");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String key : System.getProperties().stringPropertyNames()) {
            // -Dextra.NAME=value becomes the string extra NAME; substring(6) drops "extra.".
            if (key.startsWith("extra.")) intent.putExtra(key.substring(6), System.getProperty(key));
        }
        // the app's servers: this machine (the version saved, as after an earlier start, keeps these settings)
        context.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
                .putInt("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)
                .putString("server_host", "127.0.0.1").putString("developer_host", "127.0.0.1")
                .putString("xserver_host", "127.0.0.1").commit();
        // Every server option the app offers resolves to this machine.
        for (String host : com.cyratia.stracks.sTracksRoot.xServerHostOptions) System.setProperty("stracks.host." + host, "127.0.0.1");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // the user allows what the app asks for (with -Ddenied=true, not yet)
        String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest asks for none.
        if (permissions != null && !Boolean.getBoolean("denied")) Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // setup runs create, start and resume, as a launch on a phone would.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // the main screen's splash takes some 2.8 s
        ShadowLooper.idleMainLooper(Integer.getInteger("seconds", 4), java.util.concurrent.TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Started " + name + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);
        // The bitmap takes the root's laid-out size under the 360 x 640 dp configuration.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden or fully clipped views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
