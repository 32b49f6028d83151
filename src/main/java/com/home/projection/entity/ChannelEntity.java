/*
 * Serializable record for one channel: identifiers, display fields, descriptive text and a list of
 * StreamEntity entries for playback. It sits in CategoryEntity's channel list. Its favourite flag
 * is the one field that other shown code changes: FavoritePresenter.toggleFavorite sets it, and
 * matches favourites by channelName.
 */
package com.home.projection.entity;

import java.io.Serializable;
import java.util.List;

public class ChannelEntity implements Serializable {
    private String channelFrom;
    private String channelIcon;
    private String channelId;
    /**
     * FavoritePresenter treats two channels as the same favourite when this name is non-empty and
     * equal, so renaming or blanking it changes whether a channel counts as saved.
     */
    private String channelName;
    /**
     * An int, so it reads 0 when no number has been set.
     */
    private int channelNum;
    private String channelUrl;
    private String country;
    private String englishName;
    private String resType;
    private String grade;
    /**
     * Each StreamEntity carries its own circuit, definition and url, so one channel can hold
     * several sources.
     */
    private List<StreamEntity> streams;
    /**
     * Defaults to false. The accessor pair is isFavorite and setFavorite, so the bean property is
     * named favorite, not isFavorite.
     */
    private boolean isFavorite;
    private String introduce;
    private String protagonist;
    private String showDate;
    private String type;
    private String update;

    public String getChannelFrom() {
        return channelFrom;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public String getCountry() {
        return country;
    }

    public String getEnglishName() {
        return englishName;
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

    public String getResType() {
        return resType;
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

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setChannelFrom(String channelFrom) {
        this.channelFrom = channelFrom;
    }

    public void setChannelIcon(String channelIcon) {
        this.channelIcon = channelIcon;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    /**
     * FavoritePresenter calls this with true when the channel is added and with false when it is
     * removed, before the repository is updated.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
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

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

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
