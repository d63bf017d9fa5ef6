/*
 * Answer to adding an offer: the common fields of GeneralResponse plus an AddOfferData under
 * "Data", from which the tests read the new ad's id with getAdID.
 */
package sa.miladex.taymar.model.offer;

import com.google.gson.annotations.SerializedName;

import sa.miladex.taymar.model.GeneralResponse;

public class AddOfferResponse extends GeneralResponse {

    @SerializedName("Data")
    private AddOfferData mData;

    public AddOfferData getData() {
        return mData;
    }

    public void setData(AddOfferData Data) {
        mData = Data;
    }

}
