/*
 * Loads one advertisement by id from the API and fills a details screen with it: an image pager, a
 * price and area summary, a map marker, the poster's profile, similar ads, owner-only counters and
 * a list of feature rows. onCreate reads the id and asks ReportsManager to update the views count.
 * onCreateView inflates the layout and caches its widgets, and onViewCreated starts getAdDetails,
 * whose response comes back through onSuccess. onSuccess stores the ad in a field that the click
 * handlers, onMapReady and the favourite toggle read later. A reload happens in two ways: the edit
 * click sets isNeedToRefresh for onResume, and a successful favourite or counter update calls
 * getAdDetails again through generalResponseSuccess.
 */
package sa.miladex.taymar.controller.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.GalleryActivity;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.activity.MapsActivity;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.adapter.SectionsPagerAdapter;
import sa.miladex.taymar.controller.adapter.SimilarOfferRecyclerViewAdapter;
import sa.miladex.taymar.controller.callback.OnFavoriteClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.callback.OnShareClickListener;
import sa.miladex.taymar.controller.manager.ReportsManager;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.Consts;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.UserData;
import sa.miladex.taymar.model.offer.AdDetailsResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.BottomView;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;
import sa.miladex.taymar.view.OfferViewHolder;

/**
 * Shows the details of a single offer.
 */
public class OfferDetailsFragment extends BaseFragment<AdDetailsResponse> implements OnMapReadyCallback,
        OnFavoriteClickListener {

    /**
     * Argument key under which newInstance stores the ad id as a long and onCreate reads it back.
     */
    public static final String AD_ID = "AdId";
    public static final String EDIT_OFFER = "editOffer";
    /**
     * Id of the ad to show. It is read from the arguments in onCreate and used for the fetch and
     * for every ReportsManager counter update on this screen.
     */
    private long adId;
    /**
     * Zero-based index of the page the image pager shows, set only by onPageSelected. The gallery
     * opens at this index whichever image was tapped.
     */
    private int currentImagePosition;
    /**
     * Wraps the summary block (detailsView), so onSuccess can fill the name, price, area,
     * location, dates and the favourite and share icons through it.
     */
    private OfferViewHolder holder;
    private CustomTextView tvDetailsTitle, tvProfileName, tvProfileUsername, tvPhone, tvWebsite, tvUserLocation, tvSimilarTitle, tvOfferId, tvImageCount, tvEdit;
    private CustomTextView tvDetailsValue, tvAdDetailsTitle;
    private CustomButton btnUpdate, btnRequestFund;
    private View similarLayout, imagesLayout, backContainer, editContainer;
    private ImageView imgProfilePin;
    private CircleImageView imgOfferProfileImage;
    private View allContainer, idLayout, countLayout;
    private ViewPager imagesViewPager;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager similarLinearLayoutManager;
    private OnShareClickListener onShareClickListener;
    private OnFavoriteClickListener onFavClickListener;
    private OnListInteractionListener onListInteractionClickListener;
    private RecyclerView recyclerSimilar;
    /**
     * Ad from the latest successful load, and null until then. The click handlers created in
     * onSuccess read this field when they are tapped, not when they are created, so they always
     * act on the most recent load.
     */
    private Advertisement ad;
    /**
     * Map handed over by onMapReady. It is kept even when no ad has loaded yet.
     */
    private GoogleMap googleMap;
    /**
     * Inflater from the last onCreateView. addDetailsView depends on it, so rows can only be added
     * after the view has been created.
     */
    private LayoutInflater inflater;

    //detailsView
    private View detailsView, descriptionView, offerReports, offerMap, offerProfile;
    private CustomTextView tvOfferReportsTitle, tvUserDataTitle;
    private LinearLayout layoutContainerOfferReports;
    private LinearLayout advDetailsView;

    /**
     * Reloads only when the edit click has set isNeedToRefresh. An ordinary return to this screen
     * does not fetch again. The flag is cleared before the fetch, so one edit causes exactly one
     * reload here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.v("OfferDetails", "OnResume");
        if (isNeedToRefresh) {
            isNeedToRefresh = false;
            getAdDetails();
        }
    }

    /**
     * Creates a new instance of this fragment for the given ad.
     * @return Fragment instance
     */
    public static OfferDetailsFragment newInstance(long adId, OnShareClickListener shareClickListener,
                                                   OnFavoriteClickListener favoriteClickListener,
                                                   OnListInteractionListener listInteractionListener) {
        // Only the id goes into the arguments bundle. The three listeners are passed on through
        // the setters below.
        OfferDetailsFragment fragment = new OfferDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(AD_ID, adId);
        fragment.setArguments(args);
        // Listeners are kept in fields, not in the arguments bundle, so they are not restored when
        // the system recreates the fragment from its arguments. onCreate then takes the activity
        // as the list listener; only the share click checks for null.
        fragment.setOnShareClickListener(shareClickListener);
        fragment.setOnFavClickListener(favoriteClickListener);
        fragment.setOnListInteractionClickListener(listInteractionListener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A listener passed to newInstance takes priority. The host activity is used only when no
        // listener was set and the activity implements the interface; otherwise the field stays
        // null.
        if (onListInteractionClickListener == null && getActivity() instanceof OnListInteractionListener)
            onListInteractionClickListener = (OnListInteractionListener) getActivity();
        if (getArguments() != null) {
            adId = getArguments().getLong(AD_ID);
            // The views count is updated on every onCreate that finds arguments. This includes a
            // fragment the system recreates, so such a fragment reports again.
            ReportsManager.getInstance().updateViewsCount(adId);
        }
    }

    /**
     * Set by the edit click and cleared by onResume and getAdDetails. It is package-private, so
     * other classes in this package can also request a reload.
     */
    boolean isNeedToRefresh = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored for addDetailsView, which inflates rows later, when the response arrives, long
        // after this method has returned.
        this.inflater = inflater;
        // The view field outlives onCreateView, for example when the fragment is shown again from
        // the back stack. It is detached from its old parent first, because adding a view that
        // still has a parent throws IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // If this inflate fails, the previous view stays and the lookups below run on the old
        // hierarchy. The inflate is retried only when there is no previous view, and a second
        // failure propagates.
        try {
            view = inflater.inflate(R.layout.fragment_offer_details, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_offer_details, container, false);
        }
        allContainer = view.findViewById(R.id.container);
        // Stays hidden until onSuccess receives a non-null ad, so no empty layout shows while
        // loading or after an unsuccessful response.
        allContainer.setVisibility(View.GONE);
        similarLayout = view.findViewById(R.id.similarLayout);
        imagesLayout = view.findViewById(R.id.imagesLayout);
        imagesViewPager = view.findViewById(R.id.imageViewPager);
        recyclerSimilar = view.findViewById(R.id.recyclerSimilar);
        // Both managers are horizontal with reverseLayout set to true, so items start from the end
        // edge instead of the start. Only the second manager is attached, to the similar-ads list.
        linearLayoutManager = new LinearLayoutManager(MainAppBar.getInstance().getActivity(), LinearLayoutManager.HORIZONTAL, true);
        similarLinearLayoutManager = new LinearLayoutManager(MainAppBar.getInstance().getActivity(), LinearLayoutManager.HORIZONTAL, true);
        recyclerSimilar.setLayoutManager(similarLinearLayoutManager);

        detailsView = view.findViewById(R.id.detailsView);
        descriptionView = view.findViewById(R.id.descriptionView);
        offerMap = view.findViewById(R.id.offer_map);
        offerReports = view.findViewById(R.id.reportsOfferDetails);
        layoutContainerOfferReports = view.findViewById(R.id.layoutContainerOfferReports);

        btnRequestFund = view.findViewById(R.id.btnRequestFund);

        // The holder looks its widgets up inside detailsView, so the ids it uses must exist in
        // that sub-layout.
        holder = new OfferViewHolder(detailsView);
        tvDetailsTitle = descriptionView.findViewById(R.id.tvDetailsTitle);
        advDetailsView = view.findViewById(R.id.adDetails);
        tvAdDetailsTitle = advDetailsView.findViewById(R.id.tvAdDetailsTitle);
        tvDetailsTitle.setText(getString(R.string.description));
        tvDetailsValue = descriptionView.findViewById(R.id.tvDetailsValue);
        tvOfferReportsTitle = view.findViewById(R.id.tvOfferReportsTitle);

        offerProfile = view.findViewById(R.id.offerProfile);
        tvUserDataTitle = offerProfile.findViewById(R.id.tvUserDataTitle);
        imgOfferProfileImage = offerProfile.findViewById(R.id.imgAvatar);
        tvProfileName = offerProfile.findViewById(R.id.tvName);
        tvProfileUsername = offerProfile.findViewById(R.id.tvUsername);
        tvPhone = offerProfile.findViewById(R.id.tvPhone);
        tvWebsite = offerProfile.findViewById(R.id.tvWebsite);
        imgProfilePin = offerProfile.findViewById(R.id.imgPin);
        tvUserLocation = offerProfile.findViewById(R.id.tvUserLocaiton);

        // The add button inside the summary block is relabelled and reused as the owner's update
        // button.
        btnUpdate = detailsView.findViewById(R.id.btnAdd);
        btnUpdate.setText(getString(R.string.update_offer));

        tvSimilarTitle = view.findViewById(R.id.tvSimilarTitle);

        tvOfferId = view.findViewById(R.id.tvOfferId);
        tvImageCount = view.findViewById(R.id.tvCount);
        tvEdit = view.findViewById(R.id.tvEdit);
        backContainer = view.findViewById(R.id.backContainer);
        editContainer = view.findViewById(R.id.editContainer);
        // Goes back through the host activity, just as the app bar's left icon does once onSuccess
        // configures it.
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAppBar.getInstance().getActivity().onBackPressed();
            }
        });
        editContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before handing off, so that onResume reloads the ad when the
                // user comes back from editing. The listener receives ad.toString(), which reads
                // the field filled only by a successful load.
                isNeedToRefresh = true;
                onListInteractionClickListener.onListInteraction(ad.toString());
            }
        });
        idLayout = view.findViewById(R.id.idLayout);
        countLayout = view.findViewById(R.id.countLayout);

        // Fonts for the static widgets are applied once per onCreateView. Rows added later get
        // their font in addDetailsView.
        FontAdapter.getInstance(MainAppBar.getInstance().getActivity().getApplicationContext())
                .applyAndalusFont(tvDetailsTitle, tvDetailsValue, tvDetailsTitle, tvDetailsValue,
                        tvOfferReportsTitle, tvUserDataTitle, tvProfileName, tvProfileUsername,
                        tvPhone, tvWebsite, tvUserLocation, tvSimilarTitle, btnUpdate, btnRequestFund,
                        tvAdDetailsTitle, tvOfferId, tvImageCount, tvEdit);
        // This local variable shadows the view field. The caller receives whatever
        // BaseFragment.onCreateView returns, while every lookup above used the field.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The shared app bar is hidden during loading. onSuccess later sets its title, icon,
        // colour and click listener.
        MainAppBar.getInstance().hide();
        return view;
    }

    private void getAdDetails() {
        // The flag is cleared even when no request ends up being sent. A pending refresh is
        // therefore dropped as soon as any caller runs this method.
        isNeedToRefresh = false;
        // No request is sent when offline or when neither a signed-in user nor a guest session
        // exists, and the progress bar shows only while a request is out. A signed-in user's
        // token takes precedence over the guest token.
        if (Utilities.isConnectedToInternet) {
            String accessToken = "";
            AppPreference appPreference = AppPreference.getInstance();
            if (appPreference.userDataExists() || appPreference.guestExists()) {
                if (appPreference.userDataExists()) {
                    accessToken = appPreference.getSavedUser().getAccessToken();
                } else if (appPreference.guestExists()) {
                    accessToken = appPreference.getGuestAccessToken();
                }
                progressBar.setVisibility(View.VISIBLE);
                // This fragment is the callback, and the result arrives in onSuccess.
                ApiInterface.getInstance().getAdById(accessToken,
                        adId, this);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts only here, once the view and all cached widgets exist, because
        // onSuccess writes straight into them.
        getAdDetails();
    }

    @Override
    public void onSuccess(AdDetailsResponse result) {
        super.onSuccess(result);
        // The response can arrive after the fragment has been detached. At that point touching
        // views or calling getString would fail, so the method returns once the base class has
        // seen the result.
        if (!isAdded() || getActivity() == null)
            return;
        // On an unsuccessful status or a missing ad nothing changes. The screen keeps whatever the
        // last good load showed, or stays hidden on the first load.
        if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
            this.ad = result.getData().getAdvertisement();
            if (this.ad != null) {
                allContainer.setVisibility(View.VISIBLE);
                // The app bar hidden in onCreateView is given the unit type name as title, a back
                // arrow that calls onBackPressed, and a transparent background so the images show
                // through.
                MainAppBar.getInstance().setTitle(ad.getUniteTypeName())
                        .setLeftIcon(R.drawable.backarrowpurple)
                        .setBackgroundColor(Color.TRANSPARENT)
                        .setLeftClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainAppBar.getInstance().getActivity().onBackPressed();
                            }
                        });
                // Final because the gallery handlers below capture it. Every page opens the same
                // full URL list, converted to a String array for the intent extra.
                final ArrayList<String> imagesLocation = ad.getImagesLocation();
                if (Utilities.isValidList(imagesLocation)) {
                    // One ImageFragment per URL, in list order. Both the page listener and the
                    // adapter listener start GalleryActivity with startPosition taken from
                    // currentImagePosition.
                    List<ImageFragment> imageFragments = new ArrayList<ImageFragment>();
                    for (String url : imagesLocation) {
                        ImageFragment fragment = ImageFragment.newInstance(url, true, false, new OnListInteractionListener() {
                            @Override
                            public void onListInteraction(Object item) {
                                startActivity(new Intent(MainAppBar.getInstance().getActivity(),
                                        GalleryActivity.class)
                                        .putExtra("startPosition", currentImagePosition)
                                        .putExtra("urls", imagesLocation.toArray(new String[imagesLocation.size()])));
                            }
                        });
                        imageFragments.add(fragment);
                    }

                    SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager(), imageFragments, new OnListInteractionListener() {
                        @Override
                        public void onListInteraction(Object item) {

                            startActivity(new Intent(MainAppBar.getInstance().getActivity(),
                                    GalleryActivity.class)
                                    .putExtra("startPosition", currentImagePosition)
                                    .putExtra("urls", imagesLocation.toArray(new String[imagesLocation.size()])));
                        }
                    });
                    imagesViewPager.setAdapter(adapter);
                    // Listeners from a previous load are removed first. Without this, each reload
                    // would stack another handler that counts against an older image list.
                    imagesViewPager.clearOnPageChangeListeners();
                    imagesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            currentImagePosition = position;
                            // Positions are zero-based and the label is one-based. Selecting
                            // position 2 with 5 images gives currentImagePosition 2 and the label
                            // 3/5.
                            tvImageCount.setText((position + 1) + "/" + imageFragments.size());
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // Set by hand because ViewPager does not call onPageSelected for the page
                    // shown first. With 4 images the label starts at 1/4.
                    tvImageCount.setText("1/" + imageFragments.size());
                    imagesLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no images, the pager shows a placeholder background and no count. The
                    // adapter and listeners are cleared, so a reload that lost its images shows no
                    // stale pages.
                    tvImageCount.setText("");
                    imagesViewPager.setAdapter(null);
                    imagesViewPager.setBackgroundResource(R.drawable.placeholder);
                    imagesViewPager.clearOnPageChangeListeners();
                }
                holder.tvItemName.setText(ad.getUniteTypeName());
                // Price goes through the shared offer-list format, then a space and the currency
                // string. The area on the next line is followed by the square-metre string with no
                // space in between.
                holder.tvPrice.setText(Consts.OFFER_LIST_PRICE_FORMAT.format(ad.getPrice()) + " " + Utilities.context.getString(R.string.ryal));
                holder.tvArea.setText(ad.getAreaToDisplay() + Utilities.context.getString(R.string.m2));
                holder.tvLocation.setText(ad.getCityName() + ", " + ad.getDistrictName());

                // The icon is chosen from the favourite flag, and both branches apply the same
                // light primary tint.
                if (ad.isFavorite()) {
                    holder.imgFav.setImageResource(R.drawable.favoff);
                    holder.imgFav.setColorFilter(Utilities.context.getResources().getColor(R.color.colorPrimaryLight));
                } else {
                    holder.imgFav.setImageResource(R.drawable.favon);
                    holder.imgFav.setColorFilter(Utilities.context.getResources().getColor(R.color.colorPrimaryLight));
                }
                holder.imgFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only signed-in users can toggle; guests get a must-login message. The
                        // toggle goes to this fragment's own onFavoriteClick, not to the listener
                        // passed to newInstance.
                        if (!AppPreference.getInstance().userDataExists()) {
                            Utilities.showMessage(MainAppBar.getInstance().getActivity(), Utilities.context.getString(R.string.must_login));
                        } else {
                            onFavoriteClick(ad);
                        }
                    }
                });
                holder.imgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens when no share listener is set.
                        if (onShareClickListener != null)
                            onShareClickListener.onShareClick(ad);
                    }
                });

                // Each date row shows only when its text is non-empty. It is shown as the row
                // label, a space, and the text passed through Utilities.formatDate.
                String updateDate = ad.getUpdateDate();
                if (Utilities.isValidString(updateDate)) {
                    holder.tvLastUpdate.setVisibility(View.VISIBLE);
                    holder.tvLastUpdate.setText(getString(R.string.last_update) + " " + Utilities.formatDate(updateDate));
                } else {
                    holder.tvLastUpdate.setVisibility(View.GONE);
                }

                if (Utilities.isValidString(ad.getOriginDate())) {
                    holder.tvOriginDate.setVisibility(View.VISIBLE);
                    holder.tvOriginDate.setText(getString(R.string.origin_date) + " " + Utilities.formatDate(ad.getOriginDate()));
                } else {
                    holder.tvOriginDate.setVisibility(View.GONE);
                }

                // The map is a child fragment declared in the layout. getMapAsync runs on every
                // successful load, and onMapReady then reads the ad field set above to place the
                // marker.
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);

                tvDetailsValue.setText(ad.getDescription());
                // The profile section is filled only when the response carries user data.
                // Otherwise the profile widgets keep what the layout or a previous load gave them.
                final UserData user = result.getData().getUserData();
                if (user != null) {

                    // The location label and pin show only when both the latitude and the
                    // longitude are non-empty. Their click handlers are attached further down in
                    // either case.
                    if (Utilities.isValidString(user.getLat()) && Utilities.isValidString(user.getLng())) {
                        tvUserLocation.setVisibility(View.VISIBLE);
                        imgProfilePin.setVisibility(View.VISIBLE);
                    } else {
                        tvUserLocation.setVisibility(View.GONE);
                        imgProfilePin.setVisibility(View.GONE);
                    }

                    tvProfileName.setText(user.getFullName());
                    tvPhone.setText(user.getMobile());
                    // Calls go through MainActivity, so in any other host activity the tap does
                    // nothing. The calls counter is sent before dialling.
                    tvPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                ReportsManager.getInstance().updateCallsCount(adId);
                                ((MainActivity) getActivity()).callPhone(user.getMobile());
                            }
                        }
                    });
                    tvProfileUsername.setText(user.getUserName());

                    // Ownership is decided by comparing the poster's user name with the signed-in
                    // user's. Non-owners lose the update, request and edit controls. The owner
                    // gets edit and update, and the reports block appears only while the accounts
                    // tab is selected.
                    if (!user.getUserName().equals(AppPreference.getInstance().getSavedUser().getUserName())) {
                        btnRequestFund.setVisibility(View.GONE);
                        btnUpdate.setVisibility(View.GONE);
                        editContainer.setVisibility(View.GONE);
                    } else {
                        if (getActivity() != null && getActivity() instanceof MainActivity
                                && ((MainActivity) getActivity()).getCurrentBottomItemSelected() == BottomView.TAB_ACCOUNTS_INDEX) {
                            offerReports.setVisibility(View.VISIBLE);
                        }
                        editContainer.setVisibility(View.VISIBLE);
                        btnRequestFund.setVisibility(View.GONE);
                        btnUpdate.setVisibility(View.VISIBLE);
                        btnUpdate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the saved user, the ad id and 1 to updateCounters. A
                                // successful status reloads the ad through generalResponseSuccess,
                                // and errors and failures go to the base class handlers.
                                ApiInterface.getInstance().updateCounters(
                                        AppPreference.getInstance().getSavedUser(), ad.getAdID(),
                                        1, new ApiInterface.NetworkCallback<GeneralResponse>() {
                                            @Override
                                            public void onSuccess(GeneralResponse result) {
                                                generalResponseSuccess(result);
                                            }

                                            @Override
                                            public void onError(String message) {
                                                OfferDetailsFragment.super.onError(message);
                                            }

                                            @Override
                                            public void onFailure(Throwable t) {
                                                OfferDetailsFragment.super.onFailure(t);
                                            }
                                        });
                            }
                        });
                        btnRequestFund.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_SENDTO with a bare mailto: URI limits the choice to email
                                // apps. The recipient comes from resources, and the subject and
                                // body are the same title text followed by the ad id.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("mailto:"));
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.request_fund_email)});
                                intent.putExtra(Intent.EXTRA_SUBJECT, Utilities.context.getString(R.string.request_fund_title) + ad.getAdID());
                                intent.putExtra(Intent.EXTRA_TEXT, Utilities.context.getString(R.string.request_fund_title) + ad.getAdID());
                                // Starts only if some app can handle the intent. Without this
                                // check, startActivity would throw ActivityNotFoundException.
                                if (intent.resolveActivity(Utilities.context.getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        });
                    }

                    // The offer id and the image-count bar become visible only inside the
                    // user-data branch, so a response without user data leaves them as the layout
                    // set them.
                    tvOfferId.setText(getString(R.string.offer_id) + " " + ad.getAdID());
                    idLayout.setVisibility(View.VISIBLE);
                    countLayout.setVisibility(View.VISIBLE);
                    tvUserLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserLocation(user);
                        }
                    });
                    imgProfilePin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserLocation(user);
                        }
                    });
                    // A missing or blank avatar URL leaves the current image. A download that
                    // fails shows the useroff drawable instead.
                    if (user.getImageLocation() != null && user.getImageLocation().trim().length() > 0) {
                        Picasso.with(getActivity()).load(user.getImageLocation()).error(R.drawable.useroff).into(imgOfferProfileImage);
                    }
                }

                // Each similar ad becomes a RecyclerItem with its formatted total area and price,
                // its city and unit type name as text, and its first image URL, or an empty string
                // when it has no images.
                List<Advertisement> similarAds = result.getData().getSimilarAdvertisements();
                if (Utilities.isValidList(similarAds)) {
                    ArrayList<RecyclerItem> items = new ArrayList<RecyclerItem>();
                    for (Advertisement adv : similarAds) {
                        List<String> imageLocation = adv.getImagesLocation();
                        String imageUrl = "";
                        if (Utilities.isValidList(imageLocation))
                            imageUrl = imageLocation.get(0);
                        String area = adv.getTotalAreaFormatted() + " " + Utilities.context.getString(R.string.m2);
                        String price = Consts.OFFER_LIST_PRICE_FORMAT.format(adv.getPrice()) + " " + Utilities.context.getString(R.string.ryal);
                        items.add(new RecyclerItem(adv, area, "" + adv.getCityName(), "" + adv.getUniteTypeName(), price, imageUrl));
                    }
                    // Taps on similar items go to the same list listener that receives edit
                    // requests.
                    SimilarOfferRecyclerViewAdapter similarAdapter = new SimilarOfferRecyclerViewAdapter(items, R.layout.item_similar_ads, onListInteractionClickListener);
                    recyclerSimilar.setAdapter(similarAdapter);
                    similarLayout.setVisibility(View.VISIBLE);
                } else {
                    similarLayout.setVisibility(View.GONE);
                }

                // The counters block is rebuilt on every load, so it is emptied first. Without
                // this, a reload would append another five rows: views, calls, map use, shares and
                // favourites, in that order.
                layoutContainerOfferReports.removeAllViews();
                addDetailsView(layoutContainerOfferReports, getString(R.string.offer_report_viewscount), "" + ad.getViewsCount());
                addDetailsView(layoutContainerOfferReports, getString(R.string.offer_report_callscount), "" + ad.getCallsCount());
                addDetailsView(layoutContainerOfferReports, getString(R.string.offer_report_mapusecount), "" + ad.getMapUseCount());
                addDetailsView(layoutContainerOfferReports, getString(R.string.offer_report_sharescount), "" + ad.getSharesCount());
                addDetailsView(layoutContainerOfferReports, getString(R.string.offer_report_favoritescount), "" + ad.getFavoritesCount());

                //Advertisement Details
                if (advDetailsView.getChildCount() == 1) {
                    // The enclosing check lets this block run only while advDetailsView holds
                    // exactly one child. Once rows are added the count exceeds one, so reloads
                    // keep the rows from the first load instead of appending duplicates. The unit
                    // type id selects which measurements are listed. Ids outside the groups below
                    // get only the common rows that follow them.
                    int unitTypeId = (int) ad.getUnitTypeID();
                    if (unitTypeId == 1 || unitTypeId == 2) {

                        // Values are turned into text with "" + before the emptiness check. Area
                        // rows get a space and the square-metre unit appended.
                        if (Utilities.isValidString("" + ad.getNetAreaFormatted()))
                            addDetailsView(advDetailsView, getString(R.string.area_actual), ad.getNetAreaFormatted() + " " + Utilities.context.getString(R.string.m2));
                        if (Utilities.isValidString("" + ad.getTotalAreaFormatted()))
                            addDetailsView(advDetailsView, getString(R.string.TotalArea), ad.getTotalAreaFormatted() + " " + Utilities.context.getString(R.string.m2));
                        if (Utilities.isValidString(ad.getUnitsCount()))
                            addDetailsView(advDetailsView, getString(R.string.UnitsCount), ad.getUnitsCount());
                        if (Utilities.isValidString(ad.getStreetWidth()))
                            addDetailsView(advDetailsView, getString(R.string.StreetWidth), ad.getStreetWidth());
                        if (Utilities.isValidString(ad.getDirection()))
                            addDetailsView(advDetailsView, getString(R.string.Direction), ad.getDirection());
                        if (Utilities.isValidString(ad.getFloorsCount()))
                            addDetailsView(advDetailsView, getString(R.string.FloorsCount), ad.getFloorsCount());
                        if (Utilities.isValidString(ad.getBedRoomsCount()))
                            addDetailsView(advDetailsView, getString(R.string.BedRoomsCount), "" + ad.getBedRoomsCount());
                        if (Utilities.isValidString(ad.getToiletsCount()))
                            addDetailsView(advDetailsView, getString(R.string.ToiletsCount), "" + ad.getToiletsCount());
                        if (Utilities.isValidString(ad.getEatingRoomsCount()))
                            addDetailsView(advDetailsView, getString(R.string.EatingRoomsCount), "" + ad.getEatingRoomsCount());
                        if (Utilities.isValidString(ad.getHallsCount()))
                            addDetailsView(advDetailsView, getString(R.string.HallsCount), "" + ad.getHallsCount());
                        if (Utilities.isValidString(ad.getKitchensCount()))
                            addDetailsView(advDetailsView, getString(R.string.KitchensCount), "" + ad.getKitchensCount());
                        if (Utilities.isValidString(ad.getSettingAreasCount()))
                            addDetailsView(advDetailsView, getString(R.string.SettingAreasCount), "" + ad.getSettingAreasCount());
                        if (Utilities.isValidString("" + ad.getFlatsCount()))
                            addDetailsView(advDetailsView, getString(R.string.FlatsCount), ad.getFlatsCount());

                    } else if (unitTypeId == 3 || unitTypeId == 4 || unitTypeId == 5) {
                        // Same pattern as the previous group, with land and building area in place
                        // of net and total area.
                        if (Utilities.isValidString("" + ad.getLandAreaFormatted()))
                            addDetailsView(advDetailsView, getString(R.string.LandArea), ad.getLandAreaFormatted() + " " + Utilities.context.getString(R.string.m2));
                        if (Utilities.isValidString("" + ad.getBuildingAreaFormatted()))
                            addDetailsView(advDetailsView, getString(R.string.BuildingArea), ad.getBuildingAreaFormatted() + " " + Utilities.context.getString(R.string.m2));
                        if (Utilities.isValidString("" + ad.getUnitsCount()))
                            addDetailsView(advDetailsView, getString(R.string.UnitsCount), ad.getUnitsCount());
                        if (Utilities.isValidString("" + ad.getStreetWidth()))
                            addDetailsView(advDetailsView, getString(R.string.StreetWidth), ad.getStreetWidth());
                        if (Utilities.isValidString("" + ad.getDirection()))
                            addDetailsView(advDetailsView, getString(R.string.Direction), ad.getDirection());
                        if (Utilities.isValidString("" + ad.getFloorsCount()))
                            addDetailsView(advDetailsView, getString(R.string.FloorsCount), ad.getFloorsCount());
                        if (Utilities.isValidString(ad.getBedRoomsCount()))
                            addDetailsView(advDetailsView, getString(R.string.BedRoomsCount), "" + ad.getBedRoomsCount());
                        if (Utilities.isValidString(ad.getToiletsCount()))
                            addDetailsView(advDetailsView, getString(R.string.ToiletsCount), "" + ad.getToiletsCount());
                        if (Utilities.isValidString(ad.getEatingRoomsCount()))
                            addDetailsView(advDetailsView, getString(R.string.EatingRoomsCount), "" + ad.getEatingRoomsCount());
                        if (Utilities.isValidString(ad.getHallsCount()))
                            addDetailsView(advDetailsView, getString(R.string.HallsCount), "" + ad.getHallsCount());
                        if (Utilities.isValidString(ad.getKitchensCount()))
                            addDetailsView(advDetailsView, getString(R.string.KitchensCount), "" + ad.getKitchensCount());
                        if (Utilities.isValidString(ad.getSettingAreasCount()))
                            addDetailsView(advDetailsView, getString(R.string.SettingAreasCount), "" + ad.getSettingAreasCount());
                        if (Utilities.isValidString("" + ad.getFlatsCount()))
                            addDetailsView(advDetailsView, getString(R.string.FlatsCount), ad.getFlatsCount());

                    } else if (unitTypeId == 60) {
                        // From here through the last group, number rows are gated on
                        // Utilities.isNumber instead of isValidString. Boolean features add a row
                        // with an empty value and the check icon.
                        if (ad.getHasBasement())
                            addDetailsView(advDetailsView, getString(R.string.HasBasement), "", true);
                        if (Utilities.isNumber(ad.getAnnualIncome()))
                            addDetailsView(advDetailsView, getString(R.string.AnnualIncome), "" + ad.getAnnualIncome());
                        if (Utilities.isNumber(ad.getFlatsCount()))
                            addDetailsView(advDetailsView, getString(R.string.FlatsCount), "" + ad.getFlatsCount());
                        if (Utilities.isNumber(ad.getParkingSpacesCount()))
                            addDetailsView(advDetailsView, getString(R.string.ParkingSpacesCount), "" + ad.getParkingSpacesCount());
                        if (Utilities.isNumber(ad.getShopsCount()))
                            addDetailsView(advDetailsView, getString(R.string.ShopsCount), "" + ad.getShopsCount());
                    } else if (unitTypeId == 70) {
                        if (Utilities.isNumber(ad.getLengthsOnTheStreet()))
                            addDetailsView(advDetailsView, getString(R.string.LengthsOnTheStreet), "" + ad.getLengthsOnTheStreet());
                        if (Utilities.isNumber(ad.getDepth()))
                            addDetailsView(advDetailsView, getString(R.string.Depth), "" + ad.getDepth());
                        if (Utilities.isNumber(ad.getDirection()))
                            addDetailsView(advDetailsView, getString(R.string.Direction), "" + ad.getDirection());
                        if (Utilities.isNumber(ad.getStreetWidth()))
                            addDetailsView(advDetailsView, getString(R.string.StreetWidth), "" + ad.getStreetWidth());
                    } else if (unitTypeId == 80) {
                        if (Utilities.isNumber(ad.getBedRoomsCount()))
                            addDetailsView(advDetailsView, getString(R.string.BedRoomsCount), "" + ad.getBedRoomsCount());
                        if (Utilities.isNumber(ad.getEatingRoomsCount()))
                            addDetailsView(advDetailsView, getString(R.string.EatingRoomsCount), "" + ad.getEatingRoomsCount());
                        if (Utilities.isNumber(ad.getHallsCount()))
                            addDetailsView(advDetailsView, getString(R.string.HallsCount), "" + ad.getHallsCount());
                        if (Utilities.isNumber(ad.getKitchensCount()))
                            addDetailsView(advDetailsView, getString(R.string.KitchensCount), "" + ad.getKitchensCount());
                        if (Utilities.isNumber(ad.getMashabsCount()))
                            addDetailsView(advDetailsView, getString(R.string.MashabsCount), "" + ad.getMashabsCount());
                        if (Utilities.isNumber(ad.getSettingAreasCount()))
                            addDetailsView(advDetailsView, getString(R.string.SettingAreasCount), "" + ad.getSettingAreasCount());
                        if (Utilities.isNumber(ad.getSwimmingPoolsCount()))
                            addDetailsView(advDetailsView, getString(R.string.SwimmingPoolsCount), "" + ad.getSwimmingPoolsCount());
                        if (Utilities.isNumber(ad.getToiletsCount()))
                            addDetailsView(advDetailsView, getString(R.string.ToiletsCount), "" + ad.getToiletsCount());
                        if (ad.getHasChildsPlayingAreas())
                            addDetailsView(advDetailsView, getString(R.string.HasChildsPlayingAreas), "", true);
                        if (ad.getHasFamilySection())
                            addDetailsView(advDetailsView, getString(R.string.HasFamilySection), "", true);
                        if (ad.getHasFootballStadium())
                            addDetailsView(advDetailsView, getString(R.string.HasFootballStadium), "", true);
                        if (ad.getHasSpecialParkingSpace())
                            addDetailsView(advDetailsView, getString(R.string.HasSpecialParkingSpace), "", true);
                    } else if (unitTypeId == 90) {
                        if (Utilities.isNumber(ad.getMashabsCount()))
                            addDetailsView(advDetailsView, getString(R.string.MashabsCount), "" + ad.getMashabsCount());
                        if (Utilities.isNumber(ad.getPalmsCount()))
                            addDetailsView(advDetailsView, getString(R.string.PalmsCount), "" + ad.getPalmsCount());
                        if (Utilities.isNumber(ad.getWellsCount()))
                            addDetailsView(advDetailsView, getString(R.string.WellsCount), "" + ad.getWellsCount());
                    }

                    // Rows from this point on are added for every unit type, after the
                    // type-specific ones.
                    if (Utilities.isValidString(ad.getAdvertiserName()))
                        addDetailsView(advDetailsView, getString(R.string.hint_advertiser_name), ad.getAdvertiserName());
                    if (Utilities.isValidString(ad.getAdvertiserType())) {
                        // The type is matched after trimming and ignoring case. For example, "
                        // owner " maps to the localized owner label, while any unmatched value is
                        // shown as received.
                        String advertiserType = ad.getAdvertiserType();
                        if (ad.getAdvertiserType().trim().compareToIgnoreCase("Owner") == 0)
                            advertiserType = getString(R.string.owner);
                        else if (ad.getAdvertiserType().trim().compareToIgnoreCase("Developer") == 0)
                            advertiserType = getString(R.string.developer);
                        else if (ad.getAdvertiserType().trim().compareToIgnoreCase("Mediator") == 0)
                            advertiserType = getString(R.string.mediator);
                        addDetailsView(advDetailsView, getString(R.string.hint_advertiser_type), advertiserType);
                    }
                    // Phone rows are underlined and coloured so they look tappable. A tap sends
                    // the calls counter and dials through MainActivity, reading the number from
                    // the ad field at tap time.
                    if (Utilities.isValidString(ad.getMobile1())) {
                        View mobile1View = addDetailsView(advDetailsView, getString(R.string.hint_phone_1), ad.getMobile1());
                        CustomTextView tvMobile1 = mobile1View.findViewById(R.id.tvItemValue);
                        tvMobile1.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        tvMobile1.setText(Html.fromHtml("<u>" + ad.getMobile1() + "</u>"));
                        tvMobile1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                    ReportsManager.getInstance().updateCallsCount(adId);
                                    ((MainActivity) getActivity()).callPhone(ad.getMobile1());
                                }
                            }
                        });
                    }
                    if (Utilities.isValidString(ad.getMobile2())) {
                        View mobile2View = addDetailsView(advDetailsView, getString(R.string.hint_phone_2), ad.getMobile2());
                        CustomTextView tvMobile2 = mobile2View.findViewById(R.id.tvItemValue);
                        tvMobile2.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        tvMobile2.setText(Html.fromHtml("<u>" + ad.getMobile2() + "</u>"));
                        tvMobile2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                    ReportsManager.getInstance().updateCallsCount(adId);
                                    ((MainActivity) getActivity()).callPhone(ad.getMobile2());
                                }
                            }
                        });
                    }
                    if (Utilities.isValidString(ad.getMobile3())) {
                        View mobile3View = addDetailsView(advDetailsView, getString(R.string.hint_phone_3), ad.getMobile3());
                        CustomTextView tvMobile3 = mobile3View.findViewById(R.id.tvItemValue);
                        tvMobile3.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        tvMobile3.setText(Html.fromHtml("<u>" + ad.getMobile3() + "</u>"));
                        tvMobile3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                    ReportsManager.getInstance().updateCallsCount(adId);
                                    ((MainActivity) getActivity()).callPhone(ad.getMobile3());
                                }
                            }
                        });
                    }
                    if (Utilities.isValidString(ad.getOrganizationName())) {
                        View orgNameDetailsView = addDetailsView(advDetailsView, getString(R.string.hint_organization_name), "" + ad.getOrganizationName());
                        // The row's arrow slot is reused as a pin, and it appears only when the
                        // organization latitude is non-empty. The pin opens MapsActivity with the
                        // organization's lat and lng as extras.
                        if (Utilities.isValidString(ad.getOrganizationLat())) {
                            ImageView imgArrow = orgNameDetailsView.findViewById(R.id.imgArrow);
                            imgArrow.setVisibility(View.VISIBLE);
                            imgArrow.setImageResource(R.drawable.ic_purple_dark_pin);
                            imgArrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    startActivity(new Intent(MainAppBar.getInstance().getActivity(),
                                            MapsActivity.class)
                                            .putExtra("lat", ad.getOrganizationLat())
                                            .putExtra("lng", ad.getOrganizationLng()));
                                }
                            });
                        }
                    }
                    if (Utilities.isValidString(ad.getFacebook()))
                        addDetailsView(advDetailsView, getString(R.string.hint_facebook), "" + ad.getFacebook());
                    if (Utilities.isValidString(ad.getTwitter()))
                        addDetailsView(advDetailsView, getString(R.string.hint_twitter), "" + ad.getTwitter());
                    if (Utilities.isValidString(ad.getInstagram()))
                        addDetailsView(advDetailsView, getString(R.string.hint_instagram), "" + ad.getInstagram());
                    if (Utilities.isValidString(ad.getWebsite()))
                        addDetailsView(advDetailsView, getString(R.string.hint_website), "" + ad.getWebsite());
                    if (Utilities.isValidString(ad.getEmail()))
                        addDetailsView(advDetailsView, getString(R.string.hint_email), "" + ad.getEmail());
                    // Each true flag adds one titled row with the check icon and no value text.
                    if (ad.getHasServantRoom())
                        addDetailsView(advDetailsView, getString(R.string.HasServantRoom), "", true);
                    if (ad.getHasDriverRoom())
                        addDetailsView(advDetailsView, getString(R.string.HasDriverRoom), "", true);
                    if (ad.getHasStore())
                        addDetailsView(advDetailsView, getString(R.string.HasStore), "", true);
                    if (ad.getHasSpecialParkingSpace())
                        addDetailsView(advDetailsView, getString(R.string.HasSpecialParkingSpace), "", true);
                    if (ad.getHasLaundryRoom())
                        addDetailsView(advDetailsView, getString(R.string.HasLaundryRoom), "", true);
                    if (ad.getHasSwimmingPool())
                        addDetailsView(advDetailsView, getString(R.string.HasSwimmingPool), "", true);
                    if (ad.getHasAirConditioners())
                        addDetailsView(advDetailsView, getString(R.string.HasAirConditioners), "", true);
                    if (ad.getHasFurniture())
                        addDetailsView(advDetailsView, getString(R.string.HasFurniture), "", true);
                    if (ad.getHasFurnituredKitchen())
                        addDetailsView(advDetailsView, getString(R.string.HasFurnituredKitchen), "", true);
                    if (ad.getHasBasement())
                        addDetailsView(advDetailsView, getString(R.string.HasBasement), "", true);
                    if (ad.getHasElevator())
                        addDetailsView(advDetailsView, getString(R.string.HasElevator), "", true);
                    if (ad.getHasExtension())
                        addDetailsView(advDetailsView, getString(R.string.HasExtension), "", true);
                    if (ad.getHasCameras())
                        addDetailsView(advDetailsView, getString(R.string.HasCameras), "", true);
                    if (ad.getHasFireSystem())
                        addDetailsView(advDetailsView, getString(R.string.HasFireSystem), "", true);
                    if (ad.getHasSecurityGuard())
                        addDetailsView(advDetailsView, getString(R.string.HasSecurityGuard), "", true);
                    if (ad.getIsCertifiedFromAramco())
                        addDetailsView(advDetailsView, getString(R.string.IsCertifiedFromAramco), "", true);
                    if (ad.getIsCertifiedFromRealStateFund())
                        addDetailsView(advDetailsView, getString(R.string.IsCertifiedFromRealStateFund), "", true);
                    // A divider inflated from the stored inflater closes the list. The block is
                    // hidden only when it has no children at all.
                    if (advDetailsView.getChildCount() > 0) {
                        advDetailsView.setVisibility(View.VISIBLE);
                        advDetailsView.addView(inflater.inflate(R.layout.divider, advDetailsView, false));
                    } else {
                        advDetailsView.setVisibility(View.GONE);
                    }
                }

            }
        }

    }

    /**
     * Opens MapsActivity with the poster's coordinates as lat and lng string extras, unconverted.
     * The profile location label and pin both use this.
     */
    private void openUserLocation(UserData user) {
        Intent intent = new Intent(MainAppBar.getInstance().getActivity(), MapsActivity.class);
        intent.putExtra("lat", user.getLat());
        intent.putExtra("lng", user.getLng());
        startActivity(intent);
    }

    /**
     * The map is stored even when no ad has loaded yet. A null ad, or one whose coordinates are
     * missing or not numbers, leaves the map without a marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (ad == null || !ad.hasCoordinates())
            return;


        // The coordinates are parsed as doubles; hasCoordinates checked that both parse.
        LatLng latLng = new LatLng(Double.parseDouble(ad.getLat()), Double.parseDouble(ad.getLng()));
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin));
        // The ad is attached as the marker's tag.
        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTag(ad);
        // Centres the camera on the ad at zoom level 9, with no animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9));
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each marker tap sends the map-use counter and opens MapsActivity with the ad as
                // text. Returning false keeps the map's default marker handling, which centres the
                // marker and shows its info window.
                ReportsManager.getInstance().updateMapsUseCount(adId);
                startActivity(new Intent(MainAppBar.getInstance().getActivity(),
                        MapsActivity.class).putExtra("ad", ad.toString()));
                return false;
            }
        });

    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public void setOnFavClickListener(OnFavoriteClickListener onFavClickListener) {
        this.onFavClickListener = onFavClickListener;
    }

    /**
     * The listener set here also receives edit requests and taps on similar ads, and it passes
     * ad.toString() for edits.
     */
    public void setOnListInteractionClickListener(OnListInteractionListener<Advertisement> onListInteractionClickListener) {
        this.onListInteractionClickListener = onListInteractionClickListener;
    }


    @Override
    public void onFavoriteClick(Object item) {
        // Items of any other type are ignored and nothing is sent.
        if (item instanceof Advertisement) {
            // Errors and failures from the toggle go to the base fragment's handlers. A successful
            // toggle reloads the whole ad so that the icon reflects the new state.
            ApiInterface.getInstance().toggleAdFavorite(AppPreference.getInstance().getSavedUser(),
                    ((Advertisement) item).getAdID(), new ApiInterface.NetworkCallback<GeneralResponse>() {
                        @Override
                        public void onSuccess(GeneralResponse result) {
                            generalResponseSuccess(result);
                        }

                        @Override
                        public void onError(String message) {
                            OfferDetailsFragment.super.onError(message);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            OfferDetailsFragment.super.onFailure(t);
                        }
                    });
        }
    }

    /**
     * Convenience overload for a plain text row without the check icon.
     */
    private View addDetailsView(LinearLayout adDetailsView, String title, String value) {
        return addDetailsView(adDetailsView, title, value, false);
    }

    private View addDetailsView(LinearLayout adDetailsView, String title, String value, boolean isShowOkIcon) {
        // Inflated with attachToRoot false and then added explicitly, so the row itself is
        // returned, letting callers restyle its value or show its icon. Inflating straight into
        // the parent would return the parent instead.
        View detailsView = inflater.inflate(R.layout.details_item, adDetailsView, false);
        CustomTextView tvTitle = detailsView.findViewById(R.id.tvItemTitle);
        CustomTextView tvValue = detailsView.findViewById(R.id.tvItemValue);
        tvTitle.setText(title);
        tvValue.setText(value);
        FontAdapter.getInstance(adDetailsView.getContext().getApplicationContext()).applyAndalusFont(tvTitle, tvValue);
        if (isShowOkIcon) {
            ImageView okImageView = detailsView.findViewById(R.id.imgArrow);
            okImageView.setVisibility(View.VISIBLE);
            okImageView.setImageResource(R.drawable.ok);
            // The check icon is pushed right by a 40 dp left padding converted to pixels. At a
            // screen density of 2.0 this is 80 px.
            okImageView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics()), 0, 0, 0);
        }
        adDetailsView.addView(detailsView);
        return detailsView;
    }

    /**
     * Reloads the ad only on a successful status. The server's message is shown whenever it is
     * non-empty, whether the call succeeded or not.
     */
    private void generalResponseSuccess(GeneralResponse result) {
        if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
            getAdDetails();
        }

        if (Utilities.isValidString(result.getMessage()))

            Utilities.showMessage(MainAppBar.getInstance().getActivity(), result.getMessage());
    }
}
