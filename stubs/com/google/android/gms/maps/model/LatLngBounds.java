// Stand-in for the Google Maps class of the same name (the real library is not served).
package com.google.android.gms.maps.model;

/** A latitude/longitude rectangle; east below west means it crosses the 180th meridian. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * The library throws when southwest is north of northeast; this stub doesn't.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
