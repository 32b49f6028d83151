/*
 * Pairs a name with an int icon. The only constructor takes both, so every instance starts with
 * both values set.
 */
package com.home.projection.entity;

/**
 * 常用软件实体类
 */
public class FrequentEntity {
    private String channelName;
    /**
     * An int here, unlike the String channelIcon on ChannelEntity and MoveEntity.
     */
    private int channelIcon;

    public FrequentEntity(String channelName, int channelIcon) {
        this.channelName = channelName;
        this.channelIcon = channelIcon;
    }

    public int getChannelIcon() {
        return channelIcon;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelIcon(int channelIcon) {
        this.channelIcon = channelIcon;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
