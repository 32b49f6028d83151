package com.home.projection.view.overlay;

import android.content.Context;

/**
 * A screen that shows whether its channel is a favourite.
 */
public interface ViewHost {
    Context getContext();

    void showFavorite();

    void showNotFavorite();
}
