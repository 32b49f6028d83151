package com.hpplay.utils;

import android.util.Log;

/**
 * SDK log: warnings always go out, debug and info lines only while tracing is on.
 */
public class LeLog {
    private static volatile boolean trace;

    public static void enableTrace(boolean enable) {
        trace = enable;
    }

    public static void d(String tag, String msg) {
        if (trace) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (trace) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, String.valueOf(t), t);
    }
}
