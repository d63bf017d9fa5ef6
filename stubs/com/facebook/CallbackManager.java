// Stand-in for the Facebook SDK's CallbackManager (Facebook sign-in is not rebuilt here): holds the
// callback that the stand-in LoginManager registers and hands it the sign-in activity's result.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private final java.util.Map<Integer, Callback> callbacks = new java.util.HashMap<>();

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
