/*
 * Logs each pager height change. When the new height differs from the stored one, it stores the
 * new height and lays out each page view that exists again.
 */
package com.cyratia.stracks;

import android.view.View;

import strava.ResultHandler;

final class PagerResizeListener extends ResultHandler
{
	final sTracksLayout layout;

	PagerResizeListener(sTracksLayout controller)
	{
		layout = controller;
	}

	@Override
	public void onHeightChanged(int newHeight, int oldHeight)
	{
		layout.logMessage("");
		layout.logMessage(layout.formatLocalized("VIEWPAGER HEIGHT: %d ---> %d", oldHeight, newHeight));

		if (newHeight != layout.pagerHeight)
		{
			layout.pagerHeight = newHeight;
			for (int page = 0; page < layout.pageViews.length; page++)
				if (layout.pageViews[page] != null)
					layout.layoutPage(page);
		}
	}
}
