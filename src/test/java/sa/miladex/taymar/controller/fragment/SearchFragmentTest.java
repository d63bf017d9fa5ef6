/*
 * Checks the parameter map and the Bundle that SearchFragment hands to its search listener when
 * its search button is tapped. Filters are set through the fragment's city and district observers
 * and its range fields. setUp hosts the fragment in a new MainActivity and records what the
 * listener receives. Cities are built from JSON with Gson instead of being picked from the
 * dropdown.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.TreeMap;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.model.dropdownlist.City;

import static org.junit.Assert.assertEquals;

/**
 * The search parameters and the filter summary that the search form builds.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private SearchFragment form;
    private Map<String, String> params;
    private Bundle args;

    @Before
    public void setUp() {
        TestServer.startAfresh();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        form = SearchFragment.newInstance(new SearchFragment.OnSearchClickListener() {
            @Override
            public void onSearchClick(Map<String, String> p, Bundle a) {
                // Copied into a TreeMap so that toString lists keys in sorted order and can be
                // compared as one string.
                params = new TreeMap<>(p);
                args = a;
            }
        });
        activity.showFragment(form);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onlyTheFiltersSetAreSentAndSummarised() {
        City riyadh = city("{\"CityID\":1,\"CityName\":\"Riyadh\",\"Districts\":[{\"DistrictID\":101,\"DistrictName\":\"Olaya\"}]}");
        // The observers are called directly, as a pick from the city and district lists would call
        // them.
        form.citiesClickObserver.onCitySelected(riyadh);
        form.districtsClickObserver.onCitySelected(riyadh.getDistricts().get(0));
        // The price has spaces around it, and the sent parameter is expected without them.
        text(R.id.itemPrice, R.id.etItemFrom, " 500000 ");
        text(R.id.itemArea, R.id.etItemTo, "200");
        form.getView().findViewById(R.id.btnAdd).performClick();
        // Only the four filters that were set become parameters.
        assertEquals("{AreaTo=200, CityID=1, DistrictID=101, PriceFrom=500000}", params.toString());
        assertEquals("Riyadh - Olaya - " + form.getString(R.string.min_price) + " 500000 " + form.getString(R.string.ryal)
                + " - " + form.getString(R.string.max_area) + " 200 " + form.getString(R.string.m2), args.getString(SearchFragment.FILTERS));
        assertEquals(SearchFragment.NORMAL_SEARCH, args.getInt("searchEndpoint"));
        // With no search mode chosen, searchType is -1.
        assertEquals(-1, args.getInt("searchType"));
    }

    @Test
    public void anotherCityDropsTheDistrictAndTheMapModeIsSent() {
        City riyadh = city("{\"CityID\":1,\"CityName\":\"Riyadh\",\"Districts\":[{\"DistrictID\":101,\"DistrictName\":\"Olaya\"}]}");
        form.citiesClickObserver.onCitySelected(riyadh);
        form.districtsClickObserver.onCitySelected(riyadh.getDistricts().get(0));
        // The second city has no districts, and choosing it drops the district picked before.
        form.citiesClickObserver.onCitySelected(city("{\"CityID\":2,\"CityName\":\"Jeddah\"}"));
        form.getView().findViewById(R.id.radioMap).performClick();
        form.getView().findViewById(R.id.btnAdd).performClick();
        assertEquals("{CityID=2}", params.toString());
        // The summary holds only the city name followed by a space.
        assertEquals("Jeddah ", args.getString(SearchFragment.FILTERS));
        // Choosing the map radio button sends searchType 0.
        assertEquals(0, args.getInt("searchType"));
    }

    /**
     * Sets a field inside a range row of the fragment's view.
     */
    private void text(int row, int field, String value) {
        View item = form.getView().findViewById(row);
        ((EditText) item.findViewById(field)).setText(value);
    }

    private static City city(String json) {
        return new Gson().fromJson(json, City.class);
    }
}
