package com.home.projection.view.overlay;

/**
 * Loading shown/hidden, data ready (onDismiss), or an error with its message.
 */
public interface ProjectionAuthListener {
    void onShow();

    void onHide();

    void onDismiss();

    void onAuthResult(String code, String msg);
}
