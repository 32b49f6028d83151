// Stand-in for the sign-in service SDK (com.sina.weibo.sdk.auth): there is no account here, so
// authorising answers cancelled; the token keeper keeps (persisted) the token it is given.
// WbConnectErrorMessage is a sign-in error.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage extends RuntimeException {

    public WbConnectErrorMessage(String message) {
        super(message);
    }
}
