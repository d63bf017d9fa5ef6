/*
 * Drives MainActivity under Robolectric through the account tab and checks the profile screens
 * against TestServer. Each test registers a user through ApiInterface, saves it as the signed-in
 * user, and opens the profile or edit-profile screen by clicking. It then checks the views and
 * reads the result back from the server with the same API. openProfile sets the controller and
 * activity fields, and find, text, current and clickOption all depend on them, so they work only
 * after openProfile has run. Work on the main looper is run with idle(), while network results are
 * awaited by polling a condition with TestServer.waitFor.
 */
package sa.miladex.taymar.controller.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mlsdev.rximagepicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.TestServer.Answer;
import sa.miladex.taymar.controller.activity.DraftsActivity;
import sa.miladex.taymar.controller.activity.MainActivity;
import sa.miladex.taymar.controller.activity.MapsActivity;
import sa.miladex.taymar.controller.activity.MobileConfirmActivity;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.ProfileResponse;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.EditItemList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile as a user uses it from the account tab of MainActivity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Client used directly by the helpers register, login and profile, bypassing the UI to set up
     * and verify server state.
     */
    private ApiInterface api;
    /**
     * User registered in setUp. Its access token is the one profile() asks with, so server-side
     * checks always read this user's record.
     */
    private User sara;
    /**
     * Set only by openProfile, so it stays null in tests that never open the profile, such as
     * wrongPinKeepsTheMobile.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The reset comes before register, so the user and its token are created on the freshly
        // started server.
        TestServer.startAfresh();
        api = ApiInterface.getInstance();
        sara = register("sara", "0500000002");
        // Saving the user to AppPreference is what makes the app open as signed in; the logout
        // test checks the opposite through userDataExists.
        AppPreference.getInstance().saveUser(sara);
        // Granted up front so the avatar-picking tests reach the image picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void profileShowsUserDataAndCounts() {
        // One offer for sara, so the stats line must use the single-offer string with the count 1.
        TestServer.addOffer(sara, 1, 500000);
        openProfile();

        assertEquals("sara full", text(R.id.tvName));
        assertEquals("sara bio", text(R.id.tvDetails));
        assertEquals("0500000002", text(R.id.tvPhone));
        assertEquals(activity.getString(R.string.profile_stats_offer, 1), text(R.id.tvStats));
    }

    @Test
    public void editProfileSavesBioAndPickedLocation() {
        openEditProfile();
        ((EditItemList) find(R.id.editProfile_bio)).setText("new bio");
        find(R.id.editProfile_location).performClick();

        // The location row must have started MapsActivity for a result, flagged with
        // requestLocation; the test then answers it as the map screen would.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("requestLocation", false));
        Bundle latlng = new Bundle();
        latlng.putDouble("lat", 24.7);
        latlng.putDouble("lng", 46.6);
        // Returns the coordinates as a Bundle under "latlng" holding "lat" and "lng" doubles.
        // After saving, the server keeps them as strings, which is why they are parsed back and
        // compared with a 1e-9 tolerance.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("latlng", latlng));
        find(R.id.editProfile_save).performClick();
        // The save counts as finished once the form's main view is visible again.
        TestServer.waitFor(visible(R.id.editProfile_mainView));

        // Read from the server rather than from the screen, so the test proves the save reached
        // the backend.
        User saved = profile().getData().getUser();
        assertEquals("new bio", saved.getBIO());
        assertEquals(24.7, Double.parseDouble(saved.getLat()), 1e-9);
        assertEquals(46.6, Double.parseDouble(saved.getLng()), 1e-9);
    }

    @Test
    public void aNewUserNameIsKeptForTheNextEditAndSave() {
        openEditProfile();
        ((EditItemList) find(R.id.editProfile_userName)).setText("sara_m");
        find(R.id.editProfile_save).performClick();
        TestServer.waitFor(visible(R.id.editProfile_mainView));
        // Goes back to the profile and reopens the edit screen, so the user-name field must be
        // filled from data kept since the first save.
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.ivRightContainer).performClick();
        idle();
        assertEquals("sara_m", ((EditItemList) find(R.id.editProfile_userName)).getText());

        ((EditItemList) find(R.id.editProfile_bio)).setText("second save");
        find(R.id.editProfile_save).performClick();
        TestServer.waitFor(visible(R.id.editProfile_mainView));
        User saved = profile().getData().getUser();
        // Joins both fields so one assertion shows whether either the new user name or the second
        // bio was lost.
        assertEquals("sara_m|second save", saved.getUserName() + "|" + saved.getBIO());
    }

    @Test
    public void avatarChangesFromGalleryImage() throws Exception {
        // An 800x600 red bitmap encoded as PNG and registered with the content resolver under a
        // content URI, so the picked URI resolves to real image bytes.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        openProfile();
        final ImageView avatar = (ImageView) find(R.id.imgAvatar);
        // The placeholder is kept so the wait below can detect the change by identity.
        final Drawable placeholder = avatar.getDrawable();
        avatar.performClick();
        pickFromGallery(picked);
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatar.getDrawable() != placeholder;
            }
        });
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The displayed bitmap must be at most 200 pixels on each side, so the 800x600 picture has
        // to be scaled down before it is shown.
        assertTrue(shown.getWidth() <= 200 && shown.getHeight() <= 200);
        // The avatar shows before the server has the image, so this waits until the profile
        // reports an image location.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile().getData().getUser().getImageLocation() != null;
            }
        });
        // Opening the stored URL and reading one byte proves the uploaded image can be fetched
        // again.
        try (InputStream in = new URL(profile().getData().getUser().getImageLocation()).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        openEditProfile();
        find(R.id.editProfile_password).performClick();
        idle();
        setText(R.id.etOldPass, "secret");
        setText(R.id.etNewPass, "fresh1");
        find(R.id.btnReset).performClick();
        // Returning to EditProfileFragment is taken as the sign that the reset request succeeded.
        TestServer.waitFor(shown(EditProfileFragment.class));

        // Answer carries either a result or an error, so the new password must log in and the old
        // one must now fail.
        assertNotNull(login("sara", "fresh1").result);
        assertNotNull(login("sara", "secret").error);
    }

    @Test
    public void changeMobileWithTheSmsPin() {
        openEditProfile();
        find(R.id.layoutMobileEditProfile).performClick();
        // The mobile row starts MobileConfirmActivity without a result. Robolectric only records
        // that intent, so the test builds the activity from it by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileConfirmActivity.class.getName(), started.getComponent().getClassName());
        final MobileConfirmActivity confirm = Robolectric.buildActivity(MobileConfirmActivity.class, started).setup().get();
        ((EditText) confirm.findViewById(R.id.etNewMobilePinConf)).setText("0555555555");
        confirm.findViewById(R.id.btnConfirmPin).performClick();
        String pin = awaitSms();
        enterPin(confirm, pin);
        // Finishing the confirm screen marks a successful pin check.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.isFinishing();
            }
        });

        // The new number must reach all three places: the saved user, the server and, after pause
        // and resume, the edit screen.
        assertEquals("0555555555", AppPreference.getInstance().getSavedUser().getMobile());
        assertEquals("0555555555", profile().getData().getUser().getMobile());
        // Pausing and resuming lets the edit screen refresh from the saved user.
        controller.pause().resume();
        assertEquals("0555555555", text(R.id.editProfile_txt_phone));
    }

    @Test
    public void logoutReturnsTheLoginPrompt() {
        openProfile();
        find(R.id.itemLogout).performClick();
        idle();

        // Logout must clear the saved user and put the login prompt in the container.
        assertFalse(AppPreference.getInstance().userDataExists());
        assertTrue(current() instanceof RequestLoginFragment);
    }

    @Test
    public void myOffersListsOnlyTheUsersOffers() {
        // omar's offer is also on the server, so a count of exactly 1 shows the list is filtered
        // to sara.
        TestServer.addOffer(register("omar", "0500000003"), 1, 500000);
        TestServer.addOffer(sara, 1, 500000);
        openProfile();
        clickOption(R.string.my_offers);

        final RecyclerView list = (RecyclerView) find(R.id.list);
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        OfferListFragment offers = (OfferListFragment) current();
        // The list must ask with sara's token.
        assertEquals(sara.getAccessToken(), offers.getAccessToken());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void contactShareAndAboutReachTheirIntents() {
        openProfile();
        find(R.id.itemContact).performClick();
        // Contact starts a chooser, and the real mailto intent travels inside it as EXTRA_INTENT;
        // the same holds for share below.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + activity.getString(R.string.profile_contact_email), mail.getDataString());
        find(R.id.itemShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=sa.miladex.taymar"));
        find(R.id.itemAbout).performClick();
        assertEquals(activity.getString(R.string.profile_about_text), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ the rules

    @Test
    public void optionsReachTheirScreens() {
        // Each option must put its fragment in the container, and back returns to the profile
        // before the next option is clicked. Drafts is the exception: it starts DraftsActivity
        // instead.
        openProfile();
        clickOption(R.string.orders);
        assertTrue(current() instanceof OrdersFragment);
        activity.onBackPressed();
        idle();
        clickOption(R.string.interest_list);
        assertTrue(current() instanceof InterestsListFragment);
        activity.onBackPressed();
        idle();
        clickOption(R.string.legal_advisor);
        assertTrue(current() instanceof LawAdvisorFragment);
        activity.onBackPressed();
        idle();
        clickOption(R.string.privacy_policy);
        assertTrue(current() instanceof PrivacyPolicyFragment);
        activity.onBackPressed();
        idle();
        clickOption(R.string.drafts_menu);
        assertEquals(DraftsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statsLineFollowsTheCounts() {
        openProfile();
        // sara has no offers or requests here, so the stats line is hidden.
        assertEquals(View.GONE, find(R.id.tvStats).getVisibility());

        ProfileResponse response = profile();
        response.getData().setAdvertismentsCount(2);
        response.getData().setRequestsCount(3);
        ProfileFragment fragment = (ProfileFragment) current();
        // onSuccess is called directly with edited counts, which drives the stats text without
        // changing the server. With 2 offers and 3 requests the "both" string is used; with 0
        // offers only the orders string remains.
        fragment.onSuccess(response);
        assertEquals(activity.getString(R.string.profile_stats_both, 2, 3), text(R.id.tvStats));
        response.getData().setAdvertismentsCount(0);
        fragment.onSuccess(response);
        assertEquals(activity.getString(R.string.profile_stats_orders, 3), text(R.id.tvStats));
    }

    @Test
    public void wrongOldPasswordKeepsTheScreenAndPassword() {
        openEditProfile();
        find(R.id.editProfile_password).performClick();
        idle();
        setText(R.id.etOldPass, "wrong");
        setText(R.id.etNewPass, "fresh1");
        find(R.id.btnReset).performClick();
        // The hidden progress bar marks the end of the failed request.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(R.id.progress_bar).getVisibility() == View.GONE;
            }
        });

        assertTrue(current() instanceof ResetPasswordFragment);
        // The old password still logs in, so a wrong old password must change nothing on the
        // server.
        assertNotNull(login("sara", "secret").result);
    }

    @Test
    public void wrongPinKeepsTheMobile() {
        // Built without a starting intent, unlike changeMobileWithTheSmsPin.
        final MobileConfirmActivity confirm = Robolectric.buildActivity(MobileConfirmActivity.class).setup().get();
        ((EditText) confirm.findViewById(R.id.etNewMobilePinConf)).setText("0555555555");
        confirm.findViewById(R.id.btnConfirmPin).performClick();
        String pin = awaitSms();
        // Picks a pin that surely differs from the sent one: if "0000" was sent it enters "1111",
        // otherwise "0000".
        enterPin(confirm, pin.equals("0000") ? "1111" : "0000");
        idle();

        assertFalse(confirm.isFinishing());
        // Both the saved user and the server must keep the original number.
        assertEquals("0500000002", AppPreference.getInstance().getSavedUser().getMobile());
        assertEquals("0500000002", profile().getData().getUser().getMobile());
    }

    @Test
    public void aFailureAfterLeavingTheScreenShowsTheMessage() {
        openProfile();
        ProfileFragment left = (ProfileFragment) current();
        // Switching to the map tab takes the profile out of the container, so the failure below
        // reaches a fragment that is no longer shown.
        activity.findViewById(R.id.action_map).performClick();
        idle();

        // The callback is invoked directly. Even detached, the fragment must still show the
        // connection toast.
        left.onFailure(new IOException("refused"));
        assertEquals(activity.getString(R.string.cant_connect_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedImageThatCannotBeCopiedIsReported() {
        // A file URI to a path that does not exist, so copying the picked image must fail.
        Uri gone = Uri.fromFile(new File("/no/such/picture.jpg"));
        openProfile();
        find(R.id.imgAvatar).performClick();
        pickFromGallery(gone);
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.failed_get_images), ShadowToast.getTextOfLatestToast());

        // Cleared so the second wait sees only the toast raised from the edit screen's image
        // button.
        ShadowToast.reset();
        activity.findViewById(R.id.ivRightContainer).performClick();
        idle();
        find(R.id.editProfile_editImage).performClick();
        pickFromGallery(gone);
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.failed_get_images), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedProfileStillAsksWithTheUsersToken() {
        openProfile();
        // Saves a copy with an altered bio. After recreate, the wait passes only once a fresh
        // profile reply from the server has been saved over it.
        User stale = AppPreference.getInstance().getSavedUser();
        stale.setBIO("stale bio");
        AppPreference.getInstance().saveUser(stale);
        controller.recreate();

        TestServer.waitFor(() -> "sara bio".equals(AppPreference.getInstance().getSavedUser().getBIO()));
    }

    // ------------------------------------------------------------------ helpers

    private void openProfile() {
        // Builds a new MainActivity on every call and replaces controller and activity, so any
        // earlier activity is left behind.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.action_account).performClick();
        idle();
        // A hidden progress bar marks the end of the profile request.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(R.id.progress_bar).getVisibility() == View.GONE;
            }
        });
    }

    private void openEditProfile() {
        openProfile();
        activity.findViewById(R.id.ivRightContainer).performClick();
        idle();
        assertTrue(current() instanceof EditProfileFragment);
    }

    /**
     * Clicks every option row whose android.R.id.text1 label equals the string for title; if no
     * row matches, nothing is clicked and no error is raised.
     */
    private void clickOption(int title) {
        RecyclerView options = (RecyclerView) find(R.id.profileRecyclerView);
        // A measure and layout pass makes the RecyclerView create its rows; without it
        // getChildCount is 0. Only rows that fit in the 2000-pixel height are searched.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 2000);
        String wanted = activity.getString(title);
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            if (wanted.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString()))
                row.performClick();
        }
        idle();
    }

    /**
     * Takes the second entry of the latest dialog, which must lead to ImagePickerActivity. The
     * picker then starts a GET_CONTENT request, and the test answers it with the given URI.
     */
    private void pickFromGallery(Uri picked) {
        chooseItem(1);
        // The picker is started from the application, so its intent is recorded on the
        // application's shadow, not the activity's.
        Intent pickerIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Clicks the laid-out row at index in the latest dialog, which must be a MaterialDialog.
     */
    private void chooseItem(int index) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Running the looper first lets the dialog fill its list before layout.
        idle();
        RecyclerView items = dialog.getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.getChildAt(index).performClick();
        idle();
    }

    /**
     * Waits until the server has recorded at least one SMS, then returns the second element of the
     * last entry as the pin.
     */
    private String awaitSms() {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestServer.start().smsSent().isEmpty();
            }
        });
        List<String[]> sms = TestServer.start().smsSent();
        return sms.get(sms.size() - 1)[1];
    }

    /**
     * The pin must have at least four characters, one per box, or substring throws.
     */
    private static void enterPin(Activity confirm, String pin) {
        int[] ids = {R.id.edFirstPinConfirm, R.id.edSecondPinConfirm, R.id.edThirdPinConfirm, R.id.edFourthPinConfirm};
        for (int i = 0; i < 4; i++)
            ((EditText) confirm.findViewById(ids[i])).setText(pin.substring(i, i + 1));
        idle();
    }

    /**
     * The fragment now in the activity's container, or null if there is none.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Callable<Boolean> shown(final Class<? extends Fragment> type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(current());
            }
        };
    }

    private Callable<Boolean> visible(final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Searches only the current fragment's view, so ids in the activity toolbar, such as
     * ivRightContainer, are looked up on the activity instead.
     */
    private View find(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void setText(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /**
     * Runs only tasks queued on the main looper; work on other threads is awaited with
     * TestServer.waitFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers with the password "secret" and derives the other fields from the name, so "sara"
     * gets "sara full" and "sara bio", the values profileShowsUserDataAndCounts expects. It
     * returns the user data from the reply, including its access token.
     */
    private User register(String name, String mobile) {
        User user = new User();
        user.setUserName(name);
        user.setMobile(mobile);
        user.setPassword("secret");
        user.setFullName(name + " full");
        user.setBIO(name + " bio");
        Answer<RegisterResponse> answer = new Answer<>();
        api.register(user, answer);
        return answer.get().getData();
    }

    /**
     * Returns the Answer itself, after get() has filled it, so callers can check result on success
     * or error on failure.
     */
    private Answer<RegisterResponse> login(String name, String password) {
        User user = new User();
        user.setUserName(name);
        user.setPassword(password);
        Answer<RegisterResponse> answer = new Answer<>();
        api.login(user, answer);
        answer.get();
        return answer;
    }

    /**
     * Fetches sara's profile from the server with her token.
     */
    private ProfileResponse profile() {
        Answer<ProfileResponse> answer = new Answer<>();
        api.getUserProfile(sara.getAccessToken(), answer);
        return answer.get();
    }

}
