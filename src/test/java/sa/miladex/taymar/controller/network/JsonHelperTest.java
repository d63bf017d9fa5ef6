/*
 * Checks which fields JsonHelper.getAdvertisementJson puts in an advertisement's JSON. The unit
 * type decides which areas and counts go in, and the boolean decides whether AdID does. One
 * advertisement with every field set is built per unit type, so any field missing from the JSON
 * was dropped by the helper.
 */
package sa.miladex.taymar.controller.network;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sa.miladex.taymar.model.Advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

    /**
     * Each area is distinct (120, 150, 400, 350), so an assertion cannot pass on the wrong field.
     */
    private static Advertisement ad(long unitTypeId) {
        Advertisement ad = new Advertisement();
        ad.setAdID(7);
        ad.setUnitTypeID(unitTypeId);
        ad.setPrice(900000);
        ad.setNetArea(120);
        ad.setTotalArea(150);
        ad.setLandArea(400);
        ad.setBuildingArea(350);
        ad.setBedRoomsCount("3");
        ad.setSwimmingPoolsCount("1");
        return ad;
    }

    @Test
    public void apartmentsSendTheirAreasAndRoomsWithoutLandOrPool() throws Exception {
        // Unit types 1 and 2 keep NetArea, TotalArea and BedRoomsCount and drop LandArea,
        // BuildingArea and SwimmingPoolsCount; the float area 120 is written as "120", not
        // "120.0".
        for (long type : new long[]{1, 2}) {
            JSONObject json = JsonHelper.getAdvertisementJson(ad(type), true);
            assertEquals(type, json.getLong("UnitTypeID"));
            assertEquals("120", json.getString("NetArea"));
            assertEquals("150", json.getString("TotalArea"));
            assertEquals("3", json.getString("BedRoomsCount"));
            assertFalse(json.has("LandArea"));
            assertFalse(json.has("BuildingArea"));
            assertFalse(json.has("SwimmingPoolsCount"));
        }
    }

    @Test
    public void villasDuplexesAndFloorsSendLandBuildingRoomsAndPools() throws Exception {
        // Unit types 3 to 5 take the opposite pair of areas and add the pool count.
        for (long type : new long[]{3, 4, 5}) {
            JSONObject json = JsonHelper.getAdvertisementJson(ad(type), true);
            assertEquals("400", json.getString("LandArea"));
            assertEquals("350", json.getString("BuildingArea"));
            assertEquals("3", json.getString("BedRoomsCount"));
            assertEquals("1", json.getString("SwimmingPoolsCount"));
            assertFalse(json.has("NetArea"));
            assertFalse(json.has("TotalArea"));
        }
    }

    @Test
    public void onlyAnUpdateCarriesTheAdId() throws Exception {
        // true leaves AdID out; false puts in AdID 7 alongside the other fields, such as Price
        // 900000.
        assertFalse(JsonHelper.getAdvertisementJson(ad(1), true).has("AdID"));
        JSONObject update = JsonHelper.getAdvertisementJson(ad(1), false);
        assertTrue(update.has("AdID"));
        assertEquals(7, update.getLong("AdID"));
        assertEquals(900000, update.getLong("Price"));
    }
}
