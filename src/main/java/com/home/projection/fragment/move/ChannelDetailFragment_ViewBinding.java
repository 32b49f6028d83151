/*
 * Looks up seventeen views of ChannelDetailFragment by id in the inflated layout and assigns them
 * to its fields in the constructor. unbind sets every one of those fields back to null so the
 * fragment stops referencing the views.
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

public class ChannelDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind; its null state marks a binding already
   * released.
   */
  private ChannelDetailFragment target;

  @UiThread
  public ChannelDetailFragment_ViewBinding(ChannelDetailFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field when the id is absent or the view is
    // of another type, so a layout missing any of these ids cannot be bound.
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
    // layout_parent becomes mPopWindowView, the anchor against which playStream shows the device
    // picker at the bottom.
    target.mPopWindowView = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'mPopWindowView'", LinearLayout.class);
    target.mNumberLayout = Utils.findRequiredViewAsType(source, R.id.layout_movie_number, "field 'mNumberLayout'", LinearLayout.class);
    // gv_movie_number becomes mMoveGridView, the preview grid whose adapter loadStreams sets.
    target.mMoveGridView = Utils.findRequiredViewAsType(source, R.id.gv_movie_number, "field 'mMoveGridView'", MoveGridView.class);
    target.mEnterAllTextView = Utils.findRequiredViewAsType(source, R.id.tv_all_movie_number, "field 'mEnterAllTextView'", TextView.class);
    target.mFavoriteImageView = Utils.findRequiredViewAsType(source, R.id.iv_favorite, "field 'mFavoriteImageView'", ImageView.class);
    target.mFavoriteLayout = Utils.findRequiredViewAsType(source, R.id.layout_favorite, "field 'mFavoriteLayout'", LinearLayout.class);
    // layout_channel_ad becomes mChannelAdLayout, the view getContainer returns and onShow and
    // onHide toggle.
    target.mChannelAdLayout = Utils.findRequiredViewAsType(source, R.id.layout_channel_ad, "field 'mChannelAdLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelDetailFragment target = this.target;
    // A second call fails here because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's bound fields are null, which onShow and onHide guard against for
    // the ad layout.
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
    target.mFavoriteImageView = null;
    target.mFavoriteLayout = null;
    target.mChannelAdLayout = null;
  }
}
