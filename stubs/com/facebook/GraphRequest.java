// Stand-in for the Facebook SDK's GraphRequest (the Graph API is a sign-in service not rebuilt
// here): a "me" request answered on the main thread with the fields asked for ("fields"
// parameter; all when absent) of the account that signed in, FacebookSignInActivity's local one.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                String fields = parameters.getString("fields", "id,name,email");
                try {
                    for (String field : fields.split(",")) {
                        if (field.trim().equals("id"))
                            me.put("id", accessToken.getUserId());
                        else if (field.trim().equals("name"))
                            me.put("name", FacebookSignInActivity.NAME);
                        else if (field.trim().equals("email"))
                            me.put("email", FacebookSignInActivity.EMAIL);
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
