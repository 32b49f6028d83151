// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): a ViewPager whose pages
// are made by holders from a creator, with timed turning.
// Holder is a page holder: createView(Context) makes the page view, UpdateUI(Context, int, T)
// shows a datum in it.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
