/*
 * Serializable holder for one app's display and link fields, plus two string lists, include and
 * exclude, each paired with its own count field. It has no behaviour beyond getters and setters
 * and is the element type of the list in AppCategoryEntity.
 */
package com.home.projection.entity;

import java.io.Serializable;
import java.util.List;

public class AppInfoEntity implements Serializable {
    private String appIcon;
    private String appId;
    private String appName;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int appNum;
    private String appTitle;
    private String appUrl;
    private String chineseName;
    private String englishName;
    /**
     * This list and excludeCount are set separately, and no setter derives one from the other, so
     * the count need not equal the list size.
     */
    private List<String> exclude;
    private int excludeCount;
    /**
     * As with exclude, includeCount is stored on its own and is not kept in step with this list.
     */
    private List<String> include;
    private int includeCount;

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppNum() {
        return appNum;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public List<String> getExclude() {
        return exclude;
    }

    public int getExcludeCount() {
        return excludeCount;
    }

    public List<String> getInclude() {
        return include;
    }

    public int getIncludeCount() {
        return includeCount;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppNum(int appNum) {
        this.appNum = appNum;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * show through getExclude.
     */
    public void setExclude(List<String> exclude) {
        this.exclude = exclude;
    }

    public void setExcludeCount(int excludeCount) {
        this.excludeCount = excludeCount;
    }

    public void setInclude(List<String> include) {
        this.include = include;
    }

    public void setIncludeCount(int includeCount) {
        this.includeCount = includeCount;
    }
}
