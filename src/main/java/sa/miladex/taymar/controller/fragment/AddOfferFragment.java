/*
 * Builds and runs the form for creating or editing a property offer, sending it to the server
 * through ApiInterface and then uploading its images. onCreateView parses an optional JSON offer,
 * binds the fixed rows in findViews, starts loading cities and unit types, then calls toggleViews
 * to inflate the type-specific rows and bind their fields, and finally fills them from the parsed
 * offer if there is one. unitTypeId is shared state that decides which layout is inflated and
 * which fields are read on submit and written on populate. Submitting validates in onClick, builds
 * an Advertisement in getAdvertisementToServer, and calls addOffer or updateOffer; after success,
 * uploadImages sends the adapter's images under the offer id. Location results come back from
 * MapsActivity, and photos come from the camera or gallery through RxImagePicker, both into
 * onActivityResult or prepareImage.
 */
package sa.miladex.taymar.controller.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mlsdev.rximagepicker.RxImageConverters;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.AddItemActivity;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.activity.MapsActivity;
import sa.miladex.taymar.controller.adapter.AddOfferImagesAdapter;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.manager.CitiesManager;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.CitiesAndUnitTypes;
import sa.miladex.taymar.model.CityDistrictUnitTypesResponse;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.UnitType;
import sa.miladex.taymar.model.dropdownlist.City;
import sa.miladex.taymar.model.dropdownlist.District;
import sa.miladex.taymar.model.dropdownlist.ListingInterface;
import sa.miladex.taymar.model.offer.AddOfferResponse;
import sa.miladex.taymar.model.offer.Image;
import sa.miladex.taymar.model.offer.UploadBody;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.AutoRepeatButton;
import sa.miladex.taymar.view.BitmapHelper;
import sa.miladex.taymar.view.CitiesList;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomEditText;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.ImageBase64;
import sa.miladex.taymar.view.MainAppBar;
import sa.miladex.taymar.view.addoffer.AddOfferObserver;
import sa.miladex.taymar.view.addoffer.AddOfferTypesView;

/**
 * The fragment is its own network callback for adding an offer: submitAdvertisement passes this to
 * addOffer, so the server reply arrives in onSuccess(AddOfferResponse) below. It also handles
 * clicks on the add, agree and privacy controls, and is told by AddOfferTypesView which unit type
 * the user picked.
 */
public class AddOfferFragment extends BaseFragment<AddOfferResponse> implements View.OnClickListener, AddOfferObserver {

    /**
     * Holds the full form. It is hidden while the unit-type list is showing and made visible once
     * a type is chosen or an existing offer is loaded; isFillingData depends on this switch.
     */
    LinearLayout llAddOfferFullForm;
    private CustomButton btnAdd, btnAgree, btnAgreeReadPrivacy;
    private LinearLayout offerContainer;
    private LinearLayout clickHereView;
    private RelativeLayout confirmLayout;
    private CustomTextView tvConfirm;
    private CustomTextView tvCityValue, tvDistrictValue, tvClickHere, tvAdvertiserValue;
    private CustomTextView textSearchWithPhone;
    private CustomTextView tvPrivacyClickHere;
    private ProgressBar progressBar;
    /**
     * latLng is the offer location and must be set before the add button passes validation;
     * latLngOrg is optional. Both are set from MapsActivity results or from the loaded offer.
     */
    private LatLng latLng, latLngOrg;
    private SupportMapFragment mapFragment, mapOrganization;
    private View itemLocation, mapContainer, itemOrganizationLocation, mapOrganizationContainer;
    /**
     * Offer parsed from offerString in onCreateView. A non-null value puts the form in edit mode:
     * rows are filled from it, the delete button is shown, and submit goes through updateOffer
     * with its id.
     */
    private Advertisement ad;
    private LinearLayout addActionsContainer;
    private View layoutSuccessUnderProcessOffer;
    private View layoutPrivacyContainerOffer;
    private FrameLayout flPrivacyPolicyContainer;

    /**
     * cities, unitTypes and their name lists are filled by getCities. unitTypes and unitTypesNames
     * are read by the same index in onAddOfferTypeSelected, so they must stay in matching order.
     */
    private List<City> cities;
    private List<UnitType> unitTypes;
    private List<String> citiesNames;
    private List<String> unitTypesNames;
    /**
     * Stores the English key Owner, Developer or Mediator, not the label shown to the user;
     * onClick treats an empty value as invalid.
     */
    private String selectedAdvertiserType;

    private UnitType selectedUnitType;
    private City selectedCity;
    private District selectedDistrict;

    /**
     * Request codes that let onActivityResult tell the offer location pick apart from the
     * organization location pick, as both open the same MapsActivity.
     */
    public static final int REQUEST_LOCATION_CODE = 9090;
    public static final int REQUEST_ORG_LOCATION_CODE = 9080;

    /**
     * Decides both the inflated layout and which fields are read and written: 1 and 2 use the
     * apartment rows, 3 to 5 the villa rows, and 60, 70, 80 and 90 each have their own branch. It
     * starts at 1 in onCreateView.
     */
    private long unitTypeId;
    /**
     * Boxed so that null can mean nothing selected; choosing a new city sets districtId back to
     * null, and onClick refuses to submit while it is null.
     */
    private Long cityId;
    private Long districtId;
    public static final int TAKE_PHOTO_CODE = 8080;
    /**
     * Maximum width and height passed to BitmapHelper.decodeFile when a picked image is decoded
     * before Base64 encoding.
     */
    public static final int IMAGE_FIXED_SIZE = 500;
    AddOfferImagesAdapter imagesAdapter;
    private Uri outputFileUri;
    private LayoutInflater inflater;
    private List<View> differentViews;
    /**
     * Target file for a camera capture. It is created when the images title is tapped and filled
     * by RxImageConverters.uriToFile in takePhotoInternally.
     */
    private File newfile;
    /**
     * Request body for uploadImages, created once per view in onCreateView and reused with a new
     * key id and image list on each upload.
     */
    private UploadBody uploadBody;
    /**
     * Created empty in onCreateView before findViews hands it to the adapter; uploadImages later
     * replaces it with the adapter's own list.
     */
    private List<Image> imagesList;
    /**
     * Only the most recent camera or gallery subscription is kept here, and onDestroy disposes it.
     */
    private Disposable galleryDisposal;
    /**
     * Path built from the pictures folder plus imageName; gallery copies are written to this path
     * with _0, _1 and so on appended.
     */
    private String fileName;
    MaterialDialog progressDialog;
    private String imageName;
    private Disposable disposableUpload;
    private LinearLayout imagesContainer;
    public static final String TAYMAR_IMAGES = "taymar_images";
    private String offerString;
    /**
     * When true, the button reads save, the confirmation step is skipped, the offer is sent with
     * the draft flag set, and success closes the screen without the success panel.
     */
    private boolean isFromDrafts=false;

    /**
     * General feature switches read by getAdvertisementToServer. findApartmentViews points four of
     * them at the apartment rows, so they can refer to different row views depending on the type.
     */
    private SwitchCompat switchRealEstate, switchAramco,
            switchHasServantRoom, switchHasDriverRoom,
            switchHasStore, switchHasSpecialParkingSpace, switchHasLaundryRoom,
            switchHasSwimmingPool, switchHasAirConditioners, switchHasFurniture,
            switchHasFurnituredKitchen, switchHasBasement, switchHasElevator,
            switchHasExtension, switchHasCameras, switchHasFireSystem, switchHasSecurityGuard;

    private SwitchCompat switchBuildingHasBasement, switchRestHasChildsPlayingAreas, switchRestHasFamilySection,
            switchRestHasFootballStadium, switchRestHasSpecialParking;

    private View itemUnitType, itemAdvertiser, itemBuildingArea, itemStreetWidth, itemBuildingFloorsCount,
            itemDistrict, itemPrice, itemNetArea, itemLandArea, itemTotalArea,
            itemMobile1, itemUnitsCount, itemDirection,
            itemFloorsCount, itemFlatsCount, itemRealState, itemAramco,
            itemHasServantRoom, itemHasDriverRoom, itemHasStore, itemHasSpecialParkingSpace,
            itemHasLaundryRoom, itemHasSwimmingPool, itemHasAirConditioners,
            itemHasFurniture, itemHasFurnituredKitchen, itemHasBasement, itemHasElevator,
            itemHasExtension, itemHasCameras, itemHasFireSystem, itemHasSecurityGuard,
            itemBuildingHasBasement, itemBuildingFlatsCount, itemBuildingParkingSpacesCount,
            itemBuildingShopsCount, itemBuildingAnnualIncome, itemCity, itemOrganizationName,
            itemFacebook, itemTwitter, itemInstagram, itemWebsite, itemEmail, itemLandDirection,
            itemLandStreetWidth, itemLandDepth, itemLandLengthOnTheStreet, itemRestBedroomsCount,
            itemRestToiletsCount, itemRestHallsCount, itemRestSettingAreasCount,
            itemRestKitchensCount, itemRestEatingRoomsCount, itemRestSwimmingPoolsCount,
            itemRestMashabsCount, itemRestHasFootballStadium, itemRestHasChildsPlayingAreas,
            itemRestHasFamilySection, itemRestHasSpecialParkingSpace, itemFarmMashabsCount,
            itemFarmWellsCount, itemFarmPalmsCount, itemMobile2, itemMobile3, itemImages,
            itemApartmentBedRooms, itemApartmentToilets, itemApartmentHalls, itemApartmentSettingAreas,
            itemApartmentKitchens, itemApartmentEatingRooms, itemApartmentHasServantRoom, itemApartmentHasStore,
            itemApartmentHasSpecialParkingSpace, itemApartmentHasLaundryRoom,
            itemAdvertiserName;
    /**
     * Row that shows the offer id; populateData fills it for an existing offer and onCreateView
     * hides it for a new one.
     */
    View offerIdHeader;

    /**
     * Edit fields bound by findOfferViews. Any row missing from the inflated layout leaves its
     * field null, which is why onClick checks etNetArea and etLandArea for null.
     */
    private CustomEditText etAdvertiserName, etPrice, etOrganizationName, etFacebook, etTwitter, etInstagram,
            etWebsite, etEmail, etAreaFrom, etAreaTo, etPriceFrom, etPriceTo, etMobile1,
            etUnitsCount, etStreetWidth, etFloorsCount, etFlatsCount, etTotalArea, etNetArea;
    private CustomEditText etMobile2, etMobile3;

    private CustomEditText etApartmentBedroomsCount, etApartmentToiletsCount, etApartmentHalls, etApartmentSettingAreas,
            etApartmentKitchens, etApartmentEatingRooms;

    private CustomEditText etBuildingArea, etLandArea, etAnnualIncome, etBuildingFloorsCount, etShopsCount,
            etParkingSpacesCount;

    private CustomEditText etLengthOnStreet, etLandDepth;
    private CustomEditText etRestBedroomsCount, etRestHallsCount, etRestKitchensCount, etRestEatingRoomsCount,
            etRestSettingsCount, etRestSwimmingPoolsCount, etRestToiletsCount, etRestMashabsCount;
    private CustomEditText etFarmMashabsCount, etFarmWellsCount, etFarmPalmsCount;
    /**
     * Text views, not edit fields, that hold chosen values; etDirection and etLandDirectionValue
     * are set only through a picker or a default.
     */
    private CustomTextView tvUnitType, etDirection, etLandDirectionValue;
    private SwitchCompat switchApartmentHasServantRoom, switchApartmentHasStore,
            switchApartmentHasSpecialParking, switchApartmentHasLaundryRoom;
    private CustomEditText etNote;
    /**
     * A new city makes any chosen district stale, so the district and its id are cleared; the user
     * must pick a district again before onClick accepts the form.
     */
    CitiesList.CitiesListClickObserver citiesClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface object) {
            CitiesManager.getInstance().hideCitiesDialog();
            selectedCity = (City) object;
            cityId = selectedCity.getCityID();
            tvCityValue.setText(selectedCity.getCityName());
            tvCityValue.setTextColor(getResources().getColor(R.color.colorGray));
            selectedDistrict = null;
            districtId = null;
            tvDistrictValue.setText("");
        }
    };

    /**
     * Stores the chosen district and its id; only reachable once a city is selected, since the
     * district row does nothing while selectedCity is null.
     */
    CitiesList.CitiesListClickObserver districtsClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface object) {
            CitiesManager.getInstance().hideDistrictsDialog();
            selectedDistrict = (District) object;
            districtId = selectedDistrict.getDistrictID();
            tvDistrictValue.setText(selectedDistrict.getDistrictName());
            tvDistrictValue.setTextColor(getResources().getColor(R.color.colorGray));
        }
    };
    AddOfferTypesView addOfferTypesListView;
    private OnListInteractionListener listInteractionListener;

    /**
     * Sets the title and value of a row containing tvItemTitle and tvItemValue and returns the
     * value view so the caller can keep a reference to it. The caller must pass a row that exists
     * in the current layout.
     */
    private CustomTextView setText(View view, String title, String value) {
        ((CustomTextView) view.findViewById(R.id.tvItemTitle)).setText(title);
        CustomTextView tv = ((CustomTextView) view.findViewById(R.id.tvItemValue));
        tv.setText(value);
        return tv;
    }

    /**
     * Binds a numeric row and returns its edit field, or null when the row is absent from the
     * layout, which is how type-specific fields end up null. With enableNumberControls the field
     * cannot be typed into and only the plus and minus buttons change it.
     */
    private CustomEditText setTextAndNumberControl(View view, String title, boolean enableNumberControls) {
        CustomEditText etValue = null;
        if (view != null) {
            ((CustomTextView) view.findViewById(R.id.tvItemTitle)).setText(title);
            final CustomEditText text = etValue = ((CustomEditText) view.findViewById(R.id.etItemValue));
            // Empty fields show 0 as a hint; the plus and minus handlers also read an empty field
            // as 0.
            text.setHint("0");
            if (enableNumberControls) {
                // Disabling focus and clicks keeps the keyboard away, so with number controls the
                // value only changes through the buttons or through setText calls in populateData.
                text.setEnabled(false);
                text.setFocusable(false);
                text.setFocusableInTouchMode(false);
                text.setClickable(false);
                text.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) text.getLayoutParams();
                // Converts 50 dp to pixels for the current screen: at a density of 2.0 the field
                // becomes 100 px wide, leaving room for the buttons beside it.
                layoutParams.width =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
                text.setLayoutParams(layoutParams);

                // AutoRepeatButton is used for both buttons, so holding one can fire its click
                // handler repeatedly.
                AutoRepeatButton btnPlusNumberItem = view.findViewById(R.id.btnPlusNumberItem);
                AutoRepeatButton btnMinusNumberItem = view.findViewById(R.id.btnMinusNumberItem);
                btnPlusNumberItem.setVisibility(View.VISIBLE);
                btnMinusNumberItem.setVisibility(View.VISIBLE);

                btnPlusNumberItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty text counts as 0, so the first plus press turns an empty field
                        // into 1.
                        int count = Integer.parseInt(text.getText().length() > 0 ? text.getText().toString() : "0");
                        text.setText("" + (count + 1));
                    }
                });

                btnMinusNumberItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int count = Integer.parseInt(text.getText().length() > 0 ? text.getText().toString() : "0");
                        // Minus stops at zero: 3 becomes 2, while 0 stays 0, so the count never
                        // goes negative.
                        text.setText("" + (count > 0 ? count - 1 : 0));
                    }
                });
            }
        }
        return etValue;
    }

    /**
     * Free-entry numeric row without plus and minus buttons, used for price, areas and phone
     * numbers.
     */
    private CustomEditText setTextAndNumberControl(View view, String title) {
        return setTextAndNumberControl(view, title, false);
    }

    /**
     * Binds a row for free text, switching the input type to plain text and setting its hint;
     * returns null when the row is absent.
     */
    private CustomEditText setTextAndInputTypeText(View view, String title, String hint) {
        CustomEditText etValue = null;
        if (view != null) {
            ((CustomTextView) view.findViewById(R.id.tvItemTitle)).setText(title);
            etValue = ((CustomEditText) view.findViewById(R.id.etItemValue));
            etValue.setHint(hint);
            etValue.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        return etValue;
    }

    /**
     * Binds a switch row, sets its title and starting state, and returns the switch so
     * getAdvertisementToServer can read it later.
     */
    private SwitchCompat setText(View view, String title, boolean selected) {
        ((CustomTextView) view.findViewById(R.id.tvItemTitle)).setText(title);
        SwitchCompat tv = ((SwitchCompat) view.findViewById(R.id.switchValue));
        tv.setChecked(selected);
        return tv;
    }

    /**
     * Binds the parts of the screen that do not depend on the unit type. It must run before
     * toggleViews, which adds rows into offerContainer, and before populateData, which writes into
     * the maps, the adapter and offerIdHeader.
     */
    private void findViews(View view) {
        btnAdd = view.findViewById(R.id.btnAdd);
        confirmLayout = view.findViewById(R.id.confirmLayout);
        layoutSuccessUnderProcessOffer = view.findViewById(R.id.layoutSuccessUnderProcessOffer);
        layoutPrivacyContainerOffer = view.findViewById(R.id.layoutPrivacyContainerOffer);
        tvConfirm = view.findViewById(R.id.tvConfirm);
        clickHereView = view.findViewById(R.id.clickHereView);
        tvClickHere = view.findViewById(R.id.tvClickHere);
        textSearchWithPhone = view.findViewById(R.id.textSearchWithPhone);
        tvPrivacyClickHere = view.findViewById(R.id.tvPrivacyClickHere);
        btnAgree = view.findViewById(R.id.btnAgree);
        btnAgreeReadPrivacy = view.findViewById(R.id.btnAgreeReadPrivacy);
        progressBar = view.findViewById(R.id.progress_bar_AddOffer);
        addActionsContainer = view.findViewById(R.id.addActionsContainer);
        flPrivacyPolicyContainer = view.findViewById(R.id.flPrivacyPolicyContainer);
        itemUnitType = view.findViewById(R.id.itemUnitType);
        // The arrow is hidden because the unit type is picked from the type list, not by tapping
        // this row.
        itemUnitType.findViewById(R.id.imgArrow).setVisibility(View.INVISIBLE);
        tvUnitType = itemUnitType.findViewById(R.id.tvItemValue);
        ((CustomTextView) itemUnitType.findViewById(R.id.tvItemTitle)).setText(getActivity().getString(R.string.unit_type));
        // Default label matches the default unitTypeId of 1 set in onCreateView.
        tvUnitType.setText(Utilities.context.getString(R.string.apartment));
        offerIdHeader = view.findViewById(R.id.addOfferFragment_offerIdHeader);
        offerContainer = view.findViewById(R.id.offerContainer);

        itemLocation = view.findViewById(R.id.itemLocation);
        mapContainer = itemLocation.findViewById(R.id.offer_list_map);
        // The map stays hidden until a location exists, either from a MapsActivity result or from
        // a loaded offer.
        mapContainer.setVisibility(View.GONE);

        // Both the row and the map overlay start MapsActivity with requestLocation; the chosen
        // point comes back in onActivityResult under REQUEST_LOCATION_CODE.
        itemLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapsActivity.class).putExtra("requestLocation", true);
                startActivityForResult(intent, REQUEST_LOCATION_CODE);
            }
        });

        itemLocation.findViewById(R.id.mapOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapsActivity.class).putExtra("requestLocation", true);
                startActivityForResult(intent, REQUEST_LOCATION_CODE);
            }
        });


        // Same setup as the offer location, but results return under REQUEST_ORG_LOCATION_CODE and
        // fill latLngOrg.
        itemOrganizationLocation = view.findViewById(R.id.itemOrganizationLocation);
        mapOrganizationContainer = itemOrganizationLocation.findViewById(R.id.offer_list_map);
        mapOrganizationContainer.setVisibility(View.GONE);

        itemOrganizationLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapsActivity.class).putExtra("requestLocation", true);
                startActivityForResult(intent, REQUEST_ORG_LOCATION_CODE);
            }
        });

        itemOrganizationLocation.findViewById(R.id.mapOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapsActivity.class).putExtra("requestLocation", true);
                startActivityForResult(intent, REQUEST_ORG_LOCATION_CODE);
            }
        });

        itemImages = view.findViewById(R.id.itemImages);

        rvImagesAddOffer = view.findViewById(R.id.rvImagesAddOffer);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvImagesAddOffer.setLayoutManager(mLayoutManager);
        // The adapter is given the list created in onCreateView and the offer id, or -1 for a new
        // offer, and holds every image that uploadImages later sends.
        imagesAdapter = new AddOfferImagesAdapter(rvImagesAddOffer, imagesList, getActivity(),
                ad != null ? ad.getAdID() : -1L);
        rvImagesAddOffer.setAdapter(imagesAdapter);
        rvImagesAddOffer.setItemAnimator(new DefaultItemAnimator());

        imagesContainer = itemImages.findViewById(R.id.imagesContainer);
        // Tapping the images title prepares the camera target: it creates the pictures subfolder
        // if missing, builds fileName from it and imageName, and creates newfile before showing
        // the camera or gallery choice.
        itemImages.findViewById(R.id.tvItemTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pictures = Environment.getExternalStoragePublicDirectory (
                        Environment.DIRECTORY_PICTURES) + "/picFolder/";
                File newdir = new File(pictures);
                newdir.mkdirs();
                fileName = pictures + imageName;
                newfile = new File(fileName);
                takeImage();
            }
        });

        etNote = view.findViewById(R.id.etNote);

        // Drafts save directly, so the button label changes to match.
        if (isFromDrafts) {
            btnAdd.setText(getString(R.string.save));
        }
        btnAdd.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        tvPrivacyClickHere.setOnClickListener(this);
        btnAgreeReadPrivacy.setOnClickListener(this);

        // Maps are looked up among child fragments and may be null; populateData checks for null
        // before using them.
        mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        mapOrganization = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapOrganization));

        // Uses this.view, the layout inflated in onCreateView, to find the type list and the full
        // form, and registers this fragment to be told which type is chosen.
        addOfferTypesListView = this.view.findViewById(R.id.addOfferTypesList);
        addOfferTypesListView.setAddOfferObserver(this);

        llAddOfferFullForm = this.view.findViewById(R.id.llAddOfferFullForm);

        // Puts the privacy policy fragment into its container through the activity's fragment
        // manager; commitAllowingStateLoss avoids an exception if the activity state was already
        // saved.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.flPrivacyPolicyContainer, new PrivacyPolicyFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Shown after a successful add or update. Drafts leave at once; otherwise it updates the title
     * when editing, hides the delete button, and replaces every panel with the success panel,
     * whose tap closes the screen.
     */
    private void onOfferSucceeded(final boolean isFromUpdate) {
        if (isFromDrafts) {
            onUnderProcessOfferClicked(isFromUpdate);
        }
        else {
            if (getActivity() instanceof AddItemActivity) {
                if (ad!=null) {
                    ((AddItemActivity) getActivity()).setTitle(ad.getUniteTypeName() + (isFromDrafts ? " " + getString(R.string.draft_add_title) : ""));
                }
                ((AddItemActivity) getActivity()).hideRightButton();

            }
            // Hiding the confirmation, actions and privacy panels leaves only the success panel
            // visible.
            confirmLayout.setVisibility(View.GONE);
            addActionsContainer.setVisibility(View.GONE);
            layoutPrivacyContainerOffer.setVisibility(View.GONE);
            layoutSuccessUnderProcessOffer.setVisibility(View.VISIBLE);
            layoutSuccessUnderProcessOffer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUnderProcessOfferClicked(isFromUpdate);
                }
            });
        }
    }

    /**
     * Closes the screen. After an update it also posts a back press to the main app bar's activity
     * 400 ms later, so that press happens after this activity's finish has been requested.
     */
    private void onUnderProcessOfferClicked(boolean isFromUpdate) {
        if (isFromUpdate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = MainAppBar.getInstance().getActivity();
                    activity.onBackPressed();
                }
            }, 400);
        }
        getActivity().finish();
    }

    /**
     * Routes the add, agree and privacy controls. The add button runs every required-field check,
     * marks each failing field red and only then decides, so the user sees all missing fields at
     * once rather than the first one.
     */
    @Override
    public void onClick(View view) {
        if (view == btnAdd) {
            boolean isValid = true;

            if (!Utilities.isValidString(etPrice.getText().toString())) {
                etPrice.setHint("أدخل السعر");
                etPrice.setHintTextColor(Color.RED);
                isValid = false;
            }

            // etNetArea and etLandArea are null when the current layout has no such row, and then
            // they are not required.
            if (etNetArea != null && !Utilities.isValidString(etNetArea.getText().toString())) {
                etNetArea.setHint("أدخل المساحة");
                etNetArea.setHintTextColor(Color.RED);
                isValid = false;
            }

            if (etLandArea != null && !Utilities.isValidString(etLandArea.getText().toString())) {
                etLandArea.setHint("أدخل المساحة");
                etLandArea.setHintTextColor(Color.RED);
                isValid = false;
            }

            // Only the title of the location row turns red, since there is no text value to mark.
            if (latLng == null) {
                ((CustomTextView) itemLocation.findViewById(R.id.tvItemTitle)).setTextColor(Color.RED);
                isValid = false;
            }

            if (!Utilities.isValidString(selectedAdvertiserType)) {
                tvAdvertiserValue.setTextColor(Color.RED);
                isValid = false;
            }

            // unitTypeId starts at 1 and comes from a unit type after that, so this check fails
            // only if a non-positive id was set.
            if (unitTypeId <= 0) {
                tvUnitType.setText("اختر نوع الوحدة");
                tvUnitType.setTextColor(Color.RED);
                isValid = false;
            }

            // A null district also flags the city, because a district can only be picked after a
            // city.
            if (districtId == null) {
                tvDistrictValue.setText("اختر الحي");
                tvCityValue.setText("اختر المدينة");
                tvDistrictValue.setTextColor(Color.RED);
                tvCityValue.setTextColor(Color.RED);
                isValid = false;
            }

            // With missing fields the user sees a message and nothing is sent. Otherwise drafts
            // are sent at once, while other offers first show the confirmation panel, whose agree
            // button sends them.
            if (!isValid) {
                Utilities.showMessage(getActivity(), "أكمل البيانات المطلوبة");
            } else {
                if (isFromDrafts) {
                    submitAdvertisement();
                } else {
                    addActionsContainer.setVisibility(View.GONE);
                    layoutSuccessUnderProcessOffer.setVisibility(View.GONE);
                    layoutPrivacyContainerOffer.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (view == btnAgree || view == btnAgreeReadPrivacy) {
            submitAdvertisement();
        } else if (view == tvPrivacyClickHere) {
            confirmLayout.setVisibility(View.GONE);
            addActionsContainer.setVisibility(View.GONE);
            layoutSuccessUnderProcessOffer.setVisibility(View.GONE);
            layoutPrivacyContainerOffer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The local ad holds the form values and shadows the field this.ad, which holds the offer
     * being edited. An update needs both a non-empty offerString and a parsed offer; its id is
     * copied into the new object. Otherwise addOffer is called with this fragment as callback.
     */
    private void submitAdvertisement() {
        Advertisement ad = getAdvertisementToServer();
        progressBar.setVisibility(View.VISIBLE);
        if (Utilities.isValidString(offerString) && this.ad != null) {
            ad.setAdID(this.ad.getAdID());
            Logger.i("Update Offer", "Req Body: " + ad);
            ApiInterface.getInstance().updateOffer(AppPreference.getInstance().getSavedUser().getAccessToken(),
                    ad, new ApiInterface.NetworkCallback<GeneralResponse>() {
                        @Override
                        public void onSuccess(GeneralResponse result) {
                            // Skipping work when getActivity is null avoids touching views after
                            // the fragment has left its activity.
                            if (getActivity() != null) {
                                progressBar.setVisibility(View.GONE);
                                String message = result.getMessage();
                                // Images upload and the success screen appears only when the reply
                                // carries a message; a reply with an empty message leaves the
                                // progress bar hidden and the form as it was.
                                if (Utilities.isValidString(message)) {
                                    uploadImages(AddOfferFragment.this.ad.getAdID());
                                    Utilities.showMessage(getActivity(), message);
                                    onOfferSucceeded(true);
                                }
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (getActivity() != null) {
                                // Errors are passed on to the BaseFragment handlers through
                                // AddOfferFragment.this, because inside this anonymous callback
                                // plain onError would call the callback's own method.
                                AddOfferFragment.this.onError(message);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (getActivity() != null) {
                                AddOfferFragment.this.onFailure(t);
                            }
                        }
                    });
        } else {
            ApiInterface.getInstance().addOffer(AppPreference.getInstance().getSavedUser().getAccessToken(), ad, this);
        }
    }

    /**
     * Copies the form into a new Advertisement: common fields first, then only the fields of the
     * branch chosen by unitTypeId. Later branches can overwrite earlier values; for example type
     * 60 sets floors and flats from its building rows, replacing what the common rows wrote.
     */
    private Advertisement getAdvertisementToServer() {
        Advertisement ad = new Advertisement();
        ad.setUnitTypeID(unitTypeId);
        ad.setDraft(isFromDrafts);
        // The city and district are read from the labels, not from selectedCity, so a loaded offer
        // whose names were only set as text still sends them.
        String cityName = tvCityValue.getText().toString().trim();
        ad.setCityName(cityName);
        String districtName = tvDistrictValue.getText().toString();
        ad.setDistrictID(districtId);
        ad.setDistrictName(districtName.trim());
        ad.setIsCertifiedFromAramco(switchAramco.isChecked());
        ad.setIsCertifiedFromRealStateFund(switchRealEstate.isChecked());
        ad.setHasServantRoom(switchHasServantRoom.isChecked());
        ad.setHasDriverRoom(switchHasDriverRoom.isChecked());
        ad.setHasStore(switchHasStore.isChecked());
        ad.setHasSpecialParkingSpace(switchHasSpecialParkingSpace.isChecked());
        ad.setHasLaundryRoom(switchHasLaundryRoom.isChecked());
        ad.setHasSwimmingPool(switchHasSwimmingPool.isChecked());
        ad.setHasAirConditioners(switchHasAirConditioners.isChecked());
        ad.setHasFurniture(switchHasFurniture.isChecked());
        ad.setHasFurnituredKitchen(switchHasFurnituredKitchen.isChecked());
        ad.setHasBasement(switchHasBasement.isChecked());
        ad.setHasElevator(switchHasElevator.isChecked());
        ad.setHasExtension(switchHasExtension.isChecked());
        ad.setHasCameras(switchHasCameras.isChecked());
        ad.setHasFireSystem(switchHasFireSystem.isChecked());
        ad.setHasSecurityGuard(switchHasSecurityGuard.isChecked());
        ad.setDescription(etNote.getText().toString().trim());
        ad.setMobile1(etMobile1.getText().toString().trim());
        ad.setUnitsCount(etUnitsCount.getText().toString().trim());
        ad.setStreetWidth(etStreetWidth.getText().toString().trim());
        ad.setDirection(etDirection.getText().toString().trim());
        ad.setFloorsCount(etFloorsCount.getText().toString().trim());
        ad.setFlatsCount(etFlatsCount.getText().toString().trim());
        ad.setMobile2(etMobile2.getText().toString().trim());
        ad.setMobile3(etMobile3.getText().toString().trim());
        ad.setOrganizationName(etOrganizationName.getText().toString().trim());
        ad.setFacebook(etFacebook.getText().toString().trim());
        ad.setTwitter(etTwitter.getText().toString().trim());
        ad.setInstagram(etInstagram.getText().toString().trim());
        ad.setWebsite(etWebsite.getText().toString().trim());
        ad.setEmail(etEmail.getText().toString().trim());
        // Joins the two labels: city X and district Y give "X, Y".
        ad.setFullAddress(cityName + ", " + districtName);
        // Relies on onClick having rejected an empty price before this method is reached.
        ad.setPrice(Long.parseLong(etPrice.getText().toString().trim()));
        ad.setAdvertiserName(etAdvertiserName.getText().toString().trim());
        // Coordinates are sent as strings by concatenation; a latitude of 24.5 becomes "24.5". The
        // organization location is left unset when none was picked.
        if (latLng != null) {
            ad.setLat("" + latLng.latitude);
            ad.setLng("" + latLng.longitude);
        }
        if (latLngOrg != null) {
            ad.setOrganizationLat("" + latLngOrg.latitude);
            ad.setOrganizationLng("" + latLngOrg.longitude);
        }
        ad.setAdvertiserType(selectedAdvertiserType);

        // Area values are sent only when typed in, so an empty total area leaves that field unset
        // rather than failing to parse.
        if (unitTypeId == 1 || unitTypeId == 2) {
            String totalArea = etTotalArea.getText().toString().trim();
            String netArea = etNetArea.getText().toString().trim();
            if (Utilities.isValidString(netArea)) {
                ad.setNetArea(Long.parseLong(netArea));
            }

            if (Utilities.isValidString(totalArea)) {
                ad.setTotalArea(Long.parseLong(totalArea));
            }

            ad.setBedRoomsCount(etApartmentBedroomsCount.getText().toString().trim());
            ad.setEatingRoomsCount(etApartmentEatingRooms.getText().toString().trim());
            ad.setHallsCount(etApartmentHalls.getText().toString().trim());
            ad.setKitchensCount(etApartmentKitchens.getText().toString().trim());
            ad.setSettingAreasCount(etApartmentSettingAreas.getText().toString().trim());
            ad.setToiletsCount(etApartmentToiletsCount.getText().toString().trim());
        } else if (unitTypeId == 3 || unitTypeId == 4 || unitTypeId == 5) {
            String buildingArea = etBuildingArea.getText().toString().trim();
            String landArea = etLandArea.getText().toString().trim();
            if (Utilities.isValidString(buildingArea)) {
                ad.setBuildingArea(Long.parseLong(buildingArea));
            }

            if (Utilities.isValidString(landArea)) {
                ad.setLandArea(Long.parseLong(landArea));
            }
            ad.setBedRoomsCount(etApartmentBedroomsCount.getText().toString().trim());
            ad.setEatingRoomsCount(etApartmentEatingRooms.getText().toString().trim());
            ad.setHallsCount(etApartmentHalls.getText().toString().trim());
            ad.setKitchensCount(etApartmentKitchens.getText().toString().trim());
            ad.setSettingAreasCount(etApartmentSettingAreas.getText().toString().trim());
            ad.setToiletsCount(etApartmentToiletsCount.getText().toString().trim());
        } else if (unitTypeId == 60) {
            ad.setHasBasement(switchBuildingHasBasement.isChecked());
            ad.setAnnualIncome(etAnnualIncome.getText().toString().trim());
            ad.setFlatsCount(etFlatsCount.getText().toString().trim());
            ad.setParkingSpacesCount(etParkingSpacesCount.getText().toString().trim());
            ad.setShopsCount(etShopsCount.getText().toString().trim());
            ad.setFloorsCount(etBuildingFloorsCount.getText().toString().trim());
        } else if (unitTypeId == 70) {
            ad.setDepth(etLandDepth.getText().toString().trim());
            ad.setDirection(etLandDirectionValue.getText().toString().trim());
            ad.setLengthsOnTheStreet(etLengthOnStreet.getText().toString().trim());
            ad.setStreetWidth(etStreetWidth.getText().toString().trim());
        } else if (unitTypeId == 80) {
            ad.setBedRoomsCount(etRestBedroomsCount.getText().toString().trim());
            ad.setEatingRoomsCount(etRestEatingRoomsCount.getText().toString().trim());
            ad.setHallsCount(etRestHallsCount.getText().toString().trim());
            ad.setKitchensCount(etRestKitchensCount.getText().toString().trim());
            ad.setMashabsCount(etRestMashabsCount.getText().toString().trim());
            ad.setSettingAreasCount(etRestSettingsCount.getText().toString().trim());
            ad.setSwimmingPoolsCount(etRestSwimmingPoolsCount.getText().toString().trim());
            ad.setToiletsCount(etRestToiletsCount.getText().toString().trim());
            ad.setHasChildsPlayingAreas(switchRestHasChildsPlayingAreas.isChecked());
            ad.setHasFamilySection(switchRestHasFamilySection.isChecked());
            ad.setHasFootballStadium(switchRestHasFootballStadium.isChecked());
            ad.setHasSpecialParkingSpace(switchRestHasSpecialParking.isChecked());
        } else if (unitTypeId == 90) {
            ad.setMashabsCount(etFarmMashabsCount.getText().toString().trim());
            ad.setPalmsCount(etFarmPalmsCount.getText().toString().trim());
            ad.setWellsCount(etFarmWellsCount.getText().toString().trim());
        }
        return ad;
    }

    /**
     * Returns this so it can be chained in the factory methods.
     */
    public AddOfferFragment setListInteractionListener(OnListInteractionListener listInteractionListener) {
        this.listInteractionListener = listInteractionListener;
        return this;
    }

    /**
     * Factory for an existing offer or draft. offerString and isFromDrafts must be set before
     * onCreateView, which reads both.
     */
    public static AddOfferFragment newInstance(OnListInteractionListener listener, String offerString, boolean isFromDrafts) {

        AddOfferFragment fragment = new AddOfferFragment();
        fragment.setListInteractionListener(listener);
        fragment.setOfferString(offerString);
        fragment.setFromDrafts(isFromDrafts);
        return fragment;
    }

    /**
     * Factory for a new offer: no offerString, so ad stays null and the unit-type list is shown
     * first.
     */
    public static AddOfferFragment newInstance(OnListInteractionListener listener) {

        AddOfferFragment fragment = new AddOfferFragment();
        fragment.setListInteractionListener(listener);
        return fragment;
    }

    /**
     * Builds the screen in a fixed order: parse the offer, create the upload body and image list,
     * inflate, bind the fixed rows, start loading cities, pick and inflate the type-specific rows,
     * then fill them. Each step needs the ones before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        if (offerString != null) {
            // A malformed offer string leaves ad null, so the screen falls back to the new-offer
            // form instead of crashing.
            try {
                ad = new Gson().fromJson(offerString, Advertisement.class);
            } catch (Exception e) {
                ad = null;
            }
        }

        // imagesList must exist before findViews, which hands it to the images adapter.
        uploadBody = new UploadBody();
        imagesList = new ArrayList<>();

        // The layout is stored in this.view before super.onCreateView runs; findViews and the
        // caller then use the view that super returns.
        this.view = inflater.inflate(R.layout.fragment_add_offer, container, false);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        findViews(view);
        // Loading is asynchronous; when it finishes, populateAdCityInfo matches the loaded offer's
        // city and district against the fresh lists.
        getCities();

        // unitTypeId = 1, by default
        unitTypeId = 1;
        // A loaded offer's positive type id replaces the default, so the matching rows are
        // inflated before populateData fills them.
        if (ad != null && ad.getUnitTypeID() > 0) {
            unitTypeId = ad.getUnitTypeID();
        }

        // Must come before populateData, which writes into the fields that toggleViews binds.
        toggleViews(unitTypeId);

        if (ad != null) {
            populateData(ad);
        } else {
            offerIdHeader.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Fills the form from an existing offer: skips the type list, shows the offer id, locks the
     * type row, and adds a delete action to the activity. It expects the offer to have parsable
     * lat and lng strings.
     */
    private void populateData(final Advertisement ad) {
        addOfferTypesListView.setVisibility(View.GONE);
        llAddOfferFullForm.setVisibility(View.VISIBLE);
        TextView tvItemTitle = offerIdHeader.findViewById(R.id.tvItemTitle);
        tvItemTitle.setText(getString(R.string.offer_id));
        offerIdHeader.findViewById(R.id.imgArrow).setVisibility(View.INVISIBLE);
        TextView tvItemValue = offerIdHeader.findViewById(R.id.tvItemValue);
        tvItemValue.setText("" + ad.getAdID());
        itemUnitType.setClickable(false);

        // Title and delete button are set only when hosted by AddItemActivity. Confirming deletion
        // calls deleteOffer; on success the screen closes and the main activity switches to bottom
        // item 0.
        if (getActivity() instanceof AddItemActivity) {
            ((AddItemActivity) getActivity()).setTitle(ad.getUniteTypeName() + (isFromDrafts ? " " + getString(R.string.draft_add_title) : ""));
            ((AddItemActivity) getActivity()).handleRightButton(getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(getActivity())
                            .title(Utilities.context.getString(R.string.confirm_delete))
                            .content(Utilities.context.getString(R.string.confirm_delete_offer_message))
                            .positiveText(Utilities.context.getString(R.string.ok))
                            .negativeText(Utilities.context.getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    ApiInterface.getInstance().deleteOffer(AppPreference.getInstance().getSavedUser().getAccessToken(),
                                            ad.getAdID(), new ApiInterface.NetworkCallback<GeneralResponse>() {
                                                @Override
                                                public void onSuccess(GeneralResponse result) {
                                                    if (getActivity() != null) {
                                                        progressBar.setVisibility(View.GONE);
                                                        Activity activity = MainAppBar.getInstance().getActivity();
                                                        String message = result.getMessage();
                                                        if (Utilities.isValidString(message)) {
                                                            Utilities.showMessage(activity, message);
                                                        }

                                                        // The main activity is taken from MainAppBar, not
                                                        // from getActivity, because this fragment's activity
                                                        // is being finished here.
                                                        getActivity().finish();
                                                        ((MainActivity) activity).onBottomItemSelected(0);
                                                    }
                                                }

                                                @Override
                                                public void onError(String message) {
                                                    if (getActivity() != null) {
                                                        AddOfferFragment.this.onError(message);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable t) {
                                                    if (getActivity() != null) {
                                                        AddOfferFragment.this.onFailure(t);
                                                    }
                                                }
                                            });
                                }
                            }).show();
                }
            });
        }

        tvCityValue.setText(ad.getCityName());

        tvUnitType.setText(ad.getUniteTypeName());
        tvDistrictValue.setText(ad.getDistrictName());
        switchAramco.setChecked(ad.getIsCertifiedFromAramco());
        switchRealEstate.setChecked(ad.getIsCertifiedFromRealStateFund());
        etNote.setText(ad.getDescription());
        etMobile1.setText(ad.getMobile1());
        // Nullable count fields fall back to an empty string so the row shows its hint instead of
        // old text.
        etUnitsCount.setText(ad.getUnitsCount() != null ? ad.getUnitsCount() : "");
        etStreetWidth.setText(ad.getStreetWidth() != null ? ad.getStreetWidth() : "");
        etDirection.setText(ad.getDirection() != null ? ad.getDirection() : "");
        etFloorsCount.setText(ad.getFloorsCount() != null ? ad.getFloorsCount() : "");
        etFlatsCount.setText(ad.getFlatsCount() != null ? ad.getFlatsCount() : "");
        etOrganizationName.setText(ad.getOrganizationName());
        etFacebook.setText(ad.getFacebook());
        etTwitter.setText(ad.getTwitter());
        etInstagram.setText(ad.getInstagram());
        etWebsite.setText(ad.getWebsite());
        etEmail.setText(ad.getEmail());
        etAdvertiserName.setText(ad.getAdvertiserName() != null ? ad.getAdvertiserName() : "");
        etMobile2.setText(ad.getMobile2() != null ? ad.getMobile2() : "");
        etMobile3.setText(ad.getMobile3() != null ? ad.getMobile3() : "");

        switchHasServantRoom.setChecked(ad.getHasServantRoom());
        switchHasDriverRoom.setChecked(ad.getHasDriverRoom());
        switchHasStore.setChecked(ad.getHasStore());
        switchHasSpecialParkingSpace.setChecked(ad.getHasSpecialParkingSpace());
        switchHasLaundryRoom.setChecked(ad.getHasLaundryRoom());
        switchHasSwimmingPool.setChecked(ad.getHasSwimmingPool());
        switchHasAirConditioners.setChecked(ad.getHasAirConditioners());
        switchHasFurniture.setChecked(ad.getHasFurniture());
        switchHasFurnituredKitchen.setChecked(ad.getHasFurnituredKitchen());
        switchHasBasement.setChecked(ad.getHasBasement());
        switchHasElevator.setChecked(ad.getHasElevator());
        switchHasExtension.setChecked(ad.getHasExtension());
        switchHasCameras.setChecked(ad.getHasCameras());
        switchHasFireSystem.setChecked(ad.getHasFireSystem());
        switchHasSecurityGuard.setChecked(ad.getHasSecurityGuard());

        // Rebuilds the selected unit type from the offer's id and name, since the type list is
        // skipped in edit mode.
        selectedUnitType = new UnitType();
        selectedUnitType.setUnitTypeID(ad.getUnitTypeID());
        selectedUnitType.setUniteTypeName(ad.getUniteTypeName());

        latLng = new LatLng(Double.parseDouble(ad.getLat()), Double.parseDouble(ad.getLng()));
        // The organization location is optional; an empty or null latitude leaves latLngOrg unset.
        if (ad.getOrganizationLat()!=null && !ad.getOrganizationLat().isEmpty() ) {
            latLngOrg = new LatLng(Double.parseDouble(ad.getOrganizationLat()), Double.parseDouble(ad.getOrganizationLng()));
        }
        etPrice.setText("" + ad.getPrice());

        // Maps load asynchronously; any exception while drawing hides that map container instead
        // of propagating. The marker is centred at zoom level 10.
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        mapContainer.setVisibility(View.VISIBLE);
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f));

                    } catch (Exception e) {
                        mapContainer.setVisibility(View.GONE);
                    }
                }
            });
        }

        if (mapOrganization != null) {
            mapOrganization.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        mapOrganizationContainer.setVisibility(View.VISIBLE);
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions()
                                .position(latLngOrg)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngOrg, 10.0f));

                    } catch (Exception e) {
                        mapOrganizationContainer.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The offer's stored key is kept so a resubmission sends the same advertiser type.
        selectedAdvertiserType = ad.getAdvertiserType();

        // Area rows are filled through the formatted getters inside try blocks, so a failure there
        // leaves the area fields empty but still fills the room counts.
        if (unitTypeId == 1 || unitTypeId == 2) {
            try {
                etTotalArea.setText("" + ad.getTotalAreaFormatted());
                etNetArea.setText("" + ad.getNetAreaFormatted());
            } catch (Exception e) {
            }

            etApartmentBedroomsCount.setText(ad.getBedRoomsCount());
            etApartmentEatingRooms.setText(ad.getEatingRoomsCount());
            etApartmentHalls.setText(ad.getHallsCount());
            etApartmentKitchens.setText(ad.getKitchensCount());
            etApartmentSettingAreas.setText(ad.getSettingAreasCount());
            etApartmentToiletsCount.setText(ad.getToiletsCount());
        } else if (unitTypeId == 3 || unitTypeId == 4 || unitTypeId == 5) {
            try {
                etLandArea.setText("" + ad.getLandAreaFormatted());
                etBuildingArea.setText("" + ad.getBuildingAreaFormatted());
            } catch (Exception e) {
            }

            etApartmentBedroomsCount.setText(ad.getBedRoomsCount());
            etApartmentEatingRooms.setText(ad.getEatingRoomsCount());
            etApartmentHalls.setText(ad.getHallsCount());
            etApartmentKitchens.setText(ad.getKitchensCount());
            etApartmentSettingAreas.setText(ad.getSettingAreasCount());
            etApartmentToiletsCount.setText(ad.getToiletsCount());
        } else if (unitTypeId == 60) {
            switchBuildingHasBasement.setChecked(ad.getHasBasement());
            etAnnualIncome.setText(ad.getAnnualIncome());
            etFlatsCount.setText(ad.getFlatsCount());
            etParkingSpacesCount.setText(ad.getParkingSpacesCount());
            etShopsCount.setText(ad.getShopsCount());
            etBuildingFloorsCount.setText(ad.getFloorsCount());
        } else if (unitTypeId == 70) {
            etLandDepth.setText(ad.getDepth());
            etLandDirectionValue.setText(ad.getDirection());
            etLengthOnStreet.setText(ad.getLengthsOnTheStreet());
            etStreetWidth.setText(ad.getStreetWidth());
        } else if (unitTypeId == 80) {
            etRestBedroomsCount.setText(ad.getBedRoomsCount());
            etRestEatingRoomsCount.setText(ad.getEatingRoomsCount());
            etRestHallsCount.setText(ad.getHallsCount());
            etRestKitchensCount.setText(ad.getKitchensCount());
            etRestMashabsCount.setText(ad.getMashabsCount());
            etRestSettingsCount.setText(ad.getSettingAreasCount());
            etRestSwimmingPoolsCount.setText(ad.getSwimmingPoolsCount());
            etRestToiletsCount.setText(ad.getToiletsCount());
            switchRestHasChildsPlayingAreas.setChecked(ad.getHasChildsPlayingAreas());
            switchRestHasFamilySection.setChecked(ad.getHasFamilySection());
            switchRestHasFootballStadium.setChecked(ad.getHasFootballStadium());
            switchRestHasSpecialParking.setChecked(ad.getHasSpecialParkingSpace());
        } else if (unitTypeId == 90) {
            etFarmMashabsCount.setText(ad.getMashabsCount());
            etFarmPalmsCount.setText(ad.getPalmsCount());
            etFarmWellsCount.setText(ad.getWellsCount());
        }

        // Each stored image URL becomes an already-uploaded entry in the adapter; prepareImage
        // records its last path part as the old file name.
        if (ad.getImagesLocation() != null && ad.getImagesLocation().size() > 0) {
            for (String imageLoc :ad.getImagesLocation()) {
                prepareImage(null, imageLoc);
            }
        }
    }

    /**
     * Finds the loaded offer's city by name and its district by id in the fresh list. The district
     * search runs inside the city loop, so once a city matches it repeats for each remaining city
     * and finds the same district.
     */
    private void populateAdCityInfo(List<City> cities) {
        if (ad != null) {
            String cityName = ad.getCityName();
            for (City city : cities) {
                if (cityName != null && cityName.equals(city.getCityName())) {
                    selectedCity = city;
                    cityId = selectedCity.getCityID();
                }

                if (selectedCity != null) {
                    for (District district : selectedCity.getDistricts()) {
                        // District ids are compared as long values, so equal ids match even when
                        // held in different Long objects.
                        if (district.getDistrictID().longValue() == ad.getDistrictID()) {
                            selectedDistrict = district;
                            districtId = selectedDistrict.getDistrictID();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads cities and unit types. The progress bar falls back to another id when findViews has
     * not set one. On a successful status it stores the lists, matches a loaded offer's city, and
     * binds the city and district rows again.
     */
    private void getCities() {
        if (progressBar == null) {
            progressBar = view.findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface.getInstance().getDropDownCitiesAndUnitTypesList(new ApiInterface.NetworkCallback<CityDistrictUnitTypesResponse>() {
            @Override
            public void onSuccess(CityDistrictUnitTypesResponse result) {
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    String message = result.getMessage();
                    // Any message in the reply is shown whether or not the status was successful.
                    if (Utilities.isValidString(message)) {
                        Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
                    }

                    if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
                        CitiesAndUnitTypes data = result.getData();
                        cities = data.getCities();
                        citiesNames = data.getCitiesNames();
                        unitTypes = data.getUnitTypes();
                        unitTypesNames = data.getUnitTypesNames();

                        populateAdCityInfo(cities);

                        // The rows were already bound in toggleViews; binding them again here
                        // replaces those listeners with ones that have the same behaviour.
                        itemCity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Utilities.isValidList(citiesNames)) {
                                    CitiesManager.getInstance().showCitiesDialog(getActivity(), cities,
                                            citiesClickObserver);
                                }
                            }
                        });

                        itemDistrict.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectedCity != null) {
                                    List<String> districtNames = selectedCity.getDistrictsNames();
                                    List<District> districts = selectedCity.getDistricts();
                                    if (Utilities.isValidList(districtNames)) {
                                        CitiesManager.getInstance().showDistrictsDialog(getActivity(), districts,
                                                districtsClickObserver);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (getActivity() != null) {
                    AddOfferFragment.this.onError(message);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (getActivity() != null) {
                    AddOfferFragment.this.onFailure(t);
                }
            }
        });
    }

    /**
     * Swaps the type-specific rows: ids 1 and 2 use the apartment layout, 3 to 5 the villa layout,
     * and any other id keeps the apartment layout set as default. Old rows are removed before the
     * new ones are added, so fields from the previous type are not found again.
     */
    private void toggleViews(long id) {
        View inflated = null;
        int layoutId = R.layout.fragment_add_apartment;
        switch ((int) id) {
            case 1:
                layoutId = R.layout.fragment_add_apartment;
                break;

            case 2:
                layoutId = R.layout.fragment_add_apartment;
                break;

            case 3:
                layoutId = R.layout.fragment_add_villa;
                break;

            case 4:
                layoutId = R.layout.fragment_add_villa;
                break;

            case 5:
                layoutId = R.layout.fragment_add_villa;
                break;
        }

        // The parent is passed only for layout parameters; attachToRoot is false because the row
        // set is added to offerContainer instead.
        inflated = inflater.inflate(layoutId, (ViewGroup) view, false);
        offerContainer.removeAllViews();
        offerContainer.addView(inflated);

        // The whole fragment root is searched, so rows in the fixed layout and in the newly added
        // set are both found.
        findOfferViews((int) id, view);
        // itemCity and itemDistrict were just looked up again, so their listeners are set again.
        // Both do nothing until cities have loaded or a city is selected.
        itemCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utilities.isValidList(citiesNames)) {
                    CitiesManager.getInstance().showCitiesDialog(getActivity(), cities, citiesClickObserver);
                }
            }
        });

        itemDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCity != null) {
                    List<String> districtNames = selectedCity.getDistrictsNames();
                    List<District> districts = selectedCity.getDistricts();
                    if (Utilities.isValidList(districtNames)) {
                        CitiesManager.getInstance().showDistrictsDialog(getActivity(), districts, districtsClickObserver);
                    }
                }
            }
        });
    }

    /**
     * Binds every common row, resets the advertiser type to Owner and the direction to its first
     * value, then binds the rows for the given type id. Each type case runs in a try block, so a
     * row missing from the layout is logged and the remaining rows of that case stay unbound.
     */
    private void findOfferViews(int id, View view) {
        itemCity = view.findViewById(R.id.itemCity);
        ((CustomTextView) itemCity.findViewById(R.id.tvItemTitle)).setText(getActivity().getString(R.string.city));
        tvCityValue = ((CustomTextView) itemCity.findViewById(R.id.tvItemValue));

        itemDistrict = view.findViewById(R.id.itemDistrict);
        ((CustomTextView) itemDistrict.findViewById(R.id.tvItemTitle)).setText(getActivity().getString(R.string.district));
        tvDistrictValue = setText(itemDistrict, getActivity().getString(R.string.district), "");

        itemAdvertiser = view.findViewById(R.id.itemAdvertiser);
        // The value row starts with the Arabic label for owner, which matches the Owner key set
        // just below.
        tvAdvertiserValue = setText(itemAdvertiser, getActivity().getString(R.string.advertiser_type), "مالك");
        // The stored value is the English key of the type while the label shows the localized word.
        selectedAdvertiserType = "Owner";
        itemAdvertiser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] types = new String[]{
                        getActivity().getString(R.string.owner),
                        getActivity().getString(R.string.developer),
                        getActivity().getString(R.string.mediator)
                };

                new MaterialDialog.Builder(getActivity())
                        .items(types)
                        .contentGravity(GravityEnum.CENTER)
                        .itemsGravity(GravityEnum.CENTER)
                        .typeface("DroidKufi-Regular.ttf", "DroidKufi-Regular.ttf")
                        .title(R.string.choose_advertiser_type)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                tvAdvertiserValue.setText(text.toString());
                                // The dialog lists owner, developer and mediator in the same order
                                // as this array, so which maps straight to the key: which 1 gives
                                // Developer.
                                selectedAdvertiserType = new String[]{"Owner", "Developer", "Mediator"}[which];
                            }
                        }).show();
            }
        });

        itemPrice = view.findViewById(R.id.itemPrice);
        String priceHint = getActivity().getString(R.string.Price);
        etPrice = setTextAndNumberControl(itemPrice, priceHint);

        itemAdvertiserName = view.findViewById(R.id.itemAdvertiserName);
        String advertiserNameHint = getActivity().getString(R.string.hint_advertiser_name);
        etAdvertiserName = setTextAndInputTypeText(itemAdvertiserName, advertiserNameHint, "");

        // etNetArea is bound to the row with id itemArea, and etTotalArea to the row with id
        // itemNetArea; getAdvertisementToServer and populateData both go through these fields.
        itemNetArea = view.findViewById(R.id.itemArea);
        String areaHint = getActivity().getString(R.string.area_actual);
        etNetArea = setTextAndNumberControl(itemNetArea, areaHint);

        itemTotalArea = view.findViewById(R.id.itemNetArea);
        String totalAreaHint = getActivity().getString(R.string.TotalArea);
        etTotalArea = setTextAndNumberControl(itemTotalArea, totalAreaHint);

        // Phone numbers use the free-entry numeric row without plus and minus buttons.
        itemMobile1 = view.findViewById(R.id.itemMobile1);
        String phoneHint1 = getActivity().getString(R.string.hint_phone_1);
        etMobile1 = setTextAndNumberControl(itemMobile1, phoneHint1);

        itemMobile2 = view.findViewById(R.id.itemMobile2);
        String phoneHint2 = getActivity().getString(R.string.hint_phone_2);
        etMobile2 = setTextAndNumberControl(itemMobile2, phoneHint2);

        itemMobile3 = view.findViewById(R.id.itemMobile3);
        String phoneHint3 = getActivity().getString(R.string.hint_phone_3);
        etMobile3 = setTextAndNumberControl(itemMobile3, phoneHint3);

        itemUnitsCount = view.findViewById(R.id.itemUnitsCount);
        // Units, street width, floors and flats can only be changed with the plus and minus
        // buttons.
        etUnitsCount = setTextAndNumberControl(itemUnitsCount, getActivity().getString(R.string.UnitsCount), true);

        itemStreetWidth = view.findViewById(R.id.itemStreetWidth);
        etStreetWidth = setTextAndNumberControl(itemStreetWidth, getActivity().getString(R.string.StreetWidth), true);

        itemDirection = view.findViewById(R.id.itemDirection);
        etDirection = setText(itemDirection, getString(R.string.Direction), "");

        itemFloorsCount = view.findViewById(R.id.itemFloorsCount);
        etFloorsCount = setTextAndNumberControl(itemFloorsCount, getActivity().getString(R.string.FloorsCount), true);

        itemFlatsCount = view.findViewById(R.id.itemFlatsCount);
        etFlatsCount = setTextAndNumberControl(itemFlatsCount, getActivity().getString(R.string.FlatsCount), true);

        itemOrganizationName = view.findViewById(R.id.itemOrganizationName);
        String organizationHint = getActivity().getString(R.string.hint_organization_name);
        etOrganizationName = setTextAndInputTypeText(itemOrganizationName, organizationHint, "");

        itemFacebook = view.findViewById(R.id.itemFacebook);
        String faceBookHint = getActivity().getString(R.string.hint_facebook);
        etFacebook = setTextAndInputTypeText(itemFacebook, faceBookHint, "");

        itemTwitter = view.findViewById(R.id.itemTwitter);
        String twitterHint = getActivity().getString(R.string.hint_twitter);
        etTwitter = setTextAndInputTypeText(itemTwitter, twitterHint, "");

        itemInstagram = view.findViewById(R.id.itemInstagram);
        String instagramHint = getActivity().getString(R.string.hint_instagram);
        etInstagram = setTextAndInputTypeText(itemInstagram, instagramHint, "");

        itemWebsite = view.findViewById(R.id.itemWebsite);
        String websiteHint = getActivity().getString(R.string.hint_website);
        etWebsite = setTextAndInputTypeText(itemWebsite, websiteHint, "");

        itemEmail = view.findViewById(R.id.itemEmail);
        String emailHint = getActivity().getString(R.string.hint_offer_email);
        etEmail = setTextAndInputTypeText(itemEmail, emailHint, "");

        itemRealState = view.findViewById(R.id.itemRealState);
        switchRealEstate = setText(itemRealState, getActivity().getString(R.string.IsCertifiedFromRealStateFund), false);

        itemAramco = view.findViewById(R.id.itemAramco);
        switchAramco = setText(itemAramco, getActivity().getString(R.string.IsCertifiedFromAramco), false);

        itemHasServantRoom = view.findViewById(R.id.itemHasServantRoom);
        switchHasServantRoom = setText(itemHasServantRoom, getActivity().getString(R.string.HasServantRoom), false);

        itemHasDriverRoom = view.findViewById(R.id.itemHasDriverRoom);
        switchHasDriverRoom = setText(itemHasDriverRoom, getActivity().getString(R.string.HasDriverRoom), false);

        itemHasStore = view.findViewById(R.id.itemHasStore);
        switchHasStore = setText(itemHasStore, getActivity().getString(R.string.HasStore), false);

        itemHasSpecialParkingSpace = view.findViewById(R.id.itemHasSpecialParkingSpace);
        switchHasSpecialParkingSpace = setText(itemHasSpecialParkingSpace,
                getActivity().getString(R.string.HasSpecialParkingSpace), false);

        itemHasLaundryRoom = view.findViewById(R.id.itemHasLaundryRoom);
        switchHasLaundryRoom = setText(itemHasLaundryRoom, getActivity().getString(R.string.HasLaundryRoom), false);

        itemHasSwimmingPool = view.findViewById(R.id.itemHasSwimmingPool);
        switchHasSwimmingPool = setText(itemHasSwimmingPool, getActivity().getString(R.string.HasSwimmingPool), false);

        itemHasAirConditioners = view.findViewById(R.id.itemHasAirConditioners);
        switchHasAirConditioners = setText(itemHasAirConditioners,
                getActivity().getString(R.string.HasAirConditioners), false);

        itemHasFurniture = view.findViewById(R.id.itemHasFurniture);
        switchHasFurniture = setText(itemHasFurniture, getActivity().getString(R.string.HasFurniture), false);

        itemHasFurnituredKitchen = view.findViewById(R.id.itemHasFurnituredKitchen);
        switchHasFurnituredKitchen = setText(itemHasFurnituredKitchen,
                getActivity().getString(R.string.HasFurnituredKitchen), false);

        itemHasBasement = view.findViewById(R.id.itemHasBasement);
        switchHasBasement = setText(itemHasBasement, getActivity().getString(R.string.HasBasement), false);

        itemHasElevator = view.findViewById(R.id.itemHasElevator);
        switchHasElevator = setText(itemHasElevator, getActivity().getString(R.string.HasElevator), false);

        itemHasExtension = view.findViewById(R.id.itemHasExtension);
        switchHasExtension = setText(itemHasExtension, getActivity().getString(R.string.HasExtension), false);

        itemHasCameras = view.findViewById(R.id.itemHasCameras);
        switchHasCameras = setText(itemHasCameras, getActivity().getString(R.string.HasCameras), false);

        itemHasFireSystem = view.findViewById(R.id.itemHasFireSystem);
        switchHasFireSystem = setText(itemHasFireSystem, getActivity().getString(R.string.HasFireSystem), false);

        itemHasSecurityGuard = view.findViewById(R.id.itemHasSecurityGuard);
        switchHasSecurityGuard = setText(itemHasSecurityGuard, getActivity().getString(R.string.HasSecurityGuard), false);

        // The first entry of the direction array is the default; the picker replaces it with the
        // chosen label text.
        directionTypes = Utilities.context.getResources().getStringArray(R.array.offerDirection);
        etDirection.setText(directionTypes[0]);
        itemDirection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .items(directionTypes)
                        .contentGravity(GravityEnum.CENTER)
                        .itemsGravity(GravityEnum.CENTER)
                        .titleGravity(GravityEnum.CENTER)
                        .typeface("DroidKufi-Regular.ttf", "DroidKufi-Regular.ttf")
                        .title(R.string.choose_direction_type)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                etDirection.setText(text.toString());
                            }
                        }).show();
            }
        });

        switch (id) {
            case 1:
            case 2:
                try {
                    findApartmentViews(view);
                } catch (Exception e) {
                    Logger.i("AddOffer", e.getMessage());
                }
                break;

            case 3:
            case 4:
            case 5:
                try {
                    // Villa-type layouts add building and land area rows, then the same room rows
                    // as apartments.
                    itemBuildingArea = view.findViewById(R.id.itemBuildingArea);
                    etBuildingArea = setTextAndNumberControl(itemBuildingArea, getString(R.string.BuildingArea));

                    itemLandArea = view.findViewById(R.id.itemLandArea);
                    etLandArea = setTextAndNumberControl(itemLandArea, getString(R.string.LandArea));

                    findApartmentViews(view);
                } catch (Exception e) {
                    Logger.i("AddOffer", e.getMessage());
                }

                break;

            case 60:
                try {
                    itemBuildingFlatsCount = view.findViewById(R.id.itemBuildingFlatsCount);
                    // For type 60 etFlatsCount is rebound to the building row, replacing the
                    // common flats row bound above.
                    etFlatsCount = setTextAndNumberControl(itemBuildingFlatsCount, getActivity().getString(R.string.FlatsCount));

                    itemBuildingParkingSpacesCount = view.findViewById(R.id.itemBuildingParkingSpacesCount);
                    etParkingSpacesCount = setTextAndNumberControl(itemBuildingParkingSpacesCount, getActivity().getString(R.string.ParkingSpacesCount));

                    itemBuildingShopsCount = view.findViewById(R.id.itemBuildingShopsCount);
                    etShopsCount = setTextAndNumberControl(itemBuildingShopsCount, getActivity().getString(R.string.ShopsCount));

                    itemBuildingAnnualIncome = view.findViewById(R.id.itemBuildingAnnualIncome);
                    etAnnualIncome = setTextAndNumberControl(itemBuildingAnnualIncome, getActivity().getString(R.string.AnnualIncome));

                    itemBuildingHasBasement = view.findViewById(R.id.itemBuildingHasBasement);
                    switchBuildingHasBasement = setText(itemBuildingHasBasement, getActivity().getString(R.string.HasBasement), false);

                    itemBuildingFloorsCount = view.findViewById(R.id.itemBuildingFloorsCount);
                    etBuildingFloorsCount = setTextAndNumberControl(itemBuildingFloorsCount, getActivity().getString(R.string.FloorsCount));
                } catch (Exception e) {
                    Logger.i("AddOffer", e.getMessage());
                }

                break;

            case 70:
                try {
                    itemLandDirection = view.findViewById(R.id.itemLandDirection);
                    // Land direction starts with a fixed Arabic label; no picker is attached to
                    // this row here.
                    etLandDirectionValue = setText(itemLandDirection, getString(R.string.LandDirection), "يمين");

                    itemLandStreetWidth = view.findViewById(R.id.itemLandStreetWidth);
                    // For land, etStreetWidth is rebound to the land street width row, replacing
                    // the common one.
                    etStreetWidth = setTextAndNumberControl(itemLandStreetWidth, getActivity().getString(R.string.StreetWidth), true);

                    itemLandLengthOnTheStreet = view.findViewById(R.id.itemLandLengthOnTheStreet);
                    etLengthOnStreet = setTextAndNumberControl(itemLandLengthOnTheStreet, getActivity().getString(R.string.LengthsOnTheStreet), true);

                    itemLandDepth = view.findViewById(R.id.itemLandDepth);
                    etLandDepth = setTextAndNumberControl(itemLandDepth, getActivity().getString(R.string.Depth), true);
                } catch (Exception e) {
                    Logger.i("AddOffer", e.getMessage());
                }

                break;

            case 80:
                try {
                    itemRestBedroomsCount = view.findViewById(R.id.itemRestBedroomsCount);
                    etRestBedroomsCount = setTextAndNumberControl(itemRestBedroomsCount, getActivity().getString(R.string.BedRoomsCount));

                    itemRestToiletsCount = view.findViewById(R.id.itemRestToiletsCount);
                    etRestToiletsCount = setTextAndNumberControl(itemRestToiletsCount, getActivity().getString(R.string.ToiletsCount));

                    itemRestHallsCount = view.findViewById(R.id.itemRestHallsCount);
                    etRestHallsCount = setTextAndNumberControl(itemRestHallsCount, getActivity().getString(R.string.HallsCount));

                    itemRestSettingAreasCount = view.findViewById(R.id.itemRestSettingAreasCount);
                    etRestSettingsCount = setTextAndNumberControl(itemRestSettingAreasCount, getActivity().getString(R.string.SettingAreasCount));

                    itemRestKitchensCount = view.findViewById(R.id.itemRestKitchensCount);
                    etRestKitchensCount = setTextAndNumberControl(itemRestKitchensCount, getActivity().getString(R.string.KitchensCount));

                    itemRestEatingRoomsCount = view.findViewById(R.id.itemRestEatingRoomsCount);
                    etRestEatingRoomsCount = setTextAndNumberControl(itemRestEatingRoomsCount, getActivity().getString(R.string.EatingRoomsCount));

                    itemRestSwimmingPoolsCount = view.findViewById(R.id.itemRestSwimmingPoolsCount);
                    etRestSwimmingPoolsCount = setTextAndNumberControl(itemRestSwimmingPoolsCount, getActivity().getString(R.string.SwimmingPoolsCount));

                    itemRestMashabsCount = view.findViewById(R.id.itemRestMashabsCount);
                    etRestMashabsCount = setTextAndNumberControl(itemRestMashabsCount, getActivity().getString(R.string.MashabsCount));

                    itemRestHasFootballStadium = view.findViewById(R.id.itemRestHasFootballStadium);
                    switchRestHasFootballStadium = setText(itemRestHasFootballStadium, getActivity().getString(R.string.HasFootballStadium), false);

                    itemRestHasChildsPlayingAreas = view.findViewById(R.id.itemRestHasChildsPlayingAreas);
                    switchRestHasChildsPlayingAreas = setText(itemRestHasChildsPlayingAreas, getActivity().getString(R.string.HasChildsPlayingAreas), false);

                    itemRestHasFamilySection = view.findViewById(R.id.itemRestHasFamilySection);
                    switchRestHasFamilySection = setText(itemRestHasFamilySection, getActivity().getString(R.string.HasFamilySection), false);

                    itemRestHasSpecialParkingSpace = view.findViewById(R.id.itemRestHasSpecialParkingSpace);
                    switchRestHasSpecialParking = setText(itemRestHasSpecialParkingSpace, getActivity().getString(R.string.HasSpecialParkingSpace), false);
                } catch (Exception e) {
                    Logger.i("AddOffer", e.getMessage());
                }

                break;

            case 90:
                try {
                    itemFarmMashabsCount = view.findViewById(R.id.itemFarmMashabsCount);
                    etFarmMashabsCount = setTextAndNumberControl(itemFarmMashabsCount, getActivity().getString(R.string.MashabsCount));

                    itemFarmWellsCount = view.findViewById(R.id.itemFarmWellsCount);
                    etFarmWellsCount = setTextAndNumberControl(itemFarmWellsCount, getActivity().getString(R.string.WellsCount));

                    itemFarmPalmsCount = view.findViewById(R.id.itemFarmPalmsCount);
                    etFarmPalmsCount = setTextAndNumberControl(itemFarmPalmsCount, getActivity().getString(R.string.PalmsCount));
                } catch (Exception e) {
                    Logger.i("AddOffer", e.getMessage());
                }

                break;
        }
    }

    /**
     * Direction labels loaded in findOfferViews and reused by the direction picker dialog.
     */
    String[] directionTypes;

    /**
     * Binds the room counters and the four apartment switches. Each switch is also stored in the
     * matching general field, so the general reads in getAdvertisementToServer and the general
     * writes in populateData reach the apartment rows.
     */
    private void findApartmentViews(View view) {
        itemApartmentBedRooms = view.findViewById(R.id.itemApartmentBedRooms);
        etApartmentBedroomsCount = setTextAndNumberControl(itemApartmentBedRooms,
                getActivity().getString(R.string.BedRoomsCount), true);

        itemApartmentToilets = view.findViewById(R.id.itemApartmentToilets);
        etApartmentToiletsCount = setTextAndNumberControl(itemApartmentToilets,
                getActivity().getString(R.string.ToiletsCount), true);

        itemApartmentHalls = view.findViewById(R.id.itemApartmentHalls);
        etApartmentHalls = setTextAndNumberControl(itemApartmentHalls, getActivity().getString(R.string.HallsCount), true);

        itemApartmentSettingAreas = view.findViewById(R.id.itemApartmentSettingAreas);
        etApartmentSettingAreas = setTextAndNumberControl(itemApartmentSettingAreas,
                getActivity().getString(R.string.SettingAreasCount), true);

        itemApartmentKitchens = view.findViewById(R.id.itemApartmentKitchens);
        etApartmentKitchens = setTextAndNumberControl(itemApartmentKitchens,
                getActivity().getString(R.string.KitchensCount), true);

        itemApartmentEatingRooms = view.findViewById(R.id.itemApartmentEatingRooms);
        etApartmentEatingRooms = setTextAndNumberControl(itemApartmentEatingRooms,
                getActivity().getString(R.string.EatingRoomsCount), true);

        itemApartmentHasServantRoom = view.findViewById(R.id.itemApartmentHasServantRoom);
        switchHasServantRoom = switchApartmentHasServantRoom = setText(itemApartmentHasServantRoom,
                getActivity().getString(R.string.HasServantRoom), false);

        itemApartmentHasStore = view.findViewById(R.id.itemApartmentHasStore);
        switchHasStore = switchApartmentHasStore = setText(itemApartmentHasStore, getActivity().getString(R.string.HasStore), false);

        itemApartmentHasSpecialParkingSpace = view.findViewById(R.id.itemApartmentHasSpecialParkingSpace);
        switchHasSpecialParkingSpace = switchApartmentHasSpecialParking = setText(itemApartmentHasSpecialParkingSpace,
                getActivity().getString(R.string.HasSpecialParkingSpace), false);

        itemApartmentHasLaundryRoom = view.findViewById(R.id.itemApartmentHasLaundryRoom);
        switchHasLaundryRoom = switchApartmentHasLaundryRoom = setText(itemApartmentHasLaundryRoom,
                getActivity().getString(R.string.HasLaundryRoom), false);
    }

    RecyclerView rvImagesAddOffer;

    /**
     * Sends the adapter's images for the given offer id. Images without an old file name are named
     * by 1-based position: with three images where only the first was already uploaded, the second
     * becomes 2.jpg and the third 3.jpg. Nothing is sent when there are no images.
     */
    private void uploadImages(long adId) {
        imagesList = imagesAdapter.getImagesList();
        Logger.i("AddOffer-uploadImages", "imagesList: " +imagesList);
        ArrayList<Image> uploadingImagesList = new ArrayList<>();

        if (Utilities.isValidList(imagesList)) {
            for (Image imageUpload : imagesList) {
                uploadingImagesList.add(imageUpload);
            }
        }

        if (Utilities.isValidList(uploadingImagesList)) {
            // The key id ties the images to the offer just added or updated.
            uploadBody.setKeyID(adId);
            for (int i = 0; i < uploadingImagesList.size(); i++) {
                if (uploadingImagesList.get(i).getOldfilename() == null || uploadingImagesList.get(i).getOldfilename().isEmpty()) {
                    uploadingImagesList.get(i).setFilename((i + 1) + ".jpg");
                }
            }
            uploadBody.setImages(uploadingImagesList);
            Logger.i("AddOffer-uploadImages", "Request uploadBody: " +uploadBody);
            // Messages use the main app bar's activity because the caller, via onOfferSucceeded,
            // may finish this fragment's activity while the upload is still running.
            Utilities.showMessage(MainAppBar.getInstance().getActivity(),
                    Utilities.context.getString(R.string.uploading));
            ApiInterface.getInstance().uploadImages(AppPreference.getInstance().getSavedUser().getAccessToken(),
                    uploadBody, new ApiInterface.NetworkCallback<GeneralResponse>() {
                        @Override
                        public void onSuccess(GeneralResponse result) {
                            Logger.i("Finished-uploadImages", "OnSuccess: " + result);
                            String message = result.getMessage();
                            if (Utilities.isValidString(message)) {
                                Utilities.showMessage(MainAppBar.getInstance().getActivity(),message);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            Logger.i("Finished-uploadImages", "onError: " + message);
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(),message);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Logger.i("Finished-uploadImages", "onFailure: " + t);
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(),t.getMessage());
                        }
                    });
        }

    }

    /**
     * Asks the server to remove one image, named by the last path part of its uploaded URL: a path
     * ending in ads/7/photo.jpg sends photo.jpg. On success it removes the entry tagged on the
     * view from imagesList and the view from imagesContainer.
     */
    private void deleteImages(long adId, Image imageToRemove, final View viewToRemove) {
        Logger.i("AddOffer-deleteImages", "image: " +imageToRemove.getUploadedFilePath());
        ArrayList<Image> uploadingImagesList = new ArrayList<>();
        String[] imageUrlSplit = imageToRemove.getUploadedFilePath().split("/");
        Image image = new Image();
        image.setFilename(imageUrlSplit[imageUrlSplit.length-1]);
        uploadingImagesList.add(image);

        UploadBody uploadBody = new UploadBody();
        uploadBody.setKeyID(adId);
        uploadBody.setImages(uploadingImagesList);
        Logger.i("AddOffer-deleteImages", "Request uploadBody: " +uploadBody);
        // The progress dialog is dismissed in each of the three callbacks, but only when the
        // fragment still has an activity.
        progressDialog = Utilities.progress(getActivity());
        ApiInterface.getInstance().deleteImages(AppPreference.getInstance().getSavedUser().getAccessToken(),
                uploadBody, new ApiInterface.NetworkCallback<GeneralResponse>() {
                    @Override
                    public void onSuccess(GeneralResponse result) {
                        if (getActivity() != null) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            // imagesList.remove receives the view's tag, so the tag must be the
                            // Image object that was added to the list.
                            imagesList.remove(viewToRemove.getTag());
                            imagesContainer.removeView(viewToRemove);
                            imagesContainer.invalidate();
                            imagesContainer.refreshDrawableState();

                            Logger.i("Finished-deleteImages", "OnSuccess: " + result);
                            String message = result.getMessage();
                            if (Utilities.isValidString(message)) {
                                Utilities.showMessage(MainAppBar.getInstance().getActivity(),message);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (getActivity() != null) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            Logger.i("Finished-deleteImages", "onError: " + message);
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(),message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (getActivity() != null) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            Logger.i("Finished-deleteImages", "onFailure: " + t);
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(),t.getMessage());
                        }
                    }
                });
    }

    /**
     * Reply to addOffer. BaseFragment's handling runs first. The returned offer id is used to
     * upload images, and the success flow runs whether or not the reply has data.
     */
    @Override
    public void onSuccess(AddOfferResponse result) {
        super.onSuccess(result);
        if (getActivity() != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            String message = result.getMessage();
            Activity activity = MainAppBar.getInstance().getActivity();
            if (Utilities.isValidString(message)) {
                Utilities.showMessage(activity, message);
            }
            if (result.getData() != null) {
                long adId = result.getData().getAdID();
                uploadImages(adId);
            }
            onOfferSucceeded(false);
        }
    }

    /**
     * Handles three results: the offer location, the organization location and a camera photo. A
     * result that is not RESULT_OK leaves the previous location and map as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
            if (requestCode == REQUEST_LOCATION_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // MapsActivity returns a bundle named latlng with lat and lng doubles; a
                        // missing key reads as 0.0.
                        Bundle latlngBundle = data.getBundleExtra("latlng");
                        if (latlngBundle != null) {
                            latLng = new LatLng(latlngBundle.getDouble("lat"),
                                    latlngBundle.getDouble("lng"));
                            // The map redraws with a single marker at the new point, zoomed to
                            // level 10, and becomes visible.
                            mapFragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    mapContainer.setVisibility(View.VISIBLE);
                                    googleMap.clear();
                                    googleMap.addMarker(new MarkerOptions()
                                            .position(latLng)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f));
                                }
                            });
                        } else {
                            // A successful result without coordinates hides the map, but latLng
                            // keeps any earlier value.
                            mapContainer.setVisibility(View.GONE);
                        }
                    } else {
                        mapContainer.setVisibility(View.GONE);
                    }
                }
            }
            else if (requestCode == REQUEST_ORG_LOCATION_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle latlngBundle = data.getBundleExtra("latlng");
                        if (latlngBundle != null) {
                            latLngOrg = new LatLng(latlngBundle.getDouble("lat"),
                                    latlngBundle.getDouble("lng"));
                            mapOrganization.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    mapOrganizationContainer.setVisibility(View.VISIBLE);
                                    googleMap.clear();
                                    googleMap.addMarker(new MarkerOptions()
                                            .position(latLngOrg)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngOrg, 10.0f));
                                }
                            });
                        } else {
                            mapOrganizationContainer.setVisibility(View.GONE);
                        }
                    } else {
                        mapOrganizationContainer.setVisibility(View.GONE);
                    }
                }
            }
            else if (requestCode == TAKE_PHOTO_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // A photo is processed only when both the output URI and an image name exist.
                    if (outputFileUri != null && Utilities.isValidString(imageName)) {
                        prepareImage(outputFileUri.getPath(),null);
                    }
                }
            }
        }
    }

    /**
     * Asks whether to use the camera or the gallery. Item 0 is the camera and any other item the
     * gallery; -1 means nothing is preselected, and returning true accepts the choice.
     */
    private void takeImage() {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.choose_image))
                .items(R.array.cameraDialogList)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            cameraClicked();
                        } else {
                            galleryClicked();
                        }
                        return true;
                    }
                })
                .show();
    }

    /**
     * Requests storage permission before opening the gallery; a denial shows a message, and the
     * rationale case lets the user continue or cancel the request.
     */
    private void galleryClicked() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        chooseFromGallery();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Utilities.showMessage(getActivity(), Utilities.context.getString(R.string.permissions_nedded));
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        showPermissionRationaleMessage(token);
                    }
                }).check();
    }

    /**
     * Copies each picked image into its own file under fileName: two picks become fileName_0 and
     * fileName_1. Each file then goes through prepareImage, and a failure shows a message and is
     * logged.
     */
    private void chooseFromGallery() {
        RxImagePicker.with(Utilities.context).requestMultipleImages()
                .flatMap(new Function<List<Uri>, ObservableSource<List<File>>>() {
                    @Override
                    public ObservableSource<List<File>> apply(@io.reactivex.annotations.NonNull List<Uri> uris) throws Exception {
                        List<File> files = new ArrayList<File>();
                        for (int i = 0; i < uris.size(); i++)
                            files.add(new File(fileName + "_" + i));
                        return Utilities.uriToFiles(Utilities.context, uris, files);
                    }
                }).subscribe(new Observer<List<File>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                galleryDisposal = d;
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull List<File> files) {
                for (File file : files) {
                    prepareImage(file.getPath(), null);
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                Utilities.showMessage(MainAppBar.getInstance().getActivity(), Utilities.context.getString(R.string.failed_get_images));
                Logger.i("GetImages", e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Decodes the file at the URI to at most 500 by 500, shows a thumbnail directly in
     * imagesContainer, and adds a Base64 copy to imagesList under a name built from the current
     * time in milliseconds.
     */
    private void prepareImage(Uri uri) {
        View view = inflater.inflate(R.layout.item_added_image, (ViewGroup) this.view, false);
        ImageView imgThumbnail = view.findViewById(R.id.imgThumbnail);
        Bitmap bitmap = BitmapHelper.decodeFile(uri.getPath(),IMAGE_FIXED_SIZE,IMAGE_FIXED_SIZE,true);
        imgThumbnail.setImageBitmap(bitmap);
        imagesContainer.addView(view);
        String base64ImageStr = ImageBase64.encodeTobase64(bitmap);
        Image image = new Image();
        image.setBase64(base64ImageStr);

        imageName = Calendar.getInstance().getTimeInMillis() + "_" + ".jpg";
        image.setFilename(imageName);
        imagesList.add(image);

    }

    /**
     * Builds an adapter entry in one of two modes. With a URL it records the uploaded path and its
     * last part as the old name, so uploadImages keeps its name. Otherwise it decodes the local
     * file to at most 500 px, encodes it to Base64, recycles the bitmap, and names it img_ plus
     * the time in milliseconds.
     */
    private void prepareImage(String filePath, String uploadedImageUrl) {
        Image image = new Image();
        if (uploadedImageUrl != null && !uploadedImageUrl.isEmpty()) {
            image.setUploadedFilePath(uploadedImageUrl);
            String[] splitted = uploadedImageUrl.split("/");
            image.setOldfilename(splitted[splitted.length-1]);
        } else {
            Bitmap bitmap = BitmapHelper.decodeFile(filePath,IMAGE_FIXED_SIZE,IMAGE_FIXED_SIZE,true);
            String base64ImageStr = ImageBase64.encodeTobase64(bitmap);
            image.setBase64(base64ImageStr);
            image.setLocalFilePath(filePath);
            // The bitmap is recycled only after its Base64 string has been made, since encoding
            // needs its pixels.
            bitmap.recycle();
            imageName = "img_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            image.setFilename(imageName);
        }
        // The item view id is a random number below 1000 plus the current list size plus one: a
        // random 412 with two images already listed gives 415.
        Random random = new Random();
        int nextInt = random.nextInt(1000);
        image.setItemViewId(nextInt+(imagesAdapter.getImagesList()!=null?imagesAdapter.getImagesList().size()+1:0));
        imagesAdapter.addNewImage(image);
    }

    /**
     * Requests camera and storage permission together. The camera opens only when both are
     * granted; a permanent denial shows a message, and any other denial does nothing.
     */
    private void cameraClicked() {

        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            takePhotoInternally();
                        }
                        else if (report.isAnyPermissionPermanentlyDenied()) {
                            Utilities.showMessage(getActivity(), Utilities.context.getString(R.string.permissions_nedded));
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        showPermissionRationaleMessage(token);
                    }
                }).check();
    }

    /**
     * Captures a photo, copies it into newfile, and adds the result through prepareImage; errors
     * go to Utilities.imageFailed. The subscription replaces galleryDisposal so onDestroy can stop
     * it.
     */
    private void takePhotoInternally() {
        galleryDisposal = RxImagePicker.with(Utilities.context).requestImage(Sources.CAMERA)
                .flatMap(new Function<Uri, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@NonNull Uri uri) throws Exception {
                        return RxImageConverters.uriToFile(getContext(), uri, newfile);
                    }
                }).subscribe(new Consumer<File>() {
            @Override
            public void accept(@NonNull File file) throws Exception {
                prepareImage(file.getPath(),null);
            }
        }, Utilities.imageFailed);
    }

    /**
     * Disposes the most recent picker subscription before the fragment is destroyed, so its
     * callbacks do not reach views that are gone.
     */
    @Override
    public void onDestroy() {
        if (galleryDisposal != null)
            galleryDisposal.dispose();
        super.onDestroy();
    }

    /**
     * Explains why a permission is needed. The first button continues the pending request and the
     * second cancels it; both close the dialog.
     */
    protected void showPermissionRationaleMessage(final PermissionToken token) {
        Utilities.showMessage(getActivity(),
                getString(R.string.permissions_nedded),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        token.continuePermissionRequest();
                        dialog.dismiss();
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        token.cancelPermissionRequest();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Must be set before onCreateView, which parses it into ad.
     */
    public void setOfferString(String offerString) {
        this.offerString = offerString;
    }

    /**
     * Must be set before onCreateView, as findViews reads it to choose the button label.
     */
    public void setFromDrafts(boolean fromDrafts) {
        isFromDrafts = fromDrafts;
    }

    /**
     * Uses the list view's selected type, not the type argument, as a 1-based index into unitTypes
     * and unitTypesNames: selected type 3 reads index 2. Nothing happens until getCities has
     * loaded the unit types.
     */
    @Override
    public void onAddOfferTypeSelected(int type) {
        if (Utilities.isValidList(unitTypes)) {
            selectedUnitType = unitTypes.get(addOfferTypesListView.getSelectedType()-1);
            unitTypeId = selectedUnitType.getUnitTypeID();
            tvUnitType.setText(unitTypesNames.get(addOfferTypesListView.getSelectedType()-1));
            toggleViews(unitTypeId);
            addOfferTypesListView.setVisibility(View.GONE);
            llAddOfferFullForm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True once the unit-type list has been hidden, that is, while the full form is showing.
     */
    public boolean isFillingData() {
        return addOfferTypesListView.getVisibility() != View.VISIBLE;
    }
}
