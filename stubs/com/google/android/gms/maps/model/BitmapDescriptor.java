package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker image (a map renderer on Play services, not hosted here): the
 * default pin in one hue.
 */
public class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /**
     * The real descriptor offers no such getter.
     */
    public float getHue() {
        return hue;
    }
}
