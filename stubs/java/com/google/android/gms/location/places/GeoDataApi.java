// Stand-in for Play services' GeoDataApi: predictions are the host Geocoder's answers, and a place id
// ("latitude,longitude,name") leads back to its name and position.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GeoDataApi {
    private Context mGeocoderContext;
    private Geocoder mGeocoder;

    /** The Geocoder that answers for this application; a run sets its answers with Robolectric's ShadowGeocoder. */
    public synchronized Geocoder getGeocoder(Context context) {
        Context application = context.getApplicationContext();
        if (mGeocoderContext != application) {
            mGeocoderContext = application;
            mGeocoder = new Geocoder(application);
        }
        return mGeocoder;
    }

    /** Blocks until the Geocoder answers (call it off the main thread); bounds and filter are not used. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        final List<AutocompletePrediction> predictions = new ArrayList<>();
        final int[] statusCode = {15}; // TIMEOUT unless the Geocoder answers
        final CountDownLatch answered = new CountDownLatch(1);
        getGeocoder(client.getContext()).getFromLocationName(query, 5, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                for (Address address : addresses) {
                    String line = address.getAddressLine(0);
                    String name = address.getFeatureName() != null ? address.getFeatureName() : line;
                    String id = address.getLatitude() + "," + address.getLongitude() + "," + name;
                    predictions.add(new AutocompletePrediction(id, name, Objects.equals(name, line) ? null : line));
                }
                statusCode[0] = 0;
                answered.countDown();
            }

            @Override
            public void onError(String message) {
                statusCode[0] = 13; // ERROR
                answered.countDown();
            }
        });
        try {
            answered.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(statusCode[0]), predictions));
    }

    /**
     * Unlike Play services, which looks ids up on its servers, this stub splits each id locally.
     * An id with fewer than two commas throws ArrayIndexOutOfBoundsException, and one whose
     * numbers don't parse throws NumberFormatException.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> places = new ArrayList<>();
        for (String placeId : placeIds) {
            String[] parts = placeId.split(",", 3);
            places.add(new Place(parts[2], new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]))));
        }
        return new PendingResult<>(new PlaceBuffer(new Status(0), places));
    }
}
