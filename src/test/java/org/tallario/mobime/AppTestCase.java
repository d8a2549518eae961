package org.tallario.mobime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.droidparts.bus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.tallario.mobime.backend.BackendServer;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.webservices.SmartServices;

/**
 * Runs the app in Robolectric against the backend stand-in. The backend listens on one port of
 * 127.0.0.1 for the whole run (the app reads its address once) and starts from its seed for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static int port;
    protected static BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start(port);
        port = java.net.URI.create(backend.url()).getPort();
        System.setProperty("mobime.backend", backend.url());
    }

    @After
    public void resetApp() {
        ServiceRequestEvent.cancelAllRequests();
        SmartServices.cancelCalls();
        EventBus.clearStickyEvents();
        Account.setInstance(null);
        AppConfiguration.setInstance(null);
        backend.stop();
    }

    /** Runs the main looper, as a phone would, until the condition holds or 10 s have passed. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries > 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on, so that delayed work (the splash timer, reloads) is done. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app as the launcher does. */
    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** The activity that {@code from} asked Android to start next, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // As Android does: the screen left is paused, the new one comes up, then the one left stops.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        boolean resumed = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(from) == Stage.RESUMED;
        if (resumed) {
            instrumentation.callActivityOnPause(from);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        if (resumed) {
            instrumentation.callActivityOnStop(from);
        }
        return activity;
    }

    /** Launches the app and returns the login screen that the splash leads to. */
    protected static Activity login() {
        MainActivity splash = launch();
        idleFor(3000);
        return next(splash, org.tallario.mobime.views.authentication.LoginActivity.class);
    }

    /** Signs in with the seed user through the login screen and returns the screen it leads to. */
    protected static Activity signIn() {
        Activity login = login();
        type(login, R.id.login_username_smartedittext, "demo");
        type(login, R.id.login_password_smartedittext, "demo123");
        login.findViewById(R.id.login_submit_button).performClick();
        return next(login, org.tallario.mobime.views.MoveActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Forgets the activities started so far. */
    protected static void drain(Activity from) {
        while (shadowOf(from).getNextStartedActivity() != null);
    }

    protected static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.app_bar_title)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts of a view tree, one line each. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Forgets the bus receivers of the screens this test left resumed, so they don't get the next test's events. */
    @After
    public void forgetReceivers() throws ReflectiveOperationException {
        java.lang.reflect.Field receivers = EventBus.class.getDeclaredField("eventNameToReceivers");
        receivers.setAccessible(true);
        ((java.util.Map<?, ?>) receivers.get(null)).clear();
    }
}
