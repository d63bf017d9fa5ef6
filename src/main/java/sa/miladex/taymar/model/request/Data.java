/*
 * Gson payload that pairs the user's UserData with a list of RequestDetails, read from the
 * "UserData" and "Requests" keys.
 */
package sa.miladex.taymar.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sa.miladex.taymar.model.UserData;

public class Data {


    @SerializedName("UserData")
    private UserData mUserData;
    /**
     * Left null, not empty, when the "Requests" key is absent from the JSON.
     */
    @SerializedName("Requests")
    private List<RequestDetails> mRequests;

    public List<RequestDetails> getRequests() {
        return mRequests;
    }

    public void setRequests(List<RequestDetails> requests) {
        this.mRequests = requests;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData userData) {
        this.mUserData = userData;
    }

}
