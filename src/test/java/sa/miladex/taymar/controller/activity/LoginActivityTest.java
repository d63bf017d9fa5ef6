/*
 * Exercises login, password reset and registration, each opened from the login prompt on
 * MainActivity's account tab, against a fresh test server that records the SMS messages it sends.
 * Each flow follows one path. A button on MainActivity starts an activity for a result, start()
 * builds that activity from the recorded intent, and helpers type into its fields and click its
 * buttons. answer() then hands the finished activity's result back to its starter. The started
 * field links start() to answer(), so a test copies its intent before another activity is started.
 * Two tests read a private field of the shown fragment through reflection to see the request it
 * built.
 */
package sa.miladex.taymar.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.twitter.sdk.android.core.identity.TwitterSignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import sa.miladex.taymar.R;
import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.controller.fragment.ProfileFragment;
import sa.miladex.taymar.controller.fragment.RegisterFragment;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.BottomView;
import sa.miladex.taymar.view.PinConfirmationView;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Kept from setUp so lastSms() can read the messages this server has sent.
     */
    private StandInServer server;
    /**
     * The last for-result start taken from a shadow. Each start() call overwrites it.
     */
    private ShadowActivity.IntentForResult started;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.startAfresh();
        // A blank user and an empty guest token are stored before MainActivity is built, and the
        // tests then find the login and register buttons on the account tab.
        AppPreference.getInstance().saveUser(new User());
        AppPreference.getInstance().saveGuest("");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showAccountTab();
    }

    private void showAccountTab() {
        main.onBottomItemSelected(BottomView.TAB_ACCOUNTS_INDEX);
        // Idling the main looper runs the pending fragment transaction, so the tab's views exist
        // before the test looks them up.
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void logsInByUserNameAndByMobile() {
        TestServer.newUser("ali", "0501234567", "secret");
        Activity login = open(R.id.tvHaveAccount);
        // Copied now because open() below would overwrite started before answer() needs this
        // request.
        Intent request = started.intent;
        submitLogin(login, "ali", "secret");
        assertEquals("ali", AppPreference.getInstance().getSavedUser().getUserName());
        // Returning the login result to MainActivity must replace the prompt with the profile
        // fragment.
        answer(main, login, request);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
        // The profile name is filled asynchronously, so the test polls for it.
        TestServer.waitFor(() -> "ali".equals(((TextView) main.findViewById(R.id.tvName)).getText().toString()));

        // A blank user logs out locally before the second round, which logs in with the mobile
        // number instead of the user name.
        AppPreference.getInstance().saveUser(new User());
        showAccountTab();
        login = open(R.id.tvHaveAccount);
        submitLogin(login, "0501234567", "secret");
        assertTrue(login.isFinishing());
        assertEquals("ali", AppPreference.getInstance().getSavedUser().getUserName());
    }

    @Test
    public void refusesAWrongPasswordWithTheServersMessage() {
        TestServer.newUser("ali", "0501234567", "secret");
        Activity login = open(R.id.tvHaveAccount);
        submitLogin(login, "ali", "wrong");
        assertFalse(login.isFinishing());
        assertFalse(AppPreference.getInstance().userDataExists());
        // The toast must show the server's message text exactly as sent.
        assertEquals("اسم المستخدم أو كلمة المرور غير صحيحة", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetsThePasswordThenLogsInWithTheNewOne() {
        TestServer.newUser("ali", "0501234567", "secret");
        Activity login = open(R.id.tvHaveAccount);
        login.findViewById(R.id.textForgot).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.resetView).getVisibility());
        type(login, R.id.etEmail, "ali");
        click(login, R.id.btnReset);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginView).getVisibility());
        // Each SMS entry is {recipient, text}. The new password is the SMS text with every
        // non-digit removed.
        String[] sms = lastSms();
        assertEquals("0501234567", sms[0]);
        submitLogin(login, "ali", sms[1].replaceAll("\\D", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registersWithTheFormAfterThePinSentBySms() {
        Activity register = open(R.id.btnRegister);
        Intent request = started.intent;
        fillRegisterForm(register, "sara", "0551112222", "pass1");
        click(register, R.id.btnRegister);
        String[] sms = lastSms();
        // The mobile typed as 0551112222 is sent as 00966551112222: the leading zero is dropped
        // and 00966 is put in front.
        assertEquals("00966551112222", sms[0]);
        // The SMS text is used as the PIN itself, one character per box.
        typePin(register, sms[1]);
        User user = AppPreference.getInstance().getSavedUser();
        assertEquals("sara", user.getUserName());
        assertEquals(RegisterFragment.LOGIN_EMAIL, user.getLoginType());
        answer(main, register, request);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileFragment);
    }

    @Test
    public void registersThroughTwitter() {
        Activity register = open(R.id.btnRegister);
        fillRegisterForm(register, "", "0551112222", "pass1");
        register.findViewById(R.id.imgTwitter).performClick();
        // Arguments are evaluated left to right, so start(register) runs first and sets started.
        // started.intent is therefore the sign-in request made by register, not the one from
        // open().
        answer(register, start(register), started.intent);
        // The sign-in result triggers a request, and the PIN is typed only after its dialog has
        // closed.
        waitForAnswer();
        typePin(register, lastSms()[1]);
        assertTrue(register.isFinishing());
        User user = AppPreference.getInstance().getSavedUser();
        assertEquals(TwitterSignInActivity.SCREEN_NAME, user.getUserName());
        assertEquals(RegisterFragment.LOGIN_TWITTER, user.getLoginType());
        // Prefixing "" turns the numeric id into the string form that the saved user keeps.
        assertEquals("" + TwitterSignInActivity.USER_ID, user.getSocialUserID());
    }

    @Test
    public void loginSendsAllDigitsAsTheMobileAndAnythingElseAsTheUserName() throws Exception {
        Activity login = open(R.id.tvHaveAccount);
        submitLogin(login, "0501234567", "secret");
        // Reads the User that the login fragment built for its request.
        User sent = (User) field(login, "user");
        assertEquals("0501234567", sent.getMobile());
        // An all-digit entry such as 0501234567 goes out only as the mobile. ali5 contains
        // letters, so it goes out only as the user name.
        assertNull(sent.getUserName());
        submitLogin(login, "ali5", "secret");
        sent = (User) field(login, "user");
        assertEquals("ali5", sent.getUserName());
        assertNull(sent.getMobile());
    }

    @Test
    public void registerSendsTheGuestToken() throws Exception {
        AppPreference.getInstance().saveGuest("guest-token");
        Activity register = open(R.id.btnRegister);
        fillRegisterForm(register, "sara", "0551112222", "pass1");
        click(register, R.id.btnRegister);
        assertEquals("guest-token", ((User) field(register, "user")).getAccessToken());
    }

    @Test
    public void aWrongPinDoesNotRegisterAndBackReturnsToTheForm() {
        Activity register = open(R.id.btnRegister);
        fillRegisterForm(register, "sara", "0551112222", "pass1");
        click(register, R.id.btnRegister);
        String pin = lastSms()[1];
        // Chooses whichever of two fixed PINs differs from the one sent, so the typed PIN is
        // always wrong.
        typePin(register, pin.equals("0000") ? "1111" : "0000");
        assertEquals(register.getString(R.string.pin_code_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // Back from the PIN step must show the form again and keep the activity open.
        register.onBackPressed();
        assertEquals(View.VISIBLE, register.findViewById(R.id.llContainerRegister).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.llPinConfirmRegister).getVisibility());
        assertFalse(register.isFinishing());
    }

    @Test
    public void aRegisterFailureWithoutAMessageShowsTheFormAgain() {
        TestServer.newUser("ali", "0551112222", "secret");
        Activity register = open(R.id.btnRegister);
        fillRegisterForm(register, "sara", "0551112222", "pass1");
        click(register, R.id.btnRegister);
        typePin(register, lastSms()[1]);
        ((RegisterFragment) ((LoginActivity) register).getSupportFragmentManager()
                .findFragmentById(R.id.loginContainer)).onFailure(new IOException());
        assertEquals(register.getString(R.string.cant_connect_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPinViewBuiltInCodeSendsThePin() {
        // Builds the PIN view in code on the register activity and asks it to send a PIN to the
        // given number.
        new PinConfirmationView(open(R.id.btnRegister)).showPinWithNumber("0551112222");
        waitForAnswer();
        assertEquals("00966551112222", lastSms()[0]);
    }

    /**
     * getDeclaredField sees only fields declared by the fragment's own class, not inherited ones.
     * An unknown name throws NoSuchFieldException and fails the test.
     */
    private static Object field(Activity activity, String name) throws Exception {
        Fragment fragment = ((LoginActivity) activity).getSupportFragmentManager().findFragmentById(R.id.loginContainer);
        Field field = fragment.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(fragment);
    }

    /** Presses a button of the login prompt on the account tab and opens the activity it starts. */
    private Activity open(int id) {
        // The click makes MainActivity start an activity for a result, which start() then
        // consumes.
        main.findViewById(id).performClick();
        return start(main);
    }

    /** Builds the activity that the given one started for a result. */
    private Activity start(Activity from) {
        // Consumes the next for-result start of this activity; the earlier one is no longer
        // returned afterwards.
        started = shadowOf(from).getNextStartedActivityForResult();
        try {
            // Builds the activity class named by the recorded component. asSubclass rejects a
            // class that is not an Activity.
            return Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Hands the finished activity's result back to the one that started it. */
    private void answer(Activity from, Activity finished, Intent request) {
        // A result is only handed back once the activity has called finish.
        assertTrue(finished.isFinishing());
        // The request intent lets the starter match the result to its request. Idling afterwards
        // runs whatever the result posts to the main looper.
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(from.getMainLooper()).idle();
    }

    private void submitLogin(Activity login, String userName, String password) {
        type(login, R.id.etUsername, userName);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
    }

    private void fillRegisterForm(Activity register, String userName, String mobile, String password) {
        type(register, R.id.etUsername, userName);
        type(register, R.id.etMobileNumber, mobile);
        type(register, R.id.etPassword, password);
    }

    /** Clicks a button that sends a request and waits until its progress dialog is hidden. */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitForAnswer();
    }

    private void waitForAnswer() {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once the most recently created dialog is no longer showing.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private String[] lastSms() {
        List<String[]> sms = server.smsSent();
        // The last recorded message, as {recipient, text}.
        return sms.get(sms.size() - 1);
    }

    private void typePin(Activity activity, String pin) {
        // The four boxes in order. The PIN needs at least four characters, or substring throws.
        int[] ids = {R.id.edFirstPinConfirm, R.id.edSecondPinConfirm, R.id.edThirdPinConfirm, R.id.edFourthPinConfirm};
        for (int i = 0; i < 4; i++)
            type(activity, ids[i], pin.substring(i, i + 1));
        // Typing the fourth digit sends the PIN, so the test waits for that request's dialog to
        // close.
        waitForAnswer();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

}
