package us.zoom.androidlib.utils;

import android.content.Context;

/**
 * Replacement for the utility library's app helpers.
 */
public class AppUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
