/*
 * The "Data" of a profile answer: the User together with two counts, one of ads and one of
 * requests. Each count stays 0 when its key is missing from the JSON, and the User stays null.
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

public class ProfileData extends BaseModel {

    @SerializedName("User")
    private User mUser;
    @SerializedName("AdvertismentsCount")
    private long mAdvertismentsCount;
    @SerializedName("RequestsCount")
    private long mRequestsCount;

    public User getUser() {
        return mUser;
    }

    public void setUser(User User) {
        mUser = User;
    }

    public long getAdvertismentsCount() {
        return mAdvertismentsCount;
    }

    public void setAdvertismentsCount(long AdvertismentsCount) {
        mAdvertismentsCount = AdvertismentsCount;
    }

    public long getRequestsCount() {
        return mRequestsCount;
    }

    public void setRequestsCount(long RequestsCount) {
        mRequestsCount = RequestsCount;
    }

}
