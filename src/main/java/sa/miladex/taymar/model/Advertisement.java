/*
 * Holds one property advertisement as Gson maps it between Java and JSON, with each
 * @SerializedName giving the exact, case-sensitive key. A key missing from the JSON leaves its
 * field at the Java default of 0, false or null. Most members are plain accessors. The ones that
 * compute are the area formatters, all of which share Consts.AREA_FORMAT; getAreaToDisplay, which
 * picks land or net area from the area values and the unit type name; and hasCoordinates. Four
 * setters return this so they can be chained, the rest return nothing, and toString writes the
 * whole object back out as JSON.
 */
package sa.miladex.taymar.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.Utilities;

public class Advertisement {

    /**
     * Numeric id from the AdID key; an absent key leaves 0, so a missing id and an id of 0 look
     * the same.
     */
    @SerializedName("AdID")
    private long mAdID;

    /**
     * Draft flag read from the IsDraft key and reached through isDraft and setDraft; false unless
     * the JSON sets it.
     */
    @SerializedName("IsDraft")
    private boolean IsDraft;

    /**
     * Active flag; its only setter is the chaining setActive, and isActive reads it.
     */
    @SerializedName("IsActive")
    private boolean mIsActive;

    @SerializedName("AdvertiserType")
    private String mAdvertiserType;

    @SerializedName("AnnualIncome")
    private String mAnnualIncome;

    /**
     * The four areas are floats defaulting to 0, each with a raw getter and a Formatted getter;
     * getAreaToDisplay compares land and net area against 0 to choose between them.
     */
    @SerializedName("TotalArea")
    private float mTotalArea;

    @SerializedName("LandArea")
    private float mLandArea;

    @SerializedName("BuildingArea")
    private float mBuildingArea;

    @SerializedName("NetArea")
    private float mNetArea;

    /**
     * Flats, floors, palms, room, well, shop, unit, pool, toilet, parking, kitchen, hall and
     * setting-area counts are all kept as String, so a caller must parse them before arithmetic
     * and may get null when a key is absent.
     */
    @SerializedName("FlatsCount")
    private String mFlatsCount;

    @SerializedName("FloorsCount")
    private String mFloorsCount;

    /**
     * Update, expiration and origin dates stay as the raw strings from the JSON; nothing in this
     * class parses or compares them.
     */
    @SerializedName("UpdateDate")
    private String mUpdateDate;

    @SerializedName("ExpirationDate")
    private String mExpirationDate;

    @SerializedName("PalmsCount")
    private String mPalmsCount;

    @SerializedName("BedRoomsCount")
    private String mBedRoomsCount;

    @SerializedName("BedRoomsWithToiletsCount")
    private String mBedRoomsWithToiletsCount;

    @SerializedName("EatingRoomsCount")
    private String mEatingRoomsCount;

    @SerializedName("WellsCount")
    private String mWellsCount;

    @SerializedName("ShopsCount")
    private String mShopsCount;

    @SerializedName("MashabsCount")
    private String mMashabsCount;

    @SerializedName("UnitsCount")
    private String mUnitsCount;

    @SerializedName("SwimmingPoolsCount")
    private String mSwimmingPoolsCount;

    @SerializedName("ToiletsCount")
    private String mToiletsCount;

    @SerializedName("ParkingSpacesCount")
    private String mParkingSpacesCount;

    @SerializedName("KitchensCount")
    private String mKitchensCount;

    @SerializedName("HallsCount")
    private String mHallsCount;

    @SerializedName("SettingAreasCount")
    private String mSettingAreasCount;

    /**
     * Activity counters are long and default to 0 when absent; each has a plain getter and a void
     * setter with no range checks.
     */
    @SerializedName("CallsCount")
    private long mCallsCount;

    @SerializedName("SharesCount")
    private long mSharesCount;

    @SerializedName("FavoritesCount")
    private long mFavoritesCount;

    @SerializedName("MapUseCount")
    private long mMapUseCount;

    @SerializedName("ViewsCount")
    private long mViewsCount;

    /**
     * District id has no void setter, only the chaining setDistrictID; it is stored apart from
     * DistrictName and nothing keeps the two in step.
     */
    @SerializedName("DistrictID")
    private long mDistrictID;

    @SerializedName("DistrictName")
    private String mDistrictName;

    /**
     * Street frontage, depth and street width are text, not numbers, and are passed through
     * unchanged.
     */
    @SerializedName("LengthsOnTheStreet")
    private String mLengthsOnTheStreet;

    @SerializedName("Depth")
    private String mDepth;

    @SerializedName("StreetWidth")
    private String mStreetWidth;

    @SerializedName("Direction")
    private String mDirection;

    /**
     * Up to three contact numbers, stored independently; any of them may be null when its key is
     * missing.
     */
    @SerializedName("Mobile1")
    private String mMobile1;

    @SerializedName("Mobile2")
    private String mMobile2;

    @SerializedName("Mobile3")
    private String mMobile3;

    @SerializedName("OriginDate")
    private String mOriginDate;

    /**
     * Price is a long, so it carries no fractional part and is 0 when the key is absent.
     */
    @SerializedName("Price")
    private long mPrice;

    /**
     * Coordinates kept as text; hasCoordinates checks both before they are used as numbers.
     */
    @SerializedName("Lat")
    private String mLat;

    @SerializedName("Lng")
    private String mLng;

    @SerializedName("AdvertiserName")
    private String mAdvertiserName;

    /**
     * The numeric unit type id and the unit type name are separate fields, and getAreaToDisplay
     * reads only the name.
     */
    @SerializedName("UnitTypeID")
    private long mUnitTypeID;

    @SerializedName("CityName")
    private String mCityName;

    @SerializedName("Description")
    private String mDescription;

    @SerializedName("FullAddress")
    private String mFullAddress;

    /**
     * Filled from the key UniteTypeName; getAreaToDisplay compares this text to fixed Arabic type
     * names, so it must match them exactly, with no trimming or case folding.
     */
    @SerializedName("UniteTypeName")
    private String mUniteTypeName;

    /**
     * Feature flags default to false, so an ad whose JSON leaves out one of these keys reads as
     * lacking that feature.
     */
    @SerializedName("HasSwimmingPool")
    private boolean mHasSwimmingPool;

    @SerializedName("HasAirConditioners")
    private boolean mHasAirConditioners;

    @SerializedName("IsCertifiedFromAramco")
    private boolean mIsCertifiedFromAramco;

    @SerializedName("IsCertifiedFromRealStateFund")
    private boolean mIsCertifiedFromRealStateFund;

    @SerializedName("HasFurniture")
    private boolean mHasFurniture;

    @SerializedName("HasFurnituredKitchen")
    private boolean mHasFurnituredKitchen;

    @SerializedName("HasElevator")
    private boolean mHasElevator;

    @SerializedName("HasExtension")
    private boolean mHasExtension;

    @SerializedName("HasCameras")
    private boolean mHasCameras;

    @SerializedName("HasFireSystem")
    private boolean mHasFireSystem;

    @SerializedName("HasSecurityGuard")
    private boolean mHasSecurityGuard;

    @SerializedName("HasStore")
    private boolean mHasStore;

    @SerializedName("HasSpecialParkingSpace")
    private boolean mHasSpecialParkingSpace;

    @SerializedName("HasFamilySection")
    private boolean mHasFamilySection;

    @SerializedName("HasServantRoom")
    private boolean mHasServantRoom;

    @SerializedName("HasDriverRoom")
    private boolean mHasDriverRoom;

    @SerializedName("HasLaundryRoom")
    private boolean mHasLaundryRoom;

    @SerializedName("HasExternalKitchen")
    private boolean mHasExternalKitchen;

    @SerializedName("HasFootballStadium")
    private boolean mHasFootballStadium;

    @SerializedName("HasChildsPlayingAreas")
    private boolean mHasChildsPlayingAreas;

    @SerializedName("HasGarden")
    private boolean mHasGarden;

    @SerializedName("HasBasement")
    private boolean mHasBasement;

    /**
     * Read from the key ISFavorite, with both leading letters upper case; it is reached through
     * isFavorite and setISFavorite.
     */
    @SerializedName("ISFavorite")
    private boolean mISFavorite;

    /**
     * Two separate image lists come from two different keys, ImageLocation and ImagesLocation, and
     * nothing here copies one into the other; each is null when its key is absent.
     */
    @SerializedName("ImageLocation")
    private List<String> mImageLocation;

    @SerializedName("ImagesLocation")
    private ArrayList<String> mImagesLocation;

    /**
     * Organization coordinates are text like Lat and Lng, but hasCoordinates does not look at
     * them.
     */
    @SerializedName("OrganizationName")
    private String mOrganizationName;

    @SerializedName("OrganizationLat")
    private String mOrganizationLat;

    @SerializedName("OrganizationLng")
    private String mOrganizationLng;

    /**
     * Social and contact links stay as the raw strings from the JSON, with no format check.
     */
    @SerializedName("Facebook")
    private String mFacebook;

    @SerializedName("Twitter")
    private String mTwitter;

    @SerializedName("Instagram")
    private String mInstagram;

    @SerializedName("Website")
    private String mWebsite;

    @SerializedName("Email")
    private String mEmail;

    /**
     * Numbered specification values are longs defaulting to 0; this class gives them no further
     * meaning.
     */
    @SerializedName("Specification3")
    private long mSpecification3;

    @SerializedName("Specification4")
    private long mSpecification4;

    @SerializedName("Specification5")
    private long mSpecification5;

    @SerializedName("FavoriteNotes")
    private String mFavoriteNotes;

    /**
     * Returns the stored list object itself, so changes a caller makes to it show up in this ad;
     * returns null if the key was absent.
     */
    public List<String> getImageLocation() {
        return mImageLocation;
    }

    /**
     * Stores the given reference as is and returns this, so the call can be chained.
     */
    public Advertisement setImageLocation(List<String> imageLocation) {
        mImageLocation = imageLocation;
        return this;
    }

    public long getAdID() {
        return mAdID;
    }

    public void setAdID(long AdID) {
        mAdID = AdID;
    }

    public String getAdvertiserType() {
        return mAdvertiserType;
    }

    public void setAdvertiserType(String AdvertiserType) {
        mAdvertiserType = AdvertiserType;
    }

    public String getAnnualIncome() {
        return mAnnualIncome;
    }

    public void setAnnualIncome(String AnnualIncome) {
        mAnnualIncome = AnnualIncome;
    }

    /**
     * Raw float value; use getTotalAreaFormatted for display text.
     */
    public float getTotalArea() {
        return mTotalArea;
    }

    /**
     * Every area formatter goes through the shared Consts.AREA_FORMAT, so changing that format
     * changes all area strings here alike.
     */
    public String getTotalAreaFormatted() {
        return Consts.AREA_FORMAT.format(mTotalArea);
    }

    /**
     * Tries land area first, then net area, and falls back to a fixed string; land area wins
     * whenever its test passes, even for an apartment type.
     */
    public String getAreaToDisplay() {
        // Land area for villas, floors and attached duplexes; net area for apartments
        String areaToDisplay = "0.0";

        // A villa, floor or attached duplex name takes this branch even when land area is 0, and
        // then formats 0. Calling equals on the literal means a null type name gives false instead
        // of throwing.
        if (getLandArea() > 0 ||
                "فيلا".equals(getUniteTypeName()) ||
                "دور".equals(getUniteTypeName()) ||
                "دبلكس متصل".equals(getUniteTypeName())
                ) {
            areaToDisplay = Consts.AREA_FORMAT.format(getLandArea());
        } else if (getNetArea() > 0 ||
                "شقة".equals(getUniteTypeName()) ||
                "شقة دبلكس".equals(getUniteTypeName())
                ) {
            // Reached when land area is 0 or negative. Land 0, net 120 and an apartment type
            // display the formatted 120. A missing type name matches none of the names.
            areaToDisplay = Consts.AREA_FORMAT.format(getNetArea());
        }

        // With land 0, net 0 and a null type name, neither branch runs and the literal "0.0" comes
        // back without passing through AREA_FORMAT, so it can look different from a formatted
        // zero.
        return areaToDisplay;
    }

    /**
     * Area setters accept any float, including negative values; a negative land area fails the
     * land test unless the type name matches.
     */
    public void setTotalArea(float totalArea) {
        mTotalArea = totalArea;
    }

    public void setLandArea(float landArea) {
        mLandArea = landArea;
    }

    public float getLandArea() {
        return mLandArea;
    }

    /**
     * Formats the raw land area even when it is 0 or negative.
     */
    public String getLandAreaFormatted() {
        return Consts.AREA_FORMAT.format(mLandArea);
    }

    public void setBuildingArea(float buildingArea) {
        mBuildingArea = buildingArea;
    }

    public float getBuildingArea() {
        return mBuildingArea;
    }

    /**
     * Building area is never chosen by getAreaToDisplay; only this getter and the raw one expose
     * it.
     */
    public String getBuildingAreaFormatted() {
        return Consts.AREA_FORMAT.format(mBuildingArea);
    }

    public String getBedRoomsCount() {
        return mBedRoomsCount;
    }

    public void setBedRoomsCount(String BedRoomsCount) {
        mBedRoomsCount = BedRoomsCount;
    }

    public String getBedRoomsWithToiletsCount() {
        return mBedRoomsWithToiletsCount;
    }

    public void setBedRoomsWithToiletsCount(String BedRoomsWithToiletsCount) {
        mBedRoomsWithToiletsCount = BedRoomsWithToiletsCount;
    }

    /**
     * Counter getters return the stored long unchanged; 0 can mean either none or never sent.
     */
    public long getCallsCount() {
        return mCallsCount;
    }

    public void setCallsCount(long CallsCount) {
        mCallsCount = CallsCount;
    }

    public void setSharesCount(long sharesCount) {
        mSharesCount = sharesCount;
    }

    public long getSharesCount() {
        return mSharesCount;
    }

    public void setFavoritesCount(long favoritesCount) {
        mFavoritesCount = favoritesCount;
    }

    public long getFavoritesCount() {
        return mFavoritesCount;
    }

    public void setMapUseCount(long mapUseCount) {
        mMapUseCount = mapUseCount;
    }

    public long getMapUseCount() {
        return mMapUseCount;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String CityName) {
        mCityName = CityName;
    }

    public String getMobile1() {
        return mMobile1;
    }

    /**
     * Mobile setters store the text unchanged, with no number validation.
     */
    public void setMobile1(String ContactNumber) {
        mMobile1 = ContactNumber;
    }

    public String getMobile2() {
        return mMobile2;
    }

    public void setMobile2(String ContactNumber) {
        mMobile2 = ContactNumber;
    }

    public String getMobile3() {
        return mMobile3;
    }

    public void setMobile3(String ContactNumber) {
        mMobile3 = ContactNumber;
    }

    public String getDepth() {
        return mDepth;
    }

    public void setDepth(String Depth) {
        mDepth = Depth;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String Description) {
        mDescription = Description;
    }

    public String getDirection() {
        return mDirection;
    }

    public void setDirection(String Direction) {
        mDirection = Direction;
    }

    public String getDistrictName() {
        return mDistrictName;
    }

    public void setDistrictName(String DistrictName) {
        mDistrictName = DistrictName;
    }

    public String getEatingRoomsCount() {
        return mEatingRoomsCount;
    }

    public void setEatingRoomsCount(String EatingRoomsCount) {
        mEatingRoomsCount = EatingRoomsCount;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String ExpirationDate) {
        mExpirationDate = ExpirationDate;
    }

    public String getFlatsCount() {
        return mFlatsCount;
    }

    public void setFlatsCount(String FlatsCount) {
        mFlatsCount = FlatsCount;
    }

    public String getFloorsCount() {
        return mFloorsCount;
    }

    public void setFloorsCount(String FloorsCount) {
        mFloorsCount = FloorsCount;
    }

    public String getFullAddress() {
        return mFullAddress;
    }

    public void setFullAddress(String FullAddress) {
        mFullAddress = FullAddress;
    }

    public String getHallsCount() {
        return mHallsCount;
    }

    public void setHallsCount(String HallsCount) {
        mHallsCount = HallsCount;
    }

    /**
     * Feature flags are read through get-prefixed methods rather than is-prefixed ones.
     */
    public boolean getHasBasement() {
        return mHasBasement;
    }

    public void setHasBasement(boolean HasBasement) {
        mHasBasement = HasBasement;
    }

    public boolean getHasChildsPlayingAreas() {
        return mHasChildsPlayingAreas;
    }

    public void setHasChildsPlayingAreas(boolean HasChildsPlayingAreas) {
        mHasChildsPlayingAreas = HasChildsPlayingAreas;
    }

    public boolean getHasDriverRoom() {
        return mHasDriverRoom;
    }

    public void setHasDriverRoom(boolean HasDriverRoom) {
        mHasDriverRoom = HasDriverRoom;
    }

    public boolean getHasExternalKitchen() {
        return mHasExternalKitchen;
    }

    public void setHasExternalKitchen(boolean HasExternalKitchen) {
        mHasExternalKitchen = HasExternalKitchen;
    }

    public boolean getHasFamilySection() {
        return mHasFamilySection;
    }

    public void setHasFamilySection(boolean HasFamilySection) {
        mHasFamilySection = HasFamilySection;
    }

    public boolean getHasFootballStadium() {
        return mHasFootballStadium;
    }

    public void setHasFootballStadium(boolean HasFootballStadium) {
        mHasFootballStadium = HasFootballStadium;
    }

    public boolean getHasGarden() {
        return mHasGarden;
    }

    public void setHasGarden(boolean HasGarden) {
        mHasGarden = HasGarden;
    }

    public boolean getHasLaundryRoom() {
        return mHasLaundryRoom;
    }

    public void setHasLaundryRoom(boolean HasLaundryRoom) {
        mHasLaundryRoom = HasLaundryRoom;
    }

    public boolean getHasServantRoom() {
        return mHasServantRoom;
    }

    public void setHasServantRoom(boolean HasServantRoom) {
        mHasServantRoom = HasServantRoom;
    }

    public boolean getHasSpecialParkingSpace() {
        return mHasSpecialParkingSpace;
    }

    public void setHasSpecialParkingSpace(boolean HasSpecialParkingSpace) {
        mHasSpecialParkingSpace = HasSpecialParkingSpace;
    }

    public boolean getHasStore() {
        return mHasStore;
    }

    public void setHasStore(boolean HasStore) {
        mHasStore = HasStore;
    }

    /**
     * Favorite state comes from the ISFavorite key.
     */
    public boolean isFavorite() {
        return mISFavorite;
    }

    public void setISFavorite(boolean ISFavorite) {
        mISFavorite = ISFavorite;
    }

    /**
     * Returns the stored ArrayList itself, typed as ArrayList rather than List, unlike
     * getImageLocation.
     */
    public ArrayList<String> getImagesLocation() {
        return mImagesLocation;
    }

    public void setImagesLocation(ArrayList<String> ImagesLocation) {
        mImagesLocation = ImagesLocation;
    }

    /**
     * Certification flags default to false when the JSON leaves them out.
     */
    public boolean getIsCertifiedFromAramco() {
        return mIsCertifiedFromAramco;
    }

    public void setIsCertifiedFromAramco(boolean IsCertifiedFromAramco) {
        mIsCertifiedFromAramco = IsCertifiedFromAramco;
    }

    public boolean getIsCertifiedFromRealStateFund() {
        return mIsCertifiedFromRealStateFund;
    }

    public void setIsCertifiedFromRealStateFund(boolean IsCertifiedFromRealStateFund) {
        mIsCertifiedFromRealStateFund = IsCertifiedFromRealStateFund;
    }

    public String getKitchensCount() {
        return mKitchensCount;
    }

    public void setKitchensCount(String KitchensCount) {
        mKitchensCount = KitchensCount;
    }

    /**
     * Returned as received; use hasCoordinates before treating it as a number.
     */
    public String getLat() {
        return mLat;
    }

    public void setLat(String Lat) {
        mLat = Lat;
    }

    public String getLengthsOnTheStreet() {
        return mLengthsOnTheStreet;
    }

    public void setLengthsOnTheStreet(String LengthsOnTheStreet) {
        mLengthsOnTheStreet = LengthsOnTheStreet;
    }

    public String getLng() {
        return mLng;
    }

    public void setLng(String Lng) {
        mLng = Lng;
    }

    /** Whether Lat and Lng are both set and numbers, so that the ad can be put on a map. */
    public boolean hasCoordinates() {
        // The null checks come first, and && stops at the first false, so Utilities.isDoubleNumber
        // is only ever called with non-null strings.
        return mLat != null && mLng != null && Utilities.isDoubleNumber(mLat) && Utilities.isDoubleNumber(mLng);
    }

    public String getMashabsCount() {
        return mMashabsCount;
    }

    public void setMashabsCount(String MashabsCount) {
        mMashabsCount = MashabsCount;
    }

    /**
     * Second choice in getAreaToDisplay, used only when the land branch does not match.
     */
    public float getNetArea() {
        return mNetArea;
    }

    public String getNetAreaFormatted() {
        return Consts.AREA_FORMAT.format(mNetArea);
    }

    public void setNetArea(float NetArea) {
        mNetArea = NetArea;
    }

    public String getOriginDate() {
        return mOriginDate;
    }

    public void setOriginDate(String OriginDate) {
        mOriginDate = OriginDate;
    }

    public String getPalmsCount() {
        return mPalmsCount;
    }

    public void setPalmsCount(String PalmsCount) {
        mPalmsCount = PalmsCount;
    }

    public String getParkingSpacesCount() {
        return mParkingSpacesCount;
    }

    public void setParkingSpacesCount(String ParkingSpacesCount) {
        mParkingSpacesCount = ParkingSpacesCount;
    }

    /**
     * A long, so JSON prices are held without decimals.
     */
    public long getPrice() {
        return mPrice;
    }

    public void setPrice(long Price) {
        mPrice = Price;
    }

    public String getSettingAreasCount() {
        return mSettingAreasCount;
    }

    public void setSettingAreasCount(String SettingAreasCount) {
        mSettingAreasCount = SettingAreasCount;
    }

    public String getShopsCount() {
        return mShopsCount;
    }

    public void setShopsCount(String ShopsCount) {
        mShopsCount = ShopsCount;
    }

    /**
     * Plain long passthrough with no meaning attached in this class.
     */
    public long getSpecification3() {
        return mSpecification3;
    }

    public void setSpecification3(long Specification3) {
        mSpecification3 = Specification3;
    }

    public long getSpecification4() {
        return mSpecification4;
    }

    public void setSpecification4(long Specification4) {
        mSpecification4 = Specification4;
    }

    public long getSpecification5() {
        return mSpecification5;
    }

    public void setSpecification5(long Specification5) {
        mSpecification5 = Specification5;
    }

    public String getStreetWidth() {
        return mStreetWidth;
    }

    public void setStreetWidth(String StreetWidth) {
        mStreetWidth = StreetWidth;
    }

    public String getSwimmingPoolsCount() {
        return mSwimmingPoolsCount;
    }

    public void setSwimmingPoolsCount(String SwimmingPoolsCount) {
        mSwimmingPoolsCount = SwimmingPoolsCount;
    }

    public String getToiletsCount() {
        return mToiletsCount;
    }

    public void setToiletsCount(String ToiletsCount) {
        mToiletsCount = ToiletsCount;
    }

    /**
     * getAreaToDisplay compares against this value, so a type name with extra spaces or other
     * spelling falls through to the net-area test.
     */
    public String getUniteTypeName() {
        return mUniteTypeName;
    }

    public void setUniteTypeName(String UniteTypeName) {
        mUniteTypeName = UniteTypeName;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String UpdateDate) {
        mUpdateDate = UpdateDate;
    }

    public long getViewsCount() {
        return mViewsCount;
    }

    public void setViewsCount(long ViewsCount) {
        mViewsCount = ViewsCount;
    }

    public String getWellsCount() {
        return mWellsCount;
    }

    public void setWellsCount(String WellsCount) {
        mWellsCount = WellsCount;
    }

    /**
     * False by default; it changes only through setActive or Gson.
     */
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Stored apart from the type name, which is what area selection uses.
     */
    public long getUnitTypeID() {
        return mUnitTypeID;
    }

    public String getOrganizationName() {
        return mOrganizationName;
    }

    public void setOrganizationName(String OrganizationName) {
        mOrganizationName = OrganizationName;
    }

    /**
     * Organization coordinates are returned as text and are not checked by hasCoordinates.
     */
    public String getOrganizationLat() {
        return mOrganizationLat;
    }

    public void setOrganizationLat(String OrganizationLat) {
        mOrganizationLat = OrganizationLat;
    }

    public String getOrganizationLng() {
        return mOrganizationLng;
    }

    public void setOrganizationLng(String OrganizationLng) {
        mOrganizationLng = OrganizationLng;
    }

    public String getFacebook() {
        return mFacebook;
    }

    public void setFacebook(String Facebook) {
        mFacebook = Facebook;
    }

    public String getTwitter() {
        return mTwitter;
    }

    public void setTwitter(String Twitter) {
        mTwitter = Twitter;
    }

    public String getInstagram() {
        return mInstagram;
    }

    public void setInstagram(String Instagram) {
        mInstagram = Instagram;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String Website) {
        mWebsite = Website;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String Email) {
        mEmail = Email;
    }

    public String getAdvertiserName() {
        return mAdvertiserName;
    }

    public void setAdvertiserName(String AdvertiserName) {
        mAdvertiserName = AdvertiserName;
    }

    /**
     * Returns this, so calls such as setUnitTypeID(3).setActive(true).setDistrictID(7) can be
     * chained on one object; the void setters end a chain.
     */
    public Advertisement setUnitTypeID(long unitTypeID) {
        mUnitTypeID = unitTypeID;
        return this;
    }

    /**
     * Only setter for the active flag; it returns this for chaining.
     */
    public Advertisement setActive(boolean active) {
        mIsActive = active;
        return this;
    }

    /**
     * District id reflects whatever Gson read or setDistrictID last set.
     */
    public long getDistrictID() {
        return mDistrictID;
    }

    public String getUnitsCount() {
        return mUnitsCount;
    }

    public void setUnitsCount(String unitsCount) {
        mUnitsCount = unitsCount;
    }

    public boolean getHasSwimmingPool() {
        return mHasSwimmingPool;
    }

    public void setHasSwimmingPool(boolean hasSwimmingPool) {
        mHasSwimmingPool = hasSwimmingPool;
    }

    public boolean getHasAirConditioners() {
        return mHasAirConditioners;
    }

    public void setHasAirConditioners(boolean hasAirConditioners) {
        mHasAirConditioners = hasAirConditioners;
    }

    public boolean getHasFurniture() {
        return mHasFurniture;
    }

    public void setHasFurniture(boolean hasFurniture) {
        mHasFurniture = hasFurniture;
    }

    public boolean getHasFurnituredKitchen() {
        return mHasFurnituredKitchen;
    }

    public void setHasFurnituredKitchen(boolean hasFurnituredKitchen) {
        mHasFurnituredKitchen = hasFurnituredKitchen;
    }

    public boolean getHasElevator() {
        return mHasElevator;
    }

    public void setHasElevator(boolean hasElevator) {
        mHasElevator = hasElevator;
    }

    public boolean getHasExtension() {
        return mHasExtension;
    }

    public void setHasExtension(boolean hasExtension) {
        mHasExtension = hasExtension;
    }

    public boolean getHasCameras() {
        return mHasCameras;
    }

    public void setHasCameras(boolean hasCameras) {
        mHasCameras = hasCameras;
    }

    public boolean getHasFireSystem() {
        return mHasFireSystem;
    }

    public void setHasFireSystem(boolean hasFireSystem) {
        mHasFireSystem = hasFireSystem;
    }

    public boolean getHasSecurityGuard() {
        return mHasSecurityGuard;
    }

    public void setHasSecurityGuard(boolean hasSecurityGuard) {
        mHasSecurityGuard = hasSecurityGuard;
    }

    /**
     * Free-text favorite notes, null when absent.
     */
    public String getFavoriteNotes() {
        return mFavoriteNotes;
    }

    public void setFavoriteNotes(String favoriteNotes) {
        mFavoriteNotes = favoriteNotes;
    }

    /**
     * Reads the IsDraft flag, which defaults to false.
     */
    public boolean isDraft() {
        return IsDraft;
    }

    public void setDraft(boolean draft) {
        IsDraft = draft;
    }

    /**
     * Only setter for district id; it returns this so it can be chained with setUnitTypeID and
     * setActive.
     */
    public Advertisement setDistrictID(long districtID) {
        mDistrictID = districtID;
        return this;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and writes each field under its @SerializedName key; by
        // default Gson omits null fields, while primitive fields are always written even when 0 or
        // false. Advertisement does not extend BaseModel, so it declares its own toString.
        return new Gson().toJson(this);
    }

}
