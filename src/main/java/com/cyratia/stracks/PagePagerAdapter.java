/*
 * Feeds a MyViewPager from a fixed array of page views, mapping each pager position to a page
 * through layout.pageIndexForSlot. With more than two visible pages, the count is
 * pageLayouts.length times 100, which gives many more positions than pages. Otherwise the count
 * equals the number of visible pages. Each page view is moved into the container on instantiation
 * and tagged with its position.
 */
package com.cyratia.stracks;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cyratia.widgets.MyViewPager;

final class PagePagerAdapter extends PagerAdapter {

    final sTracksLayout layout;
    View[] pages;

    PagePagerAdapter(sTracksLayout layout, View[] pages) {
        super();
        this.layout = layout;
        this.pages = pages;
    }

    @Override public final int getCount() {
        if (layout.countVisiblePages() > 2)
            return layout.pageLayouts.length * 100;
        else
            return layout.countVisiblePages();
    }

    @Override public final String getPageTitle(int position) {
        return "Page "+position;
    }

    @Override
    public final View instantiateItem(ViewGroup container, int position) {
        MyViewPager vp = (MyViewPager)container;
        int index = layout.pageIndexForSlot(position);
        
        View view = pages[index];
        // addView throws when the view still has a parent, so a view already in this pager is
        // detached first.
        if (view.getParent()==vp)
            vp.removeView(view);
        
        vp.addView(view, 0);
        // The tag holds the most recent position this view was placed at.
        view.setTag(position);

        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    // a page's view serves every position that shows the page: instantiateItem moves it
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
    }
}
