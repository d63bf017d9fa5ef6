/*
 * Drives StandInServer through ApiInterface and TestServer Answers to pin down its rules for
 * login, favourites, drafts, ownership, paging and search. setUp resets the server and registers
 * one account. Helpers add ads, list one unit type's page, run a search and read favourites, each
 * returning the server's response. assertIds compares responses by ad id, ignoring order, and
 * checks the total count too.
 */
package standin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.TestServer.Answer;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.GetAdvertismentsResponse;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.offer.AddOfferResponse;
import sa.miladex.taymar.model.offer.favorite.FavoriteAdsResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The server's rules that the app's screens rest on, through the app's ApiInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private ApiInterface api;
    private User ali;

    @Before
    public void setUp() {
        // Resetting first lets every test register the same account and count ads from zero.
        TestServer.startAfresh();
        api = ApiInterface.getInstance();
        ali = register("ali", "0500000001");
    }

    @Test
    public void loginByNameOrMobileAndRefusesWrongPassword() {
        Answer<RegisterResponse> byName = new Answer<>(), byMobile = new Answer<>(), wrong = new Answer<>();
        // Login works with the name alone or the mobile alone and returns the token registration
        // issued; a wrong password gives a null result with an error.
        api.login(credentials("ali", null, "secret"), byName);
        api.login(credentials(null, "0500000001", "secret"), byMobile);
        api.login(credentials("ali", null, "nope"), wrong);

        assertEquals(ali.getAccessToken(), byName.get().getData().getAccessToken());
        assertEquals(ali.getAccessToken(), byMobile.get().getData().getAccessToken());
        assertNull(wrong.get());
        assertNotNull(wrong.error);
    }

    @Test
    public void favouriteTogglesBothWays() {
        long adId = addAd(ali, 1, 101, 500000, 120, false);

        Answer<GeneralResponse> added = new Answer<>();
        // Each toggle flips the state: the first marks the ad favourite in both the main list and
        // the favourites, and the second unmarks it in both.
        api.toggleAdFavorite(ali, adId, added);
        added.get();
        assertTrue(mainList(ali, 1, 0).getData().get(0).isFavorite());
        assertEquals(1, favorites(ali).size());

        Answer<GeneralResponse> removed = new Answer<>();
        api.toggleAdFavorite(ali, adId, removed);
        removed.get();
        assertFalse(mainList(ali, 1, 0).getData().get(0).isFavorite());
        assertEquals(0, favorites(ali).size());
    }

    @Test
    public void draftsStayOutOfMainListAndSearch() {
        long published = addAd(ali, 1, 101, 500000, 120, false);
        long draft = addAd(ali, 1, 101, 500000, 120, true);

        assertIds(mainList(ali, 1, 0), published);
        assertIds(search(filters("CityID", "1")), published);
        Answer<GetAdvertismentsResponse> drafts = new Answer<>();
        // Reading the user's own ads with true returns the draft only, though the draft and the
        // published ad share every other value.
        api.getAdsByUserId(ali.getAccessToken(), 0, -1, true, drafts);
        assertIds(drafts.get(), draft);
    }

    @Test
    public void onlyTheOwnerUpdatesOrDeletes() {
        long adId = addAd(ali, 1, 101, 500000, 120, false);
        User sara = register("sara", "0500000002");
        // The change sets the price to 1, so a refused update leaves 500000 and an accepted one
        // shows 1.
        Advertisement change = ad(1, 101, 1, 120, false);
        change.setAdID(adId);

        Answer<GeneralResponse> update = new Answer<>(), delete = new Answer<>();
        api.updateOffer(sara.getAccessToken(), change, update);
        api.deleteOffer(sara.getAccessToken(), adId, delete);
        // Another user's update and delete both end without a result and change nothing.
        assertNull(update.get());
        assertNull(delete.get());
        assertEquals(500000, mainList(ali, 1, 0).getData().get(0).getPrice());

        Answer<GeneralResponse> ownUpdate = new Answer<>();
        api.updateOffer(ali.getAccessToken(), change, ownUpdate);
        assertNotNull(ownUpdate.get());
        assertEquals(1, mainList(ali, 1, 0).getData().get(0).getPrice());
        Answer<GeneralResponse> ownDelete = new Answer<>();
        api.deleteOffer(ali.getAccessToken(), adId, ownDelete);
        assertNotNull(ownDelete.get());
        assertEquals(0, mainList(ali, 1, 0).getCount());
    }

    @Test
    public void pagesFromZeroNewestFirstWithTheTotalCount() {
        // Three more unit-type-3 ads than a page holds, priced 1000, 1001 and so on in the order
        // added, so the price marks age.
        int total = StandInServer.PAGE_SIZE + 3;
        for (int i = 0; i < total; i++) addAd(ali, 3, 101, 1000 + i, 300, false);
        addAd(ali, 1, 101, 1000, 120, false);

        GetAdvertismentsResponse first = mainList(ali, 3, 0), second = mainList(ali, 3, 1);

        // The count is the total of matching ads, not the page's size: page 0 is full, and page 1
        // holds the 3 left over.
        assertEquals(total, first.getCount());
        assertEquals(StandInServer.PAGE_SIZE, first.getData().size());
        assertEquals(3, second.getData().size());
        // Newest first: page 0 opens with price 1000 + total - 1, and page 1 ends with the first
        // ad added, price 1000.
        assertEquals(1000 + total - 1, first.getData().get(0).getPrice());
        assertEquals(1000, second.getData().get(2).getPrice());
    }

    @Test
    public void searchAppliesEachGivenFilter() {
        // Three ads differing in district, unit type, price and area; the assertions below place
        // districts 101 and 102 in city 1 and 201 outside it.
        long riyadhFlat = addAd(ali, 1, 101, 400000, 120, false);
        long riyadhVilla = addAd(ali, 3, 102, 900000, 400, false);
        long jeddahFlat = addAd(ali, 1, 201, 300000, 90, false);

        assertIds(search(filters()), riyadhFlat, riyadhVilla, jeddahFlat);
        assertIds(search(filters("CityID", "1")), riyadhFlat, riyadhVilla);
        assertIds(search(filters("DistrictID", "201")), jeddahFlat);
        assertIds(search(filters("UnitTypeID", "3")), riyadhVilla);
        // Only 400000 lies between 350000 and 500000; likewise only area 120 lies within 100 to
        // 150.
        assertIds(search(filters("PriceFrom", "350000", "PriceTo", "500000")), riyadhFlat);
        assertIds(search(filters("AreaFrom", "100", "AreaTo", "150")), riyadhFlat);
        // All the filters must hold at once, and no city-1 unit-type-1 ad costs at most 100000, so
        // the result is empty.
        assertIds(search(filters("CityID", "1", "UnitTypeID", "1", "PriceTo", "100000")));
    }

    /**
     * Order is ignored. Both the response count and the list size must equal the number of ids, so
     * passing no ids asserts an empty result.
     */
    private static void assertIds(GetAdvertismentsResponse response, long... ids) {
        List<Long> found = new ArrayList<>();
        for (Advertisement ad : response.getData()) found.add(ad.getAdID());
        assertEquals(ids.length, response.getCount());
        assertEquals(ids.length, found.size());
        for (long id : ids) assertTrue("ad " + id + " missing", found.contains(id));
    }

    /**
     * Leaves unset fields null, so a login can be tried by name or by mobile alone.
     */
    private static User credentials(String name, String mobile, String password) {
        User user = new User();
        user.setUserName(name);
        user.setMobile(mobile);
        user.setPassword(password);
        return user;
    }

    /**
     * Every account gets password "secret" and its name as full name; returns the server's user,
     * which carries the access token.
     */
    private User register(String name, String mobile) {
        User user = credentials(name, mobile, "secret");
        user.setFullName(name);
        Answer<RegisterResponse> answer = new Answer<>();
        api.register(user, answer);
        return answer.get().getData();
    }

    /**
     * Net, total and land area all get the same value, so an ad of any unit type carries that area
     * in each of these fields.
     */
    private static Advertisement ad(int unitType, int district, long price, float area, boolean draft) {
        Advertisement ad = new Advertisement().setUnitTypeID(unitType).setDistrictID(district);
        ad.setPrice(price);
        ad.setNetArea(area);
        ad.setTotalArea(area);
        ad.setLandArea(area);
        ad.setDraft(draft);
        return ad;
    }

    private long addAd(User user, int unitType, int district, long price, float area, boolean draft) {
        Answer<AddOfferResponse> answer = new Answer<>();
        api.addOffer(user.getAccessToken(), ad(unitType, district, price, area, draft), answer);
        return answer.get().getData().getAdID();
    }

    private GetAdvertismentsResponse mainList(User user, int unitType, int page) {
        HashMap<String, String> params = filters("AccessToken", user.getAccessToken(), "UnitTypeID", "" + unitType, "PageNo", "" + page);
        Answer<GetAdvertismentsResponse> answer = new Answer<>();
        api.getAds(params, answer);
        return answer.get();
    }

    private GetAdvertismentsResponse search(HashMap<String, String> filters) {
        // Adds the token and page 0 to the caller's map, which each test builds fresh with
        // filters.
        filters.put("AccessToken", ali.getAccessToken());
        filters.put("PageNo", "0");
        Answer<GetAdvertismentsResponse> answer = new Answer<>();
        api.searchOffers(filters, answer);
        return answer.get();
    }

    private List<?> favorites(User user) {
        Answer<FavoriteAdsResponse> answer = new Answer<>();
        api.getFavoriteAds(user, answer);
        return answer.get().getData();
    }

    /**
     * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException,
     * and no arguments give an empty map.
     */
    private static HashMap<String, String> filters(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
