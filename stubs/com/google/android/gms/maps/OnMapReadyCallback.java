// Stand-in for the Google Maps interface of the same name (the real library is not served).
package com.google.android.gms.maps;

/** Receives the map of a MapView once it can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
