/*
 * Drives a draft through its whole life on the drafts screen. The test creates a draft through the
 * add form opened from the toolbar, edits its price through the first row's dialog, then publishes
 * it and reads the published ad back through the API. The MainActivity from setUp serves only as
 * the context of the DraftsActivity intent. Form filling, ad queries, the owner and the API call
 * come from the statically imported support helpers.
 */
package sa.miladex.taymar.controller.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GetAdvertismentsResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sa.miladex.taymar.controller.activity.AuthoringTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class DraftsActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = start();
    }

    /**
     * Counts zero rows while the list has no adapter yet, so the waitFor conditions below can be
     * polled before the first load without a null dereference.
     */
    private static int rows(DraftsActivity drafts) {
        RecyclerView list = drafts.findViewById(R.id.rvListDrafts);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps the first draft and the entry of its dialog (0 edit, 1 publish). */
    private static void chooseForFirstDraft(DraftsActivity drafts, int which) {
        RecyclerView list = drafts.findViewById(R.id.rvListDrafts);
        // Under Robolectric a RecyclerView has no size and binds no rows until it is measured and
        // laid out, so without these two calls findViewHolderForAdapterPosition(0) would return
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        chooseInDialog(which);
    }

    @Test
    public void savesEditsAndPublishesADraft() {
        ActivityController<DraftsActivity> controller = Robolectric.buildActivity(DraftsActivity.class,
                new Intent(main, DraftsActivity.class)).setup();
        DraftsActivity drafts = controller.get();

        drafts.findViewById(R.id.tvRightIconToolbar).performClick();
        AddItemActivity add = openStarted(AddItemActivity.class);
        chooseType(add, R.id.tvApartmentType);
        pickCityAndDistrict(add);
        pickLocation(add, R.id.itemLocation, 24.7, 46.6);
        field(add, R.id.itemPrice).setText("700000");
        field(add, R.id.itemArea).setText("110");
        add.findViewById(R.id.btnAdd).performClick();
        TestServer.waitFor(add::isFinishing);
        // The wait for the new row comes only after this pause and resume cycle of the drafts
        // screen.
        controller.pause().resume();
        TestServer.waitFor(() -> rows(drafts) == 1);
        // Right after the first save, the ads queried with false must stay empty. The same ad
        // shows under ads(true) while it is a draft and leaves it once published, so the save
        // produced only a draft.
        assertTrue(ads(false).isEmpty());

        chooseForFirstDraft(drafts, 0);
        AddItemActivity edit = openStarted(AddItemActivity.class);
        // Waits for the edit form's progress bar to disappear so the new price is typed after the
        // draft has been loaded into the form.
        TestServer.waitFor(() -> edit.findViewById(R.id.progress_bar_AddOffer).getVisibility() == View.GONE);
        field(edit, R.id.itemPrice).setText("650000");
        edit.findViewById(R.id.btnAdd).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals(650000, ads(true).get(0).getPrice());

        controller.pause().resume();
        // Entry 1 of the row dialog publishes, per the helper's own comment.
        chooseForFirstDraft(drafts, 1);
        // Publishing must both empty the draft query and remove the row from the list.
        TestServer.waitFor(() -> ads(true).isEmpty() && rows(drafts) == 0);
        // Reads the first page of unit type 1 with the owner's token; its first ad must carry the
        // edited price 650000.
        HashMap<String, String> mainList = new HashMap<>();
        mainList.put("AccessToken", owner.getAccessToken());
        mainList.put("UnitTypeID", "1");
        mainList.put("PageNo", "0");
        assertEquals(650000, AuthoringTestSupport.<GetAdvertismentsResponse>call(cb -> ApiInterface.getInstance()
                .getAds(mainList, cb)).getData().get(0).getPrice());
    }
}
