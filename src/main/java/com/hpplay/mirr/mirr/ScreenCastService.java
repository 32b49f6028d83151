package com.hpplay.mirr.mirr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service a mirror session runs in, started and stopped by MirrorRecordManager. The SDK has
 * no mirror video sender yet, so the service only stays alive for the session.
 */
public class ScreenCastService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
