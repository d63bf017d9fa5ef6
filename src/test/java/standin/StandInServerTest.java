package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server's rules that the jobs rest on, through plain HTTP calls.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private String token;

    @Before
    public void setUp() throws IOException {
        TestServer.start().reset();
        token = register("ali", "0500000001");
    }

    @Test
    public void loginByNameOrMobileAndRefusesWrongPassword() throws IOException {
        JsonObject byName = post("users/Login", "{\"UserName\":\"ali\",\"Password\":\"secret\"}");
        JsonObject byMobile = post("users/Login", "{\"Mobile\":\"0500000001\",\"Password\":\"secret\"}");
        JsonObject wrong = post("users/Login", "{\"UserName\":\"ali\",\"Password\":\"nope\"}");

        assertEquals("Success", byName.get("Status").getAsString());
        assertEquals(token, byName.getAsJsonObject("Data").get("AccessToken").getAsString());
        assertEquals(token, byMobile.getAsJsonObject("Data").get("AccessToken").getAsString());
        assertEquals("Error", wrong.get("Status").getAsString());
        assertFalse(wrong.has("Data") && !wrong.get("Data").isJsonNull());
    }

    @Test
    public void favouriteTogglesBothWays() throws IOException {
        long adId = addAd(token, 1, 101, 500000, 120, false);
        String toggle = "ads/AddDeleteFromFavorite?AccessToken=" + token;

        post(toggle, "{\"AdID\":" + adId + "}");
        assertTrue(mainList(token, 1, 0).get(0).getAsJsonObject().get("ISFavorite").getAsBoolean());
        assertEquals(1, get("ads/GetFavoritesList?AccessToken=" + token).getAsJsonArray("Data").size());

        post(toggle, "{\"AdID\":" + adId + "}");
        assertFalse(mainList(token, 1, 0).get(0).getAsJsonObject().get("ISFavorite").getAsBoolean());
        assertEquals(0, get("ads/GetFavoritesList?AccessToken=" + token).getAsJsonArray("Data").size());
    }

    @Test
    public void draftsStayOutOfMainListAndSearch() throws IOException {
        long published = addAd(token, 1, 101, 500000, 120, false);
        long draft = addAd(token, 1, 101, 500000, 120, true);

        assertEquals(published, mainList(token, 1, 0).get(0).getAsJsonObject().get("AdID").getAsLong());
        assertEquals(1, mainList(token, 1, 0).size());
        JsonArray found = get("ads/Search?AccessToken=" + token + "&CityID=1").getAsJsonArray("Data");
        assertEquals(1, found.size());
        JsonArray drafts = get("ads/GetByUserID?AccessToken=" + token + "&PageNo=0&UnitTypeID=-1&IsDraft=true").getAsJsonArray("Data");
        assertEquals(draft, drafts.get(0).getAsJsonObject().get("AdID").getAsLong());
        assertEquals(1, drafts.size());
    }

    @Test
    public void onlyTheOwnerUpdatesOrDeletes() throws IOException {
        long adId = addAd(token, 1, 101, 500000, 120, false);
        String other = register("sara", "0500000002");
        String body = "{\"AdID\":" + adId + ",\"IsDraft\":false,\"UnitTypeID\":1,\"DistrictID\":101,\"Price\":1}";

        assertEquals("Error", post("Ads/Update?AccessToken=" + other, body).get("Status").getAsString());
        assertEquals("Error", post("ads/Delete", "{\"AccessToken\":\"" + other + "\",\"AdID\":" + adId + "}").get("Status").getAsString());
        assertEquals(500000, mainList(token, 1, 0).get(0).getAsJsonObject().get("Price").getAsLong());

        assertEquals("Success", post("Ads/Update?AccessToken=" + token, body).get("Status").getAsString());
        assertEquals(1, mainList(token, 1, 0).get(0).getAsJsonObject().get("Price").getAsLong());
        assertEquals("Success", post("ads/Delete", "{\"AccessToken\":\"" + token + "\",\"AdID\":" + adId + "}").get("Status").getAsString());
        assertEquals(0, mainList(token, 1, 0).size());
    }

    @Test
    public void pagesFromZeroWithTheTotalCount() throws IOException {
        int total = StandInServer.PAGE_SIZE + 3;
        for (int i = 0; i < total; i++) addAd(token, 3, 101, 1000 + i, 300, false);
        addAd(token, 1, 101, 1000, 120, false);

        JsonObject first = get("ads/GetMainList?AccessToken=" + token + "&UnitTypeID=3&PageNo=0");
        JsonObject second = get("ads/GetMainList?AccessToken=" + token + "&UnitTypeID=3&PageNo=1");

        assertEquals(total, first.get("Count").getAsInt());
        assertEquals(StandInServer.PAGE_SIZE, first.getAsJsonArray("Data").size());
        assertEquals(3, second.getAsJsonArray("Data").size());
        // newest first: the last one added opens the first page, the first one closes the last
        assertEquals(1000 + total - 1, first.getAsJsonArray("Data").get(0).getAsJsonObject().get("Price").getAsLong());
        assertEquals(1000, second.getAsJsonArray("Data").get(2).getAsJsonObject().get("Price").getAsLong());
    }

    @Test
    public void searchAppliesEachGivenFilter() throws IOException {
        long riyadhFlat = addAd(token, 1, 101, 400000, 120, false);
        long riyadhVilla = addAd(token, 3, 102, 900000, 400, false);
        long jeddahFlat = addAd(token, 1, 201, 300000, 90, false);
        String search = "ads/Search?AccessToken=" + token + "&PageNo=0";

        assertIds(get(search), riyadhFlat, riyadhVilla, jeddahFlat);
        assertIds(get(search + "&CityID=1"), riyadhFlat, riyadhVilla);
        assertIds(get(search + "&DistrictID=201"), jeddahFlat);
        assertIds(get(search + "&UnitTypeID=3"), riyadhVilla);
        assertIds(get(search + "&PriceFrom=350000&PriceTo=500000"), riyadhFlat);
        assertIds(get(search + "&AreaFrom=100&AreaTo=150"), riyadhFlat);
        assertIds(get(search + "&CityID=1&UnitTypeID=1&PriceTo=100000"));
    }

    private static void assertIds(JsonObject response, long... ids) {
        JsonArray data = response.getAsJsonArray("Data");
        assertEquals(ids.length, response.get("Count").getAsInt());
        assertEquals(ids.length, data.size());
        for (long id : ids) {
            boolean found = false;
            for (JsonElement ad : data) found |= ad.getAsJsonObject().get("AdID").getAsLong() == id;
            assertTrue("ad " + id + " missing", found);
        }
    }

    private static String register(String name, String mobile) throws IOException {
        JsonObject user = post("Users/Add", "{\"UserName\":\"" + name + "\",\"Mobile\":\"" + mobile
                + "\",\"Password\":\"secret\",\"FullName\":\"" + name + "\"}");
        return user.getAsJsonObject("Data").get("AccessToken").getAsString();
    }

    private static long addAd(String token, int unitType, int district, long price, int area, boolean draft) throws IOException {
        String areaKey = unitType <= 2 ? "NetArea" : "LandArea";
        JsonObject created = post("ads/Add?AccessToken=" + token, "{\"IsDraft\":" + draft + ",\"UnitTypeID\":" + unitType
                + ",\"DistrictID\":" + district + ",\"Price\":" + price + ",\"" + areaKey + "\":\"" + area + "\"}");
        return created.getAsJsonObject("Data").get("AdID").getAsLong();
    }

    private static JsonArray mainList(String token, int unitType, int page) throws IOException {
        return get("ads/GetMainList?AccessToken=" + token + "&UnitTypeID=" + unitType + "&PageNo=" + page).getAsJsonArray("Data");
    }

    private static JsonObject get(String path) throws IOException {
        return call(path, null);
    }

    private static JsonObject post(String path, String body) throws IOException {
        return call(path, body);
    }

    private static JsonObject call(String path, String body) throws IOException {
        String api = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(api + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = connection.getInputStream();
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
