/*
 * Java side of a native screen-reading library. The class initializer loads the library from
 * NativeLibLoader.screenLibPath, and getInstance lazily creates the single instance that exposes
 * native open, read and close.
 */
package com.hpplay.screenread;

import com.hpplay.utils.LeLog;
import com.hpplay.utils.NativeLibLoader;

public class screenread {
    private final static String TAG = screenread.class.getSimpleName();
    static {
        try {
            System.load(NativeLibLoader.screenLibPath);
        } catch (UnsatisfiedLinkError e) {
            LeLog.w(TAG, e);
        }
    }

    public static screenread getInstance() {
        if (instance == null) {
            instance = new screenread();
        }
        return instance;
    }

    private static screenread instance =null;

    public native int read(byte[] buffer, int len);

    public native int open(int width, int height, int video_bitRate, int video_frameRate, int iFrameInterval);

    public native int close();
}
