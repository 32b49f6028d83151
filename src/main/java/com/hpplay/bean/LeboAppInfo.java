/*
 * Filled field by field through setters; packageName is the one value readable back through a
 * getter, and versionCode stays 0 until set.
 */
package com.hpplay.bean;

/**
 * An app installed on a receiver.
 */
public class LeboAppInfo {
    private String packageName;
    private int versionCode;
    private String userServer;
    private String flag;
    private String icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUserServer(String userServer) {
        this.userServer = userServer;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
