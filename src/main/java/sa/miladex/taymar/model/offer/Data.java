/*
 * Groups one advertisement, a list of similar advertisements and user data into a single payload,
 * each bound to its JSON key by Gson annotations; toString renders all three as JSON.
 */
package sa.miladex.taymar.model.offer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.UserData;

public class Data {

    /**
     * The "Advertisements" key maps to a single Advertisement, not a list; it is read with
     * getAdvertisement and written with setAdvertisements.
     */
    @SerializedName("Advertisements")
    private Advertisement mAdvertisements;
    @SerializedName("SimilarAdvertisements")
    private List<Advertisement> mSimilarAdvertisements;
    @SerializedName("UserData")
    private UserData mUserData;

    public Advertisement getAdvertisement() {
        return mAdvertisements;
    }

    public void setAdvertisements(Advertisement Advertisements) {
        mAdvertisements = Advertisements;
    }

    /**
     * Returns the list as deserialized, which is null when the key was absent.
     */
    public List<Advertisement> getSimilarAdvertisements() {
        return mSimilarAdvertisements;
    }

    public void setSimilarAdvertisements(List<Advertisement> SimilarAdvertisements) {
        mSimilarAdvertisements = SimilarAdvertisements;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData UserData) {
        mUserData = UserData;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
