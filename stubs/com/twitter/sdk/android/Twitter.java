// Stand-in for Twitter Kit's Twitter kit object (the kit and its sign-in service are not served):
// made with the app's TwitterAuthConfig and handed to the stand-in Fabric.with; getApiClient gives
// the stand-in API client of a session.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
    public Twitter(TwitterAuthConfig authConfig) {
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
