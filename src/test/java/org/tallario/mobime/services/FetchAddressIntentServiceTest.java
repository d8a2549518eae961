/*
 * Checks that the address lookup started by the usage screen reaches that screen's subtitle.
 * Opening a usage starts FetchAddressIntentService, and the test takes that intent from the
 * started-services queue. It replays the intent twice, each time in a freshly built service, while
 * a class-wide Geocoder shadow answers first one address and then none. The subtitle must show the
 * joined, lower-cased address and then a dash.
 */
package org.tallario.mobime.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.views.MyMovesTest;
import org.tallario.mobime.views.usage.UsageActivity;
import org.tallario.mobime.views.usage.UsageScreenTest;

/**
 * The shadow applies to the Geocoder class, so every instance created during the test answers from
 * HostGeocoder.
 */
@Config(shadows = FetchAddressIntentServiceTest.HostGeocoder.class)
public class FetchAddressIntentServiceTest extends AppTestCase {

    /** The host's Geocoder with one set of answers for every instance (Robolectric's ShadowGeocoder keeps them per instance, and the service makes its own). */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so that one assignment from the test serves every Geocoder instance, including
         * the one the service creates.
         */
        static List<Address> answers;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the list exactly as the test set
            // it.
            return answers;
        }
    }

    @Test
    public void theGeocodersAddressReachesTheScreenThatAsked() {
        Application app = RuntimeEnvironment.getApplication();
        UsageActivity usage = UsageScreenTest.openRow(MyMovesTest.openMyMoves(), "us-1");
        TextView address = (TextView) usage.findViewById(R.id.textview_asset_highlight_subtitle);
        // The next started service is the address lookup that the usage screen started on opening.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), intent.getComponent().getClassName());
        Address found = new Address(Locale.getDefault());
        found.setThoroughfare("Rua Augusta");
        found.setLocality("Lisboa");
        HostGeocoder.answers = List.of(found);
        // handleIntent runs the service's work on the test thread; the result then travels back to
        // the screen, and waitFor idles the looper until it shows.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        // Thoroughfare "Rua Augusta" and locality "Lisboa" are expected as "rua augusta, lisboa":
        // joined by a comma and lower-cased.
        waitFor(() -> address.getText().toString().equals("rua augusta, lisboa"));
        // no address found
        HostGeocoder.answers = List.of();
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        // The same intent is reused, so the same subtitle changes from the address to a dash.
        waitFor(() -> address.getText().toString().equals("-"));
    }
}
