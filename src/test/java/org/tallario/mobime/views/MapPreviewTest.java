/*
 * Tests the map's asset preview and cluster list on the move screen. tapUntil keeps tapping a
 * marker until a condition holds, because tapping a cluster zooms in rather than selecting. For a
 * station, the test checks the preview's asset, selector tiles and text, the address lookup and
 * the asset screen it opens. It also checks a cluster at full zoom becoming a list, and a car
 * row's battery and range subtitle.
 */
package org.tallario.mobime.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Car;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.services.FetchAddressIntentService;
import org.tallario.mobime.views.asset.AssetActivity;
import org.tallario.mobime.views.asset.AssetDetailTest;
import org.tallario.mobime.views.asset.AssetPreview;

public class MapPreviewTest extends AppTestCase {

    /** Taps the marker at this position (a cluster zooms in) until the condition holds. */
    static void tapUntil(GoogleMap map, LatLng position, BooleanSupplier done) {
        // Allows at most five taps, asserting before each one, and idles a second after each tap
        // for the camera and markers to update. Example: a cluster over the station zooms in on
        // each tap until the station's own marker can be tapped.
        for (int taps = 0; !done.getAsBoolean(); taps++) {
            assertTrue("no preview", taps < 5);
            // Taps the marker at exactly this position, or the last marker when none matches;
            // orElse evaluates its fallback eagerly, and map() has already waited for at least one
            // marker.
            map.clickMarker(map.getMarkers().stream().filter(m -> m.getPosition().equals(position)).findFirst()
                    .orElse(map.getMarkers().get(map.getMarkers().size() - 1)));
            idleFor(1000);
        }
    }

    @Test
    public void tappingAStationPreviewsItWithItsChildrenAndAddressAndOpensIt() throws Exception {
        MoveActivity move = (MoveActivity) signIn();
        GoogleMap map = MoveMapTest.map(move);
        AssetPreview preview = (AssetPreview) move.findViewById(R.id.asset_preview);
        ViewGroup selectors = (ViewGroup) move.findViewById(R.id.asset_preview_selectors);
        tapUntil(map, new LatLng(38.72, -9.145), () -> preview.getAsset() != null);
        // The station's children load after the preview shows; three selectors are expected.
        waitFor(() -> selectors.getChildCount() == 3);
        assertEquals("cs-1", preview.getAsset().getId());
        assertEquals("1\n2\nstation avenida\n", visibleText(preview));
        for (int i = 0; i < selectors.getChildCount(); i++) {
            ImageView tile = (ImageView) selectors.getChildAt(i).findViewById(R.id.imageview_asset_icon);
            // A selector may have no icon view, but any icon it does have must carry a drawable.
            assertTrue(tile == null || tile.getDrawable() != null);
        }

        // The preview starts the address lookup with the asset id in "source"; after the service
        // runs, the preview's address shows a dash.
        Intent address = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("cs-1", address.getStringExtra("source"));
        Robolectric.buildIntentService(FetchAddressIntentService.class, address).create().handleIntent();
        idleFor(100);
        assertEquals("-", ((android.widget.TextView) move.findViewById(R.id.textview_asset_preview_address)).getText().toString());

        move.findViewById(R.id.asset_preview_topbar).performClick();
        Intent open = shadowOf(move).getNextStartedActivityForResult().intent;
        assertEquals(AssetActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cs-1", open.getStringExtra("SOURCE"));
        // The map waits for its result, so the screen opens in the same task.
        assertEquals(0, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // A fixed asset known by its address but not its position shows the address alone.
        AssetDetailTest.standAt(38.72, -9.14);
        preview.getAsset().setLocation(null);
        preview.getAsset().setAddress(new ObjectMapper().readValue("{\"fullAddress\":\"Avenida 1\"}", Address.class));
        // Setting the same asset again redraws from its changed fields: with no location, the
        // address alone shows.
        preview.setAsset(preview.getAsset());
        assertEquals("Avenida 1", ((android.widget.TextView) move.findViewById(R.id.textview_asset_preview_address)).getText().toString());
    }

    @Test
    public void aClusterZoomsInAndAtMaxZoomListsItsAssets() {
        MoveActivity move = (MoveActivity) signIn();
        GoogleMap map = MoveMapTest.map(move);
        RecyclerView list = (RecyclerView) move.findViewById(R.id.nested_assets_list);
        tapUntil(map, new LatLng(38.724, -9.145), () -> list.isShown());
        // The camera ends at zoom 21, where the cluster lists its assets instead of zooming
        // further.
        assertEquals(21f, map.getCameraPosition().zoom, 0f);
        idleFor(1000);
        assertEquals("lot marques\nlot marques 2\n", visibleText(list));
        // A tap before the layout pass that follows a change of the list opens nothing.
        while (shadowOf(move).getNextStartedActivityForResult() != null);
        // Changing the data puts the list before a layout pass, so the immediate click on row 0
        // must start nothing.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performClick();
        assertNull(shadowOf(move).getNextStartedActivityForResult());
        // A short idle lets the layout pass run, after which a click on row 1 opens lot-2.
        idleFor(100);
        list.getChildAt(1).performClick();
        Intent open = shadowOf(move).getNextStartedActivityForResult().intent;
        assertEquals("lot-2", open.getStringExtra("SOURCE"));

        // Tapping an empty spot on the map clears the preview.
        map.clickMap(new LatLng(0, 0));
        assertTrue(((AssetPreview) move.findViewById(R.id.asset_preview)).getAsset() == null);
    }

    @Test
    public void aCarRowShowsARangeWithDecimals() {
        Asset.Status status = new Asset.Status();
        status.setBattery("80");
        status.setRange("150.5");
        Car car = new Car();
        car.setStatus(status);
        // A range of 150.5 shows as 151 km, rounded to whole kilometres, next to the battery
        // percentage.
        assertEquals("80% Battery (151km)", car.getListSubtitle(RuntimeEnvironment.getApplication()));
    }
}
