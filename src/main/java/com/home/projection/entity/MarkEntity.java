/*
 * Serializable holder of three strings (resFrom, resLine and resName), with getters and setters,
 * no logic and no reference to any other entity.
 */
package com.home.projection.entity;

import java.io.Serializable;

public class MarkEntity implements Serializable {
    private String resFrom;
    private String resLine;
    private String resName;

    public String getResFrom() {
        return resFrom;
    }

    public String getResLine() {
        return resLine;
    }

    public String getResName() {
        return resName;
    }

    public void setResFrom(String resFrom) {
        this.resFrom = resFrom;
    }

    public void setResLine(String resLine) {
        this.resLine = resLine;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }
}
