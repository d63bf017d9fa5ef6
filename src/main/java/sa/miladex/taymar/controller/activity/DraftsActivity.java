/*
 * Lists the current account's draft ads page by page and lets each one be edited or published.
 * getOffers sends a page request with the user or guest token. The activity's own callbacks
 * replace ads for the first page or merge later pages into it, and then updateRecycler rebuilds
 * every row and either creates a new adapter or swaps the rows into the existing one. The add
 * button and the edit action open AddItemActivity in draft mode and set isNeedToRefreshList, so
 * onResume reloads the first page; a successful publish reloads it directly.
 */
package sa.miladex.taymar.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.adapter.MainListOfferRecyclerAdapter;
import sa.miladex.taymar.controller.callback.EndlessRecyclerViewScrollListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.GetAdvertismentsResponse;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.offer.AdDetailsResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomTextView;

/**
 * Acts as the callback for its own page requests, and each of the three callback methods hides the
 * progress bar and clears the first-page lock.
 */
public class DraftsActivity extends AppCompatActivity implements ApiInterface.NetworkCallback<GetAdvertismentsResponse> {

    private ImageView imgLeftIconToolbar;
    private CustomTextView toolbarTitle;
    private CustomTextView tvRightIconToolbar;

    /**
     * A request for this page index replaces ads and rebuilds the adapter, while any other index
     * merges into the existing list.
     */
    public static final int FIRST_PAGE = 0;

    private LinearLayoutManager linearLayoutManager;
    private MainListOfferRecyclerAdapter offerRecyclerAdapter;
    private CustomTextView tvError;
    private ProgressBar progressBar;
    /**
     * Holds the page of the most recently sent request, which onSuccess and updateRecycler read to
     * choose between replacing and appending.
     */
    private int page;

    private RecyclerView list;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Ads collected across all loaded pages, from which each recycler update is rebuilt.
     */
    private List<Advertisement> ads;

    /**
     * While this is true, getOffers ignores every call, for any page, until one of the callbacks
     * clears it.
     */
    private boolean isFirstPageRequestInProgress = false;

    private List<RecyclerItem> itemsList;

    /**
     * Set before opening the add or edit screen so that onResume reloads the first page once on
     * return.
     */
    boolean isNeedToRefreshList = false;

    @Override
    protected void onResume() {
        super.onResume();
        // reload the list after returning from the add/edit screen
        if(isNeedToRefreshList){
            // Cleared first so that later resumes do not reload again unless the flag is set anew.
            isNeedToRefreshList = false;
            getOffers(FIRST_PAGE, -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);

        // handle layout of toolbar manually (simple custom toolbar)
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        toolbarTitle = findViewById(R.id.titleToolbar);
        imgLeftIconToolbar = findViewById(R.id.imgLeftIconToolbar);
        tvRightIconToolbar = findViewById(R.id.tvRightIconToolbar);

        FontAdapter.getInstance(getApplicationContext()).applyAndalusFont(toolbarTitle);

        toolbarTitle.setText(getString(R.string.drafts_menu));

        tvRightIconToolbar.setText(getString(R.string.add));
        tvRightIconToolbar.setVisibility(View.VISIBLE);

        imgLeftIconToolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleOnBackPressed();
            }
        });

        tvRightIconToolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Flagged before leaving so that the list reloads when this activity resumes.
                isNeedToRefreshList = true;
                startActivity(new Intent(DraftsActivity.this, AddItemActivity.class)
                        .putExtra(AddItemActivity.BUNDLE_KEY_ACTIVITY_TYPE, AddItemActivity.BUNDLE_KEY_ADD_OFFER_ACTIVITY_TYPE)
                .putExtra(AddItemActivity.BUNDLE_KEY_DRAFTS, true));
            }
        });

        tvError = findViewById(R.id.tvErrorDrafts);
        progressBar = findViewById(R.id.progressBarDrafts);

        linearLayoutManager = new LinearLayoutManager(this);
        list = findViewById(R.id.rvListDrafts);
        // The listener is attached to the list only in updateRecycler, so loading more can begin
        // only after the first page has arrived.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                Logger.i("DraftsActivity", "getOffers() in ScrollListner");
                getOffers(page, -1);
            }
        };
        // This is the initial load; onResume does not repeat it, because isNeedToRefreshList
        // starts false.
        getOffers(FIRST_PAGE, -1);

    }

    private void handleOnBackPressed(){
        finish();
    }

    /**
     * Requests one page of the account's ads; the result arrives later in this activity's
     * onSuccess, onError or onFailure.
     */
    public void getOffers(int pageNumber, int unitTypeId) {
        if(isFirstPageRequestInProgress){
            return;
        }
        String token = "";
        // When offline, nothing is requested and nothing is shown.
        if (Utilities.isConnectedToInternet) {

            AppPreference appPreference = AppPreference.getInstance();
            boolean userLoggedIn = appPreference.userDataExists();
            boolean guestExists = appPreference.guestExists();

            // With neither a logged-in user nor a guest, the must-login text is shown instead of
            // sending a request.
            if (!userLoggedIn && !guestExists) {

                Utilities.showMustLogin(tvError);
                progressBar.setVisibility(View.GONE);
                return;
            }
            Utilities.hideErrorText(tvError);

            // Stored before the request is sent so that the callbacks know whether this page
            // replaces or extends the list.
            this.page = pageNumber;
            progressBar.setVisibility(View.VISIBLE);

            // get user token
            if (userLoggedIn) {
                // A logged-in user's token takes precedence over the guest token.
                token = AppPreference.getInstance().getSavedUser().getAccessToken();
            } else if (guestExists) {
                token = AppPreference.getInstance().getGuestAccessToken();
            }

            ApiInterface.getInstance().getAdsByUserId(
                    token, pageNumber, unitTypeId, true, this);
            // Only first-page requests set the lock, so later pages may overlap each other, but
            // none can start while a first-page request is pending.
            if(pageNumber == FIRST_PAGE)
                isFirstPageRequestInProgress = true;
        }
    }

    /**
     * Does a linear scan by ad ID, so merging a page of m ads into n existing ones costs up to n
     * times m comparisons. A null list or a null ad counts as absent.
     */
    private boolean isAdAlreadyExistInList(List<Advertisement> adsList, Advertisement newAd){
        if (adsList !=null && newAd !=null){
            for(Advertisement a: adsList){
                if (a.getAdID() == newAd.getAdID()){
                    return true;
                }
            }
        }
        return false;
    }

    private void updateRecycler() {

        if(itemsList != null) {
            if(page != FIRST_PAGE) {
                int oldListSize = itemsList.size();
            }
        }

        // Rows are rebuilt from all of ads on every update, not only from the newest page.
        itemsList = new ArrayList<>();

        // fill the list with the new data
        for(Advertisement adv: ads){

            // An ad without images gets an empty image URL; otherwise its first image is used.
            String imageUrl = "";

            List<String> imagesList = adv.getImageLocation();
            if(Utilities.isValidList(imagesList)){
                imageUrl = imagesList.get(0);
            }

            String area = adv.getAreaToDisplay() + " " + Utilities.context.getString(R.string.m2);
            String price = Utilities.getFormattedPriceForMap(adv.getPrice()) + " " + Utilities.context.getString(R.string.ryal);

            // Concatenating with an empty string turns the address and unit type name into text,
            // so a null value shows as the word null.
            itemsList.add(new RecyclerItem(
                    adv,
                    area,
                    "" + adv.getFullAddress(),
                    "" + adv.getUniteTypeName(),
                    price,
                    imageUrl
            ));
        }

        // The error text view also serves as the empty-list notice.
        if(itemsList.isEmpty()){
            tvError.setVisibility(View.VISIBLE);
        }else{
            tvError.setVisibility(View.GONE);

            long maxPrice = 0, minPrice = 0;

            if(Utilities.isValidList(ads)){
                maxPrice = ads.get(0).getPrice();
                minPrice = ads.get(0).getPrice();
                // calculate the max and the min price of the ads returned
                for(Advertisement a : ads){
                    if(a.getPrice() > maxPrice){
                        maxPrice = a.getPrice();
                    }
                    if(a.getPrice() < minPrice){
                        minPrice = a.getPrice();
                    }
                }
            }
        }

        // The layout manager is set again on every update.
        list.setLayoutManager(linearLayoutManager);


        // if the first page loaded then init the adapter and the scrollListener properties
        if(offerRecyclerAdapter == null || page == FIRST_PAGE) {
            // Favourite and share buttons are turned off for these rows.
            offerRecyclerAdapter = new MainListOfferRecyclerAdapter(itemsList,
                    R.layout.adv_item, listInteractionListener, null);
            offerRecyclerAdapter.setHideFavBtn(true);
            offerRecyclerAdapter.setHideShareBtn(true);
            list.setAdapter(offerRecyclerAdapter);

            // reset the endless scroll state and attach the listener
            scrollListener.resetState();
            list.addOnScrollListener(scrollListener);
        }else{
            // replace the adapter values, refresh the earlier rows and insert the appended ones
            int oldCount = offerRecyclerAdapter.getItemCount();
            // For example, with 10 rows shown and a merged list of 18, rows 0 to 9 are refreshed
            // and 8 rows are inserted from position 10. The earlier rows are refreshed because
            // their row objects were rebuilt.
            offerRecyclerAdapter.setValuesList(itemsList);
            offerRecyclerAdapter.notifyItemRangeChanged(0, oldCount);
            offerRecyclerAdapter.notifyItemRangeInserted(oldCount, offerRecyclerAdapter.getItemCount() - oldCount);
        }
    }

    /**
     * Publishes one draft with the user's or guest's token and reloads the first page on success.
     * When neither account exists, nothing happens.
     */
    private void publishAd(Advertisement advertisement) {

        String token = "";

        AppPreference appPreference = AppPreference.getInstance();
        if(appPreference.userDataExists() || appPreference.guestExists()) {
            // get user token
            if (appPreference.userDataExists()) {
                token = appPreference.getSavedUser().getAccessToken();
            } else if (appPreference.guestExists()) {
                token = appPreference.getGuestAccessToken();
            }

            // The loader is kept in the shared progressLoader field so that whichever callback
            // runs can dismiss it.
            progressLoader = Utilities.progress(this);
            ApiInterface.getInstance().publishDraftAd(token, advertisement.getAdID(), new ApiInterface.NetworkCallback<GeneralResponse>() {
                @Override
                public void onSuccess(GeneralResponse result) {
                    if(progressLoader != null)
                        progressLoader.dismiss();

                    Utilities.showMessage(DraftsActivity.this, result.getMessage());
                    // Reloads from the first page so that the list matches the server after
                    // publishing.
                    getOffers(FIRST_PAGE, -1);
                }

                @Override
                public void onError(String message) {
                    if(progressLoader != null)
                        progressLoader.dismiss();

                    Utilities.showMessage(DraftsActivity.this, message);
                }

                @Override
                public void onFailure(Throwable t) {
                    if(progressLoader != null)
                        progressLoader.dismiss();

                    Utilities.showMessage(DraftsActivity.this, getString(R.string.cant_connect_server));
                }
            });
        }
    }

    /**
     * Fetches the full ad by ID and opens it in AddItemActivity as a draft offer, passing the ad's
     * toString value as the offer string.
     */
    private void openAdDetails(long adId){
        String token = "";

        AppPreference appPreference = AppPreference.getInstance();
        if(appPreference.userDataExists() || appPreference.guestExists()) {
            // get user token
            if (appPreference.userDataExists()) {
                token = appPreference.getSavedUser().getAccessToken();
            } else if (appPreference.guestExists()) {
                token = appPreference.getGuestAccessToken();
            }

            progressLoader = Utilities.progress(this);
            ApiInterface.getInstance().getAdById(token, adId, new ApiInterface.NetworkCallback<AdDetailsResponse>() {
                @Override
                public void onSuccess(AdDetailsResponse result) {
                    if(progressLoader != null)
                        progressLoader.dismiss();

                    // An unsuccessful status or a null ad only closes the loader and shows
                    // nothing.
                    if(ApiInterface.getInstance().isSuccessful(result.getStatus())){

                        Advertisement ad = result.getData().getAdvertisement();
                        if(ad != null){
                            // Flagged so that the drafts reload when the edit screen closes.
                            isNeedToRefreshList = true;
                            Intent addOfferIntent = new Intent(DraftsActivity.this, AddItemActivity.class);
                            addOfferIntent.putExtra(AddItemActivity.BUNDLE_KEY_ACTIVITY_TYPE, AddItemActivity.BUNDLE_KEY_ADD_OFFER_ACTIVITY_TYPE);
                            addOfferIntent.putExtra(AddItemActivity.BUNDLE_KEY_DRAFTS, true);
                            addOfferIntent.putExtra(AddItemActivity.BUNDLE_KEY_OFFER_STRING, ad.toString());
                            startActivity(addOfferIntent);
                        }
                    }

                }

                @Override
                public void onError(String message) {
                    if(progressLoader != null)
                        progressLoader.dismiss();

                    Utilities.showMessage(DraftsActivity.this, message);
                }

                @Override
                public void onFailure(Throwable t) {
                    if(progressLoader != null)
                        progressLoader.dismiss();

                    Utilities.showMessage(DraftsActivity.this, getString(R.string.cant_connect_server));
                }
            });
        }
    }

    /**
     * Offers two actions for a tapped draft. Index 1 publishes it, and index 0, or any other
     * index, opens it for editing.
     */
    private void onItemClicked(final Advertisement advertisement){
        final String[] data = {
                getString(R.string.drafts_edit),
                getString(R.string.drafts_publish)
        };

        new MaterialDialog.Builder(this)
                .items(data)
                .contentGravity(GravityEnum.CENTER)
                .itemsGravity(GravityEnum.CENTER)
                .typeface("DroidKufi-Regular.ttf", "DroidKufi-Regular.ttf")
                .title(R.string.choose_advertiser_type)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 1) {
                            publishAd(advertisement);
                        } else {
                            openAdDetails(advertisement.getAdID());
                        }
                    }
                })
                .show();
    }

    /**
     * Forwards row taps to the action dialog and ignores objects that are not an Advertisement.
     */
    OnListInteractionListener listInteractionListener = new OnListInteractionListener() {
        @Override
        public void onListInteraction(Object obj) {
            if(obj instanceof Advertisement) {
                Advertisement a = (Advertisement)obj;
                onItemClicked(a);
            }
        }
    };

    /**
     * Holds the loader shown by publishAd and openAdDetails, which their callbacks dismiss.
     */
    MaterialDialog progressLoader;
    @Override
    public void onSuccess(GetAdvertismentsResponse result) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The lock is cleared whatever the status, so the next getOffers call can proceed.
        isFirstPageRequestInProgress = false;

        Logger.i("DraftActivity", "Result: " + result);
        if(ApiInterface.getInstance().isSuccessful(result.getStatus())){

            // append or add items for first page
            if(page == FIRST_PAGE){
                this.ads = result.getData();

                Logger.i("DraftActivity", "First_Page "+ ads );
            }else{
                Logger.i("DraftActivity", "xx Not First_Page "+ ads + "    ,,,    "+ result.getData() );
                // add only the new items to the list if they didn't exist before
                for(Advertisement a: result.getData()) {
                    if (!isAdAlreadyExistInList(this.ads, a)) {
                        this.ads.add(a);
                    }
                }
            }

            // If the first page returned null data, the recycler is left as it was.
            if (this.ads != null){
                updateRecycler();
                // A successful response may still carry a message, which is shown as well.
                if(Utilities.isValidString(result.getMessage())){
                    Utilities.showMessage(this, result.getMessage());
                }
            }

        } else {
            // A failed status shows the server's message and leaves the list unchanged.
            Utilities.showMessage(this, result.getMessage());
        }
    }

    @Override
    public void onError(String message) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Clearing the lock lets a later getOffers call retry.
        isFirstPageRequestInProgress = false;

        Utilities.showMessage(this, message);
    }

    @Override
    public void onFailure(Throwable t) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // A connection failure also releases the lock and shows the generic cannot-connect message
        // instead of a server message.
        isFirstPageRequestInProgress = false;

        Utilities.showMessage(this, getString(R.string.cant_connect_server));
    }
}
