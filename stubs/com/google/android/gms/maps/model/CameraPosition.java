package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' camera position (a map renderer on Play services, not hosted here).
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
