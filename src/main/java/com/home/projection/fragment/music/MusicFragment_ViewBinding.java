/*
 * Binds and clears MusicFragment's three view fields. The constructor looks each required view up
 * by id in the source view and stores it in the target fragment, and unbind nulls those fields and
 * detaches the target, so a second unbind throws IllegalStateException.
 */
package com.home.projection.fragment.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.home.projection.R;

public class MusicFragment_ViewBinding implements Unbinder {
  private MusicFragment target;

  @UiThread
  public MusicFragment_ViewBinding(MusicFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing or has another type, naming the field in
    // its message.
    target.mMusicRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_music, "field 'mMusicRecyclerView'", RecyclerView.class);
    target.mPopWindowView = Utils.findRequiredViewAsType(source, R.id.layout_music, "field 'mPopWindowView'", LinearLayout.class);
    target.mNoMusicLayout = Utils.findRequiredViewAsType(source, R.id.layout_no_music, "field 'mNoMusicLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is detached before the fields are cleared, so only the first unbind gets past the
    // check.
    this.target = null;

    target.mMusicRecyclerView = null;
    target.mPopWindowView = null;
    target.mNoMusicLayout = null;
  }
}
