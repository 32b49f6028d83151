/*
 * Binds SimpleChannelFragment's grid field to the gv_channel_simple view and nulls it on unbind;
 * the lookup throws if the view is missing or is not a MoveGridView.
 */
package com.home.projection.fragment.move;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;
import com.home.projection.view.ZView.MoveGridView;

public class SimpleChannelFragment_ViewBinding implements Unbinder {
  private SimpleChannelFragment target;

  @UiThread
  public SimpleChannelFragment_ViewBinding(SimpleChannelFragment target, View source) {
    this.target = target;

    target.mSimpleGridView = Utils.findRequiredViewAsType(source, R.id.gv_channel_simple, "field 'mSimpleGridView'", MoveGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleChannelFragment target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSimpleGridView = null;
  }
}
