package com.cyratia.stracks;

import android.content.DialogInterface;

/** The reset question of a page in configure mode: kind 0 resets its fields, kind 1 only its colours. */
final class LayoutClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	final sTracksLayout layout;
	final int page;

	LayoutClickListener(sTracksLayout layout, int page, int kind) {
		this.kind = kind;
		this.layout = layout;
		this.page = page;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (kind) {
			case 0:
				layout.selectColorTheme(page);
				break;
			default:
				layout.activeColors[page] = layout.colorThemeCopies[page].clone();
				layout.layoutPage(page);
				break;
		}
		layout.loadSettings();
		layout.startLocationUpdates();
	}
}
