/*
 * Gson request body for adding a request. The area, price, description, district, request type and
 * unit-type values are held as strings and the request ID as a long, each mapped to a JSON key by
 * @SerializedName. Callers fill it through setters and serialize it with toString.
 */
package sa.miladex.taymar.model.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AddRequestBody {

    @SerializedName("AreaFrom")
    private String mAreaFrom;
    @SerializedName("AreaTo")
    private String mAreaTo;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("DistrictID")
    private String mDistrictID;
    @SerializedName("PriceFrom")
    private String mPriceFrom;
    @SerializedName("PriceTo")
    private String mPriceTo;
    @SerializedName("RequestType")
    private String mRequestType;
    @SerializedName("UnitTypeID")
    private String mUnitTypeID;

    /**
     * Primitive, so an unset ID is 0 and always appears in the JSON, unlike the null String fields
     * that Gson drops by default.
     */
    @SerializedName("RequestID")
    private long mRequestID;

    public long getRequestID() {
        return mRequestID;
    }

    /**
     * Returns this so the call can be chained, unlike the void setters below.
     */
    public AddRequestBody setRequestID(long requestID) {
        this.mRequestID = requestID;
        return this;
    }

    public String getAreaFrom() {
        return mAreaFrom;
    }

    public void setAreaFrom(String areaFrom) {
        this.mAreaFrom = areaFrom;
    }

    public String getAreaTo() {
        return mAreaTo;
    }

    public void setAreaTo(String areaTo) {
        this.mAreaTo = areaTo;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDistrictID() {
        return mDistrictID;
    }

    public void setDistrictID(String districtID) {
        this.mDistrictID = districtID;
    }

    public String getPriceFrom() {
        return mPriceFrom;
    }

    public void setPriceFrom(String priceFrom) {
        this.mPriceFrom = priceFrom;
    }

    public String getPriceTo() {
        return mPriceTo;
    }

    public void setPriceTo(String priceTo) {
        this.mPriceTo = priceTo;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public void setRequestType(String requestType) {
        this.mRequestType = requestType;
    }

    public String getUnitTypeID() {
        return mUnitTypeID;
    }

    public void setUnitTypeID(String unitTypeID) {
        this.mUnitTypeID = unitTypeID;
    }

    @Override
    public String toString() {
        // Writes the fields in declaration order under their annotated keys; with only AreaFrom
        // set to "50", the output is {"AreaFrom":"50","RequestID":0}.
        return new Gson().toJson(this);
    }

}
