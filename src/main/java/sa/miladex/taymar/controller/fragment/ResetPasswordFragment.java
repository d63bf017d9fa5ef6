/*
 * Changes the signed-in user's password. It reads the old and new passwords from two fields, sends
 * them with the saved user's access token, and shows a progress bar while the request runs. On a
 * successful reply it shows the server's message if there is one and then leaves the screen
 * through the host activity's back action. The toolbar's left arrow also leads back.
 */
package sa.miladex.taymar.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomEditText;
import sa.miladex.taymar.view.MainAppBar;

public class ResetPasswordFragment extends BaseFragment<GeneralResponse> {

    /**
     * These argument keys and fields are never filled, because newInstance passes no arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private CustomButton btnReset;
    private CustomEditText etOldPass;
    private CustomEditText etNewPass;
    private ProgressBar progressBar;

    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ResetPasswordFragment.
     */
    public static ResetPasswordFragment newInstance() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // The local view hides the inherited field. The lookups below use what the base class
        // returns, while resetPassword later looks up the progress bar through the field.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnReset = view.findViewById(R.id.btnReset);
        etOldPass = view.findViewById(R.id.etOldPass);
        etNewPass = view.findViewById(R.id.etNewPass);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword(etOldPass.getText().toString(), etNewPass.getText().toString());
            }
        });
        // The toolbar is set up each time the view is built, with a back arrow that triggers the
        // host activity's back handling.
        MainAppBar.getInstance().show().setTitle(Utilities.context.getString(R.string.change_password))
                .setLeftIcon(R.drawable.backarrowpurple)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainAppBar.getInstance().getActivity().onBackPressed();
                    }
                });

        return view;
    }

    /**
     * The old password comes first and the new one second, in the order changePassword expects.
     * The progress bar is looked up once, on first use.
     */
    private void resetPassword(String oldPassword, String newPassword) {
        // The request is sent only when both fields pass validation. Otherwise nothing is shown as
        // running.
        if (Utilities.isValidForm(etOldPass, etNewPass)) {
            if (progressBar == null)
                progressBar = view.findViewById(R.id.progress_bar);

            progressBar.setVisibility(View.VISIBLE);

            // The request needs a saved user, whose access token authenticates the change.
            String token = AppPreference.getInstance().getSavedUser().getAccessToken();
            ApiInterface.getInstance().changePassword(token, oldPassword, newPassword, this);

        }
    }

    /**
     * The base handling runs first, then the progress bar is hidden. A valid message is shown
     * before leaving, and the screen is left whether or not there is a message.
     */
    @Override
    public void onSuccess(GeneralResponse result) {
        super.onSuccess(result);
        progressBar.setVisibility(View.GONE);
        if (Utilities.isValidString(result.getMessage())) {
            Activity context = MainAppBar.getInstance().getActivity();
            Utilities.showMessage(context, result.getMessage());
        }
        activity.onBackPressed();
    }


}
