/*
 * Binds UpdateActivity's four text views by id and clears them again. The constructor finds each
 * view in source, casts it to TextView and assigns it to the matching field; the string passed
 * with it names that field in ButterKnife's error when the view is missing. unbind nulls the
 * target and all four fields.
 */
package com.home.projection.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  @UiThread
  public UpdateActivity_ViewBinding(UpdateActivity target, View source) {
    this.target = target;

    target.mCancelUpdate = Utils.findRequiredViewAsType(source, R.id.tv_update_cancel, "field 'mCancelUpdate'", TextView.class);
    target.mDownload = Utils.findRequiredViewAsType(source, R.id.tv_update_download, "field 'mDownload'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.tv_update_content, "field 'mContent'", TextView.class);
    target.mUpdateSize = Utils.findRequiredViewAsType(source, R.id.tv_update_size, "field 'mUpdateSize'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelUpdate = null;
    target.mDownload = null;
    target.mContent = null;
    target.mUpdateSize = null;
  }
}
