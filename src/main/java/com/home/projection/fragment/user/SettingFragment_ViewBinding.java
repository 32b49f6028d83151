/*
 * Binds SettingFragment's scan row, back button and sign-out row from a root view and nulls them
 * on unbind. The fragment's listeners and onResume read these fields, so they hold views only
 * between this constructor and unbind.
 */
package com.home.projection.fragment.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment mTarget;

  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.mTarget = target;

    target.mScanLayout = Utils.findRequiredViewAsType(source, R.id.layout_scan, "field 'mScanLayout'", LinearLayout.class);
    target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_item_back, "field 'mBackImageView'", ImageView.class);
    // layout_signout must exist in the fragment's layout, since onResume changes this row's
    // visibility on every resume.
    target.mSignOutLayout = Utils.findRequiredViewAsType(source, R.id.layout_signout, "field 'mSignOutLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = mTarget;
    // Throws on any repeated unbind, because the line below clears mTarget on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mScanLayout = null;
    target.mBackImageView = null;
    target.mSignOutLayout = null;
  }
}
