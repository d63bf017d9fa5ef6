/*
 * A four-box PIN entry view that sends a random four-digit code to a phone number through
 * ApiInterface and checks what the user types against it. showPinWithNumber starts the flow. When
 * the server answers 1, the boxes are cleared and a 60-second countdown runs, after which a resend
 * link appears that sends again. Text and key listeners move focus forward on typing and back on
 * delete, and filling the last box or pressing Done there runs validation. Outcomes go to the
 * PinConfirmationObserver; if none is set, they are only shown as messages.
 */
package sa.miladex.taymar.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.security.SecureRandom;
import java.util.Random;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.network.ApiInterface;

public class PinConfirmationView extends LinearLayout {

    private static final String TAG = "RegisterFragment";

    private CustomEditText edFirstPinConfirm;
    private CustomEditText edSecondPinConfirm;
    private CustomEditText edThirdPinConfirm;
    private CustomEditText edFourthPinConfirm;

    private CustomTextView tvBodyPinConfirm;
    private CustomTextView tvWaitPinConfirm;
    private CustomTextView tvResendPinConfirm;

    private CountDownTimer countDownTimerPin;
    private   PinConfirmationObserver pinConfirmationObserver;
    /**
     * Null until the first send, then reused by every resend, so validation always compares
     * against the one code created for this view.
     */
    String pinCodeGenerated = null;
    /**
     * Stays empty until a correct PIN is entered, then holds the number the PIN was sent to.
     */
    String verifiedPhoneNumber = "";
    /**
     * Raw number as given to showPinWithNumber; getHandledMobile normalizes it each time it is
     * shown or sent.
     */
    String phoneNumber="";
    private MaterialDialog progressDialog;

    public PinConfirmationView(Context context) {
        super(context, null);
        init();
    }


    public PinConfirmationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // The layout is inflated with no parent, so its own root layout params are dropped; the
        // minimum sizes set to the screen's pixel size make it fill the display.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.content_register_pin_confirm, null);
        view.setMinimumWidth(getContext().getResources().getDisplayMetrics().widthPixels);
        view.setMinimumHeight(getContext().getResources().getDisplayMetrics().heightPixels);
        // Clearing first leaves the inflated layout as this view's only child.
        removeAllViews();
        addView(view);
        edFirstPinConfirm =     view.findViewById(R.id.edFirstPinConfirm);
        edSecondPinConfirm =    view.findViewById(R.id.edSecondPinConfirm );
        edThirdPinConfirm =     view.findViewById(R.id.edThirdPinConfirm );
        edFourthPinConfirm =    view.findViewById(R.id.edFourthPinConfirm );
        tvBodyPinConfirm =      view.findViewById(R.id.tvBodyPinConfirm);
        tvWaitPinConfirm =      view.findViewById(R.id.tvWaitPinConfirm);
        tvResendPinConfirm =    view.findViewById(R.id.tvResendPinConfirm);
        // Forward chain: a character in boxes 1 to 3 moves focus on, while box 4 has no next box,
        // so a character there runs validation instead.
        addTextChangeListener(edFirstPinConfirm, edSecondPinConfirm);
        addTextChangeListener(edSecondPinConfirm, edThirdPinConfirm);
        addTextChangeListener(edThirdPinConfirm, edFourthPinConfirm);
        addTextChangeListener(edFourthPinConfirm, null);

        // Backward chain: delete in an empty box jumps to the previous one, while box 1 has no
        // previous box, so delete there only clears it.
        handleErasingFromEditText(edFirstPinConfirm, null);
        handleErasingFromEditText(edSecondPinConfirm, edFirstPinConfirm);
        handleErasingFromEditText(edThirdPinConfirm, edSecondPinConfirm);
        handleErasingFromEditText(edFourthPinConfirm, edThirdPinConfirm);
        tvResendPinConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPinCodeAndHandleLayout();
            }
        });
    }

    /**
     * Stores the number, shows it normalized with a 60-second wait text, then sends the PIN; the
     * countdown itself starts only once the server confirms the send.
     */
    public void showPinWithNumber(String telNumber){
        phoneNumber = telNumber;
        tvBodyPinConfirm.setText(Html.fromHtml(getContext().getString(R.string.pin_body) +" "+getHandledMobile(phoneNumber)), TextView.BufferType.SPANNABLE);
        tvWaitPinConfirm.setText(Html.fromHtml(String.format(getContext().getString(R.string.pin_waiting_time_timer),60)), TextView.BufferType.SPANNABLE);
        sendPinCodeAndHandleLayout();
    }

    public void setPinConfirmationObserver(PinConfirmationObserver pinConfirmationObserver){
        this.pinConfirmationObserver = pinConfirmationObserver;
    }

    /**
     * Runs only after a confirmed send, so each resend resets the boxes and restarts a full
     * minute.
     */
    private void showPinConfirmLayout() {

        tvBodyPinConfirm.setText(Html.fromHtml(getContext().getString(R.string.pin_body) +" "+getHandledMobile(phoneNumber)), TextView.BufferType.SPANNABLE);
        tvWaitPinConfirm.setText(Html.fromHtml(String.format(getContext().getString(R.string.pin_waiting_time_timer),60)), TextView.BufferType.SPANNABLE);

        tvWaitPinConfirm.setVisibility(View.VISIBLE);
        tvResendPinConfirm.setVisibility(View.INVISIBLE);
        // Clearing fires the text watchers, but an empty box moves no focus and validates nothing.
        edFirstPinConfirm. setText("");
        edSecondPinConfirm.setText("");
        edThirdPinConfirm. setText("");
        edFourthPinConfirm.setText("");


        // The old timer is cancelled so two timers never update the wait text or flip visibility
        // at once.
        if (countDownTimerPin != null)
        {
            countDownTimerPin.cancel();
        }

        // 60 000 ms with 1 000 ms ticks; onTick gets the remaining time, so 42 500 ms shows 42
        // after integer division.
        countDownTimerPin = new CountDownTimer(60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                if (getContext() != null) {
                    tvWaitPinConfirm.setText(Html.fromHtml(String.format(getContext().getString(R.string.pin_waiting_time_timer), millisUntilFinished / 1000)), TextView.BufferType.SPANNABLE);
                }
            }
            public void onFinish()
            {
                if (getContext() != null) {
                    // The resend link stays INVISIBLE while counting, which keeps it from taking
                    // clicks until the minute is over.
                    tvWaitPinConfirm.setVisibility(View.INVISIBLE);
                    tvResendPinConfirm.setVisibility(View.VISIBLE);
                }
            }

        };
        countDownTimerPin.start();
    }

    private void handleErasingFromEditText(final CustomEditText editText, final CustomEditText prevEditText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result =false;
                // Delete on a filled box empties it and keeps focus there; on an empty box it only
                // moves focus back and leaves the previous digit in place. Returning true consumes
                // the key, so default editing does not also run.
                if( keyCode == KeyEvent.KEYCODE_DEL ){
                    Logger.i(TAG, "setOnKeyListener: this is for backspace Count:" + editText.length());
                    if (editText.length() == 0 && prevEditText != null)
                    {
                        setFocusOnEditText(prevEditText);
                    }
                    else
                        editText.setText("");
                    result =  true;
                }
                return result;
            }
        });
    }

    /**
     * Watches each box for input, and gives the last box (the one with no next box) a Done action
     * as well.
     */
    private void addTextChangeListener(final CustomEditText editText, final CustomEditText nextEditText) {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.i(TAG, "beforeTextChanged:>" + s + "< , Count: " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.i(TAG, "onTextChanged:>" + s + "< , Count: " + count);

                // Any non-empty content counts as input; emptying a box is left to the key
                // listener.
                if (s.length() != 0)
                {
                    if (nextEditText != null)
                        setFocusOnEditText(nextEditText);
                    else
                        validatePinCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i(TAG, "afterTextChanged:>" + s.toString() + "<");
            }
        });

        // Only the last box gets a Done handler, so Done there validates even without a new
        // keystroke.
        if (editText != null && nextEditText == null)
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        validatePinCode();
                        handled = true;
                    }
                    return handled;
                }
            });
    }

    /**
     * Focusability is forced on before requesting focus, and the cursor goes to the end so a new
     * keystroke lands after any existing text.
     */
    private void setFocusOnEditText(CustomEditText editText) {
        if (editText != null)
        {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }
    }

    private void sendPinCodeAndHandleLayout() {
        sendPinCodeConfirmation();
    }

    /**
     * Returns silently if any box is empty, so partial input never shows the wrong-code message;
     * otherwise it joins the boxes in order, so 4, 0, 7, 1 gives "4071".
     */
    private void validatePinCode() {
        String pinCodeEntered = "";
        String edFirstText = edFirstPinConfirm.getText().toString();
        String edSecondText = edSecondPinConfirm.getText().toString();
        String edThirdText = edThirdPinConfirm.getText().toString();
        String edFourthText = edFourthPinConfirm.getText().toString();



        if (edFirstText.isEmpty() || edSecondText.isEmpty() || edThirdText.isEmpty() || edFourthText.isEmpty()) {
            return;
        }

        pinCodeEntered += edFirstText;
        pinCodeEntered += edSecondText;
        pinCodeEntered += edThirdText;
        pinCodeEntered += edFourthText;

        Logger.i(TAG, "validatePinCode()");

        // Compared as text, so leading zeros count: "0071" matches only "0071".
        if (pinCodeEntered.compareTo (pinCodeGenerated) ==0 )
        {
            verifiedPhoneNumber  = phoneNumber;
            Utilities.showMessage(getContext(),getContext().getString(R.string.pin_code_confirmed_success));
            // The observer hears only about a match; a mismatch shows a message and leaves the
            // typed digits as they are.
            if(pinConfirmationObserver!=null)
                pinConfirmationObserver.onPinValidatedSuccessfully();

        }
        else
            {
                Utilities.showMessage(getContext(),getContext().getString(R.string.pin_code_incorrect));
            }
    }

    /**
     * Converts to the 00966 form: numbers longer than 10 characters that already start with 00966
     * pass through, 10-digit numbers starting with 0 lose the 0 ("0512345678" becomes
     * "00966512345678"), 9-digit numbers get the prefix, and anything else comes back trimmed but
     * otherwise unchanged.
     */
    private String getHandledMobile(String mobile) {
        // mobile in full international form 00966xxxxxxxxx
        // mobile in local form 05xxxxxxxx

        mobile = mobile.trim();

        if (mobile.length() > 10 && mobile.startsWith("00966"))
            return mobile;

        if (mobile.startsWith("0") && mobile.length() == 10)
            return ("00966" + mobile.substring(1));// mobile for number 05... and length 10

        if (mobile.length() == 9) // mobile for number 5... and length 9
            mobile = "00966" + mobile;

        return mobile;
    }


    /**
     * Creates the PIN on the first call only, shows a progress dialog, then sends the normalized
     * number with the PIN both as text and as an Integer; Integer.valueOf drops leading zeros, so
     * "0071" goes as 71 in the third argument. Every callback dismisses the dialog first.
     */
    private void sendPinCodeConfirmation() {

        if (pinCodeGenerated == null)
            pinCodeGenerated = pinGenerator();

        Logger.i(TAG, "SendPinCode");
        progressDialog = Utilities.progress(getContext());
        ApiInterface.getInstance().sendPinCodeConfirmation(getHandledMobile(phoneNumber), pinCodeGenerated,Integer.valueOf(pinCodeGenerated), new ApiInterface.NetworkCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer returnedObject) {
                        progressDialog.dismiss();
                        Logger.i(TAG, "OnSuccess-Pin " + returnedObject);
                        // Only a returned 1 counts as sent; any other value, or null, leaves the
                        // layout as it was and does not notify the observer.
                        if(returnedObject!=null && returnedObject.equals(1))
                        showPinConfirmLayout();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        progressDialog.dismiss();
                        Logger.i("MapsActivity", "onError " + errorMessage);
                        if(errorMessage!=null)
                            Utilities.showMessage(getContext(),errorMessage);
                        // Errors and failures both notify the observer; an error shows the
                        // server's message when there is one, while a failure shows a fixed text.
                        if(pinConfirmationObserver!=null)pinConfirmationObserver.onPinFailToSent(); ;
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        progressDialog.dismiss();
                        Logger.i("MapsActivity", "onFailure " + throwable);
                        Utilities.showMessage(getContext(),"لا يمكن تنفيذ الطلب الان");
                        if(pinConfirmationObserver!=null)pinConfirmationObserver.onPinFailToSent(); ;
                    }
                }
        );
    }

    /**
     * Appends four independent SecureRandom digits from 0 to 9 as text, which keeps leading zeros
     * and gives 10 000 possible codes.
     */
    private String pinGenerator() {
        String pin = "";
        Random rand = new SecureRandom();

        pin += rand.nextInt(10);
        pin += rand.nextInt(10);
        pin += rand.nextInt(10);
        pin += rand.nextInt(10);

        return pin;
    }



    /**
     * onPinValidatedSuccessfully fires after a matching entry; onPinFailToSent fires when the send
     * request errors or fails, not when the server returns something other than 1.
     */
    public  interface PinConfirmationObserver{
         void  onPinValidatedSuccessfully() ;
         void  onPinFailToSent() ;
    }
}
