package sa.miladex.taymar.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;
import sa.miladex.taymar.model.settings.Installation;

/**
 * Splash screen that registers this installation as a guest when no user or guest is stored, then
 * opens MainActivity.
 */
public class LauncherActivity extends BaseActivity<RegisterResponse> {

    private boolean isConnectedToInternet;
    private final Handler handler = new Handler();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Logger.v("LauncherActivity", "intent: " + intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);

        AppPreference appPreference = AppPreference.getInstance();
        if ((!appPreference.userDataExists() && !appPreference.guestExists())) {
            String uuid = Installation.id(getApplicationContext());
            Logger.i("LanucherActivity", "deviceToken: " + uuid);
            // This activity is the callback, so the response arrives in onSuccess.
            ApiInterface.getInstance().addGuest(uuid, this);
        } else {
            // Only log whether a guest token is stored, never its value
            Logger.i("LanucherActivity", "appPreference.getGuestAccessToken()(): "
                    + (appPreference.getGuestAccessToken() != null ? "[set]" : "null"));
            // Created with the activity, this Handler posts to the main thread, so openMain runs
            // there after 3000 ms, unless the activity is destroyed first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMain();
                }
            }, 3000);

        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the launcher from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onSuccess(RegisterResponse result) {
        Logger.i("LanucherActivity", "Result: " + result);
        ApiInterface apiInterface = ApiInterface.getInstance();
        if (apiInterface.isSuccessful(result.getStatus())) {
            String message = result.getMessage();
            if (Utilities.isValidString(message)) {
                showMessage(message);
            }
            User user = result.getData();
            if (user != null) {
                String accessToken = user.getAccessToken();
                if (Utilities.isValidString(accessToken)) {
                    // The token is saved before opening main; a null user or an empty token opens
                    // main without saving anything.
                    AppPreference.getInstance().saveGuest(accessToken);
                }
                openMain();
            } else {
                openMain();
            }
        } else {
            onError(result.getMessage());
        }
    }

    // A refused registration shows its message and opens main without a guest, as a null user does.
    @Override
    public void onError(String message) {
        super.onError(message);
        openMain();
    }
}
