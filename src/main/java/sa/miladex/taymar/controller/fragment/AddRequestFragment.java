/*
 * Shows a form for a property request with price and area ranges, city, district, unit type and a
 * note, and either creates a new request or edits one passed in as JSON. onCreateView parses that
 * JSON, wires the views, prefills fields in edit mode and starts getCities. Its asynchronous reply
 * fills the city and unit type lists, maps an edited request onto them and only then makes the
 * pickers clickable. Dialog picks and edit-mode matching both set the shared districtId and
 * unitTypeId, which the add button checks before a confirm step sends addRequest or updateRequest.
 */
package sa.miladex.taymar.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.manager.CitiesManager;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.CitiesAndUnitTypes;
import sa.miladex.taymar.model.CityDistrictUnitTypesResponse;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.UnitType;
import sa.miladex.taymar.model.dropdownlist.City;
import sa.miladex.taymar.model.dropdownlist.District;
import sa.miladex.taymar.model.dropdownlist.ListingInterface;
import sa.miladex.taymar.model.request.AddRequestBody;
import sa.miladex.taymar.model.request.RequestDetails;
import sa.miladex.taymar.model.request.RequestDetailsResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CitiesList;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomEditText;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

/**
 * The add and update calls pass this fragment itself as their GeneralResponse callback, so the
 * inherited onError and onFailure report their errors and the onSuccess below handles success.
 */
public class AddRequestFragment extends BaseFragment<GeneralResponse> {

    /**
     * Argument key for the JSON of a RequestDetailsResponse; when it is present and parses, the
     * fragment opens in edit mode.
     */
    public static final String REQUEST_STRING="requestString";
    public static final String REQUEST_ACCESS_TOKEN = "requestAccessToken";
    View itemPrice;
    View itemArea;
    View itemCity;
    View itemUnitType;
    View itemDistrict;
    LinearLayout addActionsContainer;
    Button btnAdd;
    private CustomEditText etAreaFrom;
    private CustomEditText etAreaTo;
    private CustomEditText etPriceFrom;
    private CustomEditText etPriceTo;
    private CustomTextView tvUnitType;
    private CustomTextView tvCityValue;
    private CustomTextView tvDistrictValue;
    /**
     * Boxed so that null means no district is chosen; the add button refuses to go on while it is
     * null, and picking a new city resets it.
     */
    private Long districtId;
    private Long cityId;
    EditText etNote;
    private long unitTypeId;
    private CustomButton btnAgree;
    private View confirmLayout;
    private CustomTextView tvClickHere;
    private OnListInteractionListener listInteractionListener;
    private String requestString;
    /**
     * Parsed edit payload; null means add mode, including when the JSON fails to parse.
     */
    private RequestDetailsResponse requestDetailsResponse;
    /**
     * First entry of requestDetailsResponse's data, set only in edit mode and used for prefill,
     * name matching and delete.
     */
    private RequestDetails request;
    private List<City> cities;
    private List<UnitType> unitTypes;

    private City selectedCity;
    private District selectedDistrict;
    private UnitType selectedUnitType;
    /**
     * These name lists arrive with the city and unit type lists; the unit type dialog maps a
     * picked index in unitTypesNames straight back into unitTypes, so both lists must share order.
     */
    private List<String> citiesNames;
    private List<String> unitTypesNames;

    public AddRequestFragment setListInteractionListener(OnListInteractionListener listInteractionListener) {
        this.listInteractionListener = listInteractionListener;
        return this;
    }

    /**
     * Pass a bundle holding REQUEST_STRING to edit an existing request, or one without it to add a
     * new one.
     */
    public static AddRequestFragment newInstance(OnListInteractionListener listener, Bundle bundle) {
        AddRequestFragment fragment = new AddRequestFragment();
        fragment.setListInteractionListener(listener);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be in the inherited view field before super.onCreateView runs, because
        // that method looks up the progress bar and error text inside it.
        this.view = inflater.inflate(R.layout.fragment_add_request, container, false);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            requestString = bundle.getString(REQUEST_STRING);
        }
        // Malformed JSON is caught and leaves requestDetailsResponse null, so the screen falls
        // back to add mode.
        if (Utilities.isValidString(requestString)){
            try {
                requestDetailsResponse = new Gson().fromJson(requestString, RequestDetailsResponse.class);
            } catch (Exception e){
                requestDetailsResponse = null;
            }
        }

        addActionsContainer = view.findViewById(R.id.addActionsContainer);
        itemUnitType = view.findViewById(R.id.itemUnitType);
        itemPrice = view.findViewById(R.id.itemPrice);
        itemArea = view.findViewById(R.id.itemArea);
        itemCity = view.findViewById(R.id.itemCity);
        itemDistrict = view.findViewById(R.id.itemDistrict);
        etNote = (CustomEditText) view.findViewById(R.id.etNote);
        btnAdd = (CustomButton) view.findViewById(R.id.btnAdd);




        ((CustomTextView) itemUnitType.findViewById(R.id.tvItemTitle)).setText(Utilities.context.getString(R.string.unit_type));
        this.tvUnitType = itemUnitType.findViewById(R.id.tvItemValue);

        ((CustomTextView) itemPrice.findViewById(R.id.tvItemTitle)).setText(Utilities.context.getString(R.string.Price));
        this.etPriceFrom = itemPrice.findViewById(R.id.etItemFrom);
        this.etPriceTo = itemPrice.findViewById(R.id.etItemTo);

        ((CustomTextView) itemArea.findViewById(R.id.tvItemTitle)).setText(Utilities.context.getString(R.string.area));
        etAreaFrom = itemArea.findViewById(R.id.etItemFrom);
        this.etAreaTo = itemArea.findViewById(R.id.etItemTo);

        ((CustomTextView) itemCity.findViewById(R.id.tvItemTitle)).setText(Utilities.context.getString(R.string.city));
        tvCityValue = itemCity.findViewById(R.id.tvItemValue);

        ((CustomTextView) itemDistrict.findViewById(R.id.tvItemTitle)).setText(Utilities.context.getString(R.string.district));
        tvDistrictValue = itemDistrict.findViewById(R.id.tvItemValue);


        this.etNote = (CustomEditText) view.findViewById(R.id.etNote);

        // Starts the asynchronous load; the city, district and unit type rows stay unclickable
        // until it succeeds.
        getCities();

        btnAgree = view.findViewById(R.id.btnAgree);
        confirmLayout = view.findViewById(R.id.confirmLayout);

        tvClickHere = view.findViewById(R.id.tvClickHere);


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a district or unit type, chosen or matched, the form stays to complete.
                if (districtId == null || unitTypeId == 0) {
                    Utilities.showMessage(getActivity(), getString(R.string.complete_data));
                    return;
                }
                // Hides the form and shows the confirm layout; nothing is sent until btnAgree is
                // pressed.
                addActionsContainer.setVisibility(View.GONE);
                btnAdd.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);

                // Reassigned on every add click, so only one listener is attached, and it reads
                // the field values at the moment of agreeing, not when add was pressed.
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddRequestBody addRequestBody = new AddRequestBody();
                        addRequestBody.setAreaFrom(etAreaFrom.getText().toString().trim());
                        addRequestBody.setAreaTo(etAreaTo.getText().toString().trim());
                        addRequestBody.setPriceFrom(etPriceFrom.getText().toString().trim());
                        addRequestBody.setPriceTo(etPriceTo.getText().toString().trim());
                        addRequestBody.setDistrictID(String.valueOf(districtId));
                        addRequestBody.setRequestType("بيع-إيجار");
                        addRequestBody.setDescription(etNote.getText().toString().trim());
                        // unitTypeId is a primitive long, so it is 0 until a unit type is picked
                        // from the dialog or, in edit mode, matched by updateEditCityAndDistrict.
                        addRequestBody.setUnitTypeID(unitTypeId + "");

                        // In edit mode the request id from the first data entry makes the server
                        // update that request instead of creating another.
                        if (requestDetailsResponse!=null){
                            addRequestBody.setRequestID(requestDetailsResponse.getData().get(0).getRequestID());
                            ApiInterface.getInstance().updateRequest(AppPreference.getInstance().getSavedUser().getAccessToken(),
                                    addRequestBody, AddRequestFragment.this);
                        } else {
                            ApiInterface.getInstance().addRequest(AppPreference.getInstance().getSavedUser().getAccessToken(),
                                    addRequestBody, AddRequestFragment.this);
                        }
                        // Shown after dispatch; the inherited callbacks hide it again when the
                        // call returns.
                        progressBar.setVisibility(View.VISIBLE);

                    }


                });
            }
        });

        // Runs synchronously, before getCities returns, so the city row and the ids are filled
        // later by updateEditCityAndDistrict.
        if (requestDetailsResponse != null){
            request = requestDetailsResponse.getData().get(0);
            MainAppBar mainAppBar = MainAppBar.getInstance();
            mainAppBar.show().setTitle(request.getUniteTypeName());
            // Delete is offered only when the request owner's access token equals the saved
            // user's; for anyone else the right app bar action is hidden.
            if (requestDetailsResponse.getUserData().getAccessToken()
                    .equals(AppPreference.getInstance().getSavedUser().getAccessToken())){
                mainAppBar.setRightText(Utilities.context.getString(R.string.delete)).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is deleted unless the positive button of this confirmation
                        // dialog is pressed.
                        new MaterialDialog.Builder(MainAppBar.getInstance().getActivity())
                                .title(Utilities.context.getString(R.string.confirm_delete))
                                .content(Utilities.context.getString(R.string.confirm_delete_message))
                                .positiveText(Utilities.context.getString(R.string.ok))
                                .negativeText(Utilities.context.getString(R.string.cancel))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        // Uses its own callback rather than this fragment, so a
                                        // successful delete moves to bottom item 1 instead of just
                                        // going back; errors still go through the inherited
                                        // handlers.
                                        ApiInterface.getInstance().deleteRequest(AppPreference.getInstance()
                                                .getSavedUser().getAccessToken(), request.getRequestID(),
                                                new ApiInterface.NetworkCallback<GeneralResponse>() {
                                                    @Override
                                                    public void onSuccess(GeneralResponse result) {
                                                        progressBar.setVisibility(View.GONE);
                                                        Activity activity = MainAppBar.getInstance().getActivity();
                                                        String message = result.getMessage();
                                                        if (Utilities.isValidString(message)){
                                                            Utilities.showMessage(activity, message);
                                                        }
                                                        ((MainActivity)activity).onBottomItemSelected(1);
                                                    }

                                                    @Override
                                                    public void onError(String message) {
                                                        AddRequestFragment.this.onError(message);
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable t) {
                                                        AddRequestFragment.this.onFailure(t);
                                                    }
                                                });
                                    }
                                })
                                .show();
                    }
                });
            } else {
                mainAppBar.hideRightContainer();
            }
            tvUnitType.setText(request.getUniteTypeName());
            tvDistrictValue.setText(request.getDistrictName());
            // Only text is prefilled here; districtId and unitTypeId stay unset until the names
            // are matched after loading, so saving before then is refused by the add button.
            etPriceFrom.setText(""+request.getPriceFrom());
            etPriceTo.setText(""+request.getPriceTo());
            etAreaFrom.setText(""+request.getAreaFrom());
            etAreaTo.setText(""+request.getAreaTo());
            etNote.setText(request.getDescription());
            // Same button, relabelled; its handler chooses update over add by whether
            // requestDetailsResponse is set.
            btnAdd.setText(Utilities.context.getString(R.string.save));
        }








        return view;
    }



    /**
     * Maps the edited request's address, district name and unit type name onto the loaded City,
     * District and UnitType objects, so districtId and unitTypeId are set before saving. If no city
     * matches, the raw address is shown instead. cityId is left untouched here.
     */
    private void updateEditCityAndDistrict() {
        // Called after every getCities outcome; after an error or failure the lists are still
        // null, so only the raw address gets shown.
        if (request!=null){
            if (Utilities.isValidList(unitTypes)){
                // The loop has no break, so if several unit types share the edited name, the last
                // one wins.
                for (UnitType unitType : unitTypes){
                    if (unitType.getUniteTypeName().equals(request.getUniteTypeName()))
                        unitTypeId = unitType.getUnitTypeID();
                }
            }
            City city = findCity(request.getAddress());
            if (city!=null){
                selectedCity = city;
                tvCityValue.setText(city.getCityName());
                District district = findDistrict(city, request.getDistrictName());
                if (district!=null){
                    selectedDistrict = district;
                    districtId = selectedDistrict.getDistrictID();
                }
            } else {
                tvCityValue.setText(request.getAddress());
            }
        }
    }

    /**
     * Returns the first city in list order whose name appears case-insensitively anywhere in the
     * address, e.g. address "North Springfield" matches a city named "springfield". Returns null
     * for an empty list or no match.
     */
    private City findCity(String address){
        if (Utilities.isValidList(cities)){
            for (City city : cities){
                if (address.toLowerCase().contains(city.getCityName().toLowerCase()))
                    return city;
            }
        }
        return null;
    }

    /**
     * Same substring rule within one city: the name "Old Market East" matches a district "Old
     * Market" if that district comes first. Returns null for a null city, an invalid name or a
     * city without districts.
     */
    private District findDistrict(City city, String districtName){
        if (city!=null && Utilities.isValidString(districtName) && Utilities.isValidList(city.getDistricts())){
            for (District district : city.getDistricts()){
                if (districtName.toLowerCase().contains(district.getDistrictName().toLowerCase()))
                    return district;
            }
        }
        return null;
    }




    /**
     * Fetches cities with their districts plus unit types in one call. On success it stores the
     * lists, maps an edited request onto them and then attaches the three picker listeners; error
     * and failure still run the mapping so an edited request at least shows its address.
     */
    private void getCities() {
        // Looks the bar up again in case the base class did not find it.
        if (progressBar == null){
            progressBar = view.findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface.getInstance().getDropDownCitiesAndUnitTypesList(new ApiInterface.NetworkCallback<CityDistrictUnitTypesResponse>() {
            @Override
            public void onSuccess(CityDistrictUnitTypesResponse result) {
                progressBar.setVisibility(View.GONE);
                // The server message is shown whatever the status is.
                String message = result.getMessage();
                if (Utilities.isValidString(message)){
                    Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
                }
                // A non-success status leaves the lists null and the rows without listeners.
                if (ApiInterface.getInstance().isSuccessful(result.getStatus())){
                    CitiesAndUnitTypes citiesAndUnitTypes = result.getData();
                    cities = citiesAndUnitTypes.getCities();
                    citiesNames = citiesAndUnitTypes.getCitiesNames();
                    unitTypes = citiesAndUnitTypes.getUnitTypes();
                    unitTypesNames = citiesAndUnitTypes.getUnitTypesNames();
                    updateEditCityAndDistrict();
                    itemCity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utilities.isValidList(citiesNames))
                                CitiesManager.getInstance().showCitiesDialog(getActivity(), cities, citiesClickObserver);
                        }
                    });
                    itemDistrict.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Districts come from the selected city, so this does nothing until a
                            // city is picked or matched.
                            if (selectedCity!=null){
                                List<String> districtsNames = selectedCity.getDistrictsNames();
                                List<District> districts = selectedCity.getDistricts();
                                if (Utilities.isValidList(districtsNames))
                                    CitiesManager.getInstance().showDistrictsDialog(getActivity(), districts, districtsClickObserver);
                            }
                        }
                    });
                    itemUnitType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utilities.isValidList(unitTypesNames))
                                new MaterialDialog.Builder(getActivity())
                                        .items(unitTypesNames)
                                        .title(R.string.choose_unit_type)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                                // which indexes unitTypesNames; it points at the
                                                // same entry in unitTypes only because the two lists
                                                // share order.
                                                selectedUnitType = unitTypes.get(which);
                                                unitTypeId = selectedUnitType.getUnitTypeID();
                                                tvUnitType.setText(text.toString());

                                            }
                                        })
                                        .show();
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                AddRequestFragment.this.onError(message);
                updateEditCityAndDistrict();
            }

            @Override
            public void onFailure(Throwable t) {
                AddRequestFragment.this.onFailure(t);
                updateEditCityAndDistrict();
            }
        });
    }

    /**
     * Picking a city clears the district, since districts belong to one city and a stale
     * districtId would let the add button pass.
     */
    CitiesList.CitiesListClickObserver citiesClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface object) {
            CitiesManager.getInstance().hideCitiesDialog();
            selectedCity = (City) object;
            cityId = selectedCity.getCityID();
            tvCityValue.setText(selectedCity.getCityName());
            selectedDistrict = null;
            districtId = null;
            tvDistrictValue.setText("");
        }
    };

    /**
     * Reuses the city observer interface for the district dialog; here onCitySelected receives a
     * District.
     */
    CitiesList.CitiesListClickObserver districtsClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface object) {
            CitiesManager.getInstance().hideDistrictsDialog();
            selectedDistrict = (District) object;
            districtId = selectedDistrict.getDistrictID();
            tvDistrictValue.setText(selectedDistrict.getDistrictName());
        }
    };

    /**
     * Shared by add and update; after showing any server message, going back closes the form.
     */
    @Override
    public void onSuccess(GeneralResponse result) {
        super.onSuccess(result);
        String message = result.getMessage();
        if (Utilities.isValidString(message)){
            Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
        }
        MainAppBar.getInstance().getActivity().onBackPressed();
    }
}
