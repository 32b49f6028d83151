/*
 * Binds DeclareFragment's single back ImageView under a root view and releases it. The binding
 * holds the fragment in mTarget between the constructor and the one allowed unbind call.
 */
package com.home.projection.fragment.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

/**
 * Sets mBackImageView from iv_item_back under source, and sets it back to null on unbind.
 */
public class DeclareFragment_ViewBinding implements Unbinder {
  private DeclareFragment mTarget;

  @UiThread
  public DeclareFragment_ViewBinding(DeclareFragment target, View source) {
    this.mTarget = target;

    // Fails at once if iv_item_back is absent under source or is not an ImageView.
    target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_item_back, "field 'mBackImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeclareFragment target = mTarget;
    // Throws on any later unbind, because the first call sets mTarget to null on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mBackImageView = null;
  }
}
