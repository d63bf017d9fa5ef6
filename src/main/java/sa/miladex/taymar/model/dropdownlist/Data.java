package sa.miladex.taymar.model.dropdownlist;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Inner "Data" object of CitiesResponse: the cities, each with its districts.
 */
public class Data {

    @SerializedName("Cities")
    private List<City> mCities;

    public List<City> getCities() {
        return mCities;
    }

    public void setCities(List<City> Cities) {
        mCities = Cities;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
