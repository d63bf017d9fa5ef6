/*
 * Lists property requests page by page in a RecyclerView and lets the user narrow the loaded rows
 * to one unit type through tabs. onCreateView builds the views, fills the tabs from saved or
 * fetched unit types and asks for page 0. Each later page is asked for by the endless scroll
 * listener. Every response comes back to onSuccess, which merges it into requests, rebuilds the
 * adapter from all rows, updates the shared stats text and, if a tab is selected, runs filterData.
 * filterData feeds the matching rows back through onSuccess as a page-0 response, then restores
 * the full list and the page number, so the loaded rows and the shown rows can differ.
 */
package sa.miladex.taymar.controller.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.adapter.MainRequestRecyclerAdapter;
import sa.miladex.taymar.controller.adapter.OfferRecyclerViewAdapter;
import sa.miladex.taymar.controller.callback.EndlessRecyclerViewScrollListener;
import sa.miladex.taymar.controller.callback.OnEditClickListener;
import sa.miladex.taymar.controller.callback.OnFavoriteClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.callback.OnShareClickListener;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.CitiesAndUnitTypes;
import sa.miladex.taymar.model.CityDistrictUnitTypesResponse;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.Request;
import sa.miladex.taymar.model.RequestsResponse;
import sa.miladex.taymar.model.UnitType;
import sa.miladex.taymar.model.interest.Interest;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

/**
 * Gets its own request responses as the BaseFragment callback for getRequests, and its rows'
 * favorite, edit and share taps through the three listener interfaces.
 */
public class OrdersFragment extends BaseFragment<RequestsResponse> implements OnShareClickListener, OnFavoriteClickListener, OnEditClickListener {

    /**
     * Handed to every adapter built in onSuccess, so row taps go to whoever created the fragment.
     */
    private OnListInteractionListener<Request> listInteractionListener;
    private RecyclerView list;
    private LinearLayoutManager linearLayoutManager;
    private OfferRecyclerViewAdapter adapter;
    /**
     * All rows loaded so far across pages; only inside filterData's call to onSuccess does it hold
     * the filtered rows.
     */
    private List<Request> requests;
    private TabLayout tabLayout;
    /**
     * Stays -1 unless an interest supplies a district, and is passed unchanged with each district
     * request.
     */
    private long districtId = -1;
    /**
     * page is the last page asked for; 0 tells onSuccess to replace the rows, and any other value
     * tells it to append.
     */
    private int page, lastPosition;
    private CustomTextView tvError;
    private long unitTypeId;
    /**
     * Total reported by the last response, shown by updateStats only when above zero.
     */
    private long count;
    /**
     * Must be set before onCreateView runs; when present it gives the district and the title, and
     * adds a back arrow.
     */
    private Interest interest;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Tab i stands for unitTypes.get(i), since setupTabLayout adds one tab per entry in order.
     */
    private List<UnitType> unitTypes;
    /**
     * When valid, requests are loaded for the user with this token instead of by district.
     */
    private String accessToken;
    /** True while filterData shows a tab's requests through onSuccess. */
    private boolean filtering;

    public OrdersFragment setInterest(Interest interest) {
        this.interest = interest;
        return this;
    }

    /**
     * A string that fails Utilities.isValidString or is malformed JSON leaves interest null, so
     * the fragment shows all orders with no back arrow.
     */
    public static OrdersFragment newInstance(String accessToken, OnListInteractionListener<Request> listener, String interestString) {

        OrdersFragment fragment = new OrdersFragment().setListInteractionListener(listener);
        if (Utilities.isValidString(interestString)) {
            try {
                fragment.setInterest(new Gson().fromJson(interestString, Interest.class));
            } catch (JsonSyntaxException e) {
            }
        }
        fragment.setAccessToken(accessToken);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_orders, container, false);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        tabLayout = view.findViewById(R.id.tabs);

        list = view.findViewById(R.id.list);
        tvError = view.findViewById(R.id.tvError);
        progressBar = view.findViewById(R.id.progress_bar);
        list.setLayoutManager(linearLayoutManager);

        // The listener's own page argument is ignored; the fragment's page field drives paging.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page after the last one asked for, as a tab's filter changes the rows that
                // the listener counts. It is stored before fetching because onSuccess reads the
                // field to decide between replacing the list and appending to it.
                getRequests(++OrdersFragment.this.page, districtId);
            }
        };
        list.addOnScrollListener(scrollListener);

        FontAdapter.getInstance(getActivity().getApplicationContext()).applyAndalusFont(tvError);

        // Reset for each new view, so the first response replaces the rows instead of being
        // appended.
        page = 0;
        String title;

        if (interest != null) {
            districtId = interest.getDistrictID();
            title = Utilities.context.getString(R.string.interests_orders, interest.getAddress());
            MainAppBar.getInstance().show().setLeftIcon(R.drawable.backarrowpurple).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainAppBar.getInstance().getActivity().onBackPressed();
                }
            });
        } else {
            title = Utilities.context.getString(R.string.orders);
            MainAppBar.getInstance().show().hideLeftContainer();
        }
        requests = new ArrayList<>();

        setupTabs();

        getRequests(page, districtId);

        MainAppBar.getInstance().show().setTitle(title).hideRightContainer();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    private void setupTabs() {

        // Cached unit types avoid a network call; only when none are saved are they fetched and
        // then cached through updateUnitTypes.
        unitTypes = AppPreference.getInstance().getSavedUnitTypes();
        if (Utilities.isValidList(unitTypes)) {
            setupTabLayout();
        } else {
            // Retrieve unit types from the server when none are saved
            ApiInterface.getInstance().getDropDownCitiesAndUnitTypesList(new ApiInterface.NetworkCallback<CityDistrictUnitTypesResponse>() {
                @Override
                public void onSuccess(CityDistrictUnitTypesResponse result) {
                    progressBar.setVisibility(View.GONE);
                    // A non-success status shows the server message and leaves the tab bar with no
                    // tabs; only a valid list of unit types adds them.
                    if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {

                        CitiesAndUnitTypes citiesAndUnitTypes = result.getData();
                        if (citiesAndUnitTypes != null) {
                            unitTypes = citiesAndUnitTypes.getUnitTypes();
                            if (Utilities.isValidList(unitTypes)) {
                                AppPreference.getInstance().updateUnitTypes(unitTypes);
                                setupTabLayout();
                            }
                        }
                        if (Utilities.isValidString(result.getMessage())) {
                            Utilities.showMessage(getActivity(), result.getMessage());
                        }
                    } else {
                        Utilities.showMessage(getActivity(), result.getMessage());
                    }
                }

                @Override
                public void onError(String message) {
                    // Goes to BaseFragment's handler rather than this class's override, so
                    // updateStats does not run for this call.
                    OrdersFragment.super.onError(message);
                    hideTabs();
                }

                @Override
                public void onFailure(Throwable t) {
                    OrdersFragment.super.onFailure(t);
                    hideTabs();
                }
            });
        }
    }

    private void hideTabs() {
        tabLayout.setVisibility(View.GONE);
    }

    private void setupTabLayout() {

        for (int i = 0; i < unitTypes.size(); i++) {
            String unitTypeName = unitTypes.get(i).getUniteTypeName();
            // false adds the tab without selecting it, so getSelectedTabPosition stays -1 and no
            // filter is applied until the user picks a tab.
            tabLayout.addTab(tabLayout.newTab().setText(unitTypeName),false);
        }
        FontAdapter.getInstance(MainAppBar.getInstance().getActivity().getApplicationContext()).changeTabsFont(tabLayout);
    }

    private void filterData(String unitTypeName) {

        // Does nothing when no rows are loaded, so the list and the error text keep their state.
        if (Utilities.isValidList(requests)) {
            List<Request> filteredRequests = new ArrayList<>();
            for (Request req : requests) {
                // Matches by name, ignoring case, and rows with an invalid name never match.
                // Example: the tab "Villa" keeps rows named "villa" and "VILLA".
                if (Utilities.isValidString(req.getUniteTypeName()) && req.getUniteTypeName().equalsIgnoreCase(unitTypeName)) {
                    filteredRequests.add(req);
                }
            }
            RequestsResponse response = new RequestsResponse();
            if (Utilities.isValidList(filteredRequests)) {
                // Page 0 makes onSuccess replace the shown list with the filtered one instead of
                // appending it. requests and page are set back afterwards, so the next tab filters
                // all that was loaded and a page already asked for joins it.
                int asked = page;
                page = 0;
                list.setVisibility(View.VISIBLE);
                RequestsResponse.Data data = new RequestsResponse.Data();
                data.mData = filteredRequests;
                data.mCount = filteredRequests.size();
                response.setStatus("Success");
                response.setData(data);
                List<Request> loaded = requests;
                // filtering stops onSuccess from calling filterData again for the selected tab,
                // which would otherwise recurse without end.
                filtering = true;
                onSuccess(response);
                filtering = false;
                requests = loaded;
                page = asked;
            } else {
                // No loaded row has this type: the error text takes the place of the list and the
                // stats are hidden.
                progressBar.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                Utilities.tvStats.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Does nothing offline, with no message. A fragment given its own token loads that user's
     * requests, without the district, the progress bar or the error-text reset. Otherwise the
     * saved user's token is used, then a guest token, and with neither the must-login text is
     * shown instead of sending a request.
     */
    public void getRequests(int page, long districtId) {

        String accessToken = "";
        if (Utilities.isConnectedToInternet) {
            if(Utilities.isValidString(this.accessToken)){
                accessToken = this.accessToken;
                ApiInterface.getInstance().getRequestsByUserId(accessToken, page, this);
            } else {
                if (AppPreference.getInstance().userDataExists()) {
                    accessToken = AppPreference.getInstance().getSavedUser().getAccessToken();
                } else if (AppPreference.getInstance().guestExists()) {
                    accessToken = AppPreference.getInstance().getGuestAccessToken();
                }
                if (Utilities.isValidString(accessToken)) {
                    Utilities.hideErrorText(tvError);
                    progressBar.setVisibility(View.VISIBLE);
                    ApiInterface.getInstance().getRequests(accessToken, page, districtId, this);
                } else {
                    Utilities.showMustLogin(tvError);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public OrdersFragment setListInteractionListener(OnListInteractionListener<Request> listInteractionListener) {
        this.listInteractionListener = listInteractionListener;
        return this;
    }

    @Override
    public void onEditClick(final Object item) {
        Utilities.showMessage(getActivity(), "onEdit\n");
    }

    @Override
    public void onShareClick(final Object item) {
        Utilities.showMessage(getActivity(), "onShare\n");
    }

    @Override
    public void onFavoriteClick(final Object item) {

        // On success with a Request item, the list is loaded again from page 0 so it shows the
        // toggled favorite; a non-success status shows nothing.
        ApiInterface.NetworkCallback<GeneralResponse> callback = new ApiInterface.NetworkCallback<GeneralResponse>() {

            @Override
            public void onSuccess(GeneralResponse result) {
                progressBar.setVisibility(View.GONE);
                if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
                    if (Utilities.isValidString(result.getMessage())) Utilities.showMessage(getActivity(), result.getMessage());

                    if (item instanceof Request) {
                        // From the first page again, which replaces the rows with the server's state.
                        page = 0;
                        getRequests(page, districtId);
                    }
                }
            }

            @Override
            public void onError(String message) {
                OrdersFragment.this.onError(message);
            }

            @Override
            public void onFailure(Throwable t) {
                OrdersFragment.this.onFailure(t);
            }
        };

        // Shown before the type check; only a Request item sends a call whose callback hides it
        // again.
        progressBar.setVisibility(View.VISIBLE);

        if (item instanceof Request) {
            Request request = (Request) item;
            // The toggle is sent for the saved user, not with this fragment's accessToken.
            ApiInterface.getInstance().toggleRequestFavorites(AppPreference.getInstance().getSavedUser(), request.getRequestID(), callback);
        }
    }

    /**
     * Also called by filterData with a response it builds itself; the page field decides between
     * replacing (0) and appending.
     */
    @Override
    public void onSuccess(RequestsResponse result) {

        // Attached only on a response, so a tab picked before the first response arrives does not
        // filter.
        addTabsListener();

        progressBar.setVisibility(View.GONE);
        if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
            List<Request> data = result.getData();
            count = result.getCount();
            if (page == 0) {
                requests = data;
                lastPosition = 0;
            } else {
                if (!Utilities.isValidList(requests)) {
                    requests = new ArrayList<>();
                    lastPosition = 0;
                } else {
                    lastPosition = (requests.size() - 2);
                }
                // A null page adds nothing but still rebuilds the rows below.
                if (data != null)
                    for (Request request : data) {
                        requests.add(request);
                    }
            }

            // Reached when page 0 brought no data; the stats update and the tab filter are then
            // skipped as well.
            if (requests == null) {
                return;
            }
            if (requests.isEmpty()) {
                MainAppBar.getInstance().getTvRight().setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
            } else {
                MainAppBar.getInstance().getTvRight().setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
            }

            list.setLayoutManager(linearLayoutManager);
            int last = 0;
            // When appending, last is the row count shown before this page. Example: 20 rows shown
            // and page 1 adds 20, so last is 20 and the list scrolls to row 19, the last old row.
            // On page 0 last stays 0 and the position passed is -1.
            if (adapter != null && page != 0) {
                last = adapter.getItemCount();
            }

            List<RecyclerItem> itemsList = new ArrayList<>();
            // The adapter is rebuilt from every loaded row, not only the new page; area and price
            // are from-to ranges followed by the m2 and ryal strings.
            for (Request request : requests) {

                String area = request.getAreaFrom() + " " + Utilities.context.getString(R.string.m2) + " - " + request.getAreaTo() + " " + Utilities.context.getString(R.string.m2);
                String location = request.getFullAddress();
                String price = request.getPriceFrom() + " " + Utilities.context.getString(R.string.ryal) + " - " + request.getPriceTo() + " " + Utilities.context.getString(R.string.ryal);
                String uniteTypeName = request.getUniteTypeName();
                itemsList.add(new RecyclerItem(request, area, location, uniteTypeName, price, null));
            }
            adapter = new MainRequestRecyclerAdapter(itemsList, R.layout.item_requests, listInteractionListener);
            adapter.setOnFavouriteClickListener(this);
            adapter.setOnEditClickListener(this);
            adapter.setOnShareClickListener(this);

            list.setAdapter(adapter);
            list.getLayoutManager().scrollToPosition(last-1);
            if (Utilities.isValidString(result.getMessage())) {
                Utilities.showMessage(getActivity(), result.getMessage());
            }


        } else {
            Utilities.showMessage(getActivity(), result.getMessage());
            Utilities.tvStats.setVisibility(View.GONE);
        }

        updateStats();
        // While a tab is selected, a page that arrived joins all that was loaded and the tab's
        // filter of them is shown.
        if (!filtering && tabLayout.getSelectedTabPosition() != -1) {
            filterData(unitTypes.get(tabLayout.getSelectedTabPosition()).getUniteTypeName());
        }
    }

    private void addTabsListener() {

        // Each response calls this, so the listener it added before is dropped first.
        tabLayout.clearOnTabSelectedListeners();
        // Only selecting a tab filters; unselecting or reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                UnitType unitType = unitTypes.get(tab.getPosition());
                unitTypeId = unitType.getUnitTypeID();
                filterData(unitType.getUniteTypeName());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void updateStats() {
        // Utilities.tvStats is shared outside this fragment, so each path here either sets it or
        // hides it.
        if (requests != null && count > 0) {
            Utilities.tvStats.setText(Utilities.context.getString(R.string.total_requests, count));
            Utilities.tvStats.setVisibility(View.VISIBLE);
        } else {
            Utilities.tvStats.setVisibility(View.GONE);
        }
    }

    /**
     * Handles failed request pages and failed favorite toggles; the stats keep the count from the
     * last successful response.
     */
    @Override
    public void onError(String message) {
        updateStats();
        progressBar.setVisibility(View.GONE);
        Utilities.showMessage(getActivity(), message);
    }

    @Override
    public void onFailure(Throwable t) {
        updateStats();
        progressBar.setVisibility(View.GONE);
        // The throwable is not shown; the user sees a fixed cannot-connect message instead.
        Utilities.showMessage(getActivity(), Utilities.context.getString(R.string.cant_connect_server));
    }

    public Interest getInterest() {
        return interest;
    }

    /**
     * Must be called before onCreateView for the first load to use it, as newInstance does.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
