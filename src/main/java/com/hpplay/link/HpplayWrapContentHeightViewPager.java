/*
 * ViewPager that never starts a swipe from touch, runs every page scroll in a fixed 700 ms, and
 * takes its height from the device count in AppListManager as well as from its pages. Both
 * constructors replace ViewPager's private mScroller field by reflection with ScrollerWithDuration
 * and set maxHeight to three row heights. onMeasure picks a device list by type, adds extra row
 * heights for two or more devices, caps the total at maxHeight and halves it when the list is
 * empty. Page changes therefore have to come from code, such as setCurrentItem.
 */
package com.hpplay.link;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.happly.link.R;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.LeLog;

import java.lang.reflect.Field;
import java.util.List;

public class HpplayWrapContentHeightViewPager extends ViewPager {
    private static final String TAG = HpplayWrapContentHeightViewPager.class.getSimpleName();
    private int maxHeight;
    /**
     * Read only in onMeasure. setType does not request a layout, so a new value applies at the
     * next measure pass.
     */
    private int type;
    private Context context;
    public HpplayWrapContentHeightViewPager(Context context) {
        super(context);
        this.context = context;
        try {
            // If the field is missing or inaccessible, the exception is logged and the default
            // scroller and speed stay in place.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator interpolator = new AccelerateDecelerateInterpolator();
            ScrollerWithDuration scroller = new ScrollerWithDuration(context, interpolator);
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            LeLog.w(TAG,e);
        }
        // Three row heights of the 51dp dimension, truncated to whole pixels; onMeasure never
        // returns more than this.
        maxHeight = (int) (3 * this.context.getResources().getDimension(R.dimen.layout_title_height_51dp));
    }
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;

    }

    public HpplayWrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        maxHeight = (int) (3 * this.context.getResources().getDimension(R.dimen.layout_title_height_51dp));
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator interpolator = new AccelerateDecelerateInterpolator();
            ScrollerWithDuration scroller = new ScrollerWithDuration(context, interpolator);
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            LeLog.w(TAG,e);
        }
    }
    /**
     * Returning false in both handlers lets touches reach the page contents, while the pager
     * itself never drags or flings.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LeLog.i(TAG,"type-->"+type);
        List<CastDeviceInfo> devices = null;
        // Type 1 is the video list, which falls back to idle devices when no cast devices exist;
        // any other type uses the cast devices.
        if(type == 1){
           if(AppListManager.getInstance().getCastDevices().isEmpty()){
               LeLog.i(TAG,"video DLNA");
               devices = AppListManager.getInstance().getIdleDevices();
           }else{
                   LeLog.i(TAG,"video lelink");
                   devices = AppListManager.getInstance().getCastDevices();
           }
        }else{
            LeLog.i(TAG,"mirro lelink");
          devices = AppListManager.getInstance().getCastDevices();
        }

        int size = devices.size();
        int height = 0;

        LeLog.i(TAG,"size-->"+size);
        //下面遍历得到height是所有childView的高度总和

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured with an unspecified height so that each reports its natural
            // height, and the heights are summed.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += child.getMeasuredHeight();
        }

        LeLog.i(TAG,"height before -->"+height);
        // The compound += narrows the float back to int. Example with a 153 px row and children
        // summing 153 px: four devices give 153 + 306 = 459, which equals maxHeight, so no cap
        // applies.
        if(size == 2){
            height += 1 * context.getResources().getDimension(R.dimen.layout_title_height_51dp);
        }else if(size >= 3){
            height += 2 * context.getResources().getDimension(R.dimen.layout_title_height_51dp);
        }

        LeLog.i(TAG,"height before -->"+height);

        if (height <= maxHeight) {

        } else {
            height = maxHeight;
        }
        // Halving comes after the cap, so with no devices and children summing 153 px the pager is
        // 76 px tall.
        if(size == 0){
            height = height / 2;
        }
        // EXACTLY forces the computed height whatever the parent offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    // 控制viewpager切换速度
    class ScrollerWithDuration extends Scroller{

        /**
         * Scroll time in milliseconds.
         */
        private int duration = 700;

        public ScrollerWithDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

    }


}
