/*
 * Builds list rows for two kinds of owner. A nonzero kind casts owner to ListPopupMenu and builds
 * a row with an optional icon and a single-line label from the menu's parallel lists. Kind 0 casts
 * owner to DialogFragmentBuilder and restyles the ArrayAdapter's default TextView according to the
 * builder's style. The owner's type must match the kind, or the cast throws ClassCastException.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Kind 0 draws dialog list rows, any other kind draws popup menu rows
final class PopupItemAdapter extends ArrayAdapter {
  public final int kind;
  final Object owner;

  public PopupItemAdapter(final Object owner0, final Context context, final int resourceId, final CharSequence[] charSequences, final int kind0) {
    super(context, resourceId, charSequences);
    kind = kind0;
    owner = owner0;
  }

  @Override
  public final View getView(final int position, final View convertView, final ViewGroup parent) {
    switch (kind) {
    default: {
      // convertView is ignored: each call builds a new row with its own background array and touch
      // listener.
      final LinearLayout view = new LinearLayout(((ListPopupMenu)owner).context);
      view.setPadding(
        ((ListPopupMenu)owner).padding, ((ListPopupMenu)owner).padding,
        ((ListPopupMenu)owner).padding, ((ListPopupMenu)owner).padding
      );

      // One-element array holding the row's resting color, white here; the touch listener and
      // ColorRestoreRunnable read it back.
      final int [] background = new int [] { 0xFFFFFFFF };
      view.setBackgroundColor(background [0]);
      view.setGravity(Gravity.CENTER_VERTICAL);

      final int iconId = (Integer)((ListPopupMenu)owner).iconIds.get(position);
      final int color = (Integer)((ListPopupMenu)owner).textColors.get(position);

      if (iconId != 0) {
        final ImageView imageView = new ImageView(((ListPopupMenu)owner).context);
        imageView.setImageResource(iconId);
        // The margin is set after addView because only then does the image have LinearLayout
        // params.
        view.addView(imageView);
        ((LinearLayout.LayoutParams)imageView.getLayoutParams()).rightMargin = ((ListPopupMenu)owner).dpToPx(12.0f);
      }

      final TextView textView = new TextView(((ListPopupMenu)owner).context);
      textView.setTextSize(((ListPopupMenu)owner).textSize);
      textView.setSingleLine(true);
      textView.setTextColor(color);
      // Reads the copy taken in showAt, not the live labels list.
      textView.setText(((ListPopupMenu)owner).itemLabels [position]);
      view.addView(textView);
      // Set after addView for the same reason; MATCH_PARENT lets the label fill the rest of the
      // row.
      textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      view.setOnTouchListener(new HighlightTouchListener(this, background, 1));
      return view;
    }

    case 0: {
      // May be a recycled convertView, so every style below is applied again on each call.
      final TextView view = (TextView)super.getView(position, convertView, parent);
      view.setTextSize(20.0f);
      // One 6 dp unit, with the left side doubled: at 320 dpi that gives 12 pixels, and 24 on the
      // left.
      final int paddingMargin = ((DialogFragmentBuilder)owner).dpToPx(6.0f);
      view.setPadding(
        paddingMargin * 2, paddingMargin,
        paddingMargin,     paddingMargin
      );

      // Style 0 gets a black background with light text; style 2 gets dark gray text, style 4
      // medium gray text, and any other style light gray text.
      if (((DialogFragmentBuilder)owner).style == 0) {
        view.setBackgroundColor(0xFF000000);
        view.setTextColor(0xFFDDDDDD);
      }
      else if (((DialogFragmentBuilder)owner).style == 2) {
        view.setTextColor(0xFF333333);
      }
      else if (((DialogFragmentBuilder)owner).style == 4) {
        view.setTextColor(0xFF555555);
      }
      else {
        view.setTextColor(0xFFCCCCCC);
      }

      return view;
    }
    }
  }
}
