// Stand-in for the sign-in service SDK (com.sina.weibo.sdk.auth): there is no account here, so
// authorising answers cancelled; the token keeper keeps (persisted) the token it is given.
// Oauth2AccessToken is the access token: isSessionValid() tells whether it holds a token,
// toBundle() gives its values.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String accessToken;
    private String uid;

    public Oauth2AccessToken() {
    }

    public Oauth2AccessToken(String accessToken, String uid) {
        this.accessToken = accessToken;
        this.uid = uid;
    }

    /** True when the token is set. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken);
    }

    /** The values under the keys "access_token" and "uid". */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessToken);
        bundle.putString("uid", uid);
        return bundle;
    }
}
