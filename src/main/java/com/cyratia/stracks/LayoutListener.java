/*
 * Keeps the layout in step with its ViewPager by storing the scroll state and, on a page change,
 * mapping the slot to a page index, resetting the map animation and restarting location updates.
 */
package com.cyratia.stracks;

import androidx.viewpager.widget.ViewPager;

final class LayoutListener implements ViewPager.OnPageChangeListener {
    final sTracksLayout layout;

    LayoutListener(sTracksLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onPageScrolled(final int n, final float n2, final int n3) {
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        this.layout.pagerScrollState = state;
    }

    @Override
    public final void onPageSelected(final int n) {
        // Pager positions are slots, so pageIndexForSlot converts them before currentPage is
        // stored.
        this.layout.currentPage = this.layout.pageIndexForSlot(n);
        this.layout.mapView.resetAnimation();
        this.layout.startLocationUpdates();
    }
}
