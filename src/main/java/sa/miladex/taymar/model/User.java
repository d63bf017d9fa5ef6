/*
 * Each field maps to the server key in its annotation. Lat and Lng are kept as text and converted
 * to and from LatLng on demand. equals and hashCode both work over the same array of all eighteen
 * fields.
 */
package sa.miladex.taymar.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * A user as the server sends and takes it. Two users are equal when all their fields are.
 */
public class User extends BaseModel {
    /**
     * ApiInterface passes this token with most calls, either as its own argument or inside the
     * body as AccessToken.
     */
    @SerializedName("AccessToken")
    private String mAccessToken;
    @SerializedName("UserName")
    private String mUserName;
    @SerializedName("Password")
    private String mPassword;
    @SerializedName("FullName")
    private String mFullName;
    @SerializedName("Email")
    private String mEmail;
    @SerializedName("Mobile")
    private String mMobile;
    @SerializedName("Sex")
    private String mSex;
    @SerializedName("BIO")
    private String mBIO;
    @SerializedName("ImageLocation")
    private String mImageLocation;
    @SerializedName("FacebookURL")
    private String mFacebookURL;
    @SerializedName("TwitterURL")
    private String mTwitterURL;
    @SerializedName("InstagramURL")
    private String mInstagramURL;
    @SerializedName("GooglePlusURL")
    private String mGooglePlusURL;
    /**
     * Kept as a String, as the server sends it; getLatLng parses it to a double only when asked.
     */
    @SerializedName("Lat")
    private String mLat;
    @SerializedName("Lng")
    private String mLng;
    @SerializedName("LoginType")
    private String mLoginType;
    @SerializedName("SocialUserID")
    private String mSocialUserID;
    @SerializedName("DeviceToken")
    private String mDeviceToken;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String AccessToken) {
        mAccessToken = AccessToken;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String UserName) {
        mUserName = UserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String Password) {
        mPassword = Password;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String FullName) {
        mFullName = FullName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String Email) {
        mEmail = Email;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String Mobile) {
        mMobile = Mobile;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String Sex) {
        mSex = Sex;
    }

    public String getBIO() {
        return mBIO;
    }

    public void setBIO(String BIO) {
        mBIO = BIO;
    }

    public String getImageLocation() {
        return mImageLocation;
    }

    public void setImageLocation(String ImageLocation) {
        mImageLocation = ImageLocation;
    }

    public String getFacebookURL() {
        return mFacebookURL;
    }

    public void setFacebookURL(String FacebookURL) {
        mFacebookURL = FacebookURL;
    }

    public String getTwitterURL() {
        return mTwitterURL;
    }

    public void setTwitterURL(String TwitterURL) {
        mTwitterURL = TwitterURL;
    }

    public String getInstagramURL() {
        return mInstagramURL;
    }

    public void setInstagramURL(String InstagramURL) {
        mInstagramURL = InstagramURL;
    }

    public String getGooglePlusURL() {
        return mGooglePlusURL;
    }

    public void setGooglePlusURL(String GooglePlusURL) {
        mGooglePlusURL = GooglePlusURL;
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String Lat) {
        mLat = Lat;
    }

    public String getLng() {
        return mLng;
    }

    public void setLng(String Lng) {
        mLng = Lng;
    }

    public String getLoginType() {
        return mLoginType;
    }

    public void setLoginType(String LoginType) {
        mLoginType = LoginType;
    }

    public String getSocialUserID() {
        return mSocialUserID;
    }

    public void setSocialUserID(String SocialUserID) {
        mSocialUserID = SocialUserID;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public void setDeviceToken(String DeviceToken) {
        mDeviceToken = DeviceToken;
    }

    /**
     * Built from Lat and Lng; null when either is missing.
     */
    public LatLng getLatLng() {
        // Blank or whitespace-only text counts as missing. Text that is present but not a number
        // makes Double.parseDouble throw NumberFormatException.
        if (mLat == null || mLng == null || mLat.trim().isEmpty() || mLng.trim().isEmpty())
            return null;
        return new LatLng(Double.parseDouble(mLat), Double.parseDouble(mLng));
    }

    public void setLatLng(LatLng latLng) {
        // A null latLng clears both fields. Otherwise each double becomes text by concatenation,
        // so 24.5 gives "24.5", which getLatLng parses back to the same value.
        mLat = latLng == null ? null : "" + latLng.latitude;
        mLng = latLng == null ? null : "" + latLng.longitude;
    }

    private Object[] values() {
        // The single list of fields for both equals and hashCode; a field left out here is ignored
        // by both, so a new field must be added here to keep them consistent.
        return new Object[]{mAccessToken, mUserName, mPassword, mFullName, mEmail, mMobile, mSex, mBIO, mImageLocation, mFacebookURL, mTwitterURL, mInstagramURL, mGooglePlusURL, mLat, mLng, mLoginType, mSocialUserID, mDeviceToken};
    }

    @Override
    public boolean equals(Object o) {
        // The getClass check means an instance of a subclass never equals a plain User, even when
        // all its fields match; instanceof also rejects null. Password and AccessToken take part
        // in the comparison.
        return o instanceof User && o.getClass() == getClass() && Arrays.equals(values(), ((User) o).values());
    }

    @Override
    public int hashCode() {
        // Built from the same array as equals, so users that are equal always have the same hash.
        return Arrays.hashCode(values());
    }

}
