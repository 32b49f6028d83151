package com.home.projection.callback;

/**
 * Reports a load's progress: status 1 = loaded, 0 = not loaded.
 */
public interface StatusCallback {
    void onStatus(int status, String desc);
}
