/*
 * Binds and clears PhotoDetailFragment's four view fields. The constructor finds the back button,
 * projection status text, slideshow switch and banner by id in the source view and stores them in
 * the target fragment. unbind detaches the target first and then nulls each field, so calling it a
 * second time throws IllegalStateException instead of touching the fragment again.
 */
package com.home.projection.fragment.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.home.projection.R;

public class PhotoDetailFragment_ViewBinding implements Unbinder {
  private PhotoDetailFragment target;

  @UiThread
  public PhotoDetailFragment_ViewBinding(PhotoDetailFragment target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing from the layout or has another view type, and the
    // message names the field.
    target.mItemBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_item_back, "field 'mItemBackImageView'", ImageView.class);
    target.mOnProjectionTextView = Utils.findRequiredViewAsType(source, R.id.tv_image_on_projection, "field 'mOnProjectionTextView'", TextView.class);
    target.mSwitchSlideImageView = Utils.findRequiredViewAsType(source, R.id.iv_switch_slide, "field 'mSwitchSlideImageView'", ImageView.class);
    target.mConvenientBanner = Utils.findRequiredViewAsType(source, R.id.convenient_banner_image, "field 'mConvenientBanner'", ConvenientBanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes this check reject every call after the first.
    this.target = null;

    target.mItemBackImageView = null;
    target.mOnProjectionTextView = null;
    target.mSwitchSlideImageView = null;
    target.mConvenientBanner = null;
  }
}
