/*
 * Root of the nested tree ResTypeEntity → ContentEntity → CategoryEntity → ChannelEntity: it
 * carries a resType and id and holds the ContentEntity list. It is not Serializable.
 */
package com.home.projection.entity;

import java.util.List;

public class ResTypeEntity {
    private String resType;
    private String id;
    private List<ContentEntity> contents;

    public List<ContentEntity> getContents() {
        return contents;
    }

    public String getId() {
        return id;
    }

    public String getResType() {
        return resType;
    }

    public void setContents(List<ContentEntity> contents) {
        this.contents = contents;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }
}
