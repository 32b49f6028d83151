/*
 * Looks up the five bound views of ChannelAllNumFragment by id in the inflated layout and stores
 * them in its fields, then nulls them all on unbind.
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

public class ChannelAllNumFragment_ViewBinding implements Unbinder {
  private ChannelAllNumFragment target;

  @UiThread
  public ChannelAllNumFragment_ViewBinding(ChannelAllNumFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field when the id is absent or the view
    // has another type.
    target.mAllBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_all_channel_back, "field 'mAllBackImageView'", ImageView.class);
    target.mAllNumberTextView = Utils.findRequiredViewAsType(source, R.id.tv_all_channel, "field 'mAllNumberTextView'", TextView.class);
    target.mMoveGridView = Utils.findRequiredViewAsType(source, R.id.gv_all_channel_number, "field 'mMoveGridView'", MoveGridView.class);
    // layout_parent becomes mPopWindowView, the anchor playStream shows the device picker against.
    target.mPopWindowView = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'mPopWindowView'", LinearLayout.class);
    target.mChannelAllAdLayout = Utils.findRequiredViewAsType(source, R.id.layout_move_all_ad, "field 'mChannelAllAdLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelAllNumFragment target = this.target;
    // Clearing target before the fields makes any second unbind call throw here instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAllBackImageView = null;
    target.mAllNumberTextView = null;
    target.mMoveGridView = null;
    target.mPopWindowView = null;
    target.mChannelAllAdLayout = null;
  }
}
