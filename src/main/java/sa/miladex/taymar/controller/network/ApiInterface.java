/*
 * Sends the app's backend and outside-service calls through one lazily built singleton, and hands
 * each result to a NetworkCallback. The constructor builds an OkHttp client whose interceptor
 * reroutes requests for a few outside hosts through the outside_services_url prefix. It then
 * builds a Retrofit NetworkServices over server_url with a Gson converter. Each public method
 * builds the request body or query map, often with the json or query helpers, and passes the
 * Retrofit call to enqueue. enqueue runs the call asynchronously and picks onSuccess, onError or
 * onFailure from the HTTP body and its Status key.
 */
package sa.miladex.taymar.controller.network;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.CityDistrictUnitTypesResponse;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.GetAdvertismentsResponse;
import sa.miladex.taymar.model.ProfileResponse;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.RequestsResponse;
import sa.miladex.taymar.model.ShortLinkResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.dropdownlist.CitiesResponse;
import sa.miladex.taymar.model.interest.InterestsResponse;
import sa.miladex.taymar.model.maps.MapGeoResponse;
import sa.miladex.taymar.model.maps.MapServicesResponse;
import sa.miladex.taymar.model.offer.AdDetailsResponse;
import sa.miladex.taymar.model.offer.AddOfferResponse;
import sa.miladex.taymar.model.offer.UploadBody;
import sa.miladex.taymar.model.offer.favorite.FavoriteAdsResponse;
import sa.miladex.taymar.model.request.AddRequestBody;
import sa.miladex.taymar.model.request.RequestDetailsResponse;
import sa.miladex.taymar.model.request.favorite.FavoriteRequestsResponse;

/**
 * The app's calls to the backend and the outside services, over NetworkServices. A response whose
 * Status is not successful reaches onError with its Message, a transport failure onFailure.
 */
public class ApiInterface {

    /**
     * Receives the outcome of one request; for each response or failure that Retrofit reports,
     * enqueue calls one of these three methods.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T result);

        /**
         * Gets the HTTP reason phrase when the response has no body, and otherwise the response's
         * Message, which can be null.
         */
        void onError(String message);

        /**
         * Gets the Throwable Retrofit reports, such as a network error, when there is no response
         * to read.
         */
        void onFailure(Throwable t);
    }

    /**
     * Hosts whose requests the interceptor rewrites; a call to any other host, including
     * server_url, goes out unchanged.
     */
    private static final List<String> OUTSIDE_HOSTS = Arrays.asList("www.mobily.ws", "maps.googleapis.com", "firebasedynamiclinks.googleapis.com");
    /**
     * Content type of the raw bodies built in updateMobile, addOffer and updateOffer, which do not
     * go through the Gson converter.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Passed as the radius argument of getMapServicesAroundPoint.
     */
    private static final int SERVICES_RADIUS = 1000;

    /**
     * Created by the first getInstance and shared by every later caller.
     */
    private static ApiInterface instance;
    private final Context context;
    private final NetworkServices services;

    private ApiInterface() {
        // Utilities.context must already hold a Context when getInstance first runs, because the
        // resource strings below are read from it at construction.
        context = Utilities.context;
        // Parsed once; the interceptor takes the scheme, host and base path from it for each
        // rerouted request.
        final HttpUrl outside = HttpUrl.parse(context.getString(R.string.outside_services_url));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // The outside services are reached at outside_services_url + host + path.
                okhttp3.Request request = chain.request();
                HttpUrl url = request.url();
                if (OUTSIDE_HOSTS.contains(url.host())) {
                    url = outside.newBuilder().addPathSegment(url.host()).addEncodedPathSegments(url.encodedPath().substring(1))
                            .encodedQuery(url.encodedQuery()).build();
                    // Only the URL changes; the method, headers and body of the original request
                    // are kept.
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        }).build();
        // Relative paths in NetworkServices resolve against server_url; the client above reroutes
        // only requests whose host is in OUTSIDE_HOSTS.
        services = new Retrofit.Builder().baseUrl(context.getString(R.string.server_url)).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(NetworkServices.class);
    }

    /**
     * Synchronized so that two threads calling at once cannot build two clients.
     */
    public static synchronized ApiInterface getInstance() {
        if (instance == null)
            instance = new ApiInterface();
        return instance;
    }

    /**
     * Case-insensitive, so "success" and "SUCCESS" also pass; null or any other text counts as a
     * failure.
     */
    public boolean isSuccessful(String status) {
        return "Success".equalsIgnoreCase(status);
    }

    private <T> void enqueue(Call<T> call, final NetworkCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A null body, which Retrofit gives for an unsuccessful HTTP code, goes to onError
                // with the HTTP reason phrase.
                T body = response.body();
                if (body == null) {
                    callback.onError(response.message());
                    return;
                }
                // The body is serialized again with Gson so that one check works for every
                // response type. The key is the serialized name, so GeneralResponse's mStatus
                // appears as "Status". Gson leaves out null fields by default, so a response whose
                // Status is null is treated as a success.
                JsonElement json = new Gson().toJsonTree(body);
                // A body that is not a JSON object, such as the Integer of
                // sendPinCodeConfirmation, skips this check and goes to onSuccess.
                if (json.isJsonObject() && json.getAsJsonObject().has("Status")
                        && !isSuccessful(json.getAsJsonObject().get("Status").getAsString())) {
                    JsonElement message = json.getAsJsonObject().get("Message");
                    // A missing Message yields onError(null), so callers must accept a null text.
                    callback.onError(message == null ? null : message.getAsString());
                } else {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Builds {AccessToken, key: value}. value must be a Number or a String, and any other type
     * fails the cast. A long id stays numeric in the JSON: AdID 42 gives "AdID":42.
     */
    private JsonObject json(String accessToken, String key, Object value) {
        JsonObject object = new JsonObject();
        object.addProperty("AccessToken", accessToken);
        if (value instanceof Number)
            object.addProperty(key, (Number) value);
        else
            object.addProperty(key, (String) value);
        return object;
    }

    /**
     * Query map holding AccessToken and one more key; value becomes text by concatenation, so page
     * 3 gives "3" and a null value gives "null".
     */
    private HashMap<String, String> query(String accessToken, String key, Object value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("AccessToken", accessToken);
        params.put(key, "" + value);
        return params;
    }

    /*
    Users
     */

    public void addGuest(String deviceToken, NetworkCallback<RegisterResponse> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("DeviceToken", deviceToken);
        enqueue(services.addGuest(object), callback);
    }

    public void login(User user, NetworkCallback<RegisterResponse> callback) {
        // The User is turned into a JsonObject by Gson first, so its null fields are left out of
        // the body.
        enqueue(services.login(new Gson().toJsonTree(user).getAsJsonObject()), callback);
    }

    public void register(User user, NetworkCallback<RegisterResponse> callback) {
        enqueue(services.register(user), callback);
    }

    public void updateUser(User user, NetworkCallback<RegisterResponse> callback) {
        enqueue(services.updateUser(user.getAccessToken(), user), callback);
    }

    public void updateMobile(String accessToken, String mobile, NetworkCallback<GeneralResponse> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("Mobile", mobile);
        // The body is written by hand as JSON text holding only Mobile; the token travels as a
        // separate argument.
        enqueue(services.updateMobile(accessToken, RequestBody.create(JSON, object.toString())), callback);
    }

    public void resetPassword(String userName, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.resetPassword(userName), callback);
    }

    public void changePassword(String accessToken, String oldPassword, String newPassword, NetworkCallback<GeneralResponse> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("OldPassword", oldPassword);
        object.addProperty("NewPassword", newPassword);
        enqueue(services.changePassword(accessToken, object), callback);
    }

    public void getUserProfile(String accessToken, NetworkCallback<ProfileResponse> callback) {
        enqueue(services.getProfile(accessToken), callback);
    }

    public void changeProfileImage(String accessToken, UploadBody body, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.changeProfileImage(accessToken, body), callback);
    }

    /*
    Setup
     */

    public void getDropDownCitiesList(NetworkCallback<CitiesResponse> callback) {
        enqueue(services.dropDownCitiesList(), callback);
    }

    public void getDropDownCitiesAndUnitTypesList(NetworkCallback<CityDistrictUnitTypesResponse> callback) {
        enqueue(services.dropDownCitiesAndUnitTypesList(), callback);
    }

    /*
    Ads
     */

    public void getAds(HashMap<String, String> params, NetworkCallback<GetAdvertismentsResponse> callback) {
        enqueue(services.getAds(params), callback);
    }

    public void getAdsByUserId(String accessToken, int page, int unitTypeId, NetworkCallback<GetAdvertismentsResponse> callback) {
        // Same as the five-argument form with isDraft false.
        getAdsByUserId(accessToken, page, unitTypeId, false, callback);
    }

    public void getAdsByUserId(String accessToken, int page, int unitTypeId, boolean isDraft, NetworkCallback<GetAdvertismentsResponse> callback) {
        enqueue(services.getAdByUserId(accessToken, page, unitTypeId, isDraft), callback);
    }

    public void searchOffers(Map<String, String> params, NetworkCallback<GetAdvertismentsResponse> callback) {
        enqueue(services.searchAds(params), callback);
    }

    public void searchOffersById(Map<String, String> params, NetworkCallback<GetAdvertismentsResponse> callback) {
        enqueue(services.searchAdsById(params), callback);
    }

    public void getAdById(String accessToken, long adId, NetworkCallback<AdDetailsResponse> callback) {
        enqueue(services.getAdById(accessToken, adId), callback);
    }

    public void addOffer(String accessToken, Advertisement ad, NetworkCallback<AddOfferResponse> callback) {
        // The second argument of getAdvertisementJson is true here and false in updateOffer.
        enqueue(services.addOffer(accessToken, RequestBody.create(JSON, JsonHelper.getAdvertisementJson(ad, true).toString())), callback);
    }

    public void updateOffer(String accessToken, Advertisement ad, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.updateOffer(accessToken, RequestBody.create(JSON, JsonHelper.getAdvertisementJson(ad, false).toString())), callback);
    }

    public void deleteOffer(String accessToken, long adId, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.deleteOffer(json(accessToken, "AdID", adId)), callback);
    }

    public void publishDraftAd(String accessToken, long adId, NetworkCallback<GeneralResponse> callback) {
        // The token goes both into the body and as a separate argument.
        enqueue(services.publishDraftAd(json(accessToken, "AdID", adId), accessToken), callback);
    }

    public void uploadImages(String accessToken, UploadBody body, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.uploadImages(accessToken, body), callback);
    }

    public void deleteImages(String accessToken, UploadBody body, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.deleteImages(accessToken, body), callback);
    }

    public void toggleAdFavorite(User user, long adId, NetworkCallback<GeneralResponse> callback) {
        // The token goes both as its own argument and inside the JSON body.
        enqueue(services.toggleAdFavorites(user.getAccessToken(), json(user.getAccessToken(), "AdID", adId)), callback);
    }

    public void getFavoriteAds(User user, NetworkCallback<FavoriteAdsResponse> callback) {
        enqueue(services.getFavoriteAds(user.getAccessToken()), callback);
    }

    public void addNote(User user, long adId, String note, NetworkCallback<GeneralResponse> callback) {
        // The body carries AccessToken, AdID and FavoriteNotes.
        JsonObject object = json(user.getAccessToken(), "AdID", adId);
        object.addProperty("FavoriteNotes", note);
        enqueue(services.addNotesToFavorites(object), callback);
    }

    /**
     * type: 1 refreshes the update date, 2 views, 3 shares, 4 map use, 5 calls.
     */
    public void updateCounters(User user, long adId, int type, NetworkCallback<GeneralResponse> callback) {
        JsonObject object = json(user.getAccessToken(), "AdID", adId);
        object.addProperty("Type", type);
        enqueue(services.updateCounters(object), callback);
    }

    /*
    Requests
     */

    public void getRequests(String accessToken, int page, long districtId, NetworkCallback<RequestsResponse> callback) {
        // The query carries AccessToken, PageNo and DistrictID, all as text.
        HashMap<String, String> params = query(accessToken, "PageNo", page);
        params.put("DistrictID", "" + districtId);
        enqueue(services.getRequests(params), callback);
    }

    public void getRequestsByUserId(String accessToken, int page, NetworkCallback<RequestsResponse> callback) {
        enqueue(services.getRequestsByUserId(query(accessToken, "PageNo", page)), callback);
    }

    public void getRequestById(User user, long requestId, NetworkCallback<RequestDetailsResponse> callback) {
        enqueue(services.getRequestById(query(user.getAccessToken(), "RequestID", requestId)), callback);
    }

    public void addRequest(String accessToken, AddRequestBody body, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.addRequest(accessToken, body), callback);
    }

    public void updateRequest(String accessToken, AddRequestBody body, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.updateRequest(accessToken, body), callback);
    }

    public void deleteRequest(String accessToken, long requestId, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.deleteRequest(json(accessToken, "RequestID", requestId)), callback);
    }

    public void updateRequestLastUpdateDate(User user, long requestId, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.updateRequestLastUpdateDate(json(user.getAccessToken(), "RequestID", requestId)), callback);
    }

    public void toggleRequestFavorites(User user, long requestId, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.toggleRequestFavorites(user.getAccessToken(), json(user.getAccessToken(), "RequestID", requestId)), callback);
    }

    public void getFavoriteRequests(User user, NetworkCallback<FavoriteRequestsResponse> callback) {
        enqueue(services.getFavoriteRequests(user.getAccessToken()), callback);
    }

    /*
    Interests
     */

    public void getInterestsList(User user, NetworkCallback<InterestsResponse> callback) {
        enqueue(services.getInterests(user.getAccessToken()), callback);
    }

    public void addInterest(User user, long districtId, long unitTypeId, NetworkCallback<GeneralResponse> callback) {
        JsonObject object = json(user.getAccessToken(), "DistrictID", districtId);
        object.addProperty("UnitTypeID", unitTypeId);
        enqueue(services.addInterest(object), callback);
    }

    public void deleteInterest(User user, long interestId, NetworkCallback<GeneralResponse> callback) {
        enqueue(services.deleteInterest(json(user.getAccessToken(), "IntersetID", interestId)), callback);
    }

    /*
    Outside services
     */

    public void sendPinCodeConfirmation(String mobile, String msg, int msgId, NetworkCallback<Integer> callback) {
        // The account, password and sender come from string resources; the remaining fixed
        // arguments are passed as they stand.
        enqueue(services.sendPinCodeConfirmation(context.getString(R.string.sms_account), context.getString(R.string.sms_password),
                mobile, context.getString(R.string.sms_sender), msg, "0", "0", 68, null, msgId), callback);
    }

    public void getMapGeo(LatLng location, NetworkCallback<MapGeoResponse> callback) {
        // The point is sent as "latitude,longitude", e.g. 24.71,46.67.
        enqueue(services.getMapGeo("ar", location.latitude + "," + location.longitude, false), callback);
    }

    public void getMapServicesAroundPoint(LatLng location, String types, NetworkCallback<MapServicesResponse> callback) {
        // Uses the fixed SERVICES_RADIUS and the maps key from resources; types is passed on
        // unchanged.
        enqueue(services.getMapServicesAroundPoint(location.latitude + "," + location.longitude, SERVICES_RADIUS, false,
                context.getString(R.string.maps_api_key), types), callback);
    }

    public void shortenUrl(String longUrl, NetworkCallback<ShortLinkResponse> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("longDynamicLink", longUrl);
        // Only longDynamicLink is sent in the body, and the links key from resources goes as a
        // separate argument.
        enqueue(services.shortenUrl(object, context.getString(R.string.links_api_key)), callback);
    }

}
