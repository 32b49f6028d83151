// Stand-in for the update service SDK (com.tencent.bugly.beta): it reports no upgrade unless its
// caller offered one (offerUpgrade); the download of an offered upgrade really downloads.
// UpgradeInfo describes an offered upgrade.
package com.tencent.bugly.beta;

public class UpgradeInfo {

    public String newFeature;
    public long fileSize;
    public String apkUrl;

    public UpgradeInfo(String newFeature, long fileSize, String apkUrl) {
        this.newFeature = newFeature;
        this.fileSize = fileSize;
        this.apkUrl = apkUrl;
    }
}
