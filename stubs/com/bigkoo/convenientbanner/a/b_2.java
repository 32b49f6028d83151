// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): a ViewPager whose pages
// are made by holders from a creator, with timed turning.
// a.b_2 is a page holder: a(Context) makes the page view, a(Context, int, T) shows a datum in it.
package com.bigkoo.convenientbanner.a;

import android.content.Context;
import android.view.View;

public interface b_2<T> {
    View a(Context context);

    void a(Context context, int position, T data);
}
