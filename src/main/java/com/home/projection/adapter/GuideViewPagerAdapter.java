/*
 * Pages through a prepared list of views. A page's view is added to the pager when the page is
 * instantiated and removed when it is destroyed, and the view itself serves as the page key.
 */
package com.home.projection.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public GuideViewPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        if(pageViews != null) return pageViews.size();
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position), 0);
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison matches because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
