/*
 * UI-thread actions on sTracksLayout chosen by actionCode: code 0 scrolls the scroll view smoothly
 * to the top, 1 makes the panel visible, and 2 or any other code puts one of two drawables into
 * the icon view.
 */
package com.cyratia.stracks;

import android.graphics.drawable.Drawable;

final class LayoutActionTask implements Runnable {
	public final int actionCode;
	final sTracksLayout layout;

	public LayoutActionTask(sTracksLayout layout, int actionCode) {
		this.actionCode = actionCode;
		this.layout = layout;
	}

	public final void run() {
		switch (this.actionCode) {
			case 0:
				layout.scrollView.smoothScrollTo(0, 0);
				return;
			case 1:
				// 0 is View.VISIBLE.
				layout.panelView.setVisibility(0);
				layout.getWindow();
				return;
			case 2: {
				Drawable drawable = layout.getDrawable(2130903158);
				layout.iconView.setImageDrawable(drawable);
				return;
			}
			default: {
				Drawable drawable = layout.getDrawable(2130903157);
				layout.iconView.setImageDrawable(drawable);
				return;
			}
		}
	}
}
