package sa.miladex.taymar.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.Collections;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.callback.OnListInteractionListener;
import sa.miladex.taymar.controller.fragment.OfferListFragment;
import sa.miladex.taymar.controller.fragment.RequestLoginFragment;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.BottomView;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.MainAppBar;

/**
 * The main screen: the app bar, the stats line, a fragment container and the bottom tabs (main
 * offers, favourites, account). Screens opened from a tab go on the back stack; a tab shows its
 * own screen on an empty stack.
 */
public class MainActivity extends BaseActivity<Object> implements BottomView.OnBottomItemSelectedListener,
        OnListInteractionListener {

    private static final String TAG = "MainActivity";

    private OfferListFragment mainFragment;
    private int currentBottomItemSelected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MainAppBar.init(findViewById(R.id.appBar));
        Utilities.tvStats = (CustomTextView) findViewById(R.id.tvStats);

        mainFragment = OfferListFragment.newInstance(null, null, null, OfferListFragment.LIST, null, null, this);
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
        currentBottomItemSelected = position;
        boolean loggedIn = AppPreference.getInstance().userDataExists();
        if (position == BottomView.TAB_FAV_INDEX && !loggedIn) {
            showTab(new RequestLoginFragment());
        } else if (position == BottomView.TAB_ACCOUNTS_INDEX && !loggedIn) {
            showTab(new RequestLoginFragment());
        } else if (position == -1 || position == BottomView.TAB_MAIN_INDEX) {
            // A tap on main while it is shown only flips map and list (BottomView does that).
            if (Utilities.currentShownFragment != mainFragment || getSupportFragmentManager().getBackStackEntryCount() > 0)
                showTab(mainFragment);
        }
    }

    @Override
    public void onListInteraction(Object item) {
        Logger.i(TAG, "onListInteraction: " + item);
        if (item instanceof String && ((String) item).startsWith("{"))
            // an offer's JSON, from its details: the owner edits it
            startActivity(new Intent(this, AddItemActivity.class)
                    .putExtra(AddItemActivity.BUNDLE_KEY_ACTIVITY_TYPE, AddItemActivity.BUNDLE_KEY_ADD_OFFER_ACTIVITY_TYPE)
                    .putExtra(AddItemActivity.BUNDLE_KEY_OFFER_STRING, (String) item));
    }

    public void onActionPressed(int id) {
        Logger.i(TAG, "onActionPressed: " + id);
    }

    public void callPhone(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Shows a tab's screen on an emptied back stack. */
    private void showTab(Fragment fragment) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /** Shows a screen opened from the current one; Back returns to it. */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
