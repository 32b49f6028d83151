/*
 * Binds two views of a PhotoMainFragment from a root view and releases them again. The constructor
 * looks up fragment_photo_gv as a MoveGridView and layout_no_photo as a LinearLayout and writes
 * each straight into the fragment's field; unbind nulls both fields and drops the fragment, so
 * each binding can be unbound only once.
 */
package com.home.projection.fragment.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;
import com.home.projection.view.ZView.MoveGridView;

public class PhotoMainFragment_ViewBinding implements Unbinder {
  private PhotoMainFragment mTarget;

  @UiThread
  public PhotoMainFragment_ViewBinding(PhotoMainFragment target, View source) {
    this.mTarget = target;

    // The lookup fails at once if the id is missing under source or the view is not of the given
    // class; the quoted text names the field in that failure.
    target.mPhotoGridView = Utils.findRequiredViewAsType(source, R.id.fragment_photo_gv, "field 'mPhotoGridView'", MoveGridView.class);
    target.mNoPhotoLayout = Utils.findRequiredViewAsType(source, R.id.layout_no_photo, "field 'mNoPhotoLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoMainFragment target = mTarget;
    // A second call finds mTarget already null, because the first call clears it just below, and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mPhotoGridView = null;
    target.mNoPhotoLayout = null;
  }
}
