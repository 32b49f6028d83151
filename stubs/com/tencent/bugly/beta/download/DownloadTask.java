// Stand-in for the update service SDK (com.tencent.bugly.beta): it reports no upgrade unless its
// caller offered one (offerUpgrade); the download of an offered upgrade really downloads.
// DownloadTask fetches the upgrade file over HTTP into the temp directory. Status: 0 not started,
// 1 done, 2 downloading, 3 paused, 4 cancelled, 5 failed.
package com.tencent.bugly.beta.download;

import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    public static final int INIT = 0;
    public static final int COMPLETE = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int DELETED = 4;
    public static final int FAILED = 5;

    private final String url;
    private final File file;
    private volatile int status = INIT;
    private volatile long savedLength;

    public DownloadTask(String url) {
        this.url = url;
        this.file = new File(System.getProperty("java.io.tmpdir"), "upgrade.apk");
    }

    public boolean isFor(String url) {
        return url == null ? this.url == null : url.equals(this.url);
    }

    public int getStatus() {
        return status;
    }

    public long getSavedLength() {
        return savedLength;
    }

    public synchronized void startOrPause() {
        if (status == DOWNLOADING) {
            status = PAUSED;
            return;
        }
        if (status == COMPLETE || url == null) {
            return;
        }
        if (status != PAUSED) {
            savedLength = 0;
            file.delete();
        }
        status = DOWNLOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "upgrade-download").start();
    }

    public synchronized void cancel() {
        status = DELETED;
        savedLength = 0;
        file.delete();
    }

    private void download() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (savedLength > 0) {
                connection.setRequestProperty("Range", "bytes=" + savedLength + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                savedLength = 0;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (status != DOWNLOADING) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    savedLength += n;
                    Beta.report(this, 0, null);
                }
            } finally {
                out.close();
                in.close();
            }
            status = COMPLETE;
            Beta.report(this, 1, null);
        } catch (IOException e) {
            if (status == DOWNLOADING) {
                status = FAILED;
                Beta.report(this, -1, e.getMessage());
            }
        }
    }
}
