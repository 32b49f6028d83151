/*
 * Starts casting a photo, video or music URL through a link control supplied by the caller, and
 * turns the result into view callbacks: a true result calls onEnter and a false one calls onExit.
 */
package com.home.projection.presenter;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.callback.ExecuteResultCallBack;
import com.hpplay.link.HpplayLinkControl;
import com.home.projection.view.overlay.VisibilityListener;

/**
 * 乐播投屏presenter
 */
public class ProjectionPresenter {
    private VisibilityListener view;
    private Handler handler;
    private ExecuteResultCallBack callback = new ExecuteResultCallBack() {
        @Override
        public void onResultDate(Object o, int i) {
            // The result object is cast straight to Boolean, so the callback expects the library
            // to deliver a Boolean.
            if ((Boolean) o) {
                view.onEnter();
            } else {
                view.onExit();
            }
        }
    };

    public ProjectionPresenter(VisibilityListener view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
    }


    public void castMedia(HpplayLinkControl linkControl, String playUrl, int mediaType) {
        // Photos use the photo call, while video and music share one call that receives mediaType.
        // Any other type starts nothing, and the view gets no callback.
        switch (mediaType) {
            case HpplayLinkControl.PUSH_PHOTO:
                linkControl.startPhotoPlay(callback, 0, playUrl);
                break;
            case HpplayLinkControl.PUSH_VIDEO:
            case HpplayLinkControl.PUSH_MUSIC:
                linkControl.castStartMediaPlay(callback, 0, playUrl, mediaType);
                break;
        }
    }

}
