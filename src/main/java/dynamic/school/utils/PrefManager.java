/*
 * A singleton over the default SharedPreferences, created by init in SchoolApplication.onCreate.
 * init keeps the application context, so no Activity is held, and getInstance returns null before
 * init runs.
 */
package dynamic.school.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The session values that login keeps in the app's default SharedPreferences.
 */
public class PrefManager {

    private static PrefManager instance;
    private final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        instance = new PrefManager(context.getApplicationContext());
    }

    public static PrefManager getInstance() {
        return instance;
    }

    /**
     * 0 when the key was never set.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
