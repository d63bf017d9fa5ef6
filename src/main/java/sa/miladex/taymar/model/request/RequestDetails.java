/*
 * Gson model of one request: address, contact name and mobile, district and unit-type names, area
 * and price ranges as longs, a favorite flag, an image location and a last-updated date kept as
 * raw text. Every field maps to a JSON key through @SerializedName, and toString writes the object
 * back out under those same keys.
 */
package sa.miladex.taymar.model.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RequestDetails {

    @SerializedName("Address")
    private String mAddress;

    /**
     * Numeric here, while AddRequestBody carries the same ranges as strings; a key missing from
     * the JSON leaves the value at 0.
     */
    @SerializedName("AreaFrom")
    private long mAreaFrom;
    @SerializedName("AreaTo")
    private long mAreaTo;

    @SerializedName("Description")
    private String mDescription;
    @SerializedName("DistrictName")
    private String mDistrictName;
    @SerializedName("FullName")
    private String mFullName;
    /**
     * Defaults to false when the key is absent; it is read through isFavorite and written through
     * setISFavorite.
     */
    @SerializedName("ISFavorite")
    private boolean mISFavorite;
    @SerializedName("ImageLocation")
    private String mImageLocation;
    /**
     * Kept as the raw string from the JSON, with no date parsing.
     */
    @SerializedName("LastUpdatedDate")
    private String mLastUpdatedDate;
    @SerializedName("Mobile")
    private String mMobile;
    @SerializedName("PriceFrom")
    private long mPriceFrom;
    @SerializedName("PriceTo")
    private long mPriceTo;
    @SerializedName("RequestID")
    private long mRequestID;
    /**
     * The key is spelled "UniteTypeName" and must match the JSON key exactly for Gson to fill this
     * field.
     */
    @SerializedName("UniteTypeName")
    private String mUniteTypeName;


    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public long getAreaFrom() {
        return mAreaFrom;
    }

    public void setAreaFrom(long areaFrom) {
        this.mAreaFrom = areaFrom;
    }

    public long getAreaTo() {
        return mAreaTo;
    }

    public void setAreaTo(long areaTo) {
        this.mAreaTo = areaTo;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDistrictName() {
        return mDistrictName;
    }

    public void setDistrictName(String districtName) {
        this.mDistrictName = districtName;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        this.mFullName = fullName;
    }

    public boolean isFavorite() {
        return mISFavorite;
    }

    public void setISFavorite(boolean ISFavorite) {
        this.mISFavorite = ISFavorite;
    }

    public String getImageLocation() {
        return mImageLocation;
    }

    public void setImageLocation(String imageLocation) {
        this.mImageLocation = imageLocation;
    }

    public String getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.mLastUpdatedDate = lastUpdatedDate;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public long getPriceFrom() {
        return mPriceFrom;
    }

    public void setPriceFrom(long priceFrom) {
        this.mPriceFrom = priceFrom;
    }

    public long getPriceTo() {
        return mPriceTo;
    }

    public void setPriceTo(long priceTo) {
        this.mPriceTo = priceTo;
    }

    public long getRequestID() {
        return mRequestID;
    }

    public void setRequestID(long requestID) {
        this.mRequestID = requestID;
    }

    public String getUniteTypeName() {
        return mUniteTypeName;
    }

    public void setUniteTypeName(String uniteTypeName) {
        this.mUniteTypeName = uniteTypeName;
    }

    @Override
    public String toString() {
        // Uses the annotated keys, so the output has the same key names as the input; null strings
        // are omitted, while the longs and the boolean always appear.
        return new Gson().toJson(this);
    }

}
