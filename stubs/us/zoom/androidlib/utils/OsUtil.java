package us.zoom.androidlib.utils;

import android.os.Build;

/**
 * Replacement for the utility library's Android version checks.
 */
public class OsUtil {

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
