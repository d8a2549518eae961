// Stand-in for Play services' LocationRequest; the host's GPS provider serves every priority.
package com.google.android.gms.location;

public final class LocationRequest {
    long mInterval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
