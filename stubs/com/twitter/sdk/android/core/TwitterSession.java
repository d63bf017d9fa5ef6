// Stand-in for Twitter Kit's TwitterSession (Twitter sign-in is a service not rebuilt here): the
// signed-in account's id and user name.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
