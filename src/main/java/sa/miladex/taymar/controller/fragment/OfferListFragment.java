/*
 * Shows a paged list of advertisements and the same ads as price pins on a map, and setView
 * switches between the two modes. getOffers picks one of three requests and passes this fragment
 * as the callback: a given user's ads, a search body, or a listing by unit type. onSuccess then
 * replaces or merges the ads list, and updateRecycler rebuilds the rows while updateMap rebuilds
 * the markers. Tab selection, pull-to-refresh, endless scroll and map readiness all start loads,
 * and while a first-page request is outstanding a flag makes every further load return at once.
 * Tapping a marker selects one ad at a time and fills a shared card, and favourite and share taps
 * go to the handlers set in newInstance.
 */
package sa.miladex.taymar.controller.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.adapter.MainListOfferRecyclerAdapter;
import sa.miladex.taymar.controller.callback.EndlessRecyclerViewScrollListener;
import sa.miladex.taymar.controller.callback.OnFavoriteClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.callback.OnShareClickListener;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.GetAdvertismentsResponse;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.maps.MapGeoResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.BottomView;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;
import sa.miladex.taymar.view.OfferViewHolder;

/**
 * Implements the share and favourite callbacks itself, so the list adapter and the selected-ad
 * card send their taps through this fragment. BaseFragment is typed on the ads response, and the
 * onSuccess, onError and onFailure overrides receive the results of the requests that getOffers
 * sends.
 */
public class OfferListFragment extends BaseFragment<GetAdvertismentsResponse> implements
        OnShareClickListener, OnFavoriteClickListener, OnMapReadyCallback, View.OnClickListener,
        MainListOfferRecyclerAdapter.OnFavClick {

    /**
     * Page 0 marks a fresh load. onSuccess replaces the list instead of appending, updateRecycler
     * builds a new adapter, and only this page sets the in-flight flag.
     */
    public static final int FIRST_PAGE = 0;
    /**
     * Mode values for viewType. Any other value leaves both layout groups as they are in setView,
     * and -2 marks a mode that has not been set.
     */
    public static final int LIST = -1;
    public static final int MAP = 0;
    /**
     * Argument key under which newInstance stores the token. onCreate reads it back, so a
     * re-created fragment keeps loading that user's ads.
     */
    public static final String ACCESS_TOKEN = "userId";
    /**
     * Sent to the list listener when the app-bar search icon is tapped.
     */
    public static final String SEARCH = "search";
    public static final String SEARCH_TYPE = "searchType";
    /**
     * Argument key read in onCreate. Its value is compared with SearchFragment.NORMAL_SEARCH to
     * choose which search request goes out.
     */
    public static final String SEARCH_ENDPOINT = "searchEndpoint";

    public static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 9889;

    PublishSubject<LatLng> publishSubject;

    private OnListInteractionListener mListener;
    private View mapLayout;

    /**
     * Set when a first-page request is sent, and cleared by onSuccess, onError and onFailure.
     * While it is true getOffers returns at once, so taps, refreshes and scrolls cannot stack
     * requests behind a pending first page.
     */
    private boolean isFirstPageRequestInProgress = false;
    String[] tabsTitles;
    /**
     * Card shown over the map for the tapped marker. The holder binds its child views, and
     * updateSelectedAd fills them.
     */
    private View selectedAdView;
    private OfferViewHolder holder;
    private static final String VIEW_TYPE = "view-type";
    private ImageView img_mapType, img_myLocation;
    private int viewType = -2;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView list;
    private RelativeLayout LinearLayout;
    private LinearLayoutManager linearLayoutManager;
    private Map<String, String> searchBody;
    private TabLayout tabLayout;
    /**
     * unitTypeId is the listing filter sent with tab requests and comes from the selected tab.
     * page is the page of the latest request, and onSuccess and updateRecycler read it to decide
     * between replacing and appending.
     */
    private int unitTypeId, page;
    private CustomTextView tvError, tvStats;
    /**
     * Total reported by the server. The stats line shows this value, not the number of ads loaded
     * so far.
     */
    private long count;
    private TextView txt_address;
    /**
     * ads is the merged model list across all loaded pages. itemsList is rebuilt from it on every
     * response and serves as the adapter's display rows.
     */
    private List<Advertisement> ads;
    private List<RecyclerItem> itemsList;
    private MainListOfferRecyclerAdapter offerRecyclerAdapter;
    private OnShareClickListener onShareClickListener;
    // Both default to this fragment's own toggle (onFavClick below), so that the row and card
    // toggles reach the server when no other handler is given.
    private MainListOfferRecyclerAdapter.OnFavClick onFavClickListener = this;
    private MainListOfferRecyclerAdapter.OnFavClick onFavClick = this;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Holds the one marker drawn in the selected style. It is null when no card is open.
     */
    private Marker selectedMarker;
    private GoogleMap googleMap;
    /**
     * Filter summary text from the arguments. When it is present, setupTabLayout shows a banner
     * and pushes the list down.
     */
    private String filters;
    private View filterSummeryView;
    private CustomTextView tvSummery;
    private ImageView imgCloseFilters;
    private int searchEndpoint;
    /**
     * When a token is set, getOffers loads this user's ads instead of a search or a tab listing.
     */
    private String accessToken;


    /**
     * Stores viewType and the token in the arguments bundle so they survive re-creation, while the
     * search body and listeners live only in fields of this instance. A null extras gets a new
     * bundle, and a null favourite handler keeps the fragment's own toggle. Example:
     * newInstance(null, null, "t", LIST, s, null, l) gives arguments with view-type -1 and userId
     * "t", so the fragment loads that user's ads and toggles favourites through onFavClick here.
     */
    public static OfferListFragment newInstance(Bundle extras,
                                                Map<String, String> searchBody,
                                                String accessToken,
                                                int viewType,
                                                OnShareClickListener onShareClickListener,
                                                MainListOfferRecyclerAdapter.OnFavClick onFavoriteClickListener,
                                                OnListInteractionListener<Advertisement> listInteractionListener) {

        OfferListFragment frag = new OfferListFragment();

        if (extras == null)
            extras = new Bundle();

        // Supply current Data
        extras.putInt(VIEW_TYPE, viewType);
        extras.putString(ACCESS_TOKEN, accessToken);

        frag.setArguments(extras);

        // The field is set here for immediate use, and onCreate later sets it again from the
        // argument with the same value.
        frag.setAccessToken(accessToken);
        frag.setSearchBody(searchBody);
        frag.setOnShareClickListener(onShareClickListener);
        frag.setOnFavClickListener(onFavoriteClickListener);
        frag.setListInteractionListener(listInteractionListener);

        return frag;
    }


    /**
     * Reads back the token, the search endpoint and the filter text. searchEndpoint is 0 when its
     * key is absent, because Bundle.getInt defaults to 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            accessToken = arguments.getString(ACCESS_TOKEN);
            searchEndpoint = arguments.getInt(SEARCH_ENDPOINT);
            filters = arguments.getString("filters");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view kept from an earlier pass may still sit in its old parent, so it is detached
        // first and the container can take a view again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_offer_list, container, false);
        } catch (InflateException e) {
            // keep the previously inflated view
        }
        img_mapType = view.findViewById(R.id.map_img_mapType);
        img_mapType.setOnClickListener(this);

        img_myLocation = view.findViewById(R.id.map_img_myLocation);
        img_myLocation.setOnClickListener(this);

        txt_address = view.findViewById(R.id.offerListFrag_txt_address);
        txt_address.setVisibility(View.GONE);

        // The endless scroll listener below is bound to this same layout manager, and
        // updateRecycler attaches it to the list, so both must stay the same instance.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        list = view.findViewById(R.id.list);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        tvError = view.findViewById(R.id.tvError);
        // The stats label is a view held in a static field of Utilities, not part of this layout.
        // setView and updateRecycler switch its visibility.
        tvStats = Utilities.tvStats;
        tabLayout = view.findViewById(R.id.tabs);

        selectedAdView = view.findViewById(R.id.selectedAd);
        holder = new OfferViewHolder(selectedAdView);

        mapLayout = view.findViewById(R.id.mapLayout);

        // -2 means the view type has not been set yet. The first creation reads it from the
        // arguments and later re-creations apply the current mode to the new views. setView
        // touches the views found above, so it must run after them.
        setView(viewType == -2 ? getArguments().getInt(VIEW_TYPE) : viewType);


        progressBar = view.findViewById(R.id.progress_bar);
        // progressBar is assigned before the base class runs. The local view returned by super
        // hides the field, and the rest of this method searches and returns that local view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Each view creation starts from an empty ads list, and the first response replaces it.
        ads = new ArrayList<>();

        // The map lives in a child fragment of this layout. onMapReady fires later and starts a
        // load, so the markers can be drawn once data arrives.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);


        // onLoadMore receives the next page number from the scroll listener and loads it with the
        // current tab's unit type. onSuccess merges that page into ads.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount, final RecyclerView view) {
                Logger.i("OfferListFragment", "getOffers() in ScrollListner");
                getOffers(page, unitTypeId);
            }
        };

        // Pull-to-refresh reloads page zero, which replaces the list. If a first-page request is
        // already in flight, the call returns and the spinner is cleared when that response
        // arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOffers(FIRST_PAGE, unitTypeId);
            }
        });
        // List mode shows a text title, while map mode and any other value show the centred image.
        if (viewType == LIST) MainAppBar.getInstance().show().setTitle(getAppBarTitle());
        else MainAppBar.getInstance().show().showImageInCenter();

        // The left icon reports SEARCH to the list listener. On a search result page it is
        // replaced below by a back arrow.
        MainAppBar.getInstance().show().setLeftIcon(R.drawable.lenspurple).hideRightContainer().showLeftContainer().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onListInteraction(SEARCH);
            }
        });

        // Tab positions map to unit types by adding one, so position 0 is unit type 1. This runs
        // only when the tab layout already holds tabs and is marked selected.
        if (tabLayout != null && tabLayout.getTabCount() > 0 && tabLayout.isSelected())
            if (tabLayout.getSelectedTabPosition() != unitTypeId - 1)
                unitTypeId = tabLayout.getSelectedTabPosition() + 1;


        // The filter banner views are looked up before setupTabLayout, because that method uses
        // them.
        filterSummeryView = view.findViewById(R.id.filters_summery);
        tvSummery = filterSummeryView.findViewById(R.id.tvSummery);
        imgCloseFilters = filterSummeryView.findViewById(R.id.imgCloseFilter);

        // Builds the tabs on the first creation and starts the first load, and lays out the filter
        // banner every time.
        setupTabLayout();


        // A search result page goes back instead of opening another search.
        if (searchBody != null) {
            MainAppBar.getInstance().setLeftIcon(R.drawable.backarrowpurple).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainAppBar.getInstance().getActivity().onBackPressed();
                }
            });
        }

        FontAdapter.getInstance(getActivity().getApplicationContext()).applyAndalusFont(tvError, tvSummery);
        return view;
    }

    /**
     * MAP gives the map title, LIST the list title, and any other value the main title.
     */
    private String getAppBarTitle() {
        return viewType == MAP ? Utilities.context.getString(R.string.map) : viewType == LIST ? Utilities.context.getString(R.string.list) : Utilities.context.getString(R.string.main);

    }

    /**
     * Stores the mode and shows one of the two groups. LIST shows the refreshable list and hides
     * the map controls. MAP shows the map, its buttons and the address line, and hides the stats
     * line. Any other value changes only the app bar and the card. It uses views found in
     * onCreateView, so it must run after them, and it returns this so calls can be chained.
     */
    public OfferListFragment setView(int viewType) {
        this.viewType = viewType;

        if (viewType == LIST) MainAppBar.getInstance().show().setTitle(getAppBarTitle());
        else MainAppBar.getInstance().show().showImageInCenter();

        if (viewType == LIST) {
            mapLayout.setVisibility(View.GONE);
            img_mapType.setVisibility(View.GONE);
            img_myLocation.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            // The stats line comes back only when ads are loaded, so an empty list shows no total.
            if (Utilities.isValidList(ads)) tvStats.setVisibility(View.VISIBLE);
            txt_address.setVisibility(View.GONE);

        } else if (viewType == MAP) {
            mapLayout.setVisibility(View.VISIBLE);
            img_mapType.setVisibility(View.VISIBLE);
            img_myLocation.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            tvStats.setVisibility(View.GONE);
            txt_address.setVisibility(View.VISIBLE);
        }
        // Either mode closes the selected-ad card.
        selectedAdView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Sets the filter banner and the list margin first. Then, only when the tab layout is empty,
     * it builds the tabs from the string array, wires their listener and starts the first load. If
     * tabs already exist, only the banner is updated.
     */
    private void setupTabLayout() {
        RelativeLayout.LayoutParams listLayoutParams = ((RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams());
        // With filter text, the list gets a top margin so the banner does not cover it. Closing
        // the banner switches the main activity to its main bottom tab.
        if (Utilities.isValidString(filters)) {
            listLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.offers_list_filter_top_margin);
            filterSummeryView.setVisibility(View.VISIBLE);
            tvSummery.setText(filters);
            imgCloseFilters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) MainAppBar.getInstance().getActivity()).onBottomItemSelected(BottomView.TAB_MAIN_INDEX);
                }
            });
        } else {
            listLayoutParams.topMargin = 0;
            filterSummeryView.setVisibility(View.GONE);
        }

        swipeRefreshLayout.setLayoutParams(listLayoutParams);

        if (tabLayout.getTabCount() == 0) {

            tabsTitles = Utilities.context.getResources().getStringArray(R.array.main_list_tabs_titles);

            // The first tab is added already selected. The listener is attached only after every
            // tab exists, so adding tabs fires no loads.
            TabLayout.Tab firstTab = tabLayout.newTab().setText(tabsTitles[0]);

            tabLayout.addTab(firstTab, true);
            for (int i = 1; i < tabsTitles.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(tabsTitles[i]));
            }
            FontAdapter.getInstance(MainAppBar.getInstance().getActivity().getApplicationContext()).changeTabsFont(tabLayout);

            TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    // The unit type is looked up in the preference store by tab title, not taken
                    // from the tab position.
                    unitTypeId = AppPreference.getInstance().getOfferId(getContext(), tabsTitles[tab.getPosition()]);
                    Logger.i("OfferListFragment", "getOffers() in TabLayout.OnTabSelectedListener");
                    getOffers(FIRST_PAGE, unitTypeId);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                // Tapping the current tab again reloads its first page, which acts as a refresh.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    unitTypeId = AppPreference.getInstance().getOfferId(getContext(), tabsTitles[tab.getPosition()]);
                    Logger.i("OfferListFragment", "getOffers() in TabLayout.onTabReselected");

                    getOffers(FIRST_PAGE, unitTypeId);
                }
            };
            tabLayout.addOnTabSelectedListener(onTabSelectedListener);
            // This value from the position is provisional. The manual onTabSelected call on the
            // next line replaces it with the stored id for the first title.
            unitTypeId = tabLayout.getSelectedTabPosition() + 1;
            // The listener is called by hand because the first tab was selected before the
            // listener existed. That call sends the first-page request, so the getOffers call
            // below returns on the in-flight flag unless the first call stopped before sending.
            onTabSelectedListener.onTabSelected(firstTab);
            Logger.i("OfferListFragment", "getOffers() in end of If(tabLayout.getTabCount==0)");

            getOffers(FIRST_PAGE, unitTypeId);
        }
    }

    /**
     * Returns early in three cases: while a first-page request is outstanding, when offline, and
     * when neither a user nor a guest is saved, in which case the login prompt is shown. Otherwise
     * it sends one request with this fragment as the callback. Example: page 2 with no token and
     * no search body, as a guest, sends AccessToken, UnitTypeID and PageNo "2" to getAds.
     */
    public void getOffers(int pageNumber, int unitTypeId) {

        if (isFirstPageRequestInProgress) return;

        // Being offline only stops the refresh spinner. No message is shown here.
        if (!Utilities.isConnectedToInternet) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        boolean userDataExists = AppPreference.getInstance().userDataExists();
        boolean guestExists = AppPreference.getInstance().guestExists();

        String accessToken = "";

        // Must Login
        if (!userDataExists && !guestExists) {
            Utilities.showMustLogin(tvError);
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Otherwise
        Utilities.hideErrorText(tvError);

        // The page is recorded before sending, so onSuccess can tell a fresh list from an appended
        // page. A newer call overwrites it.
        page = pageNumber;

        progressBar.setVisibility(View.VISIBLE);

        if (Utilities.isValidString(this.accessToken)) {
            // Ads of the given user
            accessToken = this.accessToken;

            // The given token, page and unit type go to the user-ads call, and the guest or
            // saved-user token is not used.
            ApiInterface.getInstance().getAdsByUserId(accessToken, pageNumber, unitTypeId, this);

            if (pageNumber == FIRST_PAGE) isFirstPageRequestInProgress = true;
        } else {
            // Guest or Signed-in user
            if (userDataExists) accessToken = AppPreference.getInstance().getSavedUser().getAccessToken();
            else if (guestExists) accessToken = AppPreference.getInstance().getGuestAccessToken();

            // Search
            if (searchBody != null) {
                // A saved user's token takes priority over a guest token. The shared search body
                // is changed in place, so the token and page number overwrite the previous
                // request's values before each send.
                searchBody.put("AccessToken", accessToken);
                searchBody.put("PageNo", pageNumber + "");
                // The endpoint value from the arguments picks the request. Any value other than
                // NORMAL_SEARCH uses the by-id search.
                if (searchEndpoint == SearchFragment.NORMAL_SEARCH) ApiInterface.getInstance().searchOffers(searchBody, this);
                else ApiInterface.getInstance().searchOffersById(searchBody, this);
                if (pageNumber == FIRST_PAGE) isFirstPageRequestInProgress = true;

            } else {
                // A new map is built for each request, so the tab listing carries only the token,
                // unit type and page.
                HashMap<String, String> adsMap = new HashMap<>();
                adsMap.put("AccessToken", accessToken);
                adsMap.put("UnitTypeID", unitTypeId + "");
                adsMap.put("PageNo", pageNumber + "");
                ApiInterface.getInstance().getAds(adsMap, this);
                if (pageNumber == FIRST_PAGE) isFirstPageRequestInProgress = true;
            }
        }
    }

    /**
     * Takes the host as listener only when none was set through setListInteractionListener, so a
     * listener given to newInstance is kept.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mListener == null && context instanceof OnListInteractionListener)
            mListener = (OnListInteractionListener) context;
    }

    @Override
    public void onDetach() {
        // The listener is set through setListInteractionListener and is cleared here. A fragment
        // attached again, or re-created, takes its host as the listener in onAttach.
        super.onDetach();
        mListener = null;
    }


    public OfferListFragment setListInteractionListener(OnListInteractionListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Scans the list and compares getAdID values with ==, which costs one pass over the list for
     * each incoming ad. A null list or a null ad counts as not present.
     */
    private boolean isAdAlreadyExistInList(List<Advertisement> adsList, Advertisement ad) {
        if (adsList == null || ad == null) return false;

        for (Advertisement listedAd : adsList)
            if (listedAd.getAdID() == ad.getAdID())
                return true;

        return false;
    }

    /**
     * Clears the in-flight flag before any early return, so later loads are not blocked. A
     * response that arrives after the fragment has left its activity is dropped. A non-success
     * status shows the server message and keeps the current list. Example: ads holds ids 1, 2 and
     * 3, page 1 returns 3 and 4, and ads becomes 1, 2, 3, 4.
     */
    @Override
    public void onSuccess(GetAdvertismentsResponse result) {
        super.onSuccess(result);
        isFirstPageRequestInProgress = false;

        // The add check comes before any view is touched, since the views belong to an activity
        // that may be gone.
        if (!isAdded() || getActivity() == null) return;

        swipeRefreshLayout.setRefreshing(false);

        Logger.i("OfferListFragment", "Result: " + result);

        if (!ApiInterface.getInstance().isSuccessful(result.getStatus())) {
            Utilities.showMessage(getActivity(), result.getMessage());
            return;
        }

        count = result.getCount();


        // A first page takes the response list itself as ads, so earlier pages are discarded.
        if (page == FIRST_PAGE) {
            // New List Object
            ads = result.getData();
            Logger.i("OfferListFragment", "First_Page " + ads);
        } else {
            Logger.i("OfferListFragment", "xx Not First_Page " + ads + "    ,,,    " + result.getData());

            // Later pages append only ads whose id is not already present, so overlapping pages
            // add no duplicate rows.
            for (Advertisement ad : result.getData())
                if (!isAdAlreadyExistInList(ads, ad))
                    ads.add(ad);

        }

        // When a first page returns no data list, ads becomes null, and the list and map keep
        // their previous content.
        if (ads != null) {
            updateRecycler();
            updateMap();
            if (Utilities.isValidString(result.getMessage()))
                Utilities.showMessage(getActivity(), result.getMessage());
        }

    }

    /**
     * Draws the price text centred on a pin image stretched to the text bounds plus 70 pixels each
     * way. The selected style uses the second pin with black text, and the normal style white
     * text. Any exception returns null. Example: text measuring 40 by 15 pixels gives a 110 by 85
     * bitmap, with the text starting at x 35 and the baseline at y 50 minus 5dp.
     */
    private Bitmap getBitmapMarker(String priceText, boolean isSelected) {
        try {

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            Resources resources = getResources();
            float scale = resources.getDisplayMetrics().density;
            Bitmap temp;

            if (!isSelected) {
                paint.setColor(Color.WHITE);
                temp = BitmapFactory.decodeResource(resources, R.drawable.pinwithprice);
            } else {
                paint.setColor(Color.BLACK);
                temp = BitmapFactory.decodeResource(resources, R.drawable.pinwithprice02);
            }

            Rect bounds = new Rect();

            FontAdapter.getInstance(Utilities.context.getApplicationContext()).applyAndalusFont(paint);

            paint.setTextAlign(Paint.Align.LEFT);
            // The size is 15sp converted to pixels, so the pin grows with the device's font scale.
            paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));

            // getTextBounds measures the glyphs as drawn, and these bounds set the stretched pin
            // size.
            paint.getTextBounds(priceText, 0, priceText.length(), bounds);


            temp = Bitmap.createScaledBitmap(temp, Math.abs(bounds.width()) + 70, Math.abs(bounds.height()) + 70, false);

            Bitmap.Config bitmapConfig = temp.getConfig();

            // set default bitmap config if none
            if (bitmapConfig == null)
                bitmapConfig = Bitmap.Config.ARGB_8888;

            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            Bitmap bitmap = temp.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(bitmap);

            // horizontal text position
            int textX = (bitmap.getWidth() - bounds.width()) / 2;

            // vertical text position
            int textY = (bitmap.getHeight() + bounds.height()) / 2;

            // The baseline is lifted 5dp above the computed centre.
            canvas.drawText(priceText, textX, textY - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), paint);

            return bitmap;

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * All markers and the current selection are dropped and rebuilt from ads on every update. An
     * ad whose lat or lng is missing or not a number gets no marker. Nothing happens until the map
     * is ready.
     */
    private void updateMap() {
        if (googleMap == null) return;

        // clear removes every marker on the map, including the device location marker, so the
        // selection state is reset along with it.
        googleMap.clear();
        selectedMarker = null;
        selectedAdView.setVisibility(View.GONE);

        List<LatLng> latLngList = new ArrayList<>();

        for (final Advertisement ad : ads) {
            if (!ad.hasCoordinates()) continue;
            LatLng latLng = new LatLng(Double.parseDouble(ad.getLat()), Double.parseDouble(ad.getLng()));
            latLngList.add(latLng);

            addMarkerToMap(ad, false);

        }

        // With no selection, a tap replaces the tapped marker with a selected copy and fills the
        // card with its ad. With a selection, the selected marker first returns to normal. Then a
        // different ad becomes selected, while tapping the selected ad again closes the card.
        // Returning false also lets the map run its default tap handling.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // retrieve the data from the marker
                final Advertisement adMarker = (Advertisement) marker.getTag();
                if (adMarker != null) {
                    if (selectedMarker == null) {
                        // Selection is shown by removing the marker and adding one in the selected
                        // style at the same position.
                        marker.remove();
                        selectedMarker = addMarkerToMap(adMarker, true);
                        updateSelectedAd(selectedMarker);
                    } else {
                        final Advertisement adSelectedMarker = (Advertisement) selectedMarker.getTag();
                        selectedMarker.remove();
                        selectedMarker = null;

                        // Ids decide whether the tap hit the ad that is already selected.
                        if (adMarker.getAdID() != adSelectedMarker.getAdID()) {
                            addMarkerToMap(adSelectedMarker, false);
                            selectedMarker = addMarkerToMap((Advertisement) marker.getTag(), true);
                            updateSelectedAd(selectedMarker);
                        } else {
                            addMarkerToMap(adMarker, false);
                            selectedAdView.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        });

        // A tap on empty map clears the selection and swaps the card back for the address line.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedMarker != null) {
                    Advertisement ad = (Advertisement) selectedMarker.getTag();

                    selectedMarker.remove();

                    addMarkerToMap(ad, false);

                    selectedMarker = null;

                }

                selectedAdView.setVisibility(View.GONE);
                txt_address.setVisibility(View.VISIBLE);
            }
        });

        // After every update the camera moves to a fixed centre at zoom 10, not to the loaded
        // markers.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(26.3719550476252, 50.08791882544756), 10));
    }

    /**
     * Parses the ad's lat and lng strings, so callers check hasCoordinates first, as updateMap
     * does. The marker's tag carries the ad, which the tap listeners read back. Selected markers
     * get z-index 999 so they draw above the rest.
     */
    private Marker addMarkerToMap(Advertisement ad, boolean isSelected) {
        LatLng latLng = new LatLng(Double.parseDouble(ad.getLat()), Double.parseDouble(ad.getLng()));

        MarkerOptions options = new MarkerOptions().position(latLng);
        String price = Utilities.getFormattedPriceForMap(ad.getPrice());
        options.icon(BitmapDescriptorFactory.fromBitmap(getBitmapMarker(price, isSelected)));

        // add the marker
        Marker marker = googleMap.addMarker(options);
        // tag a data
        marker.setTag(ad);
        // set a z-index to show on top
        if (isSelected) marker.setZIndex(999f);

        return marker;
    }

    /**
     * Fills the shared card from the marker's tagged ad and shows it in place of the address line.
     * The favourite, share and body taps of the card are bound again to this ad each time.
     */
    private void updateSelectedAd(Marker marker) {

        final Advertisement adv = (Advertisement) marker.getTag();

        String imgUrl;
        List<String> imageLocation = adv.getImageLocation();

        imgUrl = "";
        // The first image URL is used. With no images, the placeholder is loaded directly.
        if (Utilities.isValidList(imageLocation)) imgUrl = imageLocation.get(0);

        holder.imgThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (Utilities.isValidList(imageLocation))
            Picasso.with(MainAppBar.getInstance().getActivity())
                    .load(imgUrl)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.imgThumbnail);
        else
            Picasso.with(MainAppBar.getInstance().getActivity()).load(R.drawable.placeholder).into(holder.imgThumbnail);

        // Area
        String areaStr = "" + adv.getAreaToDisplay();
        // An area whose text form is "0.0" is shown blank. Otherwise the square-metre unit is
        // appended.
        if (areaStr.equals("0.0")) {
            holder.tvArea.setText("");
        } else if (Utilities.isValidString(areaStr)) {
            holder.tvArea.setText(areaStr + Utilities.context.getString(R.string.m2));
        }

        // Address
        String addressStr = adv.getFullAddress();
        holder.tvLocation.setText(Utilities.isValidString(addressStr) ? addressStr : "");

        // Unit Type Name
        String unitNameStr = adv.getUniteTypeName();
        holder.tvItemName.setText(Utilities.isValidString(unitNameStr) ? unitNameStr : "");

        // Price
        String priceStr = "" + Utilities.getFormattedPriceForMap(adv.getPrice());

        // The price line gets the currency unit. If the formatted price is empty, the card keeps
        // its previous text.
        if (Utilities.isValidString(priceStr)) {
            holder.tvPrice.setText(priceStr + " " + Utilities.context.getString(R.string.ryal));
        }


        // A favourite ad shows the favoff image and any other ad the favon image, both with the
        // same tint.
        if (adv.isFavorite()) {
            holder.imgFav.setImageResource(R.drawable.favoff);
            holder.imgFav.setColorFilter(Utilities.context.getResources().getColor(R.color.colorPrimaryLight));
        } else {
            holder.imgFav.setColorFilter(Utilities.context.getResources().getColor(R.color.colorPrimaryLight));
            holder.imgFav.setImageResource(R.drawable.favon);
        }

        // A user who is not signed in only gets the login message, because the toggle needs a
        // saved user.
        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppPreference.getInstance().userDataExists())
                    Utilities.showMessage(MainAppBar.getInstance().getActivity(), Utilities.context.getString(R.string.must_login));
                else if (onFavClickListener != null)
                    onFavoriteClick(adv);
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onShareClickListener != null)
                    onShareClick(adv);
            }
        });

        selectedAdView.setVisibility(View.VISIBLE);
        txt_address.setVisibility(View.GONE);

        // Tapping the card body opens the ad through the list listener.
        selectedAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onListInteraction(adv);
            }
        });

    }

    /**
     * Rebuilds every display row from the whole ads list on each response. Then it fills the stats
     * line with the server total and the lowest and highest price among the loaded ads. Example:
     * loaded prices 500, 200 and 900 give 200 to 900 in the range line.
     */
    private void updateRecycler() {

        // Counts the rows shown before this page, before itemsList is replaced, and a first page
        // counts zero. Example: with 20 rows shown and 10 ads merged in, oldItemCount is 20, and
        // 10 inserted rows are reported from position 20.
        int oldItemCount = itemsList == null || page == FIRST_PAGE ? 0 : itemsList.size();

        itemsList = new ArrayList<>();

        for (Advertisement adv : ads) {
            String imgUrl;
            List<String> imageLocation = adv.getImageLocation();

            imgUrl = "";
            if (Utilities.isValidList(imageLocation)) imgUrl = imageLocation.get(0);

            // Area and price are built with their units here, so unlike the card, a zero area
            // still shows in a row.
            String areaStr = "" + (adv.getAreaToDisplay() + " " + Utilities.context.getString(R.string.m2));

            String priceStr = "" + (Utilities.getFormattedPriceForMap(adv.getPrice()) + " " + Utilities.context.getString(R.string.ryal));

            itemsList.add(new RecyclerItem(adv, areaStr, "" + adv.getFullAddress(), "" + adv.getUniteTypeName(), priceStr, imgUrl));
        }

        // An empty result hides the stats line and shows the error text.
        if (itemsList.isEmpty()) {
            tvStats.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
            // The total is the server count, not the number of loaded rows.
            tvStats.setText(Utilities.context.getString(R.string.total_offers, count));

            if (Utilities.isValidList(ads)) {

                long min, max;
                // min and max start at the first ad's price, so the loop needs no sentinel values.
                min = max = ads.get(0).getPrice();

                for (Advertisement ad : ads) {
                    if (ad.getPrice() > max ) max = ad.getPrice();
                    if (ad.getPrice() < min ) min = ad.getPrice();
                }

                tvStats.append("\n" + Utilities.context.getString(R.string.offers_price_low_high, Utilities.getFormattedPriceForMap(min) , Utilities.getFormattedPriceForMap(max)));
            }

            if (viewType == LIST) {
                selectedAdView.setVisibility(View.GONE);
                tvStats.setVisibility(View.VISIBLE);
            } else
                tvStats.setVisibility(View.GONE);
        }


        // The same layout manager is set again on every update, and the scroll listener is bound
        // to it.
        list.setLayoutManager(linearLayoutManager);

        // A first page gets a new adapter, and the endless-scroll state is reset so paging starts
        // over. Later pages swap the adapter's values and notify the rows they added.
        if (offerRecyclerAdapter == null || page == FIRST_PAGE) {
            offerRecyclerAdapter = new MainListOfferRecyclerAdapter(itemsList, R.layout.adv_item, mListener, onFavClick);
            offerRecyclerAdapter.setOnFavClick(onFavClickListener);
            offerRecyclerAdapter.setOnShareClickListener(this);
            list.setAdapter(offerRecyclerAdapter);
            scrollListener.resetState();
            list.addOnScrollListener(scrollListener);
        } else {
            offerRecyclerAdapter.setValuesList(itemsList);
            offerRecyclerAdapter.notifyItemRangeInserted(oldItemCount, itemsList.size() - oldItemCount);
        }

    }


    /**
     * Clears the in-flight flag so the next load can go out, stops both spinners and shows the
     * server's message. The favourite toggle's error paths also reach this method.
     */
    @Override
    public void onError(String message) {
        isFirstPageRequestInProgress = false;

        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

        Utilities.showMessage(getActivity(), message);
    }


    /**
     * Does the same cleanup as onError, but shows a fixed cannot-connect message instead of the
     * exception text.
     */
    @Override
    public void onFailure(Throwable t) {
        isFirstPageRequestInProgress = false;

        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

        Utilities.showMessage(getActivity(), Utilities.context.getString(R.string.cant_connect_server));
    }


    /**
     * Starts a first-page load now that the map can be drawn on. The field is set right after the
     * request is sent, so updateMap finds the map when the response is handled.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {


        Logger.i("OfferListFragment", "getOffers() in end of onMapReady");
        getOffers(FIRST_PAGE, unitTypeId);

        this.googleMap = googleMap;

        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
            }
        });
        // Looks up the address of the camera centre only while no card is open, so the card and
        // the address line do not update together.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (selectedAdView.getVisibility() == View.GONE) {
                    getAddress(googleMap.getCameraPosition().target);
                }
            }
        });
    }

    /**
     * A null handler is ignored, which keeps the fragment's own toggle as the default.
     */
    public void setOnFavClickListener(MainListOfferRecyclerAdapter.OnFavClick onFavClickListener) {
        if (onFavClickListener != null)
            this.onFavClickListener = onFavClickListener;
    }


    /**
     * A null handler is accepted, and onShareClick then does nothing.
     */
    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }


    /**
     * Taps from the adapter rows and from the card both arrive here and go on to the outer share
     * handler.
     */
    @Override
    public void onShareClick(Object item) {
        Logger.i("OfferListFragment", "OnShareClicked: " + item);
        if (onShareClickListener != null)
            onShareClickListener.onShareClick(item);
    }


    /**
     * Passes the card's favourite image to the handler along with the item.
     */
    @Override
    public void onFavoriteClick(Object item) {
        if (onFavClickListener != null)
            onFavClickListener.onFavClick(item, holder.imgFav);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The map is kept by reference, and getOffers writes the token and page into it.
     */
    public void setSearchBody(Map<String, String> extras) {
        this.searchBody = extras;
    }

    /**
     * True whenever a search body was given, even an empty one.
     */
    public boolean isSearch() {
        return searchBody != null;
    }

    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Handles the two map buttons. The location button works without a loaded map up to the step
     * that places the marker.
     */
    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.map_img_mapType && googleMap != null) {
            // Toggles between normal and hybrid; each tap flips the map type and swaps the button
            // icon. Until the map has loaded the tap does nothing.
            if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                img_mapType.setImageResource(R.drawable.maptype02);
            } else {
                img_mapType.setImageResource(R.drawable.maptype01);
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            }
        } else if (v.getId() == R.id.map_img_myLocation) {
            requestUserCurrentLocation();
        }
    }

    /**
     * Asks for coarse and fine location together through Dexter. When both are granted it calls
     * requestUserCurrentLocation again, which now passes its permission check. A permanent denial
     * shows a message, and a plain denial does nothing.
     */
    private void requestLocationPermission() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted())
                            requestUserCurrentLocation();
                        else {
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied())
                                Utilities.showMessage(getActivity(), getString(R.string.please_grant_permissions));

                        }
                    }
                    // Dexter holds the request on the token until the rationale dialog continues
                    // or cancels it.
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                        showPermissionRationaleMessage(token);
                    }
                }).check();

    }

    /**
     * The first button continues the pending request and the second cancels it, and each one
     * closes the dialog.
     */
    protected void showPermissionRationaleMessage(final PermissionToken token) {
        Utilities.showMessage(getActivity(), getString(R.string.permissions_nedded), new MaterialDialog.SingleButtonCallback() {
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
     * Marker for the device location. Only one is kept, and the previous one is removed before a
     * new one is added.
     */
    Marker userMarker;
    /**
     * Asks for permission only when neither fine nor coarse location is granted, since either one
     * is enough to read a last known location. When a fix is found, the camera moves to it at zoom
     * 17.
     */
    private void requestUserCurrentLocation() {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestLocationPermission();
        else {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            Location location;
            // The last known GPS fix is preferred and the network fix is the fallback. When both
            // providers are off, the settings dialog is shown instead. A null location, or a map
            // that has not loaded yet, does nothing.
            if (isGPSEnabled && locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            else if (isNetworkEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            else {
                showSettingsAlert();
                return;
            }

            if (location != null && googleMap != null) {
                if (userMarker != null) {
                    userMarker.remove();
                    userMarker = null;
                }

                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                userMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
        }

    }


    /**
     * Offers to open the system location settings, or to cancel. After a provider is enabled, the
     * location button has to be tapped again.
     */
    private void showSettingsAlert() {
        new MaterialDialog.Builder(getActivity())
                .content(getResources().getString(R.string.gps_network_not_enabled))
                .positiveText(Utilities.context.getResources().getString(R.string.open_location_settings))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText(getString(R.string.cancel))
                .show();

    }

    /**
     * Reverse-geocodes a point and shows the locality and sub-locality joined by " - ", or either
     * one alone when the other is missing. Example: locality A with sub-locality B gives "A - B",
     * and only B gives "B". Errors and failures are only logged and leave the previous text in
     * place.
     */
    private void getAddress(LatLng location) {

        ApiInterface.getInstance().getMapGeo(location, new ApiInterface.NetworkCallback<MapGeoResponse>() {
            @Override
            public void onSuccess(MapGeoResponse returnedObject) {
                Logger.i("MapsActivity", "OnSuccess " + returnedObject);
                // The address line is shown only in map mode with no card open, since a card may
                // have opened while the lookup was running.
                if (viewType == MAP && selectedAdView.getVisibility() == View.GONE)
                    txt_address.setVisibility(View.VISIBLE);
                txt_address.setText("");
                if (returnedObject != null) {
                    String address = "";
                    if (Utilities.isValidString(returnedObject.getLocality()))
                        address = returnedObject.getLocality();

                    if (Utilities.isValidString(returnedObject.getSubLocality())) {
                        if (Utilities.isValidString(address))
                            address += " - ";
                        address += returnedObject.getSubLocality();
                    }

                    txt_address.setText(address);
                }
            }

            @Override
            public void onError(String message) {
                Logger.i("MapsActivity", "onError " + message);
            }

            @Override
            public void onFailure(Throwable t) {
                Logger.i("MapsActivity", "onFailure " + t);
            }
        });
    }

    /**
     * Default favourite toggle. Only Advertisement items send a request, which carries the ad id
     * and the saved user to the server. On success it updates the card icon, asks the adapter to
     * flip that ad and redraws every row.
     */
    @Override
    public void onFavClick(final Object item, final ImageView imageView) {
        progressBar.setVisibility(View.VISIBLE);

        if (item instanceof Advertisement) {
            ApiInterface.getInstance().toggleAdFavorite(AppPreference.getInstance().getSavedUser(), ((Advertisement) item).getAdID(), new ApiInterface.NetworkCallback<GeneralResponse>() {
                @Override
                public void onSuccess(GeneralResponse result) {
                    progressBar.setVisibility(View.GONE);
                    if (Utilities.isValidString(result.getMessage()))
                        Utilities.showMessage(MainAppBar.getInstance().getActivity(), result.getMessage());

                    // The ad's flag is read before the adapter's toggle below, so an ad that was
                    // not a favourite gets favoff, the image updateSelectedAd uses for favourites.
                    if (!((Advertisement) item).isFavorite()) {
                        holder.imgFav.setImageResource(R.drawable.favoff);
                        holder.imgFav.setColorFilter(Utilities.context.getResources().getColor(R.color.colorPrimaryLight));
                    } else {
                        holder.imgFav.setColorFilter(Utilities.context.getResources().getColor(R.color.colorPrimaryLight));
                        holder.imgFav.setImageResource(R.drawable.favon);
                    }

                    if (offerRecyclerAdapter != null) {
                        // notifyDataSetChanged redraws every row, because the position of the
                        // toggled row is not looked up here.
                        offerRecyclerAdapter.toggleItemFavourite((Advertisement) item);
                        offerRecyclerAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String message) {
                    progressBar.setVisibility(View.GONE);
                    // Errors go through the fragment's onError, which also clears the in-flight
                    // flag and the refresh spinner.
                    OfferListFragment.this.onError(message);
                }

                @Override
                public void onFailure(Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    OfferListFragment.this.onError(t.getMessage());
                }
            });
        }
    }


}
