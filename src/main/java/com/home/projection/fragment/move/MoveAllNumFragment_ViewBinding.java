/*
 * Binds MoveAllNumFragment's five view fields by id and clears them again. The constructor assigns
 * each field through a required lookup, and unbind nulls them and refuses a second call.
 */
package com.home.projection.fragment.move;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;
import com.home.projection.view.ZView.MoveGridView;

public class MoveAllNumFragment_ViewBinding implements Unbinder {
    private MoveAllNumFragment target;

    @UiThread
    public MoveAllNumFragment_ViewBinding(MoveAllNumFragment target, View source) {
        this.target = target;

        target.mAllBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_all_channel_back, "field 'mAllBackImageView'", ImageView.class);
        target.mAllNumberTextView = Utils.findRequiredViewAsType(source, R.id.tv_all_channel, "field 'mAllNumberTextView'", TextView.class);
        // The grid must be a MoveGridView; a missing id or a different view type throws an error
        // that names the field.
        target.mMoveGridView = Utils.findRequiredViewAsType(source, R.id.gv_all_channel_number, "field 'mMoveGridView'", MoveGridView.class);
        target.mPopWindowView = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'mPopWindowView'", LinearLayout.class);
        target.mMoveAllAdLayout = Utils.findRequiredViewAsType(source, R.id.layout_move_all_ad, "field 'mMoveAllAdLayout'", FrameLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MoveAllNumFragment target = this.target;
        // target is cleared before the fields, so unbinding twice throws instead of repeating the
        // work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once nulled, the ad layout makes the fragment's null checks in onShow and onHide skip
        // their work.
        target.mAllBackImageView = null;
        target.mAllNumberTextView = null;
        target.mMoveGridView = null;
        target.mPopWindowView = null;
        target.mMoveAllAdLayout = null;
    }
}
