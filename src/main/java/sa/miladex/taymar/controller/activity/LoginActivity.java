package sa.miladex.taymar.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import sa.miladex.taymar.R;
import sa.miladex.taymar.controller.fragment.LoginActivityFragment;
import sa.miladex.taymar.controller.fragment.RegisterFragment;

/**
 * Hosts the login form, or the registration form when started with EXTRA_REGISTER. Both fragments
 * finish it with RESULT_OK once the user is saved.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String EXTRA_REGISTER = "register";
    private RegisterFragment registerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.loginContainer);
        if (fragment == null) {
            fragment = getIntent().getBooleanExtra(EXTRA_REGISTER, false) ? new RegisterFragment() : new LoginActivityFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.loginContainer, fragment).commit();
        }
        if (fragment instanceof RegisterFragment)
            registerFragment = (RegisterFragment) fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sign-in started by the activity itself (Twitter's login button) is answered here, not
        // to the fragment: hand it on to the register form.
        if (registerFragment != null && requestCode >> 16 == 0)
            registerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the register PIN view, if it is shown.
        if (registerFragment == null || !registerFragment.onBackButtonClicked())
            super.onBackPressed();
    }
}
