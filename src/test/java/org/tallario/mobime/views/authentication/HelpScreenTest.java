/*
 * Checks that the help link on the login screen opens the help screen, with its drawer in
 * signed-out form (no item rows, sign-in label visible). It also checks that the call row starts a
 * dial intent and the write row starts a mail view intent.
 */
package org.tallario.mobime.views.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;

public class HelpScreenTest extends AppTestCase {

    @Test
    public void callAndWriteRowsStartDialAndMail() {
        Activity login = login();
        login.findViewById(R.id.login_help_smarttextview).performClick();
        Activity help = next(login, HelpScreenActivity.class);
        // Signed out, the drawer shows no row of the signed-in items, and the sign-in label.
        assertEquals(0, ((ViewGroup) help.findViewById(R.id.drawer_list_items)).getChildCount());
        assertEquals(View.VISIBLE, help.findViewById(R.id.drawer_user_sign_in).getVisibility());
        help.findViewById(R.id.rl_call_us).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call after the write
        // row sees only the mail intent.
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getScheme());
        // getSchemeSpecificPart drops the tel scheme, so only the number itself is compared.
        assertEquals("+351000000000", dial.getData().getSchemeSpecificPart());
        help.findViewById(R.id.rl_write_us).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The whole data string is compared here, scheme included, unlike the split check on the
        // dial intent.
        assertEquals("mailto:help@example.com", mail.getDataString());
    }
}
