/*
 * Checks which actions an asset's Workflow offers and which of them are enabled, using model
 * objects alone with no server. kinds renders a workflow as the simple class names of its actions,
 * in order, with "(off)" after each disabled one, so each expectation is a single string. socket
 * wraps an Evse in a given state, since here a socket gets its state only from the Evse set as its
 * asset.
 */
package org.tallario.mobime.workflows;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Bike;
import org.tallario.mobime.models.assets.BikePark;
import org.tallario.mobime.models.assets.BikeParkDock;
import org.tallario.mobime.models.assets.ChargingStation;
import org.tallario.mobime.models.assets.Evse;
import org.tallario.mobime.models.assets.Socket;

/** The toolbar rules of the asset screens, with the states as the backend sends them ("IDLE" is available). */
@RunWith(RobolectricTestRunner.class)
public class AssetWorkflowTest {

    static String kinds(Workflow workflow) {
        StringBuilder kinds = new StringBuilder();
        for (Action action : workflow.getActions()) {
            // Every name is followed by a space or by "(off) ", and trim removes the last trailing
            // space.
            kinds.append(action.getClass().getSimpleName()).append(action.isEnabled() ? " " : "(off) ");
        }
        return kinds.toString().trim();
    }

    static Socket socket(String state) {
        Evse evse = new Evse();
        evse.setState(state);
        Socket socket = new Socket();
        socket.setAsset(evse);
        return socket;
    }

    @Test
    public void chargeIsEnabledOnlyWhileASocketIsIdle() {
        ChargingStation station = new ChargingStation();
        // Charge stays off while no socket is IDLE. A single IDLE socket among busy ones is enough
        // to enable it.
        station.setSockets(Arrays.asList(socket("CHARGING"), socket("UNAVAILABLE")));
        assertEquals("Navigate Charge(off)", kinds(station.getWorkflow()));
        station.setSockets(Arrays.asList(socket("CHARGING"), socket("IDLE")));
        assertEquals("Navigate Charge", kinds(station.getWorkflow()));
    }

    @Test
    public void rideAndParkNeedABikeAndADockInThePark() {
        BikePark park = new BikePark();
        // A park holding only a dock turns Ride off and Park on. Holding only a bike reverses
        // both.
        park.setAssets(Arrays.<Asset>asList(new BikeParkDock()));
        assertEquals("Navigate Ride(off) Park", kinds(park.getWorkflow()));
        park.setAssets(Arrays.<Asset>asList(new Bike()));
        assertEquals("Navigate Ride Park(off)", kinds(park.getWorkflow()));
    }

    @Test
    public void bookingIsOfferedOnlyOnABookableAssetAndActionsAreNotRepeated() {
        Asset car = new Asset();
        // A plain asset offers Navigate and Start. Bookable adds BookingStart before Start.
        assertEquals("Navigate Start", kinds(car.getWorkflow()));
        car.setBookable(true);
        assertEquals("Navigate BookingStart Start", kinds(car.getWorkflow()));
        Socket socket = socket("IDLE");
        // A socket never offers Start here. It gains BookingStart only when the Evse it wraps is
        // bookable.
        assertEquals("Navigate", kinds(socket.getWorkflow()));
        socket.getAsset().setBookable(true);
        assertEquals("Navigate BookingStart", kinds(socket.getWorkflow()));
    }
}
