/*
 * Builds and shows a styled toast: a rounded, outlined label with a gradient fill, placed near 73%
 * of the screen height. The color setters only change fields that buildToast reads, so call them
 * before showShort or showLong. Each show builds a new Toast and replaces the container and
 * textView fields.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastMaker {
  /**
   * Opaque ARGB colors: by default black text on a pale fill with a dark gray outline one pixel
   * wide.
   */
  int textColor = 0xFF000000;
  int gradientStart = 0xFFFFFFEE;
  int gradientEnd = 0xFFFFFFEE;
  int strokeColor = 0xFF333333;
  Context context;
  LinearLayout container;
  String text;
  TextView textView;

  public ToastMaker(final Context context0, final String text0) {
    context = context0;
    text = text0;
  }

  final Toast buildToast() {
    final Toast toast = new Toast(context);
    // Get the screen size
    final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    final Point dimensions = new Point();
    display.getSize(dimensions);
    // The offset from the top is 73% of the display height, so a 1920 pixel display gives 1401.
    int toastYOffset = (int)(dimensions.y * 0.73f);
    container = new LinearLayout(context);
    textView = new TextView(context);
    final int conversionDPI = context.getResources().getDisplayMetrics().densityDpi;
    // This is the equivalent of converting from DP to pixels and adding 0.5 for rounding
    final int density = (int)((1 * (conversionDPI / 160.0f)) + 0.5);
    // With density d this is 10d left and right, 4d top and 6d bottom; at d = 2 that is 20, 8, 20
    // and 12 pixels.
    textView.setPadding(5 * 2 * density, 5 * density - density, 5 * 2 * density, 5 * density + density);  // Left, top, right, bottom.
    // The look and feel setup - as in the dialog builder.
    textView.setTextColor(textColor);
    textView.setTextSize(18);
    // Match default typeface and style
    textView.setTypeface(null, 0);
    textView.setText(text);
    int[] colors = { gradientStart, gradientEnd };  // Start and end colors
    // Set drawable
    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    // The 12 dp radius is rounded directly, so at 240 dpi 12 * 1.5 + 0.5 gives 18 pixels, not 12
    // times the rounded density.
    int radiusConvertedToPixels = (int)((12 * (conversionDPI / 160.0f)) + 0.5);
    gradientDrawable.setCornerRadius(radiusConvertedToPixels);
    gradientDrawable.setStroke(1, strokeColor);  // Thickness in pixels
    textView.setBackground(gradientDrawable);
    container.addView(textView);
    // The params exist only after addView, so the size is set afterward.
    textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // Add to the Toast
    toast.setView(container);
    // No horizontal offset; the toast is pinned from the top by the computed amount.
    toast.setGravity(Gravity.TOP, 0, toastYOffset);

    return toast;
  }

  public final void setGradientColor(final int color) {
    // With the same start and end color the fill is flat.
    gradientStart = color;
    gradientEnd = color;
  }

  public final void showShort() {
    final Toast toast = buildToast();
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.show();
  }

  public final void showLong() {
    final Toast toast = buildToast();
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
  }

  public final void useWhiteStroke() {
    strokeColor = 0xFFFFFFFF;
  }

  public final void useWhiteText() {
    textColor = 0xFFFFFFFF;
  }
}
