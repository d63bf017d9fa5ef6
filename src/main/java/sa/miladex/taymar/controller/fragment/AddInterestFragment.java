/*
 * Lets a user pick a city, a district of that city and a unit type, then sends the district and
 * unit type as an interest for the saved user. onCreateView binds the three picker rows and the
 * add button, sets up the app bar and starts the cities and unit types request with this fragment
 * as callback. onSuccess stores the loaded lists and only then attaches click listeners to the
 * pickers, so none can open before its data exists. The city and district observers and the unit
 * type dialog write the selected ids, and the add button sends the request only once all three are
 * set.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.manager.CitiesManager;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.CitiesAndUnitTypes;
import sa.miladex.taymar.model.CityDistrictUnitTypesResponse;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.UnitType;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.dropdownlist.City;
import sa.miladex.taymar.model.dropdownlist.District;
import sa.miladex.taymar.model.dropdownlist.ListingInterface;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CitiesList;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

public class AddInterestFragment extends BaseFragment<CityDistrictUnitTypesResponse> implements View.OnClickListener {

    /**
     * -1 marks "not chosen"; the add button requires all three ids to differ from -1. cityId only
     * gates the request, while districtId and unitTypeId are sent.
     */
    private long cityId = -1;
    private long districtId = -1;
    private long unitTypeId = -1;

    private CustomTextView addCityTitle, addDistrictTitle, addTypeTitle;
    private CustomTextView addCityValue, addDistrictValue, addTypeValue;
    private View addCity, addDistrict, addType;
    private View btnAdd;

    /**
     * Set in onSuccess; onClick reads it for the city and unit type pickers, which get their
     * listeners only after it is set.
     */
    private CitiesAndUnitTypes citiesDistrictsData;
    private List<City> cities;
    private List<UnitType> unitTypes;
    private City selectedCity;
    private UnitType selectedUnit;
    private District selectedDistrict;


    public AddInterestFragment() {
    }

    public static AddInterestFragment newInstance() {
        AddInterestFragment fragment = new AddInterestFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_add_interest, container, false);

        addCity = view.findViewById(R.id.itemCity);
        addDistrict = view.findViewById(R.id.itemDistrict);
        addType = view.findViewById(R.id.itemType);
        btnAdd = view.findViewById(R.id.btnAdd);

        addCityTitle = addCity.findViewById(R.id.tvItemTitle);
        addCityValue = addCity.findViewById(R.id.tvItemValue);

        addDistrictTitle = addDistrict.findViewById(R.id.tvItemTitle);
        addDistrictValue = addDistrict.findViewById(R.id.tvItemValue);

        addTypeTitle = addType.findViewById(R.id.tvItemTitle);
        addTypeValue = addType.findViewById(R.id.tvItemValue);

        addCityTitle.setText(getString(R.string.city));
        addDistrictTitle.setText(getString(R.string.district));
        addTypeTitle.setText(getString(R.string.unit_type));

        addCityValue.setText("");
        addDistrictValue.setText("");
        addTypeValue.setText("");

        // Only btnAdd gets its listener here; the pickers stay inert until the data loads.
        applyUIandEvents(
                addCityTitle,
                addCityValue,
                addDistrictTitle,
                addDistrictValue,
                addTypeTitle,
                addTypeValue,
                btnAdd
        );

        // Must come after the view lookups, because onSuccess attaches listeners to addCity,
        // addDistrict and addType and getCities looks up the progress bar in view.
        getCities();

        MainAppBar.getInstance()
                .show()
                .hideRightContainer()
                .showLeftContainer()
                .setTitle(getString(R.string.add_interest))
                .setLeftIcon(R.drawable.backarrowpurple)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back arrow hands off to the activity's own back handling.
                        MainAppBar.getInstance().getActivity().onBackPressed();

                    }
                });

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    private void getCities() {
        // The progress bar is looked up from this fragment's view only if it isn't already set;
        // onSuccess hides it again.
        if (progressBar == null)
            progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface.getInstance().getDropDownCitiesAndUnitTypesList(this);
    }


    /**
     * The views passed in only receive the font. The pickers get their click listeners in
     * onSuccess, once the cities and unit types have loaded.
     */
    private void applyUIandEvents(View... views) {
        btnAdd.setOnClickListener(this);
        FontAdapter.getInstance(getActivity().getApplicationContext())
                .applyAndalusFont(views);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemCity:
                // The dialog opens only when the city names list is valid, but it is handed the
                // City objects so the observer gets a City back.
                List<String> citiesNames = citiesDistrictsData.getCitiesNames();
                if (Utilities.isValidList(citiesNames))
                    CitiesManager.getInstance().showCitiesDialog(getActivity(), cities, citiesClickObserver);
                break;
            case R.id.itemDistrict:
                // Without a chosen city the district row does nothing; choosing a city first fills
                // selectedCity.
                if (selectedCity != null) {
                    List<String> districtsNames = selectedCity.getDistrictsNames();
                    List<District> districts = selectedCity.getDistricts();
                    if (Utilities.isValidList(districtsNames)) {
                        CitiesManager.getInstance().showDistrictsDialog(getActivity(), districts, districtsClickObserver);
                    }
                }
                break;
            case R.id.itemType:
                List<String> unitTypesNames = citiesDistrictsData.getUnitTypesNames();

                // The dialog lists names, but the chosen index which is looked up in unitTypes, so
                // both lists must have the same order and length; e.g. picking the third name
                // selects unitTypes.get(2).
                if (Utilities.isValidList(unitTypesNames))
                    new MaterialDialog.Builder(getActivity())
                            .items(unitTypesNames)
                            .contentGravity(GravityEnum.CENTER)
                            .itemsGravity(GravityEnum.CENTER)
                            .typeface("DroidKufi-Regular.ttf", "DroidKufi-Regular.ttf")
                            .title(R.string.choose_unit_type)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    selectedUnit = unitTypes.get(which);
                                    unitTypeId = selectedUnit.getUnitTypeID();
                                    addTypeValue.setText(selectedUnit.getUniteTypeName());
                                }
                            })
                            .show();
                break;
            case R.id.btnAdd:
                // For example, with a city and district chosen but unitTypeId still -1, only the
                // complete-data toast appears. With every id set but no saved user, nothing is
                // sent and no message is shown.
                if (cityId != -1 && districtId != -1 && unitTypeId != -1) {
                    if (AppPreference.getInstance().userDataExists()) {
                        progressBar.setVisibility(View.VISIBLE);
                        User user = AppPreference.getInstance().getSavedUser();
                        ApiInterface.getInstance().addInterest(user, districtId, unitTypeId, new ApiInterface.NetworkCallback<GeneralResponse>() {
                            @Override
                            public void onSuccess(GeneralResponse result) {
                                progressBar.setVisibility(View.GONE);
                                // The message is shown only when the status is successful and the
                                // message is non-empty.
                                if (ApiInterface.getInstance().isSuccessful(result.getStatus())
                                        && Utilities.isValidString(result.getMessage())) {
                                    Utilities.showMessage(getActivity(), result.getMessage());
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // Errors and failures go to this fragment's own BaseFragment
                                // handlers.
                                AddInterestFragment.this.onError(message);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                AddInterestFragment.this.onFailure(t);
                            }
                        });
                    }
                } else
                    Toast.makeText(getActivity(), getString(R.string.complete_data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(CityDistrictUnitTypesResponse result) {
        progressBar.setVisibility(View.GONE);
        // On an unsuccessful status only the message is shown and the pickers get no listeners, so
        // they stay inert.
        if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
            citiesDistrictsData = result.getData();
            cities = citiesDistrictsData.getCities();
            unitTypes = citiesDistrictsData.getUnitTypes();
            // Unit types are stored in AppPreference only when the list is non-empty.
            if (Utilities.isValidList(unitTypes))
                AppPreference.getInstance().updateUnitTypes(unitTypes);
            addCity.setOnClickListener(this);
            addDistrict.setOnClickListener(this);
            addType.setOnClickListener(this);

            if (citiesDistrictsData != null && Utilities.isValidString(result.getMessage()))
                Utilities.showMessage(getActivity(), result.getMessage());
        } else {
            Utilities.showMessage(getActivity(), result.getMessage());
        }
    }

    /**
     * Choosing a city clears the district, so a district from the previous city cannot be sent
     * with the new one; e.g. a districtId of 7 goes back to -1 and its label is emptied.
     */
    CitiesList.CitiesListClickObserver citiesClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface object) {
            CitiesManager.getInstance().hideCitiesDialog();
            selectedCity = (City) object;
            cityId = selectedCity.getCityID();
            addCityValue.setText(selectedCity.getCityName());
            selectedDistrict = null;
            districtId = -1;
            addDistrictValue.setText("");
        }
    };

    /**
     * Uses the same observer type as the city picker, so onCitySelected here receives a District.
     */
    CitiesList.CitiesListClickObserver districtsClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface object) {
            CitiesManager.getInstance().hideDistrictsDialog();
            selectedDistrict = (District) object;
            districtId = selectedDistrict.getDistrictID();
            addDistrictValue.setText(selectedDistrict.getDistrictName());
        }
    };
}
