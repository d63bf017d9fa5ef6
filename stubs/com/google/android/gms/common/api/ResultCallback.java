// Stand-in for Play services' ResultCallback (Google sign-in is a service not rebuilt here): what a
// PendingResult hands its result to.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
