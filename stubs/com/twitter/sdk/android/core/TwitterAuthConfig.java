// Stand-in for Twitter Kit's TwitterAuthConfig (the kit is not served): the app's consumer key and
// secret, which the stand-in sign-in does not need.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
