/*
 * Keeps one shared location source for the app. The expected order is: initLocation asks for the
 * permission, the activity passes its permission result to onRequestPermissionsResult, and that
 * calls startLocationUpdates, which stores the application context and the LocationManager and
 * registers for both providers. After that, removeLocationListener and addLocationListener pause
 * and resume updates. Every fix, including the last known one reported on registration, goes to
 * the single observer as latitude and longitude.
 */
package sa.miladex.taymar.controller.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;

/**
 * Tracks the device's location through Android's LocationManager (GPS and network providers) and
 * reports each fix to the observer.
 */
public class MyLocationManager implements LocationListener {

    /**
     * Request code that onRequestPermissionsResult matches, so this request is told apart from the
     * activity's other requests.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 7070;
    private static MyLocationManager _instance = null;
    /**
     * Only one observer is kept: setting another replaces it, and while none is set fixes are
     * dropped.
     */
    private MyLocationObserver myLocationObserver;
    private LocationManager locationManager;
    private Context context;

    public static MyLocationManager getInstance() {
        if (_instance == null) {
            _instance = new MyLocationManager();
        }
        return _instance;
    }

    public void setMyLocationObserver(MyLocationObserver myLocationObserver) {
        this.myLocationObserver = myLocationObserver;
    }

    /**
     * Asks for the location permission when it is missing; onRequestPermissionsResult continues.
     */
    public void initLocation(Activity activity) {
        // When fine or coarse access is already held, nothing happens here.
        if (!isPermissionGranted(activity))
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Starts listening to the location providers; the last known fix is reported at once.
     */
    public void startLocationUpdates(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        addLocationListener();
    }

    @SuppressLint("MissingPermission")
    public void addLocationListener() {
        // Returns without doing anything before startLocationUpdates has run or while no location
        // permission is held.
        if (locationManager == null || !isPermissionGranted(context))
            return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Updates come at most every 5000 ms and only after 10 m of movement; each enabled
                // provider is registered, so fixes can come from both GPS and the network.
                locationManager.requestLocationUpdates(provider, 5000, 10, this);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null)
                    onLocationChanged(last);
            }
        }
    }

    public void removeLocationListener() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(Activity activity, GoogleMap map, int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The permission is checked again instead of reading grantResults, so a grant of either
        // fine or coarse access is enough.
        if (requestCode != REQUEST_LOCATION_PERMISSION || !isPermissionGranted(activity))
            return;
        startLocationUpdates(activity);
        // The map's my-location layer is turned on only now that a permission is held.
        if (map != null)
            map.setMyLocationEnabled(true);
    }

    private boolean isPermissionGranted(Context context) {
        // A null context counts as not granted.
        return context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (myLocationObserver != null)
            myLocationObserver.onLocationUpdated(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
