/*
 * Checks ApiInterface's calls end to end against TestServer, which is reset before every test.
 * Each test registers an account through a helper and makes calls that hand their outcome to a
 * TestServer Answer. It then reads back what the server stored, to show that each argument reached
 * the body, query or outside service it belongs in. Answer.success() is used where a call must
 * succeed, and Answer.get() where the outcome is read as result or error.
 */
package sa.miladex.taymar.controller.network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.TestServer.Answer;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.Request;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.RequestsResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.interest.Interest;
import sa.miladex.taymar.model.interest.InterestsResponse;
import sa.miladex.taymar.model.offer.AdDetailsResponse;
import sa.miladex.taymar.model.offer.AddOfferResponse;
import sa.miladex.taymar.model.request.AddRequestBody;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiInterfaceTest {

    private final ApiInterface api = ApiInterface.getInstance();

    @Before
    public void setUp() {
        // The tests register the same mobile number again and count stored records from zero, so
        // they depend on this reset running before each one.
        TestServer.startAfresh();
    }

    /**
     * Registers an account with password "secret" and returns the server's copy of it, whose
     * access token the later calls use.
     */
    private User member(String name, String mobile) {
        User user = new User();
        user.setUserName(name);
        user.setMobile(mobile);
        user.setPassword("secret");
        user.setLoginType("Email");
        Answer<RegisterResponse> answer = new Answer<>();
        api.register(user, answer);
        return answer.success().getData();
    }

    /**
     * Stores one request in the given district with a fixed unit type and fixed area and price
     * ranges, so only the district tells these requests apart.
     */
    private void addRequest(User user, long districtId) {
        AddRequestBody body = new AddRequestBody();
        body.setDistrictID("" + districtId);
        body.setUnitTypeID("1");
        body.setAreaFrom("100");
        body.setAreaTo("300");
        body.setPriceFrom("1000");
        body.setPriceTo("5000");
        Answer<GeneralResponse> answer = new Answer<>();
        api.addRequest(user.getAccessToken(), body, answer);
        answer.success();
    }

    @Test
    public void onlySuccessInAnyCaseIsASuccessfulStatus() {
        // Status matching ignores case; any other word, and null, counts as a failure.
        assertTrue(api.isSuccessful("Success"));
        assertTrue(api.isSuccessful("SUCCESS"));
        assertFalse(api.isSuccessful("Error"));
        assertFalse(api.isSuccessful(null));
    }

    @Test
    public void failedStatusReachesOnErrorWithItsMessage() {
        User user = member("salem", "0500000001");
        Answer<GeneralResponse> answer = new Answer<>();
        // The old password given differs from the "secret" set at registration, so the server
        // answers with a failed status.
        api.changePassword(user.getAccessToken(), "wrong", "newSecret", answer);
        answer.get();
        // A failed status leaves no result and a non-empty error message.
        assertNull(answer.result);
        assertTrue(answer.error != null && !answer.error.isEmpty());
    }

    @Test
    public void bodiesCarryTheArguments() {
        User user = member("salem", "0500000001");
        Advertisement ad = new Advertisement();
        ad.setPrice(750000);
        ad.setDistrictID(201);
        ad.setUnitTypeID(3);
        ad.setLat("21.56");
        ad.setLng("39.15");
        Answer<AddOfferResponse> added = new Answer<>();
        api.addOffer(user.getAccessToken(), ad, added);
        long adId = added.success().getData().getAdID();

        Answer<GeneralResponse> counted = new Answer<>();
        // One updateCounters call with 2 shows up below as a views count of 1.
        api.updateCounters(user, adId, 2, counted);
        counted.success();
        Answer<AdDetailsResponse> details = new Answer<>();
        api.getAdById(user.getAccessToken(), adId, details);
        Advertisement saved = details.success().getData().getAdvertisement();
        assertEquals(750000, saved.getPrice());
        assertEquals(201, saved.getDistrictID());
        assertEquals(3, saved.getUnitTypeID());
        assertEquals(1, saved.getViewsCount());

        Answer<GeneralResponse> interest = new Answer<>();
        // Adds an interest in district 102. The list read next must hold just that one, and
        // deleting it by its interest id must empty the list.
        api.addInterest(user, 102, 1, interest);
        interest.success();
        Answer<InterestsResponse> interests = new Answer<>();
        api.getInterestsList(user, interests);
        List<Interest> list = interests.success().getData();
        assertEquals(1, list.size());
        assertEquals(102, list.get(0).getDistrictID());
        Answer<GeneralResponse> deleted = new Answer<>();
        api.deleteInterest(user, list.get(0).getInterestID(), deleted);
        deleted.success();
        interests = new Answer<>();
        api.getInterestsList(user, interests);
        assertEquals(0, interests.success().getData().size());
    }

    @Test
    public void queryMapsCarryTheArguments() {
        User user = member("salem", "0500000001");
        addRequest(user, 101);
        // Two requests in district 101 and one in 202: the district filter must return the two,
        // and the count must match the page's size.
        addRequest(user, 101);
        addRequest(user, 202);
        Answer<RequestsResponse> answer = new Answer<>();
        api.getRequests(user.getAccessToken(), 0, 101, answer);
        RequestsResponse response = answer.success();
        assertEquals(2, response.getCount());
        assertEquals(2, response.getData().size());
        // Every request returned carries the district name the server keeps for 101.
        for (Request request : response.getData())
            assertEquals("العليا", request.getDistrictName());
    }

    @Test
    public void outsideServicesReachTheirStandIn() {
        Answer<Integer> answer = new Answer<>();
        // The pin travels both as the message text and as a number, and the call's result is
        // expected to be 1.
        api.sendPinCodeConfirmation("966500000001", "4321", 4321, answer);
        assertEquals(Integer.valueOf(1), answer.success());
        // smsSent keeps each message as number then text; its last entry is the one this call
        // sent.
        String[] sms = TestServer.start().smsSent().get(TestServer.start().smsSent().size() - 1);
        assertEquals("966500000001", sms[0]);
        assertEquals("4321", sms[1]);
    }
}
