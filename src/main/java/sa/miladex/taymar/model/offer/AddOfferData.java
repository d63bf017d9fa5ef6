/*
 * Carries the ad ID as a nullable Long that stays null when "AdID" is absent.
 */
package sa.miladex.taymar.model.offer;

import com.google.gson.annotations.SerializedName;

public class AddOfferData {

    @SerializedName("AdID")
    private Long mAdID;

    public Long getAdID() {
        return mAdID;
    }

    public void setAdID(Long AdID) {
        mAdID = AdID;
    }

}
