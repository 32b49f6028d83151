// Stand-in for the sign-in service SDK (com.sina.weibo.sdk.auth): there is no account here, so
// authorising answers cancelled; the token keeper keeps (persisted) the token it is given.
// WbAuthListener is told the answer to a sign-in: onSuccess(token), cancel() or onFailure(error).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage error);
}
