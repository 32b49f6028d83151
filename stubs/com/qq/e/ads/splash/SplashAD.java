// Stand-in for the ad service SDK (com.qq.e): there is no ad service here, so every load
// answers "no ad".
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** Fetches a splash ad for the container at once; the answer comes on the main thread. */
    public SplashAD(Activity activity, ViewGroup container, View skipContainer, String appId,
                    String posId, final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(AdError.noAd());
            }
        });
    }
}
