/*
 * Binds and clears PhotoItemFragment's three view fields: the constructor finds the grid, back
 * button and folder-name text by id in the source view and stores them in the target fragment, and
 * unbind detaches the target and nulls those fields, so a second unbind throws
 * IllegalStateException.
 */
package com.home.projection.fragment.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class PhotoItemFragment_ViewBinding implements Unbinder {
  private PhotoItemFragment target;

  @UiThread
  public PhotoItemFragment_ViewBinding(PhotoItemFragment target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or has another view type, naming the field in its
    // message.
    target.mPhotoItemGridView = Utils.findRequiredViewAsType(source, R.id.fragment_photo_item_gv, "field 'mPhotoItemGridView'", GridView.class);
    target.mItemBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_item_back, "field 'mItemBackImageView'", ImageView.class);
    target.mItemPhotoNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_item_photo, "field 'mItemPhotoNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Detaching the target first is what makes any later unbind fail the check above.
    this.target = null;

    target.mPhotoItemGridView = null;
    target.mItemBackImageView = null;
    target.mItemPhotoNameTextView = null;
  }
}
