package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker images (a map renderer on Play services, not hosted here).
 */
public class BitmapDescriptorFactory {

    public static final float HUE_GREEN = 120.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
