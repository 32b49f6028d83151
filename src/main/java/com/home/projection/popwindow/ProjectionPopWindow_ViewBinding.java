/*
 * Wires the popup's view fields by looking up each id in the inflated source view, failing at bind
 * time if a required view is missing or has the wrong type. The bind call in the popup's initView
 * uses it, and the fields are ready as soon as that constructor returns. unbind nulls every field
 * and its own target reference, so the fields cannot be reached through it afterwards.
 */
package com.home.projection.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class ProjectionPopWindow_ViewBinding implements Unbinder {
    private ProjectionPopWindow target;

    @UiThread
    public ProjectionPopWindow_ViewBinding(ProjectionPopWindow target, View source) {
        this.target = target;

        // The string names the field in the error raised when the view is absent or of another
        // class.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_pop_hpplay_device, "field 'mListView'", ListView.class);
        target.mHelpImageView = Utils.findRequiredViewAsType(source, R.id.iv_help_image, "field 'mHelpImageView'", ImageView.class);
        target.mBannerLayout = Utils.findRequiredViewAsType(source, R.id.layout_ad_banner, "field 'mBannerLayout'", LinearLayout.class);
        target.mPhoneNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_phone_name, "field 'mPhoneNameTextView'", TextView.class);
        target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mBackImageView'", ImageView.class);
        target.mPhoneInfoLayout = Utils.findRequiredViewAsType(source, R.id.layout_phone_info, "field 'mPhoneInfoLayout'", LinearLayout.class);
        target.mProjectionParent = Utils.findRequiredViewAsType(source, R.id.layout_projection, "field 'mProjectionParent'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProjectionPopWindow target = this.target;
        // A second unbind call finds target already null and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the binder gives up its reference even if a later line
        // fails.
        this.target = null;

        target.mListView = null;
        target.mHelpImageView = null;
        target.mBannerLayout = null;
        target.mPhoneNameTextView = null;
        target.mBackImageView = null;
        target.mPhoneInfoLayout = null;
        target.mProjectionParent = null;
    }
}
