/*
 * Tests the main move map. It covers which assets the map draws and how refresh reloads them,
 * tooltips for active usages, and keeping the camera across recreation. It also covers the
 * my-location flow, which runs through a permission request, the location settings, and trips to
 * the background and back. Shared helpers wait for the map and its markers, read the drawn asset
 * ids from the intent that opens search, find the bus marker, and move shown screens to the
 * background and back.
 */
package org.tallario.mobime.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.MobimeApp;
import org.tallario.mobime.R;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.services.GoogleApiHelper;
import org.tallario.mobime.views.map.GoogleMapFragment;
import org.tallario.mobime.views.map.MarkerOptionsTag;
import org.tallario.mobime.views.usage.UsageActivity;

public class MoveMapTest extends AppTestCase {

    public static GoogleMap map(MoveActivity move) {
        GoogleMapFragment fragment = (GoogleMapFragment) move.getSupportFragmentManager().findFragmentByTag(GoogleMapFragment.TAG);
        // Returns only once the fragment has a map with at least one marker, so callers can look
        // markers up at once.
        waitFor(() -> fragment.getMap() != null && !fragment.getMap().getMarkers().isEmpty());
        return fragment.getMap();
    }

    /** The ids of the assets drawn on the map, as the search screen gets them. */
    static List<String> drawnAssets(MoveActivity move) {
        // The search click only queues an intent; its AVAILABLE_ASSETS extra carries the drawn
        // assets, read here without creating the search screen.
        move.findViewById(R.id.app_bar_search).performClick();
        Intent search = shadowOf(move).getNextStartedActivity();
        List<String> ids = new ArrayList<>();
        for (Object asset : search.getParcelableArrayListExtra(MoveActivity.AVAILABLE_ASSETS)) {
            ids.add(((Asset) asset).getId());
        }
        return ids;
    }

    @Test
    public void mapShowsTheAssetsOfTheActiveServicesAndRefreshReloadsThem() {
        MoveActivity move = (MoveActivity) signIn();
        GoogleMap map = map(move);
        // The order of this list is the order in which the search extra lists the assets.
        assertEquals(List.of("car-fleet-1", "car-share-1", "moto-1", "park-1", "park-2", "cs-1", "evse-3", "bus-1", "stop-1", "lot-1", "lot-2"),
                drawnAssets(move));
        Marker bus = busMarker(map);
        assertEquals("bus-1", ((MarkerOptionsTag) bus.getTag()).getAsset().getId());

        shadowOf(move).clickMenuItem(R.id.refresh);
        ServicesPanelTest.reloaded(map, bus);
    }

    /** Buses are not clustered: their marker carries the asset in its tag. */
    static Marker busMarker(GoogleMap map) {
        // Returns the first marker whose tag is a MarkerOptionsTag, or null when none has one.
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof MarkerOptionsTag) {
                return marker;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the text as a phone does
    public void activeUsagesShowAsTooltipsThatOpenTheUsage() {
        String usage = backend.startUsage("u1", "car-share-1", false);
        MoveActivity move = (MoveActivity) signIn();
        ViewGroup tooltips = (ViewGroup) move.findViewById(R.id.tooltip_container);
        waitFor(() -> tooltips.getChildCount() == 1);
        idleFor(100);
        // Native graphics measure the text for real, so the metric must fit on one line; the short
        // idle before this lets the tooltip lay out.
        assertEquals(1, ((TextView) tooltips.findViewById(R.id.textview_usage_tooltip_metric)).getLineCount());
        tooltips.getChildAt(0).findViewById(R.id.linearlayout_usage_tooltip_wrap).performClick();
        Intent open = shadowOf(move).getNextStartedActivity();
        assertEquals(UsageActivity.class.getName(), open.getComponent().getClassName());
        // The tooltip opens the usage screen with the started usage's id.
        assertEquals(usage, open.getStringExtra("USAGE_ID"));
    }

    @Test
    public void myLocationAsksPermissionAndSettingsThenCentresOnThePosition() throws Exception {
        Field last = GoogleApiHelper.class.getDeclaredField("mCurrentLocation");
        last.setAccessible(true);
        // mCurrentLocation is static, so it is cleared so that no position cached by an earlier
        // test can be used.
        last.set(null, null);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the location check fails and the app asks to open the settings.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MoveActivity move = (MoveActivity) signIn();
        GoogleMap map = map(move);
        GoogleApiHelper client = MobimeApp.getGoogleApiHelper();

        move.findViewById(R.id.myLocationButton).performClick();
        idleFor(100);
        String[] asked = shadowOf(move).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Request code 1 with grant results of 0, the value of PERMISSION_GRANTED, acts as the
        // user granting both permissions.
        move.onRequestPermissionsResult(1, asked, new int[] {0, 0});
        idleFor(100);
        // The GPS is off: the location settings open for result 2, and the app goes to the background.
        ShadowActivity.IntentForResult settings = shadowOf(move).getNextStartedActivityForResult();
        assertEquals(GoogleApiHelper.RESOLUTION_CODE, settings.requestCode);
        // Leaving for the settings puts the app in the background, which must disconnect the
        // client.
        toBackground();
        assertFalse(client.isConnected());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.7);
        here.setLongitude(-9.2);
        // The fix is simulated while in the background, so it is already there when the settings
        // result arrives.
        shadowOf(locations).simulateLocation(here);
        toForeground(move);
        // The result is delivered after the return to the foreground; the camera must then centre
        // on the fix at zoom 18.
        shadowOf(move).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idleFor(1000);
        assertEquals(new LatLng(38.7, -9.2), map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        toBackground();
        assertFalse(client.isConnected());
        toForeground(move);
        idleFor(100);
        // A second trip to the background disconnects the client again, and coming back reconnects
        // it.
        assertTrue(client.isConnected());
    }

    @Test
    public void aTurnedMapKeepsItsZoomAndAMapSavedBeforeItCameSavesToo() {
        signIn();
        // Saved before its map has come.
        Robolectric.buildActivity(MoveActivity.class).create().saveInstanceState(new Bundle());

        ActivityController<MoveActivity> move = Robolectric.buildActivity(MoveActivity.class).setup();
        map(move.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.72, -9.145), 15.5f));
        idleFor(100);
        // Recreation saves state and rebuilds the screen and its fragment; the new map must keep
        // the camera set before and report no manual move.
        move.recreate();
        GoogleMapFragment fragment = (GoogleMapFragment) move.get().getSupportFragmentManager().findFragmentByTag(GoogleMapFragment.TAG);
        waitFor(() -> fragment.getMap() != null);
        // Half a second of idle time lets the restored camera settle before it is compared.
        idleFor(500);
        assertEquals(CameraPosition.fromLatLngZoom(new LatLng(38.72, -9.145), 15.5f), fragment.getMap().getCameraPosition());
        assertFalse(fragment.isCameraManuallyMoved());
    }

    /** Home: every shown screen pauses and stops. */
    static void toBackground() {
        // Each resumed screen is paused and then stopped, the order that leaving for the home
        // screen follows.
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        }
    }

    static void toForeground(Activity screen) {
        // The reverse of toBackground for one screen: start, then resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }
}
