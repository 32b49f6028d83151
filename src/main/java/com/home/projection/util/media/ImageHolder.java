/*
 * Supplies each banner page's view: an ImageView whose image Glide loads from the page's string
 * data.
 */
package com.home.projection.util.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;

public class ImageHolder implements Holder<String> {
    private ImageView imageView = null;

    @Override
    public View createView(Context context) {
        // Must run before UpdateUI, which draws into this view.
        imageView = new ImageView(context);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Glide takes the string as its load source, such as a file path or URL.
        Glide.with(context).load(data).into(imageView);
    }
}
