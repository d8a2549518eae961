/*
 * Drives the app bar and the drawer of signed-in screens. It covers the refresh item reloading My
 * Moves, the help item, the search button locking the drawer until search collapses, and
 * configured ME and STORE drawer rows opening their screens. Each test signs in, moves from screen
 * to screen with next, and then reads titles, visible text and drawer lock modes.
 */
package org.tallario.mobime.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.junit.Test;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.views.authentication.HelpScreenActivity;
import org.tallario.mobime.views.drawer.Drawer.DrawerItem;
import org.tallario.mobime.views.usage.UsagesListAdapter;

import static org.tallario.mobime.views.drawer.DrawerTest.tap;

public class AppBarTest extends AppTestCase {

    /**
     * Reads the lock mode of the drawer on the START edge; help and open search expect
     * LOCK_MODE_LOCKED_CLOSED.
     */
    private static int drawerLock(Activity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    @Test
    public void menuRefreshesAndOpensHelp() {
        Activity move = signIn();
        tap(move, DrawerItem.MY_MOVES);
        Activity moves = next(move, MyMovesActivity.class);
        UsagesListAdapter usages = (UsagesListAdapter) ((RecyclerView) moves.findViewById(R.id.result_recycler_view)).getAdapter();
        waitFor(() -> usages.getItemCount() > 0);
        // This usage starts after the list has loaded, so it can only appear through refresh; the
        // wait then requires it to be the first row.
        String started = backend.startUsage("u1", "car-fleet-1", false);
        shadowOf(moves).clickMenuItem(R.id.refresh);
        waitFor(() -> usages.getItemCount() > 0 && started.equals(usages.mFilteredItems.get(0).getId()));
        drain(moves);
        shadowOf(moves).clickMenuItem(R.id.help);
        Activity help = next(moves, HelpScreenActivity.class);
        assertEquals("help", title(help));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(help));
    }

    @Test
    public void collapsingSearchUnlocksDrawer() {
        Activity move = signIn();
        drain(move);
        move.findViewById(R.id.app_bar_search).performClick();
        Activity search = next(move, SearchLocationActivity.class);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(search));
        // Back collapses the search, and the same screen's drawer must then be unlocked.
        search.onBackPressed();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(search));
    }

    @Test
    public void configuredMeAndStoreRowsOpenTheirScreens() {
        Bundle store = new Bundle();
        store.putString(WebViewActivity.TAG, "https://store.example/");
        // STORE reads its URL from a bundle set on the shared enum constant, so it is set before
        // signing in and reset to null once the store screen is open.
        DrawerItem.STORE.setBundle(store);
        AppConfiguration.setInstance(new AppConfiguration.Builder("APP_ID_PLACEHOLDER", "Mobile", "APP_SECRET_PLACEHOLDER", "v2.0")
                .setDrawerItems(Arrays.asList(DrawerItem.MOVE, DrawerItem.ME, DrawerItem.STORE, DrawerItem.SIGN_OUT)).build());
        Activity move = signIn();
        tap(move, DrawerItem.ME);
        Activity me = next(move, MeActivity.class);
        assertEquals("me", title(me));
        ExpandableListView pages = (ExpandableListView) me.findViewById(R.id.expandableListView);
        // ME has five groups; expanding group 1 collapses group 0, so only one group is open at a
        // time.
        assertEquals(5, pages.getExpandableListAdapter().getGroupCount());
        pages.expandGroup(0);
        // The group's rows appear asynchronously, hence the wait for the "Details" text.
        waitFor(() -> visibleText(pages).contains("Details"));
        pages.expandGroup(1);
        assertEquals(false, pages.isGroupExpanded(0));
        tap(me, DrawerItem.STORE);
        Activity shop = next(me, StoreWebViewActivity.class);
        DrawerItem.STORE.setBundle(null);
        assertEquals("store", title(shop));
        // The store's web view must have loaded the URL taken from the bundle.
        assertEquals("https://store.example/", shadowOf((android.webkit.WebView) shop.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
