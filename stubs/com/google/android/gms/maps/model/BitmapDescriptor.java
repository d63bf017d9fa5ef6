// Stand-in for Google Maps' BitmapDescriptor (Play services never answer here): a marker icon,
// a bitmap or a drawable resource that must decode to one.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap toBitmap(Resources resources) {
        Bitmap result = bitmap != null ? bitmap : BitmapFactory.decodeResource(resources, resourceId);
        if (result == null)
            throw new IllegalArgumentException("Failed to decode image. The provided image must be a Bitmap.");
        return result;
    }
}
