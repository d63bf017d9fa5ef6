/*
 * Signs a user in, or requests a password reset, from one layout with two panels, loginView and
 * resetView, switched by visibility. Tapping the forgot text switches to the reset panel, and a
 * successful reset switches back. login builds a User from the form and sends it with this
 * fragment as callback, so onSuccess, onError and onFailure here handle the login reply, while
 * reset uses its own anonymous callback. Each request opens a progress dialog first. A successful
 * login saves the returned user and finishes the host activity with RESULT_OK.
 */
package sa.miladex.taymar.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.model.settings.Installation;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomEditText;
import sa.miladex.taymar.view.CustomTextView;

public class LoginActivityFragment extends Fragment implements ApiInterface.NetworkCallback<RegisterResponse> {
    private CustomEditText etUsername, etEmail, etPassword;
    private CustomButton btnSend, btnReset;
    private CustomTextView tvForgot, tvForgotTitle;
    /**
     * The instance made in onCreateView is only a starting value; login replaces it on every
     * attempt.
     */
    private User user;
    private MaterialDialog progressDialog;
    private View resetView, loginView;

    public LoginActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        loginView = view.findViewById(R.id.loginView);
        resetView = view.findViewById(R.id.resetView);

        etUsername = view.findViewById(R.id.etUsername);
        etEmail = view.findViewById(R.id.etEmail);
        etPassword = view.findViewById(R.id.etPassword);

        btnSend = view.findViewById(R.id.btnLogin);
        btnReset = view.findViewById(R.id.btnReset);


        tvForgot = view.findViewById(R.id.textForgot);
        // Within this class, only a successful reset in reset() shows the login panel again.
        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
            }
        });
        tvForgotTitle = view.findViewById(R.id.textForgotTitle);


        FontAdapter.getInstance(getActivity().getApplicationContext()).applyAndalusFont(etUsername, etPassword, tvForgot, tvForgotTitle, btnSend, btnReset, etEmail);
        user = new User();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });
        // Records this fragment in a static field of Utilities each time its view is created.
        Utilities.currentShownFragment = this;
        return view;
    }

    private void reset() {
        // If the email field fails Utilities.isValidForm, no request is sent and no dialog opens.
        if (Utilities.isValidForm(etEmail)) {
            String email = etEmail.getText().toString().trim();
            // Each request replaces progressDialog, and every callback dismisses it first.
            progressDialog = Utilities.progress(getActivity());
            ApiInterface.getInstance().resetPassword(email, new ApiInterface.NetworkCallback<GeneralResponse>() {

                @Override
                public void onSuccess(GeneralResponse result) {
                    progressDialog.dismiss();
                    String message = result.getMessage();
                    if (Utilities.isValidString(message)) {
                        Utilities.showMessage(getActivity(), message);
                    }
                    // The panels switch back only on success. After an error the reset panel stays
                    // up, so the user can correct the email and retry.
                    resetView.setVisibility(View.GONE);
                    loginView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(String message) {
                    progressDialog.dismiss();
                    if (Utilities.isValidString(message)) {
                        Utilities.showMessage(getActivity(), message);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    progressDialog.dismiss();
                    // The throwable is ignored; every failure shows the same cannot-connect
                    // message.
                    Utilities.showMessage(getActivity(), getActivity().getString(R.string.cant_connect_server));
                }
            });

        }

    }

    /**
     * A username that Utilities.isNumber accepts after trimming is sent, trimmed, as the mobile
     * number. Anything else is sent as the user name. Each attempt sends a new User.
     */
    public void login() {
        if (Utilities.isValidForm(etUsername, etPassword)) {

            user = new User();
            // Only the numeric branch trims. If isNumber accepts "123", input " 123 " goes out as
            // mobile "123", while " abc " goes out as user name " abc " with its spaces.
            if (Utilities.isNumber(etUsername.getText().toString().trim())) {
                user.setMobile(etUsername.getText().toString().trim());
            } else user.setUserName(etUsername.getText().toString());
            user.setPassword(etPassword.getText().toString());
            // The device token comes from Installation.id with the application context and is sent
            // with every login attempt.
            user.setDeviceToken(Installation.id(getActivity().getApplicationContext()));
            progressDialog = Utilities.progress(getActivity());
            ApiInterface.getInstance().login(user, this);
        }
    }

    @Override
    public void onSuccess(RegisterResponse result) {
        progressDialog.dismiss();
        // The status is compared to "success" ignoring case, so "SUCCESS" also counts. Any other
        // status only shows the server message, if there is one, and leaves the form open for
        // another try.
        if (result.getStatus().equalsIgnoreCase("success")) {
            if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                Utilities.showMessage(getActivity(), result.getMessage());
            }
            // The user is saved before setResult and finish, so it is already stored when the
            // activity closes.
            AppPreference.getInstance().saveUser(result.getData());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (result.getMessage() != null && !result.getMessage().isEmpty()) {
            Utilities.showMessage(getActivity(), result.getMessage());
        }
    }

    @Override
    public void onError(String message) {
        progressDialog.dismiss();
        // Unlike reset's onError, the message is shown without first checking it with
        // isValidString.
        Utilities.showMessage(getActivity(), message);

    }

    @Override
    public void onFailure(Throwable t) {
        progressDialog.dismiss();
        try {
            if (t != null) {
                if (t.getMessage() != null) {
                    // A message that is literally the text "null" shows no_data; any other message
                    // shows cant_connect_server. A null throwable or a null message shows nothing.
                    String message = (t.getMessage().equals("null") ? getString(R.string.no_data) : getString(R.string.cant_connect_server));
                    Utilities.showMessage(getActivity(), message);
                }
            }
        } catch (Exception e) {
            // If building or showing the message above throws, the same generic cannot-connect
            // text is shown instead.
            Utilities.showMessage(getActivity(), getString(R.string.cant_connect_server));
        }
    }
}
