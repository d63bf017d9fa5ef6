/*
 * Follows a user's work with offers against the HTTP test server, through MainActivity, its
 * details screen, MapsActivity and GalleryActivity. It covers map pins and their card, detail rows
 * and the server-side counters, favourites, sharing through a short link, search by price range
 * and by id, location picking and address suggestions. A few direct checks of price formatting and
 * row adapters are included. setUp registers a seller over plain HTTP and saves it as the
 * logged-in user. addAd and ad() create and read offers the same way, so a test can compare the
 * server's record with what the screens did. The UI helpers find the shown screen through
 * Utilities.currentShownFragment and poll with TestServer.waitFor, because answers arrive
 * asynchronously.
 */
package sa.miladex.taymar.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.UrlExpander;
import sa.miladex.taymar.controller.adapter.OfferRecyclerViewAdapter;
import sa.miladex.taymar.controller.adapter.SimilarOfferRecyclerViewAdapter;
import sa.miladex.taymar.controller.fragment.OfferDetailsFragment;
import sa.miladex.taymar.controller.fragment.OfferListFragment;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does with offers, from MainActivity (and MapsActivity's intent), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * The seller's access token, used in every direct request to the server.
     */
    private String token;
    /**
     * Set by startMain or directly by a test before the activity is used.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.startAfresh();
        // The Data object of the Users/Add answer is parsed as the seller. Its Lat 21.5 is what
        // the details pin later reports.
        User user = new Gson().fromJson(call("Users/Add", "{\"UserName\":\"seller\",\"Password\":\"pw\",\"Mobile\":\"0551112222\","
                + "\"Lat\":\"21.5\",\"Lng\":\"39.2\"}").getAsJsonObject("Data"), User.class);
        token = user.getAccessToken();
        AppPreference.getInstance().saveUser(user);
    }

    @Test
    public void mapShowsPricePinsAndTheCardOfATappedPin() throws Exception {
        // Prices 1500 and 2500000 are shortened on the pins, as
        // pinPricesAreShortenedByTheirMagnitude checks.
        addAd(1, 101, 1500);
        addAd(1, 102, 2500000);
        final OfferListFragment list = startMain();
        final GoogleMap map = map(list.getChildFragmentManager());
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 2;
            }
        });
        Marker marker = map.getMarkers().get(0);
        // Each marker's tag holds the Advertisement it stands for.
        Advertisement ad = (Advertisement) marker.getTag();
        map.clickMarker(marker);
        View card = list.getView().findViewById(R.id.selectedAd);
        assertEquals(View.VISIBLE, card.getVisibility());
        // The card's price is the pin's shortened price followed by the currency string.
        assertEquals(Utilities.getFormattedPriceForMap(ad.getPrice()) + " " + activity.getString(R.string.ryal),
                ((TextView) card.findViewById(R.id.tvPrice)).getText().toString());
        // A tap on the map itself must hide the card again.
        map.clickMap(marker.getPosition());
        assertEquals(View.GONE, card.getVisibility());

        // The address line names the place at the map's centre (the geocoding stand-in).
        final TextView address = list.getView().findViewById(R.id.offerListFrag_txt_address);
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The address is looked up asynchronously, and " - " appears once both parts of
                // the place name are filled in.
                return address.getText().toString().contains(" - ");
            }
        });
        list.getView().findViewById(R.id.map_img_mapType).performClick();
        // One tap on the map-type button switches the normal map to hybrid.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // My location: with the permission and a GPS fix the camera goes there.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.7);
        fix.setLongitude(46.6);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        list.getView().findViewById(R.id.map_img_myLocation).performClick();
        assertEquals(24.7, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void detailsShowTheRowsOfTheTypeAndCountTheView() throws Exception {
        final long id = addAd(1, 101, 900000);
        startList();
        row(0).performClick();
        final View details = waitForDetails();
        // texts() yields "title|value" lines, and addAd stored a bedroom count of 4.
        assertTrue(texts(details.findViewById(R.id.adDetails)).contains(activity.getString(R.string.BedRoomsCount) + "|4"));
        // Opening the details must have counted exactly one view on the server.
        assertEquals(1, ad(id).get("ViewsCount").getAsInt());
        details.findViewById(R.id.tvPhone).performClick();
        // The phone button dials the seller's mobile from setUp.
        assertEquals("tel:0551112222", shadowOf(activity).getNextStartedActivity().getDataString());
        // The call counter is updated by a separate request, so the test polls for it.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ad(id).get("CallsCount").getAsInt() == 1;
            }
        });

        // The advertiser's location opens on the map; the offer keeps its own.
        details.findViewById(R.id.imgPin).performClick();
        // The pin beside the advertiser carries the seller's own latitude, 21.5, not the offer's.
        assertEquals("21.5", shadowOf(activity).getNextStartedActivity().getStringExtra("lat"));
        // The offer's pin opens MapsActivity with the offer and the services around it.
        final GoogleMap pin = map(Utilities.currentShownFragment.getChildFragmentManager());
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pin.getMarkers().size() == 1;
            }
        });
        pin.clickMarker(pin.getMarkers().get(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The "ad" extra is the offer as JSON, and its Lat must be the offer's own.
        assertEquals(ad(id).get("Lat").getAsString(), new Gson().fromJson(intent.getStringExtra("ad"), Advertisement.class).getLat());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        final GoogleMap services = map(maps.getSupportFragmentManager());
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // MapsActivity's map must show four markers once the services around the offer
                // have loaded.
                return services.getMarkers().size() == 4;
            }
        });
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Opening the map must count one map use on the server.
                return ad(id).get("MapUseCount").getAsInt() == 1;
            }
        });
    }

    @Test
    public void aTapOnTheDetailsImagesOpensTheZoomableGallery() throws Exception {
        long id = addAd(1, 101, 900000);
        // Two images are uploaded, so the details pager has pages 0 and 1.
        call("Ads/UploadImages", "{\"AccessToken\":\"" + token + "\",\"AdID\":" + id + ",\"Images\":[{\"base64\":\"AAAA\"},{\"base64\":\"BBBB\"}]}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onListInteraction(new Gson().fromJson(ad(id), Advertisement.class));
        ViewPager images = waitForDetails().findViewById(R.id.imageViewPager);
        images.setCurrentItem(1);
        // Idling lets the pager create the fragment for page 1 before its view is tapped.
        ShadowLooper.idleMainLooper();
        ((OfferDetailsFragment) Utilities.currentShownFragment).getChildFragmentManager().getFragments().get(1).getView().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The gallery must open at the tapped page, 1. Its URLs come from the server's
        // ImagesLocation, in the same order.
        assertEquals(1, intent.getIntExtra("startPosition", -1));
        assertEquals(ad(id).getAsJsonArray("ImagesLocation").get(1).getAsString(), intent.getStringArrayExtra("urls")[1]);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.galleryViewPager);
        // The gallery starts on the passed start position.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.imgZoomThumbnail).getVisibility());
    }

    @Test
    public void favouriteFromARowIsSeenInTheDetails() throws Exception {
        final long id = addAd(1, 101, 900000);
        startList();
        row(0).findViewById(R.id.imgFav).performClick();
        // The favourite is saved asynchronously, so the test polls the server until the offer is
        // marked.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ad(id).get("ISFavorite").getAsBoolean();
            }
        });
        row(0).performClick();
        ImageView fav = waitForDetails().findViewById(R.id.imgFav);
        // The details star must show the same drawable the row set.
        assertEquals(R.drawable.favoff, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsAShortLinkThatExpandsToTheOffer() throws Exception {
        long id = addAd(1, 101, 900000);
        startList();
        row(0).findViewById(R.id.imgShare).performClick();
        // One-element arrays let the anonymous callbacks below store values the test reads
        // afterwards.
        final Intent[] chooser = new Intent[1];
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The assignment inside the condition keeps the intent, because
                // getNextStartedActivity removes it from the queue.
                return (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the actual send intent, whose text is the short link.
        String shortLink = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        final Uri[] expanded = new Uri[1];
        UrlExpander.expandUrl(shortLink, new ApiInterface.NetworkCallback<Uri>() {
            public void onSuccess(Uri result) {
                expanded[0] = result;
            }

            public void onError(String message) {
            }

            public void onFailure(Throwable t) {
            }
        });
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expanded[0] != null;
            }
        });
        // Expanding the short link gives a URL whose link parameter is OFFER_LINK followed by the
        // offer id. Sharing also counts once on the server.
        assertEquals(MainActivity.OFFER_LINK + id, expanded[0].getQueryParameter("link"));
        assertEquals(1, ad(id).get("SharesCount").getAsInt());
    }

    @Test
    public void searchByPriceRangeAndByIdListOnlyTheMatchingOffers() throws Exception {
        // Prices 400000, 800000 and 3000000. The range 500000 to 5000000 keeps only the last two,
        // of both unit types.
        addAd(1, 101, 400000);
        addAd(1, 101, 800000);
        long expensive = addAd(3, 201, 3000000);
        startList();
        // The main screen shown again after another tab opens the search from its icon too.
        activity.findViewById(R.id.action_fav).performClick();
        // Each tap is followed by idling so its fragment change has happened before the next
        // lookup.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.action_map).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.ivLeftContainer).performClick();
        ShadowLooper.idleMainLooper();
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) form.findViewById(R.id.itemPrice).findViewById(R.id.etItemFrom)).setText("500000");
        ((EditText) form.findViewById(R.id.itemPrice).findViewById(R.id.etItemTo)).setText("5000000");
        form.findViewById(R.id.btnAdd).performClick();
        // listedPrices waits for two rows in search mode and sorts them, so the server's order
        // does not matter.
        assertEquals("[800000, 3000000]", listedPrices(2));
        // Closing the filter summary returns to the main list.
        Utilities.currentShownFragment.getView().findViewById(R.id.imgCloseFilter).performClick();
        ShadowLooper.idleMainLooper();
        // Closing the filter summary must leave the list out of search mode.
        assertFalse(((OfferListFragment) Utilities.currentShownFragment).isSearch());

        activity.onListInteraction(OfferListFragment.SEARCH);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tvClickHere).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.etOfferId)).setText("" + expensive);
        activity.findViewById(R.id.btnMobSearch).performClick();
        // Searching by the id of the 3000000 offer must list only that offer.
        assertEquals("[3000000]", listedPrices(1));
    }

    @Test
    public void mapsActivityPickGoesToMyLocationAndReturnsTheTypedLatLng() {
        // The permission and a GPS fix at 26.4, 50.1 are set before MapsActivity is built, so its
        // my-location button can move the camera there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) Utilities.context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.4);
        fix.setLongitude(50.1);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                new Intent(Utilities.context, MapsActivity.class).putExtra(MapsActivity.REQUEST_LOCATION, true)).setup().get();
        GoogleMap map = map(maps.getSupportFragmentManager());
        // Idling lets MapsActivity finish its map setup before the button is tapped.
        ShadowLooper.idleMainLooper();
        maps.findViewById(R.id.map_img_myLocation).performClick();
        assertEquals(26.4, map.getCameraPosition().target.latitude, 1e-9);

        ((RadioButton) maps.findViewById(R.id.rbAddressLocationMaps)).setChecked(true);
        TextView search = maps.findViewById(R.id.autocomplete);
        // With the address option checked, coordinates typed as "24.7, 46.6" and submitted become
        // the picked point, returned as lat and lng in the latlng bundle.
        search.setText("24.7, 46.6");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        maps.findViewById(R.id.btnMapDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        Bundle latLng = shadowOf(maps).getResultIntent().getBundleExtra("latlng");
        assertEquals(24.7, latLng.getDouble("lat"), 1e-9);
        assertEquals(46.6, latLng.getDouble("lng"), 1e-9);
    }

    @Test
    public void theAddressSuggestionsEndWithTheAttributionRow() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                new Intent(Utilities.context, MapsActivity.class).putExtra(MapsActivity.REQUEST_LOCATION, true)).setup().get();
        AutoCompleteTextView search = maps.findViewById(R.id.autocomplete);
        search.setText("العليا");
        // The lookup waits for 500 ms of no typing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        final ListAdapter suggestions = search.getAdapter();
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows: one place suggestion followed by the attribution row.
                return suggestions.getCount() == 2;
            }
        });
        assertEquals("العليا، الرياض", ((TextView) suggestions.getView(0, null, (ViewGroup) search.getParent())).getText().toString());
        assertEquals(maps.getString(R.string.maps_places_attribution),
                ((TextView) suggestions.getView(1, null, (ViewGroup) search.getParent())).getText().toString());
        // The attribution row cannot be chosen.
        assertFalse(suggestions.isEnabled(1));
    }

    @Test
    public void pinPricesAreShortenedByTheirMagnitude() {
        // 999 keeps its unit word. 1500, 2500000 and 3000000000 are scaled to 1.5, 2.5 and 3 with
        // a magnitude word. 1234567890123 is shown in full with comma grouping.
        assertEquals("999 ريال", Utilities.getFormattedPriceForMap(999));
        assertEquals("1.5 ألف", Utilities.getFormattedPriceForMap(1500));
        assertEquals("2.5 مليون", Utilities.getFormattedPriceForMap(2500000));
        assertEquals("3 مليار", Utilities.getFormattedPriceForMap(3000000000L));
        assertEquals("1,234,567,890,123", Utilities.getFormattedPriceForMap(1234567890123L));
    }

    @Test
    public void aLandShowsOnlyItsOwnNumericRows() throws Exception {
        // Unit type 70 is given lengths, depth, a direction and a bedroom count. The details must
        // list only the street length and depth rows, in that order.
        long land = call("ads/Add", "{\"AccessToken\":\"" + token + "\",\"UnitTypeID\":70,\"DistrictID\":102,\"Price\":700000,"
                + "\"LengthsOnTheStreet\":\"30\",\"Depth\":\"40\",\"Direction\":\"north\",\"BedRoomsCount\":\"4\"}")
                .getAsJsonObject("Data").get("AdID").getAsLong();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onListInteraction(new Gson().fromJson(ad(land), Advertisement.class));
        assertEquals(activity.getString(R.string.LengthsOnTheStreet) + "|30\n" + activity.getString(R.string.Depth) + "|40\n",
                texts(waitForDetails().findViewById(R.id.adDetails)));
    }

    @Test
    public void aMapTypeTapBeforeTheMapHasLoadedDoesNothing() {
        final ActivityController<MapsActivity> maps = Robolectric.buildActivity(MapsActivity.class);
        // Queued before the map's answer, which onCreate asks for.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                maps.get().findViewById(R.id.map_img_mapType).performClick();
            }
        });
        maps.setup();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(maps.get().getSupportFragmentManager()).getMapType());
    }

    @Test
    public void aPullToRefreshWithNoUserStopsItsSpinner() throws Exception {
        addAd(1, 101, 900000);
        startList();
        // A blank user is saved after the list has loaded, so the refresh runs with no user.
        AppPreference.getInstance().saveUser(new User());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list().getParent();
        // The refresh listener is private in SwipeRefreshLayout, so reflection calls it directly
        // instead of simulating a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner must be stopped even though the refresh does not run with a user.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aRecycledRowShowsNothingOfItsEarlierOffer() {
        // The second item has only empty strings. Binding it into the holder that first showed
        // item 0 must clear every text.
        List<RecyclerItem> items = Arrays.asList(new RecyclerItem(null, "120 م", "الرياض", "فيلا", "900 ألف ريال", ""),
                new RecyclerItem(null, "", "", "", "", ""));
        ViewGroup parent = new FrameLayout(Utilities.context);
        OfferRecyclerViewAdapter offers = new OfferRecyclerViewAdapter(items, R.layout.adv_item, null);
        OfferRecyclerViewAdapter.ViewHolder row = offers.createViewHolder(parent, 0);
        offers.bindViewHolder(row, 0);
        offers.bindViewHolder(row, 1);
        assertEquals("", "" + row.tvPrice.getText() + row.tvArea.getText() + row.tvLocation.getText() + row.tvItemName.getText());
        SimilarOfferRecyclerViewAdapter similar = new SimilarOfferRecyclerViewAdapter(items, R.layout.item_similar_ads, null);
        SimilarOfferRecyclerViewAdapter.ViewHolder similarRow = similar.createViewHolder(parent, 0);
        similar.bindViewHolder(similarRow, 0);
        similar.bindViewHolder(similarRow, 1);
        assertEquals("", "" + similarRow.tvPrice.getText() + similarRow.tvItemName.getText());
    }

    @Test
    public void anOfferWithoutATypeNameShowsItsNetArea() {
        Advertisement ad = new Advertisement();
        ad.setNetArea(120);
        // With no type name set, the area shown is the net area, 120.
        assertEquals("120", ad.getAreaToDisplay());
    }

    // ------------------------------------------------------------------ helpers

    private OfferListFragment startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the offer list fragment is shown with at least one loaded row, so callers
        // start from a filled list.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Utilities.currentShownFragment instanceof OfferListFragment && list() != null
                        && list().getAdapter() != null && list().getAdapter().getItemCount() > 0;
            }
        });
        return (OfferListFragment) Utilities.currentShownFragment;
    }

    /** MainActivity flipped to the list by one tap on the main tab (it starts on the map). */
    private OfferListFragment startList() {
        OfferListFragment list = startMain();
        activity.findViewById(R.id.action_map).performClick();
        return list;
    }

    private RecyclerView list() {
        View view = Utilities.currentShownFragment.getView();
        // Null while the shown fragment has no view yet, which keeps the polling conditions from
        // failing early.
        return view == null ? null : view.findViewById(R.id.list);
    }

    private View row(int position) {
        RecyclerView list = list();
        // Measuring and laying out at 480 by 2000 binds enough rows for
        // findViewHolderForAdapterPosition to return them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String listedPrices(final int count) {
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list must also be in search mode, so a main list that happens to have the
                // same count does not end the wait.
                return list() != null && list().getAdapter() != null && list().getAdapter().getItemCount() == count
                        && ((OfferListFragment) Utilities.currentShownFragment).isSearch();
            }
        });
        List<Long> prices = new ArrayList<>();
        for (RecyclerItem item : ((OfferRecyclerViewAdapter) list().getAdapter()).getValues())
            prices.add(((Advertisement) item.getObject()).getPrice());
        // Sorting makes the returned string, such as "[800000, 3000000]", independent of the
        // server's order.
        Collections.sort(prices);
        return prices.toString();
    }

    private View waitForDetails() {
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The details are ready once the details fragment is shown and its inner container
                // is visible.
                return Utilities.currentShownFragment instanceof OfferDetailsFragment
                        && Utilities.currentShownFragment.getView().findViewById(R.id.container).getVisibility() == View.VISIBLE;
            }
        });
        return Utilities.currentShownFragment.getView();
    }

    private static GoogleMap map(FragmentManager fragments) {
        // getMapAsync answers through a callback, so the map is kept in a one-element array and
        // polled for.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map[0] != null;
            }
        });
        return map[0];
    }

    /** "title|value" of each details row under the view. */
    static String texts(View parent) {
        StringBuilder out = new StringBuilder();
        ViewGroup group = (ViewGroup) parent;
        // Children without a title view are skipped. Each kept line is "title|value" followed by a
        // newline.
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView title = group.getChildAt(i).findViewById(R.id.tvItemTitle);
            TextView value = group.getChildAt(i).findViewById(R.id.tvItemValue);
            if (title != null)
                out.append(title.getText()).append('|').append(value.getText()).append('\n');
        }
        return out.toString();
    }

    private long addAd(int unitType, int district, long price) throws Exception {
        // Every offer gets fixed areas of 120 total and 100 net, 4 bedrooms and a description. The
        // new id is read from Data.AdID.
        return call("ads/Add", "{\"AccessToken\":\"" + token + "\",\"UnitTypeID\":" + unitType + ",\"DistrictID\":" + district
                + ",\"Price\":" + price + ",\"TotalArea\":\"120\",\"NetArea\":\"100\",\"BedRoomsCount\":\"4\",\"Description\":\"d\"}")
                .getAsJsonObject("Data").get("AdID").getAsLong();
    }

    private JsonObject ad(long id) throws Exception {
        // A GET with the token and the id in the query. The offer itself sits at
        // Data.Advertisements.
        return call("ads/GetById?AccessToken=" + token + "&AdID=" + id, null).getAsJsonObject("Data").getAsJsonObject("Advertisements");
    }

    /** A plain HTTP call to the stand-in server: POST with a JSON body, or GET without one. */
    static JsonObject call(String path, String json) throws Exception {
        // The path is appended to the app's server_url string resource.
        HttpURLConnection connection = (HttpURLConnection) new URL(Utilities.context.getString(R.string.server_url) + path).openConnection();
        // Writing a body through getOutputStream after setDoOutput(true) makes HttpURLConnection
        // send a POST. With no body the request stays a GET.
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        // The response body is read as UTF-8 and must be a JSON object, or getAsJsonObject throws.
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
    }
}
