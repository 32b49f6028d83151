package com.home.projection.view.overlay;

import android.widget.FrameLayout;

/**
 * A screen with an ad area: shown, hidden, and the container the ad view goes into.
 */
public interface OverlayView {
    void onShow();

    void onHide();

    FrameLayout getContainer();
}
