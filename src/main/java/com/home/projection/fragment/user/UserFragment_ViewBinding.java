/*
 * Connects UserFragment's seven annotated view fields, including the CircleImageView avatar, to
 * views in the inflated layout, and clears them on unbind. The constructor resolves each id in
 * source and casts it to the field's declared type. unbind may run only once.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class UserFragment_ViewBinding implements Unbinder
{
  private UserFragment target;

  @UiThread
  public UserFragment_ViewBinding(UserFragment target, View source)
  {
    this.target = target;

    target.mUsLayout = Utils.findRequiredViewAsType(source, R.id.layout_us, "field 'mUsLayout'", LinearLayout.class);
    target.mSettingLayout = Utils.findRequiredViewAsType(source, R.id.layout_setting, "field 'mSettingLayout'", LinearLayout.class);
    target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.layout_share, "field 'mShareLayout'", LinearLayout.class);
    target.mMarkLayout = Utils.findRequiredViewAsType(source, R.id.layout_mark, "field 'mMarkLayout'", LinearLayout.class);
    target.mDeclareLayout = Utils.findRequiredViewAsType(source, R.id.layout_declare, "field 'mDeclareLayout'", LinearLayout.class);
    // The avatar id must resolve to a CircleImageView, not just any ImageView, or the lookup
    // fails.
    target.mUserLoginImageView = Utils.findRequiredViewAsType(source, R.id.iv_user_login, "field 'mUserLoginImageView'", CircleImageView.class);
    target.mUserLoginTextView = Utils.findRequiredViewAsType(source, R.id.tv_user_no_login, "field 'mUserLoginTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    // this.target is nulled before the fields are cleared, so a second unbind throws
    // IllegalStateException.
    UserFragment target = this.target;
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // After these assignments the fragment's view fields are null, so any later code that uses
    // them gets null.
    target.mUsLayout = null;
    target.mSettingLayout = null;
    target.mShareLayout = null;
    target.mMarkLayout = null;
    target.mDeclareLayout = null;
    target.mUserLoginImageView = null;
    target.mUserLoginTextView = null;
  }
}
