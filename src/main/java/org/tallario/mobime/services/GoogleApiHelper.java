package org.tallario.mobime.services;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;

import org.tallario.mobime.events.PermissionRequestEvent;
import org.tallario.mobime.events.ResolutionEvent;
import org.droidparts.bus.EventBus;

/**
 * Helper for LocationServices API, Requires Google Play Services
 * Configures itself for requesting locations ONLY IF location permission
 * has been granted, ELSE it requests the required permissions
 * Check {@link org.tallario.mobime.events.PermissionRequestEvent}
 * for requesting {@link GoogleApiHelper#REQUEST_PERMISSION_CODE}
 * Check {@link org.tallario.mobime.events.ResolutionEvent}
 * for the {@link GoogleApiHelper#RESOLUTION_CODE} requestCode
 */
public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final int MILLIS_PER_SECOND = 1000;
    public static final int REQUEST_PERMISSION_CODE = 1;
    public static final int RESOLUTION_CODE = 2;

    private static final String TAG = GoogleApiHelper.class.getSimpleName();

    private GoogleApiClient mGoogleApiClient;

    private Context mContext;

    private LocationRequest mLocationRequest;

    /**
     * Update interval is 5 * 1000 = 5000 ms. The fastest interval below is 1000 ms.
     */
    private static final long HIGH_PRIORITY_UPDATE_INTERVAL = 5 * MILLIS_PER_SECOND;

    private static final long HIGH_PRIORITY_FAST_INTERVAL = MILLIS_PER_SECOND;

    /**
     * Static, so it is shared by every helper instance. getCurrentLocation returns null until the
     * first fix arrives.
     */
    private static Location mCurrentLocation;

    private boolean mAsyncRequestLocation = false;

    /**
     * Prevents registering this helper for updates twice. disconnect resets it so the next
     * connection registers again.
     */
    private boolean mLocationUpdatesEnabled = false;

    private boolean gpsEnabled = false;

    public static final String EVENT_NAME = "EVENT_NAME";

    /**
     * Leaves the context and client unset. On such an instance only getCurrentLocation and
     * isGpsEnabled can be used without a client.
     */
    public GoogleApiHelper () {}

    public GoogleApiHelper (Context context) {
        mContext = context;
        buildGoogleApiClient();
        setGpsProviderStateReceiver();
    }

    @Override
    public void onConnected(Bundle bundle) {
        setLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
        Log.d(TAG, "onConnectionSuspended: googleApiClient.connect()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Rebuild GoogleApiClient when the connection fails; the new client registers again
        mLocationUpdatesEnabled = false;
        buildGoogleApiClient();
        // The rebuilt client is not connected here, and a later connect() is needed.
        Log.d(TAG, "onConnectionFailed: connectionResult.toString() = "
                + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is posted at once. Later fixes just replace the stored value and
        // reach listeners only through updateUI from the settings check.
        if (mCurrentLocation == null) {
            mCurrentLocation = location;
            updateUI();
        } else {
            mCurrentLocation = location;
        }
    }

    /**
     * Create GoogleApiClient instance used by
     * {@link #connect()} and {@link #disconnect()}
     */
    synchronized private void buildGoogleApiClient () {
        // Synchronized on this helper, so a rebuild from onConnectionFailed cannot interleave with
        // the build from the constructor.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    /**
     * Returns current application GoogleApiClient instance
     *
     * @return GoogleApiClient
     */
    public GoogleApiClient getGoogleApiClient () {
        return mGoogleApiClient;
    }

    /**
     * Listener to keep track of GPS provider changes
     */
    private void setGpsProviderStateReceiver () {
        BroadcastReceiver gpsProviderStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // True only when both the GPS and the network provider are enabled.
                gpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                        service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (gpsEnabled) {
                    // Verify location settings on change provider state
                    checkLocationSettings();
                }
            }
        };
        mContext.registerReceiver(gpsProviderStateReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Connects the GoogleApiClient if it is not connected yet
     */
    public void connect () {
        if (!isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnects the GoogleApiClient if it is connected
     */
    public void disconnect () {
        if (isConnected()) {
            // Access to disconnected instance, reset location settings listeners
            mLocationUpdatesEnabled = false;
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Returns the current connection status of the GoogleApiClient instance
     *
     * @return boolean
     */
    public boolean isConnected () {
        return mGoogleApiClient.isConnected();
    }

    /**
     * Creates the LocationRequest object that is used to request current location
     */
    private void setLocationRequest () {
        // The request is built once. Later connections reuse it and only recheck permission before
        // requesting updates.
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
            // High accuracy priority
            mLocationRequest.setPriority(100);
            mLocationRequest.setFastestInterval(HIGH_PRIORITY_FAST_INTERVAL);
            mLocationRequest.setInterval(HIGH_PRIORITY_UPDATE_INTERVAL);
            if (hasLocationPermissions()) {
                requestLocationUpdate();
            } else {
                requestLocationPermissions();
                // Without permission the client is disconnected right after asking, so connect()
                // has to be called again once permission is granted.
                disconnect();
            }
        } else if (!hasLocationPermissions()) {
            disconnect();
        } else {
            requestLocationUpdate();
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void requestLocationUpdate () {
        try {
            if (!mLocationUpdatesEnabled) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                mLocationUpdatesEnabled = true;
            }
            // Settings are checked on every call, even when updates are already registered, so a
            // pending async request can complete through the check's success branch.
            checkLocationSettings();
        } catch (SecurityException se) {
            // Disconnect on permissions deny, secure no error on permission fault
            disconnect();
        }
    }

    /**
     * Returns whether the location permissions are granted.
     *
     * @return boolean.
     */
    private boolean hasLocationPermissions () {
        return PermissionRequestEvent.hasPermissions(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Checks the location settings required for location updates
     * and posts a resolution event when they are not satisfied
     */
    private void checkLocationSettings () {
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(mLocationRequest);

        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Codes other than 0 and 6 are ignored: nothing is posted, gpsEnabled is unchanged
                // and mAsyncRequestLocation stays set.
                switch (status.getStatusCode()) {
                    case 0:
                        // All location settings are satisfied, post the current location if requested
                        if (mAsyncRequestLocation) {
                            mAsyncRequestLocation = false;
                            // mCurrentLocation can still be null here if no fix has arrived yet,
                            // and null is then posted as is.
                            updateUI();
                        }
                        // The success branch also sets this, independently of the provider
                        // receiver.
                        gpsEnabled = true;
                        break;
                    case 6:
                        // Location settings are not satisfied (resolution required). Show the user a dialog to
                        // upgrade location settings throwing a pending intent status
                        ResolutionEvent.post(RESOLUTION_CODE, status);
                        break;
                }
            }
        });
    }

    public static Location getCurrentLocation () {
        return mCurrentLocation;
    }

    /**
     * Handle asynchronous check and request of location settings and location permissions
     * for returning the current location
     */
    public void getAsyncCurrentLocation () {
        // The flag is set before branching, so the success branch of the settings check posts the
        // location once and then clears it. Without permission only a request is posted, and the
        // flag stays set.
        mAsyncRequestLocation = true;
        if (!hasLocationPermissions()) {
            requestLocationPermissions();
        } else if (isConnected()) {
            requestLocationUpdate();
        } else {
            connect();
        }
    }

    /**
     * Posts the current location under EVENT_NAME
     */
    private void updateUI () {
        EventBus.postEvent(EVENT_NAME,
            mCurrentLocation
        );
    }

    private void requestLocationPermissions () {

        PermissionRequestEvent.post(REQUEST_PERMISSION_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    public boolean isGpsEnabled () {
        return gpsEnabled;
    }
}
