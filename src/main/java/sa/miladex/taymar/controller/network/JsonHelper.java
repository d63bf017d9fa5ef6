/*
 * Builds the JSON body for an advertisement from an Advertisement object. getAdvertisementJson
 * first has addCommonPropertiesToAds write the fields shared by every unit type into a fresh
 * JSONObject. It then adds extra keys chosen by the ad's unit type ID, logs the result and returns
 * it. A JSONException in either step is printed, and the partly filled object is still returned.
 */
package sa.miladex.taymar.controller.network;

import org.json.JSONException;
import org.json.JSONObject;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.model.Advertisement;

public class JsonHelper {

    /**
     * Mutates and returns the same JSONObject it was given, so callers may use either the argument
     * or the return value.
     */
    private static JSONObject addCommonPropertiesToAds(JSONObject jsonObject, Advertisement ad, boolean isNewAd) {
        try {
            // For a new ad the AdID key is left out entirely rather than sent with a value; for an
            // existing ad it is the first key written.
            if(!isNewAd){
                jsonObject.put("AdID", ad.getAdID());
            }
            jsonObject.put("IsDraft", ad.isDraft());
            jsonObject.put("Mobile1", ad.getMobile1());
            jsonObject.put("Mobile1", ad.getMobile1());
            jsonObject.put("Mobile2", ad.getMobile2());
            jsonObject.put("Mobile3", ad.getMobile3());
            jsonObject.put("Price", ad.getPrice());
            jsonObject.put("DistrictID", ad.getDistrictID());
            jsonObject.put("FullAddress", ad.getFullAddress());
            jsonObject.put("UnitTypeID", ad.getUnitTypeID());
            jsonObject.put("Lat", ad.getLat());
            jsonObject.put("Lng", ad.getLng());
            jsonObject.put("Description", ad.getDescription());
            jsonObject.put("IsCertifiedFromAramco", ad.getIsCertifiedFromAramco());
            jsonObject.put("AdvertiserType", ad.getAdvertiserType());
            jsonObject.put("IsCertifiedFromRealStateFund", ad.getIsCertifiedFromRealStateFund());
            jsonObject.put("HasServantRoom", ad.getHasServantRoom());
            jsonObject.put("HasDriverRoom", ad.getHasDriverRoom());
            jsonObject.put("HasStore", ad.getHasStore());
            jsonObject.put("HasSpecialParkingSpace", ad.getHasSpecialParkingSpace());
            jsonObject.put("HasLaundryRoom", ad.getHasLaundryRoom());
            jsonObject.put("HasSwimmingPool", ad.getHasSwimmingPool());
            jsonObject.put("HasAirConditioners", ad.getHasAirConditioners());
            jsonObject.put("HasFurniture", ad.getHasFurniture());
            jsonObject.put("HasFurnituredKitchen", ad.getHasFurnituredKitchen());
            jsonObject.put("HasBasement", ad.getHasBasement());
            jsonObject.put("HasElevator", ad.getHasElevator());
            jsonObject.put("HasExtension", ad.getHasExtension());
            jsonObject.put("HasCameras", ad.getHasCameras());
            jsonObject.put("HasFireSystem", ad.getHasFireSystem());
            jsonObject.put("HasSecurityGuard", ad.getHasSecurityGuard());
            jsonObject.put("OrganizationName", ad.getOrganizationName());
            jsonObject.put("OrganizationLat", ad.getOrganizationLat());
            jsonObject.put("OrganizationLng", ad.getOrganizationLng());
            jsonObject.put("Facebook", ad.getFacebook());
            jsonObject.put("Twitter", ad.getTwitter());
            jsonObject.put("Instagram", ad.getInstagram());
            jsonObject.put("Website", ad.getWebsite());
            jsonObject.put("Email", ad.getEmail());
            jsonObject.put("AdvertiserName", ad.getAdvertiserName());
            jsonObject.put("UnitsCount", ad.getUnitsCount());
            jsonObject.put("StreetWidth", ad.getStreetWidth());
            jsonObject.put("Direction", ad.getDirection());
            jsonObject.put("FloorsCount", ad.getFloorsCount());
            jsonObject.put("FlatsCount", ad.getFlatsCount());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


        /**
         * At most one branch runs, picked by unit type ID: 1 or 2, 3 to 5, 60, 70, 80 or 90, and
         * any other ID, for example 6, yields only the common keys. For instance, an existing ad
         * of type 3 gets AdID, the common keys, LandArea, BuildingArea, the room counts and
         * SwimmingPoolsCount, but no TotalArea or NetArea.
         */
        public static JSONObject getAdvertisementJson (Advertisement ad,boolean isNewAd){
            JSONObject jsonObject = new JSONObject();
            try {

                // Common keys go in first, so a branch that writes the same key, such as
                // StreetWidth for type 70, replaces the earlier entry rather than being replaced
                // by it.
                jsonObject = addCommonPropertiesToAds(jsonObject, ad, isNewAd);

                if(ad.getUnitTypeID() == 1L || ad.getUnitTypeID() == 2L) {
                    jsonObject.put("BedRoomsCount", ad.getBedRoomsCount());
                    jsonObject.put("ToiletsCount", ad.getToiletsCount());
                    jsonObject.put("HallsCount", ad.getHallsCount());
                    jsonObject.put("SettingAreasCount", ad.getSettingAreasCount());
                    jsonObject.put("KitchensCount", ad.getKitchensCount());
                    jsonObject.put("EatingRoomsCount", ad.getEatingRoomsCount());
                    jsonObject.put("TotalArea",ad.getTotalAreaFormatted());
                    jsonObject.put("NetArea", ad.getNetAreaFormatted());
                } else if (ad.getUnitTypeID() == 3L || ad.getUnitTypeID() == 4L
                        || ad.getUnitTypeID() == 5L ){
                    // Types 3 to 5 send land and building area instead of total and net area, plus
                    // a swimming pool count that the type 1 and 2 branch lacks.
                    jsonObject.put("LandArea", ad.getLandAreaFormatted());

                    jsonObject.put("BuildingArea", ad.getBuildingAreaFormatted());


                    jsonObject.put("BedRoomsCount", ad.getBedRoomsCount());
                    jsonObject.put("ToiletsCount", ad.getToiletsCount());
                    jsonObject.put("HallsCount", ad.getHallsCount());
                    jsonObject.put("SettingAreasCount", ad.getSettingAreasCount());
                    jsonObject.put("KitchensCount", ad.getKitchensCount());
                    jsonObject.put("EatingRoomsCount", ad.getEatingRoomsCount());
                    jsonObject.put("SwimmingPoolsCount", ad.getSwimmingPoolsCount());




                } else if (ad.getUnitTypeID() == 60L  ){

                    jsonObject.put("NetArea", ad.getNetAreaFormatted());
                    jsonObject.put("FloorsCount", ad.getFloorsCount());

                    // HasBasement, FloorsCount and FlatsCount were already set by the common step;
                    // put replaces each with the same getter result, so the output does not
                    // change.
                    jsonObject.put("HasBasement", ad.getHasBasement());
                    jsonObject.put("FlatsCount", ad.getFlatsCount());
                    jsonObject.put("ParkingSpacesCount", ad.getParkingSpacesCount());
                    jsonObject.put("ShopsCount", ad.getShopsCount());
                    jsonObject.put("AnnualIncome", ad.getAnnualIncome());
                } else if (ad.getUnitTypeID() == 70L){
                    // StreetWidth and Direction repeat keys from the common step; a JSONObject
                    // keeps one entry per key, so the body still holds each once.
                    jsonObject.put("StreetWidth", ad.getStreetWidth());
                    jsonObject.put("LengthsOnTheStreet", ad.getLengthsOnTheStreet());
                    jsonObject.put("Depth", ad.getDepth());
                    jsonObject.put("Direction", ad.getDirection());

                } else if (ad.getUnitTypeID() == 80L){
                    // Shares the room counts of the earlier branches and adds NetArea plus the
                    // pool, stadium, play-area and family-section fields.
                    jsonObject.put("BedRoomsCount", ad.getBedRoomsCount());
                    jsonObject.put("ToiletsCount", ad.getToiletsCount());
                    jsonObject.put("HallsCount", ad.getHallsCount());
                    jsonObject.put("SettingAreasCount", ad.getSettingAreasCount());
                    jsonObject.put("KitchensCount", ad.getKitchensCount());
                    jsonObject.put("EatingRoomsCount", ad.getEatingRoomsCount());
                    jsonObject.put("HasSpecialParkingSpace", ad.getHasSpecialParkingSpace());
                    jsonObject.put("NetArea", ad.getNetAreaFormatted());


                    jsonObject.put("SwimmingPoolsCount", ad.getSwimmingPoolsCount());
                    jsonObject.put("HasFootballStadium", ad.getHasFootballStadium());
                    jsonObject.put("MashabsCount", ad.getMashabsCount());
                    jsonObject.put("HasChildsPlayingAreas", ad.getHasChildsPlayingAreas());

                    jsonObject.put("HasFamilySection", ad.getHasFamilySection());

                } else if (ad.getUnitTypeID() == 90L){
                    jsonObject.put("NetArea", ad.getNetAreaFormatted());
                    jsonObject.put("MashabsCount", ad.getMashabsCount());
                    jsonObject.put("WellsCount", ad.getWellsCount());
                    jsonObject.put("PalmsCount", ad.getPalmsCount());

                }


            } catch (JSONException e) {
                // The object is still logged and returned with whatever keys were put so far, so
                // callers get no signal that a put failed.
                e.printStackTrace();
            }

            // Logs the whole body, including contact fields such as mobile numbers and email.
            Logger.i("getAdvertisementJson", "Json: " + jsonObject);

            return jsonObject;
        }

}
