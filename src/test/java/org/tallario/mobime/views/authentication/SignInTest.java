/*
 * Covers the sign-in lifecycle against the test backend: the login form's checks, the splash
 * screen's timed exit, relaunch with a saved token, sign-out during a pending call, token refresh
 * after a 401, and the optional login fragment inside the map. Session state is read back through
 * AppPreferences keys such as AUTHORIZATION and USER_TOKEN and through the Account singleton,
 * where null means signed out. Holding the backend's monitor keeps it from answering, so a test
 * can act while a request is still pending.
 */
package org.tallario.mobime.views.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.tallario.mobime.views.drawer.DrawerTest.tap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.droidparts.bus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.MainActivity;
import org.tallario.mobime.R;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.config.AppPreferences;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.models.users.User;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.webservices.SmartServices;
import org.tallario.mobime.views.drawer.Drawer.DrawerItem;
import org.tallario.mobime.views.loader.Loader;

public class SignInTest extends AppTestCase {

    private static String pref(String name) {
        // A null result is what the tests take as the key having been cleared.
        return AppPreferences.get(RuntimeEnvironment.getApplication(), name);
    }

    private static String header(Activity screen) {
        return visibleText((View) screen.findViewById(R.id.drawer_user_name).getParent());
    }

    /** Runs the looper and the clock until the app's requests are answered. */
    private static void settle() {
        // Each check first advances 100 ms and only then asks whether any request is pending.
        // Answers that start new requests therefore keep the wait going.
        waitFor(() -> {
            idleFor(100);
            return !ServiceRequestEvent.hasPendingRequests();
        });
    }

    @Test
    public void signInLeadsToTheMap() {
        Activity move = signIn();
        assertEquals(MoveActivity.class, move.getClass());
        assertNotNull(pref("AUTHORIZATION"));
        assertEquals("demo", pref("USER_TOKEN"));
        assertEquals("Demo User\ndemo@example.com\n", header(move));
        // the seed user has no roles
        assertEquals("-", Account.getInstance().getUser().getUserVisibility());
    }

    @Test
    public void deleteRemovesAKeyStoredAsASet() {
        Context app = RuntimeEnvironment.getApplication();
        // The key is stored as a string set and removed with the plain delete. A null getStringSet
        // afterwards shows that delete also clears keys holding sets.
        AppPreferences.addSet(app, MoveActivity.PREFS_ACTIVE_SERVICES, new HashSet<>(Arrays.asList("EVCHARGING")));
        AppPreferences.delete(app, MoveActivity.PREFS_ACTIVE_SERVICES);
        assertNull(AppPreferences.getStringSet(app, MoveActivity.PREFS_ACTIVE_SERVICES));
    }

    @Test
    public void theFormRefusesEmptyAndWrongCredentialsAndSubmitsOnDone() {
        Activity login = login();
        View submit = login.findViewById(R.id.login_submit_button);
        type(login, R.id.login_username_smartedittext, "demo");
        submit.performClick();
        // With only a username, the form itself refuses: a toast about missing credentials, and
        // the button stays enabled.
        waitFor(() -> lastToast() != null);
        assertEquals(login.getString(R.string.login_no_credentials), lastToast());
        assertTrue(submit.isEnabled());

        type(login, R.id.login_password_smartedittext, "wrong");
        submit.performClick();
        // The button is disabled while the wrong password is checked and enabled again after the
        // refusal, so waiting on isEnabled marks the answer's arrival.
        assertFalse(submit.isEnabled());
        waitFor(submit::isEnabled);
        assertEquals(login.getString(R.string.invalid_login), lastToast());
        assertNull(Account.getInstance());

        type(login, R.id.login_password_smartedittext, "demo123");
        ((TextView) login.findViewById(R.id.login_password_smartedittext)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        next(login, MoveActivity.class);
        assertEquals("Demo User", Account.getInstance().getUser().getFullName());
    }

    @Test
    public void theSplashLeavesOnceAndNotOnceItIsLeft() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // setup already ran create, start and resume. The extra pause and resume must not add a
        // second exit: after 3000 ms exactly one LoginActivity start is recorded, and nothing
        // follows it.
        splash.pause().resume();
        idleFor(3000);
        next(splash.get(), LoginActivity.class);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // A splash stopped before its 3000 ms pass starts nothing at all.
        left.pause().stop();
        idleFor(3000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void aLoaderHiddenAsSoonAsShownStaysHidden() {
        Activity login = login();
        Loader loader = new Loader(login, login.findViewById(R.id.login_submit_button), true);
        loader.show();
        loader.dismiss();
        // The loader is dismissed before any time passes. After 100 ms its dialog must not be
        // showing; a null latest dialog also passes.
        idleFor(100);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
    }

    @Test
    public void launchAgainSignsInWithTheSavedTokenUnlessItIsRefused() throws Exception {
        drain(signIn());
        String used = pref("AUTHORIZATION");
        Account.setInstance(null); // a new process
        forgetReceivers();
        MainActivity splash = launch();
        idleFor(3000);
        drain(next(splash, MoveActivity.class));
        // A successful relaunch leaves a new AUTHORIZATION value in place of the one it used.
        assertNotEquals(used, pref("AUTHORIZATION"));
        assertEquals("Demo User", Account.getInstance().getUser().getFullName());

        Account.setInstance(null);
        forgetReceivers();
        AppPreferences.add(RuntimeEnvironment.getApplication(), "AUTHORIZATION", used); // rotated away: refused
        splash = launch();
        idleFor(3000);
        next(splash, LoginActivity.class);
        // After the refusal, the saved token is removed and the splash sends the user to login
        // instead of the map.
        assertNull(pref("AUTHORIZATION"));
    }

    @Test
    public void signOutCancelsCallsAndClearsTheSession() {
        Activity move = signIn();
        settle();
        List<Object> answers = new ArrayList<>();
        EventBus.registerReceiver((name, data) -> answers.add(data), User.Request.EVENT_NAME);
        User.Request call = new User.Request("u1");
        synchronized (backend) { // the backend answers nothing while this is held
            call.call();
            tap(move, DrawerItem.SIGN_OUT);
        }
        // peek leaves the intent in the queue rather than consuming it.
        Intent login = shadowOf(move).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK starts login in a fresh task, so Back cannot return to
        // the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(Account.getInstance());
        assertNull(pref("AUTHORIZATION"));
        // Once the held call is no longer pending, no User must have reached the receiver:
        // sign-out dropped the answer of the call made before it.
        waitFor(() -> !call.isPending());
        assertFalse(answers.stream().anyMatch(User.class::isInstance));
    }

    @Test
    public void a401IsRefreshedAndRetriedOnceAndARefusedRefreshLogsOut() {
        Activity move = signIn();
        settle();
        drain(move);
        String saved = pref("AUTHORIZATION");
        // With false, the refresh is still accepted: the token changes and no screen is started.
        // With true below, the refresh is refused as well and the app falls back to login.
        backend.revokeTokens(false);
        shadowOf(move).clickMenuItem(R.id.refresh);
        settle();
        assertNotEquals(saved, pref("AUTHORIZATION"));
        assertNull(shadowOf(move).getNextStartedActivity());
        // SmartServices' private static okHttpClient is read by reflection to watch its connection
        // pool.
        ConnectionPool pool = ((OkHttpClient) ReflectionHelpers.getStaticField(SmartServices.class, "okHttpClient")).connectionPool();
        waitFor(() -> pool.connectionCount() == pool.idleConnectionCount()); // the 401 was closed before the retry

        backend.revokeTokens(true);
        shadowOf(move).clickMenuItem(R.id.refresh);
        next(move, LoginActivity.class);
        assertNull(Account.getInstance());
    }

    @Test
    public void optionalLoginSignsInInsideTheMap() {
        // Swaps in a configuration where login is not required. The drawer offers SIGN_IN in its
        // NO_LOGIN state plus SIGN_OUT, and EV charging is the only business service.
        AppConfiguration.setInstance(new AppConfiguration.Builder("APP_ID_PLACEHOLDER", "Mobile", "APP_SECRET_PLACEHOLDER", "v2.0")
                .setDrawerItems(Arrays.asList(DrawerItem.SIGN_IN.setState(DrawerItem.State.NO_LOGIN), DrawerItem.SIGN_OUT))
                .setBusinessServices(Arrays.asList(BusinessService.EV_CHARGING))
                .setLoginRequired(false)
                .build());
        MainActivity splash = launch();
        idleFor(3000);
        MoveActivity move = next(splash, MoveActivity.class);
        settle();
        tap(move, DrawerItem.SIGN_IN);
        // Tapping SIGN_IN shows the login form inside the map screen; its fields use
        // login_username and login_password, not the login screen's ids.
        waitFor(() -> move.findViewById(R.id.login_username) != null);
        View submit = move.findViewById(R.id.login_submit_button);
        type(move, R.id.login_username, "demo");
        type(move, R.id.login_password, "wrong");
        submit.performClick();
        waitFor(submit::isEnabled);
        assertEquals(move.getString(R.string.invalid_login), lastToast());
        type(move, R.id.login_password, "demo123");
        submit.performClick();
        // The optional login fragment is removed once the sign-in succeeds.
        waitFor(() -> move.getSupportFragmentManager().findFragmentByTag(OptionalLoginFragment.TAG) == null);
        assertEquals("Demo User", Account.getInstance().getUser().getFullName());
        assertEquals("Demo User\ndemo@example.com\n", header(move));
        assertNotNull(move.findViewById(R.id.drawer_list_items).findViewWithTag(DrawerItem.SIGN_OUT));
        // No activity is started: signing in keeps the user on the same map screen.
        assertNull(shadowOf(move).getNextStartedActivity());
    }
}
