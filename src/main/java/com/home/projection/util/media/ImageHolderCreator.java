/*
 * Hands the banner library a new ImageHolder on every call.
 */
package com.home.projection.util.media;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

public class ImageHolderCreator implements CBViewHolderCreator<ImageHolder> {
    public ImageHolder createHolder(){
        return new ImageHolder();
    }
}
