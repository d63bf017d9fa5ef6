// Stand-in for Google Maps' OnMapReadyCallback (Play services are not served here): what
// SupportMapFragment.getMapAsync hands the stand-in GoogleMap to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
