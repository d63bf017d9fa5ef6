// Stand-in for Twitter Kit's TwitterLoginButton (Twitter sign-in is a service not rebuilt here): a
// button whose click signs in through TwitterAuthClient from its activity; the activity result
// must be handed to onActivityResult, which answers the callback set with setCallback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private final TwitterAuthClient authClient = new TwitterAuthClient();
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback == null)
                    throw new IllegalStateException("Callback must not be null, did you call setCallback?");
                Context context = getContext();
                while (!(context instanceof Activity) && context instanceof ContextWrapper)
                    context = ((ContextWrapper) context).getBaseContext();
                authClient.authorize((Activity) context, callback);
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
