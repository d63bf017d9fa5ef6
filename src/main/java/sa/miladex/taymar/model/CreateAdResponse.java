/*
 * An answer whose "Data" holds an AdResponseData, alongside the shared Status and Message.
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

public class CreateAdResponse extends GeneralResponse {

    @SerializedName("Data")
    private AdResponseData mData;

    public AdResponseData getData() {
        return mData;
    }

    public void setData(AdResponseData Data) {
        mData = Data;
    }

}
