/*
 * Wires MarkFragment's seven views from a root view and releases them. The constructor writes each
 * looked-up view straight into the fragment's field, using the same ids as the fragment's
 * @BindView annotations, and keeps the fragment in mTarget. unbind clears mTarget first and then
 * every field, so the fragment no longer reaches its old views and a second unbind throws.
 */
package com.home.projection.fragment.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class MarkFragment_ViewBinding implements Unbinder {
  private MarkFragment mTarget;

  @UiThread
  public MarkFragment_ViewBinding(MarkFragment target, View source) {
    this.mTarget = target;

    // Each lookup fails at once if the id is missing under source or the view is not of the given
    // class; the quoted text names the field in that failure.
    target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mBackImageView'", ImageView.class);
    target.mMarkListView = Utils.findRequiredViewAsType(source, R.id.lv_mark, "field 'mMarkListView'", ListView.class);
    target.mChoiceLayout = Utils.findRequiredViewAsType(source, R.id.layout_choice, "field 'mChoiceLayout'", LinearLayout.class);
    target.mEditTextView = Utils.findRequiredViewAsType(source, R.id.tv_mark_edit, "field 'mEditTextView'", TextView.class);
    target.mSelectAllTextView = Utils.findRequiredViewAsType(source, R.id.btn_choice, "field 'mSelectAllTextView'", TextView.class);
    target.mDeleteTextView = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'mDeleteTextView'", TextView.class);
    target.mNoMarkLayout = Utils.findRequiredViewAsType(source, R.id.layout_no_mark, "field 'mNoMarkLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarkFragment target = mTarget;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing mTarget before the fields is what makes the guard above trip on any later call.
    mTarget = null;

    target.mBackImageView = null;
    target.mMarkListView = null;
    target.mChoiceLayout = null;
    target.mEditTextView = null;
    target.mSelectAllTextView = null;
    target.mDeleteTextView = null;
    target.mNoMarkLayout = null;
  }
}
