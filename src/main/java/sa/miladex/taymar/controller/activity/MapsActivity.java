/*
 * Shows a Google map for an advertisement or a passed-in point and, when the caller asks for a
 * location, lets the user pick one and returns it as the activity result. Intent extras set the
 * ad, fixed point and mode fields in onCreate, and onMapReady reads them to place markers, move
 * the camera and ask the API for nearby service places. In pick mode the user steers the camera
 * with a coordinate or address search, suggestion taps, or the my-location button, and Done
 * returns the camera target under the center pin. Address suggestions are fetched on a private
 * HandlerThread and pushed back to the UI thread, and typed or picked addresses are geocoded in an
 * AsyncTask. Device positions come from the MyLocationManager singleton through an observer that
 * onCreate registers and onDestroy clears, while onResume and onPause attach and detach its
 * listener.
 */
package sa.miladex.taymar.controller.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sa.miladex.taymar.Logger;
import sa.miladex.taymar.R;
import sa.miladex.taymar.Utilities;
import sa.miladex.taymar.controller.adapter.FontAdapter;
import sa.miladex.taymar.controller.adapter.PlacesAutoCompleteAdapter;
import sa.miladex.taymar.controller.manager.MyLocationManager;
import sa.miladex.taymar.controller.manager.MyLocationObserver;
import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.maps.MapPlace;
import sa.miladex.taymar.model.maps.MapServicesResponse;
import sa.miladex.taymar.view.CustomButton;
import sa.miladex.taymar.view.CustomTextView;

/**
 * Acts as its own map-ready callback and as the click listener shared by the map-type and
 * my-location buttons, which onClick tells apart by view id.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Keys used both ways: callers pass lat and lng as decimal strings, while the result bundle
     * carries them as doubles.
     */
    public static final String Location_Lat = "lat";
    public static final String Location_Lng = "lng";
    public static final String AD = "ad";
    /**
     * Only the presence of this extra is checked, never its value.
     */
    public static final String REQUEST_LOCATION = "requestLocation";
    private GoogleMap mMap;
    private ImageView backIcon;
    private CustomTextView title;
    private ImageView img_mapType;
    private ImageView img_myLocation;
    private ImageView img_centerPin;
    private Advertisement ad;
    /**
     * Taken from the lat/lng extras and marked with a pin titled as the user's location once the
     * map is ready.
     */
    private LatLng fixedLocation = null;
    private boolean requestLocation = false;
    /**
     * The point returned by Done, set by the my-location button, by requestUserCurrentLocation, or
     * in pick mode by the camera target when Done is pressed.
     */
    private LatLng requestedLatLng;
    /**
     * Last coordinates from the location observer; a latitude of exactly 0 is read as no fix yet
     * by drawUserLocation.
     */
    double userLocLat = 0;
    double userLocLng = 0;
    View layoutActionButtonsMap;
    CustomButton btnMapCancel;
    CustomButton btnMapDone;
    AutoCompleteTextView autocomplete;
    LinearLayout llSearchAddressMap;
    RadioGroup rgAddressMaps;
    RadioButton rbAddressTextMaps;
    RadioButton rbAddressLocationMaps;
    private PlacesAutoCompleteAdapter mAdapter;
    /**
     * Background handler for suggestion lookups, created only in bindSearchForAddress, so it stays
     * null outside pick mode; onDestroy checks for that.
     */
    Handler mThreadHandler;
    HandlerThread mHandlerThread;
    /**
     * Only caches the coordinates; the camera moves to them only when the my-location button is
     * tapped.
     */
    MyLocationObserver myLocationObserver = new MyLocationObserver() {
        @Override
        public void onLocationUpdated(double lat, double lng) {
            userLocLat = lat;
            userLocLng = lng;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the singleton's listener runs only while this screen is in the
        // foreground.
        MyLocationManager.getInstance().removeLocationListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLocationManager.getInstance().addLocationListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // If the JSON does not parse, ad stays null, so no title, ad marker or nearby services
        // appear.
        if (getIntent().hasExtra(AD)) {
            try {
                ad = new Gson().fromJson(getIntent().getStringExtra(AD), Advertisement.class);
            } catch (Exception e) {
            }
        }
        if (getIntent().hasExtra(Location_Lat)) {
            String lat = getIntent().getStringExtra(Location_Lat);
            String lng = getIntent().getStringExtra(Location_Lng);
            // Both extras must be decimal strings, for example "24.7" and "46.6", which become
            // LatLng(24.7, 46.6).
            fixedLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        }
        requestLocation = (getIntent().hasExtra(REQUEST_LOCATION));
        backIcon = findViewById(R.id.imgLeftIcon);
        title = findViewById(R.id.tvTitleHome);
        layoutActionButtonsMap = findViewById(R.id.layoutActionButtonsMap);
        btnMapCancel = findViewById(R.id.btnMapCancel);
        btnMapDone = findViewById(R.id.btnMapDone);
        autocomplete = findViewById(R.id.autocomplete);
        llSearchAddressMap = findViewById(R.id.llSearchAddressMap);
        rgAddressMaps = findViewById(R.id.rgAddressMaps);
        rbAddressTextMaps = findViewById(R.id.rbAddressTextMaps);
        rbAddressLocationMaps = findViewById(R.id.rbAddressLocationMaps);
        FontAdapter.getInstance(getApplicationContext()).applyAndalusFont(title);
        if (ad != null) {
            title.setText(ad.getUniteTypeName());
        }

        backIcon.setImageResource(R.drawable.backarrowpurple);
        findViewById(R.id.ivLeftContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnMapCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets the result code outright, unlike Done, which may leave it unset.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnMapDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In pick mode the visible center pin marks the camera target, so that target
                // replaces any point set earlier by the my-location button.
                if (requestLocation) {
                    if (mMap != null && mMap.getCameraPosition() != null)
                        requestedLatLng = mMap.getCameraPosition().target;
                }
                // When no point is known, setResult is never called and the caller gets the
                // default RESULT_CANCELED with no data; the result must be set before
                // onBackPressed finishes the activity.
                if (requestedLatLng != null) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble(Location_Lat, requestedLatLng.latitude);
                    bundle.putDouble(Location_Lng, requestedLatLng.longitude);
                    setResult(RESULT_OK, new Intent().putExtra("latlng", bundle));
                }
                onBackPressed();
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, so mMap stays null until then, which is why the handlers below
        // check it.
        mapFragment.getMapAsync(this);

        img_mapType = findViewById(R.id.map_img_mapType);
        img_mapType.setOnClickListener(this);
        img_myLocation = findViewById(R.id.map_img_myLocation);
        img_myLocation.setOnClickListener(this);

        img_centerPin = findViewById(R.id.map_img_center_pin);

        // The action buttons, center pin and search bar are shown only in pick mode, and only here
        // are the search listeners and background thread set up.
        if (requestLocation) {
            layoutActionButtonsMap.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.choose_location));
            img_centerPin.setVisibility(View.VISIBLE);
            llSearchAddressMap.setVisibility(View.VISIBLE);
            FontAdapter.getInstance(Utilities.context.getApplicationContext()).applyAndalusFont(autocomplete);
            bindSearchForAddress();
        } else {
            img_centerPin.setVisibility(View.GONE);
        }
        // The observer is cleared again in onDestroy so the singleton stops calling into this
        // activity.
        MyLocationManager.getInstance().setMyLocationObserver(myLocationObserver);
    }

    private void initLocation() {
        MyLocationManager.getInstance().initLocation(this);
    }

    private void bindSearchForAddress() {
        // Suggestions come from the adapter's resultList, which the text watcher below replaces
        // after each debounced lookup.
        mAdapter = new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_list_item);
        autocomplete.setAdapter(mAdapter);
        autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String address = (String) adapterView.getItemAtPosition(position);
                Toast.makeText(MapsActivity.this, address, Toast.LENGTH_SHORT).show();
                // Tapping a suggestion shows it in a toast and geocodes its text to move the
                // camera.
                new GeoCodeAddress(address).execute();
            }
        });

        autocomplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard's search action with non-empty text triggers a search; the
                // radio buttons decide whether the text is read as coordinates or as an address.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && autocomplete.getText().length() > 0) {
                    hideKeyboard();
                    if (rbAddressLocationMaps.isChecked()) {
                        String latLngStr = autocomplete.getText().toString();
                        if (latLngStr.contains(",")) {
                            // For "24.7, 46.6" the parts are "24.7" and " 46.6", trimmed to
                            // numbers, and the camera zooms to 14 there; "24.7," splits to a
                            // single part because split drops trailing empty strings, so lngStr is
                            // empty and the format toast shows; with more than one comma only the
                            // first two parts are used.
                            String[] latlngSplitArr = latLngStr.split(",");
                            String latStr = latlngSplitArr.length > 0 ? latlngSplitArr[0].trim() : "";
                            String lngStr = latlngSplitArr.length > 1 ? latlngSplitArr[1].trim() : "";
                            if (!latStr.isEmpty() && !lngStr.isEmpty()
                                    && Utilities.isDoubleNumber(latStr) && Utilities.isDoubleNumber(lngStr)) {
                                if (mMap != null)
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(latStr), Double.valueOf(lngStr)), 14f));
                            } else {
                                Toast.makeText(MapsActivity.this, getString(R.string.maps_invalid_latlng_format), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MapsActivity.this, getString(R.string.maps_invalid_latlng_format), Toast.LENGTH_SHORT).show();
                        }
                    } else
                        new GeoCodeAddress(autocomplete.getText().toString()).execute();
                }
                // Every editor action is reported as handled, including ones that did not start a
                // search.
                return true;
            }
        });
        // Guarded so the HandlerThread and its handler are created only once.
        if (mThreadHandler == null) {
            mHandlerThread = new HandlerThread("MapsActivity",
                    Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();

            mThreadHandler = new Handler(
                    mHandlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Message 1 is sent by the lookup runnable on this same background thread, so
                    // adapter updates are posted to the UI thread through the view.
                    if (msg.what == 1) {
                        ArrayList<String> results = mAdapter.resultList;
                        if (results != null && results.size() > 0) {
                            autocomplete.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            autocomplete.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty result marks the adapter invalid so the dropdown
                                    // shows no stale rows.
                                    mAdapter.notifyDataSetInvalidated();
                                }
                            });

                        }
                    }
                }
            };
        }

        autocomplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Lookups run only in address mode; in coordinate mode typing never queries
                // places.
                if (rbAddressTextMaps.isChecked()) {
                    final String value = charSequence.toString();
                    // Clearing everything queued drops both a pending lookup and a pending message
                    // 1, so typing "ri" then "riy" within 500 ms queries only "riy".
                    mThreadHandler.removeCallbacksAndMessages(null);
                    // Debounce place lookups while the user is typing
                    mThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the handler thread, so the place lookup stays off the
                            // UI thread; the new list replaces the adapter's list outright.
                            mAdapter.resultList = mAdapter.mPlaceAPI.autocomplete(value);
                            if (mAdapter.resultList.size() > 0)
                                mAdapter.resultList.add("footer");
                            mThreadHandler.sendEmptyMessage(1);
                        }
                    }, 500);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        rgAddressMaps.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Each switch clears the text and changes the hint to match the input format the
                // search action will expect.
                if (checkedId == R.id.rbAddressTextMaps) {
                    autocomplete.setAdapter(mAdapter);
                    autocomplete.setText("");
                    autocomplete.setHint(getString(R.string.maps_address_placeholder));
                } else if (checkedId == R.id.rbAddressLocationMaps) {
                    // Coordinate mode detaches the adapter and clears its list so old address
                    // suggestions cannot be shown or picked.
                    autocomplete.setAdapter(null);
                    mAdapter.resultList = null;
                    autocomplete.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    autocomplete.setText("");
                    autocomplete.setHint(getString(R.string.maps_latlng_placeholder));
                }
            }
        });
    }

    private void hideKeyboard() {
        if (autocomplete != null) {
            // Hides the keyboard using the search field's window token before the search runs.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(autocomplete.getWindowToken(), 0);
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds the advertisement and fixed location markers, enables the user's location
     * when a location is requested, and loads nearby services.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Stored so the button and search handlers, which check for null until now, can move the
        // camera.
        mMap = googleMap;

        if (ad != null) {
            // The ad's lat and lng are strings parsed as doubles; its pin zooms to 16, and a later
            // fixed-point animation below takes over the camera.
            LatLng location = new LatLng(Double.parseDouble(ad.getLat()), Double.parseDouble(ad.getLng()));
            mMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16f));
        }

        if (requestLocation) {
            // A fixed point given by the caller is shown instead of starting device location
            // tracking.
            if (fixedLocation != null) {
                Marker marker = mMap.addMarker(new MarkerOptions().position(fixedLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                marker.setTitle(getString(R.string.yourLocation));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fixedLocation, 16f));
            } else {
                // Runtime location permission exists only from API 23, so older devices start
                // updates and the my-location layer without a check; on newer ones without the
                // fine permission neither is started here.
                initLocation();
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        MyLocationManager.getInstance().startLocationUpdates(this);
                        googleMap.setMyLocationEnabled(true);
                    }
                } else {
                    MyLocationManager.getInstance().startLocationUpdates(this);
                    googleMap.setMyLocationEnabled(true);
                }


            }
        } else {
            if (fixedLocation != null) {
                Marker marker = mMap.addMarker(new MarkerOptions().position(fixedLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_purple_dark_pin)));
                marker.setTitle(getString(R.string.yourLocation));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fixedLocation, 16f));
            }
        }

        // Nearby services are fetched only when an ad is present; the method returns without a
        // request otherwise.
        getMapServicesAroundPoint();
    }

    private void getMapServicesAroundPoint() {
        LatLng location = null;
        if (ad != null) {
            location = new LatLng(Double.parseDouble(ad.getLat()), Double.parseDouble(ad.getLng()));
        }
        if (location != null) {
            // The place types are joined with "||" into one string for the API call; results are
            // drawn on success, and errors and failures are only logged.
            ApiInterface.getInstance().getMapServicesAroundPoint(location, "pharmacy||mosque||hospital||university||school||shopping_mall||store||bakery||clothing_store||home_goods_store", new ApiInterface.NetworkCallback<MapServicesResponse>() {
                @Override
                public void onSuccess(MapServicesResponse returnedObject) {
                    Logger.i("MapsActivity", "OnSuccess " + returnedObject);
                    if (returnedObject != null)
                        drawMapServices(returnedObject.results);
                }

                @Override
                public void onError(String message) {
                    Logger.i("MapsActivity", "onError " + message);
                }

                @Override
                public void onFailure(Throwable t) {
                    Logger.i("MapsActivity", "onFailure " + t);
                }
            });
        }
    }

    private void drawMapServices(ArrayList<MapPlace> results) {
        // Null or empty results add nothing, and places without coordinates are skipped one by
        // one.
        if (results != null && results.size() != 0) {
            for (MapPlace mapPlace : results) {
                LatLng location = mapPlace.getPlaceLatLng();
                if (location != null) {
                    mMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(getMapServiceIcon(mapPlace.types))));
                }
            }
        }
    }

    /**
     * Picks an icon from the first type in list order that matches, case-insensitively after
     * trimming; for ["store", "pharmacy"] "store" is skipped and "pharmacy" returns the mosque
     * icon.
     */
    private int getMapServiceIcon(ArrayList<String> types) {
        if (Utilities.isValidList(types)) {
            for (String type : types) {
                if (Utilities.isValidString(type)) {
                    if (type.trim().compareToIgnoreCase("hospital") == 0)
                        return R.drawable.ico_services_hospital;
                    else if (type.trim().compareToIgnoreCase("school") == 0 || type.trim().compareToIgnoreCase("university") == 0 || type.trim().compareToIgnoreCase("book_store") == 0)
                        return R.drawable.ico_services_schools;
                    else if (type.trim().compareToIgnoreCase("mosque") == 0 || type.trim().compareToIgnoreCase("pharmacy") == 0)
                        return R.drawable.ico_services_mosque;
                    else
                        continue;
                }
            }

        }
        // A null or empty list, or one with no matching type, falls back to the grocery icon.
        return R.drawable.ico_services_grocery;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.map_img_mapType && mMap != null) {
            // Any type other than normal switches back to normal, so the button cycles between
            // normal and hybrid only. Until the map has loaded the tap does nothing.
            if (mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // The button image is swapped along with the map type so it tracks which of the
                // two types is showing.
                img_mapType.setImageResource(R.drawable.maptype02);
            } else {
                img_mapType.setImageResource(R.drawable.maptype01);
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        } else if (view.getId() == R.id.map_img_myLocation) {
            // The my-location button does not check mMap, unlike the map-type button.
            drawUserLocation();
        }
    }

    private void drawUserLocation() {
        // Moves to the last observed position at zoom 17 and stores it as the result point; in
        // pick mode Done replaces it with the camera target anyway.
        if (userLocLat != 0) {
            requestedLatLng = new LatLng(userLocLat, userLocLng);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(requestedLatLng, 17f));
        }
    }

    ///////////////////////////////// LOCATION FUNCTIONS ///////////////////////////////////

    private void requestLocationPermission() {
        // Asks for coarse and fine location together through Dexter; once both are granted the
        // lookup is retried, and when any is permanently denied a message asks the user to grant
        // them.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            // Re-entering requestUserCurrentLocation now passes its permission
                            // check, so it reads the last known location.
                            requestUserCurrentLocation();
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            Utilities.showMessage(MapsActivity.this, getString(R.string.please_grant_permissions));
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, final PermissionToken token) {
                        showPermissionRationaleMessage(token);
                    }
                })
                .check();
    }


    /**
     * Shows the rationale with two buttons, one continuing the permission request and the other
     * cancelling it, so each choice resolves the token.
     */
    protected void showPermissionRationaleMessage(final PermissionToken token) {
        Utilities.showMessage(MapsActivity.this, getString(R.string.permissions_nedded), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                token.continuePermissionRequest();
                dialog.dismiss();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                token.cancelPermissionRequest();
                dialog.dismiss();
            }
        });
    }

    private void requestUserCurrentLocation() {
        // Permission is requested only when both fine and coarse are denied; either one alone lets
        // the lookup go ahead.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            android.location.Location location = null;
            // GPS is preferred over the network provider; with neither enabled the settings dialog
            // shows and nothing else happens.
            if (isGpsEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else if (isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else {
                showSettingsAlert();
                return;
            }

            // A provider with no cached fix returns null, and then the camera stays where it is.
            if (location != null) {
                requestedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(requestedLatLng, 17f));
            }
        }
    }

    private void showSettingsAlert() {
        // The positive button opens the system location settings; the user must come back and try
        // again, since nothing here re-reads the location.
        new MaterialDialog.Builder(this)
                .content(getResources().getString(R.string.gps_network_not_enabled))
                .positiveText(Utilities.context.getResources().getString(R.string.open_location_settings))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText(getString(R.string.cancel))
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the observer stops the singleton from calling into this activity after it is
        // destroyed.
        MyLocationManager.getInstance().setMyLocationObserver(null);

        // The handler is non-null only in pick mode; dropping queued lookups before quitting stops
        // them from running on a dead activity's views.
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Hands the permission result to the location manager along with the map, which may still
        // be null if the map has not loaded.
        MyLocationManager.getInstance().onRequestPermissionsResult(this,mMap,requestCode,permissions,grantResults);
    }

    /**
     * Geocodes one address string off the UI thread and moves the camera to the first match at
     * zoom 14, or shows a no-address toast.
     */
    private class GeoCodeAddress extends AsyncTask {
        Geocoder geocoder;
        List<Address> addresses;
        String address = "";

        public GeoCodeAddress(String address) {
            this.address = address;
            // The Geocoder uses the device's default locale, so matches follow the phone's
            // language settings.
            geocoder = new Geocoder(MapsActivity.this, Locale.getDefault());
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // At most one match is requested; an IOException leaves addresses null, which
                // onPostExecute treats as no match.
                addresses = geocoder.getFromLocationName(address, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // onPostExecute runs on the UI thread, so the camera and toast can be touched here;
            // the map check covers a search made before the map loaded.
            if (Utilities.isValidList(addresses)) {
                if (mMap != null)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()), 14f));
            } else {
                Toast.makeText(MapsActivity.this, getString(R.string.maps_no_address), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
