/*
 * Tracks whether the app as a whole is in the foreground by counting started activities and
 * holding a foreground flag, both updated by Application lifecycle callbacks. init keeps one
 * instance per Application object and get reaches it through any Context's application context. A
 * listener hears onBecameForeground on the first resume after the app was in the background, and
 * onBecameBackground when the started count reaches zero on a stop that is not a configuration
 * change. Listeners sit in a copy-on-write list, so a listener may add or remove listeners while
 * it is being notified.
 */
package org.tallario.mobime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the application as a whole comes to the foreground (an activity resumes
 * while none was showing) and goes to the background (its last started activity stops, not for a
 * configuration change).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Static, so every get call in the process shares one instance and one counter while the
     * Application object stays the same.
     */
    private static Foreground instance;
    private static Application application;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean foreground = false;
    /**
     * Activities started and not yet stopped; the background check needs it back at zero.
     */
    private int started = 0;

    // Registers once per Application; later calls return the same instance.
    public static Foreground init(Application app) {
        if (app != application) {
            application = app;
            instance = new Foreground();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Context context) {
        // The application context is cast, so it must be an Application for this to work.
        return init((Application) context.getApplicationContext());
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the first resume after being in the background notifies; moving between activities
        // resumes again while the flag is already true.
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // A rotation stops and restarts the activity, so skipping it keeps the flag true and the
        // following resume notifies nothing. Example: with two activities started, one stop gives
        // 1 and no callback; the second stop gives 0 and listeners hear onBecameBackground.
        if (started == 0 && foreground && !activity.isChangingConfigurations()) {
            foreground = false;
            for (Listener listener : listeners) listener.onBecameBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
