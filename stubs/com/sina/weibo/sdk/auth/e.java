// Stand-in for the sign-in service SDK (com.sina.weibo.sdk.auth): there is no account here, so
// authorising answers cancelled; the token keeper keeps (persisted) the token it is given.
// e is the answer to a sign-in: a(c) success, a() cancelled, a(f) failed.
package com.sina.weibo.sdk.auth;

public interface e {
    void a(c token);

    void a();

    void a(f error);
}
