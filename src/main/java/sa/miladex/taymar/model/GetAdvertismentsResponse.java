/*
 * A list of ads: "Data" holds the Advertisement items and "Count" a separate number sent by the
 * server. Count stays 0 when the key is absent.
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAdvertismentsResponse extends GeneralResponse {

    @SerializedName("Data")
    private List<Advertisement> mData;
    @SerializedName("Count")
    private long mCount;

    public List<Advertisement> getData() {
        return mData;
    }

    public void setData(List<Advertisement> Data) {
        mData = Data;
    }

    public long getCount() {
        return mCount;
    }

    public void setCount(long Count) {
        mCount = Count;
    }

}
