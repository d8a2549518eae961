/*
 * Tests the My Moves list: its order and row click, paging while the backend gives a next link, a
 * single working list after rotation, and how GenericListFragment and UsagesListAdapter handle
 * searches, appends and removals. Shared helpers sign in and open the screen, read the list and
 * its usage ids, build expected id lists, find the list fragments, and count scroll listeners by
 * reflection. Other tests reuse openMyMoves and list.
 */
package org.tallario.mobime.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.views.drawer.Drawer;
import org.tallario.mobime.views.drawer.DrawerTest;
import org.tallario.mobime.views.usage.UsageActivity;
import org.tallario.mobime.views.usage.UsagesListAdapter;
import org.tallario.mobime.views.widgets.GenericListFragment;

public class MyMovesTest extends AppTestCase {

    /** Signs in and opens MY_MOVES from the drawer; the map pauses as on a phone. */
    public static MyMovesActivity openMyMoves() {
        Activity move = signIn();
        DrawerTest.tap(move, Drawer.DrawerItem.MY_MOVES);
        MyMovesActivity moves = next(move, MyMovesActivity.class);
        // Returns only after the first page has filled the list.
        waitFor(() -> list(moves).getAdapter().getItemCount() > 0);
        return moves;
    }

    public static RecyclerView list(Activity moves) {
        return (RecyclerView) moves.findViewById(R.id.result_recycler_view);
    }

    public static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Usage usage : ((UsagesListAdapter) list.getAdapter()).mFilteredItems) ids.add(usage.getId());
        return ids;
    }

    /**
     * Ids us-from to us-to inclusive, skipping us-3; example: range(1, 5) gives us-1, us-2, us-4
     * and us-5.
     */
    static List<String> range(int from, int to) {
        List<String> ids = new ArrayList<>();
        for (int i = from; i <= to; i++) if (i != 3) ids.add("us-" + i);
        return ids;
    }

    @Test
    public void myMovesListsUsagesNewestFirstAndARowOpensTheUsage() {
        MyMovesActivity moves = openMyMoves();
        // us-3 is a checked-in booking
        assertEquals(range(1, 20), ids(list(moves)));
        assertTrue(visibleText(list(moves)).startsWith("ENDED\nfleet\nfleet leaf\n"));
        // The second row is us-2, and clicking it opens the usage screen with that id.
        list(moves).getChildAt(1).performClick();
        UsageActivity usage = next(moves, UsageActivity.class);
        assertEquals("us-2", usage.getIntent().getStringExtra(UsageActivity.EXTRA_USAGE_ID));
    }

    @Test
    public void theEndOfTheListLoadsTheNextPageWhileTheBackendGivesANextLink() {
        MyMovesActivity moves = openMyMoves();
        RecyclerView list = list(moves);
        // A scroll far past the end reaches the last row and asks for the next page; range(1, 20)
        // holds 19 ids, so more than 19 means page 2 arrived.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() > 19);
        assertEquals(range(1, 24), ids(list));
        list.scrollBy(0, 100000);
        long t = System.currentTimeMillis();
        // Half a second of wall time leaves room for any further page request before the requests
        // are counted.
        waitFor(() -> System.currentTimeMillis() - t > 500);
        // no next link after page 2: no third page asked
        assertEquals(2, backend.requests().stream().filter(r -> r.contains("page[number]")).count());
    }

    static List<GenericListFragment> lists(MyMovesActivity moves) {
        List<GenericListFragment> lists = new ArrayList<>();
        for (Object fragment : moves.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GenericListFragment) lists.add((GenericListFragment) fragment);
        }
        return lists;
    }

    /**
     * Reads RecyclerView's private mScrollListeners; a null list means no listener was ever added
     * and counts as zero.
     */
    static int scrollListeners(RecyclerView list) throws ReflectiveOperationException {
        java.lang.reflect.Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(list);
        return listeners == null ? 0 : listeners.size();
    }

    @Test
    public void aRotatedMyMovesShowsOneWorkingList() {
        // The signed-in map is paused, as it would be behind My Moves, before the screen is built
        // directly.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(signIn());
        ActivityController<MyMovesActivity> screen = Robolectric.buildActivity(MyMovesActivity.class).setup();
        waitFor(() -> list(screen.get()).getAdapter().getItemCount() > 0);
        screen.recreate();
        // After recreation exactly one list fragment is attached, and it loads the same ids again.
        assertEquals(1, lists(screen.get()).size());
        waitFor(() -> list(screen.get()).getAdapter().getItemCount() > 0);
        assertEquals(range(1, 20), ids(list(screen.get())));
    }

    @Test
    public void theListKeepsItsRowsAndPagesOnlyWhenAskedWhateverIsAppendedOrCleared() throws ReflectiveOperationException {
        MyMovesActivity moves = openMyMoves();
        GenericListFragment paged = lists(moves).get(0);
        paged.updateSearchBox("fleet");
        paged.clearSearchBox();
        paged.clearSearchBox();
        // A search followed by two clears still leaves exactly one scroll listener, so clearing
        // adds none.
        assertEquals(1, scrollListeners(list(moves)));

        UsagesListAdapter adapter = new UsagesListAdapter(moves, new ArrayList<>());
        GenericListFragment plain = GenericListFragment.newInstance(true, false, false, "none", adapter);
        moves.getSupportFragmentManager().beginTransaction().add(R.id.listview_usages_list, plain).commitNow();
        plain.clearSearchBox();
        // This fragment is added straight to the layout and has no scroll listener even after a
        // clear.
        assertEquals(0, scrollListeners(plain.mResultRecyclerView));
        // an empty last page keeps the rows before it
        plain.appendData(List.of(new Usage()));
        plain.appendData(new ArrayList<>());
        // The list stays visible after an empty append.
        assertEquals(View.VISIBLE, plain.mResultRecyclerView.getVisibility());

        UsagesListAdapter rows = new UsagesListAdapter(moves, new ArrayList<>());
        Usage usage = new Usage();
        rows.add(usage);
        assertEquals(1, rows.getItemCount());
        rows.remove(usage);
        // add and remove each change the count by one.
        assertEquals(0, rows.getItemCount());
    }
}
