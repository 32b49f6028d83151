// Stand-in for the sign-in service SDK (com.sina.weibo.sdk.auth): there is no account here, so
// authorising answers cancelled; the token keeper keeps (persisted) the token it is given.
// a_2 is the token keeper: a(Context, c) keeps a token, a(Context) reads it back, b(Context)
// clears it.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class a_2 {

    private static final String PREFS = "weibo_access_token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void a(Context context, c token) {
        Bundle values = token.f();
        prefs(context).edit()
                .putString("access_token", values.getString("access_token"))
                .putString("uid", values.getString("uid"))
                .apply();
    }

    public static c a(Context context) {
        SharedPreferences prefs = prefs(context);
        return new c(prefs.getString("access_token", null), prefs.getString("uid", null));
    }

    public static void b(Context context) {
        prefs(context).edit().clear().apply();
    }
}
