package com.hpplay.audioread;

import com.hpplay.utils.LeLog;
import com.hpplay.utils.NativeLibLoader;

/**
 * System-audio PCM from the native reader in libaudioread.so (staged by NativeLibLoader). Without
 * the library every call reports failure: open and read give -1.
 */
public class audioread {
    private static final String TAG = "audioread";
    static boolean loaded;
    private static audioread instance;

    static {
        try {
            System.load(NativeLibLoader.audioLibPath);
            loaded = true;
        } catch (Throwable e) {
            LeLog.w(TAG, e);
        }
    }

    public static synchronized audioread getInstance() {
        if (instance == null) instance = new audioread();
        return instance;
    }

    public int open() {
        return loaded ? nativeOpen() : -1;
    }

    /** Bytes read into buf, at most len; 0 or less when none. */
    public int read(byte[] buf, int len) {
        return loaded ? nativeRead(buf, len) : -1;
    }

    public void release() {
        if (loaded) nativeRelease();
    }

    private native int nativeOpen();

    private native int nativeRead(byte[] buf, int len);

    private native void nativeRelease();
}
