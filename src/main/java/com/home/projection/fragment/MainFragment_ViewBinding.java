/*
 * Binds MainFragment's ten view fields from an inflated view and clears them again. The
 * constructor looks up five bottom icons, the bottom bar and four tab layouts by id and casts each
 * one to its field's type. unbind drops the target and nulls every field, so a second call finds
 * target null and throws.
 */
package com.home.projection.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class MainFragment_ViewBinding implements Unbinder {
    private MainFragment target;

    @UiThread
    public MainFragment_ViewBinding(MainFragment target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent from source or belongs to a different view type,
        // and it names the field in the message.
        target.mTabMoveImageView = Utils.findRequiredViewAsType(source, R.id.iv_bottom_tab_move, "field 'mTabMoveImageView'", ImageView.class);
        target.mTabPhotoImageView = Utils.findRequiredViewAsType(source, R.id.iv_bottom_tab_photo, "field 'mTabPhotoImageView'", ImageView.class);
        target.mTabDeviceTvImageView = Utils.findRequiredViewAsType(source, R.id.iv_bottom_tab_device_tv, "field 'mTabDeviceTvImageView'", ImageView.class);
        target.mTabMusicImageView = Utils.findRequiredViewAsType(source, R.id.iv_bottom_tab_music, "field 'mTabMusicImageView'", ImageView.class);
        target.mTabGameImageView = Utils.findRequiredViewAsType(source, R.id.iv_bottom_tab_game, "field 'mTabGameImageView'", ImageView.class);
        // ll_bottom becomes mPopWindowView, the anchor for the projection popup.
        target.mPopWindowView = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'mPopWindowView'", LinearLayout.class);
        // These four layouts feed tabLayouts, and selectTab casts their first two children.
        target.mMoveLayout = Utils.findRequiredViewAsType(source, R.id.layout_move, "field 'mMoveLayout'", LinearLayout.class);
        target.mPhotoLayout = Utils.findRequiredViewAsType(source, R.id.layout_photo, "field 'mPhotoLayout'", LinearLayout.class);
        target.mMusicLayout = Utils.findRequiredViewAsType(source, R.id.layout_music, "field 'mMusicLayout'", LinearLayout.class);
        target.mUserLayout = Utils.findRequiredViewAsType(source, R.id.layout_user, "field 'mUserLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing target first makes any later unbind call fail at the check above.
        this.target = null;

        target.mTabMoveImageView = null;
        target.mTabPhotoImageView = null;
        target.mTabDeviceTvImageView = null;
        target.mTabMusicImageView = null;
        target.mTabGameImageView = null;
        target.mPopWindowView = null;
        target.mMoveLayout = null;
        target.mPhotoLayout = null;
        target.mMusicLayout = null;
        target.mUserLayout = null;
    }
}
