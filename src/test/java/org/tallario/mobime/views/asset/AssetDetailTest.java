/*
 * Tests the asset, socket and socket-list screens. It covers the station screen opened from the
 * map, a single metrics bar and list after recreate, refreshes before the backend answers, the
 * socket list with its scan button, and navigation with and without a maps app. openFromMap zooms
 * to a position, clicks the marker there, waits for the preview and opens its asset. actions,
 * kinds and tap read or press the toolbar's action views, and row and find search the view tree
 * for a text. started counts started intents of a class, and standAt writes the last known
 * position by reflection.
 */
package org.tallario.mobime.views.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.actions.Charge;
import org.tallario.mobime.models.actions.Navigate;
import org.tallario.mobime.models.assets.ChargingStation;
import org.tallario.mobime.services.GoogleApiHelper;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.views.MoveMapTest;
import org.tallario.mobime.views.map.GoogleMapFragment;
import org.tallario.mobime.views.widgets.ActionsToolbar;

/** A phone-sized screen: on the default 320x470dp one the detail list is too short to host its section. */
@Config(qualifiers = "w360dp-h640dp")
public class AssetDetailTest extends AppTestCase {

    /**
     * openFromMap compares marker positions with equals, so these must match the drawn markers'
     * coordinates exactly.
     */
    public static final LatLng STATION = new LatLng(38.72, -9.145), PARK = new LatLng(38.7139, -9.1394);

    /** Signs in, zooms the map in on the position, taps the marker there and opens the preview's asset. */
    public static AssetActivity openFromMap(LatLng at) {
        MoveActivity move = (MoveActivity) signIn();
        GoogleMap map = MoveMapTest.map(move);
        // LatLng equality is exact, so only a marker placed at these very coordinates is clicked.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 21));
        idleFor(500);
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(at)) map.clickMarker(marker);
        }
        AssetPreview preview = (AssetPreview) move.findViewById(R.id.asset_preview);
        // The preview fills in its asset after the marker click, and its top bar is tapped only
        // once the asset is set.
        waitFor(() -> preview.getAsset() != null);
        move.findViewById(R.id.asset_preview_topbar).performClick();
        AssetActivity asset = next(move, AssetActivity.class);
        // Returns only after the toolbar has at least one action, so callers can read or tap
        // actions right away.
        waitFor(() -> actions(asset).size() > 0);
        return asset;
    }

    /** The action buttons of the screen's toolbar. */
    public static java.util.List<ActionsToolbar.ActionView> actions(Activity activity) {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.actions_toolbar);
        java.util.List<ActionsToolbar.ActionView> views = new java.util.ArrayList<>();
        for (int i = 0; i < toolbar.getChildCount(); i++) views.add((ActionsToolbar.ActionView) toolbar.getChildAt(i));
        return views;
    }

    static String kinds(Activity activity) {
        StringBuilder kinds = new StringBuilder();
        for (ActionsToolbar.ActionView view : actions(activity)) {
            // Each action appears by its simple class name, with "(off)" added when it is
            // disabled. Two enabled actions give "Navigate Charge".
            kinds.append(view.getAction().getClass().getSimpleName()).append(view.isEnabled() ? " " : "(off) ");
        }
        return kinds.toString().trim();
    }

    public static void tap(Activity activity, Class<? extends Action> kind) {
        for (ActionsToolbar.ActionView view : actions(activity)) {
            // Clicks every matching view, not just the first one.
            if (kind.isInstance(view.getAction())) view.performClick();
        }
    }

    /** The list row showing this text (its RecyclerView's child). */
    public static View row(View screen, String text) {
        // find returns the matching text view itself. Climbing until the parent is a RecyclerView
        // yields the row to click, and a missing text leaves found null so the loop throws.
        View found = find(screen.findViewById(R.id.result_recycler_view), text);
        while (!(found.getParent() instanceof android.support.v7.widget.RecyclerView)) found = (View) found.getParent();
        return found;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given one.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** How many of the screens the activity asked for since the last look are of this class. */
    public static int started(Activity activity, Class<?> type) {
        int count = 0;
        // Drains the started-activity queue, so a later call sees only screens started after this
        // one. Intents with no component, such as an action-only scan, are skipped.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) count++;
        }
        return count;
    }

    /** Makes this the position the app last had. */
    public static void standAt(double latitude, double longitude) throws ReflectiveOperationException {
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Writes GoogleApiHelper's mCurrentLocation by reflection. The null target works only
        // because the field is static, and code that reads the last position then sees this one.
        java.lang.reflect.Field last = GoogleApiHelper.class.getDeclaredField("mCurrentLocation");
        last.setAccessible(true);
        last.set(null, here);
    }

    /** How many fragments the screen shows in this container. */
    private static long shown(FragmentActivity screen, int container) {
        // Counts fragments added to that container and skips null entries in the manager's list.
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.isAdded() && f.getId() == container).count();
    }

    @Test
    public void stationFromTheMapShowsItsDetailAndWorkflowActions() throws ReflectiveOperationException {
        AssetActivity station = openFromMap(STATION);
        // The screen's visible text lists the name first and the type last, with each socket's
        // count and plug and the tariff in between.
        String text = visibleText(station.getWindow().getDecorView());
        assertTrue(text, text.startsWith("Station Avenida\n"));
        assertTrue(text, text.contains("1/1\nType 2\n0/1\nCCS\n"));
        assertTrue(text, text.contains("Tariff\nCharge: \n1.00EUR\n"));
        assertTrue(text, text.endsWith("Charging station\n"));
        // Opening the screen starts a service with the asset id in the "source" extra.
        assertEquals("cs-1", shadowOf(station).getNextStartedService().getStringExtra("source"));
        assertEquals("Navigate Charge", kinds(station));
        // The map gets ready after the answer: the same asset is shown again.
        station.onMapReady(((GoogleMapFragment) station.getSupportFragmentManager().findFragmentByTag(GoogleMapFragment.TAG)).getMap());
        assertEquals("Navigate Charge", kinds(station));
        // An asset known without a position shows its address with no distance.
        standAt(38.72, -9.14);
        AssetHighlight highlight = (AssetHighlight) station.findViewById(R.id.asset_highlight);
        // A new ChargingStation has no position, so the subtitle shows the address alone.
        highlight.setAsset(new ChargingStation());
        highlight.setAddress("Avenida 1");
        assertEquals("Avenida 1", highlight.textviewSubtitle.getText().toString());
    }

    @Test
    public void aTurnedScreenShowsOneMetricsBarAndOneList() {
        signIn();
        ActivityController<AssetActivity> station = Robolectric.buildActivity(AssetActivity.class, new Intent().putExtra("SOURCE", "cs-1")).setup();
        // The metrics bar exists only once the asset has loaded. After recreate, shown must still
        // count exactly one bar in its container.
        waitFor(() -> station.get().mMetricsToolbarFragment != null);
        station.recreate();
        waitFor(() -> station.get().mMetricsToolbarFragment != null);
        assertEquals(1, shown(station.get(), R.id.asset_highlight_metrics_container));
        // Stops this screen before the socket screen repeats the same check.
        station.pause().stop();

        ActivityController<ComponentActivity> socket = Robolectric.buildActivity(ComponentActivity.class, new Intent().putExtra("SOURCE", "comp-1")).setup();
        waitFor(() -> socket.get().mMetricsToolbarFragment != null);
        socket.recreate();
        waitFor(() -> socket.get().mMetricsToolbarFragment != null);
        assertEquals(1, shown(socket.get(), R.id.asset_highlight_metrics_container));
        socket.pause().stop();

        ActivityController<ComponentsListActivity> sockets = Robolectric.buildActivity(ComponentsListActivity.class, new Intent()
                .putExtra(ComponentsListActivity.ASSET_ID, "cs-1").putExtra(ComponentsListActivity.BAR_TITLE, "Sockets")).setup();
        sockets.recreate();
        // The list's content arrives asynchronously, so the count waits until the last socket
        // shows.
        waitFor(() -> find(sockets.get().getWindow().getDecorView(), "Socket 3") != null);
        assertEquals(1, shown(sockets.get(), R.id.dock_list));
    }

    @Test
    public void aScreenRefreshedBeforeItsAnswerFillsInAndAListWithoutItsAssetOpens() {
        signIn();
        AssetActivity station;
        ComponentActivity socket;
        ComponentsListActivity sockets;
        // The backend answers nothing while the test holds it, and a refresh cancels every request.
        synchronized (backend) {
            station = Robolectric.buildActivity(AssetActivity.class, new Intent().putExtra("SOURCE", "cs-1")).setup().get();
            // The refresh runs while the backend is held, so the toolbar fills only from the
            // refreshed request.
            shadowOf(station).clickMenuItem(R.id.refresh);
        }
        waitFor(() -> actions(station).size() > 0);
        synchronized (backend) {
            socket = Robolectric.buildActivity(ComponentActivity.class, new Intent().putExtra("SOURCE", "comp-1")).setup().get();
            shadowOf(socket).clickMenuItem(R.id.refresh);
        }
        waitFor(() -> actions(socket).size() > 0);
        synchronized (backend) {
            sockets = Robolectric.buildActivity(ComponentsListActivity.class, new Intent()
                    .putExtra(ComponentsListActivity.ASSET_ID, "cs-1").putExtra(ComponentsListActivity.BAR_TITLE, "Sockets")).setup().get();
            shadowOf(sockets).clickMenuItem(R.id.refresh);
        }
        waitFor(() -> find(sockets.getWindow().getDecorView(), "Socket 3") != null);

        // A list started with no asset id must still open and refresh without starting a socket
        // screen.
        ComponentsListActivity none = Robolectric.buildActivity(ComponentsListActivity.class, new Intent()).setup().get();
        shadowOf(none).clickMenuItem(R.id.refresh);
        assertEquals(0, started(none, ComponentActivity.class));
    }

    @Test
    public void chargeListsTheSocketsAndAnIdleOneOpensWithItsOwnActions() {
        AssetActivity station = openFromMap(STATION);
        tap(station, Charge.class);
        ComponentsListActivity list = next(station, ComponentsListActivity.class);
        View screen = list.getWindow().getDecorView();
        waitFor(() -> find(screen, "Socket 3") != null);
        // Each row shows its status above the name, followed by its plug line. Socket 2 is
        // unavailable, so tapping it starts nothing.
        assertTrue(visibleText(screen).startsWith("available\nSocket 1\ntype 2 - 22kw\nunavailable\nSocket 2\n"));
        row(screen, "Socket 2").performClick();
        assertEquals(0, started(list, ComponentActivity.class));

        // The QR button starts a scan by action, asking for QR and Data Matrix codes. The scanned
        // text then goes into the search box.
        screen.findViewById(R.id.container_qr_code).performClick();
        Intent scan = shadowOf(list).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
        assertEquals("QR_CODE,DATAMATRIX", scan.getStringExtra("SCAN_FORMATS"));
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Socket 1"));
        assertEquals("Socket 1", ((TextView) screen.findViewById(R.id.search_edit_text)).getText().toString());

        row(screen, "Socket 1").performClick();
        // An available socket opens its own screen with its own actions: Navigate and
        // BookingStart, not the station's Charge.
        ComponentActivity socket = next(list, ComponentActivity.class);
        waitFor(() -> actions(socket).size() > 0);
        assertTrue(visibleText(socket.getWindow().getDecorView()).startsWith("Socket 1\n"));
        assertEquals("Navigate BookingStart", kinds(socket));
    }

    @Test
    public void navigateOpensAMapsAppWithTheStationsPositionOrSaysThereIsNone() {
        AssetActivity station = openFromMap(STATION);
        tap(station, Navigate.class);
        // With no app able to handle the view intent, the action shows a toast and starts nothing.
        waitFor(() -> lastToast() != null);
        assertEquals("No navigation app found", lastToast());
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("http");
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        // Registering an activity with an http view filter lets the next tap resolve. Its link
        // carries the station's coordinates as the destination.
        shadowOf(station.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(station.getPackageManager()).addIntentFilterForActivity(maps, view);
        tap(station, Navigate.class);
        Intent intent = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://maps.google.com/maps?daddr=38.72,-9.145", intent.getDataString());
    }
}
