/*
 * Binds ChannelFragment's five view fields by id from the inflated layout and clears them again.
 * The constructor assigns each field through a required lookup, and unbind nulls them and can run
 * only once per binding.
 */
package com.home.projection.fragment.move;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.home.projection.R;

public class ChannelFragment_ViewBinding implements Unbinder {
    private ChannelFragment target;

    @UiThread
    public ChannelFragment_ViewBinding(ChannelFragment target, View source) {
        this.target = target;

        // Each lookup is required: Butterknife throws if the id is missing or the view has another
        // type, and names the field in the message.
        target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_channel_list_back, "field 'mBackImageView'", ImageView.class);
        target.mChannelTextView = Utils.findRequiredViewAsType(source, R.id.tv_channel_list, "field 'mChannelTextView'", TextView.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.layout_channel_list_tab, "field 'mTabLayout'", SlidingTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_channel_list_tab, "field 'mViewPager'", ViewPager.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'mLoadingView'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChannelFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of touching an already
        // released fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once nulled, the loading view makes the fragment's null checks in onShow and onHide skip
        // their work.
        target.mBackImageView = null;
        target.mChannelTextView = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mLoadingView = null;
    }
}
