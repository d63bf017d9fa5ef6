// Stand-in for Twitter Kit's TwitterException (Twitter sign-in is a service not rebuilt here): the
// error a stand-in sign-in or call reports.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
