/*
 * Static helpers that read and write string and string-set values in the app's default
 * SharedPreferences. The SharedPreferences object is cached together with the Context it came from
 * and fetched again whenever a different Context object is passed in. Every write commits
 * synchronously. A static prefChanged flag is only set and read by callers. resetSharedPreference
 * clears a named preferences file, while the listener methods work on the default preferences.
 */
package org.tallario.mobime.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class AppPreferences {
    /**
     * Cache that is valid only for lastContext; getSharedPreferencesInstance keeps the two in
     * step.
     */
    private static SharedPreferences sharedPreferences;
    private static boolean prefChanged = false;
    private static Context lastContext;

    /**
     * Compares Contexts by identity, so a different Context object for the same app still triggers
     * a new lookup.
     */
    private static SharedPreferences getSharedPreferencesInstance(Context context) {
        if (lastContext != context) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            lastContext = context;
        }
        return sharedPreferences;
    }

    public static boolean isPrefChanged() {
        return prefChanged;
    }

    public static void setPrefChanged(boolean prefChanged) {
        AppPreferences.prefChanged = prefChanged;
    }

    /**
     * Clears every key in the named private preferences file and commits synchronously; the
     * default preferences that the other methods use are left untouched.
     */
    public static void resetSharedPreference(Context context, String preferencesToReset) {
        SharedPreferences settings = context.getSharedPreferences(preferencesToReset, Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }

    public static void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Overwrites any earlier value under the same key.
     */
    public static void add(Context context, String field, String value) {
        SharedPreferences.Editor editor = getSharedPreferencesInstance(context).edit();
        editor.putString(field, value);
        editor.commit();
    }

    public static void addSet(Context context, String field, Set<String> value) {
        SharedPreferences.Editor editor = getSharedPreferencesInstance(context).edit();
        editor.putStringSet(field, value);
        editor.commit();
    }

    /**
     * Returns null when the key has no stored value.
     */
    public static String get(Context context, String field) {
        SharedPreferences sharedPreferences = getSharedPreferencesInstance(context);
        return sharedPreferences.getString(field, null);
    }

    /**
     * Returns null when the key has no stored set.
     */
    public static Set<String> getStringSet(Context context, String field) {
        SharedPreferences sharedPreferences = getSharedPreferencesInstance(context);
        return sharedPreferences.getStringSet(field, null);
    }

    /**
     * Commits only when the key exists, so deleting a missing key writes nothing.
     */
    public static void delete(Context context, String field) {
        SharedPreferences sharedPreferences = getSharedPreferencesInstance(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes the key whatever it holds, a string or a set stored with addSet.
        if (sharedPreferences.contains(field)) {
            editor.remove(field);
            editor.commit();
        }
    }
}
