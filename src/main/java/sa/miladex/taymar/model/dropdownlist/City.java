/*
 * Models a city with its ID, name and districts, and exposes the name and ID through
 * ListingInterface so that cities and districts can fill the same kind of listing.
 */
package sa.miladex.taymar.model.dropdownlist;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.Utilities;

public class City implements ListingInterface {

    @SerializedName("CityID")
    private Long mCityID;
    @SerializedName("CityName")
    private String mCityName;
    @SerializedName("Districts")
    private List<District> mDistricts;

    public Long getCityID() {
        return mCityID;
    }

    public void setCityID(Long CityID) {
        mCityID = CityID;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String CityName) {
        mCityName = CityName;
    }

    public List<District> getDistricts() {
        return mDistricts;
    }

    /**
     * Builds a new list of district names in list order, or an empty list when
     * Utilities.isValidList rejects the districts, so the result is never null.
     */
    public List<String> getDistrictsNames() {
        List<String> districtsNames = new ArrayList<>();
        if (Utilities.isValidList(mDistricts)) {
            for (District district : mDistricts) {
                districtsNames.add(district.getDistrictName());
            }
        }

        return districtsNames;
    }

    public void setDistricts(List<District> Districts) {
        mDistricts = Districts;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public String getListingTitle() {
        return getCityName();
    }

    /**
     * Requires a non-null city ID, because the Long is unboxed to the long return type and a null
     * would throw NullPointerException.
     */
    @Override
    public long getListingId() {
        return getCityID();
    }
}
