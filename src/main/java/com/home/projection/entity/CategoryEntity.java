/*
 * One level of a nested tree: a category carries its id, label and resType and holds a list of
 * ChannelEntity, while ContentEntity in turn holds a list of these categories.
 */
package com.home.projection.entity;

import java.io.Serializable;
import java.util.List;

public class CategoryEntity implements Serializable {
    private String id;
    private String category;
    private String resType;
    /**
     * getChannels returns null until setChannels is called.
     */
    private List<ChannelEntity> channels;

    public String getCategory() {
        return category;
    }

    public List<ChannelEntity> getChannels() {
        return channels;
    }

    public String getId() {
        return id;
    }

    public String getResType() {
        return resType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChannels(List<ChannelEntity> channels) {
        this.channels = channels;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

}
