package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker (a map renderer on Play services, not hosted here).
 */
public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /**
     * The icon it was added with; the real marker offers no such getter.
     */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
