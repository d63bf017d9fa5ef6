/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface, where each method returns a
 * Call that can be run synchronously or enqueued. Relative paths resolve against the base URL
 * given to Retrofit. Methods with full URLs go straight to outside services for link shortening,
 * SMS sending, geocoding and nearby places. Many calls identify the user with an AccessToken query
 * parameter, while others take only a JsonObject body or a QueryMap whose content the caller
 * builds. Response bodies are turned into the declared model types by the converter Retrofit is
 * configured with.
 */
package sa.miladex.taymar.controller.network;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.CityDistrictUnitTypesResponse;
import sa.miladex.taymar.model.CreateAdResponse;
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

public interface NetworkServices {
    /**
     * Each map entry is sent as one query parameter; Retrofit rejects a null key or value when the
     * request is built.
     */
    @GET("ads/GetMainList")
    Call<GetAdvertismentsResponse> getAds(@QueryMap HashMap<String, String> params);

    @GET("Setup/GetCitiesAndDistricts")
    Call<CitiesResponse> dropDownCitiesList();

    @GET("Setup/GetCitiesDistrictsAndUnitTypes")
    Call<CityDistrictUnitTypesResponse> dropDownCitiesAndUnitTypesList();

    /**
     * Sends the token in the URL and the image list as the body, using the same UploadBody type as
     * uploadImages.
     */
    @POST("Ads/DeleteImages")
    Call<GeneralResponse> deleteImages(@Query("AccessToken") String accessToken, @Body UploadBody uploadBody);


    @POST("Interests/Delete")
    Call<GeneralResponse> deleteInterest(@Body JsonObject jsonObject);

    @POST("Interests/Add")
    Call<GeneralResponse> addInterest(@Body JsonObject jsonObject);


    /**
     * The page number, unit type and draft flag are sent as separate query parameters next to the
     * token.
     */
    @GET("Ads/GetByUserID")
    Call<GetAdvertismentsResponse> getAdByUserId(@Query("AccessToken") String accessToken,
                                                 @Query("PageNo") int page,
                                                 @Query("UnitTypeID") int unitTypeId,
                                                 @Query("IsDraft") boolean isDraft);

    @GET("Interests/GetList")
    Call<InterestsResponse> getInterests(@Query("AccessToken") String accessToken);

    @GET("ads/GetFavoritesList")
    Call<FavoriteAdsResponse> getFavoriteAds(@Query("AccessToken") String accessToken);

    @GET("Requests/GetFavoritesList")
    Call<FavoriteRequestsResponse> getFavoriteRequests(@Query("AccessToken") String accessToken);

    @POST("ads/AddNotesToFavorite")
    Call<GeneralResponse> addNotesToFavorites(@Body JsonObject object);

    @GET("ads/GetById")
    Call<AdDetailsResponse> getAdById(@Query("AccessToken") String accessToken,
                                      @Query("AdID") long adId);

    @GET("Requests/GetById")
    Call<RequestDetailsResponse> getRequestById(@QueryMap HashMap<String, String> params);

    @POST("users/Login")
    Call<RegisterResponse> login(@Body JsonObject object);

    @POST("Users/AddGuest")
    Call<RegisterResponse> addGuest(@Body JsonObject object);

    /**
     * Takes a prebuilt RequestBody and adds fixed JSON Content-type and Accept headers. createAd
     * posts to the same path but has the converter serialize an Advertisement, and the two declare
     * different response types.
     */
    @Headers({"Content-type: application/json; charset=utf-8", "Accept: */*"})
    @POST("ads/Add")
    Call<AddOfferResponse> addOffer(@Query("AccessToken") String accessToken,
                                    @Body RequestBody body);

    @POST("ads/Add")
    Call<CreateAdResponse> createAd(@Query("AccessToken") String accessToken, @Body Advertisement Ad);

    @POST("ads/Delete")
    Call<GeneralResponse> deleteOffer(@Body JsonObject object);

    @POST("ads/UpdateLastUpdateDate")
    Call<GeneralResponse> updateAdLastUpdateDate(@Body JsonObject object);

    /**
     * Unlike most methods here, the body comes before the token parameter; Retrofit matches
     * parameters by annotation, not by position.
     */
    @POST("Ads/PublishDraftAd")
    Call<GeneralResponse> publishDraftAd(@Body JsonObject object,
                                         @Query("AccessToken") String accessToken
    );

    /**
     * Follows the same raw-body pattern as addOffer, so the caller is responsible for producing
     * valid JSON text.
     */
    @Headers({"Content-type: application/json; charset=utf-8", "Accept: */*"})
    @POST("Ads/Update")
    Call<GeneralResponse> updateOffer(@Query("AccessToken") String accessToken,
                                      @Body RequestBody Ad);

    @POST("ads/AddDeleteFromFavorite")
    Call<GeneralResponse> toggleAdFavorites(@Query("AccessToken") String accessToken,
                                            @Body JsonObject object);

    @POST("Requests/AddDeleteFromFavorite")
    Call<GeneralResponse> toggleRequestFavorites(@Query("AccessToken") String accessToken,
                                                 @Body JsonObject object);

    /**
     * Counter updates send only a JSON body, with no AccessToken query parameter.
     */
    @POST("ads/UpdateCounters")
    Call<GeneralResponse> updateCounters(@Body JsonObject object);

    /**
     * A full URL overrides the base URL, so this request goes to the Firebase Dynamic Links
     * short-link service, with the API key passed as a query parameter.
     */
    @POST("https://firebasedynamiclinks.googleapis.com/v1/shortLinks")
    Call<ShortLinkResponse> shortenUrl(@Body JsonObject object, @Query("key") String apiKey);

    @POST("Ads/UploadImages")
    Call<GeneralResponse> uploadImages(@Query("AccessToken") String accessToken,
                                       @Body UploadBody imagesBody);

    /**
     * The Java parameter is named mobileNumber but is sent under the UserName query key.
     */
    @GET("users/ResetPassword")
    Call<GeneralResponse> resetPassword(@Query("UserName") String mobileNumber);

    @POST("Users/ChangePassword")
    Call<GeneralResponse> changePassword(@Query("AccessToken") String accessToken,
                                         @Body JsonObject object);

    /**
     * Registration sends the whole User as the body and, unlike updateUser, includes no
     * AccessToken.
     */
    @POST("Users/Add")
    Call<RegisterResponse> register(@Body User user);

    @POST("Users/update")
    Call<RegisterResponse> updateUser(@Query("AccessToken") String accessToken,
                                      @Body User user);

    /**
     * Uses a raw RequestBody with fixed JSON headers, like addOffer; the caller builds the mobile
     * payload.
     */
    @Headers({"Content-type: application/json; charset=utf-8", "Accept: */*"})
    @POST("Users/updateMobile")
    Call<GeneralResponse> updateMobile(@Query("AccessToken") String accessToken,
                                       @Body RequestBody mobile);

    @POST("Requests/Update")
    Call<GeneralResponse> updateRequest(@Query("AccessToken") String accessToken,
                                        @Body AddRequestBody body);

    @POST("Requests/UpdateLastUpdateDate")
    Call<GeneralResponse> updateRequestLastUpdateDate(@Body JsonObject object);

    @POST("Requests/Add")
    Call<GeneralResponse> addRequest(@Query("AccessToken") String accessToken,
                                     @Body AddRequestBody body);

    @POST("Requests/Delete")
    Call<GeneralResponse> deleteRequest(@Body JsonObject object);

    /**
     * Both request-list calls take every parameter through a caller-built map, so the accepted
     * keys are not visible here.
     */
    @GET("Requests/Get")
    Call<RequestsResponse> getRequests(@QueryMap HashMap<String, String> params);

    @GET("Requests/GetByUserID")
    Call<RequestsResponse> getRequestsByUserId(@QueryMap HashMap<String, String> params);

    /**
     * Takes the broader Map type, unlike the HashMap used by getAds and the request lists.
     */
    @GET("ads/Search")
    Call<GetAdvertismentsResponse> searchAds(@QueryMap Map<String, String> params);

    // Search by id or mobile
    @GET("ads/SearchByIDOrMobile")
    Call<GetAdvertismentsResponse> searchAdsById(@QueryMap Map<String, String> params);

    @GET("users/GetProfileData")
    Call<ProfileResponse> getProfile(@Query("AccessToken") String accessToken);

    @POST("users/ChangeProfileImage")
    Call<GeneralResponse> changeProfileImage(@Query("AccessToken") String token,
                                             @Body UploadBody imageBody);


    /**
     * Absolute URL to an external SMS-sending service, with every credential and message field
     * passed as a query parameter; the reply body is converted to an Integer.
     */
    @GET("https://www.mobily.ws/api/msgSend.php")
    Call<Integer> sendPinCodeConfirmation(@Query("mobile") String mobile,
                                          @Query("password") String password,
                                          @Query("numbers") String numbers,
                                          @Query("sender") String sender,
                                          @Query("msg") String msg,
                                          @Query("timeSend") String timeSend,
                                          @Query("dateSend") String dateSend,
                                          @Query("applicationType") int applicationType,
                                          @Query("domainName") String domainName,
                                          @Query("msgId") int msgId);

    /**
     * Reverse geocoding takes latlng as a single string, so the caller must join latitude and
     * longitude with a comma; no API key parameter is sent.
     */
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<MapGeoResponse> getMapGeo(@Query("language") String lang,
                                   @Query("latlng") String latlng,
                                   @Query("sensor") boolean sensor);

    /**
     * Nearby search around a latlng string within the given radius, with the API key and place
     * types supplied by the caller.
     */
    @GET("https://maps.googleapis.com/maps/api/place/nearbysearch/json")
    Call<MapServicesResponse> getMapServicesAroundPoint(@Query("location") String latlng,
                                                        @Query("radius") int radius,
                                                        @Query("sensor") boolean sensor,
                                                        @Query("key") String mapsApiKey,
                                                        @Query("types") String types);

}
