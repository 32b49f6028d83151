/*
 * Serializable record for one item in a MoveCategoryEntity list. It repeats most display fields of
 * ChannelEntity as strings, adds a categoryName and carries its own StreamEntity list. It has no
 * id, number or favourite flag, and FavoritePresenter, which takes ChannelEntity, does not work on
 * it.
 */
package com.home.projection.entity;

import java.io.Serializable;
import java.util.List;

public class MoveEntity implements Serializable {
    /**
     * The one field not found on ChannelEntity; it stores a category name on each item, alongside
     * the grouping that MoveCategoryEntity provides.
     */
    private String categoryName;
    private String channelFrom;
    private String channelIcon;
    private String channelName;
    private String channelUrl;
    private String country;
    private String grade;
    private String introduce;
    private String protagonist;
    private String showDate;
    private String type;
    /**
     * Stored as a plain string like showDate; nothing here parses or checks its format.
     */
    private String update;
    /**
     * Null until setStreams runs; each StreamEntity holds a circuit, a definition and a url.
     */
    private List<StreamEntity> streams;

    public String getCategoryName() {
        return categoryName;
    }

    public String getChannelFrom() {
        return channelFrom;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public String getCountry() {
        return country;
    }

    public String getGrade() {
        return grade;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getProtagonist() {
        return protagonist;
    }

    public String getShowDate() {
        return showDate;
    }

    public List<StreamEntity> getStreams() {
        return streams;
    }

    public String getType() {
        return type;
    }

    public String getUpdate() {
        return update;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setChannelFrom(String channelFrom) {
        this.channelFrom = channelFrom;
    }

    public void setChannelIcon(String channelIcon) {
        this.channelIcon = channelIcon;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setProtagonist(String protagonist) {
        this.protagonist = protagonist;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public void setStreams(List<StreamEntity> streams) {
        this.streams = streams;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate(String update) {
        this.update = update;
    }


}
