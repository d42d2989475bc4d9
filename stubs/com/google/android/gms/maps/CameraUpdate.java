// Stand-in for the Google Maps class of the same name (the real library is not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change for GoogleMap.moveCamera / animateCamera: the position to go to. */
public final class CameraUpdate {
    final CameraPosition mCameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }
}
