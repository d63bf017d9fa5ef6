/*
 * Drives MainActivity and AddItemActivity under Robolectric through user flows for requests,
 * interests, favourite offers and the legal advisor screens. Each test checks both what the
 * screens show and what the server holds afterwards. setUp resets the server, registers two users
 * over HTTP, saves one as the logged-in user and only then builds MainActivity. Tests seed and
 * read server data through post, get and call, which fail on any answer whose Status is not
 * success. UI steps are kept in step with the app by TestServer.waitFor polling and by helpers
 * that lay views out so that rows and dialog entries exist before they are clicked.
 */
package sa.miladex.taymar.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.activity.AddItemActivity;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.adapter.OfferRecyclerViewAdapter;
import sa.miladex.taymar.model.RecyclerItem;
import sa.miladex.taymar.model.Request;
import sa.miladex.taymar.model.RequestsResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.BottomView;
import sa.miladex.taymar.view.MainAppBar;
import sa.miladex.taymar.view.ProfileView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests, favourites, interests and the legal advisor as a user uses them, through MainActivity against
 * the stand-in server, with a logged-in user and data put on the server by another user.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private MainActivity main;
    private User user;
    /**
     * Access token of the second registered user, who owns the requests and ads that the logged-in
     * user finds through interests and favourites.
     */
    private String other;

    @Before
    public void setUp() throws Exception {
        // Runs before any HTTP call or activity build, since both of those talk to the server.
        TestServer.startAfresh();
        // register returns the Data object of the Users/Add answer, and only this user's token is
        // kept.
        other = register("other", "0500000002").get("AccessToken").getAsString();
        // The same kind of Data object is mapped onto User, so the logged-in user carries the
        // access token the server issued.
        user = new Gson().fromJson(register("sara", "0500000001"), User.class);
        AppPreference.getInstance().saveUser(user);
        // setup() takes the activity through create, start and resume, so its first screen is
        // attached when a test begins.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void addsARequestFromTheFormAndSeesItInMyRequestsAndItsDetails() throws Exception {
        // The argument is the ProfileFragment requests token followed by the access token, which
        // opens this user's own requests list.
        main.onListInteraction(ProfileFragment.TOKEN_REQUESTS + user.getAccessToken());
        // The add-request type in the intent makes AddItemActivity show the request form rather
        // than another kind of item form.
        Activity form = openForm(new Intent()
                .putExtra(AddItemActivity.BUNDLE_KEY_ACTIVITY_TYPE, AddItemActivity.BUNDLE_KEY_ADD_REQUEST_ACTIVITY_TYPE));
        pick(form, R.id.itemUnitType, "فيلا");
        pick(form, R.id.itemCity, "الرياض");
        pick(form, R.id.itemDistrict, "العليا");
        range(form, R.id.itemPrice, "500000", "900000");
        range(form, R.id.itemArea, "200", "400");
        ((EditText) form.findViewById(R.id.etNote)).setText(" قرب مدرسة ");
        // The note was typed with spaces around it, and the assertion below expects it trimmed.
        save(form, "تمت إضافة الطلب");

        JsonObject sent = myRequests().get(0).getAsJsonObject();
        // Fields are joined into one string so a failure shows them all at once. The IDs 3 and 101
        // are what the picked unit type and district entries must produce, and RequestType is a
        // value the form fills in itself.
        assertEquals("{3, 101, 200, 400, 500000, 900000, قرب مدرسة, بيع-إيجار}", "{" + sent.get("UnitTypeID") + ", "
                + sent.get("DistrictID") + ", " + sent.get("AreaFrom") + ", " + sent.get("AreaTo") + ", " + sent.get("PriceFrom")
                + ", " + sent.get("PriceTo") + ", " + sent.get("Description").getAsString() + ", " + sent.get("RequestType").getAsString() + "}");

        // Asked again so the list is loaded after the save and holds the new request.
        main.onListInteraction(ProfileFragment.TOKEN_REQUESTS + user.getAccessToken());
        RecyclerView list = waitForRows(1);
        assertEquals("فيلا", text(list.getChildAt(0), R.id.tvItemName));
        list.getChildAt(0).performClick();
        // The details screen counts as loaded once its scroll view is shown.
        TestServer.waitFor(() -> main.findViewById(R.id.scrollView) != null && main.findViewById(R.id.scrollView).isShown());
        assertEquals("sara", text(main, R.id.tvName));
        assertTrue(text(main, R.id.tvPrice).startsWith("500000"));
        // btnAdd is visible on the owner's own request details; the next test taps it to refresh
        // the request.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnAdd).getVisibility());
    }

    @Test
    public void theOwnerRefreshesEditsAndDeletesARequest() throws Exception {
        // addRequest stores PriceTo as price + 50000, so this request starts with PriceTo 350000.
        long id = addRequest(user.getAccessToken(), 101, 1, 300000);
        // Parsed into Request so that onListInteraction opens its details as if its row had been
        // tapped.
        Request request = new Gson().fromJson(myRequests().get(0), Request.class);
        main.onListInteraction(request);
        TestServer.waitFor(() -> main.findViewById(R.id.btnAdd) != null && main.findViewById(R.id.btnAdd).isShown());
        main.findViewById(R.id.btnAdd).performClick();
        // Because waitForToast resets the toasts, this wait cannot be passed later by the save
        // below, which shows the same message.
        waitForToast("تم تحديث الطلب");

        edit();
        range(main, R.id.itemPrice, "250000", "350000");
        save(main, "تم تحديث الطلب");
        // Back on the details, which show the saved values; the server holds the one request.
        TestServer.waitFor(() -> main.findViewById(R.id.tvPrice) != null && text(main, R.id.tvPrice).contains("350000"));
        // Editing must update the request in place rather than add a second one.
        assertEquals(1, myRequests().size());
        JsonObject saved = myRequests().get(0).getAsJsonObject();
        assertEquals("[" + id + ", 1, 350000]", "[" + saved.get("RequestID") + ", " + saved.get("UnitTypeID") + ", " + saved.get("PriceTo") + "]");

        edit();
        // Inside the edit form the app bar's right action deletes the request, after the
        // confirmation dialog is accepted.
        MainAppBar.getInstance().getRightContainer().performClick();
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast("تم حذف الطلب");
        assertEquals(0, myRequests().size());
        // After the delete the bottom navigation ends on the favourites tab.
        assertEquals(BottomView.TAB_FAV_INDEX, main.getCurrentBottomItemSelected());
    }

    /** The details' edit action, once they have loaded: MainActivity shows the request's form. */
    private void edit() {
        // The edit action is only tapped once the details have loaded.
        TestServer.waitFor(() -> main.findViewById(R.id.scrollView) != null && main.findViewById(R.id.scrollView).isShown());
        MainAppBar.getInstance().getRightContainer().performClick();
        ShadowLooper.idleMainLooper();
        // The form counts as ready once its city row has a click listener.
        TestServer.waitFor(() -> main.findViewById(R.id.itemCity).hasOnClickListeners());
    }

    /**
     * Builds the form activity from the intent and waits for its city row to be clickable, so that
     * pick can be used straight away.
     */
    private static Activity openForm(Intent intent) {
        Activity form = Robolectric.buildActivity(AddItemActivity.class, intent).setup().get();
        TestServer.waitFor(() -> form.findViewById(R.id.itemCity).hasOnClickListeners());
        return form;
    }

    /**
     * btnAdd submits and btnAgree confirms the agreement step; the save is only complete when the
     * given toast appears.
     */
    private static void save(Activity form, String message) {
        form.findViewById(R.id.btnAdd).performClick();
        form.findViewById(R.id.btnAgree).performClick();
        waitForToast(message);
    }

    /**
     * The toasts are reset after a match so that a later wait for the same text needs a new toast.
     * For example, the refresh and the edit in theOwnerRefreshesEditsAndDeletesARequest show the
     * same message.
     */
    private static void waitForToast(String message) {
        TestServer.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void anInterestIsAddedListedWithItsCountOpensItsRequestsForFavouriteAndIsDeleted() throws Exception {
        // The other user owns two requests in district 101 with unit type 3 and one in district
        // 102. The interest picked below should therefore count 2 matches.
        addRequest(other, 101, 3, 800000);
        addRequest(other, 101, 3, 900000);
        addRequest(other, 102, 3, 700000);
        main.onBottomItemSelected(BottomView.TAB_ACCOUNTS_INDEX);
        // The interests entry appears only after the accounts tab has loaded.
        TestServer.waitFor(() -> ProfileView.INTERESTS() != null);
        main.onListInteraction(ProfileView.INTERESTS());
        TestServer.waitFor(() -> main.findViewById(R.id.btnAdd) != null && main.findViewById(R.id.btnAdd).isShown());
        main.findViewById(R.id.btnAdd).performClick();
        ShadowLooper.idleMainLooper();
        // The interest form counts as ready once its city row has a click listener.
        TestServer.waitFor(() -> main.findViewById(R.id.itemCity) != null && main.findViewById(R.id.itemCity).hasOnClickListeners());
        pick(main, R.id.itemCity, "الرياض");
        pick(main, R.id.itemDistrict, "العليا");
        pick(main, R.id.itemType, "فيلا");
        main.findViewById(R.id.btnAdd).performClick();
        // Polls the server until the interest has been stored.
        TestServer.waitFor(() -> get("interests/GetList", user.getAccessToken()).getAsJsonArray().size() == 1);

        main.onBackPressed();
        RecyclerView list = waitForRows(1);
        // The interest row shows 2, the number of the other user's requests that match it.
        assertEquals("2", text(list.getChildAt(0), R.id.tvItemValue));
        list.getChildAt(0).performClick();
        RecyclerView requests = waitForRows(2);
        // Tapping the heart on the first matching request adds it to the user's request
        // favourites.
        requests.getChildAt(0).findViewById(R.id.imgFav).performClick();
        TestServer.waitFor(() -> get("Requests/GetFavoritesList", user.getAccessToken()).getAsJsonArray().size() == 1);
        // The rows are loaded again and the heart shows the favourite (favoff marks it).
        TestServer.waitFor(() -> {
            // Each poll measures and lays out the list again so that its rows are rebound after
            // the reload.
            requests.measure(0, 0);
            requests.layout(0, 0, 1000, 3000);
            View row = requests.getChildAt(0);
            return row != null && shadowOf(((ImageView) row.findViewById(R.id.imgFav)).getDrawable()).getCreatedFromResId() == R.drawable.favoff;
        });

        main.onBackPressed();
        list = waitForRows(1);
        // The row's arrow asks to delete the interest; accepting the dialog removes it from the
        // list and from the server.
        list.getChildAt(0).findViewById(R.id.imgArrow).performClick();
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // An effectively final copy so that the lambda below can read the list.
        RecyclerView interests = list;
        TestServer.waitFor(() -> interests.getAdapter().getItemCount() == 0);
        assertEquals(0, get("interests/GetList", user.getAccessToken()).getAsJsonArray().size());
    }

    @Test
    public void favouriteOffersAreListedOneTakesANoteAndOneIsRemoved() throws Exception {
        // The other user owns two ads, and the logged-in user adds both to favourites over HTTP
        // before the favourites tab is opened.
        long first = addAd(1), second = addAd(3);
        post("ads/AddDeleteFromFavorite", user.getAccessToken(), "{\"AdID\":" + first + "}");
        post("ads/AddDeleteFromFavorite", user.getAccessToken(), "{\"AdID\":" + second + "}");
        main.onBottomItemSelected(BottomView.TAB_FAV_INDEX);
        RecyclerView list = waitForRows(2);

        // Tapping a favourite's heart here opens its note screen rather than removing it.
        list.getChildAt(0).findViewById(R.id.imgFav).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) main.findViewById(R.id.etNote)).setText("اتصل بالمالك مساء");
        main.findViewById(R.id.btnAdd).performClick();
        // The note is saved once the progress bar is gone, and the field is editable again
        // afterwards.
        TestServer.waitFor(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertTrue(main.findViewById(R.id.etNote).isEnabled());
        main.onBackPressed();
        list = waitForRows(2);
        // Reopening the same row must show the saved note.
        list.getChildAt(0).findViewById(R.id.imgFav).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("اتصل بالمالك مساء", ((EditText) main.findViewById(R.id.etNote)).getText().toString());

        main.onBackPressed();
        RecyclerView shown = waitForRows(2);
        // The app bar's right action turns on the list's remove mode, which shows a close button
        // on each row.
        MainAppBar.getInstance().getRightContainer().performClick();
        ShadowLooper.idleMainLooper();
        View close = shown.getChildAt(0).findViewById(R.id.close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        waitForRows(1);
        // One favourite is left on the server, so the close button removed the other one there
        // too.
        assertEquals(1, get("ads/GetFavoritesList", user.getAccessToken()).getAsJsonArray().size());
    }

    @Test
    public void theLegalAdvisorsPhoneDialsAndTheOfficeIsOnTheMap() {
        // The legal advisor screen is chosen by its string resource, as the menu entry is.
        main.onListInteraction(main.getString(R.string.legal_advisor));
        ShadowLooper.idleMainLooper();
        TextView phone = main.findViewById(R.id.tvPhone1);
        phone.performClick();
        // The phone tap starts a dial intent whose data is the number shown, prefixed with tel:.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone.getText(), dial.getDataString());
        // A one-element array lets the map callback pass its result out of the lambda.
        final double[] office = new double[1];
        Fragment law = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ((SupportMapFragment) law.getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> office[0] = map.getMarkers().get(0).getPosition().latitude);
        // Idling the looper lets getMapAsync deliver the map, so office[0] is set before the
        // assertion.
        ShadowLooper.idleMainLooper();
        // The first marker's latitude must match to within 1e-6.
        assertEquals(26.35876, office[0], 1e-6);

        main.onListInteraction(main.getString(R.string.privacy_policy));
        ShadowLooper.idleMainLooper();
        // The privacy policy screen replaces the advisor screen and shows its content text.
        assertTrue(text(main, R.id.tvContent).startsWith("سياسة الخصوصية"));
    }

    @Test
    public void aUnitTypeTabListsOnlyTheLoadedRequestsOfThatTypeAlsoAfterAFurtherPage() throws Exception {
        // 5 villas, 4 floors and 3 apartments; a villa and a floor are on the second page.
        long[] types = {3, 5, 1, 1, 1, 5, 5, 5, 3, 3, 3, 3};
        // Every request uses district 101 and the same price range, so only the unit type tells
        // the rows apart.
        for (long type : types) addRequest(user.getAccessToken(), 101, type, 100000);
        main.onListInteraction(ProfileFragment.TOKEN_REQUESTS + user.getAccessToken());
        // The first page shows 10 rows, and the remaining 2 come with a further page.
        waitForRows(10);
        waitForRows(12);
        // A further page answered with no list keeps the loaded requests.
        RequestsResponse noList = new RequestsResponse();
        noList.setStatus("Success");
        ((OrdersFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onSuccess(noList);
        waitForRows(12);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // More than two tabs means the unit-type tabs have been built from the loaded requests.
        TestServer.waitFor(() -> tabs.getTabCount() > 2);
        // A tap filters once, however many pages have loaded.
        int[] filters = new int[1];
        // Each change to the stats text counts as one filtering pass.
        Utilities.tvStats.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { filters[0]++; }
        });
        tabs.getTabAt(0).select();
        // The tap must filter exactly once even though two pages have loaded.
        assertEquals(1, filters[0]);
        waitForRows(3);
        // The stats line shows the filtered count, here 3.
        assertEquals(Utilities.context.getString(R.string.total_requests, 3L), Utilities.tvStats.getText().toString());
        // Another tab filters all the loaded requests, and its longer list makes the scroll ask
        // for a further page, whose answer is shown through the tab.
        tabs.getTabAt(2).select();
        RecyclerView list = waitForRows(5);
        RecyclerView.Adapter<?> filtered = list.getAdapter();
        // The further page replaces the adapter, so the wait is for an adapter other than the
        // filtered one.
        TestServer.waitFor(() -> list.getAdapter() != filtered);
        Set<Long> villas = new HashSet<>();
        // Rows named with the villa entry are collected by request ID, so duplicated rows would
        // show up as fewer IDs than rows.
        for (RecyclerItem row : ((OfferRecyclerViewAdapter) list.getAdapter()).getValues())
            if ("فيلا".equals(row.getName())) villas.add(((Request) row.getObject()).getRequestID());
        // All 5 rows must be distinct villas, and the stats line must say 5.
        assertEquals("[5, 5]", "[" + list.getAdapter().getItemCount() + ", " + villas.size() + "]");
        assertEquals(Utilities.context.getString(R.string.total_requests, 5L), Utilities.tvStats.getText().toString());
    }

    /**
     * Polls until the shown fragment's visible RecyclerView has an adapter with exactly the given
     * count. It then forces a layout so that the list creates child views, which tests need in
     * order to click rows. The child count must match too, since it can lag behind the adapter
     * count. The one-element array carries the found list out of the lambda.
     */
    private RecyclerView waitForRows(int rows) {
        final RecyclerView[] list = new RecyclerView[1];
        TestServer.waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            list[0] = shown == null || shown.getView() == null ? null : find(shown.getView());
            if (list[0] == null || list[0].getAdapter() == null || list[0].getAdapter().getItemCount() != rows) return false;
            list[0].measure(0, 0);
            list[0].layout(0, 0, 1000, 3000);
            return list[0].getChildCount() == rows;
        });
        return list[0];
    }

    private static RecyclerView find(View view) {
        // Searches depth first and returns the first RecyclerView that is shown, so lists in
        // hidden views are skipped.
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Opens a row's list dialog and taps the entry with the text. */
    private static void pick(Activity a, int rowId, String entry) {
        a.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's decor view is laid out so that its list entries exist as child views before
        // one is searched for.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.measure(0, 0);
        dialog.layout(0, 0, 1000, 3000);
        // The entry text is the failure message, so a missing entry is named in the failure.
        assertTrue(entry, click(dialog, entry));
        ShadowLooper.idleMainLooper();
    }

    private static boolean click(View view, String entry) {
        // Clicks the row that holds the text if that row has a listener, otherwise the text view
        // itself; the first match in depth-first order wins.
        if (view instanceof TextView && entry.equals(((TextView) view).getText().toString()))
            return ((View) view.getParent()).hasOnClickListeners() ? ((View) view.getParent()).performClick() : view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), entry)) return true;
        return false;
    }

    /**
     * Range rows hold their own from and to fields, so both are looked up inside the given row.
     */
    private static void range(Activity a, int rowId, String from, String to) {
        ((EditText) a.findViewById(rowId).findViewById(R.id.etItemFrom)).setText(from);
        ((EditText) a.findViewById(rowId).findViewById(R.id.etItemTo)).setText(to);
    }

    /**
     * Accepts either an Activity or a View as the place to look up the id.
     */
    private static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private JsonArray myRequests() throws Exception {
        // get already returns the outer Data, and this answer nests the list in a second Data
        // inside it.
        return get("Requests/GetByUserID", user.getAccessToken()).getAsJsonObject().getAsJsonArray("Data");
    }

    private static JsonObject register(String name, String mobile) throws Exception {
        // Registers without a token, using a fixed password for every user.
        return post("Users/Add", null, "{\"UserName\":\"" + name + "\",\"FullName\":\"" + name + "\",\"Mobile\":\""
                + mobile + "\",\"Password\":\"secret1\"}").getAsJsonObject("Data");
    }

    private static long addRequest(String token, long district, long unitType, long price) throws Exception {
        // Area is fixed at 100 to 300 and PriceTo is price + 50000; for example, a price of 300000
        // gives PriceTo 350000.
        post("Requests/Add", token, "{\"DistrictID\":" + district + ",\"UnitTypeID\":" + unitType + ",\"AreaFrom\":100,\"AreaTo\":300,"
                + "\"PriceFrom\":" + price + ",\"PriceTo\":" + (price + 50000) + ",\"Description\":\"\",\"RequestType\":\"بيع-إيجار\"}");
        JsonArray all = get("Requests/GetByUserID", token).getAsJsonObject().getAsJsonArray("Data");
        // Takes the first entry of the owner's list as the request just added.
        return all.get(0).getAsJsonObject().get("RequestID").getAsLong();
    }

    private long addAd(long unitType) throws Exception {
        // Ads are always added by the other user, in district 101 with a fixed price and area.
        return post("ads/Add", other, "{\"UnitTypeID\":" + unitType + ",\"DistrictID\":101,\"Price\":650000,\"TotalArea\":250}")
                .getAsJsonObject("Data").get("AdID").getAsLong();
    }

    private static JsonElement get(String path, String token) throws Exception {
        // The token is always passed as the AccessToken query parameter.
        return call(path + "?AccessToken=" + token, null).get("Data");
    }

    private static JsonObject post(String path, String token, String body) throws Exception {
        // Without a token the path is sent unchanged.
        return call(path + (token == null ? "" : "?AccessToken=" + token), body);
    }

    /** A plain HTTP call to the stand-in server at the app's server_url. */
    private static JsonObject call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + path).openConnection();
        if (body != null) {
            // With HttpURLConnection, enabling output on the default method makes the call a POST;
            // calls without a body stay GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the scanner return the whole answer as one token.
            JsonObject answer = new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
            // The whole answer is the failure message, and Status is lowercased so that both
            // Success and success pass.
            assertEquals(answer.toString(), "success", answer.get("Status").getAsString().toLowerCase());
            return answer;
        }
    }
}
