package com.hpplay.device;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.CastDeviceCallback;
import com.hpplay.callback.ExecuteResultCallBack;
import com.hpplay.dlna.DlnaEventHandler;
import com.hpplay.link.HpplayLinkActivity;

/**
 * The DLNA front: each call becomes one message to DlnaEventHandler, which runs the control point
 * on its own looper thread. The control point runs from startDMCService until stopDMCService;
 * a start while it runs does nothing.
 */
public class DLNACastDevice {
    private DlnaEventHandler handler;
    private boolean started;

    private static class InstanceHolder {
        private static final DLNACastDevice INSTANCE = new DLNACastDevice();
    }

    public static DLNACastDevice getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void startDMCService(Context context) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("DLNACastDevice");
            thread.start();
            handler = new DlnaEventHandler(context.getApplicationContext(), thread.getLooper());
        }
        if (!started) {
            started = true;
            handler.sendEmptyMessage(1);
        }
    }

    public synchronized void stopDMCService() {
        if (handler != null && started) {
            started = false;
            handler.sendEmptyMessage(2);
        }
    }

    private synchronized void send(int what, Object obj, Bundle data) {
        if (handler == null) return;
        Message msg = handler.obtainMessage(what, obj);
        if (data != null) msg.setData(data);
        handler.sendMessage(msg);
    }

    private static Bundle withFlag(int flag) {
        Bundle b = new Bundle();
        b.putInt("key_port", flag);
        return b;
    }

    private void push(int what, String url, ExecuteResultCallBack cb, int flag) {
        Bundle b = withFlag(flag);
        b.putString("key_url", url);
        send(what, cb, b);
    }

    public void pushDLNAMusic(String url, ExecuteResultCallBack cb, int flag) {
        push(3, url, cb, flag);
    }

    public void pushDLNAVideo(String url, ExecuteResultCallBack cb, int flag) {
        push(4, url, cb, flag);
    }

    public void pushDLNAImage(String url, ExecuteResultCallBack cb, int flag) {
        push(5, url, cb, flag);
    }

    public void play(ExecuteResultCallBack cb, int flag) {
        send(6, cb, withFlag(flag));
    }

    public void pause(ExecuteResultCallBack cb, int flag) {
        send(7, cb, withFlag(flag));
    }

    public void stop(ExecuteResultCallBack cb, int flag) {
        send(8, cb, withFlag(flag));
    }

    public void volumeUp(ExecuteResultCallBack cb, int flag) {
        send(10, cb, withFlag(flag));
    }

    public void volumeDown(ExecuteResultCallBack cb, int flag) {
        send(11, cb, withFlag(flag));
    }

    public void getMediaInfo(CastDeviceCallback cb) {
        send(13, cb, null);
    }

    public void volumeControl(int volume, ExecuteResultCallBack cb, int flag) {
        Bundle b = withFlag(flag);
        b.putInt("key_progress", volume);
        send(14, cb, b);
    }

    /** position: percent of the media's duration. */
    public void progressControl(int position, ExecuteResultCallBack cb, int flag) {
        Bundle b = withFlag(flag);
        b.putInt("key_progress", position);
        send(15, cb, b);
    }

    public void switchDMRDevice(CastDeviceInfo device, HpplayLinkActivity.DeviceSwitchListener listener) {
        Bundle b = new Bundle();
        b.putParcelable("device", device);
        send(16, listener, b);
    }
}
