/*
 * Gson envelope holding Message, Status and a nested Data object; getData and getUserData reach
 * through Data instead of returning it.
 */
package sa.miladex.taymar.model.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import sa.miladex.taymar.model.UserData;

public class RequestDetailsResponse {

    @SerializedName("Message")
    private String mMessage;
    @SerializedName("Data")
    private Data mData;
    @SerializedName("Status")
    private String mStatus;


    public String getMessage() {
        return mMessage;
    }

    public RequestDetailsResponse setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    /**
     * Returns the nested request list, not the Data object; "Data" must be present in the JSON,
     * because otherwise mData is null and this call throws.
     */
    public List<RequestDetails> getData() {
        return mData.getRequests();
    }

    public UserData getUserData() {
        return mData.getUserData();
    }

    public void setData(Data data) {
        this.mData = data;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
