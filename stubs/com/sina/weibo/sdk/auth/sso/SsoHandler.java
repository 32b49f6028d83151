// Stand-in for the sign-in service SDK (com.sina.weibo.sdk.auth): there is no account here, so
// authorising answers cancelled; the token keeper keeps (persisted) the token it is given.
// sso.SsoHandler is the sign-in handler of an activity: authorize(WbAuthListener) starts a
// sign-in, authorizeCallBack(int, int, Intent) takes the activity result of one.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /** No account can sign in here: the sign-in answers cancelled. */
    public void authorize(WbAuthListener listener) {
        listener.cancel();
    }

    /** No sign-in is ever pending, so no result is for this handler. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
