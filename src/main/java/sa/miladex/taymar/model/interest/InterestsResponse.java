/*
 * Holds a response envelope whose Data key carries a list of Interest records, along with status
 * and message strings; toString renders the whole object, list included, as JSON using a fresh
 * Gson instance.
 */
package sa.miladex.taymar.model.interest;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InterestsResponse {

    @SerializedName("Data")
    private List<Interest> mData;
    @SerializedName("Status")
    private String mStatus;
    @SerializedName("Message")
    private String mMessage;

    public List<Interest> getData() {
        return mData;
    }

    public void setData(List<Interest> Data) {
        mData = Data;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String Status) {
        mStatus = Status;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns this for chaining, unlike the void setters.
     */
    public InterestsResponse setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
