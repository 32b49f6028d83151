/*
 * Captures PCM audio on a background thread, encodes it in 1920-byte frames with the fdk encoder
 * and sends each encoded frame to host:port over UDP behind a 12-byte RTP header. The constructor
 * picks one of three sources. The first is an AudioRecord on source 8, used when the app is a
 * system app or the Xiaomi permission call succeeds. The second is the native audioread reader,
 * used when rooted. The third is the microphone, used when DeviceUtils.isMirrorUseMic() allows it.
 * initAudioSource sets sampleRate and bufferSize to match the source, and the constructor starts
 * the thread itself once the encoder is ready. run() passes each read through ringBuffer, drains
 * whole frames, and encodes and sends them. After stopThread() sets stopped, run() releases the
 * source and the encoder.
 */
package com.hpplay.mirr.airplay;

import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.hpplay.ServerEnv;
import com.hpplay.audioread.audioencode;
import com.hpplay.audioread.audioread;
import com.hpplay.link.HpplayLinkControl;
import com.hpplay.mirr.root.RootUtils;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.LeLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Runs one capture loop; stopThread() may be called from another thread, which is why stopped and
 * encoderClosed are volatile.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class AudioRecordThread extends Thread {

    private static final String TAG = "b";
    private AudioRecord audioRecord;
    private audioread audioReader;
    private final int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private DatagramSocket socket;
    private InetAddress address;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set true just before CloseFdkEncoder so the frame loops skip encoding rather than call a
     * closed encoder.
     */
    private volatile boolean encoderClosed = false;
    private NoiseSuppressor noiseSuppressor = null;
    private AcousticEchoCanceler echoCanceler = null;
    /**
     * Defaults only; initAudioSource and initMicRecorder overwrite sampleRate and bufferSize for
     * the chosen source, and bufferSize then sizes each datas packet array.
     */
    private int sampleRate = 48000;
    private int bufferSize = 2048 * 8;
    private int minBufferSize = 0;
    private int port = 0;
    /**
     * Sized from the initial bufferSize (16384) and not resized when bufferSize changes; it is
     * both the read target and the staging area for each 1920-byte frame.
     */
    private byte[] pcmBuffer = new byte[bufferSize];
    private volatile boolean stopped = false;
    private audioencode encoder;
    /**
     * RTP timestamp; sendPacket adds 480 before writing, so the first packet carries 960. 480 is
     * the sample-frame count of one 1920-byte frame (1920 bytes / 4 bytes per 16-bit stereo
     * frame).
     */
    private int timestamp = 480;
    /**
     * Absolute byte counts written into and drained from ringBuffer; positions are these offsets
     * modulo its length, and readOffset only grows in 1920-byte steps.
     */
    private long readOffset;
    private long writeOffset;
    /**
     * Incremented before each send, so the first packet is 1; past 32767 it wraps negative, but
     * only its low 16 bits go on the wire, so the sent value counts up modulo 65536.
     */
    private short sequence = 0;
    /**
     * 983040 bytes, exactly 512 frames of 1920, so a frame copied from a readOffset that is a
     * multiple of 1920 never runs past the end.
     */
    private byte[] ringBuffer = new byte[2048 * 16 * 30];
    /**
     * Opened only when ServerEnv.isDebug(); dumpFileAux receives each 1920-byte frame before
     * encoding in the AudioRecord and microphone paths.
     */
    private RandomAccessFile dumpFile = null;
    private RandomAccessFile dumpFileAux = null;
    /**
     * When true, run() leaves socket setup and sending to outputFrames() on a second thread;
     * nothing in this class sets it.
     */
    private boolean outputOnThread = false;
    private String host;
    /**
     * Checked before hasRoot in initAudioSource, run() and its cleanup, so the AudioRecord path
     * wins when both are true.
     */
    private boolean useAudioRecord;
    private boolean hasRoot;

    /**
     * If encoder initialization throws, the constructor returns before initAudioSource and
     * start(), so the thread never runs and stopThread() finds it not alive.
     */
    public AudioRecordThread(int serverPort, String host) {
        port = serverPort;
        this.host = host;
        LeLog.i(TAG, "AudioRecordThread ,sp=" + port);
        useAudioRecord = DeviceUtils.isSystemApp(HpplayLinkControl.getInstance().getContext());
        hasRoot = RootUtils.isRooted();
        LeLog.i(TAG, "isHasRoot=" + hasRoot);
        boolean grant = false;
        // On builds whose fingerprint contains Xiaomi and that lack CAPTURE_AUDIO_OUTPUT, calls
        // the MIUI security provider; a call that returns without throwing counts as granted and
        // switches to the AudioRecord path.
        if (Build.FINGERPRINT.contains("Xiaomi")) {
            int permission = HpplayLinkControl.getInstance().getContext().checkCallingOrSelfPermission("android.permission.CAPTURE_AUDIO_OUTPUT");
            LeLog.d(TAG, "checkPermission result : " + permission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                try {
                    Uri packageUri = Uri.parse("content://com.miui.security.permission");
                    HpplayLinkControl.getInstance().getContext().getContentResolver().call(packageUri, "grant_permission", "lecast", null);
                    grant = true;
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                    LeLog.d(TAG, "not support");
                }
            }
        }
        if (grant) {
            useAudioRecord = true;
        }
        try {
            encoder = audioencode.getInstance();
            // 44100 matches the sample rate that every capture mode sets.
            encoder.InitFdkEncoder(192000, 44100);
            encoderClosed = false;
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return;
        }
        initAudioSource();
        start();
    }

    /**
     * Writes a 12-byte RTP fixed header into datas[0..11] and sends that header plus payloadSize
     * payload bytes. The caller must already have placed the payload at offset 12.
     */
    private void sendPacket(byte[] datas, DatagramSocket sok, InetAddress addr, int payloadSize) {
        // With no socket or address the packet is dropped before sequence and timestamp advance,
        // so the numbering shows no gap for it.
        if (sok == null || addr == null) {
            return;
        }
        DatagramPacket sPacket;
        try {
            // 0x80 is RTP version 2 with no padding, extension or CSRCs; 0x60 is payload type 96
            // with the marker bit clear.
            datas[0] = (byte) 0x80;
            datas[1] = (byte) 0x60;
            sequence++;
            datas[2] = (byte) (sequence >> 8);
            datas[3] = (byte) sequence;
            timestamp += 480;
            datas[4] = (byte) (timestamp >> 24);
            datas[5] = (byte) (timestamp >> 16);
            datas[6] = (byte) (timestamp >> 8);
            datas[7] = (byte) timestamp;
            // Bytes 8 to 11 are the SSRC, always zero.
            datas[8] = (byte) 0;
            datas[9] = (byte) 0;
            datas[10] = (byte) 0;
            datas[11] = (byte) 0;
            if (hasRoot) {
                sPacket = new DatagramPacket(datas, 12 + payloadSize, addr, port);
            } else {
                sPacket = new DatagramPacket(datas, 12 + payloadSize, addr, port);
            }
            // Send failures, including those on a socket closed by stopThread(), are logged and
            // the frame is lost.
            sok.send(sPacket);
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * AudioRecord mode keeps its recorder when it initializes, and also returns when construction
     * threw and audioRecord is null. Only a recorder left in STATE_UNINITIALIZED is stopped,
     * released and followed by the microphone attempt. Root mode only fetches the audioread
     * singleton, and every other case falls through to initMicRecorder.
     */
    private void initAudioSource() {
        if (useAudioRecord) {
            sampleRate = 44100;
            bufferSize = 16384;
            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            LeLog.w(TAG, "minBufferSize=" + minBufferSize);
            try {
                // The capacity is ten times the platform minimum; for example a 4096-byte minimum
                // gives 40960 bytes.
                audioRecord = new AudioRecord(8 /* remote submix */, sampleRate, channelConfig, audioFormat, minBufferSize * 10);
                LeLog.i(TAG, "getAudioSessionId=" + audioRecord.getAudioSessionId() + ",size=" + minBufferSize);
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            // A released recorder stays in audioRecord; initMicRecorder replaces it only when the
            // microphone is enabled, otherwise run() sees it uninitialized and returns.
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                try {
                    audioRecord.stop();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                try {
                    audioRecord.release();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            } else {
                return;
            }
        } else {
            if (hasRoot) {
                sampleRate = 44100;
                // Root reads come in 2048-byte chunks, and this value also sizes datas for each
                // packet.
                bufferSize = 2048 * 1;
                audioReader = audioread.getInstance();
                return;
            }
        }
        initMicRecorder();
    }

    /**
     * Does nothing while DeviceUtils.isMirrorUseMic() is false. run() then neither records nor sends.
     */
    private void initMicRecorder() {
        if (!DeviceUtils.isMirrorUseMic()) {
            return;
        }
        sampleRate = 44100;
        // 1920 bytes is one encoder frame, so each microphone read supplies at most one frame.
        bufferSize = 1920;
        // In AudioRecord mode minBufferSize was already computed in initAudioSource with the same
        // parameters.
        if (!useAudioRecord) {
            minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        }
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, minBufferSize * 10);
            LeLog.d(TAG, "init setAudioSourceMic-----");
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * Alternative sender for outputOnThread: it opens the address and socket itself, and if that
     * fails it releases the capture source of the current mode and returns. Otherwise it loops
     * until stopped, passing datas with bufferInfo.size payload bytes to sendPacket when not
     * rooted.
     */
    private void outputFrames() {
        LeLog.i(TAG, "start outputFrame...");
        try {
            address = InetAddress.getByName(host);
            socket = new DatagramSocket();
        } catch (Exception e) {
            LeLog.w(TAG, e);
            if (!useAudioRecord) {
                if (hasRoot) {
                    audioReader.release();
                    return;
                } else {
                    // With the microphone disabled no recorder was created, so there is nothing to
                    // release.
                    if (!DeviceUtils.isMirrorUseMic()) {
                        return;
                    }
                    {
                        try {
                            audioRecord.stop();
                        } catch (Exception e3) {
                            LeLog.w(TAG, e3);
                        }
                        try {
                            audioRecord.release();
                        } catch (Exception e3) {
                            LeLog.w(TAG, e3);
                        }
                        return;
                    }
                }
            } else {
                try {
                    audioRecord.stop();
                } catch (Exception e3) {
                    LeLog.w(TAG, e3);
                }
                try {
                    audioRecord.release();
                } catch (Exception e3) {
                    LeLog.w(TAG, e3);
                }
                return;
            }
        }
        byte[] datas = new byte[bufferSize];
        while (!stopped) {
            if (!hasRoot) {
                sendPacket(datas, socket, address, bufferInfo.size);
            }
        }
    }

    public void stopThread() {
        LeLog.i(TAG, "set audio thread stop status");
        // Set first so run() leaves its loop. While run() is alive it still reads, copies and
        // encodes through the reader, buffers and encoder, and releases and closes them itself on
        // the way out; they are released here only for a thread that never ran or has ended.
        stopped = true;
        // Every step shares this one try, so an exception from any step skips all the steps after
        // it.
        try {
            if (echoCanceler != null) {
                echoCanceler.setEnabled(false);
                echoCanceler.release();
                echoCanceler = null;
            }
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(false);
                noiseSuppressor.release();
            }

            // Once the socket is closed, any further send from run() fails and is logged in
            // sendPacket.
            if (socket != null) {
                socket.close();
                socket = null;
            }

            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
            if (!isAlive()) {
                if (audioReader != null) {
                    audioReader.release();
                    audioReader = null;
                }

                if (encoder != null) {
                    encoderClosed = true;
                    encoder.CloseFdkEncoder();
                    encoder = null;
                }
                ringBuffer = null;
                pcmBuffer = null;
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }

    /**
     * Starts the chosen source and opens the UDP socket, then loops. Each pass reads PCM, appends
     * it to ringBuffer, and drains complete 1920-byte frames while more than 1920 bytes are
     * pending, encoding and sending each one. After stopped is set, run() releases the source and
     * encoder and closes the debug dumps.
     */
    @Override
    public void run() {
        LeLog.i(TAG, "AudioRecordThread run");
        int readResult = 0;
        try {
            // A failure to raise the priority is only logged; capture continues.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        byte[] encodedAudio = null;
        byte[] datas = null;
        int encodeResult = 0;
        if (useAudioRecord) {
            // A recorder that did not initialize ends the thread at once, without startRecording.
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                LeLog.w(TAG, "Audio Record Failed");
                return;
            }
            if (audioRecord != null) {
                audioRecord.startRecording();
            }
            // AudioRecord mode allocates encodedAudio and datas on every loop pass instead.
            encodedAudio = null;
            datas = null;
        } else {
            if (hasRoot) {
                // Root mode allocates once: a 2048-byte encoder output and a datas array of
                // bufferSize (2048).
                encodedAudio = new byte[2048 * 1];
                datas = new byte[bufferSize];
                if (audioReader != null) {
                    int aroot = audioReader.open();
                    LeLog.i(TAG, "aroot=" + aroot);
                }
            } else {
                encodedAudio = null;
                datas = null;
                // With no root, no AudioRecord path and the microphone disabled, the loop below
                // only sleeps 10 ms per pass until stopped, since readResult stays 0.
                if (!DeviceUtils.isMirrorUseMic()) {
                    encodedAudio = null;
                    datas = null;
                } else {
                    if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                        LeLog.w(TAG, "usemic Audio Record Failed");
                        return;
                    }
                    if (audioRecord != null) {
                        audioRecord.startRecording();
                    }
                    LeLog.i(TAG, "usemic startRecording");
                }
            }
        }
        // If resolving the host or opening the socket fails, both stay null and sendPacket drops
        // every frame while capture and encoding continue.
        if (!outputOnThread) {
            try {
                address = InetAddress.getByName(host);
                socket = new DatagramSocket();
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }
        if (outputOnThread) {
            new Thread() {
                @Override
                public void run() {
                    outputFrames();
                }
            }.start();
        }
        // Debug runs delete and recreate both dump files, so each run starts them empty.
        if (ServerEnv.isDebug()) {
            String SavePath = "/sdcard";
            File PCMFile = new File(SavePath + "/sv" + ".pcm");
            if (PCMFile.exists()) {
                PCMFile.delete();
            }
            if (!PCMFile.exists()) {
                try {
                    PCMFile.createNewFile();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
            try {
                dumpFile = new RandomAccessFile(PCMFile, "rw");
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            PCMFile = new File(SavePath + "/sva" + ".pcm");
            if (PCMFile.exists()) {
                PCMFile.delete();
            }
            if (!PCMFile.exists()) {
                try {
                    PCMFile.createNewFile();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
            }
            try {
                dumpFileAux = new RandomAccessFile(PCMFile, "rw");
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }
        while (!stopped) {
            if (useAudioRecord) {
                encodedAudio = new byte[2048 * 1];
                datas = new byte[bufferSize];
                if (audioRecord != null) {
                    // Reads up to 16384 bytes whatever bufferSize is.
                    readResult = audioRecord.read(pcmBuffer, 0, 2048 * 8);
                }
                // Zero or a negative AudioRecord error code waits 10 ms and retries without
                // touching the ring buffer.
                if (readResult <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        LeLog.w(TAG, e);
                    }
                    continue;
                }
                try {
                    // The read goes into the ring first because the frame copy below reuses
                    // pcmBuffer as its destination.
                    System.arraycopy(pcmBuffer, 0, ringBuffer, (int) (writeOffset % (2048 * 16 * 30)), readResult);
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                writeOffset += readResult;
                // Drains only while strictly more than 1920 bytes are pending. Example: one
                // 16384-byte read into an empty ring yields 8 frames, because 2944 bytes remain
                // before the eighth and 1024 after it.
                while ((writeOffset - readOffset) > 1920) {
                    try {
                        System.arraycopy(ringBuffer, (int) (readOffset % (2048 * 16 * 30)), pcmBuffer, 0, 1920);
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                    // The frame is consumed here, before encoding, so a frame that fails to encode
                    // or is skipped is dropped, not retried.
                    readOffset += 1920;
                    if (ServerEnv.isDebug()) {
                        try {
                            dumpFileAux.write(pcmBuffer, 0, 1920);
                        } catch (Exception e) {
                            LeLog.w(TAG, e);
                        }
                    }
                    encodeResult = 0;
                    int[] readBytes = new int[]{0};
                    if (encoder != null) {
                        // Skipping still lets the loop drain, because readOffset has already
                        // advanced.
                        if (encoderClosed) {
                            continue;
                        }
                        try {
                            // A nonzero return is a failure; on success readBytes[0] holds the
                            // encoded length.
                            encodeResult = encoder.FdkEncodeAudio(encodedAudio, readBytes, pcmBuffer, 1920);
                            if (encodeResult != 0) {
                                LeLog.w(TAG, "Audio Frame Encode Failed");
                                continue;
                            }
                            try {
                                // The payload starts at offset 12, leaving room for the header
                                // that sendPacket writes.
                                System.arraycopy(encodedAudio, 0, datas, 12, readBytes[0]);
                            } catch (Exception e) {
                                LeLog.w(TAG, e);
                            }
                            // An encode that produced no bytes sends nothing, so sequence and
                            // timestamp do not advance for it.
                            if (readBytes[0] > 0) {
                                sendPacket(datas, socket, address, readBytes[0]);
                            }
                        } catch (Exception e) {
                            LeLog.w(TAG, e);
                        }
                    } else {
                        continue;
                    }
                }
            } else if (hasRoot) {

                if (audioReader != null) {
                    // Each 2048-byte read usually yields one frame and leaves 128 more bytes
                    // pending; once 1920 are left over, the next read yields two.
                    readResult = audioReader.read(pcmBuffer, 2048 * 1);
                }
                if (readResult <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        LeLog.w(TAG, e);
                    }
                    continue;
                }
                try {
                    System.arraycopy(pcmBuffer, 0, ringBuffer, (int) (writeOffset % (2048 * 16 * 30)), readResult);
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                writeOffset += readResult;
                while ((writeOffset - readOffset) > 1920) {
                    try {
                        System.arraycopy(ringBuffer, (int) (readOffset % (2048 * 16 * 30)), pcmBuffer, 0, 1920);
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                    readOffset += 1920;
                    encodeResult = 0;
                    int[] readBytes = new int[]{0};
                    if (encoder != null) {
                        if (encoderClosed) {
                            continue;
                        }
                        try {
                            encodeResult = encoder.FdkEncodeAudio(encodedAudio, readBytes, pcmBuffer, 1920);
                            if (encodeResult != 0) {
                                LeLog.w(TAG, "Audio Frame Encode Failed");
                                continue;
                            }
                            // An exception here is caught by the surrounding try and the frame is
                            // lost.
                            System.arraycopy(encodedAudio, 0, datas, 12, readBytes[0]);
                            if (readBytes[0] > 0) {
                                sendPacket(datas, socket, address, readBytes[0]);
                            }
                        } catch (Exception e) {
                            LeLog.w(TAG, e);
                        }
                    }
                }
            } else {
                if (DeviceUtils.isMirrorUseMic()) {
                    encodedAudio = new byte[2048 * 1];
                    datas = new byte[bufferSize];
                    if (audioRecord != null) {
                        // Reads are at most 1920 bytes. The first full read leaves exactly 1920
                        // pending, which is not more than 1920, so frames start on the second read
                        // and each later read yields one.
                        readResult = audioRecord.read(pcmBuffer, 0, bufferSize);
                    }
                    if (readResult <= 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            LeLog.w(TAG, e);
                        }
                        continue;
                    } else {
                        try {
                            System.arraycopy(pcmBuffer, 0, ringBuffer, (int) (writeOffset % (2048 * 16 * 30)), readResult);
                        } catch (Exception e) {
                            LeLog.w(TAG, e);
                        }
                        writeOffset += readResult;
                        while ((writeOffset - readOffset) > 1920) {
                            try {
                                System.arraycopy(ringBuffer, (int) (readOffset % (2048 * 16 * 30)), pcmBuffer, 0, 1920);
                            } catch (Exception e) {
                                LeLog.w(TAG, e);
                            }
                            readOffset += 1920;
                            if (ServerEnv.isDebug()) {
                                try {
                                    dumpFileAux.write(pcmBuffer, 0, 1920);
                                } catch (Exception e) {
                                    LeLog.w(TAG, e);
                                }
                            }
                            encodeResult = 0;
                            int[] readBytes = new int[]{0};
                            if (encoder != null) {
                                if (encoderClosed) {
                                    continue;
                                }
                                try {
                                    encodeResult = encoder.FdkEncodeAudio(encodedAudio, readBytes, pcmBuffer, 1920);
                                    if (encodeResult != 0) {
                                        LeLog.w(TAG, "Audio Frame Encode Failed");
                                        continue;
                                    }
                                    try {
                                        System.arraycopy(encodedAudio, 0, datas, 12, readBytes[0]);
                                    } catch (Exception e) {
                                        LeLog.w(TAG, e);
                                    }
                                    if (readBytes[0] > 0) {
                                        sendPacket(datas, socket, address, readBytes[0]);
                                    }
                                } catch (Exception e) {
                                    LeLog.w(TAG, e);
                                }
                            } else {
                                continue;
                            }
                        }
                    }
                }
            }
            // Only a read of exactly 2048 bytes, as in root mode, skips this extra pause;
            // readResult keeps its last value, so passes that did not read are judged by it too.
            if (readResult != 2048 * 1) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    LeLog.w(TAG, e);
                }
            }
        }
        // Release follows the same mode choice as the setup at the top of run().
        if (useAudioRecord) {
            try {
                if (audioRecord != null) {
                    audioRecord.stop();
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            try {
                if (audioRecord != null) {
                    audioRecord.release();
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        } else {
            if (hasRoot) {
                if (audioReader != null) {
                    audioReader.release();
                }
            } else {
                if (DeviceUtils.isMirrorUseMic()) {
                    try {
                        if (audioRecord != null) {
                            audioRecord.stop();
                        }
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                    try {
                        if (audioRecord != null) {
                            audioRecord.release();
                        }
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }
            }
        }
        // Setting encoder to null here keeps stopThread() from closing it a second time.
        if (encoder != null) {
            encoderClosed = true;
            encoder.CloseFdkEncoder();
            encoder = null;
        }
        // A dump file that failed to open is null; the resulting exception is caught and logged.
        if (ServerEnv.isDebug()) {
            try {
                dumpFile.close();
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            try {
                dumpFileAux.close();
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }
        LeLog.i(TAG, "audio thread exit...");
    }
}
