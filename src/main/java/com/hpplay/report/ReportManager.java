/*
 * Each public call builds an event text and passes it to report, which logs it through LeLog at
 * info level, so events appear only while tracing is on.
 */
package com.hpplay.report;

import android.content.Context;

import com.hpplay.utils.LeLog;

import java.util.Map;

/**
 * Usage events. No report server is named anywhere, so events stay on the device: they are logged.
 */
public class ReportManager {
    private static final String TAG = "ReportManager";
    private static volatile String sAppKey;

    public static void init(Context context, String appKey) {
        sAppKey = appKey;
    }

    public static void reportInit(Context context) {
        report("init", null);
    }

    public static void reportStart(Context context) {
        report("start", null);
    }

    /**
     * The url and extra arguments are not part of the logged text.
     */
    public static void reportCast(String type, String url, String tvMac, String name, String extra) {
        report("cast " + type + " tv=" + tvMac + " name=" + name, null);
    }

    public static void reportEnd(String type) {
        report("end " + type, null);
    }

    public static void reportMap(String event, Map<String, String> values) {
        report(event, values);
    }

    private static void report(String event, Map<String, String> values) {
        // A null key, whether before init or after init with null, drops the event silently.
        if (sAppKey == null) return;
        LeLog.i(TAG, event + (values == null ? "" : " " + values));
    }
}
