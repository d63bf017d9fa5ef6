// Stand-in for the Twitter sign-in screen (Twitter sign-in is a service not rebuilt here): the
// activity TwitterAuthClient starts for a result; it answers at once with the one local account of
// this stand-in and finishes.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TwitterSignInActivity extends Activity {
    public static final long USER_ID = 1000000001L;
    public static final String SCREEN_NAME = "twitter_user";
    public static final String NAME = "Twitter User";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("user_id", USER_ID).putExtra("screen_name", SCREEN_NAME));
        finish();
    }
}
