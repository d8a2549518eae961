// Stand-in for Google Play services maps' BitmapDescriptor: keeps the icon's source.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** For tests: the drawable id given to fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** For tests: the bitmap given to fromBitmap, else null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
