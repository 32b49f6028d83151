/*
 * Binds MoveFragment's three views (the move layout, the channel RecyclerView and the no-network
 * layout) by id onto its fields, and nulls them again on unbind; each lookup throws if its view is
 * missing.
 */
package com.home.projection.fragment.move;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class MoveFragment_ViewBinding implements Unbinder {
  private MoveFragment target;

  @UiThread
  public MoveFragment_ViewBinding(MoveFragment target, View source) {
    this.target = target;

    target.mPopWindowView = Utils.findRequiredViewAsType(source, R.id.layout_move, "field 'mPopWindowView'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_channel, "field 'mRecyclerView'", RecyclerView.class);
    target.mNoNetLayout = Utils.findRequiredViewAsType(source, R.id.layout_no_net, "field 'mNoNetLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoveFragment target = this.target;
    // A null target marks bindings that were already cleared, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPopWindowView = null;
    target.mRecyclerView = null;
    target.mNoNetLayout = null;
  }
}
