/*
 * Listener for an action on a view at a position, and for a view's selection.
 */
package com.home.projection.callback;

import android.view.View;

public interface ViewCallback {
    void onViewAction(View view, int position, String tag);

    void onViewSelected(View view, String tag);
}
