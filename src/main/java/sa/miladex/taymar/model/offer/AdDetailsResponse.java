/*
 * Holds an ad details response: a Data payload plus status and message strings, all bound to JSON
 * keys by Gson annotations.
 */
package sa.miladex.taymar.model.offer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AdDetailsResponse {

    @SerializedName("Data")
    private Data mData;
    @SerializedName("Status")
    private String mStatus;
    @SerializedName("Message")
    private String mMessage;

    public Data getData() {
        return mData;
    }

    public void setData(Data Data) {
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
     * Returns this for chaining, unlike the void setters here.
     */
    public AdDetailsResponse setMessage(String mMessage) {
        this.mMessage = mMessage;
        return this;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
