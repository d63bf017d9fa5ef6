/*
 * Registers a new account from a form of username, mobile, password and email, with an optional
 * Google, Facebook or Twitter sign-in that fills the form first. Before the registration request
 * is sent, the mobile number must pass a PIN check unless it is the number that last passed one.
 * The form and the PIN view swap visibility. The single User object gathers the field values,
 * login type, social id, device token and any guest token across these steps. The server reply
 * arrives through the network callback methods, which either save the user and finish the host
 * activity or return the screen to the form for another try.
 */
package sa.miladex.taymar.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.model.settings.Installation;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomEditText;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.PinConfirmationView;

public class RegisterFragment extends BaseFragment<RegisterResponse> implements ApiInterface.NetworkCallback<RegisterResponse>, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = RegisterFragment.class.getSimpleName();
    /**
     * Login type codes stored on the user; email is the default when no social sign-in has set
     * one.
     */
    public static String LOGIN_EMAIL = "Email";
    public static String LOGIN_FB = "FB";
    public static String LOGIN_TWITTER = "TW";
    public static String LOGIN_GOOGLE = "GO";
    /**
     * The mobile number that last passed PIN confirmation. It starts empty, so the first attempt
     * with any typed number always asks for a PIN.
     */
    String verifiedPhoneNumber = "";
    private MaterialDialog progressDialog;
    private CustomEditText etUsername, etPassword, etEmail;
    private CustomEditText etMobile;
    private CustomButton btnSend;
    private User user;
    /**
     * Only receives the user's login type inside register(), before the email default is applied.
     */
    private String loginType;

    private CustomTextView tvForgot;
    private CustomTextView tvForgotTitle;

    // Login With Social Integration Hooks:
    private ImageButton btnGoogle;
    private ImageButton btnFacebook;
    private ImageButton btnTwitter;
    private LinearLayout llContainerRegister;

    // Pin Confirmation UI element
    private PinConfirmationView llPinConfirmRegister;

    //Facebook integration:
    private AccessToken facebookAccessToken;
    /**
     * Receives Facebook login results when onActivityResult forwards them.
     */
    CallbackManager callbackManager;

    // Twitter Integration:
    private TwitterAuthClient twitterAuthClient;
    /**
     * Starts the Twitter flow through its own click; its callback is set in
     * configureTwitterSignIn.
     */
    TwitterLoginButton twitterLoginButton;

    // Google integration:
    public static final int RC_SIGN_IN = 9001;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Reacts to the PIN view. On success it records the typed number as verified, so a retry after
     * a server error with the same number skips the PIN. If the PIN cannot be sent, the form is
     * shown again.
     */
    PinConfirmationView.PinConfirmationObserver pinConfirmationObserver = new PinConfirmationView.PinConfirmationObserver() {
        @Override
        public void onPinValidatedSuccessfully() {

            //do real registration
            verifiedPhoneNumber = etMobile.getText().toString();

            doRegister();
        }

        @Override
        public void onPinFailToSent() {

            llPinConfirmRegister.setVisibility(View.GONE);
            llContainerRegister.setVisibility(View.VISIBLE);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_register, container, false);
        etUsername = view.findViewById(R.id.etUsername);
        etPassword = view.findViewById(R.id.etPassword);
        etMobile = view.findViewById(R.id.etMobileNumber);
        etEmail = view.findViewById(R.id.etEmail);
        btnSend = view.findViewById(R.id.btnRegister);
        twitterLoginButton = view.findViewById(R.id.twitter_login_button);

        //change font
        FontAdapter.getInstance(getActivity().getApplicationContext()).applyAndalusFont(etUsername, etPassword, etEmail, etMobile, tvForgot, tvForgotTitle, btnSend);

        // A User is created once per view, so social login data set on it persists into later
        // register() calls.
        user = new User();
        user.setDeviceToken(Installation.id(getActivity().getApplicationContext()));

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        btnFacebook = view.findViewById(R.id.imgFacebook);
        btnTwitter = view.findViewById(R.id.imgTwitter);
        btnGoogle = view.findViewById(R.id.imgGoogle);

        llPinConfirmRegister = view.findViewById(R.id.llPinConfirmRegister);
        llContainerRegister = view.findViewById(R.id.llContainerRegister);

        // The social clients are configured before the click listeners that use them are attached.
        configureGoogleSignIn();
        configureFacebookSignIn();
        configureTwitterSignIn();
        // The Google sign-out is delayed, so it does not run here directly.
        googleSignOut();

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookSignIn(view);
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                twitterLogin(view);
            }
        });

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleSignIn(view);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void register() {
        // Nothing happens unless username, mobile and password pass validation, and the email
        // field is not part of that check.
        if (Utilities.isValidForm(etUsername, etMobile, etPassword)) {

            user.setMobile(etMobile.getText().toString());
            user.setUserName(etUsername.getText().toString());
            user.setPassword(etPassword.getText().toString());

            // Social sign-ins set their own login type before calling register(), so the email
            // default applies only when none was set.
            loginType = user.getLoginType();
            if (loginType == null)
                user.setLoginType(LOGIN_EMAIL);

            user.setEmail(etEmail.getText().toString());

            user.setDeviceToken(Installation.id(getActivity().getApplicationContext()));

            // A guest session's access token is passed on with the registration.
            if (AppPreference.getInstance().guestExists()) {
                user.setAccessToken(AppPreference.getInstance().getGuestAccessToken());
            }

            //check if phone number changed or first registeration attempt
            if (verifiedPhoneNumber != null && verifiedPhoneNumber.compareTo(etMobile.getText().toString()) == 0) {
                doRegister();
            } else {
                sendPinCodeAndHandleLayout();
            }
        }
    }

    private void sendPinCodeAndHandleLayout() {

        // Show Pin Confirmation View
        llPinConfirmRegister.showPinWithNumber(etMobile.getText().toString());
        llPinConfirmRegister.setPinConfirmationObserver(pinConfirmationObserver);

        //Hide Reigster Controls & Show PinConfirmation control
        llPinConfirmRegister.setVisibility(View.VISIBLE);
        llContainerRegister.setVisibility(View.GONE);

    }

    /**
     * progressDialog is dismissed by onSuccess, onError and onFailure, so it must be assigned before
     * the request starts.
     */
    private void doRegister() {
        progressDialog = Utilities.progress(getContext());
        // Passing this fragment makes onSuccess, onError or onFailure below handle the reply.
        ApiInterface.getInstance().register(user, this);
    }


    /**
     * Fills the form from the chosen Google account and goes through the same register() path as
     * the button. The username is the display name with spaces removed, so "A B" becomes "AB".
     */
    private void populateData(GoogleSignInAccount acct) {
        if (acct != null) {
            etUsername.setText(acct.getDisplayName().replace(" ", ""));
            etEmail.setText(acct.getEmail());
            user.setLoginType(LOGIN_GOOGLE);
            user.setDeviceToken(Installation.id(getActivity().getApplicationContext()));
            user.setSocialUserID(acct.getId());
            register();
        }
    }

    //region Twitter
    private void configureTwitterSignIn() {
        Logger.i(TAG, "configureTwitterSignIn: ");
        // On login, a second call fetches the account details. Only when that succeeds is the form
        // filled and register() called; both failures are only logged.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                Call<com.twitter.sdk.android.core.models.User> userResult = Twitter.getApiClient(session).getAccountService().verifyCredentials(true, false);
                userResult.enqueue(new Callback<com.twitter.sdk.android.core.models.User>() {
                    @Override
                    public void failure(TwitterException e) {
                        //Handle Failure
                        Logger.i(TAG, "failure: ", e);
                    }

                    @Override
                    public void success(Result<com.twitter.sdk.android.core.models.User> userResult) {
                        //Fill the form with the Twitter account data and register

                        com.twitter.sdk.android.core.models.User user = userResult.data;

                        try {
                            Logger.i("imageurl", user.profileImageUrl);
                            Logger.i("name", user.name);
                            // A failure while reading or showing the email leaves the email field
                            // empty instead of abandoning the whole registration.
                            try {
                                Logger.i("email", user.email);
                                etEmail.setText(user.email);
                            } catch (Exception ee) {
                                Logger.i(TAG, "success: ", ee);
                                etEmail.setText("");
                            }
                            RegisterFragment.this.user.setLoginType(LOGIN_TWITTER);
                            // The numeric account id is turned into a string for the social user
                            // id.
                            RegisterFragment.this.user.setSocialUserID("" + user.getId());
                            // The username comes from the Twitter session handle, not from the
                            // display name logged above.
                            RegisterFragment.this.etUsername.setText(session.getUserName());
                            register();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.i("TwitterKit", "Login with Twitter failure", exception);

            }
        });

    }

    //endregion
    // region Facebook region

    private void configureFacebookSignIn() {

        callbackManager = CallbackManager.Factory.create();

        // After a Facebook login, a Graph "me" request asks for id, name and email. Its result
        // only fills the form and the User and does not call register(), so the user still presses
        // the register button.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        facebookAccessToken = loginResult.getAccessToken();
                        GraphRequest request = GraphRequest.newMeRequest(facebookAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    user.setLoginType(LOGIN_FB);
                                    // optString returns an empty string for a missing field, so a
                                    // missing name gives an empty full name and username.
                                    user.setFullName(object.optString("name").toString());
                                    user.setSocialUserID(object.optString("id").toString());
                                    etUsername.setText(user.getFullName().replace(" ", ""));
                                    // If the email was not returned, getString throws, the
                                    // exception is caught, and the email field keeps its current
                                    // text.
                                    try {
                                        etEmail.setText(object.getString("email").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Logger.i(TAG, "onCancel: ");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.i(TAG, "onError: ", error);
                    }
                });

    }

    // endregion

    // region Google Region
    private void configureGoogleSignIn() {

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getResources().getString(R.string.web_client_id)).requestEmail().build();


        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext()).enableAutoManage(this.getActivity() /* FragmentActivity */, this /* OnConnectionFailedListener */).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

    }

    //show the list of google accounts on the device and allow the user to select from them
    public void googleSignIn(View v) {
        // The chooser's result comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    /**
     * Both branches request the same read permissions. The result reaches the callbackManager
     * through onActivityResult and then the callback set in configureFacebookSignIn.
     */
    public void facebookSignIn(View v) {
        Logger.i(TAG, "facebookSignIn: ");

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList("public_profile", "email", "user_friends"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    Arrays.asList("public_profile", "email", "user_friends"));
        }
    }

    public void twitterLogin(View v) {
        Logger.i(TAG, "twitterLogin: ");
        // Starts the TwitterLoginButton's own login flow, whose result is handled by the callback
        // set in configureTwitterSignIn.
        twitterLoginButton.callOnClick();

    }

    // Sign out of Google API
    private void googleSignOut() {

        // Signs out of any previously chosen Google account one second after the view is built, on
        // the Handler of the creating thread. Any exception it throws is dropped, so the screen is
        // not interrupted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    Logger.i("GoogleSignOut", "Status: " + status);
                                }
                            });
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    //endregion

    //Handle Pickup Result (from sign in)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                populateData(acct);
            } else {
                Logger.i(TAG, "onActivityResult: notSuccessful");
                Toast.makeText(getActivity(), getString(R.string.googleSignInError), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Every other result is given to both the Facebook and Twitter handlers, and each one
            // deals with the requests it started.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);
        }
    }

    //Handle registration failing:
    private void onRegisterFailed() {
        //allow to retry

        llPinConfirmRegister.setVisibility(View.GONE);
        // Returns to the form for a retry. verifiedPhoneNumber is kept, so retrying with the same
        // number skips the PIN.
        llContainerRegister.setVisibility(View.VISIBLE);
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onSuccess(RegisterResponse result) {
        // The dialog created in doRegister is dismissed first on every reply path.
        progressDialog.dismiss();
        // The status is compared without case. On success the returned user is saved, the host
        // activity gets RESULT_OK and closes.
        if (result.getStatus().equalsIgnoreCase("success")) {
            if (result.getMessage() != null && !result.getMessage().isEmpty())
                Utilities.showMessage(getActivity(), result.getMessage());
            AppPreference.getInstance().saveUser(result.getData());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (result.getMessage() != null && !result.getMessage().isEmpty()) {
            Utilities.showMessage(getActivity(), result.getMessage());
            onRegisterFailed();
        }
    }

    @Override
    public void onError(String message) {
        progressDialog.dismiss();
        Utilities.showMessage(getActivity(), message);

        onRegisterFailed();

    }

    @Override
    public void onFailure(Throwable t) {
        progressDialog.dismiss();
        String message;
        // The exception message is compared with the text "null", not with a null reference. That
        // text selects the no-data message, and anything else, including a null message, selects
        // the cannot-connect one.
        if ("null".equals(t.getMessage()))
            message = getString(R.string.no_data);
        else
            message = getString(R.string.cant_connect_server);
        Utilities.showMessage(getActivity(), message);

        onRegisterFailed();
    }

    /**
     * Returns true when the back press was used to close the PIN view and show the form again. It
     * returns false when the caller should handle back normally.
     */
    public boolean onBackButtonClicked() {
        if (llPinConfirmRegister.getVisibility() == View.VISIBLE ) {
            //Hide it and show register layout
            llPinConfirmRegister.setVisibility(View.GONE);
            llContainerRegister.setVisibility(View.VISIBLE);

            return true;
        }

        return false;
    }
}
