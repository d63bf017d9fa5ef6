/*
 * Shows the signed-in user's favourite ads or favourite requests in one RecyclerView and lets the
 * user remove entries. A tap on a tab restyles both tab buttons and reloads its list. Each
 * successful load turns the server data into RecyclerItem rows and replaces the adapter. Edit mode
 * lives in rightText and showDeleteIcon, so it survives reloads. A favourite toggle from a row
 * sends a request, then reloads the matching list; with no saved user, only a must-login notice
 * appears.
 */
package sa.miladex.taymar.controller.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FavoriteOfferRecyclerAdapter;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.adapter.OfferRecyclerViewAdapter;
import sa.miladex.taymar.controller.adapter.RequestRecyclerAdapter;
import sa.miladex.taymar.controller.callback.OnEditClickListener;
import sa.miladex.taymar.controller.callback.OnFavoriteClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.callback.OnShareClickListener;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.Request;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.offer.favorite.Datum;
import sa.miladex.taymar.model.offer.favorite.FavoriteAdsResponse;
import sa.miladex.taymar.model.request.favorite.FavoriteRequestsResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

/**
 * The fragment is the callback for the favourite-ads call, so that result lands in its own
 * onSuccess, and it is the favourite and share listener handed to both adapters.
 */
public class FavouriteFragment extends BaseFragment<FavoriteAdsResponse> implements OnShareClickListener, OnFavoriteClickListener {

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView list;
    /**
     * The listeners from newInstance are only stored here and passed on to each adapter as it is
     * built.
     */
    private OnListInteractionListener onListInteractionListener;
    private OnEditClickListener editClickListener;
    private OnShareClickListener onShareClickListener;
    /**
     * Holds the app bar's current right-hand label and doubles as the edit-mode state: each tap
     * compares it with the edit string to decide which way to switch.
     */
    private String rightText;
    /**
     * Replaced on every successful load; both the request and the offer adapter are assigned to
     * this one field, so only the most recent list gets edit-mode changes.
     */
    private OfferRecyclerViewAdapter adapter;
    /**
     * Outlives each adapter, so a reload or tab switch builds the new list already in the same
     * edit mode.
     */
    private boolean showDeleteIcon;
    private View layoutTopButtonsFav;
    private CustomTextView tvError;
    private CustomButton btnAds, btnRequests, selectedButton;
    private List<Datum> ads;
    private List<Request> requests;


    /**
     * The edit and list listeners are set through chained setters; the share setter returns void,
     * so it is called on its own.
     */
    public static FavouriteFragment newInstance(OnEditClickListener listener,
                                                OnListInteractionListener listInteractionListener,
                                                OnShareClickListener onShareClickListener) {
        FavouriteFragment fragment = new FavouriteFragment()
                .setEditClickListener(listener)
                .setOnListInteractionListener(listInteractionListener);
        fragment.setOnShareClickListener(onShareClickListener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // view and progressBar are fields this class inherits; they are filled here before
        // super.onCreateView runs at the end.
        view = inflater.inflate(R.layout.fragment_favourite, container, false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        list = view.findViewById(R.id.recyclerFavourite);
        list.setLayoutManager(linearLayoutManager);

        layoutTopButtonsFav = view.findViewById(R.id.layoutTopButtonsFav);
        // The ads/requests toggle row starts hidden, though both buttons are still found, styled
        // and wired below.
        layoutTopButtonsFav.setVisibility(View.GONE);

        tvError = view.findViewById(R.id.tvError);
        btnAds = view.findViewById(R.id.btnOffers);
        btnRequests = view.findViewById(R.id.btnRequests);
        progressBar = view.findViewById(R.id.progress_bar);
        FontAdapter.getInstance(getActivity().getApplicationContext()).applyAndalusFont(tvError, btnAds, btnRequests);

        // Marks the ads tab as selected by swapping the backgrounds and text colours of both
        // buttons, then reloads the favourite ads.
        btnAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedButton = btnAds;
                btnRequests.setBackgroundResource(R.drawable.toggle_tab_deselected_left);
                btnRequests.setTextColor(getResources().getColor(R.color.colorGray));
                btnAds.setBackgroundResource(R.drawable.toggle_tab_selected_right);
                btnAds.setTextColor(Color.WHITE);
                getAds();
            }
        });

        btnRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedButton = btnRequests;
                btnRequests.setBackgroundResource(R.drawable.toggle_tab_selected_left);
                btnRequests.setTextColor(Color.WHITE);
                btnAds.setBackgroundResource(R.drawable.toggle_tab_deselected_right);
                btnAds.setTextColor(getResources().getColor(R.color.colorGray));
                getRequests();
            }
        });

        // The ads tab is the default, and the favourite ads are loaded straight away.
        selectedButton = btnAds;

        MainAppBar.getInstance().setTitle(getString(R.string.favourite))
                .hideRightContainer();
        getAds();

        rightText = getString(R.string.edit);
        // Example: label Edit with 3 rows, tap, label becomes Cancel and the delete icons show;
        // tap again, label back to Edit and icons hidden. With no adapter or no rows, only the
        // label flips and showDeleteIcon keeps its value.
        MainAppBar.getInstance().setRightText(rightText).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightText.equals(getString(R.string.edit))) {
                    rightText = getString(R.string.cancel);
                    if (adapter != null && adapter.getItemCount() > 0) {
                        showDeleteIcon = true;
                        adapter.showDeleteIcon();
                    }
                } else {
                    rightText = getString(R.string.edit);
                    if (adapter != null && adapter.getItemCount() > 0) {
                        showDeleteIcon = false;
                        adapter.hideDeleteIcon();
                        if(adapter.getItemCount() == 0) {
                            MainAppBar.getInstance().hideRightContainer();
                        }
                        else {
                            MainAppBar.getInstance().showRightContainer();
                        }
                    }
                }
                MainAppBar.getInstance().setRightText(rightText);
            }
        });
        // Both side containers start hidden; the success handlers show the right container only
        // once the loaded list has rows.
        MainAppBar.getInstance().hideLeftContainer().hideRightContainer();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //Displaying list of Ads
    public void getAds() {
        // The saved user is read before the check but only used when user data exists.
        User savedUser = AppPreference.getInstance().getSavedUser();

        if (AppPreference.getInstance().userDataExists()) {
            Utilities.hideErrorText(tvError);
            progressBar.setVisibility(View.VISIBLE);
            // This fragment is passed as the callback, so the result arrives in
            // onSuccess(FavoriteAdsResponse) below.
            ApiInterface.getInstance().getFavoriteAds(savedUser, this);
        }
        else {
            Utilities.showMustLogin(tvError);
        }
    }

    //Displaying list of Requests
    public void getRequests() {
        if (AppPreference.getInstance().userDataExists()) {
            Utilities.hideErrorText(tvError);
            User savedUser = AppPreference.getInstance().getSavedUser();
            progressBar.setVisibility(View.VISIBLE);
            // A success with null data changes nothing on screen, so the earlier list stays; a
            // failed status only shows the server message.
            ApiInterface.getInstance().getFavoriteRequests(savedUser, new ApiInterface.NetworkCallback<FavoriteRequestsResponse>() {
                @Override
                public void onSuccess(FavoriteRequestsResponse result) {
                    progressBar.setVisibility(View.GONE);
                    if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
                        requests = result.getData();
                        if (requests != null) {
                            // An empty list hides the Edit label and shows tvError in place of
                            // rows.
                            if (requests.isEmpty()) {
                                MainAppBar.getInstance().getTvRight().setVisibility(View.GONE);
                                tvError.setVisibility(View.VISIBLE);
                            } else {
                                MainAppBar.getInstance().getTvRight().setVisibility(View.VISIBLE);
                                tvError.setVisibility(View.GONE);
                            }

                            list.setLayoutManager(linearLayoutManager);
                            List<RecyclerItem> itemsList = new ArrayList<>();
                            for (Request request : requests) {
                                // Example: areaFrom 100 and areaTo 200 give "100 <m2> - 200 <m2>",
                                // where <m2> is the unit string resource; the price is built the
                                // same way with the currency string. The image slot is null for
                                // requests.
                                String area = request.getAreaFrom() + " " + Utilities.context.getString(R.string.m2) + " - " + request.getAreaTo() + " " + Utilities.context.getString(R.string.m2);
                                String location = request.getFullAddress();
                                String price = request.getPriceFrom() + " " + Utilities.context.getString(R.string.ryal) + " - " + request.getPriceTo() + " " + Utilities.context.getString(R.string.ryal);
                                String uniteTypeName = request.getUniteTypeName();
                                itemsList.add(new RecyclerItem(request, area, location, uniteTypeName, price, null));
                            }
                            // The request adapter gets showDeleteIcon in its constructor, so it
                            // opens in the current edit mode.
                            adapter = new RequestRecyclerAdapter(itemsList, R.layout.item_requests_fav, onListInteractionListener, showDeleteIcon);
                            adapter.setOnFavouriteClickListener(FavouriteFragment.this);
                            adapter.setOnEditClickListener(editClickListener);
                            adapter.setOnShareClickListener(FavouriteFragment.this);
                            list.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // The Edit/Cancel container is shown only when there is at least one
                            // row to delete.
                            if (adapter.getItemCount() > 0) {
                                MainAppBar.getInstance().showRightContainer();
                            } else {
                                MainAppBar.getInstance().hideRightContainer();
                            }
                            // A successful response may also carry a message; it is shown only if
                            // the text is valid.
                            if (Utilities.isValidString(result.getMessage())) {
                                Utilities.showMessage(getActivity(), result.getMessage());
                            }
                        }
                    } else {
                        Utilities.showMessage(getActivity(), result.getMessage());
                    }
                }

                @Override
                public void onError(String message) {
                    // Errors and failures go to the fragment's own handlers, the same ones the ads
                    // load uses.
                    FavouriteFragment.this.onError(message);
                }

                @Override
                public void onFailure(Throwable t) {
                    FavouriteFragment.this.onFailure(t);
                }
            });
        }
        else {
            Utilities.showMustLogin(tvError);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onSuccess(FavoriteAdsResponse result) {
        progressBar.setVisibility(View.GONE);
        if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
            ads = result.getData();
            if (ads != null) {
                // Each favourite Datum wraps an Advertisement; every row is built from that inner
                // object.
                List<RecyclerItem> itemsList = new ArrayList<>();
                String imageUrl;
                String price;
                String area;
                for (Datum advDatum : ads) {
                    Advertisement adv = advDatum.getAdvertisement();
                    List<String> imagesLocation = adv.getImagesLocation();
                    imageUrl = "";
                    // The first image location becomes the thumbnail; with no images, the empty
                    // string stays.
                    if (Utilities.isValidList(imagesLocation)) {
                        imageUrl = imagesLocation.get(0);
                    }
                    // The price goes through the map price formatter, and the area uses the ad's
                    // preformatted total, each followed by its unit string.
                    price = Utilities.getFormattedPriceForMap(adv.getPrice()) + " " + Utilities.context.getString(R.string.ryal);
                    area = adv.getTotalAreaFormatted() + " " + Utilities.context.getString(R.string.m2);
                    itemsList.add(new RecyclerItem(adv, area, "" + adv.getFullAddress(), "" + adv.getUniteTypeName(), price, imageUrl));
                }

                if (itemsList.isEmpty()) {
                    // show() makes sure the app bar is visible before the Edit label is shown or
                    // hidden to match the row count.
                    MainAppBar.getInstance().show().getTvRight().setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                } else {
                    MainAppBar.getInstance().show().getTvRight().setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.GONE);
                }
                list.setLayoutManager(linearLayoutManager);
                // Unlike the request adapter, this constructor is not given showDeleteIcon, so edit
                // mode is carried over here.
                adapter = new FavoriteOfferRecyclerAdapter(itemsList, R.layout.item_offers_fav, onListInteractionListener);
                if (showDeleteIcon) adapter.showDeleteIcon();
                adapter.setOnFavouriteClickListener(FavouriteFragment.this);
                // Share taps come back to this fragment, which passes them on to the outer share
                // listener.
                adapter.setOnShareClickListener(this);
                adapter.setOnEditClickListener(editClickListener);
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (adapter.getItemCount() > 0) {
                    MainAppBar.getInstance().showRightContainer();
                } else {
                    MainAppBar.getInstance().hideRightContainer();
                }
                if (Utilities.isValidString(result.getMessage())) {
                    Utilities.showMessage(getActivity(), result.getMessage());
                }
            }

        } else {
            Utilities.showMessage(getActivity(), result.getMessage());
        }
    }

    public FavouriteFragment setEditClickListener(OnEditClickListener editClickListener) {
        this.editClickListener = editClickListener;
        return this;
    }

    @Override
    public void onShareClick(Object item) {
        // With no outer listener set, a share tap does nothing.
        if (onShareClickListener != null) {
            onShareClickListener.onShareClick(item);
        }
    }

    /**
     * On click event for add to favorite button
     */
    @Override
    public void onFavoriteClick(Object item) {
        // One callback serves both item types: on a successful status it shows any message and
        // reloads the list that matches the item's class, so the removed entry disappears.
        ApiInterface.NetworkCallback<GeneralResponse> callback = new ApiInterface.NetworkCallback<GeneralResponse>() {
            @Override
            public void onSuccess(GeneralResponse result) {
                progressBar.setVisibility(View.GONE);

                if (ApiInterface.getInstance().isSuccessful(result.getStatus())) {
                    if (Utilities.isValidString(result.getMessage())) {
                        Utilities.showMessage(getActivity(), result.getMessage());
                    }

                    if (item instanceof Advertisement) {
                        getAds();
                    } else if (item instanceof Request) {
                        getRequests();
                    }
                }
            }

            @Override
            public void onError(String message) {
                // The failure paths call BaseFragment's handlers directly.
                FavouriteFragment.super.onError(message);
            }

            @Override
            public void onFailure(Throwable t) {
                FavouriteFragment.super.onFailure(t);
            }
        };
        // The progress bar is shown before the call and hidden in the callback's onSuccess.
        progressBar.setVisibility(View.VISIBLE);
        // Ads are toggled by their ad ID and requests by their request-favourite ID; items of any
        // other class send no call.
        if (item instanceof Advertisement)
            ApiInterface.getInstance().toggleAdFavorite(AppPreference.getInstance().getSavedUser(), ((Advertisement) item).getAdID(), callback);
        else if (item instanceof Request)
            ApiInterface.getInstance().toggleRequestFavorites(AppPreference.getInstance().getSavedUser(), ((Request) item).getRequestFavoriteID(), callback);
    }

    /**
     * Returns this so newInstance can chain it with setEditClickListener.
     */
    public FavouriteFragment setOnListInteractionListener(OnListInteractionListener onListInteractionListener) {
        this.onListInteractionListener = onListInteractionListener;
        return this;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

}
