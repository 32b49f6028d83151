// Stand-in for the sign-in service SDK (com.sina.weibo.sdk.auth): there is no account here, so
// authorising answers cancelled; the token keeper keeps (persisted) the token it is given.
// a.a_2 is the sign-in handler of an activity: a(e) starts a sign-in, a(int, int, Intent) takes
// the activity result of one.
package com.sina.weibo.sdk.auth.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.e;

public class a_2 {

    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** No account can sign in here: the sign-in answers cancelled. */
    public void a(e listener) {
        listener.a();
    }

    /** No sign-in is ever pending, so no result is for this handler. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
