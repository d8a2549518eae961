/*
 * Checks the map's services panel. The selected business services decide which assets the map
 * requests and draws. Changes take effect only through the apply button or a confirmed close, and
 * the choice carries over to the next activity start. configure replaces the shared app
 * configuration before signIn builds the screen, and toggle opens the panel and taps rows by the
 * service's view id. reloaded treats a new bus marker object as proof that a new answer was drawn.
 * Partner rows are checked through the intents they start, and one adapter test covers recycled
 * row views.
 */
package org.tallario.mobime.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.views.drawer.Drawer;
import org.tallario.mobime.views.widgets.BusinessServiceAdapter;
import org.tallario.mobime.views.widgets.ServiceRowItem;

public class ServicesPanelTest extends AppTestCase {

    /**
     * Must run before signIn so the screen is built from these lists. It replaces the
     * configuration for the rest of the test, with only two drawer items and the partner client id
     * that later shows up in the first partner's link.
     */
    static void configure(List<BusinessService> services, List<BusinessService> partners) {
        AppConfiguration.setInstance(new AppConfiguration.Builder("APP_ID_PLACEHOLDER", "Mobile", "APP_SECRET_PLACEHOLDER", "v2.0")
                .setDrawerItems(List.of(Drawer.DrawerItem.MOVE, Drawer.DrawerItem.SIGN_OUT))
                .setBusinessServices(services).setExternalServices(partners)
                .setUber("uber-client", "uber-token", "uber-secret").build());
    }

    /** Opens the panel and taps the rows of these services. */
    static void toggle(MoveActivity move, BusinessService... services) {
        // The 100 ms idle lets the panel show its rows before they are looked up by id. Called
        // with no services, it only taps the panel button.
        move.findViewById(R.id.myServicesButton).performClick();
        idleFor(100);
        for (BusinessService service : services) {
            // Each row's view id is its service's id, so the tap flips that service's selection.
            move.findViewById(service.getId()).performClick();
        }
    }

    /** Waits until the map has drawn the answer to a new asset request. */
    static void reloaded(GoogleMap map, Marker before) {
        // Comparing with the marker drawn before the request tells a fresh redraw from the old
        // one. A null marker means no bus is drawn yet, so the wait keeps going.
        waitFor(() -> MoveMapTest.busMarker(map) != null && MoveMapTest.busMarker(map) != before);
    }

    /**
     * Clicks a button on the newest dialog. The idle before lets the dialog appear, and the idle
     * after lets the chosen button's work run.
     */
    static void answer(int button) {
        idleFor(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idleFor(100);
    }

    @Test
    public void appliedServicesReloadTheMapAndTheNextStartRestoresThem() {
        MoveActivity move = (MoveActivity) signIn();
        GoogleMap map = MoveMapTest.map(move);
        toggle(move, BusinessService.EV_CHARGING);
        move.findViewById(R.id.services_apply_changes).performClick();
        reloaded(map, MoveMapTest.busMarker(map));
        // The fleet car is now drawn beside the bus and the stop.
        assertEquals(List.of("car-fleet-1", "bus-1", "stop-1"), MoveMapTest.drawnAssets(move));

        // A fresh activity must draw the same three assets, which holds only if the applied choice
        // was stored.
        MoveActivity next = Robolectric.buildActivity(MoveActivity.class).setup().get();
        MoveMapTest.map(next);
        assertEquals(List.of("car-fleet-1", "bus-1", "stop-1"), MoveMapTest.drawnAssets(next));
    }

    @Test
    public void closingWithChangesAsksToApplyThemOrRevertsThem() {
        MoveActivity move = (MoveActivity) signIn();
        GoogleMap map = MoveMapTest.map(move);
        Marker bus = MoveMapTest.busMarker(map);
        toggle(move, BusinessService.FLEET_MANAGEMENT);
        move.findViewById(R.id.close_services).performClick();
        // Declining on close reverts the pending tap. Fleet management stays selected, the panel
        // closes, and the bus marker is the very same object, so no reload took place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(BusinessService.FLEET_MANAGEMENT.isSelected());
        assertFalse(move.findViewById(R.id.close_services).isShown());
        assertEquals(bus, MoveMapTest.busMarker(map));

        toggle(move, BusinessService.FLEET_MANAGEMENT);
        move.findViewById(R.id.close_services).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The wait needs both the bus to be gone and some marker to be drawn. This keeps it from
        // passing on the empty map between clearing and redrawing.
        waitFor(() -> MoveMapTest.busMarker(map) == null && !map.getMarkers().isEmpty());
        assertEquals(List.of("car-share-1", "moto-1", "park-1", "park-2", "cs-1", "evse-3", "lot-1", "lot-2"), MoveMapTest.drawnAssets(move));
    }

    @Test
    public void operatorsOfTheChosenServicesFilterTheAssets() {
        // Only bus and public transportation are offered, and at start only bus-1 is drawn.
        configure(List.of(BusinessService.BUS, BusinessService.PUBLIC_TRANSPORTATION), List.of());
        MoveActivity move = (MoveActivity) signIn();
        GoogleMap map = MoveMapTest.map(move);
        assertEquals(List.of("bus-1"), MoveMapTest.drawnAssets(move));

        // Public transport alone asks for its operators only: stop-1, which has none, is left out.
        toggle(move, BusinessService.BUS);
        move.findViewById(R.id.services_apply_changes).performClick();
        // The empty answer is reported by toast, so waiting on its text confirms the request came
        // back before the markers are checked.
        waitFor(() -> "No devices found".equals(lastToast()));
        assertTrue(map.getMarkers().isEmpty());

        // An empty choice asks for nothing, and stays empty at the next start.
        toggle(move, BusinessService.PUBLIC_TRANSPORTATION);
        move.findViewById(R.id.services_apply_changes).performClick();
        Robolectric.buildActivity(MoveActivity.class).setup();
        // Gives the new start time to load before the selections are read.
        idleFor(1000);
        assertFalse(BusinessService.BUS.isSelected() || BusinessService.PUBLIC_TRANSPORTATION.isSelected());
    }

    @Test
    public void partnerServicesOpenTheirAppsStoresOrPages() {
        // One business service and seven partner rows are configured. Each row is found by its
        // visible title and either deep-links to an app, opens a store listing, or opens the
        // in-app web view with the page as an extra.
        configure(List.of(BusinessService.EV_CHARGING), List.of(BusinessService.UBER, BusinessService.VIA_VERDE,
                BusinessService.TAXISCASCAIS, BusinessService.AMBULANCIA, BusinessService.CP, BusinessService.CARRIS, BusinessService.METRO));
        MoveActivity move = (MoveActivity) signIn();
        toggle(move);
        idleFor(1000);
        drain(move); // the location permission request
        ListView rows = (ListView) move.findViewById(R.id.services_grid);
        assertEquals("uber://?client_id=uber-client&action=setPickup&pickup=my_location", open(move, rows, "Uber").getDataString());
        assertEquals("market://details?id=pt.maksu.vvm", open(move, rows, "Via Verde").getDataString());
        assertEquals("market://details?id=com.autocab.taxibooker.taxiscascais.cascais", open(move, rows, "Taxis").getDataString());
        // Web rows pass the page in the extra keyed by the web view activity's tag. Building that
        // activity from the same intent checks that the page is actually loaded.
        Intent page = open(move, rows, "Metro");
        assertEquals("http://www.metrolisboa.pt/", page.getStringExtra(WebViewActivity.TAG));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("http://www.metrolisboa.pt/", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("https://www.cp.pt/passageiros/pt/consultar-horarios", open(move, rows, "CP").getStringExtra(WebViewActivity.TAG));
        assertEquals("http://www.carris.pt/pt/carreiras/", open(move, rows, "Carris").getStringExtra(WebViewActivity.TAG));
        assertEquals("https://www.mobicascais.com/rede-mobi/cat/cat_29", open(move, rows, "Ambulance").getStringExtra(WebViewActivity.TAG));
    }

    @Test
    public void aPartnerRowReusedForTheFiltersRowDropsThePartnersTap() {
        // Builds the adapter by hand on a bare list. The partner row gets a click listener, and
        // the same view passed back as convertView for the filters row must come back with none.
        ListView rows = new ListView(RuntimeEnvironment.getApplication());
        BusinessServiceAdapter adapter = new BusinessServiceAdapter(rows.getContext(), rows, List.of(
                new ServiceRowItem.ExternalService(BusinessService.UBER),
                new ServiceRowItem.AdvancedFilterService("Filters", R.drawable.app_bar_search)));
        View row = adapter.getView(0, null, rows);
        assertTrue(row.hasOnClickListeners());
        assertFalse(adapter.getView(1, row, rows).hasOnClickListeners());
    }

    /** Taps the panel row with this title and returns what it asked Android to start. */
    static Intent open(MoveActivity move, ListView rows, String title) {
        // Rows come from the adapter with no convertView, so every position gets a fresh view
        // whether it is on screen or not. The title must be the row's whole visible text. Without
        // a match the helper throws an AssertionError that names the title.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (visibleText(row).equals(title + "\n")) {
                row.performClick();
                return shadowOf(move).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }
}
