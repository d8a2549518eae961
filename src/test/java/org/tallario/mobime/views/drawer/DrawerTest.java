/*
 * Checks the navigation drawer of the signed-in screens: row labels, icons, the user header, and
 * that each row opens its screen, including sign-out. The public static tap is shared with other
 * tests to press a drawer row, matching rows by their tag, which holds the DrawerItem constant
 * itself.
 */
package org.tallario.mobime.views.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.views.MyMovesActivity;
import org.tallario.mobime.views.authentication.HelpScreenActivity;
import org.tallario.mobime.views.authentication.LoginActivity;

public class DrawerTest extends AppTestCase {

    /** Taps the drawer row of this item. */
    public static void tap(Activity activity, Drawer.DrawerItem item) {
        drain(activity); // the map's location permission request
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.drawer_list_items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Compared by identity, since each row's tag is the enum constant.
            if (rows.getChildAt(i).getTag() == item) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // Failing here makes a missing row show up as a test failure, e.g. SIGN_OUT when signed
        // out.
        throw new AssertionError("no row " + item);
    }

    @Test
    public void rowsOpenTheirScreens() {
        Activity move = signIn();
        ViewGroup rows = (ViewGroup) move.findViewById(R.id.drawer_list_items);
        // The labels come out one per line in drawer order, four rows when signed in.
        assertEquals("move\nmy moves\nhelp\nsign out\n", visibleText(rows));
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertNotNull(((ImageView) rows.getChildAt(i).findViewById(R.id.drawer_item_icon)).getDrawable());
        }
        assertEquals("Demo User", ((TextView) move.findViewById(R.id.drawer_user_name)).getText().toString());
        assertEquals("demo@example.com", ((TextView) move.findViewById(R.id.drawer_user_email)).getText().toString());
        tap(move, Drawer.DrawerItem.MOVE);
        // MOVE tapped on the map screen starts nothing, since that screen is already shown.
        assertNull(shadowOf(move).peekNextStartedActivity());
        tap(move, Drawer.DrawerItem.HELP);
        Activity help = next(move, HelpScreenActivity.class);
        tap(help, Drawer.DrawerItem.MY_MOVES);
        Activity moves = next(help, MyMovesActivity.class);
        tap(moves, Drawer.DrawerItem.MOVE);
        next(moves, MoveActivity.class);
        // The moves screen's drawer is used again after it has started the map, and sign-out from
        // it still leads to login and clears the account.
        tap(moves, Drawer.DrawerItem.SIGN_OUT);
        next(moves, LoginActivity.class);
        assertNull(Account.getInstance());
    }
}
