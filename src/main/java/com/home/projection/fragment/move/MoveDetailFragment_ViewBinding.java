/*
 * Looks up fifteen views in a MoveDetailFragment's layout by resource id and stores them in the
 * fragment's fields, then clears those fields again on unbind. The constructor must run on an
 * inflated view tree, because every lookup is required and throws if the id is absent or the view
 * has a different type. The target reference doubles as the bound flag: unbind clears it before
 * touching the fields, so a second unbind throws instead of running twice.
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

public class MoveDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields this binder fills; set in the constructor and null once unbind has
   * run.
   */
  private MoveDetailFragment target;

  @UiThread
  public MoveDetailFragment_ViewBinding(MoveDetailFragment target, View source) {
    this.target = target;

    // Each lookup carries the field name in its message string, so a failed lookup reports which
    // field could not be bound; the results are written straight into package-visible fields of
    // the fragment.
    target.mProjectionLayout = Utils.findRequiredViewAsType(source, R.id.layout_projection, "field 'mProjectionLayout'", FrameLayout.class);
    target.mMovieBackImageView = Utils.findRequiredViewAsType(source, R.id.iv_movie_back, "field 'mMovieBackImageView'", ImageView.class);
    target.mMovieNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_movie_name, "field 'mMovieNameTextView'", TextView.class);
    target.mBackGroundImageView = Utils.findRequiredViewAsType(source, R.id.iv_bv, "field 'mBackGroundImageView'", ImageView.class);
    target.mClickProjection = Utils.findRequiredViewAsType(source, R.id.layout_click_projection, "field 'mClickProjection'", LinearLayout.class);
    target.mGradeTextView = Utils.findRequiredViewAsType(source, R.id.tv_grade, "field 'mGradeTextView'", TextView.class);
    target.mCountryDateTextView = Utils.findRequiredViewAsType(source, R.id.tv_country_date, "field 'mCountryDateTextView'", TextView.class);
    target.mTypeTextView = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'mTypeTextView'", TextView.class);
    target.mProtagonistTextView = Utils.findRequiredViewAsType(source, R.id.tv_protagonist, "field 'mProtagonistTextView'", TextView.class);
    target.mIntroduceTextView = Utils.findRequiredViewAsType(source, R.id.tv_introduce, "field 'mIntroduceTextView'", TextView.class);
    // The id, not the field name, decides which view is bound: mPopWindowView gets the view with
    // id layout_parent, so renaming either side alone changes nothing in the other.
    target.mPopWindowView = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'mPopWindowView'", LinearLayout.class);
    target.mNumberLayout = Utils.findRequiredViewAsType(source, R.id.layout_movie_number, "field 'mNumberLayout'", LinearLayout.class);
    target.mMoveGridView = Utils.findRequiredViewAsType(source, R.id.gv_movie_number, "field 'mMoveGridView'", MoveGridView.class);
    target.mEnterAllTextView = Utils.findRequiredViewAsType(source, R.id.tv_all_movie_number, "field 'mEnterAllTextView'", TextView.class);
    target.mMoveAdLayout = Utils.findRequiredViewAsType(source, R.id.layout_move_ad, "field 'mMoveAdLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoveDetailFragment target = this.target;
    // A null target means this binder has already been unbound, and calling unbind twice is
    // treated as an error rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the old view tree be released while the fragment object lives on,
    // and any later use of these fields fails with a null dereference instead of touching detached
    // views.
    target.mProjectionLayout = null;
    target.mMovieBackImageView = null;
    target.mMovieNameTextView = null;
    target.mBackGroundImageView = null;
    target.mClickProjection = null;
    target.mGradeTextView = null;
    target.mCountryDateTextView = null;
    target.mTypeTextView = null;
    target.mProtagonistTextView = null;
    target.mIntroduceTextView = null;
    target.mPopWindowView = null;
    target.mNumberLayout = null;
    target.mMoveGridView = null;
    target.mEnterAllTextView = null;
    target.mMoveAdLayout = null;
  }
}
