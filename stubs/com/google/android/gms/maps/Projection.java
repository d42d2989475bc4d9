// Stand-in for the Google Maps class of the same name (the real library is not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/** The part of the world shown by the map when the projection was taken. */
public final class Projection {
    private final VisibleRegion mVisibleRegion;

    Projection(VisibleRegion visibleRegion) {
        mVisibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
