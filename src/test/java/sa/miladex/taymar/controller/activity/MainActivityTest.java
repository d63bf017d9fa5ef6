/*
 * Checks MainActivity's main tab and the tabs that need a login. The main tab starts on the map
 * and each tap flips between map and list. The list shows only offers of the selected unit type,
 * loads further pages on scroll and shows an empty text when there are no offers. The favourites
 * and account tabs ask for login when no user is saved. setUp starts a fresh server with one
 * registered owner and saves that owner's token as the guest token. assertMode checks map or list
 * mode across the shown fragment, the app bar and the tab label together.
 */
package sa.miladex.taymar.controller.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.controller.adapter.OfferRecyclerViewAdapter;
import sa.miladex.taymar.controller.fragment.RequestLoginFragment;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.BottomView;
import sa.miladex.taymar.view.MainAppBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The only user on the server; its offers are the ones the tests add.
     */
    private User owner;

    @Before
    public void setUp() {
        TestServer.startAfresh();
        owner = TestServer.newUser("owner", "0500000001", "secret");
        // The owner's access token is saved as the guest token, so no user is saved. That is the
        // state the login-prompt test checks.
        AppPreference.getInstance().saveGuest(owner.getAccessToken());
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity flipped to the list by one tap on the main tab (it starts on the map). */
    private MainActivity startList() {
        MainActivity main = startMain();
        main.findViewById(R.id.action_map).performClick();
        return main;
    }

    private RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.list);
    }

    /** The unit type ids of the rows the list shows, once it shows the expected count. */
    private List<Long> shownUnitTypes(final MainActivity main, final int expected) {
        // Matches only the exact count, so a caller passes the number of rows it expects once
        // loading is done.
        TestServer.waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == expected);
        List<Long> types = new ArrayList<>();
        // Each adapter value is a RecyclerItem that wraps the Advertisement it shows.
        for (Object item : ((OfferRecyclerViewAdapter) list(main).getAdapter()).getValues())
            types.add(((Advertisement) ((RecyclerItem) item).getObject()).getUnitTypeID());
        return types;
    }

    @Test
    public void mainTabListsTheOffersOfTheSelectedUnitType() {
        TestServer.addOffer(owner, 1, 500000);
        TestServer.addOffer(owner, 1, 900000);
        TestServer.addOffer(owner, 3, 2000000);
        MainActivity main = startList();

        // Of the three offers two are of unit type 1, and the first tab lists exactly those two.
        assertEquals(2, shownUnitTypes(main, 2).size());
        assertEquals(1L, (long) shownUnitTypes(main, 2).get(0));
        TextView stats = main.findViewById(R.id.tvStats);
        assertEquals(View.VISIBLE, stats.getVisibility());
        // The stats line must be visible and mention the count 2.
        assertTrue(stats.getText().toString().contains("2"));

        TabLayout tabs = main.findViewById(R.id.tabs);
        // Selecting the tab at index 2 must leave only the single offer of unit type 3.
        tabs.getTabAt(2).select();
        TestServer.waitFor(() -> list(main).getAdapter().getItemCount() == 1);
        assertEquals(3L, (long) shownUnitTypes(main, 1).get(0));
    }

    @Test
    public void emptyListShowsTheEmptyText() {
        MainActivity main = startMain();
        TextView empty = main.findViewById(R.id.tvError);
        TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_data), empty.getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        for (int i = 0; i < 12; i++)
            TestServer.addOffer(owner, 1, 100000 + i);
        MainActivity main = startList();
        // 12 offers exist but the first load shows 10 rows.
        shownUnitTypes(main, 10);

        // Scrolling to position 9, the last loaded row, must fetch the next page and bring the
        // list to all 12.
        list(main).scrollToPosition(9);
        assertEquals(12, shownUnitTypes(main, 12).size());
    }

    @Test
    public void favouritesAndAccountAskForLoginWithoutAUser() {
        MainActivity main = startMain();
        tap(main, R.id.action_fav);
        assertTrue(shown(main) instanceof RequestLoginFragment);
        tap(main, R.id.action_account);
        assertTrue(shown(main) instanceof RequestLoginFragment);
        // The bottom bar must still mark the account tab although the login prompt fills the
        // screen.
        assertEquals(BottomView.TAB_ACCOUNTS_INDEX, main.getCurrentBottomItemSelected());
    }

    @Test
    public void theMainTabStartsOnTheMapAndEachTapFlipsMapAndList() {
        MainActivity main = startMain();
        assertMode(main, true);
        tap(main, R.id.action_map);
        assertMode(main, false);
        tap(main, R.id.action_map);
        assertMode(main, true);
    }

    @Test
    public void theMainTabShowsItsKeptModeAfterAnotherTab() {
        MainActivity main = startMain();
        // Visiting another tab before the main tab must not change its starting map mode.
        tap(main, R.id.action_account);
        tap(main, R.id.action_map);
        assertMode(main, true);
        // Flipping to list and then leaving for favourites must bring the main tab back in list
        // mode.
        tap(main, R.id.action_map);
        tap(main, R.id.action_fav);
        tap(main, R.id.action_map);
        assertMode(main, false);
    }

    private void tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Runs the tab's fragment transaction at once, so shown() finds the new fragment.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** The shown main screen, its header and the main tab's label all agree on map or list. */
    private void assertMode(MainActivity main, boolean map) {
        View screen = shown(main).getView();
        // In map mode the map and the address line are visible while the list container and the
        // app bar title are hidden. List mode is the reverse.
        assertEquals(map, screen.findViewById(R.id.mapLayout).getVisibility() == View.VISIBLE);
        assertEquals(map, screen.findViewById(R.id.offerListFrag_txt_address).getVisibility() == View.VISIBLE);
        assertEquals(!map, screen.findViewById(R.id.swipeRefreshLayout).getVisibility() == View.VISIBLE);
        assertEquals(!map, MainAppBar.getInstance().getTvTitle().getVisibility() == View.VISIBLE);
        // The main tab's label names the mode a tap switches to: list while the map shows, map
        // while the list shows.
        assertEquals(main.getString(map ? R.string.list : R.string.map),
                ((TextView) main.findViewById(R.id.action_map).findViewById(R.id.tvAction)).getText().toString());
    }

    private Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
