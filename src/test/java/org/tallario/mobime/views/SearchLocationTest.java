/*
 * Drives the map's location search end to end. The search helper opens the search screen from the
 * map's app bar and types a query. It waits for a row with the wanted title, taps it, and hands
 * the search screen's result back to the map activity as Android would. The test stubs the
 * geocoder with one address and grants location before signing in. It then searches the same query
 * twice and checks that an asset row and a geocoded place move the camera to different targets and
 * zooms.
 */
package org.tallario.mobime.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;

public class SearchLocationTest extends AppTestCase {

    /** Searches from the map's search box, taps the result with this title and hands the answer back to the map. */
    static void search(MoveActivity move, String query, String title) {
        move.findViewById(R.id.app_bar_search).performClick();
        // The request is only peeked, not consumed, right after the click. Its intent is needed
        // later to deliver the search screen's answer under the same request.
        ShadowActivity.IntentForResult asked = shadowOf(move).peekNextStartedActivityForResult();
        SearchLocationActivity search = next(move, SearchLocationActivity.class);
        type(search, R.id.app_bar_search, query);
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.search_location_list);
        // Each pass idles and then looks for the title followed by a line break. The loop ends
        // only once the wanted row is laid out with its text, not as soon as any result appears.
        waitFor(() -> {
            idleFor(20); // lets the list lay out its rows
            return visibleText(rows).contains(title + "\n");
        });
        for (int i = 0; i < rows.getChildCount(); i++) {
            // startsWith picks the row whose first line is the title. Each match must show an icon
            // before its clickable area is tapped.
            if (visibleText(rows.getChildAt(i)).startsWith(title + "\n")) {
                assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.search_row_item_icon)).getDrawable());
                rows.getChildAt(i).findViewById(R.id.search_row_item).performClick();
            }
        }
        // The search screen finishes itself after the tap. Only then are its result code and
        // intent final enough to be passed to the map.
        waitFor(search::isFinishing);
        shadowOf(move).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Lets the map act on the result before callers read its camera.
        idleFor(1000);
    }

    @Test
    public void searchMovesTheMapToAnAssetOrAPlace() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Address place = new Address(Locale.getDefault());
        place.setFeatureName("Avenida da Liberdade");
        place.setAddressLine(0, "Avenida da Liberdade, Lisboa");
        place.setLatitude(38.72);
        place.setLongitude(-9.146);
        // The stubbed geocoder answers lookups with this single address, so the place row and its
        // coordinates are fixed for both searches.
        shadowOf(Places.GeoDataApi.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(List.of(place));
        MoveActivity move = (MoveActivity) signIn();
        GoogleMap map = MoveMapTest.map(move);

        // The asset row centres the camera on the asset's own position (longitude -9.145) at zoom
        // 18. The geocoded place below centres on the address set above (longitude -9.146) at zoom
        // 13.
        search(move, "avenida", "station avenida");
        assertEquals(new LatLng(38.72, -9.145), map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        search(move, "avenida", "Avenida da Liberdade");
        assertEquals(new LatLng(38.72, -9.146), map.getCameraPosition().target);
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
    }
}
