// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): a ViewPager whose pages
// are made by holders from a creator, with timed turning.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager viewPager;
    private CBViewHolderCreator creator;
    private List<T> data = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean canLoop = true;
    private long turningTime;

    /** Moves to the next page; past the last it goes back to the first only when looping. */
    private final Runnable turner = new Runnable() {
        @Override
        public void run() {
            // Only this timer wraps from the last page back to 0, because the adapter counts just
            // data.size(). In the library, a looping pager also lets a swipe run past the last
            // page, which this stub does not allow.
            int next = viewPager.getCurrentItem() + 1;
            if (next >= data.size()) {
                if (!canLoop || data.isEmpty()) {
                    return;
                }
                next = 0;
            }
            viewPager.setCurrentItem(next, true);
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConvenientBanner setPages(CBViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        viewPager.setAdapter(new PagesAdapter());
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        viewPager.addOnPageChangeListener(listener);
        return this;
    }

    public ConvenientBanner setcurrentitem(int index) {
        viewPager.setCurrentItem(index, false);
        return this;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /**
     * In this stub, turning keeps going while the banner is touched. The library stops turning on
     * touch-down and starts it again on release.
     */
    public ConvenientBanner startTurning(long turningTime) {
        stopTurning();
        this.turningTime = turningTime;
        postDelayed(turner, turningTime);
        return this;
    }

    public void stopTurning() {
        removeCallbacks(turner);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTurning();
        super.onDetachedFromWindow();
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            Holder<T> holder = (Holder<T>) creator.createHolder();
            View page = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, data.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
