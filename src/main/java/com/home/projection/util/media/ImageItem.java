/*
 * Describes one image by its media-store id and file path, with a selection flag that starts
 * false.
 */
package com.home.projection.util.media;

import java.io.Serializable;

public class ImageItem  implements Serializable{
    private String id;
    private String path;
    private boolean selected = false;

    public String getPath() {
        return path;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
