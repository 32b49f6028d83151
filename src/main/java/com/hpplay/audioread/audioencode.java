package com.hpplay.audioread;

import com.hpplay.utils.LeLog;
import com.hpplay.utils.NativeLibLoader;

/**
 * AAC-ELD encoder (480 samples a frame) in the native audio library staged by NativeLibLoader.
 * Without the library every call reports failure (-1), so no frame is sent.
 */
public class audioencode {
    private static final String TAG = "audioencode";
    private static boolean loaded;
    private static audioencode instance;

    static {
        try {
            System.load(NativeLibLoader.audioLibPath);
            loaded = true;
        } catch (Throwable e) {
            LeLog.w(TAG, e);
        }
    }

    public static synchronized audioencode getInstance() {
        if (instance == null) instance = new audioencode();
        return instance;
    }

    public int InitFdkEncoder(int bitrate, int sampleRate) {
        return loaded ? nativeInit(bitrate, sampleRate) : -1;
    }

    /** 0 on success, with outLen[0] encoded bytes in out. */
    public int FdkEncodeAudio(byte[] out, int[] outLen, byte[] pcm, int pcmLen) {
        return loaded ? nativeEncode(out, outLen, pcm, pcmLen) : -1;
    }

    public void CloseFdkEncoder() {
        if (loaded) nativeClose();
    }

    private native int nativeInit(int bitrate, int sampleRate);

    private native int nativeEncode(byte[] out, int[] outLen, byte[] pcm, int pcmLen);

    private native void nativeClose();
}
