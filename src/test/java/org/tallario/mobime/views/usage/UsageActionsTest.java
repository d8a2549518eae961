/*
 * Tests the actions on a usage screen against the test backend: booking stop and check-in, pause
 * and resume, checkout with its form, bike return to a chosen dock, and dock charging. Each test
 * has the backend start a usage for an asset id and opens UsageActivity on it. It then presses
 * action buttons found by their action class through helpers shared with AssetActionsTest. Results
 * are checked on the last operation the backend received.
 */
package org.tallario.mobime.views.usage;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.tallario.mobime.views.asset.AssetActionsTest.action;
import static org.tallario.mobime.views.asset.AssetActionsTest.forResult;
import static org.tallario.mobime.views.asset.AssetActionsTest.nextUsageId;
import static org.tallario.mobime.views.asset.AssetActionsTest.open;
import static org.tallario.mobime.views.asset.AssetActionsTest.press;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;


import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.models.actions.BikeChargeStart;
import org.tallario.mobime.models.actions.BikeChargeStop;
import org.tallario.mobime.models.actions.BookingCheckin;
import org.tallario.mobime.models.actions.BookingStop;
import org.tallario.mobime.models.actions.Checkout;
import org.tallario.mobime.models.actions.GoToMap;
import org.tallario.mobime.models.actions.Pause;
import org.tallario.mobime.models.actions.Resume;
import org.tallario.mobime.views.actions.ActionFormActivity;
import org.tallario.mobime.views.asset.AssetsListActivity;

public class UsageActionsTest extends AppTestCase {

    private static UsageActivity openUsage(String assetId, boolean booking) {
        // The id the backend returns for the new usage is passed to the screen under USAGE_ID; the
        // booking flag picks a booked usage over a running one.
        return open(UsageActivity.class, "USAGE_ID", backend.startUsage("u1", assetId, booking));
    }

    /** The function and the usage of the last operation sent. */
    private static String lastOperation() {
        // Joins two JSON pointer lookups on the last operation, giving e.g. "bookingStop us-op-1".
        return backend.lastOperation().at("/data/attributes/function").asText() + " "
                + backend.lastOperation().at("/data/relationships/usage/data/id").asText();
    }

    @Test
    public void bookingStopCancelsTheBooking() {
        UsageActivity usage = openUsage("moto-1", true);
        action(usage, BookingStop.class).performClick();
        // Waiting for GoToMap to be offered shows the screen has caught up with the cancel before
        // the operation is checked.
        action(usage, GoToMap.class);
        assertEquals("bookingStop us-op-1", lastOperation());
    }

    @Test
    public void bookingCheckinSwitchesToTheNewUsage() {
        UsageActivity usage = openUsage("moto-1", true);
        // The check-in of booking us-op-1 yields a new usage us-op-2, and the following checkout
        // is sent for that new id.
        press(usage, BookingCheckin.class, BUTTON_POSITIVE);
        press(usage, Checkout.class, BUTTON_POSITIVE);
        action(usage, GoToMap.class);
        assertEquals("checkout us-op-2", lastOperation());
    }

    @Test
    public void bookingCheckinThroughItsFormSendsTheAnswers() {
        UsageActivity usage = openUsage("car-share-1", true);
        press(usage, BookingCheckin.class, BUTTON_POSITIVE);
        ActionFormActivity form = next(usage, ActionFormActivity.class);
        // Answers yes to the first survey question; the backend records it as field clean with
        // value 1.
        form.mActionFormSurvey.getChildAt(0).findViewById(R.id.yes_button).performClick();
        form.mActionFormSubmitButton.performClick();
        assertEquals("us-op-2", nextUsageId(form));
        assertEquals("bookingCheckin us-op-1", lastOperation());
        assertEquals("clean=1", backend.lastOperation().at("/data/attributes/survey/fields/0/id").asText() + "="
                + backend.lastOperation().at("/data/attributes/survey/fields/0/value").asText());
    }

    @Test
    public void pauseAndResumeACarSharingUsage() {
        UsageActivity usage = openUsage("car-share-1", false);
        press(usage, Pause.class, BUTTON_POSITIVE);
        waitFor(() -> "Pause done".equals(lastToast()));
        idleFor(1500);
        // After the pause, Checkout must be offered; after the resume, Pause is offered again.
        action(usage, Checkout.class);
        press(usage, Resume.class, BUTTON_POSITIVE);
        waitFor(() -> "Resume done".equals(lastToast()));
        idleFor(1500);
        action(usage, Pause.class);
        assertEquals("resume us-op-1", lastOperation());
    }

    @Test
    public void checkoutThroughItsFormEndsTheUsage() {
        UsageActivity usage = openUsage("slot-1", false);
        press(usage, Checkout.class, BUTTON_POSITIVE);
        ActionFormActivity form = next(usage, ActionFormActivity.class);
        // The submit button is only clicked once the form has enabled it.
        waitFor(() -> form.mActionFormSubmitButton.isEnabled());
        form.mActionFormSubmitButton.performClick();
        UsageActivity ended = next(form, UsageActivity.class);
        action(ended, GoToMap.class);
    }

    @Test
    public void bikeSharingCheckoutReturnsTheBikeToTheChosenDock() {
        UsageActivity usage = openUsage("bike-1", false);
        press(usage, Checkout.class, BUTTON_POSITIVE);
        // The checkout opens the dock list for a result; the recorded request is kept to deliver
        // that result by hand below.
        ShadowActivity.IntentForResult pick = forResult(usage, AssetsListActivity.class.getName());
        AssetsListActivity list;
        // Refreshed before the backend, held by the test, answers.
        synchronized (backend) {
            list = next(usage, AssetsListActivity.class);
            shadowOf(list).clickMenuItem(R.id.refresh);
        }
        RecyclerView docks = (RecyclerView) list.findViewById(R.id.dock_listview);
        waitFor(() -> docks.getChildCount() > 0);
        // A number too long for an int asks for that dock, which does not exist.
        docks.getChildAt(0).performClick();
        AlertDialog tooLong = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) tooLong.findViewById(R.id.dock_edittext)).setText("99999999999");
        tooLong.getButton(BUTTON_POSITIVE).performClick();
        // The request for park-1-99999999999 shows the typed digits went into the asset id as
        // text.
        waitFor(() -> backend.requests().stream().anyMatch(r -> r.contains("park-1-99999999999")));
        // Lets the failed lookup settle before another dock is chosen on the same list.
        idleFor(500);
        docks.getChildAt(0).performClick();
        AlertDialog number = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) number.findViewById(R.id.dock_edittext)).setText("2");
        number.getButton(BUTTON_POSITIVE).performClick();
        waitFor(list::isFinishing);
        // The list's result intent is handed back to the usage screen by hand, under the request
        // recorded earlier.
        shadowOf(usage).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        ActionFormActivity form = next(usage, ActionFormActivity.class);
        waitFor(() -> form.mActionFormSubmitButton.isEnabled());
        form.mActionFormSubmitButton.performClick();
        action(next(form, UsageActivity.class), GoToMap.class);
        assertEquals("park-1-02", backend.lastOperation().at("/data/relationships/asset/data/id").asText());
    }

    @Test
    public void dockChargeStartsAndStops() {
        // park-1-01 is a dock usage, so charging is offered. After a start and a stop,
        // BikeChargeStart is offered again.
        UsageActivity usage = openUsage("park-1-01", false);
        press(usage, BikeChargeStart.class, BUTTON_POSITIVE);
        press(usage, BikeChargeStop.class, BUTTON_POSITIVE);
        action(usage, BikeChargeStart.class);
        assertEquals("dock_stop_charge us-op-1", lastOperation());
    }
}
