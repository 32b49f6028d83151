/*
 * Runs mirroring off broadcasts: a receiver registered in onCreate sends the startmirror action to
 * startSession and every other action it listens for to quitSession. The live session is not held
 * by the service but in DeviceUtils, beside the mirroring flag and the host's MirrorStateCallback.
 * Because of that, quitSession ends whatever session is current, and a session's quit listener
 * clears that state only while it still points at that same session.
 */
package com.hpplay.mirr.mirr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.MirrorStateCallback;
import com.hpplay.link.LeLinkConnection;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.LeLog;

/**
 * The service a mirror session runs in, started and stopped by MirrorRecordManager. On
 * startmirror (sent once the capture is granted) it starts a MirrorSession to the connected
 * receiver and reports the mirror connected; when the session ends, by stopMirror, by the
 * receiver refusing it or going away (the actions MirrorRecordManager stops on) or with the
 * service, it reports it disconnected.
 */
public class ScreenCastService extends Service {
    private static final String TAG = "ScreenCastService";

    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.hpplaysdk.happycast.startmirror".equals(intent.getAction())) {
                    startSession();
                } else {
                    quitSession();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // These four actions are all that onReceive can see; any action added here other than
        // startmirror ends the session.
        filter.addAction("com.hpplaysdk.happycast.startmirror");
        filter.addAction("com.hpplaysdk.happycast.connectoccupy");
        filter.addAction("com.hpplaysdk.happycast.forbidden");
        filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the process is killed, the system does not recreate the service on its
        // own, so a session only ever starts from a startmirror broadcast.
        return START_NOT_STICKY;
    }

    private void startSession() {
        CastDeviceInfo device = LeLinkConnection.getInstance().getDeviceInfo();
        MirrorStateCallback callback = DeviceUtils.getMirrorStateCallback();
        // With no connected receiver the host gets onMirrorFailed, and no session, flag or
        // broadcast is touched.
        if (device == null) {
            LeLog.w(TAG, "no connected receiver to mirror to");
            if (callback != null)
                callback.onMirrorFailed();
            return;
        }
        // Ends any running session first, so the new one replaces it instead of running beside it
        // on the same projection.
        quitSession();
        final MirrorSession session = new MirrorSession(this, device, DeviceUtils.getMediaProjection());
        session.setOnQuitListener(new Runnable() {
            @Override
            public void run() {
                // The identity check keeps a late quit of an older session from clearing a newer
                // session stored after it.
                if (DeviceUtils.getMirrorSession() == session)
                    DeviceUtils.setMirrorSession(null);
                DeviceUtils.setMirroring(false);
                MirrorStateCallback cb = DeviceUtils.getMirrorStateCallback();
                if (cb != null)
                    cb.onMirrorDisconnected();
            }
        });
        // Stored before start() so that quitSession and the quit listener already see this session
        // while it starts.
        DeviceUtils.setMirrorSession(session);
        DeviceUtils.setMirroring(true);
        session.start();
        sendBroadcast(new Intent("com.hpplaysdk.happycast.mirrorsconnected"));
        if (callback != null)
            callback.onMirrorConnected();
    }

    private void quitSession() {
        MirrorSession session = DeviceUtils.getMirrorSession();
        if (session != null)
            session.quit();
    }

    @Override
    public void onDestroy() {
        // Unregistered before quitting, so no broadcast can start a new session while the current
        // one is being ended.
        unregisterReceiver(receiver);
        quitSession();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
