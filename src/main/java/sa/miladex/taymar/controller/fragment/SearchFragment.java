/*
 * Builds a property search form and hands the chosen filters to a listener. The view shows pickers
 * for city, district and unit type, price and area range fields, and a list or map toggle for how
 * results are shown. The city list is fetched from ApiInterface when the view is created. The city
 * and district rows only respond to taps once that call succeeds. The search button collects every
 * filled field into a key/value map, builds a readable summary string and puts both into the
 * bundle passed to OnSearchClickListener.onSearchClick. Choosing a city clears any district chosen
 * before it.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.manager.CitiesManager;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.dropdownlist.CitiesResponse;
import sa.miladex.taymar.model.dropdownlist.City;
import sa.miladex.taymar.model.dropdownlist.District;
import sa.miladex.taymar.model.dropdownlist.ListingInterface;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CitiesList;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomEditText;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

public class SearchFragment extends BaseFragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These are the keys of the params map given to the listener. A key is added only when its
     * field has a value, so an empty form sends an empty map.
     */
    public static final String CITY_ID = "CityID";
    public static final String DISTRICT_ID = "DistrictID";
    public static final String PRICE_FROM = "PriceFrom";
    public static final String PRICE_TO = "PriceTo";
    public static final String AREA_FROM = "AreaFrom";
    public static final String AREA_TO = "AreaTo";
    public static final String UNIT_TYPE_ID = "UnitTypeID";

    /**
     * Bundle key for the readable summary of the chosen filters, built from the same values as the
     * params map.
     */
    public static final String FILTERS = "filters";

    /**
     * SEARCH_BY_ID_OR_PHONE goes to MainActivity.onListInteraction as a string, for example "8".
     * NORMAL_SEARCH is stored under "searchEndpoint" in the args bundle.
     */
    public static int SEARCH_BY_ID_OR_PHONE = 8, NORMAL_SEARCH = 22;

    private String mParam1;
    private String mParam2;
    private OnSearchClickListener onSearchClickListener;
    /**
     * Starts as LIST to match the default checked button. The two toggle buttons change it, and
     * the search button copies it into the bundle.
     */
    private int searchType = OfferListFragment.LIST;
    private CustomButton btnSearch;
    private View radioGroup;
    private CustomButton radioList;
    private CustomButton radioMap;
    private View itemCity;
    private View itemDistrict;
    private View itemPrice;
    private View itemArea;
    private CustomTextView tvCityTitle;
    private CustomTextView tvCityValue;
    private CustomTextView tvDistrictTitle;
    private CustomTextView tvDistrictValue;
    private CustomTextView tvAreaTitle;
    private CustomEditText etAreaFrom;
    private CustomEditText etAreaTo;
    private CustomTextView tvPriceTitle;
    private CustomEditText etPriceFrom;
    private CustomEditText etPriceTo;
    private List<City> cities;
    private List<String> citiesNames;
    private CustomTextView tvClickHere;
    private int selectedSearchType;
    private Long cityId;
    private long districtId;
    private CustomTextView tvSearchWithPhone;
    CustomTextView tvUnitTypeTitle, tvUnitTypeValue;
    /**
     * -1 means no unit type was chosen, so the row keeps its "all offers" text and UNIT_TYPE_ID is
     * left out. unitTypeSelected is read only when the id is not -1.
     */
    int unitTypeIdSelected = -1;
    String unitTypeSelected = null;
    private CustomTextView tvSearchType;
    private CustomTextView tvWithList;
    private CustomTextView tvWithMap;
    /**
     * Closes the cities dialog and records the tapped city. The district is cleared because
     * districts belong to a single city, so an old district must not be sent with a new city.
     */
    CitiesList.CitiesListClickObserver citiesClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface item) {
            CitiesManager.getInstance().hideCitiesDialog();
            selectedCity = (City) item;
            cityId = selectedCity.getCityID();
            tvCityValue.setText(selectedCity.getCityName());
            selectedDistrict = null;
            districtId = -1;
            tvDistrictValue.setText("");
        }
    };
    /**
     * These two fields are what the search button reads. Null means that filter is not applied.
     */
    private City selectedCity;
    private District selectedDistrict;
    /**
     * Closes the districts dialog and records the district. The district row only opens this
     * dialog after a city is chosen.
     */
    CitiesList.CitiesListClickObserver districtsClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface item) {
            CitiesManager.getInstance().hideDistrictsDialog();
            selectedDistrict = (District) item;
            districtId = selectedDistrict.getDistrictID();
            tvDistrictValue.setText(selectedDistrict.getDistrictName());
        }
    };

    /**
     * The listener is kept in a field, not in the arguments bundle.
     */
    public static SearchFragment newInstance(OnSearchClickListener listener) {
        SearchFragment fragment = new SearchFragment();
        fragment.setOnSearchClickListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.view = inflater.inflate(R.layout.fragment_search, container, false);
        // The inherited view field is set before this call because getCities later looks up the
        // progress bar through that field. Widgets are then found on the view this call returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnSearch = view.findViewById(R.id.btnAdd);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioList = view.findViewById(R.id.radioList);
        radioMap = view.findViewById(R.id.radioMap);
        // Each toggle swaps the checked and unchecked backgrounds so only one looks selected. It
        // also sets searchType, which is read only when the search button is pressed.
        radioMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioList.setBackgroundResource(R.drawable.unchecked);
                radioMap.setBackgroundResource(R.drawable.checked);
                // MAP selects map results. LIST is the default, and this value is passed as
                // "searchType" in the args bundle.
                searchType = OfferListFragment.MAP;
            }
        });
        radioList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioList.setBackgroundResource(R.drawable.checked);
                radioMap.setBackgroundResource(R.drawable.unchecked);
                searchType = OfferListFragment.LIST;
            }
        });
        itemCity = view.findViewById(R.id.itemCity);
        itemDistrict = view.findViewById(R.id.itemDistrict);
        itemPrice = view.findViewById(R.id.itemPrice);
        itemArea = view.findViewById(R.id.itemArea);
        tvClickHere = view.findViewById(R.id.tvClickHere);
        tvSearchWithPhone = view.findViewById(R.id.textSearchWithPhone);
        tvSearchType = view.findViewById(R.id.tvSearchType);
        tvWithList = view.findViewById(R.id.tvWithList);
        tvWithMap = view.findViewById(R.id.tvWithMap);

        tvCityTitle = itemCity.findViewById(R.id.tvItemTitle);
        tvCityValue = itemCity.findViewById(R.id.tvItemValue);

        tvDistrictTitle = itemDistrict.findViewById(R.id.tvItemTitle);
        tvDistrictValue = itemDistrict.findViewById(R.id.tvItemValue);

        tvAreaTitle = itemArea.findViewById(R.id.tvItemTitle);
        etAreaFrom = itemArea.findViewById(R.id.etItemFrom);

        etAreaTo = itemArea.findViewById(R.id.etItemTo);

        tvPriceTitle = itemPrice.findViewById(R.id.tvItemTitle);
        etPriceFrom = itemPrice.findViewById(R.id.etItemFrom);

        etPriceTo = itemPrice.findViewById(R.id.etItemTo);
        tvCityTitle.setText(Utilities.context.getString(R.string.city));
        tvDistrictTitle.setText(Utilities.context.getString(R.string.district));
        tvAreaTitle.setText(Utilities.context.getString(R.string.area));
        tvPriceTitle.setText(Utilities.context.getString(R.string.Price));
        etAreaFrom.setHint(getString(R.string.min_area));
        etAreaTo.setHint(getString(R.string.max_area));
        etPriceFrom.setHint(getString(R.string.min_price));
        etPriceTo.setHint(getString(R.string.max_price));
        FontAdapter.getInstance(Utilities.context)
                .applyAndalusFont(btnSearch, tvClickHere, tvSearchType, tvWithList, tvWithMap,
                        tvCityTitle, tvCityValue, tvDistrictTitle, tvDistrictValue, tvAreaTitle,
                        etAreaFrom, etAreaTo, tvPriceTitle, etPriceFrom, etPriceTo,
                        tvSearchWithPhone);

        // The left app bar button closes the search screen by sending a back press to the hosting
        // activity.
        MainAppBar.getInstance().show().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainAppBar.getInstance().getActivity().onBackPressed();
            }
        }).setLeftIcon(R.drawable.closeiconpurple)
                .setTitle(Utilities.context.getString(R.string.search));
        // Starts the city request. Until it succeeds, the city and district rows have no click
        // handlers.
        getCities();

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, pressing search does nothing.
                if (onSearchClickListener != null) {
                    HashMap<String, String> params = new HashMap<>();
                    String filters = "";
                    // The area text is read once here, before the city and district checks, but it
                    // is only used further down.
                    String areaFrom = etAreaFrom.getText().toString().trim();
                    String areaTo = etAreaTo.getText().toString().trim();
                    if (selectedCity != null) {
                        filters += selectedCity.getCityName() + " - ";
                        params.put(CITY_ID, "" + selectedCity.getCityID());
                    }

                    if (selectedDistrict != null) {
                        filters += selectedDistrict.getDistrictName() + " - ";
                        params.put(DISTRICT_ID, "" + selectedDistrict.getDistrictID());
                    }
                    String priceFrom = etPriceFrom.getText().toString().trim(),
                            priceTo = etPriceTo.getText().toString().trim();
                    // A field counts only when Utilities.isValidString accepts its trimmed text.
                    // The values are sent as typed, with no numeric parsing here. City, district
                    // and price segments end with " - ", while area and unit type segments end
                    // with a space only.
                    if (Utilities.isValidString(priceFrom)) {
                        filters += Utilities.context.getString(R.string.min_price) + " " + priceFrom + " " +
                                Utilities.context.getString(R.string.ryal) + " - ";
                        params.put(PRICE_FROM, "" + priceFrom);
                    }
                    if (Utilities.isValidString(priceTo)) {
                        filters += Utilities.context.getString(R.string.max_price) + " " + priceTo + " " +
                                Utilities.context.getString(R.string.ryal) + " - ";
                        params.put(PRICE_TO, "" + priceTo);
                    }
                    if (Utilities.isValidString(areaFrom)) {
                        filters += Utilities.context.getString(R.string.min_area) + " " + areaFrom + " " +
                                Utilities.context.getString(R.string.m2) + " ";
                        params.put(AREA_FROM, "" + areaFrom);
                    }
                    if (Utilities.isValidString(areaTo)) {
                        filters += Utilities.context.getString(R.string.max_area) + " " + areaTo + " " +
                                Utilities.context.getString(R.string.m2) + " ";
                        params.put(AREA_TO, "" + areaTo);
                    }

                    // unitTypeSelected is always set together with the id in the dialog callback,
                    // so it is non-null here.
                    if (unitTypeIdSelected != -1) {
                        filters += unitTypeSelected + " ";
                        params.put(UNIT_TYPE_ID, "" + unitTypeIdSelected);
                    }
                    if (filters != null) {
                        // Trimming first means a trailing " - " becomes a final "-" that can be
                        // cut off. For example, "A - min 500 ryal - " trims to "A - min 500 ryal
                        // -", and removing the last character leaves "A - min 500 ryal ". If the
                        // last segment was an area or unit type, nothing ends in "-", so nothing
                        // is removed.
                        filters = filters.trim();
                        if (filters.endsWith("-")) {
                            filters = filters.substring(0, filters.length() - 1);
                        }
                    }

                    // Besides the params map, the receiver gets which endpoint to use, list or map
                    // display, and the summary text.
                    Bundle args = new Bundle();
                    args.putInt("searchEndpoint", NORMAL_SEARCH);
                    args.putInt("searchType", searchType);
                    args.putString(FILTERS, filters);
                    onSearchClickListener.onSearchClick(params, args);
                }
            }
        });

        // Opens the search by id or phone screen through MainActivity, so the hosting activity
        // must be a MainActivity.
        tvClickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) MainAppBar.getInstance().getActivity()).onListInteraction(SEARCH_BY_ID_OR_PHONE + "");
            }
        });
        View itemUnitType = view.findViewById(R.id.itemUnitType);
        tvUnitTypeTitle = itemUnitType.findViewById(R.id.tvItemTitle);
        tvUnitTypeValue = itemUnitType.findViewById(R.id.tvItemValue);
        tvUnitTypeTitle.setText(getString(R.string.unit_type));
        tvUnitTypeValue.setText(getString(R.string.all_offers));

        itemUnitType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists the titles from main_list_tabs_titles. The tapped title is also
                // shown as the row's value.
                String[] unitTypes = getResources().getStringArray(R.array.main_list_tabs_titles);
                new MaterialDialog.Builder(getActivity())
                        .items(unitTypes)
                        .contentGravity(GravityEnum.CENTER)
                        .itemsGravity(GravityEnum.CENTER)
                        .typeface("DroidKufi-Regular.ttf", "DroidKufi-Regular.ttf")
                        .title(R.string.choose_unit_type)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // The id is looked up from the tapped title through AppPreference.
                                // This works only if that title has a stored offer id.
                                unitTypeIdSelected = AppPreference.getInstance().getOfferId(getContext(), unitTypes[position]);
                                unitTypeSelected = unitTypes[position];

                                tvUnitTypeValue.setText(unitTypeSelected);
                            }
                        }).show();
            }
        });
        return view;

    }

    /**
     * Shows the progress bar, then requests the dropdown city list. On success it stores the
     * cities and attaches the click handlers for the city and district rows. On error or failure
     * it passes the message or exception to the base fragment.
     */
    private void getCities() {
        // The progress bar is found once, through the inherited view field, so that field must
        // already be set.
        if (progressBar == null) {
            progressBar = view.findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface.getInstance().getDropDownCitiesList(new ApiInterface.NetworkCallback<CitiesResponse>() {
            @Override
            public void onSuccess(CitiesResponse result) {
                Logger.i("SearchFragment", "Result: " + result);
                progressBar.setVisibility(View.GONE);
                // Any message from the server is shown whatever the status, and the progress bar
                // is hidden either way.
                String message = result.getMessage();
                if (Utilities.isValidString(message)) {
                    Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
                }
                // The cities and the row handlers are set only when the status counts as
                // successful. Otherwise both rows stay inert.
                if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
                    cities = result.getData().getCities();
                    // citiesNames is built from the same list and used only to check that there is
                    // at least one city before the dialog opens.
                    citiesNames = new ArrayList<>();
                    if (Utilities.isValidList(cities)) {
                        for (City city : cities) {
                            citiesNames.add(city.getCityName());
                        }
                    }
                    itemCity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With an empty or missing city list, tapping the city row does
                            // nothing.
                            if (Utilities.isValidList(citiesNames)) {
                                CitiesManager.getInstance().showCitiesDialog(getActivity(), cities, citiesClickObserver);
                            }
                        }
                    });

                    itemDistrict.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A district can only be picked after a city. It opens only when that
                            // city's district names list is non-empty, and the dialog is given the
                            // District objects themselves.
                            if (selectedCity != null) {
                                List<String> districtsNames = selectedCity.getDistrictsNames();
                                List<District> districts = selectedCity.getDistricts();
                                if (Utilities.isValidList(districtsNames)) {
                                    CitiesManager.getInstance().showDistrictsDialog(getActivity(), districts, districtsClickObserver);
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onError(String message) {
                // Both error paths defer to the base fragment's handling.
                SearchFragment.this.onError(message);
            }

            @Override
            public void onFailure(Throwable t) {
                SearchFragment.this.onFailure(t);
            }
        });
    }

    /**
     * Can replace the listener given to newInstance. It is read each time search is pressed.
     */
    public void setOnSearchClickListener(OnSearchClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    /**
     * Receives the filters map, keyed by the constants above, and the bundle holding
     * searchEndpoint, searchType and the filters summary.
     */
    public interface OnSearchClickListener {
        void onSearchClick(Map<String, String> params, Bundle args);
    }
}
