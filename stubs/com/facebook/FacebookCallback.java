// Stand-in for the Facebook SDK's FacebookCallback (Facebook sign-in is not rebuilt here): how the
// stand-in LoginManager reports a sign-in.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
