/*
 * Binds ScanFragment's back button and three switch ImageViews from a root view and nulls them on
 * unbind. Each lookup uses the same id as the fragment's @BindView, so a renamed id must change in
 * both places. unbind may run once; any further call throws.
 */
package com.home.projection.fragment.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class ScanFragment_ViewBinding implements Unbinder {
  private ScanFragment mTarget;

  @UiThread
  public ScanFragment_ViewBinding(ScanFragment target, View source) {
    this.mTarget = target;

    target.mPhotoSizeSwitch = Utils.findRequiredViewAsType(source, R.id.iv_switch_photo, "field 'mPhotoSizeSwitch'", ImageView.class);
    // iv_switch_music_little feeds mMusicTimeSwitch, and iv_switch_music_more feeds
    // mMusicSizeSwitch, matching the fragment's annotations.
    target.mMusicTimeSwitch = Utils.findRequiredViewAsType(source, R.id.iv_switch_music_little, "field 'mMusicTimeSwitch'", ImageView.class);
    target.mMusicSizeSwitch = Utils.findRequiredViewAsType(source, R.id.iv_switch_music_more, "field 'mMusicSizeSwitch'", ImageView.class);
    target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_item_back, "field 'mBackImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanFragment target = mTarget;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind trips the guard above.
    mTarget = null;

    target.mPhotoSizeSwitch = null;
    target.mMusicTimeSwitch = null;
    target.mMusicSizeSwitch = null;
    target.mBackImageView = null;
  }
}
