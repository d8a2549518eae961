/*
 * Covers the list screen that opens from a park's Ride or Park action. It checks bikes listed with
 * the dock they sit in, docks where one row opens and another does not, the map-only fallback when
 * the backend stops answering, and a bare launch with no extras. Helpers from AssetDetailTest open
 * the park from the map, tap actions, find rows and count started screens. field reads private
 * fields by reflection.
 */
package org.tallario.mobime.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.tallario.mobime.views.asset.AssetDetailTest.PARK;
import static org.tallario.mobime.views.asset.AssetDetailTest.actions;
import static org.tallario.mobime.views.asset.AssetDetailTest.openFromMap;
import static org.tallario.mobime.views.asset.AssetDetailTest.row;
import static org.tallario.mobime.views.asset.AssetDetailTest.started;
import static org.tallario.mobime.views.asset.AssetDetailTest.tap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.models.actions.GoToMap;
import org.tallario.mobime.models.actions.Park;
import org.tallario.mobime.models.actions.Ride;
import org.tallario.mobime.views.asset.AssetActivity;

/**
 * Every test here runs on a 360 by 640 dp screen.
 */
@Config(qualifiers = "w360dp-h640dp")
public class AssetSelectionTest extends AppTestCase {

    /**
     * Walks from the object's class up through its superclasses until one declares the named
     * field, so inherited private fields can be read too. If no class up to Object declares it,
     * the last NoSuchFieldException is rethrown. Example: field(bike, "mAsset") finds mAsset
     * whether AssetActivity or one of its parents declares it.
     */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // Object has no superclass, so the walk must stop there; otherwise getSuperclass
                // would return null and the next lookup would fail with a NullPointerException.
                if (type == Object.class) throw e;
            }
        }
    }

    @Test
    public void rideListsTheParksBikesAndOneOpensKnowingItsDock() throws ReflectiveOperationException {
        AssetActivity park = openFromMap(PARK);
        tap(park, Ride.class);
        AssetSelectionActivity bikes = next(park, AssetSelectionActivity.class);
        View screen = bikes.getWindow().getDecorView();
        waitFor(() -> visibleText(screen).contains("e-bike 2"));
        // The rows come in order, and the footer prompt is the last visible text.
        assertTrue(visibleText(screen).endsWith("bike 1\ne-bike 2\nChoose a bike\n"));
        row(screen, "bike 1").performClick();
        AssetActivity bike = next(bikes, AssetActivity.class);
        // SOURCE carries the chosen bike's id to the asset screen.
        assertEquals("bike-1", bike.getIntent().getStringExtra("SOURCE"));
        // The asset loads asynchronously, so the wait polls its hostName. The lambda cannot throw
        // checked exceptions, so a reflection failure is rethrown as an AssertionError.
        waitFor(() -> {
            try {
                return "dock 03".equals(field(field(bike, "mAsset"), "hostName"));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Bike", title(bike));
    }

    @Test
    public void parkListsTheDocksAndOnlyAnIdleOneOpens() {
        AssetActivity park = openFromMap(PARK);
        tap(park, Park.class);
        AssetSelectionActivity docks = next(park, AssetSelectionActivity.class);
        View screen = docks.getWindow().getDecorView();
        waitFor(() -> visibleText(screen).contains("dock 04"));
        assertTrue(visibleText(screen).endsWith("dock 01\ndock 02\ndock 03\ndock 04\nChoose a slot\n"));
        row(screen, "dock 03").performClick();
        // Tapping dock 03 starts no asset screen, while tapping dock 01 then does.
        assertEquals(0, started(docks, AssetActivity.class));
        row(screen, "dock 01").performClick();
        AssetActivity dock = next(docks, AssetActivity.class);
        assertEquals("park-1-01", dock.getIntent().getStringExtra("SOURCE"));
    }

    @Test
    public void withNoAnswerTheListOffersTheMapWhichClosesTheParkToo() {
        AssetActivity park = openFromMap(PARK);
        // The backend is stopped before the tap, so the list's request gets no answer.
        backend.stop();
        tap(park, Park.class);
        AssetSelectionActivity docks = next(park, AssetSelectionActivity.class);
        // One second of idle time lets the failed load settle before the actions are counted.
        idleFor(1000);
        assertEquals(1, actions(docks).size());
        assertTrue(actions(docks).get(0).isShown());
        tap(docks, GoToMap.class);
        // Go-to-map finishes the list with RESULT_OK; handing that result to the park as the
        // answer to its request makes the park finish too.
        assertTrue(docks.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(docks).getResultCode());
        Intent asked = shadowOf(park).getNextStartedActivityForResult().intent;
        shadowOf(park).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(park.isFinishing());
    }

    @Test
    public void startedWithoutItsExtrasTheScreenStillComesUp() {
        launch();
        // Built without an intent, so the screen has no extras; a refresh must still leave it
        // open.
        AssetSelectionActivity empty = Robolectric.buildActivity(AssetSelectionActivity.class).setup().get();
        shadowOf(empty).clickMenuItem(R.id.refresh);
        assertFalse(empty.isFinishing());
    }
}
