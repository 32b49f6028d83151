/*
 * Holds three profile strings set once in the constructor and only read back through getters. No
 * field is checked for null.
 */
package com.home.projection.share;

/**
 * WeChat profile of the signed-in user.
 */
public class WxUserInfo {
    private String nickName;
    private String headImgUrl;
    private String openId;

    public WxUserInfo(String nickName, String headImgUrl, String openId) {
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getOpenId() {
        return openId;
    }
}
