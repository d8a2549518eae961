/*
 * Checks that opening an active usage, with the wake-up option on, drives the Bluetooth LE
 * service. The test builds the service with Robolectric and routes binds to it, then starts a
 * usage on the test backend and opens that usage's row from My Moves. It waits until the service
 * holds a device address, then checks that the service was also started and that a malformed
 * address fails to connect. Last, it checks that finishing the manager leaves no bound connection
 * and no receiver for adapter state changes.
 */
package org.tallario.mobime.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.views.MyMovesTest;
import org.tallario.mobime.views.drawer.Drawer;
import org.tallario.mobime.views.usage.UsageScreenTest;

public class BluetoothWakeUpTest extends AppTestCase {

    @Test
    public void anActiveUsageWakesTheVehicleUnitOverGatt() {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before signing in, with the wake-up flag on and MY_MOVES in the drawer,
        // because openMyMoves taps that row.
        AppConfiguration.setInstance(new AppConfiguration.Builder("APP_ID_PLACEHOLDER", "Mobile", "APP_SECRET_PLACEHOLDER", "v2.0")
                .setDrawerItems(Arrays.asList(Drawer.DrawerItem.MOVE, Drawer.DrawerItem.MY_MOVES))
                .setBusinessServices(Arrays.asList(BusinessService.FLEET_MANAGEMENT))
                .setExternalServices(new ArrayList<>())
                .setWakeUpMDC(true)
                .build());
        // Declares BLE support on the shadow package manager, so any check of FEATURE_BLUETOOTH_LE
        // finds it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the device's service, bound as Android binds it
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        Intent bind = new Intent(app, BluetoothLeService.class);
        // Hands this instance's binder to any bindService call with an equal intent, so the app
        // binds to the very service the test reads.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BluetoothLeService.class), service.onBind(bind));
        // The returned id picks the row to open on the My Moves list.
        String id = backend.startUsage("u1", "car-fleet-1", false);
        UsageScreenTest.openRow(MyMovesTest.openMyMoves(), id);
        // The address arrives some time after the usage screen opens, so the test polls for it
        // instead of asserting at once.
        waitFor(() -> service.getDeviceMacAddress() != null);
        assertEquals("AA:BB:CC:DD:EE:FF", service.getDeviceMacAddress());
        // filterEquals ignores extras, so any start of BluetoothLeService counts, whatever extras
        // it carries.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.filterEquals(bind)));
        assertFalse(service.connect("AA:BB")); // a malformed address leaves no device to reconnect to
        // After finish, no service connection may stay bound and no registered receiver may listen
        // for ACTION_STATE_CHANGED.
        BluetoothLeServiceManager.getInstance(app).finish();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)));
    }
}
