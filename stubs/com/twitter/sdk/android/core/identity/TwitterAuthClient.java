// Stand-in for Twitter Kit's TwitterAuthClient (Twitter sign-in is a service not rebuilt here):
// authorize starts TwitterSignInActivity for a result (REQUEST_CODE) from the activity;
// onActivityResult, given that result, answers the callback with the session, or with a failure
// when the sign-in was cancelled.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(activity, TwitterSignInActivity.class), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null)
            return;
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null)
            callback.success(new Result<>(new TwitterSession(data.getLongExtra("user_id", 0),
                    data.getStringExtra("screen_name")), null));
        else
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
    }
}
