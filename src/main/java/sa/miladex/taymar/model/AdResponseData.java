/*
 * Gson target that reads only the AdID key from JSON; the id stays 0 when the key is absent.
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

public class AdResponseData {
    @SerializedName("AdID")
    private long mAdID;

    public long getAdID() {
        return mAdID;
    }

    public void setAdID(long adID) {
        mAdID = adID;
    }
}
