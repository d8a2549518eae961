/*
 * Holds the helpers other screen tests use to reach an asset's actions, and tests Start and
 * booking on the asset and socket screens. open grants permissions, signs in and starts the wanted
 * screen from the map activity with the asset id in the given extra. action polls the actions
 * toolbar for a view of the given action class, and press clicks it and answers the confirmation.
 * forResult and nextUsageId read what the screen started next. The tests check the usage screen
 * that follows, the asset id sent, and that a cancel or a refused start starts nothing.
 */
package org.tallario.mobime.views.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.actions.BookingStart;
import org.tallario.mobime.models.actions.Start;
import org.tallario.mobime.views.usage.UsageActivity;
import org.tallario.mobime.views.widgets.ActionsToolbar;

public class AssetActionsTest extends AppTestCase {

    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Signs in and opens a screen from the map as the app does; location is granted from the start. */
    public static <T extends Activity> T open(Class<T> type, String extra, String id) {
        // Location is granted here, and the call below adds camera and storage. The varargs form
        // grants only what it is given, so a test can open a screen with location withheld.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        return open(type, extra, id, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static <T extends Activity> T open(Class<T> type, String extra, String id, String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        Activity move = signIn();
        // next returns the activity the map just asked for, built from this intent with the asset
        // id.
        move.startActivity(new Intent(move, type).putExtra(extra, id));
        return next(move, type);
    }

    /** Waits until the screen's toolbar offers an action of that class and returns its view. */
    public static View action(Activity screen, Class<? extends Action> type) {
        ViewGroup bar = screen.findViewById(R.id.actions_toolbar);
        // A one-element array lets the lambda record the view, since captured locals must be
        // effectively final. The loop stops at the first match.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < bar.getChildCount() && found[0] == null; i++) {
                // Every toolbar child is cast to ActionView.
                if (type.isInstance(((ActionsToolbar.ActionView) bar.getChildAt(i)).getAction())) found[0] = bar.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses the action and answers its confirmation with that button. */
    public static void press(Activity screen, Class<? extends Action> type, int button) {
        // Resetting first makes the latest dialog the one this click opens, not one left from an
        // earlier press.
        ShadowAlertDialog.reset();
        action(screen, type).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        waitFor(() -> true);
    }

    /** The newest activity started for a result with that action or class. */
    public static ShadowActivity.IntentForResult forResult(Activity from, String what) {
        ShadowActivity.IntentForResult next;
        // Consumes queued start-for-result entries until one matches by action or by component
        // class name. Entries skipped on the way are gone for later calls, and when the queue runs
        // out the loop fails on the null entry.
        do next = shadowOf(from).getNextStartedActivityForResult();
        while (!what.equals(next.intent.getAction())
                && (next.intent.getComponent() == null || !what.equals(next.intent.getComponent().getClassName())));
        return next;
    }

    public static String nextUsageId(Activity from) {
        // Takes the next started activity as a usage screen and reads the USAGE_ID it was opened
        // with.
        return next(from, UsageActivity.class).getIntent().getStringExtra("USAGE_ID");
    }

    @Test
    public void startOpensTheNewUsage() {
        AssetActivity asset = open(AssetActivity.class, "SOURCE", "moto-1");
        press(asset, Start.class, DialogInterface.BUTTON_POSITIVE);
        // The first usage the backend creates in a test is us-op-1.
        assertEquals("us-op-1", nextUsageId(asset));
    }

    @Test
    public void bookAnAssetAndASocket() {
        AssetActivity asset = open(AssetActivity.class, "SOURCE", "car-share-1");
        press(asset, BookingStart.class, DialogInterface.BUTTON_POSITIVE);
        assertEquals("us-op-1", nextUsageId(asset));
        // The socket screen is opened from the asset screen with the socket's id.
        asset.startActivity(new Intent(asset, ComponentActivity.class).putExtra("SOURCE", "comp-1"));
        ComponentActivity socket = next(asset, ComponentActivity.class);
        press(socket, BookingStart.class, DialogInterface.BUTTON_POSITIVE);
        // The socket's booking is the second usage. The backend's last operation names evse-1 as
        // its asset, not comp-1.
        assertEquals("us-op-2", nextUsageId(socket));
        assertEquals("evse-1", backend.lastOperation().at("/data/relationships/asset/data/id").asText());
    }

    @Test
    public void aRefusedStartShowsTheErrorAndACancelSendsNothing() {
        AssetActivity asset = open(AssetActivity.class, "SOURCE", "moto-1");
        // Cancelling the confirmation must send nothing, show no toast and start nothing.
        press(asset, Start.class, DialogInterface.BUTTON_NEGATIVE);
        assertNull(backend.lastOperation());
        assertNull(lastToast());
        assertNull(shadowOf(asset).getNextStartedActivity());
        // From here the backend refuses starts for moto-1, so a confirmed Start only shows the
        // error toast.
        backend.startUsage("u2", "moto-1", false);
        press(asset, Start.class, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> lastToast() != null);
        assertEquals("Start failed", lastToast());
        assertNull(shadowOf(asset).getNextStartedActivity());
    }
}
