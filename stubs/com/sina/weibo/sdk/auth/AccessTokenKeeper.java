// Stand-in for the sign-in service SDK (com.sina.weibo.sdk.auth): there is no account here, so
// authorising answers cancelled; the token keeper keeps (persisted) the token it is given.
// AccessTokenKeeper is the token keeper: writeAccessToken(Context, Oauth2AccessToken) keeps a
// token, readAccessToken(Context) reads it back, clear(Context) clears it.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class AccessTokenKeeper {

    private static final String PREFS = "weibo_access_token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        Bundle values = token.toBundle();
        prefs(context).edit()
                .putString("access_token", values.getString("access_token"))
                .putString("uid", values.getString("uid"))
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        return new Oauth2AccessToken(prefs.getString("access_token", null), prefs.getString("uid", null));
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
