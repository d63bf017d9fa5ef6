// Stand-in for Google Maps' OnMapReadyCallback (Play services never answer here): what
// SupportMapFragment.getMapAsync hands the stand-in GoogleMap to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
