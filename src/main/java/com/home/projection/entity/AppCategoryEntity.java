/*
 * Holds one app category: a type string, an id and the list of AppInfoEntity entries it groups,
 * with plain getters and setters and no other logic.
 */
package com.home.projection.entity;

import java.io.Serializable;
import java.util.List;

public class AppCategoryEntity  implements Serializable{
    private String appType;
    private String id;
    private List<AppInfoEntity> appInfo;

    public List<AppInfoEntity> getAppInfo() {
        return appInfo;
    }

    public String getAppType() {
        return appType;
    }

    public String getId() {
        return id;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * Named setApps, but it writes the appInfo field that getAppInfo returns, so the property name
     * used for writing differs from the one used for reading.
     */
    public void setApps(List<AppInfoEntity> appInfo) {
        this.appInfo = appInfo;
    }

    public void setId(String id) {
        this.id = id;
    }
}
