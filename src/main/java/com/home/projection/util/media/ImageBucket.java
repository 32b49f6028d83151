/*
 * Holds one album of images gathered by ImageLoader, with a display name and the matching image
 * items.
 */
package com.home.projection.util.media;

import java.io.Serializable;
import java.util.List;

public class ImageBucket  implements Serializable {
    public List<ImageItem> items;
	public String name;
	/**
	 * ImageLoader raises this once per item it adds, so it equals items.size().
	 */
	public int count = 0;
	
	public int getCount() {
		return count;
	}
	
	public String getName() {
		return name;
	}

    public List<ImageItem> getItems() {
        return items;
    }
}
