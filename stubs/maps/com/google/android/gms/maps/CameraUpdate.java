// Stand-in for Google Maps' CameraUpdate: a move to a target and zoom, or a scroll in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final float xPixel;
    final float yPixel;

    CameraUpdate(LatLng target, float zoom, float xPixel, float yPixel) {
        this.target = target;
        this.zoom = zoom;
        this.xPixel = xPixel;
        this.yPixel = yPixel;
    }
}
