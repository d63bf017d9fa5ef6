/*
 * The server nests the page one level deeper than the other responses, so the getters unwrap it.
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of requests: "Data" holds the list and the total Count.
 */
public class RequestsResponse extends GeneralResponse {

    @SerializedName("Data")
    private Data mData;

    /**
     * Gives null, not an empty list, when the outer "Data" is missing.
     */
    public List<Request> getData() {
        return mData == null ? null : mData.mData;
    }

    public long getCount() {
        return mData == null ? 0 : mData.mCount;
    }

    public void setData(Data Data) {
        mData = Data;
    }

    /**
     * Replaces the list and sets Count to its size, so 5 requests give Count 5 and null gives 0.
     * Creates the wrapper first if there is none.
     */
    public void setData(List<Request> requests) {
        if (mData == null)
            mData = new Data();
        mData.mData = requests;
        mData.mCount = requests == null ? 0 : requests.size();
    }

    public static class Data {
        @SerializedName("Data")
        public List<Request> mData;
        @SerializedName("Count")
        public long mCount;
    }

}
