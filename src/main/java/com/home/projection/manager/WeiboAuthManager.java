package com.home.projection.manager;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * The sign-in handler of the main activity, and the keeper of the token a sign-in gives.
 */
public class WeiboAuthManager {
    private static WeiboAuthManager instance;
    private Context context;
    private SsoHandler authService;

    private WeiboAuthManager() {
    }

    public static synchronized WeiboAuthManager getInstance() {
        if (instance == null) instance = new WeiboAuthManager();
        return instance;
    }

    public void initAuthService(Activity activity) {
        context = activity.getApplicationContext();
        authService = new SsoHandler(activity);
    }

    public SsoHandler getAuthService() {
        return authService;
    }

    /**
     * Keeps the new token, so the settings page and the next start read it back.
     */
    public void saveAccessToken(Oauth2AccessToken token) {
        if (context != null && token != null) AccessTokenKeeper.writeAccessToken(context, token);
    }
}
