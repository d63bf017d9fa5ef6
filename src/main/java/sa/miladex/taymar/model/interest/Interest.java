/*
 * Models one interest record with an address, a count, a district ID and an interest ID, mapped
 * from JSON keys by Gson annotations; toString serializes it back to JSON.
 */
package sa.miladex.taymar.model.interest;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Interest {

    @SerializedName("Address")
    private String mAddress;
    /**
     * The long fields are primitives, so a key absent from the JSON leaves them at 0 and a zero
     * cannot be told apart from a missing value.
     */
    @SerializedName("count")
    private long mCount;
    @SerializedName("DistrictID")
    private long mDistrictID;
    @SerializedName("IntersetID")
    private long mInterestID;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String Address) {
        mAddress = Address;
    }

    public long getCount() {
        return mCount;
    }

    public void setCount(long count) {
        mCount = count;
    }

    public long getDistrictID() {
        return mDistrictID;
    }

    public void setDistrictID(long DistrictID) {
        mDistrictID = DistrictID;
    }

    public long getInterestID() {
        return mInterestID;
    }

    public void setInterestID(long InterestID) {
        mInterestID = InterestID;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
