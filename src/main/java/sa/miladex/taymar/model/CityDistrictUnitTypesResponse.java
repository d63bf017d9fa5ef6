/*
 * Answer to the cities and unit types request: the shared Status and Message, plus the
 * CitiesAndUnitTypes under "Data".
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

public class CityDistrictUnitTypesResponse extends GeneralResponse {

    @SerializedName("Data")
    private CitiesAndUnitTypes mData;

    public CitiesAndUnitTypes getData() {
        return mData;
    }

    public void setData(CitiesAndUnitTypes Data) {
        mData = Data;
    }

}
