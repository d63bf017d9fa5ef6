// Stand-in for the Google sign-in screen (Google sign-in is a service not rebuilt here): the
// activity GoogleSignInApi's intent starts; it answers at once with the one local account of this
// stand-in and finishes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {
    public static final String ID = "100000000000000000001";
    public static final String DISPLAY_NAME = "Google User";
    public static final String EMAIL = "google.user@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("id", ID).putExtra("displayName", DISPLAY_NAME).putExtra("email", EMAIL));
        finish();
    }
}
