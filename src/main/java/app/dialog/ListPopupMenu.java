/*
 * Abstract popup menu that gathers items into four parallel lists. On the first showAt it wraps
 * them in a PopupItemAdapter inside a ListPopupWindow, and it reuses that popup on later calls.
 * Subclasses implement onItemSelected, which PopupItemClickListener calls with the item id at the
 * clicked position. onDismissed is an optional hook run from PopupDismissListener. Labels are
 * copied into itemLabels when the adapter is built, so add every item before the first showAt.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

public abstract class ListPopupMenu {
  // The 5 visual themes available for the popup.
  public static int [] themeIds = new int [] { 0, android.R.style.Theme_Holo, android.R.style.Theme_Holo_Light, android.R.style.Theme_Material, android.R.style.Theme_Material_Light };
  /**
   * Applied only while the popup is being built, so set it before the first showAt.
   */
  View anchorView;
  /**
   * Zero keeps the window's default animation.
   */
  int animationStyle = 0;
  int textSize;
  /**
   * Both are pixels: the setters convert from dp, and height may be WRAP_CONTENT.
   */
  int width, height;
  int padding;
  boolean dismissOnClick = true;
  ContextThemeWrapper context;
  ArrayAdapter adapter = null;
  CharSequence [] itemLabels = null;
  ListPopupWindow popup;
  /**
   * iconIds, itemIds, labels and textColors stay parallel: each add method appends one entry to
   * all four, so index i describes item i.
   */
  ArrayList iconIds;
  ArrayList itemIds;
  ArrayList labels;
  ArrayList textColors;
  /**
   * Created on the constructing thread, which therefore needs a Looper; ColorFlashTask posts row
   * color resets through it.
   */
  Handler handler;   // View updating handler

  public ListPopupMenu(final Context context0) {
    // Always uses the Holo Light entry of the table. It must be assigned before the dpToPx calls
    // below, which read its display metrics.
    context = new ContextThemeWrapper(context0, themeIds [2]);
    handler = new Handler();
    labels = new ArrayList();
    iconIds = new ArrayList();
    itemIds = new ArrayList();
    textColors = new ArrayList();
    // 200 dp default; at 320 dpi, 200 * 2 + 0.5 gives 400 pixels.
    width = dpToPx(200.0f);
    height = ViewGroup.LayoutParams.WRAP_CONTENT;
    textSize = 18;
    padding = dpToPx(7.0f);
  }

  public final void addItemWithIcon(final String label, final int iconId, final int itemId) {
    labels.add(label);
    iconIds.add(Integer.valueOf(iconId));
    itemIds.add(Integer.valueOf(itemId));
    textColors.add(Integer.valueOf(0xFF000000));
  }

  public final void addItemWithColor(final String label, final int color, final int itemId) {
    labels.add(label);
    // Icon id 0 means no icon; PopupItemAdapter skips the ImageView for it.
    iconIds.add(Integer.valueOf(0));
    textColors.add(Integer.valueOf(color));
    itemIds.add(Integer.valueOf(itemId));
  }

  public abstract void onItemSelected(final View itemView, final int positionIndex, final int itemId);

  public final void dismissPopup() {
    // Precondition: showAt has run at least once, since popup is null until then.
    popup.dismiss();
  }

  public final void showAt(int xOffset, int yOffset, final int animationStyle0) {
    // The popup is built once; later calls change only the offsets and the animation.
    if (adapter == null) {
      itemLabels = (CharSequence [])labels.toArray(new CharSequence [0]);
      adapter = new PopupItemAdapter(this, context, 0, itemLabels, 1);
      popup = new AnchoredListPopup(context);
      popup.setAdapter(adapter);
      popup.setModal(true);
      popup.setWidth(width);
      popup.setHeight(height);
      popup.setAnchorView(anchorView);
      popup.setHorizontalOffset(0);
      popup.setVerticalOffset(0);

      if (animationStyle != 0) {
        popup.setAnimationStyle(animationStyle);
      }

      popup.setOnItemClickListener(new PopupItemClickListener(this));
      popup.setOnDismissListener(new PopupDismissListener(this));
    }

    // Offset 1 becomes 1000 pixels, pushing the popup toward the right edge; other nonzero values
    // are used as pixel offsets unchanged.
    if (xOffset == 1) {
      xOffset = 1000;
    }

    // Move it way off-screen.
    if (xOffset == -1) {
      xOffset = -1000;
    }

    // Move it above the anchor.
    if (yOffset == -1) {
      yOffset = -100;
    }

    // A zero offset keeps the previous one, so after showAt(50, 0, 0) a later showAt(0, 0, 0)
    // still shifts it by 50 pixels.
    if (xOffset != 0) {
      popup.setHorizontalOffset(xOffset);
    }

    if (yOffset != 0) {
      popup.setVerticalOffset(yOffset);
    }

    // A nonzero per-call animation replaces the stored style and stays in effect for later shows.
    if (animationStyle0 != 0) {
      popup.setAnimationStyle(animationStyle0);
    }

    popup.show();
  }

  public void onDismissed() { }

  public final String getItem(final int positionIndex) {
    // Reads the live labels list, not the itemLabels copy.
    return ((CharSequence)labels.get(positionIndex)).toString();
  }

  public final int getCount() {
    return labels.size();
  }

  // Converts DP to pixels.
  final int dpToPx(final float value) {
    // This is the equivalent of converting from DP to pixels and adding 0.5 for rounding
    return (int)(((value * (context.getResources().getDisplayMetrics().densityDpi / 160.0f)) + 0.5));
  }

  public final void setAnchorView(final View view) {
    anchorView = view;
  }

  public final void useDefaultAnimation() {
    // Takes effect only if called before the first showAt.
    animationStyle = 2131296260;  // App style resource
  }

  public final void setDismissOnClick(final boolean state) {
    dismissOnClick = state;
  }

  public final void setHeight(final int heightDP) {
    // Zero selects WRAP_CONTENT; otherwise dp, so 100 at 240 dpi becomes 150 pixels. Only applies
    // before the popup is built.
    height = (heightDP == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : dpToPx(heightDP);  // Wrap content or custom value
  }

  public final void setDefaultPadding() {
    // 6 dp, one less than the constructor's 7 dp. Rows read padding when they are drawn.
    padding = dpToPx(6);
  }

  public final void setTextSize(final int newSize) {
    textSize = newSize;
  }

  public final void setWidth(final int newWidth) {
    width = dpToPx(newWidth);
  }
}
