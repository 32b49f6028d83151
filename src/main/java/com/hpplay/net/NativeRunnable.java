package com.hpplay.net;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.callback.ExecuteResultCallBack;
import com.hpplay.utils.LeLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A job that starts when it is built: doInBackground runs on a worker thread, and its result is
 * handed to the callback, if any, on the main thread with the flag given here.
 */
public abstract class NativeRunnable {
    private static final String TAG = "NativeRunnable";
    // Jobs may block for a long time (the reverse channel lives as long as the connection), so
    // each gets its own thread.
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NativeRunnable");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public NativeRunnable(final ExecuteResultCallBack cb, final int flag) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                if (cb == null) return;
                final Object data = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onResultDate(data, flag);
                    }
                });
            }
        });
    }

    public abstract Object doInBackground();
}
