// Stand-in for Play services' PlaceBuffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceBuffer implements Result {
    private final Status mStatus;
    private final List<Place> mPlaces;

    PlaceBuffer(Status status, List<Place> places) {
        mStatus = status;
        mPlaces = places;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public Place get(int index) {
        return mPlaces.get(index);
    }

    public void release() {
        mPlaces.clear();
    }
}
