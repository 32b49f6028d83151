/*
 * Fetches the channel list JSON over HTTP, caches it under the "channel_news" key of the "channel"
 * cache, and passes it to the shared ChannelManager, which is then told to loadChannels. The view
 * gets onShow when work starts, onHide and onDismiss on success, and onAuthResult with a message
 * on failure. loadFromCache follows the same repository steps using the saved copy, after a short
 * delay.
 */
package com.home.projection.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.home.projection.manager.ChannelManager;
import com.home.projection.net.HttpUtils;
import com.home.projection.util.cache.CacheManager;
import com.home.projection.view.overlay.ProjectionAuthListener;

import org.xutils.common.Callback;

/**
 * 用于频道列表的拉取缓存
 */
public class ChannelPresenter {
    private static String TAG = "ChannelPresenter";
    private ChannelManager repository;
    private CacheManager cacheManager;
    private ProjectionAuthListener view;
    private Context context;
    private Handler handler;

    public ChannelPresenter(ProjectionAuthListener view, Context context) {
        this.context = context;
        this.view = view;
        cacheManager = CacheManager.getInstance();
        repository = ChannelManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    public void loadChannels() {
        view.onShow();
        HttpUtils.sendGet(HttpUtils.getChannelUrl(), null, new Callback.CommonCallback<String>() {
            // Set by onError, so that onFinished, which the callback runs after success or error,
            // skips the repository update once a request has failed.
            boolean finished = false;
            // Stays null if onSuccess never ran or received null, and in that case onFinished does
            // nothing further.
            String result = null;

            @Override
            public void onFinished() {
                Log.e(TAG, "onFinished:");
                if (!finished && result != null) {
                    view.onHide();
                    // The JSON is set before loadChannels is called, the same order that
                    // loadFromCache uses.
                    repository.setChannelJson(result);
                    repository.loadChannels();
                    view.onDismiss();
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.e(TAG, "onSuccess:");
                if (s != null) {
                    result = s;
                    // Written to the cache as soon as a non-null body arrives, before the
                    // repository is updated in onFinished.
                    cacheChannels(s);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e(TAG, "onError:");
                finished = true;
                view.onAuthResult("", throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "onCancelled:");
            }
        });
    }

    /**
     * open must come before put. The cache is opened on the "channel" name each time, and
     * loadFromCache and hasCache use the same name and key.
     */
    public void cacheChannels(String json) {
        cacheManager.open(context, "channel");
        cacheManager.put("channel_news", json);
    }

    public void loadFromCache() {
        view.onShow();
        // The 300 ms delay runs the read on the main looper's thread, so the loading view shown
        // just before stays up at least that long.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cacheManager.open(context, "channel");
                String json = cacheManager.get("channel_news");

                view.onHide();
                if (json != null) {
                    repository.setChannelJson(json);
                    repository.loadChannels();
                    view.onDismiss();
                } else {
                    // A null read covers both a missing key and an empty cache. The failure is
                    // reported through the same onAuthResult callback as a network error, with an
                    // empty first argument.
                    view.onAuthResult("", "读取缓存失败");
                }
            }
        }, 300);
    }

    public ChannelManager getRepository() {
        return repository;
    }

    /**
     * Clears through the shared CacheManager without opening the "channel" cache first.
     */
    public void clearCache() {
        cacheManager.clear();
    }

    public boolean hasCache() {
        return cacheManager.hasCache(context, "channel");
    }

}
