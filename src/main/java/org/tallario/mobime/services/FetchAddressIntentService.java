/*
 * Reverse-geocodes a latitude/longitude pair passed as intent extras, on the IntentService worker
 * thread, and posts the outcome as a sticky event under the ADDRESS name. The Response carries the
 * caller's SOURCE tag back so listeners can match it. It holds SUCCESS with the first address, or
 * FAILURE with a null address when the lookup throws or returns nothing.
 */
package org.tallario.mobime.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

  private final static String TAG = "fetch-address-intent-service";

  // Event name and keys for the intent extras
  public final static String ADDRESS = "address";
  public static final String LATITUDE = "latitude";
  public static final String LONGITUDE = "longitude";
  public final static String SOURCE = "source";

  public static final int SUCCESS = 0;
  public static final int FAILURE = 1;

  public class Response {
    public String source;
    public int result;
    public Address address;

    public Response(String source, int result, Address address) {
      this.source = source;
      this.result = result;
      this.address = address;
    }
  }

  public FetchAddressIntentService () {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String source = intent.getStringExtra(SOURCE);
    // A missing extra defaults to -1 and is still geocoded like any real coordinate.
    double latitude = intent.getDoubleExtra(LATITUDE, -1f);
    double longitude = intent.getDoubleExtra(LONGITUDE, -1f);

    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
    List<Address> addresses = null;
    try {
      addresses = geocoder.getFromLocation(latitude, longitude, 1);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }

    // A null list covers both a thrown exception and a geocoder result of null.
    if (addresses == null || addresses.size() == 0) {
      org.droidparts.bus.EventBus.postEventSticky(ADDRESS, new Response(source, FAILURE, null));
    } else {
      Address address = addresses.get(0);
      org.droidparts.bus.EventBus.postEventSticky(ADDRESS, new Response(source, SUCCESS, address));
    }
  }

}
