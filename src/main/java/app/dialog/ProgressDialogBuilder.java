/*
 * Progress dialog built on DialogFragmentBuilder. The setters record the label, maximum, value,
 * format, drawable and style. displayDialogNormal turns these into a label, a progress bar and,
 * for nonzero styles, a detail line, then shows the dialog. Once the views exist the setters also
 * update them, so they work before or after display. The detail line formats progressFormat with
 * the value and maximum, and stays blank while the format is empty.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressDialogBuilder extends DialogFragmentBuilder {
  public static final int defaultStyle2 = 0;
  TextView detailView, labelView;
  ProgressBar progressBar;
  String progressFormat, labelText;
  /**
   * progressStyle 1 means a horizontal bar and any other value a large spinner; only style 0 also
   * drops the detail line.
   */
  int maxProgress, progressValue, progressStyle = 1;
  Drawable progressDrawable = null;
  Activity activity4;

  public ProgressDialogBuilder(final Activity attached) {
    super(attached);
    maxProgress = 100;
    progressValue = 0;
    // While the format is empty, no detail text is written.
    progressFormat = "";
    labelText = "";
    activity4 = attached;
  }

  @Override
  public final void displayDialogNormal() {
    // At 240 dpi the factor 1.5 rounds to 2, so the padding below becomes 20, 10, 20 and 20
    // pixels.
    final int conversionDPI = activity4.getResources().getDisplayMetrics().densityDpi;
    // This is the equivalent of converting from DP to pixels and adding 0.5 for rounding
    final int density = (int)((1.0f * (conversionDPI / 160.0f)) + 0.5);
    // Scheme: a label, then the progress bar, then an optional detail line
    final LinearLayout layout = new LinearLayout(activity4);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(10 * density, 5 * density, 10 * density, 10 * density);  // L,T,R,B
    labelView = createTextView();
    labelView.setTextSize(20f);
    labelView.setText(labelText);
    layout.addView(labelView);
    // The params exist only after addView, which is why width and height are set afterward.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)labelView.getLayoutParams();
    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    params.width = LinearLayout.LayoutParams.MATCH_PARENT;

    // Horizontal bar (1) or large spinner (otherwise)
    if (progressStyle == 1) {
      // Only the horizontal bar is given the maximum and the value here.
      progressBar = new ProgressBar(activity4, null, android.R.attr.progressBarStyleHorizontal);
      if (progressDrawable != null) {
        // A custom drawable replaces the bar's progress drawable here, but the spinner's
        // indeterminate drawable in the other branch.
        progressBar.setProgressDrawable(progressDrawable);
      }

      progressBar.setMax(maxProgress);
      progressBar.setProgress(progressValue);
    }
    else {
      progressBar = new ProgressBar(activity4, null, android.R.attr.progressBarStyleLarge);
      if (progressDrawable != null) {
        progressBar.setIndeterminateDrawable(progressDrawable);
      }
    }

    layout.addView(progressBar);
    params = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
    params.width = LinearLayout.LayoutParams.MATCH_PARENT;

    // Style 0 gets a tall progress area
    if (progressStyle == 0) {
      // 100 dp tall with no detail line, so detailView stays null and setProgressValue writes no
      // text.
      params.height = 100 * density;
    }
    // Other styles get a thin bar and a detail text line
    else {
      params.height = 10 * density;
      params.topMargin = 5 * density;
      detailView = createTextView();
      detailView.setTextSize(17f);
      layout.addView(detailView);
      params = (LinearLayout.LayoutParams)detailView.getLayoutParams();
      params.height = 30 * density;
      params.width = LinearLayout.LayoutParams.MATCH_PARENT;
      params.topMargin = 0;
    }

    setCustomView(layout);
    // Called once the views exist, so the detail line gets its first text: the format "%d of %d"
    // with value 3 and maximum 100 shows "3 of 100".
    setProgressValue(progressValue);
    backgroundColor = 0xFFEEEEEE;  // Light gray

    displayDialog(false);
  }

  public final void setMaxProgress(int newMax) {
    maxProgress = newMax;

    if (progressBar != null) {
      progressBar.setMax(newMax);
      // Reformats the detail line so it shows the new maximum.
      setProgressValue(progressValue);  // Refresh text view
    }
  }

  public final void setLabel(String label) {
    labelText = label;

    if (labelView != null) {
      labelView.setText(label);
    }
  }

  public final void setProgressValue(final int value) {
    progressValue = value;

    // Set value on bars
    if (progressBar != null) {
      progressBar.setProgress(value);
    }

    // If there's a progress display view 
    if ((detailView != null) && !progressFormat.equals("")) {
      // Arguments are the value, then the maximum, so the format may use up to two.
      final String text = String.format(progressFormat, Integer.valueOf(value), Integer.valueOf(maxProgress));
      detailView.setText(text);
    }
  }

  public final void setProgressFormat(final String newFormat) {
    progressFormat = newFormat;
    // Clearing the format also blanks the current text. A new nonempty format appears only on the
    // next value change.
    if ((detailView != null) && newFormat.equals("")) {
      detailView.setText("");
    }
  }

  public final void incrementProgress() {
    // No upper bound is applied here, so the value passed on can exceed maxProgress.
    setProgressValue(progressValue + 1);
  }

  public final void setProgressDrawable(final Drawable drawable) {
    // Read only by displayDialogNormal, so set it before display.
    progressDrawable = drawable;
  }

  public final void setProgressStyle(final int progressStyle0) {
    // Read only when displayDialogNormal builds the views, so a shown dialog does not change.
    progressStyle = progressStyle0;
  }
}
