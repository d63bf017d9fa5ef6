/*
 * Models one district by ID and name and serves them as listing title and ID, in the same way City
 * implements ListingInterface.
 */
package sa.miladex.taymar.model.dropdownlist;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class District implements ListingInterface {

    @SerializedName("DistrictID")
    private Long mDistrictID;
    @SerializedName("DistrictName")
    private String mDistrictName;

    public Long getDistrictID() {
        return mDistrictID;
    }

    public void setDistrictID(Long DistrictID) {
        mDistrictID = DistrictID;
    }

    public String getDistrictName() {
        return mDistrictName;
    }

    public void setDistrictName(String DistrictName) {
        mDistrictName = DistrictName;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public String getListingTitle() {
        return getDistrictName();
    }

    /**
     * Unboxes the Long ID, so the ID must be non-null before this is called or the unboxing throws
     * NullPointerException.
     */
    @Override
    public long getListingId() {
        return getDistrictID();
    }
}
