package com.hpplay.screenread;

import com.hpplay.utils.LeLog;
import com.hpplay.utils.NativeLibLoader;

/**
 * H.264 screen capture from the native reader in libscreenread.so (staged by NativeLibLoader).
 * Without the library every call reports failure: open and read give -1.
 */
public class screenread {
    private final static String TAG = screenread.class.getSimpleName();
    private static boolean loaded;
    static {
        try {
            System.load(NativeLibLoader.screenLibPath);
            loaded = true;
        } catch (Throwable e) {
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

    public int read(byte[] buffer, int len) {
        return loaded ? nativeRead(buffer, len) : -1;
    }

    public int open(int width, int height, int video_bitRate, int video_frameRate, int iFrameInterval) {
        return loaded ? nativeOpen(width, height, video_bitRate, video_frameRate, iFrameInterval) : -1;
    }

    public int close() {
        return loaded ? nativeClose() : -1;
    }

    private native int nativeRead(byte[] buffer, int len);

    private native int nativeOpen(int width, int height, int video_bitRate, int video_frameRate, int iFrameInterval);

    private native int nativeClose();
}
