/*
 * Blocking HTTP helpers that return the whole response body, or null on a non-200 status or on any
 * exception, which is logged. httpGet and httpPost share the class lock, so only one of them runs
 * at a time across all threads. downloadBytes runs without that lock.
 */
package com.hpplay.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用来请求网络数据的辅助类。可用于访问json页面。
 */
public class HttpUtil {
    private static final String TAG = "b";

    /**
     * 请求数据
     */
    public static synchronized String httpGet(Context context, String cmd) {
        HttpURLConnection conn = null;
        InputStream in;
        String res = null;
        URL url;
        try {
            url = new URL(cmd);
            conn = (HttpURLConnection) url.openConnection();
            // Waits up to 10 seconds to connect and up to 10 seconds for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");
            // Any other status, e.g. 204 or 404, leaves res null.
            if (conn.getResponseCode() == 200) {
                in = conn.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int size = 0;
                while ((size = in.read(buf)) != -1) {
                    buffer.write(buf, 0, size);
                }
                // Decodes the body with the platform default charset.
                res = buffer.toString();
                in.close();
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
        return res;
    }

    /**
     * 从指定URL下载文件
     */
    public static byte[] downloadBytes(final String cmd) {
        // Does not check the status: getInputStream throws for error statuses, which ends in a
        // logged null. Timeouts are 3 seconds to connect and 5 seconds per read.
        HttpURLConnection conn = null;
        InputStream in = null;
        URL url;
        byte[] res = null;
        try {
            url = new URL(cmd);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setDoInput(true);
            conn.setReadTimeout(5000);
            conn.connect();
            in = conn.getInputStream();

            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            byte tmp[] = new byte[100];
            int len = 0;
            // A read with a positive length returns at least one byte or -1, so the > 0 test stops
            // exactly at end of stream.
            while ((len = in.read(tmp, 0, 100)) > 0) {
                byteout.write(tmp, 0, len);
            }
            res = byteout.toByteArray();
            byteout.close();
            in.close();
        } catch (Exception e) {
            LeLog.w(TAG, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
        return res;
    }

    /**
     * Sends a POST with no request body; otherwise it matches httpGet except for a 5-second
     * connect timeout.
     */
    public static synchronized String httpPost(Context context, String cmd) {
        HttpURLConnection conn = null;
        InputStream in;
        String res = null;
        URL url;
        try {
            url = new URL(cmd);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Charset", "UTF-8");
            if (conn.getResponseCode() == 200) {
                in = conn.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int size = 0;
                while ((size = in.read(buf)) != -1) {
                    buffer.write(buf, 0, size);
                }
                res = buffer.toString();
                in.close();
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
        return res;
    }
}
