package com.home.projection.util.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.a.b_2;
import com.bumptech.glide.Glide;

public class ImageHolder implements b_2<String> {
    private ImageView imageView = null;

    /**
     * Keeps the created view so the bind method below can load into it.
     */
    @Override
    public View a(Context context) {
        imageView = new ImageView(context);
        return imageView;
    }

    @Override
    public void a(Context context, int position, String data) {
        // Loads into the view created last by this holder, so that view must be created first.
        Glide.with(context).load(data).into(imageView);
    }
}
