package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

import sa.miladex.taymar.model.request.RequestDetails;

/**
 * A request as the lists send it: the fields of RequestDetails, its full address and, in the
 * favourites list, the id of its favourite entry.
 */
public class Request extends RequestDetails {

    @SerializedName("FullAddress")
    private String mFullAddress;
    @SerializedName("RequestFavoriteID")
    private long mRequestFavoriteID;

    public String getFullAddress() {
        return mFullAddress;
    }

    public void setFullAddress(String FullAddress) {
        mFullAddress = FullAddress;
    }

    public long getRequestFavoriteID() {
        return mRequestFavoriteID;
    }

    public void setRequestFavoriteID(long RequestFavoriteID) {
        mRequestFavoriteID = RequestFavoriteID;
    }

}
