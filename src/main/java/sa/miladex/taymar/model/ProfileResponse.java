/*
 * Answer to getUserProfile: the shared Status and Message, with the ProfileData under "Data".
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse extends GeneralResponse {

    @SerializedName("Data")
    private ProfileData mData;

    public ProfileData getData() {
        return mData;
    }

    public void setData(ProfileData Data) {
        mData = Data;
    }

}
