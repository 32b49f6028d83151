/*
 * Middle level of the resource tree: ResTypeEntity lists ContentEntity items, and each one holds a
 * list of CategoryEntity. Unlike most entities here, it is not Serializable.
 */
package com.home.projection.entity;

import java.util.List;

public class ContentEntity {
    private String contentType;
    private String id;
    private String resType;
    /**
     * Null until setCategories runs.
     */
    private List<CategoryEntity> categories;

    public List<CategoryEntity> getCategories() {
        return categories;
    }

    public String getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }

    public String getResType() {
        return resType;
    }

    public void setCategories(List<CategoryEntity> categories) {
        this.categories = categories;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }
}
