// Stand-in for the Google Maps class of the same name (the real library is not served).
package com.google.android.gms.maps.model;

/** Where the camera looks (target) and how close (zoom; the world is 256 * 2^zoom pixels wide). */
public final class CameraPosition {
    public final LatLng target;
    /**
     * Holds no tilt or bearing, unlike the CameraPosition of Maps.
     */
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom);
        }
    }
}
