package com.hpplay.audioread;

/**
 * AAC-ELD encoder (480 samples a frame) in the native audio library staged by NativeLibLoader.
 * Without the library every call reports failure (-1), so no frame is sent.
 */
public class audioencode {
    private static audioencode instance;
    // the encoder lives in the same library that audioread loads
    private static final boolean loaded = audioread.loaded;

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
