/*
 * Checks the usage screen and its metric pieces under Robolectric. A usage is opened either by
 * clicking its row in My Moves or by building UsageActivity straight from an intent that carries
 * the usage id. Each such test then polls until the actions toolbar shows text, which is its sign
 * that the loaded usage and asset have been drawn. Screens are compared through the visible text
 * of a view, which the assertions read as lines that each end in a newline. The last tests use the
 * metrics toolbar, Route, Duration and BookingTimer on their own, without a usage screen.
 */
package org.tallario.mobime.views.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.models.metrics.BookingTimer;
import org.tallario.mobime.models.metrics.Duration;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.models.metrics.Route;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.views.MyMovesActivity;
import org.tallario.mobime.views.MyMovesTest;
import org.tallario.mobime.views.map.GoogleMapFragment;
import org.tallario.mobime.views.metrics.MetricsToolbarFragment;

/**
 * The backend, signIn, waitFor, idleFor, title, next and visibleText used below are not declared
 * here, so they come from AppTestCase.
 */
public class UsageScreenTest extends AppTestCase {

    /** Opens the My Moves row of this usage (My Moves pauses, as on a phone) and waits until its asset has filled the screen. */
    public static UsageActivity openRow(MyMovesActivity moves, String id) {
        RecyclerView list = MyMovesTest.list(moves);
        // Rows arrive asynchronously. Without this wait, indexOf could give -1 and the click below
        // would hit a null view holder.
        waitFor(() -> MyMovesTest.ids(list).contains(id));
        // Uses the index in the id list as the adapter position, so it relies on ids listing the
        // rows in adapter order.
        list.findViewHolderForAdapterPosition(MyMovesTest.ids(list).indexOf(id)).itemView.performClick();
        UsageActivity usage = next(moves, UsageActivity.class);
        // An empty toolbar means the usage has not been drawn yet, so a caller never sees a
        // half-filled screen.
        waitFor(() -> text(usage, R.id.actions_toolbar).length() > 0);
        return usage;
    }

    /**
     * Only runs onPause and does not finish, so the activity can be resumed later, as
     * theActionsAndMetricsFollowTheUsageState does with My Moves.
     */
    static void pause(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    static String text(Activity activity, int id) {
        return visibleText(activity.findViewById(id));
    }

    /**
     * Carries only the usage id. Tests that need the new-usage flag add EXTRA_NEW_USAGE
     * themselves.
     */
    static Intent usageIntent(String id) {
        return new Intent().putExtra(UsageActivity.EXTRA_USAGE_ID, id);
    }

    @Test
    public void aUsageShowsItsAssetMetricsPlaceHistoryAndActions() {
        UsageActivity usage = openRow(MyMovesTest.openMyMoves(), "us-1");
        assertEquals("Car", title(usage));
        assertTrue(text(usage, R.id.asset_highlight).startsWith("nissan leaf aa-00-aa\n-\nENDED\n"));
        assertEquals("01:00:00\nDuration\n12.4km\nRoute\n", text(usage, R.id.asset_highlight_metrics_container));
        // The map fragment is found by its tag. The single marker is expected at the usage's
        // place.
        List<Marker> markers = ((GoogleMapFragment) usage.getSupportFragmentManager().findFragmentByTag(GoogleMapFragment.TAG)).getMap().getMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(38.7139, -9.1394), markers.get(0).getPosition());
        // the history accordion (its child row lies below the fold of the default screen)
        assertEquals("History\n", text(usage, R.id.asset_info));
        // The history rows are read from the platform FragmentManager, not the support one. The
        // test assumes they sit in its first fragment.
        String history = visibleText(usage.getFragmentManager().getFragments().get(0).getView());
        // Two labels, each followed by a non-empty date line of any format. The actual text is the
        // failure message, so a mismatch shows what was drawn.
        assertTrue(history, history.matches("started at: \n.+\nfinished at: \n.+\n"));
        assertEquals("MAP\n", text(usage, R.id.actions_toolbar));
    }

    @Test
    public void theActionsAndMetricsFollowTheUsageState() {
        // The last argument picks a usage (false) or a booking (true). The returned ids are what
        // openRow looks for in My Moves.
        String active = backend.startUsage("u1", "car-share-1", false);
        String booked = backend.startUsage("u1", "moto-1", true);
        MyMovesActivity moves = MyMovesTest.openMyMoves();
        UsageActivity usage = openRow(moves, active);
        assertEquals("NAVIGATE\nPAUSE\n", text(usage, R.id.actions_toolbar));
        // an active usage shows its vehicle's metrics first
        assertTrue(text(usage, R.id.asset_highlight_metrics_container).contains("65%\nBattery\n"));
        // Pauses the first usage and resumes My Moves, the order going back would take, so the
        // second row is clicked on a list in front.
        pause(usage);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(moves);
        usage = openRow(moves, booked);
        assertEquals("NAVIGATE\nCANCEL BOOKING\nSTART\n", text(usage, R.id.actions_toolbar));
        // A booking ends its metrics with the booking timer, while the active usage above shows
        // its battery.
        assertTrue(text(usage, R.id.asset_highlight_metrics_container).endsWith("\nBooking\n"));
    }

    @Test
    public void backOnANewUsageReturnsToTheMap() {
        // The signed-in screen is paused so the usage screen built next is the one in front.
        pause(signIn());
        // as AssetActivity opens the usage it has just started
        UsageActivity usage = Robolectric.buildActivity(UsageActivity.class,
                usageIntent(backend.startUsage("u1", "car-share-1", false)).putExtra(UsageActivity.EXTRA_NEW_USAGE, true)).setup().get();
        usage.onBackPressed();
        Intent next = shadowOf(usage).getNextStartedActivity();
        assertEquals(MoveActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals on the whole flag set, so REORDER_TO_FRONT must be the only flag and no new
        // map screen may be stacked.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        assertTrue(usage.isFinishing());
    }

    @Test
    public void aNewIntentShowsThatUsageWithItsOwnAsset() {
        pause(signIn());
        ActivityController<UsageActivity> screen = Robolectric.buildActivity(UsageActivity.class, usageIntent("us-1")).setup();
        waitFor(() -> text(screen.get(), R.id.actions_toolbar).length() > 0);
        assertEquals("Car", title(screen.get()));
        // a bike parking usage loads its own asset (the dock), not its parent's
        screen.newIntent(usageIntent("us-4"));
        // Two asset requests are one for us-1 and one for us-4. The count only covers URIs
        // containing "/asset/".
        waitFor(() -> backend.requests().stream().filter(r -> r.contains("/asset/")).count() == 2);
        // The request can finish before the views change, so the title is awaited before it is
        // read.
        waitFor(() -> !title(screen.get()).equals("Car"));
        assertEquals("Bike dock", title(screen.get()));
        assertTrue(text(screen.get(), R.id.asset_highlight).startsWith("dock 02\nRua_A_1\n"));
    }

    @Test
    public void withThreeMetricGroupsTheArrowsFollowThePage() {
        LinkedHashMap<Metric.Group, List<Metric>> groups = new LinkedHashMap<>();
        // One empty list per group, so the toolbar has as many pages as Metric.Group has values.
        // The test name assumes three.
        for (Metric.Group group : Metric.Group.values()) groups.put(group, new ArrayList<>());
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MetricsToolbarFragment toolbar = MetricsToolbarFragment.newInstance(groups);
        // commitNow makes the fragment's view exist at once, so the arrows can be looked up on the
        // next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, toolbar).commitNow();
        View left = toolbar.getView().findViewById(R.id.metrics_arrow_left), right = toolbar.getView().findViewById(R.id.metrics_arrow_right);
        // From the first page, one click to the right reaches a middle page, where both arrows
        // show.
        right.performClick();
        assertEquals(List.of(View.VISIBLE, View.VISIBLE), List.of(left.getVisibility(), right.getVisibility()));
        // Gives the first page change time to finish before the second click. After that click,
        // the last page hides the right arrow.
        idleFor(100);
        right.performClick();
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(left.getVisibility(), right.getVisibility()));
    }

    @Test
    public void aRouteShowsItsDistanceAndMetricsWithoutADateParcel() {
        TextView shown = new TextView(RuntimeEnvironment.getApplication());
        // "12.34" is drawn with one decimal and a km suffix, so 12.34 becomes 12.3km.
        new Route("12.34", true).setValueView(shown);
        assertEquals("12.3km", shown.getText().toString());
        Date now = new Date();
        Duration active = new Duration(new Date(now.getTime() - 60000), null, now, true); // no end yet
        BookingTimer booking = new BookingTimer(new Date(now.getTime() + 60000), now);
        // Cleared before parcelling, so writing a cleared timer is covered as well.
        booking.clear();
        Parcel parcel = Parcel.obtain();
        active.writeToParcel(parcel, 0);
        booking.writeToParcel(parcel, 0);
        // Both records share one parcel and are read back in write order. Each CREATOR must read
        // exactly what its writeToParcel wrote, or the second read would start mid-record and give
        // the wrong metric type.
        parcel.setDataPosition(0);
        assertEquals(Duration.METRIC_TYPE, Duration.CREATOR.createFromParcel(parcel).getMetricType());
        assertEquals(BookingTimer.METRIC_TYPE, BookingTimer.CREATOR.createFromParcel(parcel).getMetricType());
        parcel.recycle();
    }

    @Test
    public void aReboundTimerTicksOnceASecondAndStopsOnClear() {
        Date now = new Date();
        // Started 300 s before now. After the 3000 ms of idling below, that gives 300 + 3 = 303 s,
        // shown as 00:05:03.
        Duration duration = new Duration(new Date(now.getTime() - 300000), null, now, true);
        BookingTimer booking = new BookingTimer(new Date(now.getTime() + 60000), now);
        TextView elapsed = new TextView(RuntimeEnvironment.getApplication());
        TextView left = new TextView(RuntimeEnvironment.getApplication());
        // Binding the same views twice copies a row being bound again on scroll.
        for (int bind = 0; bind < 2; bind++) { // the row is bound again
            duration.setValueView(elapsed);
            booking.setValueView(left);
        }
        booking.clear();
        // The text is emptied by hand. It stays empty after idling only if the cleared timer no
        // longer writes into this view.
        left.setText("");
        idleFor(3000);
        assertEquals("00:05:03", elapsed.getText().toString());
        assertEquals("", left.getText().toString());
    }

    @Test
    public void aRotatedUsageShowsOneMetricsToolbar() {
        pause(signIn());
        ActivityController<UsageActivity> screen = Robolectric.buildActivity(UsageActivity.class, usageIntent("us-1")).setup();
        waitFor(() -> text(screen.get(), R.id.actions_toolbar).length() > 0);
        // Recreating the activity, as a rotation does, makes the support FragmentManager restore
        // its fragments. The count then catches a screen that adds a second toolbar over the
        // restored one.
        screen.recreate();
        waitFor(() -> text(screen.get(), R.id.actions_toolbar).length() > 0);
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(MetricsToolbarFragment.class::isInstance).count());
    }
}
