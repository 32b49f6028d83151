package com.home.projection.manager;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.a.a_2;
import com.sina.weibo.sdk.auth.c;

/**
 * The sign-in handler of the main activity, and the keeper of the token a sign-in gives.
 */
public class WeiboAuthManager {
    private static WeiboAuthManager instance;
    private Context context;
    private a_2 authService;

    private WeiboAuthManager() {
    }

    public static synchronized WeiboAuthManager getInstance() {
        if (instance == null) instance = new WeiboAuthManager();
        return instance;
    }

    public void initAuthService(Activity activity) {
        context = activity.getApplicationContext();
        authService = new a_2(activity);
    }

    public a_2 getAuthService() {
        return authService;
    }

    /**
     * Keeps the new token, so the settings page and the next start read it back.
     */
    public void setAuthCallback(c token) {
        if (context != null && token != null) com.sina.weibo.sdk.auth.a_2.a(context, token);
    }
}
