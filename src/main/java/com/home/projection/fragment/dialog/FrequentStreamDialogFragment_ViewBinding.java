/*
 * Fills FrequentStreamDialogFragment's list and title fields from the inflated view by id, and on
 * unbind clears them so the fragment no longer holds those views.
 */
package com.home.projection.fragment.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class FrequentStreamDialogFragment_ViewBinding implements Unbinder {
  private FrequentStreamDialogFragment target;

  @UiThread
  public FrequentStreamDialogFragment_ViewBinding(FrequentStreamDialogFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field when the id is absent or the view
    // has a different type.
    target.mStreamListView = Utils.findRequiredViewAsType(source, R.id.lv_frequent_stream, "field 'mStreamListView'", ListView.class);
    target.mChannelNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_channel_name, "field 'mChannelNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FrequentStreamDialogFragment target = this.target;
    // target is cleared before the fields, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStreamListView = null;
    target.mChannelNameTextView = null;
  }
}
