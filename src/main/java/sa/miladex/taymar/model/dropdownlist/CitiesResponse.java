/*
 * Holds a response envelope with a Data payload plus message and status strings, each bound to its
 * "Data", "Message" or "Status" JSON key by Gson annotations.
 */
package sa.miladex.taymar.model.dropdownlist;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CitiesResponse {

    @SerializedName("Data")
    private Data mData;
    @SerializedName("Message")
    private String mMessage;
    @SerializedName("Status")
    private String mStatus;

    public String getMessage() {
        return mMessage;
    }

    /**
     * Unlike the other setters, this returns the same object so calls can be chained.
     */
    public CitiesResponse setMessage(String mMessage) {
        this.mMessage = mMessage;
        return this;
    }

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

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
