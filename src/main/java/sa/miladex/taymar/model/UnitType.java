/*
 * One unit type from the setup lists: its id, and its name under the server key "UniteTypeName".
 * CitiesAndUnitTypes.getUnitTypesNames reads that name to fill its list.
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

public class UnitType extends BaseModel {

    @SerializedName("UnitTypeID")
    private long mUnitTypeID;
    @SerializedName("UniteTypeName")
    private String mUniteTypeName;

    public long getUnitTypeID() {
        return mUnitTypeID;
    }

    public void setUnitTypeID(long UnitTypeID) {
        mUnitTypeID = UnitTypeID;
    }

    public String getUniteTypeName() {
        return mUniteTypeName;
    }

    public void setUniteTypeName(String UniteTypeName) {
        mUniteTypeName = UniteTypeName;
    }

}
