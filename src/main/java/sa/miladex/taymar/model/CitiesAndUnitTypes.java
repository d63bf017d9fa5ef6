package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.model.dropdownlist.City;

public class CitiesAndUnitTypes extends BaseModel {

    @SerializedName("Cities")
    private List<City> mCities;
    @SerializedName("UnitTypes")
    private List<UnitType> mUnitTypes;

    public List<City> getCities() {
        return mCities;
    }

    public void setCities(List<City> Cities) {
        mCities = Cities;
    }

    public List<UnitType> getUnitTypes() {
        return mUnitTypes;
    }

    public void setUnitTypes(List<UnitType> UnitTypes) {
        mUnitTypes = UnitTypes;
    }

    /**
     * The names in the order of getCities(), so that a position picks the city.
     */
    public List<String> getCitiesNames() {
        List<String> names = new ArrayList<>();
        if (mCities != null)
            for (City city : mCities)
                names.add(city.getCityName());
        return names;
    }

    /**
     * The names in the order of getUnitTypes(), so that a position picks the unit type.
     */
    public List<String> getUnitTypesNames() {
        List<String> names = new ArrayList<>();
        if (mUnitTypes != null)
            for (UnitType unitType : mUnitTypes)
                names.add(unitType.getUniteTypeName());
        return names;
    }

}
