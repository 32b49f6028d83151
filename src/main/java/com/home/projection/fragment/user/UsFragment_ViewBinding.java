/*
 * Connects UsFragment's four annotated view fields to views in the inflated layout, and clears
 * them again. The constructor resolves each id in source and casts it to the field's type. unbind
 * can run once, after which the fields are null.
 */
package com.home.projection.fragment.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class UsFragment_ViewBinding implements Unbinder
{
  private UsFragment target;

  @UiThread
  public UsFragment_ViewBinding(UsFragment target, View source)
  {
    this.target = target;

    // Each lookup fails when its id is missing from source or the view is not of the requested
    // class.
    target.mCurrentCode = Utils.findRequiredViewAsType(source, R.id.tv_current_code, "field 'mCurrentCode'", TextView.class);
    target.mBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_item_back, "field 'mBackImageView'", ImageView.class);
    target.mFadeLayout = Utils.findRequiredViewAsType(source, R.id.layout_fade, "field 'mFadeLayout'", LinearLayout.class);
    target.mUpdateLayout = Utils.findRequiredViewAsType(source, R.id.layout_update, "field 'mUpdateLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    // this.target is nulled before the fields are cleared, so a repeated unbind throws
    // IllegalStateException instead of passing silently.
    UsFragment target = this.target;
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mCurrentCode = null;
    target.mBackImageView = null;
    target.mFadeLayout = null;
    target.mUpdateLayout = null;
  }
}
