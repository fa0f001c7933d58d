/*
 * Formats each message and logs it through android.util.Log; j logs at info level.
 */
package us.zoom.androidlib.util;

import android.util.Log;

/**
 * Replacement for the utility library's logger: formats the message and hands it on to
 * android.util.Log.
 */
public class ZMLog {

    private static String format(String format, Object... args) {
        return format == null ? "" : args.length == 0 ? format : String.format(format, args);
    }

    public static void j(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String tag, Throwable t, String format, Object... args) {
        Log.e(tag, format(format, args), t);
    }
}
