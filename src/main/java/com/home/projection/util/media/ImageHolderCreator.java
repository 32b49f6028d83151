package com.home.projection.util.media;

import com.bigkoo.convenientbanner.a.a_2;

public class ImageHolderCreator implements a_2 {
    @Override
    public Object a() {
        return createHolder();
    }

    /**
     * Each call returns a new holder with its own view.
     */
    public ImageHolder createHolder(){
        return new ImageHolder();
    }
}
