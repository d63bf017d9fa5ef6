/*
 * Receives what the app's fragments report back and turns it into navigation. onBottomItemSelected
 * chooses a login prompt, favourites, the profile or the one reused main list, depending on the
 * login state. List taps, edit and share clicks and search submissions arrive through the listener
 * interfaces, and each becomes a fragment pushed with showFragment, another activity or a system
 * chooser. Login and registration come back through onActivityResult, which replays the last tab
 * choice so it now sees the saved user.
 */
package sa.miladex.taymar.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Map;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.callback.OnEditClickListener;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.callback.OnShareClickListener;
import sa.miladex.taymar.controller.fragment.AddInterestFragment;
import sa.miladex.taymar.controller.fragment.AddNotesFragment;
import sa.miladex.taymar.controller.fragment.AddRequestFragment;
import sa.miladex.taymar.controller.fragment.EditProfileFragment;
import sa.miladex.taymar.controller.fragment.FavouriteFragment;
import sa.miladex.taymar.controller.fragment.IdSearchFragment;
import sa.miladex.taymar.controller.fragment.InterestsListFragment;
import sa.miladex.taymar.controller.fragment.LawAdvisorFragment;
import sa.miladex.taymar.controller.fragment.OfferDetailsFragment;
import sa.miladex.taymar.controller.fragment.OfferListFragment;
import sa.miladex.taymar.controller.fragment.OrderDetailsFragment;
import sa.miladex.taymar.controller.fragment.OrdersFragment;
import sa.miladex.taymar.controller.fragment.PrivacyPolicyFragment;
import sa.miladex.taymar.controller.fragment.ProfileFragment;
import sa.miladex.taymar.controller.fragment.RequestLoginFragment;
import sa.miladex.taymar.controller.fragment.ResetPasswordFragment;
import sa.miladex.taymar.controller.fragment.SearchFragment;
import sa.miladex.taymar.controller.manager.ReportsManager;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.Request;
import sa.miladex.taymar.model.ShortLinkResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.interest.Interest;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.BottomView;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;
import sa.miladex.taymar.view.ProfileView;

/**
 * The main screen: the app bar, the stats line, a fragment container and the bottom tabs (main
 * offers, favourites, account). Screens opened from a tab go on the back stack; a tab shows its
 * own screen on an empty stack.
 */
public class MainActivity extends BaseActivity<Object> implements BottomView.OnBottomItemSelectedListener,
        OnListInteractionListener, OnEditClickListener, OnShareClickListener, SearchFragment.OnSearchClickListener {

    /** The offer's own link, which a shared short link leads to. */
    public static final String OFFER_LINK = "https://taymar.sa/ads/";

    private static final String TAG = "MainActivity";
    /**
     * Request code for LoginActivity; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * Built once in onCreate and reused, so returning to the main tab keeps the same fragment and
     * the identity check against Utilities.currentShownFragment can match it.
     */
    private OfferListFragment mainFragment;
    /**
     * The last tab position asked for, or -1 before any selection; -1 is handled like the main
     * tab, so replaying it after a login still shows a screen.
     */
    private int currentBottomItemSelected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MainAppBar.init(findViewById(R.id.appBar));
        // Kept in a static field so code outside this activity can update the stats line.
        Utilities.tvStats = (CustomTextView) findViewById(R.id.tvStats);

        // The main tab starts on the map: its label, "list", names the mode a tap switches to.
        mainFragment = OfferListFragment.newInstance(null, null, null, OfferListFragment.MAP, this, null, this);
        // The constructor selects the main tab, which shows mainFragment.
        BottomView bottomView = new BottomView(this, this);
        bottomView.setFragments(Collections.<Fragment>singletonList(mainFragment));
        ((ViewGroup) findViewById(R.id.bottomContainer)).addView(bottomView);
    }

    public int getCurrentBottomItemSelected() {
        return currentBottomItemSelected;
    }

    @Override
    public void onBottomItemSelected(int position) {
        // Saved before the checks, so a later onActivityResult replays exactly this choice.
        currentBottomItemSelected = position;
        // The login state is read on every selection, so a login or logout takes effect the next
        // time a tab is chosen.
        boolean loggedIn = AppPreference.getInstance().userDataExists();
        if (position == BottomView.TAB_FAV_INDEX && !loggedIn) {
            showTab(new RequestLoginFragment());
        } else if (position == BottomView.TAB_FAV_INDEX) {
            showTab(FavouriteFragment.newInstance(this, this, this));
        } else if (position == BottomView.TAB_ACCOUNTS_INDEX && !loggedIn) {
            showTab(new RequestLoginFragment());
        } else if (position == BottomView.TAB_ACCOUNTS_INDEX) {
            // Reached only when userDataExists reports a saved user, whose access token is passed
            // to the profile screen.
            showTab(ProfileFragment.newInstance(AppPreference.getInstance().getSavedUser().getAccessToken(), this));
        } else if (position == -1 || position == BottomView.TAB_MAIN_INDEX) {
            // A tap on main while it is shown only flips map and list (BottomView does that).
            if (Utilities.currentShownFragment != mainFragment || getSupportFragmentManager().getBackStackEntryCount() > 0)
                showTab(mainFragment);
        }
    }

    @Override
    public void onListInteraction(Object item) {
        Logger.i(TAG, "onListInteraction: " + item);
        // A non-string item gets an empty key, so none of the prefix or equality tests on key can
        // match it; only the instanceof branches can.
        String key = item instanceof String ? (String) item : "";
        // Branches are tried in order and the first match wins; for example, a string starting
        // with "{" is taken as offer JSON before any of the prefix tests further down.
        if (item instanceof Advertisement) {
            showFragment(OfferDetailsFragment.newInstance(((Advertisement) item).getAdID(), this, null, this));
        } else if (OfferListFragment.SEARCH.equals(item)) {
            showFragment(SearchFragment.newInstance(this));
        } else if (String.valueOf(SearchFragment.SEARCH_BY_ID_OR_PHONE).equals(item)) {
            // Matches when the item equals the string form of SEARCH_BY_ID_OR_PHONE.
            showFragment(IdSearchFragment.newInstance(this));
        } else if (key.startsWith("{")) {
            // an offer's JSON, from its details: the owner edits it
            startActivity(new Intent(this, AddItemActivity.class)
                    .putExtra(AddItemActivity.BUNDLE_KEY_ACTIVITY_TYPE, AddItemActivity.BUNDLE_KEY_ADD_OFFER_ACTIVITY_TYPE)
                    .putExtra(AddItemActivity.BUNDLE_KEY_OFFER_STRING, key));
        } else if (item instanceof Request) {
            showFragment(OrderDetailsFragment.newInstance(((Request) item).getRequestID()));
        } else if (item instanceof Interest) {
            // The interest reaches the orders list as its toString text, not as the object itself.
            showFragment(OrdersFragment.newInstance(null, this, item.toString()));
        } else if (InterestsListFragment.OPEN_ADD_INTEREST.equals(item)) {
            showFragment(AddInterestFragment.newInstance());
        } else if (key.startsWith(OrderDetailsFragment.EDIT_REQUEST)) {
            Bundle args = new Bundle();
            // Strips the EDIT_REQUEST marker: for a key made of EDIT_REQUEST followed by the
            // request's text, only that text is stored under REQUEST_STRING.
            args.putString(AddRequestFragment.REQUEST_STRING, key.substring(OrderDetailsFragment.EDIT_REQUEST.length()));
            showFragment(AddRequestFragment.newInstance(this, args));
        } else if (key.startsWith(ProfileFragment.TOKEN_OFFER)) {
            // The text after TOKEN_OFFER goes in as the third argument, and the list opens in LIST
            // mode instead of on the map.
            showFragment(OfferListFragment.newInstance(null, null, key.substring(ProfileFragment.TOKEN_OFFER.length()),
                    OfferListFragment.LIST, null, null, this));
        } else if (key.startsWith(ProfileFragment.TOKEN_REQUESTS)) {
            // In the same way, the text after TOKEN_REQUESTS becomes the first argument of the
            // orders list.
            showFragment(OrdersFragment.newInstance(key.substring(ProfileFragment.TOKEN_REQUESTS.length()), this, null));
        } else if (key.equals(ProfileView.INTERESTS())) {
            showFragment(InterestsListFragment.newInstance(this));
        } else if (key.equals(ProfileView.DRAFTS())) {
            startActivity(new Intent(this, DraftsActivity.class));
        } else if (key.equals(getString(R.string.legal_advisor))) {
            showFragment(new LawAdvisorFragment());
        } else if (key.equals(getString(R.string.privacy_policy))) {
            showFragment(PrivacyPolicyFragment.newInstance(true));
        } else if (key.equals(EditProfileFragment.EDIT_PROFILE_KEY)) {
            showFragment(EditProfileFragment.newInstance(this, null));
        } else if (key.equals(EditProfileFragment.CHANGE_PASSWORD)) {
            showFragment(ResetPasswordFragment.newInstance());
        } else if (key.equals(ProfileView.CONTACT_US)) {
            // The chooser offers the installed mail apps for the contact address from resources; a
            // null title leaves the system's default heading.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + getString(R.string.profile_contact_email))), null));
        } else if (key.equals(ProfileView.SHARE_APP)) {
            // Shares this package's store page address as plain text.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + getPackageName()), null));
        } else if (key.equals(ProfileView.VIEW_ABOUT)) {
            Utilities.showMessage(this, getString(R.string.profile_about_text));
        } else if (key.equals(ProfileView.LOGOUT)) {
            // Replaces the saved user with an empty User, then reselects the accounts tab so it is
            // rebuilt from whatever AppPreference now reports.
            AppPreference.getInstance().saveUser(new User());
            onBottomItemSelected(BottomView.TAB_ACCOUNTS_INDEX);
        }
    }

    @Override
    public void onEditClick(Object item) {
        // Other item types are ignored; the notes screen opens with the ad's current favourite
        // notes.
        if (item instanceof Advertisement)
            showFragment(AddNotesFragment.newInstance(((Advertisement) item).getAdID(), ((Advertisement) item).getFavoriteNotes()));
    }

    @Override
    public void onSearchClick(Map<String, String> params, Bundle args) {
        // args must not be null: its SEARCH_TYPE int picks the list mode, and args is also handed
        // whole to the new list along with the search params.
        showFragment(OfferListFragment.newInstance(args, params, null, args.getInt(OfferListFragment.SEARCH_TYPE), this, null, this));
    }

    /** Shares a short link of the offer (a dynamic link to OFFER_LINK + its id) and counts the share. */
    @Override
    public void onShareClick(Object item) {
        // Only advertisements can be shared; any other item does nothing.
        if (!(item instanceof Advertisement))
            return;
        // Final so the callback can still read it once the request completes.
        final long adId = ((Advertisement) item).getAdID();
        // The offer address is encoded as a single query value, so for ad 42 the link parameter
        // carries the encoded form of OFFER_LINK followed by 42; apn carries this app's package
        // name.
        ApiInterface.getInstance().shortenUrl("https://taymar.page.link/?apn=" + getPackageName() + "&link=" + Uri.encode(OFFER_LINK + adId),
                new ApiInterface.NetworkCallback<ShortLinkResponse>() {
                    @Override
                    public void onSuccess(ShortLinkResponse result) {
                        // The share count rises only once a short link has come back, just before
                        // the chooser opens; on an error or a failure nothing is counted.
                        ReportsManager.getInstance().updateSharesCount(adId);
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, result.getShortLink()), getString(R.string.app_name)));
                    }

                    @Override
                    public void onError(String message) {
                        // Passed on to BaseActivity's handlers, which show the server's message or
                        // the cant_connect_server text.
                        MainActivity.this.onError(message);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        MainActivity.this.onFailure(t);
                    }
                });
    }

    /**
     * Only REGISTER and LOGIN start LoginActivity; any other id is only logged. The extra is true
     * only for REGISTER, which selects the registration form.
     */
    public void onActionPressed(int id) {
        Logger.i(TAG, "onActionPressed: " + id);
        if (id == RequestLoginFragment.REGISTER || id == RequestLoginFragment.LOGIN)
            startActivityForResult(new Intent(this, LoginActivity.class)
                    .putExtra(LoginActivity.EXTRA_REGISTER, id == RequestLoginFragment.REGISTER), REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logged in or registered: the current tab again, now with the user.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK)
            onBottomItemSelected(currentBottomItemSelected);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call, so
     * no call permission is needed.
     */
    public void callPhone(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Shows a tab's screen on an emptied back stack. */
    private void showTab(Fragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and doing it immediately
        // means the replace below lands on an empty stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss lets this run after the state was saved, for example from an
        // activity or network result; such a change is lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /** Shows a screen opened from the current one; Back returns to it. */
    public void showFragment(Fragment fragment) {
        // Added to the back stack without a name, so showTab's pop of every entry removes it along
        // with all other opened screens.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
