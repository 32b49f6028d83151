// Stand-in for the update service SDK (com.tencent.bugly.beta): it reports no upgrade unless its
// caller offered one (offerUpgrade); the download of an offered upgrade really downloads.
package com.tencent.bugly.beta;

import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public class Beta {

    /** Told the result of each check: the upgrade, or null when there is none. */
    public interface UpgradeListener {
        void onUpgrade(UpgradeInfo info, boolean isManual);
    }

    public static UpgradeListener upgradeListener;

    private static UpgradeInfo offered;
    private static UpgradeInfo upgradeInfo;
    private static DownloadTask task;
    private static DownloadListener downloadListener;

    /** The upgrade the service offers from now on (null: none, as at start). */
    public static synchronized void offerUpgrade(UpgradeInfo info) {
        offered = info;
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        UpgradeInfo info;
        synchronized (Beta.class) {
            upgradeInfo = offered;
            info = upgradeInfo;
        }
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(info, isManual);
        }
    }

    public static synchronized UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public static synchronized void registerDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public static synchronized void unregisterDownloadListener() {
        downloadListener = null;
    }

    /** The download of the current upgrade (status 0 until started). */
    public static synchronized DownloadTask getStrategyTask() {
        String url = upgradeInfo == null ? null : upgradeInfo.apkUrl;
        if (task == null || !task.isFor(url)) {
            task = new DownloadTask(url);
        }
        return task;
    }

    /** Starts the download, pauses a running one, continues a paused one. */
    public static DownloadTask startDownload() {
        DownloadTask current = getStrategyTask();
        current.startOrPause();
        return current;
    }

    public static synchronized void cancelDownload() {
        if (task != null) {
            task.cancel();
        }
    }

    /** Hands a download event to the registered listener on the main thread. */
    public static void report(final DownloadTask from, final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener;
                synchronized (Beta.class) {
                    listener = downloadListener;
                }
                if (listener == null) {
                    return;
                }
                if (code == 0) {
                    listener.onReceive(from);
                } else if (code == 1) {
                    listener.onCompleted(from);
                } else {
                    listener.onFailed(from, code, message);
                }
            }
        });
    }
}
