/*
 * Connects ShareFragment's six annotated view fields to views found in the inflated layout, and
 * clears them again later. The constructor looks up each id in source and casts the view to the
 * field's type. unbind drops the target reference and nulls every field, and it may be called only
 * once.
 */
package com.home.projection.fragment.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class ShareFragment_ViewBinding implements Unbinder
{
  private ShareFragment target;

  @UiThread
  public ShareFragment_ViewBinding(ShareFragment target, View source)
  {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from source or the view has a different
    // class; the quoted field name is used in that error message.
    target.mWechatLayout = Utils.findRequiredViewAsType(source, R.id.layout_share_wechat, "field 'mWechatLayout'", LinearLayout.class);
    target.mFriendLayout = Utils.findRequiredViewAsType(source, R.id.layout_share_friend, "field 'mFriendLayout'", LinearLayout.class);
    target.mCancleShareTextView = Utils.findRequiredViewAsType(source, R.id.tv_share_cancle, "field 'mCancleShareTextView'", TextView.class);
    target.mDayTextView = Utils.findRequiredViewAsType(source, R.id.tv_share_day, "field 'mDayTextView'", TextView.class);
    target.mWeekTextView = Utils.findRequiredViewAsType(source, R.id.tv_share_week, "field 'mWeekTextView'", TextView.class);
    target.mYearTextView = Utils.findRequiredViewAsType(source, R.id.tv_share_year_month, "field 'mYearTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    // The target is copied to a local and this.target is nulled before the fields are cleared, so
    // a second unbind finds null and throws.
    ShareFragment target = this.target;
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mWechatLayout = null;
    target.mFriendLayout = null;
    target.mCancleShareTextView = null;
    target.mDayTextView = null;
    target.mWeekTextView = null;
    target.mYearTextView = null;
  }
}
