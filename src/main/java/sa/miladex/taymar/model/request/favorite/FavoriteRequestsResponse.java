/*
 * Answer for the favourite requests: GeneralResponse's common fields plus the "Data" list, here
 * the Request objects themselves rather than entries that wrap each one in another "Data".
 */
package sa.miladex.taymar.model.request.favorite;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.Request;

public class FavoriteRequestsResponse extends GeneralResponse {

    @SerializedName("Data")
    private List<Request> mData;

    public List<Request> getData() {
        return mData;
    }

    public void setData(List<Request> Data) {
        mData = Data;
    }

}
