// Stand-in for Twitter Kit's Twitter kit object (the kit and its sign-in service are not served):
// made with the app's TwitterAuthConfig and handed to the stand-in Fabric.with.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {
    public Twitter(TwitterAuthConfig authConfig) {
    }
}
