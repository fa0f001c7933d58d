package o.a;

import android.util.Log;

/**
 * Stand-in for the logging library the view models call under its shrunk name o.a.a: formats the
 * message and hands it on to android.util.Log.
 */
public final class a {

    private static final String TAG = "school";

    public static void a(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void c(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public static void d(Throwable t, String format, Object... args) {
        Log.e(TAG, String.format(format, args), t);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
