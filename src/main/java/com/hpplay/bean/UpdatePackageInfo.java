/*
 * Mutable description of one installable package: name, update URL, activity, version code, icon
 * and type, each set through a setter and all but activity read back through a getter. Int fields
 * default to 0, so an unset type reads 0, not the -1 that marks the receiver app.
 */
package com.hpplay.bean;

/**
 * An installable receiver-side app; type -1 is the receiver app itself.
 */
public class UpdatePackageInfo {
    private String packagename;
    private String updateurl;
    private String activity;
    private int versioncode;
    private String icon;
    private int type;

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getUpdateurl() {
        return updateurl;
    }

    public void setUpdateurl(String updateurl) {
        this.updateurl = updateurl;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
