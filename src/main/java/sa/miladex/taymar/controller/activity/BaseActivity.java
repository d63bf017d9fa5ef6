/*
 * Gives every screen that calls the network the same error and failure handling, and keeps a
 * shared connectivity flag current. The flag is written in onStart and then on each connectivity
 * broadcast, but only while the receiver is registered between onStart and onStop. Errors and
 * failures both end in showMessage, which subclasses can override.
 */
package sa.miladex.taymar.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.network.ApiInterface;

/**
 * Base for activities that make network calls: shows the server's message on an error and
 * cant_connect_server on a failure, and keeps Utilities.isConnectedToInternet current while the
 * activity is started.
 */
public class BaseActivity<T> extends AppCompatActivity implements ApiInterface.NetworkCallback<T> {

    /**
     * One instance per activity, so the receiver registered in onStart is the same one
     * unregistered in onStop; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectivity();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the state before registering, so the flag is current even before the first
        // broadcast arrives.
        updateConnectivity();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityReceiver);
        super.onStop();
    }

    private void updateConnectivity() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        Utilities.isConnectedToInternet = network != null && network.isConnected();
    }

    /**
     * Empty here: subclasses override it to use the result.
     */
    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(String message) {
        showMessage(message);
    }

    @Override
    public void onFailure(Throwable t) {
        showMessage(getString(R.string.cant_connect_server));
    }

    public void showMessage(String message) {
        Utilities.showMessage(this, message);
    }
}
