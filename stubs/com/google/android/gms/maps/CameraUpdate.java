// Stand-in for Google Maps' CameraUpdate (Play services never answer here): a camera move that
// the stand-in GoogleMap applies to its CameraPosition, to a point and zoom or to fit bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private LatLng target;
    private float zoom = Float.NaN;
    private LatLngBounds bounds;
    private int width, height, padding;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition from) {
        if (bounds == null)
            return new CameraPosition(target, Float.isNaN(zoom) ? from.zoom : zoom);
        // The zoom at which the bounds just fit the view (a 256 px world at zoom 0).
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
        double scale = Math.min((width - 2 * padding) * 360 / 256.0 / lngSpan,
                (height - 2 * padding) * 170 / 256.0 / latSpan);
        return new CameraPosition(bounds.getCenter(), (float) Math.min(21, Math.log(scale) / Math.log(2)));
    }
}
