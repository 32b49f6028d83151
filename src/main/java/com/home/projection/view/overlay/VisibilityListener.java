package com.home.projection.view.overlay;

/**
 * Told whether a cast went through (onEnter) or not (onExit).
 */
public interface VisibilityListener {
    void onEnter();

    void onExit();
}
