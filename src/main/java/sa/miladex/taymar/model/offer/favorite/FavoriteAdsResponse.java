package sa.miladex.taymar.model.offer.favorite;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sa.miladex.taymar.model.GeneralResponse;

/**
 * The favourite ads: each entry of "Data" holds its ad under "Data".
 */
public class FavoriteAdsResponse extends GeneralResponse {

    @SerializedName("Data")
    private List<Datum> mData;

    public List<Datum> getData() {
        return mData;
    }

    public void setData(List<Datum> Data) {
        mData = Data;
    }

}
