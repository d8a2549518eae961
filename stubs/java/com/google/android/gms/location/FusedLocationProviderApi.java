// Stand-in for Play services' FusedLocationProviderApi: hands requests on to the host's GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, Relay> mRelays = new HashMap<>();

    /** A new request for the same listener replaces its old one; its last known fix comes at once. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        Relay relay = mRelays.computeIfAbsent(listener, Relay::new);
        relay.mClient = client;
        LocationManager manager = relay.manager();
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.mInterval, 0, relay, Looper.getMainLooper());
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) new Handler(Looper.getMainLooper()).post(() -> relay.onLocationChanged(last));
        return new PendingResult<>(new Status(0));
    }

    /** Passes fixes on while its client is connected; after a disconnect it stops its updates. */
    private static class Relay implements android.location.LocationListener {
        private final LocationListener mListener;
        private GoogleApiClient mClient;

        Relay(LocationListener listener) {
            mListener = listener;
        }

        LocationManager manager() {
            return (LocationManager) mClient.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mClient.isConnected()) mListener.onLocationChanged(location);
            else manager().removeUpdates(this);
        }
    }
}
