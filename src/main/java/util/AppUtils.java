package util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Html;
import android.text.Spanned;

/**
 * Small helpers that the activities and services share.
 */
public final class AppUtils
{
    /**
     * Turns an HTML snippet (entities, <b>, <br>, ...) into styled text.
     */
    public static Spanned fromHtml(String html)
    {
        return Html.fromHtml(html);
    }

    /**
     * The versionCode of the app's package (1000 = version 1.000), 0 if unknown.
     */
    public static int getVersionCode(Context context)
    {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The drawable resource, decoded and painted in the given color
     * (its alpha channel kept).
     */
    public static Bitmap tintedBitmap(Context context, int resId, int color)
    {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap tinted = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(icon, 0, 0, paint);
        return tinted;
    }

    /**
     * Called by GpsService.onCreate; its callers need nothing more done.
     */
    public static void initialize(Context context)
    {
    }

    /**
     * Called by ProviderService.onCreate with the two status colors; the
     * result is not used.
     */
    public static void initColor(Context context, int color)
    {
    }

    /**
     * Called by WayPointMapActivity.onCreate before its layout is set.
     */
    public static void setup(Activity activity)
    {
    }
}
