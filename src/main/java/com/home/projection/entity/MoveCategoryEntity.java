/*
 * Groups MoveEntity items under one titleType and id. The list field is named channel even though
 * its elements are MoveEntity, and the getter and setter use that name.
 */
package com.home.projection.entity;

import java.io.Serializable;
import java.util.List;

public class MoveCategoryEntity implements Serializable {
    private String id;
    private String titleType;
    private List<MoveEntity> channel;

    public List<MoveEntity> getChannel() {
        return channel;
    }

    public String getId() {
        return id;
    }

    public String getTitleType() {
        return titleType;
    }

    public void setChannel(List<MoveEntity> channel) {
        this.channel = channel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }
}
