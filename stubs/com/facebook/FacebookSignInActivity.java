// Stand-in for the Facebook sign-in screen (Facebook sign-in is a service not rebuilt here): the
// activity the stand-in LoginManager starts for a result; it answers at once with the one local
// account of this stand-in (its id and a token) and finishes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookSignInActivity extends Activity {
    public static final String USER_ID = "100000000000001";
    public static final String NAME = "Facebook User";
    public static final String EMAIL = "facebook.user@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("user_id", USER_ID).putExtra("token", "token-" + USER_ID));
        finish();
    }
}
