/*
 * Listener told when a position changes and when one is confirmed.
 */
package com.home.projection.callback;

public interface PositionCallback {
    void onPositionChanged(int position);

    void onPositionConfirmed(int position);
}
