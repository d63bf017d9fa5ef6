/*
 * Drives an offer form through creation or editing. onCreateView parses an optional offer JSON,
 * inflates the shell, starts the cities request and binds the rows for the current type, and
 * populateData then fills them for an existing offer. A new form first waits for a pick in the
 * type list, which rebinds the rows through toggleViews. Submission passes the onClick checks and,
 * except for drafts, a confirm panel; submitAdvertisement then sends a freshly built Advertisement
 * as an add or an update. Images sit in imagesList beside their thumbnails and are uploaded after
 * the offer call succeeds, while map and camera picks arrive through onActivityResult.
 */
package sa.miladex.taymar.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.squareup.picasso.Picasso;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.AddItemActivity;
import sa.miladex.taymar.controller.activity.GalleryActivity;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.activity.MapsActivity;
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
 * Form for creating an offer, editing one, or finishing a draft. Which fields exist depends on the
 * unit type id. Ids 1 and 2 use the apartment layout. Ids 3 to 5 use the villa layout, which has
 * land and building areas plus the apartment room fields. Ids 60, 70, 80 and 90 bind the building,
 * land, rest and farm fields in findOfferViews. populateData, findOfferViews and
 * getAdvertisementToServer branch on the same ids and must stay in step, or a branch reads a field
 * that was never bound.
 */
public class AddOfferFragmentBckp extends BaseFragment<AddOfferResponse>
        implements View.OnClickListener, AddOfferObserver {
    public static final String TAYMAR_IMAGES = "taymar_images";
    /**
     * This code and the next two are the request codes that onActivityResult uses to tell the map
     * and photo results apart, so each must stay distinct.
     */
    public static final int REQUEST_LOCATION_CODE = 9090;
    public static final int REQUEST_ORG_LOCATION_CODE = 9080;
    public static final int TAKE_PHOTO_CODE = 8080;
    /**
     * Passed to BitmapHelper.decodeFile as both the width and the height bound for every decoded
     * thumbnail, and so for the bitmap that is base64-encoded for upload.
     */
    public static final int IMAGE_FIXED_SIZE = 500;
    LinearLayout llAddOfferFullForm;
    View offerIdHeader;
    AddOfferTypesView addOfferTypesListView;
    MaterialDialog progressDialog;
    private ProgressBar progressBar;
    private String offerString;
    /**
     * The stored offer parsed from offerString in onCreateView. It is null for a new offer or when
     * the JSON fails to parse. submitAdvertisement sends an update only when it is non-null, and
     * the delete action and deleteImages use its id.
     */
    private Advertisement ad;
    private OnListInteractionListener listInteractionListener;
    private CustomButton btnAdd;
    /**
     * Rows for the rest (80), farm (90) and land (70) types, which stay null until findOfferViews
     * binds that type; etStreetWidth is shared with the general rows and is rebound for id 70.
     */
    private CustomEditText etRestBedroomsCount, etRestToiletsCount, etRestHallsCount, etRestSettingsCount,
            etRestKitchensCount, etRestEatingRoomsCount, etRestSwimmingPoolsCount, etRestMashabsCount,
            etFarmMashabsCount, etFarmWellsCount, etFarmPalmsCount,
            etLandDepth, etStreetWidth, etLengthOnStreet;
    private CustomTextView tvUnitType, tvCityValue, tvDistrictValue, etLandDirectionValue, etDirection;
    private CustomEditText etAdvertiserName, etAnnualIncome, etNetArea, etTotalArea, etMobile1, etMobile2, etMobile3, etUnitsCount,
            etOrganizationName, etFacebook, etTwitter, etInstagram, etWebsite, etEmail, etPrice, etFloorsCount, etFlatsCount;
    private CustomEditText etNote, etApartmentBedroomsCount, etApartmentToiletsCount, etApartmentHalls,
            etApartmentSettingAreas, etApartmentKitchens, etApartmentEatingRooms, etBuildingFloorsCount,
            etShopsCount, etParkingSpacesCount, etBuildingArea, etLandArea;
    private SwitchCompat switchRealEstate, switchAramco, switchHasDriverRoom, switchHasServantRoom,
            switchHasStore, switchHasSpecialParkingSpace, switchHasLaundryRoom, switchHasSwimmingPool, switchHasAirConditioners,
            switchHasFurniture, switchHasFurnituredKitchen, switchHasBasement, switchHasElevator, switchHasExtension,
            switchHasCameras, switchHasFireSystem, switchHasSecurityGuard,
            switchApartmentHasServantRoom, switchApartmentHasStore, switchApartmentHasSpecialParking, switchApartmentHasLaundryRoom,
            switchRestHasFootballStadium, switchRestHasChildsPlayingAreas, switchRestHasFamilySection, switchRestHasSpecialParking,
            switchBuildingHasBasement;
    /**
     * The English key sent as the advertiser type. findOfferViews sets it to "Owner", and the
     * advertiser dialog or a stored offer can replace it. onClick refuses to submit while it is
     * empty.
     */
    private String selectedAdvertiserType;
    private CustomTextView tvAdvertiserValue;
    private LinearLayout offerContainer, imagesContainer;

    private FrameLayout flPrivacyPolicyContainer;
    private RelativeLayout confirmLayout;
    private View layoutSuccessUnderProcessOffer, layoutPrivacyContainerOffer;
    private LinearLayout addActionsContainer;
    private CustomTextView tvConfirm;
    private LinearLayout clickHereView;
    private CustomTextView tvClickHere, textSearchWithPhone, tvPrivacyClickHere;
    private CustomButton btnAgree, btnAgreeReadPrivacy;
    private LinearLayout commonSpecsView;
    private View itemRestHasFootballStadium, itemLandDirection, itemLandStreetWidth,
            itemLandLengthOnTheStreet, itemLandDepth, itemCity, itemDistrict, itemPrice, itemBuildingFloorsCount,
            itemNetArea, itemTotalArea, itemBuildingArea, itemLandArea,
            itemRestToiletsCount, itemRestHallsCount, itemRestSettingAreasCount, itemRestKitchensCount,
            itemRestEatingRoomsCount, itemRestSwimmingPoolsCount, itemRestMashabsCount, itemRestBedroomsCount,
            itemBuildingShopsCount, itemBuildingAnnualIncome, itemBuildingParkingSpacesCount, itemBuildingHasBasement,
            itemBuildingFlatsCount, itemFarmMashabsCount, itemFarmWellsCount, itemFarmPalmsCount,
            itemMobile1, itemUnitsCount, itemStreetWidth, itemDirection, itemFloorsCount, itemFlatsCount, itemOrganizationName,
            itemFacebook, itemTwitter, itemInstagram, itemWebsite, itemEmail, itemRealState, itemAramco,
            itemHasServantRoom, itemHasDriverRoom, itemHasStore, itemHasSpecialParkingSpace, itemHasLaundryRoom,
            itemHasSwimmingPool, itemHasAirConditioners, itemHasFurniture, itemHasFurnituredKitchen, itemHasBasement,
            itemHasElevator, itemHasExtension, itemHasCameras, itemHasFireSystem, itemHasSecurityGuard,
            itemApartmentToilets, itemApartmentBedRooms, itemApartmentHalls, itemApartmentSettingAreas,
            itemApartmentKitchens, itemApartmentEatingRooms, itemApartmentHasServantRoom,
            itemApartmentHasStore, itemApartmentHasSpecialParkingSpace, itemApartmentHasLaundryRoom,
            itemRestHasChildsPlayingAreas, itemRestHasFamilySection, itemRestHasSpecialParkingSpace,
            itemMobile2, itemMobile3, itemAdvertiser, itemAdvertiserName, itemUnitType, itemLocation, itemOrganizationLocation, itemImages;
    private SupportMapFragment mapFragment, mapOrganization;
    private UnitType selectedUnitType;
    private City selectedCity;
    private District selectedDistrict;
    /**
     * Drives the layout choice in toggleViews and the type branches in populateData, onClick and
     * getAdvertisementToServer. It starts at 1 unless a stored offer or a type pick changes it.
     */
    private long unitTypeId;
    /**
     * Name given to the latest prepared image. The images title click also uses it to build
     * fileName before a new pick, and the photo result clears it after use.
     */
    private String imageName;
    private File newfile;

    private String fileName;
    private Uri outputFileUri;
    private LayoutInflater inflater;
    private List<String> citiesNames, unitTypesNames;
    private List<City> cities;
    private Long cityId;
    private List<UnitType> unitTypes;
    /**
     * Null until a district is picked or matched from the stored offer. onClick blocks submission
     * while it is null, and picking another city resets it.
     */
    private Long districtId;
    String[] directionTypes;
    /**
     * Reused on every uploadImages call; its key and image list are overwritten each time, so it
     * only ever holds the latest batch.
     */
    private UploadBody uploadBody;
    /**
     * Kept in the same order as the thumbnails in imagesContainer, because entries and thumbnails
     * are added and removed together; the gallery's start position depends on imagesList.indexOf
     * matching the tapped thumbnail.
     */
    private List<Image> imagesList;
    private List<View> differentViews;
    private Disposable galleryDisposal, disposableUpload;
    /**
     * True when a draft is being edited. It changes the button label, skips the confirm panel,
     * marks the sent Advertisement as a draft and skips the success panel.
     */
    private boolean isFromDrafts = false;
    private View mapContainer, mapOrganizationContainer;
    /**
     * latLng is required by onClick before submission; latLngOrg is optional and sent only when it
     * is set.
     */
    private LatLng latLng, latLngOrg;

    /**
     * Creates a form for a new offer; without offerString the fragment stays in add mode.
     */
    public static AddOfferFragmentBckp newInstance(OnListInteractionListener listener) {
        AddOfferFragmentBckp fragment = new AddOfferFragmentBckp();
        fragment.setListInteractionListener(listener);
        return fragment;
    }

    /**
     * Creates a form for an existing offer given as JSON. The values go into plain fields that
     * onCreateView reads, so they take effect only when set before the view is created.
     */
    public static AddOfferFragmentBckp newInstance(OnListInteractionListener listener, String advertisement, boolean isFromDrafts) {
        AddOfferFragmentBckp fragment = new AddOfferFragmentBckp();
        fragment.setListInteractionListener(listener);
        fragment.setOfferString(advertisement);
        fragment.setFromDrafts(isFromDrafts);
        return fragment;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public AddOfferFragmentBckp setListInteractionListener(OnListInteractionListener listInteractionListener) {
        this.listInteractionListener = listInteractionListener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters: ad is parsed before anything reads it, and toggleViews must
        // bind the type rows before populateData writes into them.
        this.inflater = inflater;
        if (offerString != null) {
            try {
                ad = new Gson().fromJson(offerString, Advertisement.class);
            } catch (Exception e) {
                // Malformed JSON leaves ad null, so the screen opens as an empty add form even
                // though offerString is set, and submitAdvertisement then sends an add.
                ad = null;
            }
        }
        uploadBody = new UploadBody();
        imagesList = new ArrayList<>();
        view = inflater.inflate(R.layout.fragment_add_offer, container, false);
        // The local view returned by the base class is what findViews searches, while the field
        // view assigned just before is what getCities, toggleViews and the thumbnail inflation
        // use.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        findViews(view);
        // Starts the asynchronous request whose result later enables the city, district and type
        // pickers.
        getCities();

        // handle unit type selection according to ad object or default type
        unitTypeId = 1;
        // A stored type id of 0 or less keeps the default 1, which selects the apartment layout.
        if (ad != null && ad.getUnitTypeID() > 0) {
            unitTypeId = ad.getUnitTypeID();
        }

        toggleViews(unitTypeId);
        if (ad != null) {
            populateData(ad);
        } else {
            // A new offer has no id to show, so its header row is hidden.
            offerIdHeader.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Copies a stored offer into the bound rows. It branches on the field unitTypeId, which
     * onCreateView took from ad and toggleViews already used to bind the rows, so each branch
     * writes into rows that exist for that type.
     */
    private void populateData(Advertisement ad) {
        // Editing skips the type list and shows the full form directly, which also makes
        // isFillingData return true.
        addOfferTypesListView.setVisibility(View.GONE);
        llAddOfferFullForm.setVisibility(View.VISIBLE);
        TextView tvItemTitle = offerIdHeader.findViewById(R.id.tvItemTitle);
        tvItemTitle.setText(getString(R.string.offer_id));
        ImageView imgArrow = offerIdHeader.findViewById(R.id.imgArrow);
        // The header row reuses the row layout, so its arrow is made invisible because the id is
        // not a picker.
        imgArrow.setVisibility(View.INVISIBLE);
        TextView tvItemValue = offerIdHeader.findViewById(R.id.tvItemValue);
        tvItemValue.setText(ad.getAdID() + "");

        // The unit type of an existing offer is fixed, so its row stops reacting to taps.
        itemUnitType.setClickable(false);
        // Only an AddItemActivity host gets the type-based title and the delete action; any other
        // host gets neither.
        if (getActivity() instanceof AddItemActivity) {
            ((AddItemActivity) getActivity())
                    .setTitle(ad.getUniteTypeName() +
                                      (isFromDrafts ? " " + getString(R.string.draft_add_title) : ""));

            ((AddItemActivity) getActivity()).handleRightButton(getString(R.string.delete),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for confirmation first; only the positive button sends the
                            // delete request.
                            new MaterialDialog.Builder(getActivity())
                                    .title(Utilities.context.getString(R.string.confirm_delete))
                                    .content(Utilities.context.getString(R.string.confirm_delete_offer_message))
                                    .positiveText(Utilities.context.getString(R.string.ok))
                                    .negativeText(Utilities.context.getString(R.string.cancel))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                            @NonNull DialogAction which) {
                                            // Progress is shown while the delete runs; the success
                                            // path hides it, and errors and failures go to the
                                            // base fragment's handlers.
                                            progressBar.setVisibility(View.VISIBLE);
                                            ApiInterface.getInstance()
                                                    .deleteOffer(AppPreference.getInstance().getSavedUser().getAccessToken(),
                                                            ad.getAdID(), new ApiInterface.NetworkCallback<GeneralResponse>() {
                                                        @Override
                                                        public void onSuccess(GeneralResponse result) {
                                                            // Each callback checks getActivity() first because
                                                            // the response may arrive after the fragment has
                                                            // left its activity.
                                                            if (getActivity() != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                                // MainAppBar's activity is cast to MainActivity
                                                                // after this screen finishes, so that activity must
                                                                // be a MainActivity; the first bottom tab is then
                                                                // selected there.
                                                                Activity activity = MainAppBar.getInstance().getActivity();
                                                                String message = result.getMessage();
                                                                if (Utilities.isValidString(message)) {
                                                                    Utilities.showMessage(activity, message);
                                                                }
                                                                getActivity().finish();
                                                                ((MainActivity) activity).onBottomItemSelected(0);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(String message) {
                                                            if (getActivity() != null) {
                                                                AddOfferFragmentBckp.this.onError(message);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable t) {
                                                            if (getActivity() != null) {
                                                                AddOfferFragmentBckp.this.onFailure(t);
                                                            }
                                                        }
                                                    });
                                        }
                                    })
                                    .show();

                        }
                    });
        }

        // The labels are set from the offer's names; selectedCity, selectedDistrict and districtId
        // are matched later by populateAdCityInfo once the city list arrives.
        tvCityValue.setText(ad.getCityName());
        tvUnitType.setText(ad.getUniteTypeName());
        tvDistrictValue.setText(ad.getDistrictName());

        // The general switches are copied for every type; the rest and building branches below
        // then set their own switches on top.
        switchAramco.setChecked(ad.getIsCertifiedFromAramco());
        switchRealEstate.setChecked(ad.getIsCertifiedFromRealStateFund());
        etNote.setText(ad.getDescription());
        etMobile1.setText(ad.getMobile1());

        // Null text values become empty text, so these rows never show a stale value from the
        // defaults.
        etUnitsCount.setText(ad.getUnitsCount() != null ? ad.getUnitsCount() : "");
        etStreetWidth.setText(ad.getStreetWidth() != null ? ad.getStreetWidth() : "");
        // This replaces the first direction entry that findOfferViews put into etDirection, so an
        // offer with no direction leaves the row empty.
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

        // A minimal UnitType built from the offer, because editing skips the type list and
        // unitTypes may not be loaded yet.
        selectedUnitType = new UnitType();
        selectedUnitType.setUnitTypeID(ad.getUnitTypeID());
        selectedUnitType.setUniteTypeName(ad.getUniteTypeName());

        // getLat and getLng must hold parseable numbers, since Double.parseDouble throws on null
        // or malformed text and nothing here catches it. The organization point is optional and
        // parsed only when its latitude is non-empty.
        latLng = new LatLng(Double.parseDouble(ad.getLat()), Double.parseDouble(ad.getLng()));
        if (ad.getOrganizationLat() != null && !ad.getOrganizationLat().isEmpty()) {
            latLngOrg = new LatLng(Double.parseDouble(ad.getOrganizationLat()), Double.parseDouble(ad.getOrganizationLng()));
        }
        // The price becomes text by string concatenation, so 250000 shows as "250000".
        etPrice.setText(ad.getPrice() + "");

        // The map may not be ready yet; getMapAsync draws the pin once it is and zooms to level 10
        // on the point.
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        mapContainer.setVisibility(View.VISIBLE);
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().position(latLng)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f));
                    } catch (Exception e) {
                        // Any exception while drawing hides the map container instead of leaving
                        // an empty map on screen.
                        mapContainer.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The same drawing for the organization point. latLngOrg is set above only when the offer
        // has an organization latitude, and the try block hides the container if drawing fails.
        if (mapOrganization != null) {
            mapOrganization.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        mapOrganizationContainer.setVisibility(View.VISIBLE);
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().position(latLngOrg)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngOrg, 10f));
                    } catch (Exception e) {
                        mapOrganizationContainer.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Only the key that will be sent changes here; tvAdvertiserValue keeps the default label
        // that findOfferViews set.
        selectedAdvertiserType = ad.getAdvertiserType();

        if (unitTypeId == 1L || unitTypeId == 2L) {
            // A failure in the formatted area getters is swallowed, so the area rows stay as they
            // were and the rest of the offer still loads.
            try {
                etTotalArea.setText(ad.getTotalAreaFormatted() + "");
                etNetArea.setText(ad.getNetAreaFormatted() + "");
            } catch (Exception e) {
            }
            etApartmentBedroomsCount.setText(ad.getBedRoomsCount());
            etApartmentEatingRooms.setText(ad.getEatingRoomsCount());
            etApartmentHalls.setText(ad.getHallsCount());
            etApartmentKitchens.setText(ad.getKitchensCount());
            etApartmentSettingAreas.setText(ad.getSettingAreasCount());
            etApartmentToiletsCount.setText(ad.getToiletsCount());
        } else if (unitTypeId == 3L || unitTypeId == 4L || unitTypeId == 5L) {
            try {
                etLandArea.setText(ad.getLandAreaFormatted() + "");
                etBuildingArea.setText(ad.getBuildingAreaFormatted() + "");
            } catch (Exception e) {
            }
            etApartmentBedroomsCount.setText(ad.getBedRoomsCount());
            etApartmentEatingRooms.setText(ad.getEatingRoomsCount());
            etApartmentHalls.setText(ad.getHallsCount());
            etApartmentKitchens.setText(ad.getKitchensCount());
            etApartmentSettingAreas.setText(ad.getSettingAreasCount());
            etApartmentToiletsCount.setText(ad.getToiletsCount());
        } else if (unitTypeId == 70L) {
            // For id 70, etStreetWidth is the land row that findOfferViews rebound, so this writes
            // the same field as the common assignment above, now with text that may be null.
            etLandDepth.setText(ad.getDepth());
            etLandDirectionValue.setText(ad.getDirection());
            etLengthOnStreet.setText(ad.getLengthsOnTheStreet());
            etStreetWidth.setText(ad.getStreetWidth());
        } else if (unitTypeId == 80L) {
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
        } else if (unitTypeId == 90L) {
            etFarmMashabsCount.setText(ad.getMashabsCount());
            etFarmPalmsCount.setText(ad.getPalmsCount());
            etFarmWellsCount.setText(ad.getWellsCount());
        } else if (unitTypeId == 60L) {
            // For id 60, etFlatsCount is the rebound building row, so this overwrites the flats
            // value set earlier in this method.
            switchBuildingHasBasement.setChecked(ad.getHasBasement());
            etAnnualIncome.setText(ad.getAnnualIncome());
            etFlatsCount.setText(ad.getFlatsCount());
            etParkingSpacesCount.setText(ad.getParkingSpacesCount());
            etShopsCount.setText(ad.getShopsCount());
            etBuildingFloorsCount.setText(ad.getFloorsCount());
        }

        // Stored images are shown from their URL through prepareImage, which records the URL as
        // the image's uploaded path instead of encoding a local file.
        if (ad.getImagesLocation() != null && ad.getImagesLocation().size() > 0) {
            for (String imageLoc : ad.getImagesLocation()) {
                prepareImage(null, imageLoc);
            }
        }
    }

    /**
     * Matches the stored offer's city by name and its district by id against the loaded list, so
     * districtId is set for validation without a new pick. If no city name matches, nothing is
     * selected and onClick will ask for a city and a district.
     */
    private void populateAdCityInfo(List<City> cities) {
        if (ad != null) {
            String cityName = ad.getCityName();
            for (City city : cities) {
                if (cityName != null && cityName.equals(city.getCityName())) {
                    selectedCity = city;
                    cityId = selectedCity.getCityID();
                }
                // Once a city has matched, this district search repeats on every later city of the
                // loop. It always searches selectedCity, so the repeats give the same result.
                if (selectedCity != null) {
                    for (District district : selectedCity.getDistricts()) {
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
     * Loads the cities with their districts and the unit types in one request and keeps them in
     * fields that the pickers and onAddOfferTypeSelected read. The rest of the form is usable
     * while it runs, but those pickers stay inactive until it succeeds.
     */
    private void getCities() {
        // progressBar is normally set by findViews; this lookup only falls back to another
        // progress view when it is not.
        if (progressBar == null) {
            progressBar = view.findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);

        ApiInterface.getInstance()
                .getDropDownCitiesAndUnitTypesList(new ApiInterface.NetworkCallback<CityDistrictUnitTypesResponse>() {
                    @Override
                    public void onSuccess(CityDistrictUnitTypesResponse result) {
                        if (getActivity() != null) {
                            progressBar.setVisibility(View.GONE);
                            String message = result.getMessage();
                            // The server message is shown before the status check, so a failed
                            // status still shows it but leaves the lists unset and the pickers
                            // inactive.
                            if (Utilities.isValidString(message)) {
                                Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
                            }

                            if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
                                CitiesAndUnitTypes data = result.getData();
                                cities = data.getCities();
                                citiesNames = data.getCitiesNames();
                                unitTypes = data.getUnitTypes();
                                unitTypesNames = data.getUnitTypesNames();

                                // The stored offer's city can only be matched here, once the list
                                // exists.
                                populateAdCityInfo(cities);
                                // The same listener toggleViews sets, installed again on the
                                // current itemCity row. It reads cities when tapped, so it opens
                                // nothing until this response has filled citiesNames.
                                itemCity.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Utilities.isValidList(citiesNames)) {
                                            CitiesManager.getInstance()
                                                    .showCitiesDialog(getActivity(), cities, citiesClickObserver);
                                        }
                                    }
                                });

                                itemDistrict.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The district picker needs a selected city and lists only
                                        // that city's districts.
                                        if (selectedCity != null) {
                                            List<String> districtsNames = selectedCity.getDistrictsNames();
                                            List<District> districts = selectedCity.getDistricts();
                                            if (Utilities.isValidList(districtsNames)) {

                                                CitiesManager.getInstance()
                                                        .showDistrictsDialog(getActivity(),
                                                                             districts, districtsClickObserver);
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
                            AddOfferFragmentBckp.this.onError(message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (getActivity() != null) {

                            AddOfferFragmentBckp.this.onFailure(t);
                        }
                    }
                });
    }

    /**
     * Picking a city clears the district, since a district belongs to one city; districtId returns
     * to null, so onClick blocks submission until a district of the new city is picked.
     */
    CitiesList.CitiesListClickObserver citiesClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface object) {
            CitiesManager.getInstance().hideCitiesDialog();
            selectedCity = (City)object;
            cityId = selectedCity.getCityID();
            tvCityValue.setText(selectedCity.getCityName());
            tvCityValue.setTextColor(getResources().getColor(R.color.colorGray));
            selectedDistrict = null;
            districtId = null;
            tvDistrictValue.setText("");
        }
    };

    /**
     * Sets districtId, the value onClick checks before any submission.
     */
    CitiesList.CitiesListClickObserver districtsClickObserver = new CitiesList.CitiesListClickObserver() {
        @Override
        public void onCitySelected(ListingInterface object) {
            CitiesManager.getInstance().hideDistrictsDialog();
            selectedDistrict = (District)object;
            districtId = selectedDistrict.getDistrictID();
            tvDistrictValue.setText(selectedDistrict.getDistrictName());
            tvDistrictValue.setTextColor(getResources().getColor(R.color.colorGray));
        }
    };


    /**
     * Swaps the type layout in offerContainer and rebinds every row. Ids 3 to 5 get the villa
     * layout, and every other id, including 60 to 90, keeps the apartment layout from the
     * initializer. The picker listeners are installed again because findOfferViews binds new
     * itemCity and itemDistrict views.
     */
    private void toggleViews(long unitTypeId) {
        int id = R.layout.fragment_add_apartment;
        switch ((int) unitTypeId) {
            case 1:
            case 2:
                id = R.layout.fragment_add_apartment;
                break;
            case 3:
            case 4:
            case 5:
                id = R.layout.fragment_add_villa;
                break;
        }

        // The parent is passed only for layout parameters, and the container is emptied before the
        // add, so only one type layout is present at a time.
        View childOfferView = inflater.inflate(id, (ViewGroup) view, false);
        offerContainer.removeAllViews();
        offerContainer.addView(childOfferView);
        findOfferViews((int) unitTypeId, view);

        itemCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utilities.isValidList(citiesNames)) {
                    CitiesManager.getInstance()
                            .showCitiesDialog(getActivity(), cities, citiesClickObserver);
                }
            }
        });

        itemDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedCity != null) {
                    List<String> districtsNames = selectedCity.getDistrictsNames();
                    List<District> districts = selectedCity.getDistricts();
                    if (Utilities.isValidList(districtsNames)) {
                        CitiesManager.getInstance()
                                .showDistrictsDialog(getActivity(), districts, districtsClickObserver);
                    }
                }
            }
        });

    }

    /**
     * Binds the rows shared by all types, then the rows for unitTypeId. The shared rows sit
     * outside the try, so an exception there reaches the caller; inside the switch, an exception
     * is logged and the remaining rows of that type stay unbound.
     */
    private void findOfferViews(int unitTypeId, View view) {
        // find city view
        itemCity = view.findViewById(R.id.itemCity);
        CustomTextView tvItemTitle = itemCity.findViewById(R.id.tvItemTitle);
        tvItemTitle.setText(getActivity().getString(R.string.city));
        tvCityValue = itemCity.findViewById(R.id.tvItemValue);

        // find district view
        itemDistrict = view.findViewById(R.id.itemDistrict);
        tvItemTitle = (CustomTextView) itemDistrict.findViewById(R.id.tvItemTitle);
        tvItemTitle.setText(getActivity().getString(R.string.district));
        // setText returns the value view, so tvDistrictValue starts empty until a district is
        // chosen or matched.
        tvDistrictValue = setText(itemDistrict, getActivity().getString(R.string.district), "");

        // advertiser type, owner by default
        itemAdvertiser = view.findViewById(R.id.itemAdvertiser);
        // The stored advertiser type is the English key ("Owner" until a pick is made in the
        // dialog) while the label shows the localized text.
        tvAdvertiserValue = setText(itemAdvertiser, getActivity().getString(R.string.advertiser_type), "مالك");
        selectedAdvertiserType = "Owner";
        itemAdvertiser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] types = {getActivity().getString(R.string.owner),
                        getActivity().getString(R.string.developer), getActivity().getString(R.string.mediator)};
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
                                // The index picks the key from a fixed English array whose order
                                // must match the localized types list above: index 1, the
                                // developer label, sends "Developer".
                                selectedAdvertiserType = new String[]{"Owner", "Developer", "Mediator"}[which];
                            }
                        }).show();
            }
        });

        // price
        itemPrice = view.findViewById(R.id.itemPrice);
        String priceHint = getActivity().getString(R.string.Price);
        // Price has no plus and minus buttons; it is typed by hand and shows the hint "0" while
        // empty.
        etPrice = setTextAndNumberControl(itemPrice, priceHint);

        // advertiser name
        itemAdvertiserName = view.findViewById(R.id.itemAdvertiserName);
        String advertNameHint = getActivity().getString(R.string.hint_advertiser_name);
        etAdvertiserName = setTextAndInputTypeText(itemAdvertiserName, advertNameHint, "");

        // net area
        itemNetArea = view.findViewById(R.id.itemArea);
        String netAreaHint = getActivity().getString(R.string.area_actual);
        etNetArea = setTextAndNumberControl(itemNetArea, netAreaHint);

        itemTotalArea = view.findViewById(R.id.itemNetArea);
        String totalAreaHint = getActivity().getString(R.string.TotalArea);
        etTotalArea = setTextAndNumberControl(itemTotalArea, totalAreaHint);

        // find mobile 1
        itemMobile1 = view.findViewById(R.id.itemMobile1);
        String mobileHint = getActivity().getString(R.string.hint_phone_1);
        etMobile1 = setTextAndNumberControl(itemMobile1, mobileHint);

        // find mobile 2
        itemMobile2 = view.findViewById(R.id.itemMobile2);
        String mobile2Hint = getActivity().getString(R.string.hint_phone_2);
        etMobile2 = setTextAndNumberControl(itemMobile2, mobile2Hint);

        // find mobile 3
        itemMobile3 = view.findViewById(R.id.itemMobile3);
        String mobile3Hint = getActivity().getString(R.string.hint_phone_3);
        etMobile3 = setTextAndNumberControl(itemMobile3, mobile3Hint);

        // units count
        itemUnitsCount = view.findViewById(R.id.itemUnitsCount);
        // Counts bound with true get plus and minus buttons and cannot be typed into.
        etUnitsCount = setTextAndNumberControl(itemUnitsCount, getActivity().getString(R.string.UnitsCount), true);

        // street width
        itemStreetWidth = view.findViewById(R.id.itemStreetWidth);
        etStreetWidth = setTextAndNumberControl(itemStreetWidth, getActivity().getString(R.string.StreetWidth), true);

        // direction
        itemDirection = view.findViewById(R.id.itemDirection);
        etDirection = setText(itemDirection,
                getString(R.string.Direction), "");

        // floors count
        itemFloorsCount = view.findViewById(R.id.itemFloorsCount);
        etFloorsCount = setTextAndNumberControl(itemFloorsCount, getActivity().getString(R.string.FloorsCount), true);

        // flats count
        itemFlatsCount = view.findViewById(R.id.itemFlatsCount);
        etFlatsCount = setTextAndNumberControl(itemFlatsCount, getActivity().getString(R.string.FlatsCount), true);

        // organization name
        itemOrganizationName = view.findViewById(R.id.itemOrganizationName);
        String organizationNameHint = getActivity().getString(R.string.hint_organization_name);
        etOrganizationName = setTextAndInputTypeText(itemOrganizationName, organizationNameHint, "");

        // find facebook
        itemFacebook = view.findViewById(R.id.itemFacebook);
        String hint = getActivity().getString(R.string.hint_facebook);
        etFacebook = setTextAndInputTypeText(itemFacebook, hint, "");

        // find twitter
        itemTwitter = view.findViewById(R.id.itemTwitter);
        hint = getActivity().getString(R.string.hint_twitter);
        etTwitter = setTextAndInputTypeText(itemTwitter, hint, "");

        // find instagram
        itemInstagram = view.findViewById(R.id.itemInstagram);
        hint = getActivity().getString(R.string.hint_instagram);
        etInstagram = setTextAndInputTypeText(itemInstagram, hint, "");

        // find website
        itemWebsite = view.findViewById(R.id.itemWebsite);
        hint = getActivity().getString(R.string.hint_website);
        etWebsite = setTextAndInputTypeText(itemWebsite, hint, "");

        // find email address
        itemEmail = view.findViewById(R.id.itemEmail);
        hint = getActivity().getString(R.string.hint_offer_email);
        etEmail = setTextAndInputTypeText(itemEmail, hint, "");

        // find real estate boolean
        itemRealState = view.findViewById(R.id.itemRealState);
        switchRealEstate = setText(itemRealState, getActivity().getString(R.string.IsCertifiedFromRealStateFund), false);

        // find aramco boolean
        itemAramco = view.findViewById(R.id.itemAramco);
        switchAramco = setText(itemAramco, getActivity().getString(R.string.IsCertifiedFromAramco), false);

        // find has servant room boolean
        itemHasServantRoom = view.findViewById(R.id.itemHasServantRoom);
        switchHasServantRoom = setText(itemHasServantRoom, getActivity().getString(R.string.HasServantRoom), false);

        // find has driver room boolean
        itemHasDriverRoom = view.findViewById(R.id.itemHasDriverRoom);
        switchHasDriverRoom = setText(itemHasDriverRoom, getActivity().getString(R.string.HasDriverRoom), false);

        // find has store boolean
        itemHasStore = view.findViewById(R.id.itemHasStore);
        switchHasStore = setText(itemHasStore, getActivity().getString(R.string.HasStore), false);

        // find has special parking space boolean
        itemHasSpecialParkingSpace = view.findViewById(R.id.itemHasSpecialParkingSpace);
        switchHasSpecialParkingSpace = setText(itemHasSpecialParkingSpace, getActivity().getString(R.string.HasSpecialParkingSpace), false);

        // find has laundry room boolean
        itemHasLaundryRoom = view.findViewById(R.id.itemHasLaundryRoom);
        switchHasLaundryRoom = setText(itemHasLaundryRoom, getActivity().getString(R.string.HasLaundryRoom), false);

        // find has swimming pool boolean
        itemHasSwimmingPool = view.findViewById(R.id.itemHasSwimmingPool);
        switchHasSwimmingPool = setText(itemHasSwimmingPool, getActivity().getString(R.string.HasSwimmingPool), false);

        // find has air conditioners boolean
        itemHasAirConditioners = view.findViewById(R.id.itemHasAirConditioners);
        switchHasAirConditioners = setText(itemHasAirConditioners, getActivity().getString(R.string.HasAirConditioners), false);

        // find has furniture boolean
        itemHasFurniture = view.findViewById(R.id.itemHasFurniture);
        switchHasFurniture = setText(itemHasFurniture, getActivity().getString(R.string.HasFurniture), false);

        // find has furnitured kitchens boolean
        itemHasFurnituredKitchen = view.findViewById(R.id.itemHasFurnituredKitchen);
        switchHasFurnituredKitchen = setText(itemHasFurnituredKitchen, getActivity().getString(R.string.HasFurnituredKitchen), false);

        // find has basement boolean
        itemHasBasement = view.findViewById(R.id.itemHasBasement);
        switchHasBasement = setText(itemHasBasement, getActivity().getString(R.string.HasBasement), false);

        // find has elevator boolean
        itemHasElevator = view.findViewById(R.id.itemHasElevator);
        switchHasElevator = setText(itemHasElevator, getActivity().getString(R.string.HasElevator), false);

        // find has extension boolean
        itemHasExtension = view.findViewById(R.id.itemHasExtension);
        switchHasExtension = setText(itemHasExtension, getActivity().getString(R.string.HasExtension), false);

        // find has cameras boolean
        itemHasCameras = view.findViewById(R.id.itemHasCameras);
        switchHasCameras = setText(itemHasCameras, getActivity().getString(R.string.HasCameras), false);

        // find has fire system boolean
        itemHasFireSystem = view.findViewById(R.id.itemHasFireSystem);
        switchHasFireSystem = setText(itemHasFireSystem, getActivity().getString(R.string.HasFireSystem), false);

        // find has security guard system boolean
        itemHasSecurityGuard = view.findViewById(R.id.itemHasSecurityGuard);
        switchHasSecurityGuard = setText(itemHasSecurityGuard, getActivity().getString(R.string.HasSecurityGuard), false);

        // The direction options come from a string array resource. The first entry is the default
        // text, and the chosen entry's displayed text is what getAdvertisementToServer sends.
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
                                // Only the shown text is kept; no index or key for the direction
                                // is stored.
                                etDirection.setText(text.toString());
                            }
                        }).show();
            }
        });

        try {
            switch (unitTypeId) {
                case 1:
                case 2:
                    findApartmentViews(view);
                    break;

                case 3:
                case 4:
                case 5:

                    // The villa layouts also carry the apartment room rows, bound by
                    // findApartmentViews below.
                    itemBuildingArea = view.findViewById(R.id.itemBuildingArea);
                    etBuildingArea = setTextAndNumberControl(itemBuildingArea, getString(R.string.BuildingArea));

                    itemLandArea = view.findViewById(R.id.itemLandArea);
                    etLandArea = setTextAndNumberControl(itemLandArea, getString(R.string.LandArea));

                    findApartmentViews(view);
                    break;

                case 70:
                    // For id 70, getAdvertisementToServer sends this land direction text in place
                    // of the general direction.
                    itemLandDirection = view.findViewById(R.id.itemLandDirection);
                    etLandDirectionValue = setText(itemLandDirection, getString(R.string.LandDirection), "يمين");

                    itemLandStreetWidth = view.findViewById(R.id.itemLandStreetWidth);
                    // This rebinds etStreetWidth to the land row and replaces the general street
                    // width field. For id 70, the common setter and the land branch in
                    // getAdvertisementToServer both read this row.
                    etStreetWidth = setTextAndNumberControl(itemLandStreetWidth, getActivity().getString(R.string.StreetWidth), true);

                    itemLandLengthOnTheStreet = view.findViewById(R.id.itemLandLengthOnTheStreet);
                    etLengthOnStreet = setTextAndNumberControl(itemLandLengthOnTheStreet, getActivity().getString(R.string.LengthsOnTheStreet), true);

                    itemLandDepth = view.findViewById(R.id.itemLandDepth);
                    etLandDepth = setTextAndNumberControl(itemLandDepth, getActivity().getString(R.string.Depth), true);
                    break;

                case 80:
                    // The rest counts are typed by hand without plus and minus buttons, unlike the
                    // apartment counts.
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
                    break;

                case 90:
                    // The farm counts are typed by hand like the rest counts, and only id 90 reads
                    // them.
                    itemFarmMashabsCount = view.findViewById(R.id.itemFarmMashabsCount);
                    etFarmMashabsCount = setTextAndNumberControl(itemFarmMashabsCount, getActivity().getString(R.string.MashabsCount));

                    itemFarmWellsCount = view.findViewById(R.id.itemFarmWellsCount);
                    etFarmWellsCount = setTextAndNumberControl(itemFarmWellsCount, getActivity().getString(R.string.WellsCount));

                    itemFarmPalmsCount = view.findViewById(R.id.itemFarmPalmsCount);
                    etFarmPalmsCount = setTextAndNumberControl(itemFarmPalmsCount, getActivity().getString(R.string.PalmsCount));
                    break;

                case 60:
                    // This rebinds etFlatsCount to the building row and replaces the general flats
                    // field bound above. For id 60, populateData and getAdvertisementToServer read
                    // and write this row.
                    itemBuildingFlatsCount = view.findViewById(R.id.itemBuildingFlatsCount);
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
                    break;
            }
        } catch (Exception e) {
            // Only the message is logged, and binding stops at the failing row.
            Logger.i("AddOffer", e.getMessage());
        }

    }

    /**
     * Binds the room counts and room switches used by apartments (1, 2) and villas (3 to 5); all
     * six counts get plus and minus buttons.
     */
    private void findApartmentViews(View view) {
        itemApartmentBedRooms = view.findViewById(R.id.itemApartmentBedRooms);
        etApartmentBedroomsCount = setTextAndNumberControl(itemApartmentBedRooms, getActivity().getString(R.string.BedRoomsCount), true);

        itemApartmentToilets = view.findViewById(R.id.itemApartmentToilets);
        etApartmentToiletsCount = setTextAndNumberControl(itemApartmentToilets, getActivity().getString(R.string.ToiletsCount), true);

        itemApartmentHalls = view.findViewById(R.id.itemApartmentHalls);
        etApartmentHalls = setTextAndNumberControl(itemApartmentHalls, getActivity().getString(R.string.HallsCount), true);

        itemApartmentSettingAreas = view.findViewById(R.id.itemApartmentSettingAreas);
        etApartmentSettingAreas = setTextAndNumberControl(itemApartmentSettingAreas, getActivity().getString(R.string.SettingAreasCount), true);

        itemApartmentKitchens = view.findViewById(R.id.itemApartmentKitchens);
        etApartmentKitchens = setTextAndNumberControl(itemApartmentKitchens, getActivity().getString(R.string.KitchensCount), true);

        itemApartmentEatingRooms = view.findViewById(R.id.itemApartmentEatingRooms);
        etApartmentEatingRooms = setTextAndNumberControl(itemApartmentEatingRooms, getActivity().getString(R.string.EatingRoomsCount), true);

        // find has servant room boolean
        itemApartmentHasServantRoom = view.findViewById(R.id.itemApartmentHasServantRoom);
        switchApartmentHasServantRoom = setText(itemApartmentHasServantRoom, getActivity().getString(R.string.HasServantRoom), false);

        // find has store boolean
        itemApartmentHasStore = view.findViewById(R.id.itemApartmentHasStore);
        switchApartmentHasStore = setText(itemApartmentHasStore, getActivity().getString(R.string.HasStore), false);

        // find has special parking space boolean
        itemApartmentHasSpecialParkingSpace = view.findViewById(R.id.itemApartmentHasSpecialParkingSpace);
        switchApartmentHasSpecialParking = setText(itemApartmentHasSpecialParkingSpace, getActivity().getString(R.string.HasSpecialParkingSpace), false);

        // find has laundry room boolean
        itemApartmentHasLaundryRoom = view.findViewById(R.id.itemApartmentHasLaundryRoom);
        switchApartmentHasLaundryRoom = setText(itemApartmentHasLaundryRoom, getActivity().getString(R.string.HasLaundryRoom), false);
    }

    /**
     * Sets a row's title and value text and returns the value view, so callers keep a handle for
     * reading or changing the shown value later.
     */
    private CustomTextView setText(View view, String title, String value) {
        CustomTextView textView = view.findViewById(R.id.tvItemTitle);
        textView.setText(title);
        CustomTextView valueView = view.findViewById(R.id.tvItemValue);
        valueView.setText(value);
        return valueView;
    }

    /**
     * Returns null for a missing row, so the caller's field stays null. With addControls the field
     * is read-only, centered and 50 dp wide, and only the plus and minus buttons change its
     * integer value.
     */
    private CustomEditText setTextAndNumberControl(View view, String title, boolean addControls) {
        if (view == null) {
            return null;
        }
        CustomTextView textView = view.findViewById(R.id.tvItemTitle);
        textView.setText(title);
        final CustomEditText editText = view.findViewById(R.id.etItemValue);
        editText.setHint("0");
        if (addControls) {
            editText.setEnabled(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
            editText.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                                                           getResources().getDisplayMetrics());
            editText.setLayoutParams(params);

            AutoRepeatButton btnPlusNumberItem = view.findViewById(R.id.btnPlusNumberItem);
            AutoRepeatButton btnMinusNumberItem = view.findViewById(R.id.btnMinusNumberItem);
            btnPlusNumberItem.setVisibility(View.VISIBLE);
            btnMinusNumberItem.setVisibility(View.VISIBLE);

            final CustomEditText text = editText;
            btnPlusNumberItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int currentNumber;
                    // Empty text counts as 0, so the first plus tap shows "1". Text that is not an
                    // integer, such as "2.5" from a stored offer, makes parseInt throw
                    // NumberFormatException.
                    currentNumber = Integer.parseInt(text.getText().length() > 0 ? text.getText().toString() : "0");
                    text.setText((currentNumber + 1) + "");
                }
            });

            btnMinusNumberItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int currentNumber;
                    currentNumber = Integer.parseInt(text.getText().length() > 0 ? text.getText().toString() : "0");
                    // The minus button stops at 0: "3" becomes "2" and "0" stays "0".
                    text.setText((currentNumber > 0 ? currentNumber - 1 : 0) + "");
                }
            });
        }
        return editText;
    }

    /**
     * A plain numeric row: title and hint "0" only, typed by hand.
     */
    private CustomEditText setTextAndNumberControl(View view, String title) {

        return setTextAndNumberControl(view, title, false);
    }

    /**
     * Text rows get TYPE_CLASS_TEXT input and the given hint; like the number helper, it returns
     * null when the row is missing.
     */
    private CustomEditText setTextAndInputTypeText(View view, String title, String hint) {
        if (view == null) {
            return null;
        }
        CustomTextView textView = view.findViewById(R.id.tvItemTitle);
        textView.setText(title);
        CustomEditText editText = view.findViewById(R.id.etItemValue);
        editText.setHint(hint);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        return editText;
    }

    /**
     * Sets the row title and initial state, and returns the switch that getAdvertisementToServer
     * reads.
     */
    private SwitchCompat setText(View view, String title, boolean selected) {
        CustomTextView textView = view.findViewById(R.id.tvItemTitle);
        textView.setText(title);
        SwitchCompat switchBtn = view.findViewById(R.id.switchValue);
        switchBtn.setChecked(selected);
        return switchBtn;
    }

    /**
     * Binds the shell rows shared by all types and wires their listeners. It runs once per view
     * creation, while findOfferViews handles the per-type rows and may run again.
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
        // The progress bar the offer and delete requests use; getCities falls back to another one
        // only if this lookup finds nothing.
        progressBar = view.findViewById(R.id.progress_bar_AddOffer);
        addActionsContainer = view.findViewById(R.id.addActionsContainer);
        flPrivacyPolicyContainer = view.findViewById(R.id.flPrivacyPolicyContainer);

        itemUnitType = view.findViewById(R.id.itemUnitType);
        itemUnitType.findViewById(R.id.imgArrow).setVisibility(View.INVISIBLE);
        tvUnitType = itemUnitType.findViewById(R.id.tvItemValue);
        CustomTextView tvItemTitle = itemUnitType.findViewById(R.id.tvItemTitle);
        tvItemTitle.setText(getActivity().getString(R.string.unit_type));
        tvUnitType.setText(Utilities.context.getString(R.string.apartment));

        offerIdHeader = view.findViewById(R.id.addOfferFragment_offerIdHeader);
        offerContainer = view.findViewById(R.id.offerContainer);

        itemLocation = view.findViewById(R.id.itemLocation);
        mapContainer = itemLocation.findViewById(R.id.offer_list_map);
        // Each location row hides its map until a point is known; populateData or a map result
        // shows it.
        mapContainer.setVisibility(View.GONE);
        // The row and the overlay on its map start the same MapsActivity request, so a tap on
        // either opens the picker; the result arrives in onActivityResult under this code.
        itemLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), MapsActivity.class).putExtra("requestLocation", true), REQUEST_LOCATION_CODE);
            }
        });

        itemLocation.findViewById(R.id.mapOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), MapsActivity.class).putExtra("requestLocation", true), REQUEST_LOCATION_CODE);
            }
        });

        itemOrganizationLocation = view.findViewById(R.id.itemOrganizationLocation);
        mapOrganizationContainer = itemOrganizationLocation.findViewById(R.id.offer_list_map);
        mapOrganizationContainer.setVisibility(View.GONE);
        itemOrganizationLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), MapsActivity.class).putExtra("requestLocation", true), REQUEST_ORG_LOCATION_CODE);
            }
        });

        itemOrganizationLocation.findViewById(R.id.mapOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), MapsActivity.class).putExtra("requestLocation", true), REQUEST_ORG_LOCATION_CODE);
            }
        });

        itemImages = view.findViewById(R.id.itemImages);
        imagesContainer = itemImages.findViewById(R.id.imagesContainer);

        itemImages.findViewById(R.id.tvItemTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a folder under the public Pictures directory and derives fileName and
                // newfile from it. chooseFromGallery appends "_0", "_1" and so on to fileName, and
                // takePhotoInternally writes into newfile, so both must be set before takeImage
                // runs.
                String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/picFolder/";
                File newdir = new File(dir);
                newdir.mkdirs();
                fileName = dir + imageName;
                newfile = new File(fileName);
                takeImage();
            }
        });

        etNote = view.findViewById(R.id.etNote);

        // Drafts reuse the add button with the save label; onClick then submits without the
        // confirm panel.
        if (isFromDrafts) {
            btnAdd.setText(getString(R.string.save));
        }

        btnAdd.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        tvPrivacyClickHere.setOnClickListener(this);
        btnAgreeReadPrivacy.setOnClickListener(this);
        // Either map fragment can be null, which populateData checks before drawing.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapOrganization = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapOrganization);

        // The type list and full form are looked up through the field view; onAddOfferTypeSelected
        // and populateData switch between them.
        addOfferTypesListView = this.view.findViewById(R.id.addOfferTypesList);
        addOfferTypesListView.setAddOfferObserver(this);

        llAddOfferFullForm = this.view.findViewById(R.id.llAddOfferFullForm);

        // The privacy text is placed through the activity's fragment manager;
        // commitAllowingStateLoss lets the commit run even after the activity has saved its state.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.flPrivacyPolicyContainer, new PrivacyPolicyFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Drafts leave the screen at once. Other offers hide the form and confirm panels and show the
     * success panel, leaving only when it is tapped. update is passed on so that leaving after an
     * edit also steps back in the main activity.
     */
    private void onOfferSucceeded(boolean update) {
        if (isFromDrafts) {
            onUnderProcessOfferClicked(update);
        } else {

            if (getActivity() instanceof AddItemActivity) {
                // A new offer has no stored ad, so the title is only reset when editing.
                if (ad != null) {
                    ((AddItemActivity) getActivity()).setTitle(ad.getUniteTypeName() +
                                                                       (isFromDrafts ? " " + getString(R.string.draft_add_title) : ""));
                }
                ((AddItemActivity) getActivity()).hideRightButton();
            }
            confirmLayout.setVisibility(View.GONE);
            addActionsContainer.setVisibility(View.GONE);
            layoutPrivacyContainerOffer.setVisibility(View.GONE);
            layoutSuccessUnderProcessOffer.setVisibility(View.VISIBLE);
            layoutSuccessUnderProcessOffer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUnderProcessOfferClicked(update);
                }
            });
        }
    }

    private void onUnderProcessOfferClicked(boolean update) {
        // after an update, also step back in the main activity shortly after closing this screen
        if (update) {
            // The back press is posted 400 ms later on the current thread's looper and goes to
            // MainAppBar's activity, while this screen's activity finishes at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = MainAppBar.getInstance().getActivity();
                    activity.onBackPressed();
                }
            }, 400l);
        }
        getActivity().finish();
    }

    /**
     * Handles the add button, both agree buttons and the privacy link. Every check runs even after
     * one fails, so all missing fields turn red at once; isValid only collects the outcome.
     */
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            boolean isValid = true;
            if (!Utilities.isValidString(etPrice.getText().toString())) {
                // The red prompt is only a hint, so the text stays empty and the check fails again
                // until a price is typed.
                etPrice.setHint("أدخل السعر");
                etPrice.setHintTextColor(Color.RED);
                isValid = false;
            }

            // Each area is checked only when its field is bound; etLandArea is bound only by the
            // villa branch, so only ids 3 to 5 require a land area.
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

            if (latLng == null) {
                CustomTextView tvItemTitle = itemLocation.findViewById(R.id.tvItemTitle);
                tvItemTitle.setTextColor(Color.RED);
                isValid = false;
            }

            if (!Utilities.isValidString(selectedAdvertiserType)) {
                tvAdvertiserValue.setTextColor(Color.RED);
                isValid = false;
            }

            if (unitTypeId <= 0) {
                tvUnitType.setText("اختر نوع الوحدة");
                tvUnitType.setTextColor(Color.RED);
                isValid = false;
            }

            // Without a district the city label is also replaced by a prompt and both turn red,
            // since a district can only be picked after a city.
            if (districtId == null) {
                tvDistrictValue.setText("اختر الحي");
                tvCityValue.setText("اختر المدينة");
                tvDistrictValue.setTextColor(Color.RED);
                tvCityValue.setTextColor(Color.RED);
                isValid = false;
            }

            if (!isValid) {
                Utilities.showMessage(getActivity(), "أكمل البيانات المطلوبة");
            } else {
                // Drafts submit straight away; other offers first show the confirm panel, whose
                // agree buttons submit.
                if (isFromDrafts) {
                    submitAdvertisement();
                } else {
                    addActionsContainer.setVisibility(View.GONE);
                    layoutSuccessUnderProcessOffer.setVisibility(View.GONE);
                    layoutPrivacyContainerOffer.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == btnAgree || v == btnAgreeReadPrivacy) {
            // The agree buttons submit without running the checks again.
            submitAdvertisement();
        } else if (v == tvPrivacyClickHere) {
            // The privacy link replaces every other panel with the privacy container.
            confirmLayout.setVisibility(View.GONE);
            addActionsContainer.setVisibility(View.GONE);
            layoutSuccessUnderProcessOffer.setVisibility(View.GONE);
            layoutPrivacyContainerOffer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The local ad is the request built from the views, while this.ad is the stored offer. The
     * request is an add unless offerString is non-empty and the stored offer parsed, and in that
     * case it is an update.
     */
    private void submitAdvertisement() {
        Advertisement ad = getAdvertisementToServer();
        progressBar.setVisibility(View.VISIBLE);
        if (!Utilities.isValidString(offerString) || this.ad == null) {
            // The fragment itself is the add callback, so onSuccess below handles the result.
            ApiInterface.getInstance().addOffer(AppPreference.getInstance().getSavedUser().getAccessToken(), ad, this);
        } else {
            // getAdvertisementToServer never sets an id, so the stored one is copied onto the
            // update request.
            ad.setAdID(this.ad.getAdID());
            Logger.i("Update Offer", "Req Body: " + ad);
            ApiInterface.getInstance().updateOffer(AppPreference.getInstance().getSavedUser().getAccessToken(), ad,
                                                   new ApiInterface.NetworkCallback<GeneralResponse>() {
                                                       @Override
                                                       public void onSuccess(GeneralResponse result) {
                                                           if (getActivity() != null) {
                                                               progressBar.setVisibility(View.GONE);
                                                               String message = result.getMessage();
                                                               // After a successful update, the image upload, the
                                                               // message and leaving the screen all run only when
                                                               // the response carries a non-empty message; without
                                                               // one, only the progress bar is hidden.
                                                               if (Utilities.isValidString(message)) {
                                                                   uploadImages(AddOfferFragmentBckp.this.ad.getAdID());
                                                                   Utilities.showMessage(getActivity(), message);

                                                                   onOfferSucceeded(true);
                                                               }
                                                           }
                                                       }

                                                       @Override
                                                       public void onError(String message) {
                                                           if (getActivity() != null) {
                                                               AddOfferFragmentBckp.this.onError(message);
                                                           }
                                                       }

                                                       @Override
                                                       public void onFailure(Throwable t) {
                                                           if (getActivity() != null) {
                                                               AddOfferFragmentBckp.this.onFailure(t);
                                                           }
                                                       }
                                                   });
        }
    }

    /**
     * Builds a new Advertisement from the current view state, never from the stored offer. Common
     * rows are read first, and the type branch then overwrites some of them: for id 60, with the
     * general basement on and the building basement off, false is sent.
     */
    private Advertisement getAdvertisementToServer() {
        Advertisement ad = new Advertisement();
        ad.setUnitTypeID(unitTypeId);
        ad.setDraft(isFromDrafts);
        // The city is sent only by name from its label, while the district goes by id and by name.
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
        // Joins the two label texts with a comma: city "A" and district "B" give "A, B".
        ad.setFullAddress(cityName + ", " + districtName);

        // An empty price was blocked in onClick, but text that is not a whole number makes
        // parseLong throw NumberFormatException.
        ad.setPrice(Long.parseLong(etPrice.getText().toString().trim()));
        ad.setAdvertiserName(etAdvertiserName.getText().toString().trim());

        // onClick requires latLng, so every submission that passed the checks carries the
        // location; the organization point is sent only when one was picked or stored.
        if (latLng != null) {
            ad.setLat("" + latLng.latitude);
            ad.setLng("" + latLng.longitude);
        }

        if (latLngOrg != null) {
            ad.setOrganizationLat("" + latLngOrg.latitude);
            ad.setOrganizationLng("" + latLngOrg.longitude);
        }

        ad.setAdvertiserType(selectedAdvertiserType);

        if (unitTypeId == 1L || unitTypeId == 2L) {
            String totalArea = etTotalArea.getText().toString().trim();
            String netArea = etNetArea.getText().toString().trim();
            // Empty areas are left unset rather than parsed, since parseLong throws on an empty
            // string.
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

        } else if (unitTypeId == 3L ||
                unitTypeId == 4L ||
                unitTypeId == 5L) {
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

        } else if (unitTypeId == 70L) {
            // For id 70 the land direction replaces the direction set above, and the street width
            // is read again from the same rebound row.
            ad.setDepth(etLandDepth.getText().toString().trim());
            ad.setDirection(etLandDirectionValue.getText().toString().trim());
            ad.setLengthsOnTheStreet(etLengthOnStreet.getText().toString().trim());
            ad.setStreetWidth(etStreetWidth.getText().toString().trim());

        } else if (unitTypeId == 80L) {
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
            // The rest switch overrides the general parking flag set above.
            ad.setHasSpecialParkingSpace(switchRestHasSpecialParking.isChecked());

        } else if (unitTypeId == 90L) {
            ad.setMashabsCount(etFarmMashabsCount.getText().toString().trim());
            ad.setPalmsCount(etFarmPalmsCount.getText().toString().trim());
            ad.setWellsCount(etFarmWellsCount.getText().toString().trim());
        } else if (unitTypeId == 60L) {
            // For id 60 the building basement and floors replace the general values set above, and
            // flats is read again from the rebound building row.
            ad.setHasBasement(switchBuildingHasBasement.isChecked());
            ad.setAnnualIncome(etAnnualIncome.getText().toString().trim());
            ad.setFlatsCount(etFlatsCount.getText().toString().trim());
            ad.setParkingSpacesCount(etParkingSpacesCount.getText().toString().trim());
            ad.setShopsCount(etShopsCount.getText().toString().trim());
            ad.setFloorsCount(etBuildingFloorsCount.getText().toString().trim());
        }
        return ad;
    }


    /**
     * Handles the addOffer result. The base handler runs first; images are uploaded only when the
     * response holds the new id, but the success step runs either way.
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
                // The new id is the key the images are stored under. The upload is not awaited, so
                // onOfferSucceeded may close the screen while it runs; its callbacks use
                // MainAppBar's activity and do not touch this fragment's views.
                uploadImages(adId);
            }

            onOfferSucceeded(false);
        }
    }

    /**
     * Handles the two map picks and the photo result. A cancelled pick changes nothing, and an OK
     * result without the "latlng" bundle hides the map but keeps the previous point.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
            if (requestCode == REQUEST_LOCATION_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("latlng");
                        if (bundle != null) {
                            // A missing "lat" or "lng" key reads as 0.0, the default of
                            // Bundle.getDouble.
                            latLng = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
                            mapFragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    mapContainer.setVisibility(View.VISIBLE);
                                    googleMap.clear();
                                    googleMap.addMarker(new MarkerOptions().position(latLng)
                                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f));
                                }
                            });
                        } else {
                            mapContainer.setVisibility(View.GONE);
                        }
                    } else {
                        mapContainer.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == REQUEST_ORG_LOCATION_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("latlng");
                        if (bundle != null) {
                            latLngOrg = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
                            mapOrganization.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    mapOrganizationContainer.setVisibility(View.VISIBLE);
                                    googleMap.clear();
                                    googleMap.addMarker(new MarkerOptions().position(latLngOrg)
                                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngOrg, 10f));
                                }
                            });
                        } else {
                            mapOrganizationContainer.setVisibility(View.GONE);
                        }
                    } else {
                        mapOrganizationContainer.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == TAKE_PHOTO_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // Needs both outputFileUri and imageName; both are cleared after use so a
                    // repeated result cannot add the same file twice.
                    if (outputFileUri != null && Utilities.isValidString(imageName)) {
                        final View imageThumbView = inflater.inflate(R.layout.item_added_image, (ViewGroup) view, false);
                        ImageView imgThumbnail = imageThumbView.findViewById(R.id.imgThumbnail);
                        View layoutDeleteThumbnail = imageThumbView.findViewById(R.id.layoutDeleteThumbnail);

                        Bitmap bitmap = BitmapHelper.decodeFile(outputFileUri.getPath(), IMAGE_FIXED_SIZE, IMAGE_FIXED_SIZE,
                                                                true);
                        imgThumbnail.setImageBitmap(bitmap);

                        // The size-bounded bitmap is what gets encoded, not the original file.
                        String base64ImageStr = ImageBase64.encodeTobase64(bitmap);

                        Image image = new Image();
                        image.setBase64(base64ImageStr);
                        image.setFilename(imageName);
                        image.setLocalFilePath(outputFileUri.getPath());
                        imagesList.add(image);

                        imageName = "";
                        outputFileUri = null;
                        imageThumbView.setTag(image);

                        imageThumbView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The gallery gets the local paths of all images in list order and
                                // starts at the tapped image's index.
                                String[] imagesArr = new String[imagesList.size()];
                                for (int i = 0; i < imagesList.size(); i++) {
                                    imagesArr[i] = imagesList.get(i).getLocalFilePath();
                                }
                                startActivity(new Intent(MainAppBar.getInstance().getActivity(), GalleryActivity.class)
                                                      .putExtra("startPosition", imagesList.indexOf(v.getTag()))
                                                      .putExtra("urls", imagesArr));
                            }
                        });

                        layoutDeleteThumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing from both the list and the container keeps their order
                                // aligned.
                                imagesList.remove(imageThumbView.getTag());
                                imagesContainer.removeView(imageThumbView);
                                imagesContainer.invalidate();
                                imagesContainer.refreshDrawableState();
                            }
                        });

                        imagesContainer.addView(imageThumbView);
                    }
                }
            }
        }
    }

    /**
     * The first dialog item opens the camera and any other item the gallery. No item is
     * preselected, and returning true lets the selection stand.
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
     * Only write access to external storage is requested. A denial shows a message, and a
     * rationale request goes to showPermissionRationaleMessage.
     */
    private void galleryClicked() {
        Dexter.withActivity(getActivity())
                .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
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
                })
                .check();
    }

    /**
     * Copies the picked URIs into files named after fileName with an index suffix: with fileName
     * ending in "x", two picks become "x_0" and "x_1". Each file is then added through
     * prepareImage, and a failure shows a message and logs it.
     */
    private void chooseFromGallery() {
        RxImagePicker.with(Utilities.context).requestMultipleImages()
                .flatMap(new Function<List<Uri>, ObservableSource<List<File>>>() {
                    @Override
                    public ObservableSource<List<File>> apply(@io.reactivex.annotations.NonNull List<Uri> uris) throws Exception {
                        List<File> files = new ArrayList<File>();
                        for (int i = 0; i < uris.size(); i++) {
                            files.add(new File(fileName + "_" + i));
                        }
                        return Utilities.uriToFiles(Utilities.context, uris, files);
                    }
                })
                .subscribe(new Observer<List<File>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull List<File> fileList) {
                        for (File file : fileList) {
                            prepareImage(file, null);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        Utilities.showMessage(MainAppBar.getInstance().getActivity(),
                                              Utilities.context.getString(R.string.failed_get_images));
                        Logger.i("GetImages", e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Decodes the file at the URI's path, shows it as a thumbnail and adds an Image carrying its
     * base64 data and a timestamped name of the form <millis>_.jpg.
     */
    private void prepareImage(Uri imageUri) {
        final View imageThumbView = inflater.inflate(R.layout.item_added_image, (ViewGroup) view, false);
        ImageView imgThumbnail = imageThumbView.findViewById(R.id.imgThumbnail);
        Bitmap bitmap = BitmapHelper.decodeFile(imageUri.getPath(), IMAGE_FIXED_SIZE, IMAGE_FIXED_SIZE, true);
        imgThumbnail.setImageBitmap(bitmap);
        imagesContainer.addView(imageThumbView);

        String base64ImageStr = ImageBase64.encodeTobase64(bitmap);

        Image image = new Image();
        image.setBase64(base64ImageStr);
        imageName = Calendar.getInstance().getTimeInMillis() + "_.jpg";
        image.setFilename(imageName);
        imagesList.add(image);
    }

    /**
     * A non-empty URL means a stored image: Picasso loads it, with the placeholder on failure, and
     * the URL becomes its uploaded path. Otherwise the file is decoded, encoded to base64 and
     * named "img_<millis>.jpg", a name that uploadImages replaces later.
     */
    private void prepareImage(File imageFile, String uploadedFileUrl) {
        final View imageThumbView = inflater.inflate(R.layout.item_added_image, (ViewGroup) view, false);
        ImageView imgThumbnail = imageThumbView.findViewById(R.id.imgThumbnail);
        View layoutDeleteThumbnail = imageThumbView.findViewById(R.id.layoutDeleteThumbnail);
        Image image = new Image();

        if (uploadedFileUrl != null && !uploadedFileUrl.isEmpty()) {
            Picasso.with(getActivity()).load(uploadedFileUrl)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder).into(imgThumbnail);
            image.setUploadedFilePath(uploadedFileUrl);
        } else {
            Bitmap bitmap = BitmapHelper.decodeFile(imageFile.getPath(), IMAGE_FIXED_SIZE, IMAGE_FIXED_SIZE, true);
            imgThumbnail.setImageBitmap(bitmap);

            String base64ImageStr = ImageBase64.encodeTobase64(bitmap);
            image.setBase64(base64ImageStr);
            image.setLocalFilePath(imageFile.getPath());
            imageName = "img_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            image.setFilename(imageName);
        }

        imageThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] imagesArr = new String[imagesList.size()];
                for (int i = 0; i < imagesList.size(); i++) {
                    // Stored images open from their URL and new ones from their local path.
                    if (imagesList.get(i).isUploaded()) {
                        imagesArr[i] = imagesList.get(i).getUploadedFilePath();
                    } else {
                        imagesArr[i] = imagesList.get(i).getLocalFilePath();
                    }
                }
                startActivity(new Intent(MainAppBar.getInstance().getActivity(), GalleryActivity.class)
                                      .putExtra("startPosition", imagesList.indexOf(v.getTag()))
                                      .putExtra("urls", imagesArr));
            }
        });

        layoutDeleteThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((Image) imageThumbView.getTag()).isUploaded()) {
                    // An image for which isUploaded() is true is already on the server, so it
                    // is deleted there first. Such images come only from
                    // populateData, which runs only when ad is set, so ad.getAdID() has an offer
                    // to refer to.
                    deleteImages(ad.getAdID(), (Image) imageThumbView.getTag(), imageThumbView);
                } else {
                    imagesList.remove(imageThumbView.getTag());
                    imagesContainer.removeView(imageThumbView);
                    imagesContainer.invalidate();
                    imagesContainer.refreshDrawableState();
                }
            }
        });
        // The list entry, the tag and the thumbnail are added together before any tap can happen,
        // so the listeners above find the tag and indexOf matches the thumbnail's position.
        imagesList.add(image);
        imageThumbView.setTag(image);
        imagesContainer.addView(imageThumbView);
    }

    /**
     * Needs both the camera and storage permissions. A permanent denial shows a message; if one is
     * missing but none is permanently denied, nothing is shown.
     */
    private void cameraClicked() {
        Dexter.withActivity(getActivity())
                .withPermissions(android.Manifest.permission.CAMERA,
                                 android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            takePhotoInternally();
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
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
     * Copies the captured image into newfile, which the images title click prepared, then adds it
     * through prepareImage; errors go to Utilities.imageFailed.
     */
    private void takePhotoInternally() {
        RxImagePicker.with(Utilities.context).requestImage(Sources.CAMERA)
                .flatMap(new Function<Uri, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@io.reactivex.annotations.NonNull Uri uri) throws Exception {
                        return RxImageConverters.uriToFile(getContext(), uri, newfile);
                    }
                })
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull File file) throws Exception {
                        prepareImage(file, null);
                    }
                }, Utilities.imageFailed);
    }

    /**
     * The first callback lets Dexter continue the permission request and the second cancels it;
     * each also closes the dialog.
     */
    protected void showPermissionRationaleMessage(final PermissionToken token) {
        Utilities.showMessage(getActivity(), getString(R.string.permissions_nedded),
                              new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                      token.continuePermissionRequest();
                                      dialog.dismiss();
                                  }
                              }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        token.cancelPermissionRequest();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Uploads only images that are not on the server yet. They are renamed in sequence, skipping
     * the names of the offer's images on the server: with "1.jpg" there, three new images become
     * "2.jpg", "3.jpg" and "4.jpg" whatever their earlier names were. The renaming also changes
     * the objects in imagesList.
     */
    private void uploadImages(long adId) {
        Logger.i("AddOffer-uploadImages", "imagesList: " + imagesList);
        // Splits imagesList into new images to upload and the file names of stored ones, taken
        // from the last URL segment: ".../7/1.jpg" gives "1.jpg".
        ArrayList<Image> uploadingImagesList = new ArrayList<>();
        ArrayList<String> uploadedNames = new ArrayList<>();
        if (Utilities.isValidList(imagesList)) {
            for (Image imageUpload : imagesList) {
                // check if the image was not uploaded before to not upload it again
                if (!imageUpload.isUploaded()) {
                    uploadingImagesList.add(imageUpload);
                } else {
                    String[] imageUrlSplit = imageUpload.getUploadedFilePath().split("/");
                    uploadedNames.add(imageUrlSplit[imageUrlSplit.length - 1]);
                }
            }
        }

        // When every image is already stored, no request is sent and no uploading message appears.
        if (Utilities.isValidList(uploadingImagesList)) {
            uploadBody.setKeyID(adId);
            // sequence carries across the loop, and the do-while moves it at least once per image
            // while skipping taken names: with "1.jpg" and "3.jpg" stored, two new images get
            // "2.jpg" and "4.jpg".
            int sequence = 0;
            for (int i = 0; i < uploadingImagesList.size(); i++) {
                do {
                    sequence++;
                } while (uploadedNames.contains(sequence + ".jpg"));
                uploadingImagesList.get(i).setFilename(sequence + ".jpg");
            }
            uploadBody.setImages(uploadingImagesList);

            Logger.i("AddOffer-uploadImages", "Request uploadBody: " + uploadBody);
            // These callbacks do not check getActivity() and show messages only through
            // MainAppBar's activity, so they never touch this fragment's views.
            Utilities.showMessage(MainAppBar.getInstance().getActivity(), Utilities.context.getString(R.string.uploading));
            ApiInterface.getInstance().
                    uploadImages(AppPreference.getInstance().getSavedUser().getAccessToken(), 
                            uploadBody, new ApiInterface.NetworkCallback<GeneralResponse>() {
                        @Override
                        public void onSuccess(GeneralResponse result) {
                            Logger.i("Finished-uploadImages", "OnSuccess: " + result);
                            String message = result.getMessage();
                            if (Utilities.isValidString(message)) {
                                Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            Logger.i("Finished-uploadImages", "onError: " + message);
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Logger.i("Finished-uploadImages", "onFailure: " + t);
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(), t.getMessage());
                        }
                    });
        }
    }

    /**
     * Sends only the stored image's file name, its last URL segment, with the offer id. The
     * thumbnail and list entry are removed only after success; on an error or failure they stay
     * and the message is shown.
     */
    private void deleteImages(long adId, final Image image, final View imageThumbView) {
        Logger.i("AddOffer-deleteImages", "image: " + image.getUploadedFilePath());
        ArrayList<Image> uploadingImagesList = new ArrayList<>();
        String[] imageUrlSplit = image.getUploadedFilePath().split("/");
        Image newImage = new Image();
        newImage.setFilename(imageUrlSplit[imageUrlSplit.length - 1]);
        uploadingImagesList.add(newImage);

        UploadBody uploadBody = new UploadBody();
        uploadBody.setKeyID(adId);
        uploadBody.setImages(uploadingImagesList);
        Logger.i("AddOffer-deleteImages", "Request uploadBody: " + uploadBody);
        // progressDialog is replaced on each call, and each callback dismisses it only while it is
        // still showing.
        progressDialog = Utilities.progress(getActivity());
        ApiInterface.getInstance().deleteImages(AppPreference.getInstance().getSavedUser().getAccessToken(), uploadBody,
                new ApiInterface.NetworkCallback<GeneralResponse>() {
                    @Override
                    public void onSuccess(GeneralResponse result) {
                        if (getActivity() != null) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            imagesList.remove(imageThumbView.getTag());
                            imagesContainer.removeView(imageThumbView);
                            imagesContainer.invalidate();
                            imagesContainer.refreshDrawableState();

                            Logger.i("Finished-deleteImages", "OnSuccess: " + result);
                            String message = result.getMessage();
                            if (Utilities.isValidString(message)) {
                                Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (getActivity() != null) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Logger.i("Finished-deleteImages", "onError: " + message);
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(), message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (getActivity() != null) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Logger.i("Finished-deleteImages", "onFailure: " + t);
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(), t.getMessage());
                        }
                    }
                });
    }

    /**
     * Raw JSON of the offer, parsed in onCreateView; submitAdvertisement also needs it non-empty
     * to send an update rather than an add.
     */
    public void setOfferString(String offerString) {
        this.offerString = offerString;
    }

    /**
     * Takes effect only when set before onCreateView, since findViews reads it to relabel the
     * button.
     */
    public void setFromDrafts(boolean isFromDrafts) {
        this.isFromDrafts = isFromDrafts;
    }

    /**
     * Uses the list's selected type, not the type argument, as a 1-based index into unitTypes and
     * unitTypesNames, which must stay parallel: selected type 3 reads index 2. Before getCities
     * has filled unitTypes, nothing happens and the type list stays shown.
     */
    @Override
    public void onAddOfferTypeSelected(int type) {
        // show the full form list with given type
        if (Utilities.isValidList(unitTypes)) {
            selectedUnitType = unitTypes.get(addOfferTypesListView.getSelectedType() - 1);
            unitTypeId = selectedUnitType.getUnitTypeID();
            tvUnitType.setText(unitTypesNames.get(addOfferTypesListView.getSelectedType() - 1));

            toggleViews(unitTypeId);

            addOfferTypesListView.setVisibility(View.GONE);
            llAddOfferFullForm.setVisibility(View.VISIBLE);
        }
    }

    // returns whether the full form is shown or not
    public boolean isFillingData() {
        // True once the type list is hidden, either after a type pick or when populateData opens a
        // stored offer.
        return addOfferTypesListView.getVisibility() != View.VISIBLE;
    }
}
