package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' ready callback (a map renderer on Play services, not hosted here).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
