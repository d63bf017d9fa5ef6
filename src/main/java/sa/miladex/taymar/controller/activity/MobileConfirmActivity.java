/*
 * Lets the signed-in user replace their saved mobile number after a PIN check. onCreate shows the
 * current number from the saved user and wires the confirm button. A non-empty entry swaps the
 * form for the PIN view, which reports back through pinConfirmationObserver. A validated PIN sends
 * the entered number with the user's access token, and only a success reply with a valid message
 * stores it locally and closes the screen. A failed PIN send, or the back key while the PIN view
 * is up, swaps the form back instead of closing the screen.
 */
package sa.miladex.taymar.controller.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.GeneralResponse;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomEditText;
import sa.miladex.taymar.view.CustomTextView;
import sa.miladex.taymar.view.PinConfirmationView;

public class MobileConfirmActivity extends FragmentActivity {


    CustomTextView tvCurrentMobilePinConf;
    CustomEditText etNewMobilePinConf;
    CustomButton btnConfirmPin;
    PinConfirmationView llPinConfirm;
    LinearLayout layoutMobileConf;
    private MaterialDialog progressDialog;
    String verifiedPhoneNumber;


    /**
     * Registered on the PIN view each time it is shown. These callbacks are the only path from a
     * PIN result to the network request or back to the form.
     */
    PinConfirmationView.PinConfirmationObserver pinConfirmationObserver = new PinConfirmationView.PinConfirmationObserver() {
        @Override
        public void onPinValidatedSuccessfully() {
            // Kept in a field so the request and its success callback both use the same number,
            // the one that was sent and then saved locally.
            verifiedPhoneNumber = etNewMobilePinConf.getText().toString();
            doUpdateMobile();
        }

        @Override
        public void onPinFailToSent() {
            handlePinLayout(false);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_confirm);

        tvCurrentMobilePinConf = findViewById(R.id.tvCurrentMobilePinConf);
        etNewMobilePinConf = findViewById(R.id.etNewMobilePinConf);
        btnConfirmPin = findViewById(R.id.btnConfirmPin);
        llPinConfirm = findViewById(R.id.llPinConfirm);
        layoutMobileConf = findViewById(R.id.layoutMobileConf);

        // The label is the localized prefix, a space, then the mobile of the saved user.
        tvCurrentMobilePinConf.setText(getString(R.string.current_mobile) + " " + AppPreference.getInstance()
                .getSavedUser().getMobile());

        btnConfirmPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Whitespace-only input counts as empty. In that case the hint turns red and the
                // PIN view is not shown.
                if(isValidForm(etNewMobilePinConf))
                    handlePinLayout(true);
            }
        });
    }

    /**
     * true hands the entered number to the PIN view and hides the form. false only flips the two
     * visibilities back and leaves the field's text as it is.
     */
    private void handlePinLayout(boolean isShowPinLayout){
        if(isShowPinLayout)
        {
            llPinConfirm.showPinWithNumber(etNewMobilePinConf.getText().toString());
            llPinConfirm.setPinConfirmationObserver(pinConfirmationObserver);
            layoutMobileConf.setVisibility(View.GONE);
            llPinConfirm.setVisibility(View.VISIBLE);
        }else
        {
            layoutMobileConf.setVisibility(View.VISIBLE);
            llPinConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * Checks every field rather than stopping at the first empty one, so every empty field gets a
     * red hint. With no fields passed it returns true.
     */
    public static boolean isValidForm(EditText... formFields) {
        boolean valid = true;
        for (EditText field : formFields) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setHintTextColor(Color.RED);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * The dialog is stored in a field so each of the three callbacks can dismiss it.
     */
    private void doUpdateMobile() {

        progressDialog = Utilities.progress(MobileConfirmActivity.this);
        ApiInterface.getInstance().updateMobile(AppPreference.getInstance().getSavedUser().getAccessToken(), verifiedPhoneNumber,
                new ApiInterface.NetworkCallback<GeneralResponse>() {
            @Override
            public void onSuccess(GeneralResponse result) {
                progressDialog.dismiss();
                String message = result.getMessage();

                // The locally saved number changes, and the screen closes, only when the server's
                // message passes isValidString. Otherwise the screen stays open with the dialog
                // dismissed.
                if (Utilities.isValidString(message)) {
                    AppPreference.getInstance().updateMobile(verifiedPhoneNumber);
                    finish();
                }
            }

            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                Utilities.showMessage(MobileConfirmActivity.this, message);
            }

            @Override
            public void onFailure(Throwable t) {
                progressDialog.dismiss();
                // Shows a fixed message rather than the throwable's text.
                Utilities.showMessage(MobileConfirmActivity.this,
                        "لا يمكن تعديل رقم الهاتف الان");
            }
        });
    }

    /**
     * Back while the PIN view is visible returns to the form and consumes the key. Any other key,
     * or back from the form, gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && llPinConfirm.getVisibility() == View.VISIBLE) {
            handlePinLayout(false);
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
