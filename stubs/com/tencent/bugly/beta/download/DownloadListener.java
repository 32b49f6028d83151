// Stand-in for the update service SDK (com.tencent.bugly.beta): it reports no upgrade unless its
// caller offered one (offerUpgrade); the download of an offered upgrade really downloads.
package com.tencent.bugly.beta.download;

public interface DownloadListener {
    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int code, String message);
}
