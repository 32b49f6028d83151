/*
 * Binds HelpProjectFragment's five view fields from an inflated view and clears them again. The
 * constructor looks up each view by id in source and casts it to the field's type. unbind nulls
 * both the target reference and every field, so a second unbind throws because target is already
 * null.
 */
package com.home.projection.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class HelpProjectFragment_ViewBinding implements Unbinder {
    private HelpProjectFragment target;

    @UiThread
    public HelpProjectFragment_ViewBinding(HelpProjectFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // quoted field name is used in that error message.
        target.mSwitchWiFiBtn = Utils.findRequiredViewAsType(source, R.id.btn_switch_wifi, "field 'mSwitchWiFiBtn'", Button.class);
        target.mReSearchBtn = Utils.findRequiredViewAsType(source, R.id.btn_research_device, "field 'mReSearchBtn'", Button.class);
        target.mHelpBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_help_search_back, "field 'mHelpBackImageView'", ImageView.class);
        target.mWiFiStateTextView = Utils.findRequiredViewAsType(source, R.id.tv_wifi_state, "field 'mWiFiStateTextView'", TextView.class);
        target.mPopWindowView = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'mPopWindowView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HelpProjectFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mSwitchWiFiBtn = null;
        target.mReSearchBtn = null;
        target.mHelpBackImageView = null;
        target.mWiFiStateTextView = null;
        target.mPopWindowView = null;
    }
}
