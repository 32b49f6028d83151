/*
 * Binds PlayChannelFragment's single VideoPlayer field to the play_parent view and clears it on
 * unbind; the lookup throws if that view is missing or has another type.
 */
package com.home.projection.fragment.move;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;
import com.home.projection.view.ZView.VideoPlayer;

public class PlayChannelFragment_ViewBinding implements Unbinder {
  private PlayChannelFragment target;

  @UiThread
  public PlayChannelFragment_ViewBinding(PlayChannelFragment target, View source) {
    this.target = target;

    target.mVideoPlayer = Utils.findRequiredViewAsType(source, R.id.play_parent, "field 'mVideoPlayer'", VideoPlayer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayChannelFragment target = this.target;
    // A null target means the binding was already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoPlayer = null;
  }
}
